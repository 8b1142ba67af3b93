package com.cyvidex.record.incoming.outgoing.calls;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.cyvidex.record.incoming.outgoing.calls.receiverdb.AkiraSqlHelper;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.FileInfoGetterSetter;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.PhoneStateReceiver;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.RecordVoiceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Job 2: a call is recorded and filed by itself, with Robolectric playing the phone: the
 * phone-state broadcasts, the alarm, the running-services list, the recorder's file and its length.
 */
@RunWith(RobolectricTestRunner.class)
public class CallRecordingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    /** Lets the alarm fire, runs the service it starts, records for durationMs, then ends the call. */
    static File recordCall(long durationMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RecordVoiceService.class.getName(), start.getComponent().getClassName());
        ServiceController<RecordVoiceService> service = Robolectric.buildService(RecordVoiceService.class, start).create().startCommand(0, 1);
        MediaRecorder recorder = ReflectionHelpers.getField(service.get(), "recorder");
        File file = new File(shadowOf(recorder).getOutputPath());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(file)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, RecordVoiceService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(RecordVoiceService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        return file;
    }

    private List<String> notificationTitles() {
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void incomingCallIsRecordedAndFiled() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234567");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234567");
        File file = recordCall(7000);

        assertEquals(new File(Environment.getExternalStorageDirectory(), "AutoCallRecoder/incomingCalls"), file.getParentFile());
        assertTrue(file.getName(), file.getName().matches("d\\d{14}p5551234567\\.3gp"));
        List<FileInfoGetterSetter> rows = new AkiraSqlHelper(app).GetDataIncoming();
        assertEquals(1, rows.size());
        assertEquals(file.getAbsolutePath(), rows.get(0).getmFilePath());
        assertEquals("7000", rows.get(0).getmDuration());
        assertTrue(notificationTitles().contains("Call Recorded Successfully"));
    }

    @Test
    public void outgoingCallIsFiledAsOutgoing() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5559876543");
        File file = recordCall(7000);

        assertEquals("outgoingCalls", file.getParentFile().getName());
        assertTrue(new AkiraSqlHelper(app).GetDataIncoming().isEmpty());
        assertEquals(file.getAbsolutePath(), new AkiraSqlHelper(app).GetDataoutgoing().get(0).getmFilePath());
    }

    @Test
    public void aMissedCallLeavesTheNextOutgoingCallOutgoingWithItsNumber() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234567");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5559876543"));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        File file = recordCall(7000);

        assertEquals("outgoingCalls", file.getParentFile().getName());
        assertTrue(file.getName(), file.getName().endsWith("p5559876543.3gp"));
    }

    @Test
    public void recordingOfFiveSecondsOrLessIsDeleted() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5559876543");
        File file = recordCall(3000);

        assertFalse(file.exists());
        assertTrue(new AkiraSqlHelper(app).GetData().isEmpty());
        assertFalse(notificationTitles().contains("Call Recorded Successfully"));
    }

    @Test
    public void whitelistedNumberAndSwitchedOffServiceSetNoAlarm() {
        app.getSharedPreferences("Call_Recording", Context.MODE_PRIVATE).edit()
                .putInt("size", 1).putString("val1", "Ann,+15551234567").apply();
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234567");
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
        // An outgoing call's number comes before its OFFHOOK, each to a new receiver as on the phone.
        new PhoneStateReceiver().onReceive(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234567"));
        new PhoneStateReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());

        app.getSharedPreferences("Call_Recording", Context.MODE_PRIVATE).edit()
                .putBoolean("service_state", false).apply();
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5559876543");
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
    }

    @Test
    public void silentModeSetByTheSwitchSetsNoAlarm() {
        app.getSharedPreferences("Call_Recording", Context.MODE_PRIVATE).edit().putBoolean("silentMode", true).apply();
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5559876543");
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
    }

    @Test
    public void notificationActionStopsTheService() throws Exception {
        ServiceController<RecordVoiceService> service = Robolectric.buildService(RecordVoiceService.class).create();
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        Intent stop = shadowOf(foreground.contentIntent).getSavedIntent();
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
