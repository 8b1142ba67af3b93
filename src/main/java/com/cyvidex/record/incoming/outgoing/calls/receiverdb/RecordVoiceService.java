/*
 * Records a phone call's audio to a file with MediaRecorder as a started Android service, shows a
 * foreground notification while it runs, and files recordings that are long enough in a database.
 * onStartCommand reads preference flags and the command number from each intent, and
 * startRecording builds the recorder, gets the file name and path from GetFiles, and starts
 * capture. Stopping goes through stopAndReleaseRecorder, reached from onDestroy or, through
 * terminateAndEraseFile, from the recorder callbacks and a failed start. The fields phoneNumber,
 * fileName, filePath, contactname and isIncoming carry one call's state from start to stop.
 */
package com.cyvidex.record.incoming.outgoing.calls.receiverdb;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cyvidex.record.incoming.outgoing.calls.R;
import com.cyvidex.record.incoming.outgoing.calls.activities.StartActivity;
import com.cyvidex.record.incoming.outgoing.calls.logicalwork.GetFiles;

import java.io.File;
import java.io.IOException;

public class RecordVoiceService extends Service {
    private MediaRecorder recorder = null;

    private String phoneNumber = null;

    private String fileName;
    private String contactname;
    private String filePath;
    AkiraSqlHelper db;




    /**
     * recording is set only after a successful start and cleared by terminateAndEraseFile; while
     * it is true, start commands do nothing.
     */
    private boolean recording = false;
    private boolean onForeground = false;
    /**
     * While false, stopAndReleaseRecorder deletes any recording that checkTime rejects.
     */
    private boolean callstatein = false;
    /**
     * Taken from intent extras, defaulting to true; they only gate the success notification.
     */
    private boolean recordin = true;
    private boolean recordout = true;

    boolean isIncoming;
    private boolean showoutnotification = true;
    private boolean showinnotification = true;


    int commandType;
    NotificationManager manager;
    NotificationManager manager01;

    /**
     * Casting both factors to long before multiplying keeps large volumes from overflowing int:
     * 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes. Integer division then drops the
     * remainder, so 51,200 blocks of 4096 bytes gives 209,715,200 bytes, which is exactly 200 MB
     * and so not below the start commands' warning limit.
     */
    public static long getAvailableSpaceInMB(){
        final long SIZE_KB = 1024L;
        final long SIZE_MB = SIZE_KB * SIZE_KB;
        long availableSpace = -1L;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        availableSpace = (long) stat.getAvailableBlocks()
                * (long) stat.getBlockSize();
        availableSpace /= SIZE_MB;
        return availableSpace;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager01 = (NotificationManager) getSystemService(
                NOTIFICATION_SERVICE);

        // On Android O and later the channel that startNotification's builder names is created
        // here and the service goes foreground at once; on older versions foreground starts with
        // the first recording command.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("channel-01", "Channel Name", importance);
            manager.createNotificationChannel(mChannel);
            manager01.createNotificationChannel(mChannel);
            onForeground = false;
            startNotification();
        }
        db = new AkiraSqlHelper(getApplicationContext());

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The foreground notification's tap intent carries this action, so tapping it calls
        // stopSelf, and onDestroy then stops and files the recording.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equalsIgnoreCase("StopService")) {
                stopSelf();
                return super.onStartCommand(intent, flags, startId);
            }
        }
        // Preferences are read again on every command, so toggles changed between calls take
        // effect.
        SharedPreferences sharedpreferences = getSharedPreferences("Call_Recording", MODE_PRIVATE);
        showinnotification=sharedpreferences.getBoolean("showInNotifction",true);
        showoutnotification = sharedpreferences.getBoolean("showOutNotifction", true);

        if (intent != null) {
            recordin = intent.getBooleanExtra("recin", true);
            recordout = intent.getBooleanExtra("recout", true);
            commandType = intent.getIntExtra("commandType", 0);

            // Command 1 starts recording with isIncoming true and command 8 with false. Other
            // values, including the default 0, only refresh the preferences. A command that
            // arrives while already recording is ignored.
            switch (commandType) {
                case 0:
                    break;
                case 1:
                    // The number from the first command is kept for the life of the service; later
                    // intents do not replace it.
                    if (phoneNumber == null)
                        phoneNumber = intent.getStringExtra("phoneNumber");
                    if (phoneNumber == null) phoneNumber = "Unknown";
                    if (phoneNumber != null && !recording) {
                        startNotification();
                        // At 150 MB free this posts the low-space warning under id 12, but
                        // recording still goes ahead.
                        if(RecordVoiceService.getAvailableSpaceInMB()<200)
                            showNotification("Warning! Low Space", 12);
                        startRecording(intent, true);
                    }
                    break;
                case 8:
                    if (phoneNumber == null) phoneNumber = intent.getStringExtra("phoneNumber");
                    if (phoneNumber == null) phoneNumber = "Unknown";

                    if (phoneNumber != null && !recording) {
                        startNotification();
                        if(RecordVoiceService.getAvailableSpaceInMB()<200)
                            showNotification("Warning! Low Space", 12);
                        startRecording(intent, false);
                    }
                    break;

            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    private void terminateAndEraseFile() {
        Log.d("AutoCallrecorder: ", "RecordService terminateAndEraseFile");
        // The file goes first, so the stop below files no row for it and reports no success.
        deleteFile();
        stopAndReleaseRecorder();
        recording = false;
    }


    private void stopService() {
        Log.d("AutoCallrecorder: ", "RecordService stopService");
        stopForeground(true);
        onForeground = false;
        stopSelf();
    }

    private void deleteFile() {
        Log.d("AutoCallrecorder: ", "RecordService deleteFile");
        // Only fileName is cleared; filePath keeps the old path, so a later checkTime on it fails
        // and returns false.
        GetFiles.deleteFile(filePath);
        fileName = null;
    }

    /**
     * The early return makes repeat calls do nothing, for example onDestroy after a recorder error
     * has already torn the recorder down.
     */
    private void stopAndReleaseRecorder() {
        if (recorder == null)
            return;
        Log.d("AutoCallrecorder: ", "RecordService stopAndReleaseRecorder");
        // erase starts true and only a clean stop() clears it; a failing reset or release sets it
        // back, so the file is deleted even after a good stop.
        boolean erase = true;
        boolean recordStopped = false;
        try {
            recorder.stop();
            erase = false;
            recordStopped = true;
        } catch (IllegalStateException e) {
            Log.e("AutoCallrecorder: ", "IllegalStateException");
            e.printStackTrace();
            erase = true;
        } catch (RuntimeException e) {
            Log.e("AutoCallrecorder: ", "RuntimeException");
            erase = true;
        } catch (Exception e) {
            Log.e("AutoCallrecorder: ", "Exception");
            e.printStackTrace();
            erase = true;
        }
        try {
            recorder.reset();
        } catch (Exception e) {
            Log.e("AutoCallrecorder: ", "Exception");
            e.printStackTrace();
            erase = true;
        }
        try {
            recorder.release();
        } catch (Exception e) {
            Log.e("AutoCallrecorder: ", "Exception");
            e.printStackTrace();
            erase = true;
        }
        // Clearing the field lets the null check at the top guard later calls.
        recorder = null;
        if (erase)
            deleteFile();

        if (recordStopped) {
            Toast.makeText(this, getString(R.string.receiver_end_call), Toast.LENGTH_SHORT).show();
        }

        // checkTime both tests the length and adds the database row. A 4,000 ms file returns false
        // and is deleted with no notice; a 12,500 ms file is filed and announced under id 11.
        if (!checkTime(filePath) && !callstatein)
        {deleteFile();}
        else {   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The test covers both directions whatever isIncoming is, so an outgoing call with
            // showoutnotification off still gets the notice when showinnotification and recordin
            // are both true.
            if((showoutnotification && recordout)||(showinnotification && recordin))
            {
                showNotification("Call Recorded Successfully", 11);
            }

            }   else {

            if((showoutnotification && recordout)||(showinnotification && recordin))
            {
                showNotification("Call Recorded Successfully", 11);
            }

        }

        }

    }

    // Stores the recording in the database only when it lasts longer than five seconds
    boolean checkTime(String path) {
        // The duration string is in milliseconds and is cut down by integer division, so 5,999 ms
        // gives 5 and is rejected; 6,000 ms is the shortest length kept. A missing duration makes
        // parseLong throw, which lands in the catch and returns false.
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            retriever.setDataSource(getApplicationContext(), uri);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            if (Long.parseLong(durationStr) / 1000 > 5){
                // The row holds the path rebuilt from fileName and the isIncoming field, the file
                // name, the direction as "true" or "false", the contact name and the duration in
                // milliseconds.
                db.addUser(GetFiles.getFilePath(fileName,isIncoming),fileName,String.valueOf(isIncoming), contactname, String.valueOf(Long.parseLong(durationStr)));
                return true;

            } else return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onDestroy() {
        Log.d("AutoCallrecorder: ", "RecordService onDestroy");
        // The recorder is stopped and the file handled first; only then is the foreground
        // notification removed and stopSelf called.
        stopAndReleaseRecorder();
        stopService();
        super.onDestroy();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startRecording(Intent intent, boolean isIncoming) {
        SharedPreferences sharedpreferences = getSharedPreferences("Call_Recording", MODE_PRIVATE);
        boolean speakerOn = sharedpreferences.getBoolean("isOnSpeaker", false);
        // With the isOnSpeaker preference set, the audio mode goes to in-call, the speakerphone is
        // turned on if it is off, and the mode goes back to normal.
        if (speakerOn) {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            if (!audioManager.isSpeakerphoneOn())
                audioManager.setSpeakerphoneOn(true);
            try {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        recorder = new MediaRecorder();
        boolean isError = false;
        try {
            // MediaRecorder needs this order: audio source, output format, encoder, output file,
            // then prepare and start; a call out of order throws IllegalStateException.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            } else {
                recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
            }
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // Kept in the field because checkTime uses it later to rebuild the path for the
            // database row.
            this.isIncoming=isIncoming;


            fileName = GetFiles.getFilename(phoneNumber,isIncoming);
            contactname = GetFiles.getContactName(phoneNumber,getApplicationContext());
            filePath=GetFiles.getFilePath(fileName,isIncoming);
            File file= new File(filePath);

            recorder.setOutputFile(file.getAbsolutePath());
            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    Log.e("AutoCallrecorder: ", "OnErrorListener " + what + "," + extra);
                    terminateAndEraseFile();
                }
            });
            // Any info callback, whatever its what code, ends the recording and erases the file,
            // just as an error does.
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    Log.e("AutoCallrecorder: ", "OnInfoListener " + what + "," + extra);
                    terminateAndEraseFile();
                }
            });
            recorder.prepare();
            recorder.start();
            recording = true;
            Log.d("AutoCallrecorder: ", "RecordService recorderStarted");
        } catch (IllegalStateException e) {
            Log.e("AutoCallrecorder: ", "IllegalStateException");
            e.printStackTrace();
            isError = true;
        } catch (IOException e) {
            Log.e("AutoCallrecorder: ", "IOException");
            e.printStackTrace();
            isError = true;
        } catch (Exception e) {
            Log.e("AutoCallrecorder: ", "Exception");
            e.printStackTrace();
            isError = true;
        }

        // A failed setup releases the recorder and removes any partial file; recording stays
        // false, so the long failure toast follows.
        if (isError) {
            terminateAndEraseFile();
        }
        if (recording) {
            Toast.makeText(this, getString(R.string.receiver_start_call), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.record_impossible), Toast.LENGTH_LONG).show();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification(String title, int id) {
        // The pending intent opens the launcher activity when the notification is tapped.
        Intent intent = new Intent(getBaseContext(), StartActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        PendingIntent pintent = PendingIntent.getActivity(this,
                1,
                intent, 0);

        Notification.Builder builder;

        // Success and warning notices use "channel-02", which is created on each call on O and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "channel-02";
            String channelName = "Channel Name";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            manager.createNotificationChannel(mChannel);

            builder = new Notification.Builder(getApplicationContext(), channelId);
        } else builder = new Notification.Builder(getApplicationContext());

        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setContentTitle(title);
        builder.setContentText("Tap to view the recordings");
        builder.setSmallIcon(R.drawable.recording);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.call_record_icon);
        builder.setLargeIcon(largeIcon);
        builder.setContentIntent(pintent);
        builder.setNumber(1);
        // Ids 11 and 12 keep the success and low-space notices from replacing each other or the
        // foreground notification under 1337; auto-cancel removes each one when tapped.
        manager.notify(id, builder.build());


    }

    private void startNotification() {
        // onForeground makes repeat calls harmless; stopService clears it, so the notification can
        // be posted again.
        if (!onForeground) {
            Log.d("AutoCallrecorder: ", "RecordService startNotification");
            Intent mIntent = new Intent(getApplicationContext(), RecordVoiceService.class);
            mIntent.putExtra("StopService", true);
            mIntent.setAction("StopService");
            // The tap intent targets this service with the StopService action, which
            // onStartCommand handles before anything else.
            PendingIntent pending = PendingIntent.getService(getApplicationContext(), 0, mIntent, 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "channel-01")
                    .setSmallIcon(R.drawable.call_record_icon)
                    .setContentTitle("Caller Recorder.")
                    .setContentIntent(pending)
                    .setContentText("Caller recorder service is running.");
            // The custom layout is set as the notification's content view.
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.recording_notificatiom_layout);
            builder.setContent(remoteViews);
            super.startForeground(1337, builder.build());
            onForeground = true;
        }
    }



}
