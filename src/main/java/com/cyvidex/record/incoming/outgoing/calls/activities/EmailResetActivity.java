/*
 * Restores call recordings from the signed-in user's Google Drive to local storage and records
 * each one in the local database. Tapping restore opens a modal dialog, and a second later
 * listFiles queries Drive for 3gp audio with matching titles. It fills three parallel lists and a
 * size and date summary, then shows the confirm view. Confirming starts one DownloadFile per
 * listed file, which writes it into an incoming or outgoing folder and adds a database row. The
 * dialog views, lists and database helper are fields shared by these steps, and the finish view
 * appears once the progress bar reaches its maximum.
 */
package com.cyvidex.record.incoming.outgoing.calls.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cyvidex.record.incoming.outgoing.calls.R;
import com.cyvidex.record.incoming.outgoing.calls.logicalwork.projectConstants;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.AkiraSqlHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class EmailResetActivity extends AppCompatActivity {
    /**
     * listFiles fills this list together with arrayListNames and arrayListTypes, so index i refers
     * to the same Drive file in all three; the restore loop relies on that alignment.
     */
    ArrayList<DriveId> arrayListIds = new ArrayList<>();
    TextView skip;
    ArrayList<String> arrayListNames = new ArrayList<>();
    ArrayList<String> arrayListTypes = new ArrayList<>();
    ProgressBar mProgressBar;
    Date lastDate = null;
    AkiraSqlHelper db;
    private DriveClient mDriveClient;
    private DriveResourceClient mDriveResourceClient;
    private Pattern sPattern = null;
    TextView restorationCompleteText, restorationCompletelongText;
    LottieAnimationView animation_viewFinish;
    private long allFileSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_restore_sec);
        name = findViewById(R.id.nameTV);
        email = findViewById(R.id.textView3);
        skip = findViewById(R.id.skipTV);
        // Accepts only names made of 'd', fourteen digits, 'p', any run of digits and underscores,
        // then '.3gp'; DownloadFile later reads the name from character 16 on, which is the text
        // right after that 'p'.
        sPattern = Pattern.compile("^d[\\d]{14}p[_\\d]*\\.3gp$");
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading screen reads the stored recordings again, and finish() drops this
                // screen from the back stack.
                startActivity(new Intent(EmailResetActivity.this, LOadingScreenActivity.class));
                finish();
            }
        });
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(EmailResetActivity.this);
        if (signInAccount != null) {
            name.setText("Nicely done," + signInAccount.getDisplayName());
            email.setText(signInAccount.getEmail());
            Log.i("email", "email is " + signInAccount.getEmail());
            Log.i("email", "email2 is " + signInAccount.getGivenName());
        }

        // dialogHandle must run first so that the dialog views and db, which listFiles and
        // DownloadFile write to, exist before syncNow starts the query one second later.
        findViewById(R.id.restore).setOnClickListener(v -> {
            dialogHandle();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncNow();
                }
            }, 1000);

        });

        findViewById(R.id.backTV).setOnClickListener(v -> {
            onBackPressed();
        });
    }

    LinearLayout analyzinglayout, restoringLayout, finishLayout;
    LottieAnimationView animation_viewAnalyzing;
    TextView backupSize, backupTime, totalFiles, textAnalyzingData, email, name;

    private void dialogHandle() {
        // Each call builds a new dialog and reassigns the shared view fields and db, so any
        // pending callback updates the most recently created dialog.
        Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.analyzing_data_dialog);
        textAnalyzingData = dialog.findViewById(R.id.textAnalyzingData);
        TextView cancelAnalyzing = dialog.findViewById(R.id.cancelAnalyzing);
        backupTime = dialog.findViewById(R.id.backupTime);
        backupSize = dialog.findViewById(R.id.backupSize);
        totalFiles = dialog.findViewById(R.id.totalFiles);
        TextView cancelDialog = dialog.findViewById(R.id.cancelDialog);
        TextView restoreDialog = dialog.findViewById(R.id.restoreDialog);
        // The three layouts act as steps: layout1 while analyzing and downloading, layout2 once
        // files are found, and layout3 when the work is done or nothing was found.
        analyzinglayout = dialog.findViewById(R.id.layout1);
        restoringLayout = dialog.findViewById(R.id.layout2);
        finishLayout = dialog.findViewById(R.id.layout3);
        mProgressBar = dialog.findViewById(R.id.progressBar);
        animation_viewAnalyzing = dialog.findViewById(R.id.animation_viewAnalyzing);
        restorationCompleteText = dialog.findViewById(R.id.restorationCompleteText);
        restorationCompletelongText = dialog.findViewById(R.id.restorationCompletelongText);
        animation_viewFinish = dialog.findViewById(R.id.animation_viewFinish);
        db = new AkiraSqlHelper(this);
        animation_viewFinish.pauseAnimation();
        cancelAnalyzing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        restoreDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoringLayout.setVisibility(View.GONE);
                analyzinglayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                textAnalyzingData.setText("Restoring data...");
                mProgressBar.setProgress(0);
                // Each file is worth 100 units, and DownloadFile's callbacks add 100 as each file
                // is opened or fails, so reaching this maximum marks the end; three files give a
                // maximum of 300.
                mProgressBar.setMax(arrayListIds.size() * 100);
                for (int i = 0; i <= arrayListNames.size() - 1; i++) {
                    Log.i("onClick", "onClick: " + arrayListTypes.get(i));
                    String finalFilename;
                    // A description containing 'outgoingCalls' selects the outgoing folder;
                    // anything else, including the 'no desc' placeholder, goes to incomingCalls.
                    if (arrayListTypes.get(i).contains("outgoingCalls")) {
                        // FILE_DIRECTORY is relative to external storage and may begin with '../'
                        // when LOadingScreenActivity derived it for a folder outside it.
                        finalFilename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                                + projectConstants.FILE_DIRECTORY + "/outgoingCalls/";
                    } else {
                        finalFilename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                                + projectConstants.FILE_DIRECTORY + "/incomingCalls/";
                    }
                    File f = new File(finalFilename);
                    // mkdirs also creates missing parents; if it fails, the write in DownloadFile
                    // fails and goes to onError.
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    File myFile = new File(finalFilename, arrayListNames.get(i));
                    // The downloads are all requested here without waiting, and each one completes
                    // in its own callback.
                    DownloadFile(arrayListIds.get(i), myFile.getAbsolutePath());
                }
            }

        });


        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                startActivity(new Intent(EmailResetActivity.this, LOadingScreenActivity.class));
                finish();
            }
        });

        dialog.show();
    }

    private void listFiles() {
        // Drive returns only files whose MIME type is audio/3gp; titles are then checked against
        // sPattern.
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.MIME_TYPE, "audio/3gp"))
                .build();


        mDriveResourceClient.query(query)
                .addOnSuccessListener(this,
                        metadataBuffer -> {
                            // A second restore asks again, so the first answer's files are dropped.
                            arrayListIds.clear();
                            arrayListNames.clear();
                            arrayListTypes.clear();
                            allFileSize = 0;
                            lastDate = null;
                            // Null entries, invalid metadata, trashed files and titles failing
                            // isValid are skipped, so the lists hold only files that match the
                            // naming pattern.
                            for (Metadata m : metadataBuffer) {
                                if (m == null) {
                                    continue;
                                }

                                if (m.isDataValid()) {
                                    if (!m.isTrashed()) {
                                        boolean isValid = isValid(m.getTitle());

                                        if (!isValid) {
                                            continue;
                                        }
                                        arrayListIds.add(m.getDriveId());
                                        arrayListNames.add(m.getTitle());
                                        allFileSize += m.getFileSize();
                                        // Overwritten by each accepted file, so the backup time
                                        // shown is that of the last accepted file in buffer order,
                                        // not necessarily the latest.
                                        lastDate = m.getLastViewedByMeDate();
                                        Log.i("listFiles", "listFiles: " + m.getDescription());
                                        // The placeholder keeps arrayListTypes the same length as
                                        // the other two lists.
                                        if (m.getDescription() == null) {
                                            arrayListTypes.add("no desc");
                                        } else {
                                            arrayListTypes.add(m.getDescription());
                                        }



                                    }
                                }
                            }

                            textAnalyzingData.setText("Data analyzing completed");


                            if (lastDate != null) {
                                backupTime.setText(lastDate.toString());
                            } else {
                                backupTime.setText("No Backup found .");
                            }


                            backupSize.setText("Size: " + getHumanReadableSize(allFileSize, getApplicationContext()));
                            totalFiles.setText("Total files: " + arrayListIds.size());
                            // With no accepted file, lastDate is still null and the list is empty,
                            // so the dialog goes straight to the finish view with a no-data
                            // message and the restore view stays hidden.
                            if(lastDate == null && arrayListIds.size() < 1)
                            {
                                analyzinglayout.setVisibility(View.GONE);
                                restoringLayout.setVisibility(View.GONE);
                                finishLayout.setVisibility(View.VISIBLE);
                                restorationCompleteText.setText("No data found.");
                                restorationCompletelongText.setText("No restoration data found against the given email address.");
                                animation_viewAnalyzing.pauseAnimation();
                                animation_viewFinish.playAnimation();
                            }
                            else {
                                analyzinglayout.setVisibility(View.GONE);
                                restoringLayout.setVisibility(View.VISIBLE);

                            }

                            metadataBuffer.release();
                        })
                .addOnFailureListener(this, e -> {
                    Log.e("DownloadileSuccess ", "Error retrieving files", e);
                });
    }



    /**
     * Does nothing when no account is signed in or the account reports itself expired, which
     * leaves the dialog on its analyzing view; otherwise it builds both Drive clients for that
     * account and starts listFiles.
     */
    private void syncNow() {
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(EmailResetActivity.this);
        if (signInAccount != null && !signInAccount.isExpired()) {

            mDriveClient = Drive.getDriveClient(EmailResetActivity.this, signInAccount);
            mDriveResourceClient = Drive.getDriveResourceClient(EmailResetActivity.this, signInAccount);
            listFiles();
        }
    }

    /**
     * Opens one Drive file read-only; the callback copies it to filelocation, reads its duration
     * and adds a database row. Both onContents and onError advance the shared progress bar and
     * show the finish view on reaching the maximum, so whichever file completes last ends the
     * restore.
     */
    public void DownloadFile(DriveId driveId, String filelocation) {
        OpenFileCallback openFileCallback = new OpenFileCallback() {
            @Override
            public void onContents(@NonNull DriveContents driveContents) {
                // Counted as soon as the contents arrive and before the write, so progress tracks
                // files opened rather than bytes.
                mProgressBar.setProgress(mProgressBar.getProgress() + 100);
                Log.i("onProgress", "onProgress: completed" + filelocation);
                InputStream input = driveContents.getInputStream();
                File destFile = new File(filelocation);
                if (!destFile.exists()) {
                    try {
                        destFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Opened without append, so an existing file at this path is overwritten; the
                    // copy runs in 1 KB chunks until read reports no more bytes.
                    FileOutputStream fos = new FileOutputStream(filelocation);
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = input.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                    input.close();
                    fos.close();

                    boolean isIncomingCall = true;
                    // A single catch covers everything up to the insert, so a short name, an
                    // unreadable file or a missing duration skips the database row but keeps the
                    // written file. For 'd12345678901234p987_6.3gp', number is '987_6'.
                    try {

                        // Any 'out' after the first character of the absolute path, such as the
                        // '/outgoingCalls/' folder chosen in dialogHandle, marks the call
                        // outgoing.
                        if (destFile.getAbsolutePath().indexOf("out") > 0) {
                            isIncomingCall = false;
                        }
                        // Part of the file name after the 16-character prefix, without the extension
                        String number = destFile.getName().substring(16, destFile.getName().length() - 4);

                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

                        mediaMetadataRetriever.setDataSource(EmailResetActivity.this.getApplicationContext(), Uri.fromFile(destFile));
                        String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        mediaMetadataRetriever.release();

                        // parseLong throws on a null or non-numeric duration, so only files with a
                        // readable duration get a row; the direction is stored as the text 'true'
                        // or 'false'.
                        db.addUser(destFile.getAbsolutePath(), destFile.getName(), String.valueOf(isIncomingCall), number, String.valueOf(Long.parseLong(durationStr)));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mDriveResourceClient.discardContents(driveContents);
                    // For a maximum of 300, the third completed file brings progress to 300 and
                    // shows the finish view.
                    if (mProgressBar.getMax() == mProgressBar.getProgress()) {
                        // Logic for finish.
                        restoringLayout.setVisibility(View.GONE);
                        analyzinglayout.setVisibility(View.GONE);
                        finishLayout.setVisibility(View.VISIBLE);
                        animation_viewAnalyzing.pauseAnimation();
                        animation_viewFinish.playAnimation();
                    }

                } catch (IOException e) {
                    onError(e);
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(@NonNull Exception e) {
                // A failed file still counts its 100 units so the restore can reach the maximum
                // and finish.
                mProgressBar.setProgress(mProgressBar.getProgress() + 100);
                if (mProgressBar.getMax() == mProgressBar.getProgress()) {
                    restoringLayout.setVisibility(View.GONE);
                    analyzinglayout.setVisibility(View.GONE);
                    finishLayout.setVisibility(View.VISIBLE);
                    animation_viewAnalyzing.pauseAnimation();
                    animation_viewFinish.playAnimation();
                }

                e.printStackTrace();

            }

            @Override
            public void onProgress(long bytesDownloaded, long bytesExpected) {
            }

        };
        DriveFile file = driveId.asDriveFile();
        mDriveResourceClient.openFile(file, DriveFile.MODE_READ_ONLY, openFileCallback);
    }

    @Override
    public void onBackPressed() {
        // Back opens RestoreBackup explicitly and closes this screen instead of returning to
        // whatever is below it.
        startActivity(new Intent(EmailResetActivity.this, RestoreBackup.class));
        finish();
    }

    private boolean isValid(CharSequence id) {

        return sPattern.matcher(id).matches();
    }

    /**
     * Chooses bytes, KiB, MiB or GiB by comparing the size against successive powers of 1024 and
     * passes a double to the matching format string; 1,536 bytes gives 1.5 with app_size_kib, and
     * 5,242,880 gives 5.0 with app_size_mib.
     */
    private String getHumanReadableSize(long size, Context context) {
        if (size < 1024) {
            return String.format(context.getString(R.string.app_size_b), (double) size);
        }
        if (size < Math.pow(1024, 2)) {
            return String.format(context.getString(R.string.app_size_kib), (double) size / 1024);
        }
        if (size < Math.pow(1024, 3)) {
            return String.format(context.getString(R.string.app_size_mib), size / (Math.pow(1024, 2)));
        }
        return String.format(context.getString(R.string.app_size_gib), size / (Math.pow(1024, 3)));
    }
}
