package com.cyvidex.record.incoming.outgoing.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvidex.record.incoming.outgoing.calls.activities.LOadingScreenActivity;
import com.cyvidex.record.incoming.outgoing.calls.activities.RestoreBackup;
import com.cyvidex.record.incoming.outgoing.calls.logicalwork.UseGoogleDrive;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.AkiraSqlHelper;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.FileInfoGetterSetter;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataChangeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/** Jobs 10 and 11: backup of the recordings to Google Drive, and their restore. */
@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {
    private static final String EMAIL = "tester@example.com";
    private File incoming;
    private File dialled;

    @Before
    public void fileTwoRecordings() throws Exception {
        AppHost.grantPermissions();
        // Two recordings, one incoming and one dialled, filed two hours and one hour ago. The last
        // argument is the duration in milliseconds, so 7000 is seven seconds.
        incoming = AppHost.fileRecording(true, new Date(System.currentTimeMillis() - 7200_000), "5551234567", 7000);
        dialled = AppHost.fileRecording(false, new Date(System.currentTimeMillis() - 3600_000), "5559876543", 9000);
    }

    /** The phone's account picker hands back the account that the user picks. */
    private static void pickAccount(Activity asker) throws InterruptedException {
        // The account picker is the activity started last. Answering it with an account name
        // stands in for the user's choice, and settle runs the work that the answer queues.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(asker).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, EMAIL));
        AppHost.settle();
    }

    private static Activity backUp() throws Exception {
        Activity screen = AppHost.launch();
        shadowOf(screen).clickMenuItem(R.id.backup);
        Activity backup = AppHost.startNext();
        pickAccount(backup);
        return backup;
    }

    /** Restore from the tabs' action bar, up to the restore dialog's analysis. */
    private static Activity openRestore(Activity screen) throws Exception {
        shadowOf(screen).clickMenuItem(R.id.restoreBackup);
        Activity restoreBackup = AppHost.startNext();
        restoreBackup.findViewById(R.id.signIn).performClick();
        // A sign-in left by an earlier backup in the same test skips the picker, so the picker is
        // answered only when no account is signed in.
        if (GoogleSignIn.getLastSignedInAccount(restoreBackup) == null) {
            pickAccount(restoreBackup);
        }
        Activity restore = AppHost.startNext();
        restore.findViewById(R.id.restore).performClick();
        // Idling the main looper for a second lets delayed posts run before the restore dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHost.settle();
        return restore;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static List<String> storedDescriptions() throws Exception {
        List<String> descriptions = new ArrayList<>();
        // Each backed-up file has a .properties file of its metadata here. listFiles returns null
        // when no backup has made the folder, so this is only called after a backup.
        for (File file : new File(RuntimeEnvironment.getApplication().getFilesDir(), "drive/" + EMAIL).listFiles()) {
            if (file.getName().endsWith(".properties")) {
                Properties properties = new Properties();
                try (FileInputStream in = new FileInputStream(file)) {
                    properties.load(in);
                }
                descriptions.add(properties.getProperty("description"));
            }
        }
        return descriptions;
    }

    @Test
    public void backupThenRestoreBringsBothRecordingsBack() throws Exception {
        Activity backup = backUp();
        // A successful backup leaves its dialog showing.
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        List<String> descriptions = storedDescriptions();
        assertEquals(2, descriptions.size());
        // The description names the folder each recording came from.
        assertTrue(descriptions.contains("incomingCalls") && descriptions.contains("outgoingCalls"));

        assertTrue(incoming.delete() && dialled.delete());
        // With both files gone the database read is empty, so anything found after this can only
        // come from the backup.
        assertTrue(new AkiraSqlHelper(backup).GetData().isEmpty());
        Activity restore = openRestore(AppHost.launch());
        // The greeting uses the part of the account email before the at sign.
        assertEquals("Nicely done,tester", ((TextView) restore.findViewById(R.id.nameTV)).getText().toString());
        assertEquals(EMAIL, ((TextView) restore.findViewById(R.id.textView3)).getText().toString());
        // Cancelling the first analysis and pressing restore again checks that the dialog opens a
        // second time with the same counts.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelDialog).performClick();
        restore.findViewById(R.id.restore).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHost.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Total files: 2", text(dialog, R.id.totalFiles));
        assertEquals("Size: 2.0 KiB", text(dialog, R.id.backupSize));

        // Restoring puts the files back at their old paths and shows the finishing layout.
        dialog.findViewById(R.id.restoreDialog).performClick();
        AppHost.settle();
        assertTrue(incoming.isFile() && dialled.isFile());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout3).getVisibility());
        List<FileInfoGetterSetter> rows = new AkiraSqlHelper(restore).GetDataIncoming();
        assertEquals(incoming.getAbsolutePath(), rows.get(0).getmFilePath());
        assertEquals(dialled.getAbsolutePath(), new AkiraSqlHelper(restore).GetDataoutgoing().get(0).getmFilePath());

        dialog.findViewById(R.id.finish).performClick();
        // The activity is peeked rather than taken, so the started loading screen stays queued.
        assertEquals(LOadingScreenActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
        Activity screen = AppHost.launch();
        assertEquals(2, ((android.widget.ListView) screen.findViewById(R.id.mListCallLog)).getAdapter().getCount());
    }

    @Test
    public void aFailedUploadIsToldAndNoSuccessIsShown() throws Exception {
        Activity screen = AppHost.launch();
        shadowOf(screen).clickMenuItem(R.id.backup);
        Activity backup = AppHost.startNext();
        // pickAccount is written out here so the file can be deleted after the account is chosen
        // but before settle runs the queued uploads.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(backup).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, EMAIL));
        // The recording goes while its upload waits its turn.
        assertTrue(dialled.delete());
        AppHost.settle();

        // A failed upload is named in a toast, the success dialog is not left showing, and the
        // backup screen finishes.
        assertEquals("Unable to back up " + dialled.getName(), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(backup.isFinishing());
    }

    @Test
    public void anEmptyDriveHasNoDataAndSkipOrBackLeaveTheRestore() throws Exception {
        // Nothing was backed up in this test, so the drive has no files.
        Activity restore = openRestore(AppHost.launch());
        assertEquals("No data found.", text(ShadowDialog.getLatestDialog(), R.id.restorationCompleteText));

        restore.findViewById(R.id.skipTV).performClick();
        // startNext takes each started activity in turn. Skip leads to the loading screen, and
        // back leads to the RestoreBackup screen.
        assertEquals(LOadingScreenActivity.class.getName(), AppHost.startNext().getClass().getName());
        restore.findViewById(R.id.backTV).performClick();
        assertEquals(RestoreBackup.class.getName(), AppHost.startNext().getClass().getName());
        assertTrue(restore.isFinishing());
    }

    @Test
    public void storedTitlesThatAreNoRecordingsAreLeftOffTheRestore() throws Exception {
        Activity backup = backUp();
        DriveResourceClient drive = Drive.getDriveResourceClient(backup, GoogleSignIn.getLastSignedInAccount(backup));
        DriveContents contents = drive.createContents().getResult();
        // The content is sixteen zero bytes, because only the title and type matter here.
        contents.getOutputStream().write(new byte[16]);
        drive.createFile(drive.getRootFolder().getResult(),
                new MetadataChangeSet.Builder().setTitle("notes.3gp").setMimeType("audio/3gp").build(), contents);

        ArrayList<String> titles = new UseGoogleDrive().listFilesInFolder(drive, backup);
        // The returned list is filled as queued callbacks run, so it is read only after settle.
        AppHost.settle();
        // Listing sees both recordings and the extra file, while the restore below counts only the
        // two recordings.
        assertEquals(3, titles.size());
        assertTrue(titles.contains("notes.3gp"));

        openRestore(AppHost.launch());
        assertEquals("Total files: 2", text(ShadowDialog.getLatestDialog(), R.id.totalFiles));
    }
}
