package com.cyvidex.record.incoming.outgoing.calls;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.net.Uri;
import android.os.Environment;

import com.cyvidex.record.incoming.outgoing.calls.receiverdb.AkiraSqlHelper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Robolectric's part as the phone: it starts the screens that the app asks for and lets time pass.
 */
public final class AppHost {
    private AppHost() {
    }

    /** Launches the manifest's launcher activity, lets the splash's 4 s pass, and starts what it opened. */
    public static Activity launch() throws Exception {
        // Each test has its own external storage, which the FileProvider would otherwise keep from the first.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(launcher);
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return startNext();
    }

    /** The user has granted what call_log_fragment asks for. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
    }

    /** Starts the activity that the app last asked for, as the phone would. */
    public static Activity startNext() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return start(next).get();
    }

    /** The screen started last, to pause and resume it as the phone does when another covers it. */
    public static ActivityController<? extends Activity> lastStarted;

    public static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        lastStarted = Robolectric.buildActivity(type, intent).setup();
        settle();
        return lastStarted;
    }

    /** Shows a tab of StartActivity, as a tap on it does. */
    public static void showTab(Activity screen, int tab) throws InterruptedException {
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(tab);
        settle();
    }

    /** Runs the main thread's work, giving the app's background threads time to finish theirs. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Files a recording as RecordVoiceService does: its file, the length the phone reads from it, its row. */
    public static File fileRecording(boolean incoming, Date when, String number, long durationMs) throws IOException {
        String name = "d" + new SimpleDateFormat("yyyyMMddHHmmss").format(when) + "p" + number + ".3gp";
        File dir = new File(Environment.getExternalStorageDirectory(), "AutoCallRecoder/" + (incoming ? "incomingCalls" : "outgoingCalls"));
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        new AkiraSqlHelper(RuntimeEnvironment.getApplication()).addUser(file.getAbsolutePath(), name, String.valueOf(incoming),
                number, String.valueOf(durationMs));
        return file;
    }

    /** 12:30 of the last day on which it was at least an hour before now. */
    public static Calendar halfPastNoon(long now) {
        Calendar noon = Calendar.getInstance();
        noon.setTimeInMillis(now - 3600_000);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 30);
        noon.set(Calendar.SECOND, 0);
        if (noon.getTimeInMillis() > now - 3600_000) {
            noon.add(Calendar.DAY_OF_MONTH, -1);
        }
        return noon;
    }

    /** Taps the item of the popup menu that the activity shows. */
    public static void choosePopupItem(Activity activity, String title) throws InterruptedException {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView items = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                items.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
