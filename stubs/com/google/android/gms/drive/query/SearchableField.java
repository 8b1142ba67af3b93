// Replacement for the Google Drive API (com.google.android.gms.drive, not served): a Drive kept in
// a folder on this machine, under the app's files dir, one folder per account.
// The metadata keys that a query can filter on.
package com.google.android.gms.drive.query;

public class SearchableField {
    public static final String TITLE = "title";
    public static final String MIME_TYPE = "mimeType";
}
