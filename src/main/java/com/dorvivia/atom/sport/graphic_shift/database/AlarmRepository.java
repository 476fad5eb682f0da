/*
 * Stores the alarm list in the alarm table and reads it back. Saving replaces the whole table with
 * the given list. Loading builds a new AlarmData from each row, using the same column mapping that
 * saveAlarms writes.
 */
package com.dorvivia.atom.sport.graphic_shift.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;

import com.dorvivia.atom.sport.graphic_shift.AlarmData;

import java.util.ArrayList;
import java.util.List;

public class AlarmRepository {

    private Context context;

    public AlarmRepository(Context context) {
        this.context = context;
    }

    /**
     * Returns at once. The new thread only posts the work to the main looper, so the database work
     * runs on the main thread. The list is read when that task runs, not at this call, and
     * synchronized covers only starting the thread.
     */
    public synchronized void saveAlarms(final List<AlarmData> alarms) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AlarmDbHelper dbHelper = new AlarmDbHelper(context);
                        SQLiteDatabase db = dbHelper.getWritableDatabase();

                        // Очистка всей таблицы
                        db.execSQL("DROP TABLE IF EXISTS ALARM_TABLE");
                        // The drop removes the table, so the helper's create statement rebuilds it
                        // before the inserts.
                        dbHelper.onCreate(db);

                        // One ContentValues is reused for all rows. Every put replaces the same
                        // six keys, so each insert carries only the current alarm's values.
                        ContentValues cv = new ContentValues();
                        for (AlarmData alarm : alarms) {
                            cv.put("SMENA_NUMBER", String.valueOf(alarm.getDayOfWeek()));
                            cv.put("SHIFT_NAME", alarm.getTitle());
                            cv.put("HOUR", String.valueOf(alarm.getHour()));
                            cv.put("MINUTE", String.valueOf(alarm.getMinute()));
                            cv.put("KEY_ID", alarm.getSubtitle());
                            cv.put("ALARM_TEXT", alarm.getTimeText());
                            db.insert("ALARM_TABLE", null, cv);
                        }
                        db.close();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns an empty list when the table has no rows. On SQLiteException it returns the alarms
     * read before the error.
     */
    public List<AlarmData> loadAlarms() {
        List<AlarmData> alarmList = new ArrayList<>();
        AlarmDbHelper dbHelper = new AlarmDbHelper(context);
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getWritableDatabase();
            cursor = db.query("ALARM_TABLE", new String[]{"SHIFT_NAME", "SMENA_NUMBER", "HOUR",
                    "MINUTE", "ALARM_TEXT", "KEY_ID"}, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    AlarmData alarm = new AlarmData();

                    alarm.setDayOfWeek(Integer.parseInt(cursor.getString(cursor.getColumnIndex("SMENA_NUMBER"))));
                    alarm.setTitle(cursor.getString(cursor.getColumnIndex("SHIFT_NAME")));
                    alarm.setHour(Integer.parseInt(cursor.getString(cursor.getColumnIndex("HOUR"))));
                    alarm.setMinute(Integer.parseInt(cursor.getString(cursor.getColumnIndex("MINUTE"))));
                    alarm.setTimeText(cursor.getString(cursor.getColumnIndex("ALARM_TEXT")));
                    alarm.setSubtitle(cursor.getString(cursor.getColumnIndex("KEY_ID")));

                    alarmList.add(alarm);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            // при ошибке возвращаем то, что успели прочитать
        } finally {
            // The finally block closes the cursor and the connection on both the normal and the
            // error path.
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return alarmList;
    }
}
