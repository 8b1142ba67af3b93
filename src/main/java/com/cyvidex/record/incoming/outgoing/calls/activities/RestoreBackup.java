package com.cyvidex.record.incoming.outgoing.calls.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cyvidex.record.incoming.outgoing.calls.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

/**
 * Restore from Google Drive: signs in when nobody is signed in, then opens EmailResetActivity.
 */
public class RestoreBackup extends AppCompatActivity {
    private static final int SIGN_IN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_backup);
        findViewById(R.id.signIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GoogleSignIn.getLastSignedInAccount(RestoreBackup.this) == null) {
                    startActivityForResult(GoogleSignIn.getSignInIntent(), SIGN_IN);
                } else {
                    openRestore();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SIGN_IN && GoogleSignIn.getSignedInAccountFromIntent(this, data) != null) {
            openRestore();
        }
    }

    private void openRestore() {
        startActivity(new Intent(this, EmailResetActivity.class));
        finish();
    }
}
