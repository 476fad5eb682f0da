/*
 * Supplies the fixed ZTES rotation to ShiftPattern: four 8-column rows, then a blank row of
 * spaces, with start year 2016, start month 1, name, website, title and image resources. Each row
 * is the cycle 2211-33- read from a different day, two days apart, so every column holds 1, 2 and
 * 3 once each and - once; rows has five entries here, not six.
 */
package com.dorvivia.atom.sport.graphic_shift.shifts;

import com.dorvivia.atom.sport.graphic_shift.R;
import com.dorvivia.atom.sport.graphic_shift.ShiftCalendar;
import com.dorvivia.atom.sport.graphic_shift.ShiftPattern;

import java.util.ArrayList;
import java.util.List;

public class ZtesShift extends ShiftPattern {

   /**
    * Against that cycle, rows 1 to 4 start at its days 2, 6, 8 and 4.
    */
   private final String[] rowPattern1 = {"2", "1", "1", "-", "3", "3", "-", "2"};
   private final String[] rowPattern2 = {"3", "3", "-", "2", "2", "1", "1", "-"};
   private final String[] rowPattern3 = {"-", "2", "2", "1", "1", "-", "3", "3"};
   private final String[] rowPattern4 = {"1", "-", "3", "3", "-", "2", "2", "1"};
   private final String[] blankRow = {" ", " ", " ", " ", " ", " ", " ", " "};
   private List<String[]> rows = new ArrayList<>();

   public ZtesShift() {
      //Основные параметры
      this.startYear = 2016;
      this.startMonth =1;
      this.name = "ZTES";
      this.website = "http://energo.dtek.com";

      rows.add(rowPattern1);
      rows.add(rowPattern2);
      rows.add(rowPattern3);
      rows.add(rowPattern4);
      rows.add(blankRow);
   }

   @Override
   public ShiftCalendar getPrevious() {
      // With startMonth 1 this gives ShiftCalendar(2016, 0).
      return new ShiftCalendar(startYear, (startMonth - 1));
   }

   /**
    * Returns the live list, not a copy.
    */
   @Override
   public List<String[]> getRows() {
      return rows;
   }

   @Override
   public String getTitle() {
      return "ЗаТЭС";
   }

   @Override
   public int getImageResource() {
      return R.drawable.zates;
   }

   @Override
   public int getToolbarIcon() {
      return R.mipmap.toolbar_zates;
   }

   @Override
   public String toString() {
      return "shiftZTES21";
   }
}
