// Replacement for the Google Drive API (com.google.android.gms.drive, not served): a Drive kept in
// a folder on this machine, under the app's files dir, one folder per account.
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.File;

public class Drive {
    public static DriveClient getDriveClient(Context context, GoogleSignInAccount account) {
        return new DriveClient();
    }

    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        return new DriveResourceClient(new File(context.getFilesDir(), "drive/" + account.getEmail()));
    }
}
