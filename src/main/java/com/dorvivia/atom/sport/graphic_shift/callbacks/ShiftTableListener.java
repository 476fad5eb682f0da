package com.dorvivia.atom.sport.graphic_shift.callbacks;

import java.util.HashMap;

/**
 * Receives the loaded shift tables, one String[][] grid per key.
 */
public interface ShiftTableListener {
    /**
     * @param result table represents the contents of the table with calendar shifts
     *
     */
    void onTablesLoaded(HashMap<String, String[][]> result);
}
