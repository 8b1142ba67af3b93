package com.cyvidex.record.incoming.outgoing.calls.receiverdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Keeps one row per recording in "callhistory". The file path is the primary key, so adding the
 * same path twice makes the insert fail and no row is added.
 */
public class AkiraSqlHelper extends SQLiteOpenHelper {
    private static final String CONTACT = "contact";
    private static final String DURATION = "duration";
    private static final String PATH = "fpath";
    private static final String NAME = "fname";
    private static final String STATE = "state";
    private static final String TAG = "CallRecorder";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "CallRecorderPrime";
    private static final String TABLE_HISTORY = "callhistory";
    private static final String KEY_ID = "id";
    public AkiraSqlHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Every column is TEXT. STATE holds "true" for incoming calls and "false" for outgoing
        // ones, which is what the two filtered queries below match on.
        String CREATE_HISTORY = "CREATE TABLE "+TABLE_HISTORY+"("
                +PATH+" TEXT PRIMARY KEY,"+NAME+" TEXT,"+STATE+" TEXT "+","+CONTACT+" TEXT "+","+DURATION
                +" TEXT"+")";
        sqLiteDatabase.execSQL(CREATE_HISTORY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version change drops the table and rebuilds it, so all stored call history is lost.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        onCreate(sqLiteDatabase);

    }


    public void addUser(String path, String name, String state, String contact, String duration) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PATH, path);
        values.put(NAME, name);
        values.put(STATE, state);
        values.put(CONTACT, contact);
        values.put(DURATION, duration);
        // insert() returns -1 instead of throwing when the row is rejected, for example for a
        // duplicate path. The log line then shows -1.
        long user = db.insert(TABLE_HISTORY, null, values);
        db.close(); // closing connection
        Log.d(TAG, "New user inserted into sqlite: " + user);
    }


    /**
     * Returns every recording whose file still exists. Rows whose file is missing are deleted
     * during the scan.
     */
    public ArrayList<FileInfoGetterSetter> GetData() {
        ArrayList<FileInfoGetterSetter> _arrays = new ArrayList<>();
        String[] coloums = {PATH,NAME, STATE, CONTACT, DURATION};
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_HISTORY, coloums,
                null, null, null, null, null);
        int pos = cursor.getColumnIndex(PATH);
        int posname = cursor.getColumnIndex(NAME);
        int posstate = cursor.getColumnIndex(STATE);
        int poscontact = cursor.getColumnIndex(CONTACT);
        int posduration = cursor.getColumnIndex(DURATION);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            File file = new File(cursor.getString(pos));
            Log.i(TAG, "GetData: " + file.getAbsolutePath());
            // Only regular files count here. The incoming and outgoing queries use exists(), which
            // also accepts directories.
            if (file.isFile()) {
                _arrays.add(new FileInfoGetterSetter(cursor.getString(pos), cursor.getString(posname),
                        cursor.getString(posstate), cursor.getString(poscontact), cursor.getString(posduration)));
            } else {
                // The row is deleted by its PATH key, so rows of the same file name elsewhere stay.
                db.delete(TABLE_HISTORY, PATH + "=?", new String[]{cursor.getString(pos)});
            }
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        // After the second sort the list is in the reverse of FileInfoGetterSetter's natural
        // order. The first sort does not change that result.
        Collections.sort(_arrays);
        Collections.sort(_arrays, Collections.reverseOrder());
        return _arrays;
    }

    public ArrayList<FileInfoGetterSetter> GetDataIncoming() {
        ArrayList<FileInfoGetterSetter> _arrays = new ArrayList<>();

        String[] coloums = {PATH,NAME, STATE, CONTACT, DURATION};
        SQLiteDatabase db = this.getReadableDatabase();

        // Incoming calls are stored with STATE "true". Missing files are skipped here but not
        // deleted.
        Cursor cursor = db.query(TABLE_HISTORY, coloums,
                STATE + "=?", new String[]{"true"}, null, null, null);

        int pos = cursor.getColumnIndex(PATH);
        int posname = cursor.getColumnIndex(NAME);
        int posstate = cursor.getColumnIndex(STATE);
        int poscontact = cursor.getColumnIndex(CONTACT);
        int posduration = cursor.getColumnIndex(DURATION);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            File file = new File(cursor.getString(pos));
            if (file.exists()) {
                _arrays.add(new FileInfoGetterSetter(cursor.getString(pos), cursor.getString(posname), cursor.getString(posstate), cursor.getString(poscontact),
                        cursor.getString(posduration)));
            }

            cursor.moveToNext();
        }

        cursor.close();
        db.close();
        Collections.sort(_arrays);
        Collections.sort(_arrays, Collections.reverseOrder());

        return _arrays;
    }

    public ArrayList<FileInfoGetterSetter> GetDataoutgoing() {
        ArrayList<FileInfoGetterSetter> _arrays = new ArrayList<>();
        String[] coloums = {PATH,NAME, STATE, CONTACT, DURATION};
        SQLiteDatabase db = this.getReadableDatabase();

        // Outgoing calls are stored with STATE "false". Missing files are skipped here but not
        // deleted.
        Cursor cursor = db.query(TABLE_HISTORY, coloums,
                STATE + "=?", new String[]{"false"}, null, null, null);

        int pos = cursor.getColumnIndex(PATH);
        int posname = cursor.getColumnIndex(NAME);
        int posstate = cursor.getColumnIndex(STATE);
        int poscontact = cursor.getColumnIndex(CONTACT);
        int posduration = cursor.getColumnIndex(DURATION);


        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            File file = new File(cursor.getString(pos));
            if (file.exists()) {
                _arrays.add(new FileInfoGetterSetter(cursor.getString(pos), cursor.getString(posname), cursor.getString(posstate), cursor.getString(poscontact),
                        cursor.getString(posduration)));
            }
            cursor.moveToNext();
        }

        cursor.close();
        db.close();
        Collections.sort(_arrays);
        Collections.sort(_arrays, Collections.reverseOrder());

        return _arrays;
    }
}
