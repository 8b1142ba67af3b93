/*
 * Shows a splash screen for four seconds and then opens StartActivity. First it turns the saved
 * recording folder into a path relative to external storage, stored in
 * projectConstants.FILE_DIRECTORY, which EmailResetActivity joins back onto the storage root. Each
 * resume reloads the stored call rows into a static list on a background thread. Back and destroy
 * cancel the pending launch.
 */
package com.cyvidex.record.incoming.outgoing.calls.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.cyvidex.record.incoming.outgoing.calls.R;
import com.cyvidex.record.incoming.outgoing.calls.ads.FacebookInterAds;
import com.cyvidex.record.incoming.outgoing.calls.logicalwork.projectConstants;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.AkiraSqlHelper;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.FileInfoGetterSetter;

import java.util.ArrayList;

public class LOadingScreenActivity extends AppCompatActivity {
    /**
     * Written from the background thread in onResume and replaced on each resume; it stays null
     * until the first load completes.
     */
    public static ArrayList<FileInfoGetterSetter> preloadedCallInfoModels;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_screen);
        // Keep the directory relative to the external storage, whatever the length of the root
        // before it; a folder outside it, such as on removable storage, is reached through "../".
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/", up = "";
        // When no path was saved, the default folder under external storage yields FILE_DIRECTORY
        // 'AutoCallRecoder'.
        String chosen = getSharedPreferences("Call_Recording", Context.MODE_PRIVATE).getString("storage_chooser_path", root + "AutoCallRecoder");
        while (!chosen.startsWith(root)) {
            // Each pass drops the last folder of root: with root '/storage/emulated/0/' and chosen
            // '/storage/sdcard1/Rec', two passes leave '/storage/' and '../../', which gives
            // '../../sdcard1/Rec'. The loop ends, because root shrinks to '/' and then to the
            // empty string, which every path starts with.
            root = root.substring(0, root.lastIndexOf('/', root.length() - 2) + 1);
            up += "../";
        }
        projectConstants.FILE_DIRECTORY = up + chosen.substring(root.length());

        callAnimations();
        new FacebookInterAds().loadFbInterSplash(this);
        try {
            StartApp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void StartApp() {
        try {
            handler = new Handler();
            // The 4000 ms delay sets how long the splash stays on screen; the handler is kept in a
            // field so back and destroy can cancel it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(LOadingScreenActivity.this, StartActivity.class));
                    finish();
                }
            }, 4000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AkiraSqlHelper db = new AkiraSqlHelper(LOadingScreenActivity.this);
                preloadedCallInfoModels = db.GetData();


            }
        }).start();

        super.onResume();
    }

    private void callAnimations() {
        TranslateAnimation secondAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.move_second_cache);
        TranslateAnimation thirdAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.move_third_cache);
        TranslateAnimation fourthAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.move_fourth_cache);

        findViewById(R.id.two).setAnimation(secondAnimation);
        findViewById(R.id.three).setAnimation(thirdAnimation);
        findViewById(R.id.four).setAnimation(fourthAnimation);
    }

    @Override
    public void onBackPressed() {
        // Removing all callbacks stops the delayed StartActivity launch after the user leaves this
        // screen.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
