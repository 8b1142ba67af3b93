// Replacement for the Google Drive API (com.google.android.gms.drive, not served): a Drive kept in
// a folder on this machine, under the app's files dir, one folder per account.
package com.google.android.gms.drive;

import java.io.File;

public class DriveId {
    private final File data;

    DriveId(File data) {
        this.data = data;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(data);
    }
}
