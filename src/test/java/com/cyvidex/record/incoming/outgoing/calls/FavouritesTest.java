package com.cyvidex.record.incoming.outgoing.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvidex.record.incoming.outgoing.calls.receiverdb.AkiraSqldb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Date;

/** Job 8: recordings added to favourites from the All tab, in the Favourites tab. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    private Activity screen;
    private ListView favourites;

    @Before
    public void addTwoFavouritesFromTheAllTab() throws Exception {
        AppHost.grantPermissions();
        AppHost.fileRecording(true, new Date(System.currentTimeMillis() - 7200_000), "5551234567", 7000);
        AppHost.fileRecording(false, new Date(System.currentTimeMillis() - 3600_000), "5559876543", 65000);
        screen = AppHost.launch();
        ListView all = screen.findViewById(R.id.mListCallLog);
        for (int position = 0; position < 2; position++) {
            all.getAdapter().getView(position, null, all).findViewById(R.id.MenuClick).performClick();
            AppHost.choosePopupItem(screen, "Add to favourites");
        }
        AppHost.showTab(screen, 3);
        favourites = screen.findViewById(android.R.id.list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void favouritesAreListedAndPlay() {
        File copy = new File(Environment.getExternalStorageDirectory(), "AutoCallRecorderFav/5559876543.3gp");
        assertTrue(copy.isFile());
        assertEquals(2, favourites.getAdapter().getCount());
        View row = favourites.getAdapter().getView(0, null, favourites);
        assertEquals("5559876543", text(row, R.id.nameFavoutite));
        assertEquals("(00:01:05)", text(row, R.id.durationfav));
        assertFalse(text(row, R.id.dateFav).isEmpty());
        assertFalse(text(row, R.id.timefav).isEmpty());

        row.performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
    }

    @Test
    public void deleteAsksThenRemovesTheRowTheCopyAndTheStoredFavourite() throws Exception {
        File copy = new File(Environment.getExternalStorageDirectory(), "AutoCallRecorderFav/5559876543.3gp");
        for (int left = 2; left > 0; left--) {
            favourites.getAdapter().getView(0, null, favourites).findViewById(R.id.mClick).performClick();
            AppHost.choosePopupItem(screen, "Delete");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.settle();
            assertEquals(left - 1, favourites.getAdapter().getCount());
        }
        assertFalse(copy.exists());
        assertEquals(0, new AkiraSqldb(screen).getReadableDatabase().rawQuery("SELECT * FROM Favouritem", null).getCount());
        assertEquals(View.VISIBLE, favourites.getEmptyView().getVisibility());
    }
}
