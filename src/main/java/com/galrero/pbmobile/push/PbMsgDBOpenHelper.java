/*
 * Opens the pushed-message database and creates table hdpromsg on first use, one row per message
 * with its time, title, content, read flag and message ids.
 */
package com.galrero.pbmobile.push;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The pushed-message store: table hdpromsg, one row per message received.
 */
public class PbMsgDBOpenHelper extends SQLiteOpenHelper {

    /**
     * All arguments go straight to SQLiteOpenHelper; a null name gives an in-memory database.
     */
    public PbMsgDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                             DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The read flag defaults to 0, so a stored message counts as unread until it is set.
        db.execSQL("CREATE TABLE IF NOT EXISTS hdpromsg ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "time TEXT,"
                + "title TEXT,"
                + "cont TEXT,"
                + "readed INTEGER DEFAULT 0,"
                + "msgid INTEGER,"
                + "typeid INTEGER,"
                + "mode INTEGER,"
                + "cut INTEGER)");
    }

    /**
     * Raising the version runs no schema change; the existing table and its rows stay as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
