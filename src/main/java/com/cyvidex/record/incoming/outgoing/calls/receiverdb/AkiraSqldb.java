package com.cyvidex.record.incoming.outgoing.calls.receiverdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Second database, separate from "CallRecorderPrime". It holds only the Favouritem table, and
 * every column is stored as text.
 */
public class AkiraSqldb extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "sqDb";


    public AkiraSqldb(Context context){
        super(context, DATABASE_NAME,null,1);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {


        String CREATE_FAVOURITE_TABLE ="CREATE TABLE IF NOT EXISTS Favouritem(" +
                "number varchar,aplha varchar,duration varchar,date varchar,path TEXT,favTime TEXT,FAVDATe TEXT,today TEXT,num varchar)";
        db.execSQL(CREATE_FAVOURITE_TABLE);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Upgrading drops Favouritem, so all stored favourites are lost on a version change.
        db.execSQL("DROP TABLE IF EXISTS Favouritem");

        onCreate(db);

    }
    }
