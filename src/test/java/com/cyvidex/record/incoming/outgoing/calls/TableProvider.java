package com.cyvidex.record.incoming.outgoing.calls;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Plays one of the phone's providers (contacts, call log, SMS inbox): the same rows for any query. */
public class TableProvider extends ContentProvider {
    private final List<String> columns;
    private final String[][] rows;
    /** Every cursor handed out, to see that the app closes them. */
    final List<Cursor> handedOut = new ArrayList<>();

    public TableProvider(String[] columns, String[]... rows) {
        this.columns = Arrays.asList(columns);
        this.rows = rows;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The projection is required; a null one throws NullPointerException.
        MatrixCursor cursor = new MatrixCursor(projection);
        // Selection, its arguments and sort order are ignored: every query returns all rows in the
        // given order, duplicates included.
        for (String[] row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                int column = columns.indexOf(projection[i]);
                // A column the table lacks comes back as null rather than failing, so the app may
                // ask for more columns than the table has.
                values[i] = column < 0 ? null : row[column];
            }
            cursor.addRow(values);
        }
        // Kept after close too, so a test can check isClosed on every cursor.
        handedOut.add(cursor);
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
