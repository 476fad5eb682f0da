/*
 * Abstract base for a shift schedule: subclasses supply the title, images, table rows and text
 * form, while the base holds the start year and month, a name and a website.
 */
package com.dorvivia.atom.sport.graphic_shift;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ShiftPattern {
    public abstract String getTitle();
    public abstract int getImageResource();
    public abstract int getToolbarIcon();
    public abstract List<String[]> getRows();
    public int startYear;
    public int startMonth;
    @Override
    public abstract String toString();
    public String name;
    public String website;

    public ShiftCalendar getPrevious() {
        // The month argument is just startMonth - 1, so for startMonth 0 it is -1; the year is not
        // adjusted here.
        return new ShiftCalendar(startYear, startMonth - 1);
    }
    public String getName() {
        return name;
    }

    public Map<Integer, String> getLetters(){
        Map<Integer, String> letters=new HashMap<>();
        letters.put(1, "А");
        letters.put(2, "Б");
        letters.put(3, "В");
        letters.put(4, "Г");
        letters.put(5, "Д");
        letters.put(6, "Е");
        return letters;
    }

    public String getWebsite() {
        return website;
    }
}
