/*
 * Uploads recordings to the root of the user's Google Drive and queries Drive for recordings, both
 * through DriveResourceClient tasks. createFile waits for the root folder and a new contents
 * buffer, copies the local file into it, and creates a Drive file titled with the local name and
 * described by call direction. Its listeners report failure, close the progress dialog and show
 * the activity's success dialog. listFilesInFolder queries for audio/3gp files and collects their
 * titles.
 */
package com.cyvidex.record.incoming.outgoing.calls.logicalwork;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.cyvidex.record.incoming.outgoing.calls.activities.ManageGoogleDriveActivity;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class UseGoogleDrive {
    /**
     * Both tasks start at once, and whenAll waits for both. If either fails, getResult() throws
     * inside then(), so the chained task fails and the failure listener runs.
     */
    public void createFile(File file, DriveResourceClient mDriveResourceClient, ManageGoogleDriveActivity context, ProgressDialog progressDialog) {

        final Task<DriveFolder> rootFolderTask = mDriveResourceClient.getRootFolder();
        final Task<DriveContents> createContentsTask = mDriveResourceClient.createContents();
        Tasks.whenAll(rootFolderTask, createContentsTask)
                .continueWithTask(new Continuation<Void, Task<DriveFile>>() {
                    @Override
                    public Task<DriveFile> then(@NonNull Task<Void> task) throws Exception {
                        DriveFolder parent = rootFolderTask.getResult();
                        DriveContents contents = createContentsTask.getResult();
                        // The whole file is read into memory in 1024-byte chunks, then written to
                        // the Drive contents in one call.
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        int n;
                        byte buffer[] = new byte[1024];
                        try (FileInputStream inputStream = new FileInputStream(file)) {
                            while ((n = inputStream.read(buffer)) != -1) {
                                byteArrayOutputStream.write(buffer, 0, n);
                            }
                        }
                        OutputStream outputStream = contents.getOutputStream();
                        outputStream.write(byteArrayOutputStream.toByteArray());
                        String description = "incomingCalls";
                        // "out" must appear in the absolute path after its first character.
                        // Example: ".../outgoingCalls/x.3gp" gets "outgoingCalls"; a path without
                        // "out" keeps "incomingCalls".
                        if (file.getAbsolutePath().indexOf("out") > 0)
                            description = "outgoingCalls";
                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(file.getName()).setMimeType("audio/3gp").setDescription(description).build();
                        // The task returned here is the one the success, failure and complete
                        // listeners observe.
                        return mDriveResourceClient.createFile(parent, changeSet, contents);
                    }
                })
                .addOnSuccessListener(context,
                        new OnSuccessListener<DriveFile>() {
                            @Override
                            public void onSuccess(DriveFile driveFile) {

                            }
                        })
                .addOnFailureListener(context, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Failure shows a toast naming the file and finishes the activity; the
                        // complete listener below still runs afterwards.
                        Log.e("Upload", "Unable to create file", e);
                        Toast.makeText(context, "Unable to back up " + file.getName(), Toast.LENGTH_LONG).show();
                        context.finish();
                    }
                }).addOnCompleteListener(new OnCompleteListener<DriveFile>() {
            @Override
            public void onComplete(@NonNull Task<DriveFile> task) {
                // Runs on success and on failure alike; only a successful upload counts towards
                // the success dialog, and a failed one is told by the failure listener.
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                    progressDialog.dismiss();
                }
                if (task.isSuccessful())
                    context.showSuccessDilaog();
            }
        });

    }
    /**
     * The query filters on MIME type only, with no folder condition, so it matches audio/3gp files
     * anywhere in the Drive scope. Titles are appended in the success listener, which runs on the
     * activity's main thread once the query completes. The returned list is that same object. If
     * the query fails, nothing is added.
     */
    public ArrayList<String> listFilesInFolder(DriveResourceClient mDriveResourceClient, Activity activity) throws InterruptedException {
        final ArrayList<String> files = new ArrayList<>();

        mDriveResourceClient
                .query(new Query.Builder()
                        .addFilter(Filters.eq(SearchableField.MIME_TYPE, "audio/3gp"))
                        .build())
                .addOnSuccessListener(activity,
                        metadataBuffer -> {

                            for (int i = 0; i <= metadataBuffer.getCount() - 1; i++) {
                                files.add(metadataBuffer.get(i).getTitle());
                                Log.i("listFilesInFolder", "listFilesInFolder: " + metadataBuffer.get(i).getTitle());
                            }
                            // Titles are copied out as strings before the buffer is released.
                            metadataBuffer.release();
                        })
                .addOnFailureListener(activity, e -> {
                });

        return files;
    }
}
