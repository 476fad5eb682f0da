/*
 * Creates the alarm database at schema version 1, with one table that stores every value column as
 * TEXT.
 */
package com.dorvivia.atom.sport.graphic_shift.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AlarmDbHelper extends SQLiteOpenHelper {

    public AlarmDbHelper(Context context) {
        super(context, "ALARM_DATABASE_NAME", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Readers parse the numeric columns back with Integer.parseInt. AlarmRepository also calls
        // this method directly to rebuild the table after dropping it.
        db.execSQL("CREATE TABLE ALARM_TABLE " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, SHIFT_NAME TEXT, HOUR TEXT," +
                " MINUTE TEXT, SMENA_NUMBER TEXT, ALARM_TEXT TEXT, KEY_ID TEXT);");
    }

    /**
     * This method is empty, so raising the version number leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // здесь можно обрабатывать изменения версий
    }

}
