package com.cyvidex.record.incoming.outgoing.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;
import android.provider.ContactsContract;

import com.cyvidex.record.incoming.outgoing.calls.logicalwork.GetFiles;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.CallingGetterAetter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.Date;
import java.util.List;

/** Job 13: the public scans of the recording folders. */
@RunWith(RobolectricTestRunner.class)
public class RecordingFoldersTest {
    @Test
    public void scansListTheRecordingsNewestFirstAndDeleteAllRemovesTheFolder() throws Exception {
        // One contact whose stored number has a leading plus. It still matches the recording of
        // 5551234567.
        TableProvider contacts = new TableProvider(
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                new String[]{"Ann", "+5551234567"});
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, contacts);
        AppHost.grantPermissions();
        File older = AppHost.fileRecording(true, new Date(System.currentTimeMillis() - 7200_000), "5551234567", 7000);
        File newer = AppHost.fileRecording(true, new Date(System.currentTimeMillis() - 3600_000), "5559876543", 9000);
        File dialled = AppHost.fileRecording(false, new Date(System.currentTimeMillis() - 3600_000), "5550001111", 8000);
        // A file that is not a recording sits in the incoming folder and must be left out of every
        // list.
        assertTrue(new File(older.getParentFile(), "notes.txt").createNewFile());
        Activity screen = AppHost.launch();

        // Type 1 lists the incoming folder only, newest first.
        List<CallingGetterAetter> incoming = GetFiles.listFiles(screen, 1);
        assertEquals(2, incoming.size());
        assertEquals(newer.getName(), incoming.get(0).getCallName());
        // Without a matching contact, the number itself stands as the name.
        assertEquals("5559876543", incoming.get(0).getUserNameFromContact());
        // The duration comes back as the milliseconds that were filed.
        assertEquals("9000", incoming.get(0).getDuration());
        assertEquals("Ann", incoming.get(1).getUserNameFromContact());

        // Scanning the root folder finds all three recordings across both subfolders, and each
        // entry's name matches its path.
        List<CallingGetterAetter> all = GetFiles.getListFiles(new File(Environment.getExternalStorageDirectory(), "AutoCallRecoder"), screen);
        assertEquals(3, all.size());
        for (CallingGetterAetter recording : all) {
            assertTrue(recording.getFilePath(), new File(recording.getFilePath()).getName().equals(recording.getCallName()));
        }
        assertTrue(all.stream().anyMatch(r -> r.getFilePath().equals(dialled.getPath())));
        // Every cursor the contacts provider handed out must have been closed.
        assertTrue(contacts.handedOut.stream().allMatch(Cursor::isClosed));

        GetFiles.deleteAllRecords(screen);
        // Deleting all removes the root folder that holds both subfolders.
        assertFalse(older.getParentFile().getParentFile().exists());
    }
}
