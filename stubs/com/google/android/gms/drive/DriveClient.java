// Replacement for the Google Drive API (com.google.android.gms.drive, not served): a Drive kept in
// a folder on this machine, under the app's files dir, one folder per account.
// The account's Drive client: nothing is asked of it here.
package com.google.android.gms.drive;

public class DriveClient {
}
