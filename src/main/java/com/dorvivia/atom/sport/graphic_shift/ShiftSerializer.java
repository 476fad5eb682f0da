/*
 * Turns a month's grid of shift legends into one string for the MASS column, and back again. Cells
 * are separated by '/' and each row ends with '*'.
 */
package com.dorvivia.atom.sport.graphic_shift;

import java.util.GregorianCalendar;

public class ShiftSerializer {

    /**
     * Expects the month number in the first two characters and the year after the third. "02" with
     * a non-leap year gives month index 1 and 28 days.
     */
    private int parseDaysInMonth(String month){

        int monthIndex = Integer.valueOf(month.substring(0, 2)) - 1;
        int year = Integer.valueOf(month.substring(3));

        GregorianCalendar calendar = new GregorianCalendar(year, monthIndex, 1);

        return calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
    }

    // строит строку из массива значений легенд
    public String serialize(String currentDate, String[][] cellValues){

        StringBuilder shiftMass = new StringBuilder("");

        int daysInCurrentMonth = parseDaysInMonth(currentDate);

        // Row 0 and column 0 are never written, and columns past the month's last day are dropped.
        // A row holding "D" and "N" on its first days starts "D/N/" and ends with "*".
        for (int row = 1; row < CalendarTable.rowCount; row++){

            for (int column = 1; column <= daysInCurrentMonth; column++){

                shiftMass.append(cellValues[row][column]);
                shiftMass.append("/");

            }

            shiftMass.append("*");

        }

        return shiftMass.toString();
    }

    /**
     * Collects characters until a separator. '/' stores the text and moves one column right. '*'
     * stores it and restarts at column 1 of the next row, matching serialize's indexes that start
     * at 1.
     */
    public String[][] deserialize(String shiftMass){

        int size = shiftMass.length();

        char[] item = shiftMass.toCharArray();
        String[][] array = new String[CalendarTable.rowCount][CalendarTable.columnCount];

        char slash = '/';
        char star = '*';

        int row = 1;
        int column = 1;
        String symbol = "";

        for (int i = 0; i < size; i++){

            if (item[i] == slash){

                array[row][column] = symbol;
                symbol = "";

                column++;

            } else if (item[i] == star){

                array[row][column] = symbol;
                symbol = "";

                column = 1;
                row++;

            } else {

                symbol += String.valueOf(item[i]);

            }
        }

        return array;
    }
}
