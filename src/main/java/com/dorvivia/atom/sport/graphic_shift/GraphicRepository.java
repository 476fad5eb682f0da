/*
 * Reads one month's table from GRAPHIC_CHANGE_TABLE by its DATE key and turns the stored MASS text
 * back into a String[][] with ShiftSerializer. Opening the helper here can trigger its first-time
 * table creation and file migration.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class GraphicRepository {

    private Context context;
    private String databaseName;

    public GraphicRepository(Context context, String databaseName)
    {
        this.context = context.getApplicationContext();
        this.databaseName = databaseName;
    }

    /**
     * Returns a map with at most one entry, keyed by the row's DATE; an empty map when no row
     * matches; null when an SQLException is thrown. Only the first matching row is used.
     */
    public HashMap<String, String[][]> loadMassByDate(String date)
    {
        HashMap<String, String[][]> tables = new HashMap<String, String[][]>();

        try {
            GraphicDatabaseHelper massDatabase = new GraphicDatabaseHelper(context,  databaseName);
            // Writable rather than readable because the first open may need to create the table.
            SQLiteDatabase db = massDatabase.getWritableDatabase();

            Cursor cursor = db.query("GRAPHIC_CHANGE_TABLE", new String[]{
                    "DATE", "MASS"}, "DATE" + " = ?", new String[]{date}, null, null, null);

            if (cursor.moveToFirst()) {
                String rowDate = cursor.getString(0);
                String massString = cursor.getString(1);

                ShiftSerializer shiftSerializer = new ShiftSerializer();
                tables.put(rowDate, shiftSerializer.deserialize(massString));
            }
            cursor.close();
            db.close();

            return tables;
        }catch (SQLException e)
        {
            e.printStackTrace();
        }
        return null;
    }



}
