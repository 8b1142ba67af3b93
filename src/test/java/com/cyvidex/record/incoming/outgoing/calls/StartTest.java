package com.cyvidex.record.incoming.outgoing.calls;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvidex.record.incoming.outgoing.calls.activities.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** Job 1: the splash hands over to the tabs, which list what is filed. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashOpensTheTabsWithTheFiledRecording() throws Exception {
        AppHost.fileRecording(true, new Date(System.currentTimeMillis() - 3600_000), "5551234567", 7000);

        Activity screen = AppHost.launch();

        assertEquals(StartActivity.class, screen.getClass());
        assertEquals(5, ((TabLayout) screen.findViewById(R.id.tabs)).getTabCount());
        ListView list = screen.findViewById(R.id.mListCallLog);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("5551234567", ((TextView) row.findViewById(R.id.label_list)).getText().toString());
        assertEquals("( 00:00:07 )", ((TextView) row.findViewById(R.id.txtduration)).getText().toString());
    }
}
