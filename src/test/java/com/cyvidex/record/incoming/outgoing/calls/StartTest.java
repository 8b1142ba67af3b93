package com.cyvidex.record.incoming.outgoing.calls;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvidex.record.incoming.outgoing.calls.activities.StartActivity;
import com.cyvidex.record.incoming.outgoing.calls.logicalwork.projectConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;

/** Job 1: the splash hands over to the tabs, which list what is filed. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashOpensTheTabsWithTheFiledRecording() throws Exception {
        // One recording an hour old and 7000 ms long; the row check below expects it as 7 seconds.
        AppHost.fileRecording(true, new Date(System.currentTimeMillis() - 3600_000), "5551234567", 7000);

        Activity screen = AppHost.launch();

        assertEquals(StartActivity.class, screen.getClass());
        // Five tabs; the Whitelist tab is index 4, the last.
        assertEquals(5, ((TabLayout) screen.findViewById(R.id.tabs)).getTabCount());
        ListView list = screen.findViewById(R.id.mListCallLog);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("5551234567", ((TextView) row.findViewById(R.id.label_list)).getText().toString());
        // 7000 ms shows as 00:00:07 in hh:mm:ss, wrapped in parentheses with inner spaces.
        assertEquals("( 00:00:07 )", ((TextView) row.findViewById(R.id.txtduration)).getText().toString());
    }

    @Test
    public void recordingsGoToTheFolderChosenInThePrefsWhateverItsRoot() throws Exception {
        File external = Environment.getExternalStorageDirectory();
        // The second folder sits beside the external root rather than under it, so a sibling
        // storage root is tried as well as the primary one.
        File[] folders = {new File(external, "Calls"), new File(external.getParentFile(), "sdcard1/Calls")};
        try {
            for (File folder : folders) {
                // Written before each launch, so the app launched next sees the new path.
                RuntimeEnvironment.getApplication().getSharedPreferences("Call_Recording", Context.MODE_PRIVATE).edit()
                        .putString("storage_chooser_path", folder.getAbsolutePath()).apply();
                AppHost.launch();
                CallRecordingTest.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5559876543");
                File file = CallRecordingTest.recordCall(7000);
                // Both sides are made canonical, so symlinks or relative parts in a path don't
                // fail the comparison.
                assertEquals(new File(folder, "outgoingCalls").getCanonicalFile(), file.getParentFile().getCanonicalFile());
            }
        } finally {
            // This static outlives the test; resetting it keeps later tests in the same process
            // from seeing the folder chosen here.
            projectConstants.FILE_DIRECTORY = "AutoCallRecoder";
        }
    }
}
