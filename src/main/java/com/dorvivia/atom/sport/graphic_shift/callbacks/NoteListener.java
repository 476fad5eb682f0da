/*
 * Callback that receives a map of AlarmData keyed by String once notes are loaded.
 */
package com.dorvivia.atom.sport.graphic_shift.callbacks;

import com.dorvivia.atom.sport.graphic_shift.AlarmData;

import java.util.HashMap;

public interface NoteListener {
    /**
     * @param result alarms
     */
    void onNotesLoaded(HashMap<String, AlarmData> result);
}
