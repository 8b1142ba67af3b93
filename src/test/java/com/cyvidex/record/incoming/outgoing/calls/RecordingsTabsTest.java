package com.cyvidex.record.incoming.outgoing.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/** Jobs 3 to 7: the All, Incoming and Outgoing tabs, their switch and the privacy dialog. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTabsTest {
    /**
     * Indexed by tab: 0 All, 1 Incoming, 2 Outgoing.
     */
    private static final int[] LISTS = {R.id.mListCallLog, R.id.mylistincoming, R.id.mylist};
    private static final long HOUR = 3600_000;

    private static ListView showTab(Activity screen, int tab) throws InterruptedException {
        AppHost.showTab(screen, tab);
        return screen.findViewById(LISTS[tab]);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void confirm(int button) throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        AppHost.settle();
    }

    @Before
    public void grant() {
        AppHost.grantPermissions();
    }

    @Test
    public void allTabListsAndActsOnEveryRecording() throws Exception {
        File incoming = AppHost.fileRecording(true, new Date(System.currentTimeMillis() - 2 * HOUR), "5551234567", 7000);
        File outgoing = AppHost.fileRecording(false, new Date(System.currentTimeMillis() - HOUR), "5559876543", 65000);
        Activity screen = AppHost.launch();
        ListView list = showTab(screen, 0);

        assertEquals(2, list.getAdapter().getCount());
        View newest = row(list, 0);
        assertEquals("5559876543", text(newest, R.id.label_list));
        // The All tab pads the duration with spaces, unlike the Incoming tab. 65000 ms is 1 min 5
        // s.
        assertEquals("( 00:01:05 )", text(newest, R.id.txtduration));
        assertEquals("1 hours ago", text(newest, R.id.lbToday));
        assertEquals(R.drawable.outgoing_indicator, shadowOf(newest.findViewById(R.id.mCallType).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.income_indicator, shadowOf(row(list, 1).findViewById(R.id.mCallType).getBackground()).getCreatedFromResId());

        ((EditText) screen.findViewById(R.id.edText)).setText("1234");
        // The search matches part of the number, so "1234" keeps only 5551234567, and clearing the
        // search brings both back.
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) screen.findViewById(R.id.edText)).setText("");
        assertEquals(2, list.getAdapter().getCount());

        row(list, 1).performClick();
        Intent play = nextStarted();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The recording is played through a content URI rather than a file path.
        assertEquals("content", play.getData().getScheme());
        assertEquals("audio/*", play.getType());

        row(list, 1).findViewById(R.id.MenuClick).performClick();
        AppHost.choosePopupItem(screen, "Share");
        Intent chooser = nextStarted();
        // Share starts a chooser. The wrapped intent carries the stream, whose path ends in the
        // folder and file name.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(shared.toString(), shared.getPath().endsWith("incomingCalls/" + incoming.getName()));

        row(list, 1).findViewById(R.id.MenuClick).performClick();
        AppHost.choosePopupItem(screen, "Call");
        assertEquals("tel:5551234567", nextStarted().getData().toString());

        // Row 0 is the newer, outgoing recording.
        row(list, 0).findViewById(R.id.delete).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertFalse(outgoing.exists());
        assertEquals(1, list.getAdapter().getCount());

        // Delete-all asks first, then removes every file and shows the no-records label.
        screen.findViewById(R.id.remove_t).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertFalse(incoming.exists());
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.txtnorecord).getVisibility());
    }

    @Test
    public void incomingTabListsOnlyIncomingAndDeletesAll() throws Exception {
        File incoming = AppHost.fileRecording(true, new Date(System.currentTimeMillis() - HOUR), "5551234567", 7000);
        AppHost.fileRecording(false, new Date(System.currentTimeMillis() - HOUR), "5559876543", 7000);
        Activity screen = AppHost.launch();
        ListView list = showTab(screen, 1);

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("5551234567", text(row(list, 0), R.id.label_list));
        assertEquals("(00:00:07)", text(row(list, 0), R.id.txtduration));
        row(list, 0).findViewById(R.id.play).performClick();
        // This is the type the Incoming tab's play button sets, which differs from the All tab's
        // rows.
        assertEquals("audio/3gp*", nextStarted().getType());

        screen.findViewById(R.id.remove_t).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertFalse(incoming.exists());
        // With nothing left, delete-all only shows a toast and asks nothing.
        screen.findViewById(R.id.remove_t).performClick();
        assertEquals("You have no incoming call recording saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outgoingTabListsOnlyOutgoingAndSearches() throws Exception {
        AppHost.fileRecording(true, new Date(System.currentTimeMillis() - HOUR), "5551234567", 7000);
        AppHost.fileRecording(false, new Date(System.currentTimeMillis() - HOUR), "5559876543", 7000);
        File older = AppHost.fileRecording(false, new Date(System.currentTimeMillis() - 2 * HOUR), "5550000001", 7000);
        Activity screen = AppHost.launch();
        ListView list = showTab(screen, 2);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("5559876543", text(row(list, 0), R.id.label_list));
        ((EditText) screen.findViewById(R.id.edSearchOutgo)).setText("0001");
        // "0001" matches only the older outgoing number.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("5550000001", text(row(list, 0), R.id.label_list));

        row(list, 0).findViewById(R.id.share).performClick();
        Intent shared = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("outgoingCalls/" + older.getName()));
    }

    @Test
    public void agoLabelsFollowTheThresholdsAndNoonIsReadAsNoon() throws Exception {
        long now = System.currentTimeMillis();
        Calendar noon = AppHost.halfPastNoon(now);
        long hoursSinceNoon = (now - noon.getTimeInMillis()) / HOUR;
        // Index i is the expected label for recordings whose numbers end in digit i. Seconds are
        // matched by pattern because the run itself takes time.
        String[] expected = {"\\d+ seconds ago", "5 minutes ago", "3 hours ago", "Yesterday", "2 days ago",
                hoursSinceNoon < 24 ? hoursSinceNoon + " hours ago" : "Yesterday"};
        // 5 min 20 s reads as 5 minutes, 3 h 1 min as 3 hours, 30 h as Yesterday and 50 h as 2
        // days. The last age is the noon timestamp.
        long[] ages = {20_000, 5 * 60_000 + 20_000, 3 * HOUR + 60_000, 30 * HOUR, 50 * HOUR, now - noon.getTimeInMillis()};
        for (int i = 0; i < ages.length; i++) {
            AppHost.fileRecording(true, new Date(now - ages[i]), "555000000" + i, 7000);
            // Each outgoing twin is a second older, so it stays in the same age bucket and, in the
            // All tab, sorts after its incoming one.
            AppHost.fileRecording(false, new Date(now - ages[i] - 1000), "555100000" + i, 7000);
        }
        Activity screen = AppHost.launch();

        for (int tab = 0; tab < 3; tab++) {
            ListView list = showTab(screen, tab);
            for (int position = 0; position < list.getAdapter().getCount(); position++) {
                View row = row(list, position);
                String number = text(row, R.id.label_list);
                // The last digit of the number picks the expected label.
                int age = number.charAt(number.length() - 1) - '0';
                assertTrue(tab + " " + number + ": " + text(row, R.id.lbToday), text(row, R.id.lbToday).matches(expected[age]));
                // Only the incoming recording is stamped exactly at the noon time; its outgoing
                // twin is a second earlier.
                if (age == 5 && number.startsWith("5550")) {
                    assertEquals(DateFormat.getTimeInstance().format(noon.getTime()), text(row, R.id.txttime));
                }
            }
        }
    }

    @Test
    public void deleteKeepsTheRowWhenTheFileIsAlreadyGone() throws Exception {
        File gone = AppHost.fileRecording(true, new Date(System.currentTimeMillis() - HOUR), "5551234567", 7000);
        Activity screen = AppHost.launch();
        ListView list = showTab(screen, 1);
        // The file is removed after the list was built, and deleting a missing file keeps its row.
        gone.delete();

        row(list, 0).findViewById(R.id.delete).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void whitelistFromARowFindsTheNumberByItsLastEightDigits() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Call_Recording", Context.MODE_PRIVATE);
        // The whitelist is stored as a size plus val1..valN entries of the form "name,number".
        prefs.edit().putInt("size", 1).putString("val1", "Ann,+15551234567").apply();
        AppHost.fileRecording(true, new Date(System.currentTimeMillis() - 2 * HOUR), "5551234567", 7000);
        AppHost.fileRecording(false, new Date(System.currentTimeMillis() - HOUR), "5559876543", 7000);
        Activity screen = AppHost.launch();
        ListView list = showTab(screen, 0);

        row(list, 1).findViewById(R.id.MenuClick).performClick();
        AppHost.choosePopupItem(screen, "Add to whitelist");
        // The stored "+15551234567" and the recording 5551234567 share their last eight digits, so
        // nothing is added.
        assertEquals("Contact already exist in whitelist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs.getInt("size", 0));

        row(list, 0).findViewById(R.id.MenuClick).performClick();
        AppHost.choosePopupItem(screen, "Add to whitelist");
        assertEquals(2, prefs.getInt("size", 0));
        // A number with no contact name is stored in both parts of the entry.
        assertEquals("5559876543,5559876543", prefs.getString("val2", ""));
    }

    @Test
    public void switchingRecordingOffAsksThenCallsAreIgnored() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Call_Recording", Context.MODE_PRIVATE);
        Activity screen = AppHost.launch();
        SwitchButton recording = screen.findViewById(R.id.switch_button);
        assertTrue(recording.isChecked());

        // Turning the switch off asks first, and dismissing the dialog keeps recording on.
        recording.toggle(false);
        AppHost.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dismissOff).performClick();
        AppHost.settle();
        assertTrue(recording.isChecked());
        assertTrue(prefs.getBoolean("service_state", false));

        recording.toggle(false);
        AppHost.settle();
        // Allowing turns recording off and sets silent mode.
        ShadowDialog.getLatestDialog().findViewById(R.id.allowOff).performClick();
        AppHost.settle();
        assertFalse(recording.isChecked());
        assertFalse(prefs.getBoolean("service_state", true));
        assertTrue(prefs.getBoolean("silentMode", false));
        CallRecordingTest.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5559876543");
        // With recording off, an off-hook call schedules no alarm.
        assertNull(shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void privacyButtonShowsThePrivacyText() throws Exception {
        Activity screen = AppHost.launch();
        screen.findViewById(R.id.privacy).performClick();
        AppHost.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.privacyData)).getText().toString().contains("Privacy Policy"));
        dialog.findViewById(R.id.privacyButton).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void firstStartAsksForThePermissionsAndGrantingTurnsRecordingOn() throws Exception {
        // Denying audio recording makes the first launch request the permissions.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Call_Recording", Context.MODE_PRIVATE);
        Activity screen = AppHost.launch();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        // Nothing about the service is stored until the permissions are granted.
        assertFalse(prefs.contains("service_state"));

        AppHost.grantPermissions();
        // A zero-filled array marks every permission as granted, since PERMISSION_GRANTED is 0.
        int[] granted = new int[request.requestedPermissions.length];
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Idling for a second lets the delayed work after the grant run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(prefs.getBoolean("service_state", false));
        assertFalse(prefs.getBoolean("silentMode", true));
        assertTrue(((SwitchButton) screen.findViewById(R.id.switch_button)).isChecked());
    }
}
