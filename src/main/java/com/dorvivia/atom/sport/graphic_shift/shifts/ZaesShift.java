/*
 * Supplies the fixed ZAES rotation to ShiftPattern: five 15-column rows, then a blank row of
 * spaces, with start year 2015, start month 7, name, website, title and image resources;
 * getPrevious is inherited. Each row is the cycle 333--222--111-- read from a different day, three
 * days apart, so every column holds 1, 2 and 3 once each and - twice.
 */
package com.dorvivia.atom.sport.graphic_shift.shifts;

import com.dorvivia.atom.sport.graphic_shift.R;
import com.dorvivia.atom.sport.graphic_shift.ShiftPattern;

import java.util.ArrayList;
import java.util.List;

public class ZaesShift extends ShiftPattern {

   /**
    * Against that cycle, rows 1 to 5 start at its days 6, 12, 3, 9 and 15; editing one row alone
    * breaks the per-column rule.
    */
   private final String[] rowPattern1 = {"2", "2", "2", "-", "-", "1", "1", "1", "-", "-", "3", "3", "3", "-", "-"};
   private final String[] rowPattern2 = {"1", "1", "-", "-", "3", "3", "3", "-", "-", "2", "2", "2", "-", "-", "1"};
   private final String[] rowPattern3 = {"3", "-", "-", "2", "2", "2", "-", "-", "1", "1", "1", "-", "-", "3", "3"};
   private final String[] rowPattern4 = {"-", "-", "1", "1", "1", "-", "-", "3", "3", "3", "-", "-", "2", "2", "2"};
   private final String[] rowPattern5 = {"-", "3", "3", "3", "-", "-", "2", "2", "2", "-", "-", "1", "1", "1", "-"};
   private final String[] blankRow = {" ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " "};
   private List<String[]> rows = new ArrayList<>();


   public ZaesShift() {

      //Основные параметры
      this.startYear = 2015;
      this.startMonth = 7;
      this.name = "ZAES";
      this.website = "http://www.npp.zp.ua";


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
      return "ЗАЭС";
   }

   @Override
   public int getImageResource() {
      return R.drawable.znpp;
   }

   @Override
   public int getToolbarIcon() {
      return R.mipmap.toolbar_zaes;
   }

   @Override
   public String toString() {
      return "shiftZAES31";
   }
}
