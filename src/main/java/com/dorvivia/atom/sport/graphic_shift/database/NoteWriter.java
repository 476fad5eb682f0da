/*
 * Writes to ZAMETKA_TABLE on a single static worker thread that every NoteWriter instance shares,
 * so writes from all instances run one after another. A row is identified by year, month, shift
 * number and day, which the alarm carries in id, colorIndex, dayOfWeek and duration.
 */
package com.dorvivia.atom.sport.graphic_shift.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorvivia.atom.sport.graphic_shift.AlarmData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NoteWriter {

    /**
     * The field is static, so every instance queues onto this same thread.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();
    private Context context;

    public NoteWriter(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Runs on the shared writer thread and returns at once; writes from separate calls run one at
     * a time, in call order. An unknown action writes nothing, and "delete_all" never reads the
     * alarm.
     */
    public synchronized void applyAction(final AlarmData alarm, final String action) {
        // The alarm's getters run when the task executes, so any values changed between this call
        // and the run are the ones written.
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = null;
                try {
                    NoteDatabaseHelper databaseHelper = new NoteDatabaseHelper(context);
                    db = databaseHelper.getWritableDatabase();

                    ContentValues cv = new ContentValues();

                    switch (action) {
                        case "insert":
                            cv.put("YEAR", String.valueOf(alarm.getId()));
                            cv.put("MONTH", String.valueOf(alarm.getColorIndex()));
                            cv.put("SMENA_NUMBER", String.valueOf(alarm.getDayOfWeek()));
                            cv.put("DAY", String.valueOf(alarm.getDuration()));
                            cv.put("HOUR", String.valueOf(alarm.getHour()));
                            cv.put("MINUTE", String.valueOf(alarm.getMinute()));
                            cv.put("ZAMETKA", alarm.getTitle());
                            cv.put("TIMER_TEXT", alarm.getTimeText());
                            cv.put("KEY_ID", alarm.getSubtitle());

                            // Пытаемся обновить запись, если она существует
                            int rowsAffected = db.update("ZAMETKA_TABLE", cv,
                                    "YEAR = ? AND MONTH = ? AND SMENA_NUMBER = ? AND DAY = ?", new String[]{
                                            String.valueOf(alarm.getId()),
                                            String.valueOf(alarm.getColorIndex()),
                                            String.valueOf(alarm.getDayOfWeek()),
                                            String.valueOf(alarm.getDuration())});

                            // Если запись не найдена, вставляем новую
                            if (rowsAffected == 0) {
                                db.insert("ZAMETKA_TABLE", null, cv);
                            }
                            break;

                        case "delete":
                            db.delete("ZAMETKA_TABLE",
                                    "YEAR = ? AND MONTH = ? AND SMENA_NUMBER = ? AND DAY = ?", new String[]{
                                            String.valueOf(alarm.getId()),
                                            String.valueOf(alarm.getColorIndex()),
                                            String.valueOf(alarm.getDayOfWeek()),
                                            String.valueOf(alarm.getDuration())});
                            break;

                        case "delete_all":
                            // Очищаем всю таблицу, если необходимо удалить все записи
                            db.execSQL("DROP TABLE IF EXISTS ZAMETKA_TABLE");
                            // The helper's create statement rebuilds the table after the drop, so
                            // later writes still find it.
                            databaseHelper.onCreate(db);
                            break;
                    }
                } catch (SQLiteException e) {
                    // ошибка базы только печатается, соединение закрывается ниже
                    e.printStackTrace();
                } finally {
                    // Each task opens its own connection and closes it here, including after a
                    // database error.
                    if (db != null) {
                        db.close();
                    }
                }
            }
        });
    }

}
