/*
 * Reads one month's notes through NoteReader and hands the map to every registered NoteListener.
 * Listeners must be added before the posted read runs; the latest map is also kept in the public
 * markers field.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.dorvivia.atom.sport.graphic_shift.callbacks.NoteListener;
import com.dorvivia.atom.sport.graphic_shift.callbacks.ShiftTag;
import com.dorvivia.atom.sport.graphic_shift.database.NoteReader;

import java.util.ArrayList;
import java.util.HashMap;

public class MarkerLoader implements ShiftTag {

    private Context context;
    private ArrayList<NoteListener> listeners;
    public HashMap<String, AlarmData> markers;
    /**
     * The Handler is bound to the calling thread's Looper, so the read runs later on that same
     * thread, not on a background thread, and the caller needs a Looper. A null result shows a
     * toast and an empty map notifies no one.
     */
    protected void loadMarkersAsync(final int year, final int month) {
        final Runnable r = new Runnable() {
            public void run() {
                NoteReader alarmDatabase = new NoteReader(context);
                markers = alarmDatabase.loadNotesForMonth(year, month);

                if(markers == null)
                    Toast.makeText(context, "Database unavailable", Toast.LENGTH_SHORT).show();
                else if(!markers.isEmpty())
                    notifyListeners(markers);
            }
        };

        Handler h = new Handler();
        h.post(r);
    }

    public MarkerLoader(Context context)
    {
        // Only the application context is kept; NoteReader and the toast use it.
        this.context = context.getApplicationContext();
        listeners = new ArrayList<>();
    }

    public void addListener(NoteListener toAdd) {
        listeners.add(toAdd);
    }
    public void notifyListeners(HashMap<String, AlarmData> markers)
    {
        for(NoteListener n: listeners)
        {
            n.onNotesLoaded(markers);
        }
    }
}
