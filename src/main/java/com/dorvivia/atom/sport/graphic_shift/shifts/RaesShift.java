/*
 * Supplies the fixed RAES rotation to ShiftPattern: five 15-column rows, then a blank row of
 * spaces, with start year 2016, start month 9, name, website, title and image resources;
 * getPrevious is inherited. Each row is the cycle 333--222--111-- read from a different day, three
 * days apart, so every column holds 1, 2 and 3 once each and - twice.
 */
package com.dorvivia.atom.sport.graphic_shift.shifts;

import com.dorvivia.atom.sport.graphic_shift.R;
import com.dorvivia.atom.sport.graphic_shift.ShiftPattern;

import java.util.ArrayList;
import java.util.List;

public class RaesShift extends ShiftPattern {

   /**
    * Against that cycle, rows 1 to 5 start at its days 9, 15, 6, 12 and 3; editing one row alone
    * breaks the per-column rule.
    */
   private final String[] rowPattern1 = {"-", "-", "1", "1", "1", "-", "-", "3", "3", "3", "-", "-", "2", "2", "2"};
   private final String[] rowPattern2 = {"-", "3", "3", "3", "-", "-", "2", "2", "2", "-", "-", "1", "1", "1", "-"};
   private final String[] rowPattern3 = {"2", "2", "2", "-", "-", "1", "1", "1", "-", "-", "3", "3", "3", "-", "-"};
   private final String[] rowPattern4 = {"1", "1", "-", "-", "3", "3", "3", "-", "-", "2", "2", "2", "-", "-", "1"};
   private final String[] rowPattern5 = {"3", "-", "-", "2", "2", "2", "-", "-", "1", "1", "1", "-", "-", "3", "3"};
   private final String[] blankRow = {" ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " "};
   private List<String[]> rows = new ArrayList<>();


   public RaesShift() {

      //Основные параметры
      this.startYear = 2016;
      this.startMonth = 9;   // месяц начала шаблона
      this.name = "RAES";
      this.website = "http://www.rnpp.rv.ua";


      rows.add(rowPattern1);
      rows.add(rowPattern2);
      rows.add(rowPattern3);
      rows.add(rowPattern4);
      rows.add(rowPattern5);
      rows.add(blankRow);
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
      return "РАЭС";
   }

   @Override
   public int getImageResource() {
      return R.drawable.rovaes;
   }

   @Override
   public int getToolbarIcon() {
      return R.mipmap.toolbar_raes;
   }

   @Override
   public String toString() {
      return "shiftRAES";
   }
}
