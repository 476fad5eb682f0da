/*
 * Reads rows from ZAMETKA_TABLE through NoteDatabaseHelper and turns each into an AlarmData, using
 * the mapping NoteWriter writes: YEAR to id, MONTH to colorIndex, DAY to duration, SMENA_NUMBER to
 * dayOfWeek, ZAMETKA to title, TIMER_TEXT to timeText and KEY_ID to subtitle. There are three
 * reads: all rows filtered by a ShiftFilter, one month, and one exact slot. Each read opens its
 * own connection and closes it in finally. The map results are keyed by KEY_ID, so rows with the
 * same key collapse to the last one read.
 */
package com.dorvivia.atom.sport.graphic_shift.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorvivia.atom.sport.graphic_shift.AlarmData;
import com.dorvivia.atom.sport.graphic_shift.callbacks.ShiftFilter;

import java.util.HashMap;

public class NoteReader {

    private Context context;

    public NoteReader(Context context) {
        // Holds the application context rather than the context passed in.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns only rows that have a timer text and pass the filter. On SQLiteException the error
     * is printed and the rows collected so far are returned.
     */
    public HashMap<String, AlarmData> loadNotes(ShiftFilter shiftFilter) {
        HashMap<String, AlarmData> alarmDataHashMap = new HashMap<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            NoteDatabaseHelper databaseHelper = new NoteDatabaseHelper(context);
            db = databaseHelper.getWritableDatabase();

            cursor = db.query("ZAMETKA_TABLE", new String[]{"YEAR", "MONTH",
                    "SMENA_NUMBER", "DAY", "HOUR", "MINUTE", "ZAMETKA", "TIMER_TEXT", "KEY_ID"},
                    null, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    // Rows whose TIMER_TEXT is null are skipped before any field is parsed.
                    if (cursor.getString(cursor.getColumnIndex("TIMER_TEXT")) != null) {
                        AlarmData alarmData = new AlarmData();

                        alarmData.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("YEAR"))));
                        alarmData.setColorIndex(Integer.parseInt(cursor.getString(cursor.getColumnIndex("MONTH"))));
                        alarmData.setDuration(Integer.parseInt(cursor.getString(cursor.getColumnIndex("DAY"))));
                        alarmData.setDayOfWeek(Integer.parseInt(cursor.getString(cursor.getColumnIndex("SMENA_NUMBER"))));
                        alarmData.setHour(Integer.parseInt(cursor.getString(cursor.getColumnIndex("HOUR"))));
                        alarmData.setMinute(Integer.parseInt(cursor.getString(cursor.getColumnIndex("MINUTE"))));
                        alarmData.setSubtitle(cursor.getString(cursor.getColumnIndex("KEY_ID")));
                        alarmData.setTitle(cursor.getString(cursor.getColumnIndex("ZAMETKA")));
                        alarmData.setTimeText(cursor.getString(cursor.getColumnIndex("TIMER_TEXT")));

                        if (shiftFilter.matches(alarmData)) {
                            // When two rows share a KEY_ID, the later one replaces the earlier one
                            // in the map.
                            alarmDataHashMap.put(alarmData.getSubtitle(), alarmData);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return alarmDataHashMap;
    }

    /**
     * Unlike loadNotes, this keeps rows with a null timer text and applies no filter. id and
     * colorIndex come from the arguments, not from the row.
     */
    public HashMap<String, AlarmData> loadNotesForMonth(int year, int month) {
        HashMap<String, AlarmData> alarmDataHashMap = new HashMap<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            NoteDatabaseHelper databaseHelper = new NoteDatabaseHelper(context);
            db = databaseHelper.getWritableDatabase();

            // YEAR and MONTH are TEXT columns, and they are compared against String.valueOf of the
            // arguments, which is the form NoteWriter stores.
            cursor = db.query("ZAMETKA_TABLE", new String[]{"YEAR", "MONTH", "DAY", "HOUR",
                    "MINUTE", "SMENA_NUMBER", "ZAMETKA", "TIMER_TEXT", "KEY_ID"},
                    "YEAR = ? AND MONTH = ?"
                    , new String[]{String.valueOf(year), String.valueOf(month)}, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    AlarmData alarmData = new AlarmData();

                    alarmData.setId(year);
                    alarmData.setColorIndex(month);
                    alarmData.setDayOfWeek(Integer.parseInt(cursor.getString(cursor.getColumnIndex("SMENA_NUMBER"))));
                    alarmData.setDuration(Integer.parseInt(cursor.getString(cursor.getColumnIndex("DAY"))));
                    alarmData.setHour(Integer.parseInt(cursor.getString(cursor.getColumnIndex("HOUR"))));
                    alarmData.setMinute(Integer.parseInt(cursor.getString(cursor.getColumnIndex("MINUTE"))));
                    alarmData.setTitle(cursor.getString(cursor.getColumnIndex("ZAMETKA")));
                    alarmData.setTimeText(cursor.getString(cursor.getColumnIndex("TIMER_TEXT")));
                    alarmData.setSubtitle(cursor.getString(cursor.getColumnIndex("KEY_ID")));

                    alarmDataHashMap.put(alarmData.getSubtitle(), alarmData);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            // Returns null on a database error, while an empty month returns an empty map. The
            // finally block still closes the connection after this return.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return alarmDataHashMap;
    }


    /**
     * Looks up one slot by year, month, shift number and day, the same four columns NoteWriter
     * updates and deletes by. When no row matches, it returns an AlarmData on which no setter has
     * been called, and on SQLiteException it returns null.
     */
    public AlarmData loadNote(int year, int month, int shift, int day) {
        AlarmData alarmData = new AlarmData();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            NoteDatabaseHelper databaseHelper = new NoteDatabaseHelper(context);
            db = databaseHelper.getWritableDatabase();

            cursor = db.query("ZAMETKA_TABLE", new String[]{"HOUR", "MINUTE", "ZAMETKA",
                            "TIMER_TEXT", "KEY_ID"}, "YEAR = ? AND MONTH = ? AND SMENA_NUMBER = ?" +
                            " AND DAY = ?",
                    new String[]{String.valueOf(year), String.valueOf(month), String.valueOf(shift),
                            String.valueOf(day)}, null, null, null);

            // Only the first matching row is read.
            if (cursor.moveToFirst()) {

                alarmData.setId(year);
                alarmData.setColorIndex(month);
                alarmData.setDayOfWeek(shift);
                alarmData.setDuration(day);
                alarmData.setHour(Integer.parseInt(cursor.getString(cursor.getColumnIndex("HOUR"))));
                alarmData.setMinute(Integer.parseInt(cursor.getString(cursor.getColumnIndex("MINUTE"))));
                alarmData.setTitle(cursor.getString(cursor.getColumnIndex("ZAMETKA")));
                alarmData.setTimeText(cursor.getString(cursor.getColumnIndex("TIMER_TEXT")));
                alarmData.setSubtitle(cursor.getString(cursor.getColumnIndex("KEY_ID")));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return alarmData;
    }
}
