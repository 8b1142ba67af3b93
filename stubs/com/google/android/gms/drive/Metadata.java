// Replacement for the Google Drive API (com.google.android.gms.drive, not served): a Drive kept in
// a folder on this machine, under the app's files dir, one folder per account.
// A stored file's metadata. Nothing is ever trashed in this Drive.
package com.google.android.gms.drive;

import java.io.File;
import java.util.Date;
import java.util.Properties;

public class Metadata {
    private final File data;
    private final Properties properties;

    Metadata(File data, Properties properties) {
        this.data = data;
        this.properties = properties;
    }

    public String getTitle() {
        return properties.getProperty("title");
    }

    public String getDescription() {
        return properties.getProperty("description");
    }

    public long getFileSize() {
        return data.length();
    }

    /**
     * Gives the data file's modification time, not Drive's last-viewed date.
     */
    public Date getLastViewedByMeDate() {
        return new Date(data.lastModified());
    }

    public DriveId getDriveId() {
        return new DriveId(data);
    }

    public boolean isTrashed() {
        return false;
    }

    public boolean isDataValid() {
        return data.isFile();
    }
}
