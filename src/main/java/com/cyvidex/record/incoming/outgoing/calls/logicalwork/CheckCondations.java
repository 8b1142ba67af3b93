/*
 * Shows three kinds of dialog: a one-time prompt to open a vendor's protected-apps settings, a
 * privacy text dialog, and a confirmation for turning the service off. startPowerSaverIntent reads
 * a flag from the "ProtectedApps" preferences and uses isCallable to probe the known power-manager
 * intents. It prompts for the first intent the device can resolve, and once the flag is stored,
 * later calls return at once. privacyDialog loads its text from an asset on a worker thread and
 * posts it back to the main looper. showDialog writes service preferences and moves the given
 * switch depending on which button is pressed.
 */
package com.cyvidex.record.incoming.outgoing.calls.logicalwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvidex.record.incoming.outgoing.calls.R;
import com.suke.widget.SwitchButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class CheckCondations {

    /**
     * The flag is written in two cases. If no intent resolves, the local flag stays false through
     * the loop, so the stored flag is set at once and no prompt is shown. If one resolves, the
     * stored flag is set only when the user taps "Go to settings" and the launch does not throw.
     * Cancelling leaves it unset, so the prompt appears again on the next call.
     */
    public static void startPowerSaverIntent(Context context) {
        boolean skipProtectedAppCheck = false;
        SharedPreferences preferences = context.getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE);
        skipProtectedAppCheck = preferences.getBoolean("skipProtectedAppCheck", false);
        if (!skipProtectedAppCheck  )
        {
            // The editor is made before the loop because both the dialog's button listener and the
            // write after the loop commit through it.
            final SharedPreferences.Editor editor = preferences.edit();

            // Intents are tried in list order, and the break stops at the first one that resolves.
            for (final Intent intent : Constants.POWERMANAGER_INTENTS)
                if (isCallable(context, intent)) {
                    String message = "";
                    // On Huawei devices at API 26 or higher, both the message and the launch
                    // target change. The button then opens a fixed system-manager startup-control
                    // component instead of the probed intent.
                    if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        message = "Please disable Caller name announcer from Auto manage Launch in settings to function properly";
                    } else {
                        message = String.format("%s requires to be enabled in 'Protected Apps' to function properly.%n", context.getString(R.string.app_name));
                    }

                    // Not cancelable, so the dialog closes only through one of its two buttons.
                    new AlertDialog.Builder(context)
                            .setTitle(Build.MANUFACTURER + " Protected Apps")
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton("Go to settings", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                            context.startActivity(new Intent()
                                                    .setComponent(new ComponentName(
                                                            "com.huawei.systemmanager",
                                                            "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity")));
                                        else
                                            context.startActivity(intent);
                                        // Runs after startActivity, so a launch that throws skips
                                        // this write and the prompt returns on a later call.
                                        editor.putBoolean("skipProtectedAppCheck", true).apply();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                    // Setting the local flag skips the write after the loop, leaving the stored
                    // flag to the user's choice in the dialog.
                    skipProtectedAppCheck = true;
                    break;
                }
            if (!skipProtectedAppCheck)
                editor.putBoolean("skipProtectedAppCheck", true).apply();
        }
    }

    /**
     * True when at least one activity matches with MATCH_DEFAULT_ONLY, which limits matches to
     * activities in the default category, the ones startActivity can reach with this intent.
     */
    private static boolean isCallable(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Shows the privacy_dialog layout right away, without waiting for its text. A worker thread
     * reads "privacy.txt" from assets line by line into a shared StringBuilder. Lines are joined
     * with no separator, so only HTML tags in the asset produce line breaks once it is parsed with
     * Html.fromHtml.
     */
    public static void privacyDialog(final Activity context)
    {
        android.support.v7.app.AlertDialog.Builder builder;
        LayoutInflater inflater;
        TextView privacyData;
        builder = new android.support.v7.app.AlertDialog.Builder(context);
        inflater = context.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.privacy_dialog, null);
        builder.setView(dialoglayout);
        privacyData=dialoglayout.findViewById(R.id.privacyData);
        final StringBuilder total = new StringBuilder();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asset I/O can block, so it runs off the main thread. On an IOException,
                    // whatever was read so far, possibly nothing, is still posted.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("privacy.txt")));
                    String line;

                    while ((line = reader.readLine()) != null) {
                        total.append(line);
                    }
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Views may only be touched on the UI thread, so the text is set through a Handler
                // on the main looper rather than from the worker.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("lengthL","run: asdaca"+total.length());
                        privacyData.setText(Html.fromHtml(total.toString().trim()));
                    }
                });
            }
        });
        thread.start();

        android.support.v7.app.AlertDialog alertDialog = null;
        try {
            alertDialog = builder.create();
            // The window exists only after create(), so the transparent background can only be set
            // here; it lets the layout's own background show.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        TextView privacyButton=dialoglayout.findViewById(R.id.privacyButton);

        // A dialog just returned by create() is not yet showing, so the else branch is the one
        // that shows it.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }else {
            alertDialog.show();
        }
        final android.support.v7.app.AlertDialog finalAlertPrivacy = alertDialog;
        // The layout's own button closes the dialog. The final copy lets the anonymous listener
        // capture it.
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalAlertPrivacy.dismiss();
            }
        });

    }
    /**
     * allowOff stores service_state false and silentMode true, then unchecks the switch.
     * dismissOff and crossOff both close the dialog and set the switch back to checked without
     * touching the preferences.
     */
    public static void showDialog(final Context context, final SwitchButton switchButton, final SharedPreferences sharedPreferences) {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.off_amoled_dialog);
        dialog.findViewById(R.id.allowOff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                sharedPreferences.edit().putBoolean("service_state", false).apply();
                sharedPreferences.edit().putBoolean("silentMode", true).apply();
                switchButton.setChecked(false);
            }
        });
        dialog.findViewById(R.id.dismissOff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                switchButton.setChecked(true);
            }
        });
        dialog.findViewById(R.id.crossOff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                switchButton.setChecked(true);
            }
        });
        dialog.show();
    }
}
