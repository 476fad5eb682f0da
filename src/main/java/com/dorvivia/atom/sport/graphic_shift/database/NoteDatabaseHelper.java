/*
 * Creates the SQLite database that stores notes in ZAMETKA_TABLE. When SQLiteOpenHelper first
 * creates it, notes are copied in from an older serialized map file. onCreate builds the table;
 * migrateLegacyData then loads the map through ObjectStore on the same database handle, and
 * insertNotes writes one row per AlarmData.
 */
package com.dorvivia.atom.sport.graphic_shift.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvivia.atom.sport.graphic_shift.AlarmData;
import com.dorvivia.atom.sport.graphic_shift.ObjectStore;

import java.io.File;
import java.util.HashMap;

public class NoteDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Application context, so the helper keeps no reference to a shorter-lived caller context such
     * as an Activity.
     */
    private Context context;

    public NoteDatabaseHelper(Context context) {
        super(context, "ZAMETKA_DATABASE_NAME", null, 1);
        this.context = context.getApplicationContext();
    }

    /**
     * Reached only from onCreate; the old file is deleted whether or not its map held any entries.
     */
    private void migrateLegacyData(SQLiteDatabase db) {
        File oldFile = new File(context.getFilesDir(), "timercontentmap");
        if (oldFile.exists()) {
            HashMap<String, AlarmData> defaultMap = new HashMap<>();
            ObjectStore<HashMap<String, AlarmData>> store =
                    new ObjectStore<>(context, "timercontentmap", defaultMap);
            HashMap<String, AlarmData> loaded = store.load();
            if (!loaded.isEmpty()) {
                insertNotes(db, loaded);
            }
            oldFile.delete();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ZAMETKA_TABLE ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "YEAR TEXT, "
                + "MONTH TEXT, "
                + "DAY TEXT, "
                + "HOUR TEXT, "
                + "MINUTE TEXT, "
                + "SMENA_NUMBER TEXT, "
                + "ZAMETKA TEXT, "
                + "TIMER_TEXT TEXT, "
                + "KEY_ID TEXT);");

        migrateLegacyData(db);
    }

    /**
     * The version stays 1, so this is not called yet; raising the version without code here keeps
     * the old schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * One ContentValues is reused: each pass puts the same nine keys, replacing every earlier
     * value, and leaves _id to AUTOINCREMENT; numbers go in as String text.
     */
    private void insertNotes(SQLiteDatabase db, HashMap<String, AlarmData> notes) {
        ContentValues values = new ContentValues();
        for (AlarmData alarm : notes.values()) {
            values.put("YEAR",         String.valueOf(alarm.getId()));
            values.put("MONTH",        String.valueOf(alarm.getColorIndex()));
            values.put("DAY",          String.valueOf(alarm.getDuration()));
            values.put("SMENA_NUMBER", String.valueOf(alarm.getDayOfWeek()));
            values.put("HOUR",         String.valueOf(alarm.getHour()));
            values.put("MINUTE",       String.valueOf(alarm.getMinute()));
            values.put("ZAMETKA",      alarm.getTitle());
            values.put("KEY_ID",       alarm.getSubtitle());
            values.put("TIMER_TEXT",   alarm.getTimeText());
            db.insert("ZAMETKA_TABLE", null, values);
        }
    }
}
