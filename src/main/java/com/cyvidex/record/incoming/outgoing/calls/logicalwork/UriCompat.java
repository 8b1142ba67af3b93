package com.cyvidex.record.incoming.outgoing.calls.logicalwork;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * A Uri for a recording that another app may open: from N on, a content Uri of the app's
 * FileProvider, with the read grant added to the intent that carries it; before N, a file Uri.
 */
public class UriCompat {
    public static Uri fromFile(Context context, File file, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        }
        return Uri.fromFile(file);
    }
}
