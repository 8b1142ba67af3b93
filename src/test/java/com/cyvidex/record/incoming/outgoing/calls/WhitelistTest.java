package com.cyvidex.record.incoming.outgoing.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvidex.record.incoming.outgoing.calls.ads.AdPlacement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9: the Whitelist tab, and its ad rows while the phone is online. */
@RunWith(RobolectricTestRunner.class)
public class WhitelistTest {
    /**
     * The same prefs file the app keeps its whitelist in: "size" plus one "val" key per entry.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Call_Recording", Context.MODE_PRIVATE);

    @Before
    public void grant() {
        // Runs before each test, ahead of any launch.
        AppHost.grantPermissions();
    }

    private Activity openWhitelist() throws Exception {
        Activity screen = AppHost.launch();
        AppHost.showTab(screen, 4);
        return screen;
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.phone_no_list1);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The add button, then one of the dialog's choices, then next. */
    private static void chooseAdd(Activity screen, int choice) throws InterruptedException {
        screen.findViewById(R.id.add_contacts).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        dialog.findViewById(R.id.next_dialogue).performClick();
        AppHost.settle();
    }

    private void storeNumbers(int count) {
        SharedPreferences.Editor editor = prefs.edit().putInt("size", count);
        for (int i = 1; i <= count; i++) {
            // Each entry is "name,number" under val1 upward; for example i = 3 stores val3 =
            // "Name3,5550000103".
            editor.putString("val" + i, "Name" + i + "," + (5550000100L + i));
        }
        editor.apply();
    }

    private static void confirm() throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    @Test
    public void numbersPickedFromTheContactsAreListedAndNotRecorded() throws Exception {
        // Three contacts; the picker must list all three before any filtering.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new TableProvider(
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                new String[]{"Ann", "5551234567"}, new String[]{"Bob", "5559876543"}, new String[]{"Cy", "5550001111"}));
        Activity screen = openWhitelist();
        // Taken before startNext, which starts another activity.
        ActivityController<? extends Activity> tabs = AppHost.lastStarted;
        chooseAdd(screen, R.id.add_from_contacts);

        Activity picker = AppHost.startNext();
        View save = picker.findViewById(R.id.saveSelected);
        // Save stays hidden until at least one number is checked.
        assertEquals(View.GONE, save.getVisibility());
        ListView choices = picker.findViewById(R.id.numberList);
        assertEquals(3, choices.getAdapter().getCount());
        ((EditText) picker.findViewById(R.id.searchNumber)).setText("bo");
        // "bo" matches Bob alone, so the filter ignores case.
        assertEquals(1, choices.getAdapter().getCount());
        choices.getAdapter().getView(0, null, choices).findViewById(R.id.checkbox).performClick();
        ((EditText) picker.findViewById(R.id.searchNumber)).setText("");
        // With the search cleared, row 0 is Ann again; Bob's check has to survive the filter.
        choices.getAdapter().getView(0, null, choices).findViewById(R.id.checkbox).performClick();
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        assertTrue(picker.isFinishing());

        // The new entries are only expected after the tabs pause and resume.
        tabs.pause();
        AppHost.settle();
        tabs.resume();
        AppHost.settle();
        ListView listed = list(screen);
        assertEquals(2, listed.getAdapter().getCount());
        // Ann comes first although Bob was checked first: contact order, not check order.
        assertEquals("Ann", text(listed.getAdapter().getView(0, null, listed), R.id.name));
        assertEquals("5559876543", text(listed.getAdapter().getView(1, null, listed), R.id.phone_no));
        CallRecordingTest.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5559876543");
        // Going off-hook with a whitelisted number must schedule no alarm, so nothing is recorded.
        assertNull(shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void callLogAndMessagesGiveOneRowPerNumber() throws Exception {
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, new TableProvider(
                new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER},
                new String[]{"Ann", "5551234567"}, new String[]{"Ann", "5551234567"}, new String[]{null, "5559876543"}));
        ShadowContentResolver.registerProviderInternal("sms", new TableProvider(new String[]{Telephony.Sms.ADDRESS},
                new String[]{"5550001111"}, new String[]{"5550001111"}));
        Activity screen = openWhitelist();

        chooseAdd(screen, R.id.add_from_callLog);
        ListView callLog = AppHost.startNext().findViewById(R.id.numberList);
        assertEquals(2, callLog.getAdapter().getCount());
        // With no cached name, the number stands in the name field.
        assertEquals("5559876543", text(callLog.getAdapter().getView(1, null, callLog), R.id.name));

        chooseAdd(screen, R.id.add_from_messages);
        ListAdapter messages = ((ListView) AppHost.startNext().findViewById(R.id.numberList)).getAdapter();
        assertEquals(1, messages.getCount());
    }

    @Test
    public void addingByHandNeedsBothFieldsAndTakesACommaInTheName() throws Exception {
        Activity screen = openWhitelist();
        chooseAdd(screen, R.id.manually_add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtname)).setText("Smith, Ann");
        dialog.findViewById(R.id.btnsave).performClick();
        assertEquals("Please fill the box", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs.getInt("size", 0));

        ((EditText) dialog.findViewById(R.id.edtnumber)).setText("5551234567");
        dialog.findViewById(R.id.btnsave).performClick();
        AppHost.settle();
        // The comma in the name is stored as is; the row below shows the name still whole, so
        // reading splits at the last comma.
        assertEquals("Smith, Ann,5551234567", prefs.getString("val1", ""));
        View row = list(screen).getAdapter().getView(0, null, list(screen));
        assertEquals("Smith, Ann", text(row, R.id.name));
        assertEquals("5551234567", text(row, R.id.phone_no));
        CallRecordingTest.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234567");
        assertNull(shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void removingOneStoresTheRestAgainAndClearAllEmptiesTheTab() throws Exception {
        storeNumbers(3);
        Activity screen = openWhitelist();

        // Tapping the first row asks to remove it.
        list(screen).getAdapter().getView(0, null, list(screen)).findViewById(R.id.rlWhite).performClick();
        confirm();
        assertEquals(2, prefs.getInt("size", 0));
        // The rest shift down: val2 and val3 become val1 and val2, and size drops to 2.
        assertEquals("Name2,5550000102", prefs.getString("val1", ""));
        assertEquals("Name3,5550000103", prefs.getString("val2", ""));

        screen.findViewById(R.id.remove_t).performClick();
        confirm();
        // The default is -1 here, so a missing key fails instead of passing as 0.
        assertEquals(0, prefs.getInt("size", -1));
        // The no-record text sits beside the list, under the same parent.
        assertEquals(View.VISIBLE, ((View) list(screen).getParent()).findViewById(R.id.txtnorecord).getVisibility());
    }

    @Test
    public void onlineTheListHasAdRowsBetweenTheEntriesNeverSideBySide() throws Exception {
        storeNumbers(64);
        Activity screen = openWhitelist();
        ListAdapter rows = list(screen).getAdapter();

        // 64 entries get nine ad rows, 73 rows in all, the first ad at index 6 after six entries.
        assertEquals(64 + 9, rows.getCount());
        assertTrue(rows.getItem(6) instanceof AdPlacement);
        int entries = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            boolean ad = rows.getItem(i) instanceof AdPlacement;
            entries += ad ? 0 : 1;
            // An ad right after an ad fails; row 0 has no row before it to check.
            assertFalse("ad rows side by side at " + i, ad && i > 0 && rows.getItem(i - 1) instanceof AdPlacement);
        }
        assertEquals(64, entries);
        // The ad row stays visible although the ad stubs never fill.
        assertEquals(View.VISIBLE, rows.getView(6, null, list(screen)).getVisibility());
    }

    @Test
    public void offlineTheListHasOnlyTheEntries() throws Exception {
        storeNumbers(8);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Activity screen = openWhitelist();
        // Exactly the eight entries, with no ads.
        assertEquals(8, list(screen).getAdapter().getCount());
    }
}
