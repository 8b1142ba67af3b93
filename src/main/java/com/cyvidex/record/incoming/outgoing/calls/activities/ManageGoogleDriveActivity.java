package com.cyvidex.record.incoming.outgoing.calls.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.cyvidex.record.incoming.outgoing.calls.logicalwork.UseGoogleDrive;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.AkiraSqlHelper;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.FileInfoGetterSetter;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveResourceClient;

import java.io.File;
import java.util.ArrayList;

/**
 * Backs every recording up to the signed-in account's Google Drive, signing in first when nobody
 * is signed in.
 */
public class ManageGoogleDriveActivity extends AppCompatActivity {
    private static final int SIGN_IN = 1;
    private int uploads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account == null) {
            startActivityForResult(GoogleSignIn.getSignInIntent(), SIGN_IN);
        } else {
            backup(account);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(this, data);
        if (requestCode == SIGN_IN && account != null) {
            backup(account);
        } else {
            finish();
        }
    }

    private void backup(GoogleSignInAccount account) {
        ArrayList<FileInfoGetterSetter> recordings = new AkiraSqlHelper(this).GetData();
        if (recordings.isEmpty()) {
            Toast.makeText(this, "You have no recording saved", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Backing up your recordings...");
        progressDialog.show();
        uploads = recordings.size();
        DriveResourceClient client = Drive.getDriveResourceClient(this, account);
        for (FileInfoGetterSetter recording : recordings) {
            new UseGoogleDrive().createFile(new File(recording.getmFilePath()), client, this, progressDialog);
        }
    }

    /** Called as each upload ends; tells the user once the last one has. */
    public void showSuccessDilaog() {
        if (--uploads > 0) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("Backup")
                .setMessage("Your recordings are backed up to Google Drive.")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }
}
