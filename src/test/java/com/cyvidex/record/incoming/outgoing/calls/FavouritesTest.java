package com.cyvidex.record.incoming.outgoing.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/** Job 8: recordings added to favourites from the All tab, in the Favourites tab. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    private static final long HOUR = 3600_000;
    private final Date newest = new Date(System.currentTimeMillis() - HOUR);
    private Activity screen;
    private ListView favourites;

    @Before
    public void addThreeFavouritesFromTheAllTab() throws Exception {
        AppHost.grantPermissions();
        // Three recordings an hour apart, the newest one outgoing. 65000 ms shows as 00:01:05 and
        // 7000 as 00:00:07.
        AppHost.fileRecording(true, new Date(System.currentTimeMillis() - 3 * HOUR), "5550000001", 65000);
        AppHost.fileRecording(true, new Date(System.currentTimeMillis() - 2 * HOUR), "7551234567", 7000);
        AppHost.fileRecording(false, newest, "5559876543", 65000);
        screen = AppHost.launch();
        ListView all = screen.findViewById(R.id.mListCallLog);
        // Each of the three All-tab rows is added through its menu, so all three become
        // favourites.
        for (int position = 0; position < 3; position++) {
            all.getAdapter().getView(position, null, all).findViewById(R.id.MenuClick).performClick();
            AppHost.choosePopupItem(screen, "Add to favourites");
        }
        // Tab 3 is the Favourites tab.
        AppHost.showTab(screen, 3);
        favourites = screen.findViewById(android.R.id.list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The stored favourite of a number: its initial, date, time and age columns. */
    private String[] stored(String number) {
        // Only the first stored row for the number is read. When there is none, the assertion
        // fails and names the number.
        Cursor cursor = new AkiraSqldb(screen).getReadableDatabase().rawQuery(
                "SELECT aplha,date,favTime,today FROM Favouritem WHERE num=?", new String[]{number});
        assertTrue(number, cursor.moveToFirst());
        String[] columns = {cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)};
        cursor.close();
        return columns;
    }

    @Test
    public void favouritesAreListedWithTheirOwnColumnsAndPlay() {
        // Adding a favourite copies the recording into this folder, named after the number.
        File copy = new File(Environment.getExternalStorageDirectory(), "AutoCallRecorderFav/5559876543.3gp");
        assertTrue(copy.isFile());
        assertEquals(3, favourites.getAdapter().getCount());
        View row = favourites.getAdapter().getView(0, null, favourites);
        assertEquals("5559876543", text(row, R.id.nameFavoutite));
        assertEquals("(00:01:05)", text(row, R.id.durationfav));
        // The initial column holds the first digit of the number. "5559876543" gives "5", and the
        // number starting with 7 checks that a different digit shows.
        assertEquals("5", text(row, R.id.alpha));
        assertFalse(text(row, R.id.dateFav).isEmpty());
        assertFalse(text(row, R.id.timefav).isEmpty());
        String[] columns = stored("5559876543");
        assertEquals("5", columns[0]);
        // The stored date is the recording's date in the default locale's date format.
        assertEquals(DateFormat.getDateInstance().format(newest), columns[1]);

        row.performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
    }

    private void delete(int position) throws InterruptedException {
        favourites.getAdapter().getView(position, null, favourites).findViewById(R.id.mClick).performClick();
        AppHost.choosePopupItem(screen, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    @Test
    public void deleteAsksThenRemovesThatRowTheCopyAndTheStoredFavourite() throws Exception {
        File copy = new File(Environment.getExternalStorageDirectory(), "AutoCallRecorderFav/5559876543.3gp");
        // Deleting the last row leaves the 65-second recording first.
        delete(2);
        assertEquals(2, favourites.getAdapter().getCount());
        assertEquals("(00:01:05)", text(favourites.getAdapter().getView(0, null, favourites), R.id.durationfav));

        // Deleting the first row removes that favourite's copy and leaves the 7-second recording,
        // whose number starts with 7.
        delete(0);
        View left = favourites.getAdapter().getView(0, null, favourites);
        assertEquals("7551234567", text(left, R.id.nameFavoutite));
        assertEquals("7", text(left, R.id.alpha));
        assertFalse(copy.exists());

        delete(0);
        // Once every favourite is deleted, the table is empty and the empty view shows.
        assertEquals(0, favourites.getAdapter().getCount());
        assertEquals(0, new AkiraSqldb(screen).getReadableDatabase().rawQuery("SELECT * FROM Favouritem", null).getCount());
        assertEquals(View.VISIBLE, favourites.getEmptyView().getVisibility());
    }

    @Test
    public void aFavouriteFromTheIncomingTabKeepsItsNoonTimeAndAge() throws Exception {
        long now = System.currentTimeMillis();
        // The recording is stamped from halfPastNoon, and the stored time must format exactly as
        // that timestamp does.
        Calendar noon = AppHost.halfPastNoon(now);
        // Whole hours since the timestamp: 2 h 40 min gives 2, stored as "2 hours ago". 24 or more
        // gives "Yesterday".
        long hours = (now - noon.getTimeInMillis()) / HOUR;
        AppHost.fileRecording(true, noon.getTime(), "5550001230", 7000);
        AppHost.showTab(screen, 1);
        ListView incoming = screen.findViewById(R.id.mylistincoming);
        // Every incoming row is searched, since where the noon recording sorts depends on the time
        // of day.
        for (int position = 0; position < incoming.getAdapter().getCount(); position++) {
            View row = incoming.getAdapter().getView(position, null, incoming);
            if (text(row, R.id.label_list).equals("5550001230")) {
                row.findViewById(R.id.MenuClick).performClick();
                AppHost.choosePopupItem(screen, "Add to favourites");
            }
        }

        String[] columns = stored("5550001230");
        assertEquals("5", columns[0]);
        assertEquals(DateFormat.getTimeInstance().format(noon.getTime()), columns[2]);
        assertEquals(hours < 24 ? hours + " hours ago" : "Yesterday", columns[3]);
    }
}
