// Replacement for the Google Drive API (com.google.android.gms.drive, not served): a Drive kept in
// a folder on this machine, under the app's files dir, one folder per account.
package com.google.android.gms.drive;

import com.google.android.gms.drive.query.SearchableField;

import java.util.Properties;

public class MetadataChangeSet {
    final Properties properties;

    private MetadataChangeSet(Properties properties) {
        this.properties = properties;
    }

    public static class Builder {
        private final Properties properties = new Properties();

        public Builder setTitle(String title) {
            properties.setProperty(SearchableField.TITLE, title);
            return this;
        }

        public Builder setMimeType(String mimeType) {
            properties.setProperty(SearchableField.MIME_TYPE, mimeType);
            return this;
        }

        public Builder setDescription(String description) {
            properties.setProperty("description", description);
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(properties);
        }
    }
}
