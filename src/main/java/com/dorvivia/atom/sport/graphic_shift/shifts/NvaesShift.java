/*
 * Supplies the fixed NVAES rotation to ShiftPattern: five 15-column rows, then a blank row of
 * spaces, with start year 2016, start month 1, name, website, title and image resources. Each row
 * is the cycle 222-111---333-- read from a different day, three days apart, so every column holds
 * 1, 2 and 3 once each and - twice.
 */
package com.dorvivia.atom.sport.graphic_shift.shifts;

import com.dorvivia.atom.sport.graphic_shift.R;
import com.dorvivia.atom.sport.graphic_shift.ShiftCalendar;
import com.dorvivia.atom.sport.graphic_shift.ShiftPattern;

import java.util.ArrayList;
import java.util.List;

public class NvaesShift extends ShiftPattern {

    /**
     * Against that cycle, rows 1 to 5 start at its days 15, 12, 9, 6 and 3; editing one row alone
     * breaks the per-column rule.
     */
    private final String[] rowPattern1 = {"-", "2", "2", "2", "-", "1", "1", "1", "-", "-", "-", "3", "3", "3", "-"};
    private final String[] rowPattern2 = {"3", "3", "-", "-", "2", "2", "2", "-", "1", "1", "1", "-", "-", "-", "3"};
    private final String[] rowPattern3 = {"-", "-", "3", "3", "3", "-", "-", "2", "2", "2", "-", "1", "1", "1", "-"};
    private final String[] rowPattern4 = {"1", "1", "-", "-", "-", "3", "3", "3", "-", "-", "2", "2", "2", "-", "1"};
    private final String[] rowPattern5 = {"2", "-", "1", "1", "1", "-", "-", "-", "3", "3", "3", "-", "-", "2", "2"};
    private final String[] blankRow = {" ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " "};
    private List<String[]> rows = new ArrayList<>();


    public NvaesShift() {

        //Основные параметры
        this.startYear = 2016;
        this.startMonth = 1;
        this.name = "NVAES";
        this.website = "http://novnpp.rosenergoatom.ru";


        rows.add(rowPattern1);
        rows.add(rowPattern2);
        rows.add(rowPattern3);
        rows.add(rowPattern4);
        rows.add(rowPattern5);
        rows.add(blankRow);
    }

    @Override
    public ShiftCalendar getPrevious() {
        // With startMonth 1 this gives ShiftCalendar(2016, 0).
        return new ShiftCalendar(startYear, (startMonth - 1));
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller alter this pattern.
     */
    @Override
    public List<String[]> getRows() {
        return rows;
    }

    @Override
    public String getTitle() { return "НВАЭС"; }

    @Override
    public int getImageResource() {
        return R.drawable.nvaes;
    }

    @Override
    public int getToolbarIcon() {
        return R.mipmap.toolbar_nvaes;
    }

    @Override
    public String toString() {
        return "shiftNVAES";
    }
}
