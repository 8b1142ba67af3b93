// Replacement for the Google Drive API (com.google.android.gms.drive, not served): a Drive kept in
// a folder on this machine, under the app's files dir, one folder per account.
// A query's condition: the metadata key equals the value.
package com.google.android.gms.drive.query;

import java.util.Properties;

public class Filter {
    final String field;
    final String value;

    Filter(String field, String value) {
        this.field = field;
        this.value = value;
    }

    boolean matches(Properties properties) {
        return value.equals(properties.getProperty(field));
    }
}
