// Replacement for the Google Drive API (com.google.android.gms.drive, not served): a Drive kept in
// a folder on this machine, under the app's files dir, one folder per account.
// Each stored file is a data file named by its id, with its metadata beside it in <id>.properties.
package com.google.android.gms.drive;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class DriveResourceClient {
    private final File folder;

    DriveResourceClient(File folder) {
        this.folder = folder;
    }

    public Task<DriveFolder> getRootFolder() {
        folder.mkdirs();
        return Tasks.forResult(new DriveFolder(folder));
    }

    public Task<DriveContents> createContents() {
        return Tasks.forResult(new DriveContents(null));
    }

    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
        File data = new File(parent.folder, UUID.randomUUID().toString());
        try (OutputStream out = new FileOutputStream(data);
             OutputStream meta = new FileOutputStream(data.getPath() + ".properties")) {
            out.write(contents.written.toByteArray());
            changeSet.properties.store(meta, null);
            return Tasks.forResult(new DriveFile(data));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<MetadataBuffer> query(Query query) {
        List<Metadata> found = new ArrayList<>();
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (!file.getName().endsWith(".properties")) continue;
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                return Tasks.forException(e);
            }
            if (query.matches(properties)) {
                String path = file.getPath();
                found.add(new Metadata(new File(path.substring(0, path.length() - ".properties".length())), properties));
            }
        }
        return Tasks.forResult(new MetadataBuffer(found));
    }

    /** Hands the stored bytes to the callback on the main thread, or the error when they are missing. */
    public void openFile(final DriveFile file, int openMode, final OpenFileCallback callback) {
        // Unlike Drive, openMode is ignored, the file is only opened for reading, onProgress is
        // never called, and nothing is returned where Drive returns a Task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DriveContents contents;
                try {
                    contents = new DriveContents(new FileInputStream(file.data));
                } catch (IOException e) {
                    callback.onError(e);
                    return;
                }
                callback.onContents(contents);
            }
        });
    }

    public Task<Void> discardContents(DriveContents contents) {
        try {
            if (contents.read != null) contents.read.close();
        } catch (IOException ignored) {
        }
        return Tasks.forResult(null);
    }
}
