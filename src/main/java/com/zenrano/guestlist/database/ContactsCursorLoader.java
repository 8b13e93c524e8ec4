package com.zenrano.guestlist.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.CursorLoader;

/**
 * A CursorLoader over the app's own database: loads the given SQL with rawQuery on a background
 * thread instead of asking a content provider.
 */
public class ContactsCursorLoader extends CursorLoader {

    private final SQLiteDatabase database;
    private final String sql;

    public ContactsCursorLoader(Context context, SQLiteDatabase database, String sql) {
        super(context);
        this.database = database;
        this.sql = sql;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor != null) {
            // Fills the cursor window here, off the main thread.
            cursor.getCount();
        }
        return cursor;
    }
}
