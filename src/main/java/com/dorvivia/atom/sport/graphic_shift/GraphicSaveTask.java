/*
 * Saves or removes a month's shift table in GRAPHIC_CHANGE_TABLE of the named database off the
 * main thread and shows the outcome as a toast. The constructor fixes the month key from the date
 * label. When cells are given, onPreExecute copies their text on the UI thread. doInBackground
 * then runs the action named by the first argument, and onPostExecute shows the returned message.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

public class GraphicSaveTask extends AsyncTask<String, Void, String> {

    private String[][] cellValues;
    private Context context;
    private String date;
    private String databaseName;
    private TextView[][] cells;

    /**
     * Without a cell grid, cellValues stays null and onPreExecute copies nothing. This form suits
     * the two delete actions, while "insert_changes" serializes cellValues and needs the other
     * constructor.
     */
    public GraphicSaveTask(Context context, TextView currentDate, String databaseName){

        this.context = context.getApplicationContext();
        this.databaseName = databaseName;
        date = currentDate.getText().toString();

    }

    public GraphicSaveTask(Context context, TextView currentDate, TextView[][] cells, String databaseName){

        this.context = context.getApplicationContext();
        this.databaseName = databaseName;
        this.cells = cells;
        date = currentDate.getText().toString();
        // Sized to the full table, though only the rows and columns from index 1 are filled.
        cellValues = new String[CalendarTable.rowCount][CalendarTable.columnCount];

    }

    @Override
    protected String doInBackground(String... arguments) {
         GraphicDatabaseHelper graphicDatabaseHelper;
         SQLiteDatabase sqLiteDatabase = null;
         String response = null;

         try {
             graphicDatabaseHelper = new GraphicDatabaseHelper(context, databaseName);
             sqLiteDatabase = graphicDatabaseHelper.getWritableDatabase();
             ContentValues contentValues = new ContentValues();

             // Any argument other than the three cases leaves response null.
             switch(arguments[0]){

                 case "insert_changes":
                     ShiftSerializer serializer = new ShiftSerializer();

                     String shiftMass = serializer.serialize(date, cellValues);

                     contentValues.put("DATE", date);
                     contentValues.put("MASS", shiftMass);

                     // Works as an upsert keyed on DATE: update returns the number of changed
                     // rows, and only when that is zero is a new row inserted. A month that
                     // already has a row never gets a second one from this path.
                     if (sqLiteDatabase.update("GRAPHIC_CHANGE_TABLE", contentValues, "DATE = ?", new String[]{date}) == 0){

                         sqLiteDatabase.insert("GRAPHIC_CHANGE_TABLE", null, contentValues);

                         response = context.getResources().getString(R.string.serializeble);

                   } else {

                         response = context.getResources().getString(R.string.serializeble);

                     }

                     break;

                 case "delete_month":

                     sqLiteDatabase.delete("GRAPHIC_CHANGE_TABLE", "DATE = ?", new String[]{date});

                     response = context.getResources().getString(R.string.deserializeble);

                     break;

                 case "delete_all":

                     // Dropping the table removes every month at once, then the helper's onCreate
                     // runs on the same open connection.
                     sqLiteDatabase.execSQL("DROP TABLE IF EXISTS GRAPHIC_CHANGE_TABLE");
                     graphicDatabaseHelper.onCreate(sqLiteDatabase);

                     response = context.getResources().getString(R.string.deserializeble);

                     break;

             }

         } catch (SQLException e) {

             response = "Database unavailable";

         } finally {
            // Closing in finally releases the connection whether the action finished or threw.
            if (sqLiteDatabase != null) {

                sqLiteDatabase.close();

            }
         }
         return response;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Runs on the UI thread, where TextView text can be read. Row 0 and column 0 are skipped
        // and stay null.
        if (cellValues != null) {

            for (int i = 1; i < CalendarTable.columnCount; i++) {

                for (int j = 1; j < CalendarTable.rowCount; j++) {

                    cellValues[j][i] = cells[j][i].getText().toString();
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String result){
        super.onPostExecute(result);
        Toast.makeText(context, result,
                Toast.LENGTH_SHORT).show();
    }
}
