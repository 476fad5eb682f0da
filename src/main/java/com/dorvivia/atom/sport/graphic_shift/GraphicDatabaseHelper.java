/*
 * Creates the single GRAPHIC_CHANGE_TABLE when the database is first made and, if a file at
 * CalendarTable.saveFilePath exists, moves its month tables into rows and deletes the file. The
 * map loaded by ObjectStore is kept in pendingData so writeRows can read it within the same
 * onCreate call.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.HashMap;

public class GraphicDatabaseHelper extends SQLiteOpenHelper
{

    private Context appContext;
    private HashMap<String, String[][]> pendingData;


    public GraphicDatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
        this.appContext = context.getApplicationContext();
        this.pendingData = new HashMap<String, String[][]>();
    }


    /**
     * SQLiteOpenHelper calls this only when the database is first created, so the file migration
     * runs once per database; a file that appears later is not read.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String createQuery = "CREATE TABLE GRAPHIC_CHANGE_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, DATE TEXT, MASS TEXT);";
        db.execSQL(createQuery);

        File oldData = new File(appContext.getFilesDir(), CalendarTable.saveFilePath);

        if (oldData.exists())
        {
            ObjectStore<HashMap<String, String[][]>> store = new ObjectStore<HashMap<String, String[][]>>(appContext, CalendarTable.saveFilePath, pendingData);
            pendingData = store.load();

            if (!pendingData.isEmpty())
            {
                writeRows(db);
            }

            // The file is deleted even when its map was empty, so the migration is not attempted
            // again.
            oldData.delete();
        }
    }


    /**
     * Writes one row per month key. The single ContentValues is reused; each put replaces DATE and
     * MASS, so every insert carries only the current key's values, with MASS holding
     * ShiftSerializer's text for that month's table.
     */
    private void writeRows(SQLiteDatabase db)
    {
        ContentValues values = new ContentValues();
        ShiftSerializer serializer = new ShiftSerializer();

        for (String monthKey : pendingData.keySet())
        {
            String shiftString = serializer.serialize(monthKey, pendingData.get(monthKey));
            values.put("DATE", monthKey);
            values.put("MASS", shiftString);
            db.insert("GRAPHIC_CHANGE_TABLE", null, values);
        }
    }


    /**
     * The constructor fixes the version at 1, so this is not reached while that holds.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
