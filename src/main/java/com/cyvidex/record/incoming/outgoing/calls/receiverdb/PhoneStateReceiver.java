package com.cyvidex.record.incoming.outgoing.calls.receiverdb;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;

/**
 * Tracks call state from phone-state broadcasts. It schedules the recording start on OFFHOOK and
 * stops the recording on IDLE. Numbers on the saved exclusion list are skipped.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    ArrayList<String> whitelist = new ArrayList<>();
    Handler handler = new Handler();
    private String phoneNumber;
    private boolean isIncoming;
    private boolean letGo = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharedPreferences= context.getSharedPreferences("Call_Recording", Context.MODE_PRIVATE);
        boolean serviceState = sharedPreferences.getBoolean("service_state",true);
        // When "service_state" is false the broadcast is ignored. A missing key counts as enabled.
        if(!serviceState)
            return;

        phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        // Outgoing broadcasts carry EXTRA_PHONE_NUMBER. Phone-state broadcasts may instead carry
        // "incoming_number".
        if(phoneNumber == null)
            phoneNumber = intent.getStringExtra("incoming_number");
        // Each broadcast reaches a new receiver, so the call's number is kept in the prefs for its
        // later broadcasts that carry none, such as an outgoing call's OFFHOOK, until it ends. Then
        // the next call counts as outgoing unless it rings first.
        if(TelephonyManager.EXTRA_STATE_IDLE.equals(state))
            sharedPreferences.edit().remove("callNumber").putBoolean("stateincomming", false).apply();
        else if(phoneNumber == null)
            phoneNumber = sharedPreferences.getString("callNumber", null);
        else
            sharedPreferences.edit().putString("callNumber", phoneNumber).apply();

        Log.i("MyCustumtag", "onReceive: "+phoneNumber+"\n"+state);

        // RINGING sets "stateincomming" to true and the next OFFHOOK reads it. If OFFHOOK comes
        // without a RINGING first, the call is treated as outgoing.
        isIncoming = sharedPreferences.getBoolean("stateincomming",false);
        boolean whitelisted = false;
        // The exclusion check only runs while whitelist is empty. If the list is already filled,
        // whitelisted stays false and no number is excluded.
        if(whitelist.isEmpty()) {
            int size = sharedPreferences.getInt("size",0);
            for(int i=1;i<=size;i++){
                String values = sharedPreferences.getString("val"+i,"");
                // Each entry "val1".."val<size>" is "name,number", split at its last comma, as a
                // name may hold commas. A value without a comma throws on parts[1], which is caught
                // and skipped.
                String[] parts = values.split(",(?=[^,]*$)");
                try {
                    if (parts[1] != null && parts[1].length() >= 8) {
                        // Long numbers are cut to their last 8 characters before comparing, so
                        // stored and incoming numbers with different prefixes can still match.
                        parts[1] = parts[1].substring(parts[1].length() - 8);
                        whitelist.add(parts[1]);
                        if (PhoneNumberUtils.compare(parts[1], phoneNumber)) {
                            whitelisted = true;
                            Log.i("MyCustumtag", "onReceive:Exist ");
                        }
                    }
                    else if (PhoneNumberUtils.compare(parts[1],phoneNumber)){
                        whitelisted = true;
                        Log.i("MyCustumtag", "onReceive:Exist ");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }


        if (whitelisted) {
            return;
        } else {
            try {
                editor = sharedPreferences.edit();
                boolean silentMode= sharedPreferences.getBoolean("silentMode",false);
                boolean statein = sharedPreferences.getBoolean("recin", true);
                boolean stateout = sharedPreferences.getBoolean("recout", true);

                if(silentMode || state == null)
                    return;


                if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) //Call Started
                {


                        if (isIncoming) //incoming call starts
                        {
                            // The incoming flag is reset at call start, so the next call begins as
                            // outgoing unless it rings first.
                            editor.putBoolean("stateincomming",
                                    false);
                            // Command 1 means incoming and command 8 means outgoing. The same code
                            // is passed on as "commandType".
                            editor.putInt("command", 1);
                            editor.apply();
                            if (statein) {
                                Intent intent1 = new Intent(context, RecordVoiceService.class);
                                intent1.putExtra("commandType", 1);
                                intent1.putExtra("phoneNumber", phoneNumber);
                                intent1.putExtra("recin", statein);
                                intent1.putExtra("recout", stateout);
                                startServiceIntent(intent1, context, 0);
                            }

                        } else {
                            Log.i("MyCustumtag rec out", "onReceive: " + phoneNumber + "\n" + state);
                            editor.putInt("command", 8);
                            editor.apply();
                            if (stateout) {
                                Intent intent1 = new Intent(context, RecordVoiceService.class);
                                intent1.putExtra("commandType", 8);
                                intent1.putExtra("phoneNumber", phoneNumber);
                                intent1.putExtra("recout", stateout);
                                intent1.putExtra("recin", statein);
                                startServiceIntent(intent1, context, 1);
                            }
                        }


                } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) // call ends
                {
                    try {
                        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        Intent intent1 = new Intent(context, TimerStartReceiver.class);
                        // Request code 7 and the TimerStartReceiver target match the alarm built
                        // in startServiceIntent. Without that match, cancel() would not find the
                        // pending start.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 7, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                        am.cancel(pendingIntent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The alarm is cancelled first, so a call that ends before the delay runs out
                    // never starts recording.
                    if(isMyServiceRunning(RecordVoiceService.class,context)){
                        context.stopService(new Intent(context,RecordVoiceService.class));
                    }
                } else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    editor.putBoolean("stateincomming",
                            true);
                    editor.apply();
                }
            }catch (Exception e){
                e.printStackTrace();}

        }
    }


    private boolean isMyServiceRunning(Class<?> serviceClass, Context c) {
        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delays are stored in units of 100 ms. The incoming default of 5 gives 500 ms and the
     * outgoing default of 10 gives 1000 ms. An unknown inoutorcall value leaves the delay at 0.
     */
    private void startServiceIntent(Intent intent, Context context, int inoutorcall) {
        int delay=0;
        switch (inoutorcall){
            case 0:
                delay = sharedPreferences.getInt("IncomingDelay",5);
                Log.i("delay started incoming", "delay "+delay*100);
                break;
            case 1:

                delay = sharedPreferences.getInt("OutgoingDelay",10);
                Log.i("delay started outgoing", "delay "+delay*100);
                break;
            case 2:
                delay = 0;
                Log.i("delay started call", "delay "+delay);
                break;

        }
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent1 = new Intent(context,TimerStartReceiver.class);
            intent1.putExtra("commandType", intent.getIntExtra("commandType",0));
            intent1.putExtra("phoneNumber",intent.getStringExtra("phoneNumber"));
            intent1.putExtra("recout", intent.getBooleanExtra("recout",true));
            intent1.putExtra("recin",intent.getBooleanExtra("recin",true));
            // FLAG_UPDATE_CURRENT with the fixed request code 7 replaces the extras of any pending
            // start, so only the latest call's values are used.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,7,intent1,PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC_WAKEUP fires even if the device is asleep. set() allows the system to deliver it
            // later than requested.
            alarmManager.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+delay*100,pendingIntent);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
