/*
 * Loads one schedule's shift tables for a given year off the main thread and hands them to
 * registered listeners on the main thread. The constructor key selects the schedule in
 * GraphicRepository, and the first execute argument is the year. Only listeners added before the
 * load finishes are told.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dorvivia.atom.sport.graphic_shift.callbacks.ShiftMarker;
import com.dorvivia.atom.sport.graphic_shift.callbacks.ShiftTableListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ScheduleLoadTask extends AsyncTask<String, Void, HashMap<String, String[][]>>
        implements ShiftMarker {
    private String scheduleKey;
    private Context context;
    private ArrayList<ShiftTableListener> listeners;

    public ScheduleLoadTask(Context context, String pageName) {
        // Keeps the application context so a running task does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.scheduleKey = pageName;
        listeners = new ArrayList<>();
    }

    @Override
    protected HashMap<String, String[][]> doInBackground(String... params) {
        String year = params[0];
        GraphicRepository graphicRepository = new GraphicRepository(context, scheduleKey);
        return graphicRepository.loadMassByDate(year);
    }

    @Override
    protected void onPostExecute(HashMap<String, String[][]> tables) {
        super.onPostExecute(tables);

        // A null result is reported as an unavailable database; an empty map is ignored without a
        // message.
        if (tables == null) {
            Toast.makeText(context, "Database unavailable", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!tables.isEmpty()) {
            notifyListeners(tables);
        }
    }

    public void addListener(ShiftTableListener listener) {
        listeners.add(listener);
    }

    public void notifyListeners(HashMap<String, String[][]> tables) {
        for (ShiftTableListener listener : listeners) {
            listener.onTablesLoaded(tables);
        }
    }
}
