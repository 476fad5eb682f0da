package com.dorvivia.atom.sport.graphic_shift;

import java.util.List;

/**
 * Shift grid for one month. Row 0 and column 0 are unused; rows 1 to rowCount-1 map to pattern
 * rows and columns 1 to 31 to days. Each row keeps its own cursor into its pattern row, and the
 * cursor wraps in both directions.
 */
public class CalendarTable {

    /**
     * Static, so the table built last sets the row count for every user.
     */
    public static int rowCount;
    public static int columnCount = 33;
    public static String saveFilePath;
    private int dayCount;
    private String[][] table;
    private int rowLength;
    private String cellValue;
    private int[] backStart, forwardStart, cursor;
    private String[] lastDirection;
    private List<String[]> rows;

    public CalendarTable(ShiftPattern pattern) {
        this.rows = pattern.getRows();
        rowCount = rows.size() + 1;
        table = new String[rowCount][columnCount];
        lastDirection = new String[rowCount];
        cursor = new int[rowCount];
        forwardStart = new int[rowCount];
        backStart = new int[rowCount];
        // Every row is indexed up to the first row's length, so all rows must be at least that
        // long.
        rowLength = rows.get(0).length;
        CalendarTable.saveFilePath = pattern.toString() + "saveHashMap.txt";
    }

    public String[][] getTable() {
        return table;
    }

    //взять данные из соответствующих ряду строк в режиме forward
    private String advanceCell(final int row, final int column) {
        // На первой ячейке, когда мы переходим из back в forward, нужно переместить курсор
        // вперед как на back на 1, чтоб началось прерванное back
        if (lastDirection[row] == "back" && column == 1) {
            // Back mode left backStart at the previous month's last day, and one step after it
            // continues the sequence. This comes before the wrap check, since backStart + 1 may
            // equal rowLength.
            cursor[row] = backStart[row] + 1;
        }
        // Это для того, чтобы список, если что, не остановился
        if (cursor[row] == rowLength) {
            // With rowLength 4, cursor 4 wraps to 0.
            cursor[row] = 0;
        }
        //Запоминаем начало курсора forward
        if (column == 1) {
            forwardStart[row] = cursor[row];
        }

        // запоминаем конец курсора forward
        if (column == dayCount) {
            // Both modes keep forwardStart and backStart at the cursor of the first and last day
            // of the month filled most recently.
            backStart[row] = cursor[row];
        }

        cellValue = rows.get(row - 1)[cursor[row]];
        cursor[row]++;
        lastDirection[row] = "forward";

        return cellValue;
    }

    //взять данные из соответствующих ряду строк в режиме back
    private String retreatCell(final int row, final int column) {
        // На первой ячейке, когда мы переходим из forward в back, необходимо переместить курсор
        // назад как на forward на 1, чтоб началось прерванное forward
        if (lastDirection[row] == "forward" && column == dayCount) {
            // Mirror of the forward case: one step before the previous month's first day. With
            // forwardStart 0 this is -1, and the check below wraps it to rowLength - 1.
            cursor[row] = forwardStart[row] - 1;
        }

        if (cursor[row] == -1) {
            cursor[row] = rowLength - 1;
        }

        //запоминаем конец курсора back
        if (column == dayCount) {
            backStart[row] = cursor[row];
        }

        // запоминаем начало курсора back
        if (column == 1) {
            forwardStart[row] = cursor[row];
        }

        cellValue = rows.get(row - 1)[cursor[row]];
        cursor[row]--;
        lastDirection[row] = "back";

        return cellValue;
    }


    // Одно из 4 направлений (forward month, forward year, back month, back year)  заполнения таблицы
    public void fillTable(ShiftCalendar model) {

        model.shiftMonth();
        int year = model.getYear();
        int month = model.getMonth();

        // Must be set before filling, since advanceCell and retreatCell compare columns with
        // dayCount.
        dayCount = model.getDaysInMonth(year, month);
        String direction = model.getDirection();
        // An unknown direction leaves code at -1 and fills nothing, though shiftMonth has already
        // run.
        int code = -1;
        switch (direction) {
            case "FORWARD_MONTH":
                code = 0;
                break;
            case "BACK_MONTH":
                code = 1;
                break;
            case "FORWARD_YEAR":
                code = 2;
                break;
            case "BACK_YEAR":
                code = 3;
                break;
        }

        switch (code) {
            case 0:
                //заполняем по колонкам.
                for (int column = 1; column <= dayCount; column++) {
                    //заполняем рядами.
                    for (int row = 1; row < rowCount; row++) {
                        table[row][column] = advanceCell(row, column);
                    }
                }
                break;

            case 1:
                // Fills from the last day down so the cursor runs backward through the pattern.
                for (int column = dayCount; column > 0; column--) {
                    for (int row = 1; row < rowCount; row++) {
                        table[row][column] = retreatCell(row, column);
                    }
                }
                break;
            // Заполняем таблицу на следующие 12 месяцев
            case 2:
                // All 12 months are filled to move the cursors. The table keeps only the last one,
                // and the model ends on that month.
                for (int k = 0; k < 12; k++) {
                    //переключаем на новый месяц
                    month++;
                    // Months are 0-based: after 11 comes 0 of the next year.
                    if (month == 12) {
                        year += 1;
                        month = 0;
                    }
                    model.setYear(year);
                    model.setMonth(month);
                    dayCount = model.getDaysInMonth(year, month);
                    for (int column = 1; column <= dayCount; column++) {
                        for (int row = 1; row < rowCount; row++) {
                            table[row][column] = advanceCell(row, column);
                        }
                    }
                }
                break;
            // Заполняем таблицу за предыдущие месяцы пред. года
            case 3:
                for (int k = 0; k < 12; k++) {
                    // переключаем на предыдущий месяц
                    month -= 1;
                    if (month == -1) {
                        month = 11;
                        year -= 1;
                    }
                    model.setYear(year);
                    model.setMonth(month);
                    dayCount = model.getDaysInMonth(year, month);
                    for (int column = dayCount; column > 0; column--) {
                        for (int row = 1; row < rowCount; row++) {
                            table[row][column] = retreatCell(row, column);
                        }
                    }
                }
                break;
        }
    }

}
