package com.cyvidex.record.incoming.outgoing.calls.receiverdb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the alarm that PhoneStateReceiver sets when a call starts, and starts the recording
 * with the call's extras. The service goes to the foreground as soon as it is created.
 */
public class TimerStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, RecordVoiceService.class);
        service.putExtra("commandType", intent.getIntExtra("commandType", 0));
        service.putExtra("phoneNumber", intent.getStringExtra("phoneNumber"));
        service.putExtra("recin", intent.getBooleanExtra("recin", true));
        service.putExtra("recout", intent.getBooleanExtra("recout", true));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }
}
