// Replacement for the Google Drive API (com.google.android.gms.drive, not served): a Drive kept in
// a folder on this machine, under the app's files dir, one folder per account.
// A file's bytes: written to before a file is created, or read from once it is opened.
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    final ByteArrayOutputStream written = new ByteArrayOutputStream();
    final InputStream read;

    DriveContents(InputStream read) {
        this.read = read;
    }

    public OutputStream getOutputStream() {
        return written;
    }

    public InputStream getInputStream() {
        return read;
    }
}
