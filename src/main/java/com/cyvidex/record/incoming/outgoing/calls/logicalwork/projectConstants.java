package com.cyvidex.record.incoming.outgoing.calls.logicalwork;

/**
 * The recordings folder, relative to the external storage. The splash screen sets it from the
 * "storage_chooser_path" preference.
 */
public class projectConstants {
    public static String FILE_DIRECTORY = "AutoCallRecoder";
}
