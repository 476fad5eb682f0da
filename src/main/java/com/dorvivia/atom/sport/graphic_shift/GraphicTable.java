/*
 * Draws one month of shift values into a grid of TextViews, styles each cell by its value and
 * marker state, hides day columns past the month's end and writes per-row totals. refresh sets
 * currentMode, labels the month, fills the cells, lays out the day headers and then counts totals;
 * outside BUILD mode it also starts a ScheduleLoadTask and a MarkerLoader, whose callbacks
 * onTablesLoaded and onNotesLoaded repaint cells later. Display flags, text sizes, cellSizeMode,
 * the selected column and markedCells are shared through static fields of MainActivity.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvivia.atom.sport.graphic_shift.callbacks.NoteListener;
import com.dorvivia.atom.sport.graphic_shift.callbacks.ShiftTableListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Binds a month of shift data to a grid of TextViews. Rows start at 1, and the column index equals
 * the day of the month. The column at CalendarTable.columnCount holds each row's count. Loaded
 * tables and markers arrive through the two listener callbacks.
 */
public class GraphicTable implements ShiftTableListener, NoteListener
{

    /**
     * Set by refresh or refreshNoLoad; translateValue and startLoad read it, so they must not run
     * before one of those.
     */
    private String currentMode;
    private int daysInMonth;
    /**
     * Set only by setupHeaders for non-BUILD patterns, from the pattern's letters.
     */
    private Map<Integer, String> headerLabels;
    /**
     * Replaced as a whole by each onNotesLoaded call.
     */
    private HashMap<String, AlarmData> markers = new HashMap<String, AlarmData>();
    private Context context;
    /**
     * Indexed by day of month; index 0 and index CalendarTable.columnCount are also used, the
     * latter for the Σ header.
     */
    private TextView[] dayCells;
    private TextView[][] cells;
    private TextView monthLabel;
    private ShiftCalendar dataSource;
    private ScheduleLoadTask loadTask;
    /**
     * Local copy of the selection; highlightColumn also writes MainActivity.selectedColumn, while
     * selectColumnIndex sets only this field.
     */
    private int selectedColumn;


    public GraphicTable(Context context, ShiftCalendar dataSource, TextView[] dayCells, TextView[][] cells,
                        TextView monthLabel)
    {
        this.context = context;
        this.dayCells = dayCells;
        this.cells = cells;
        this.monthLabel = monthLabel;
        this.dataSource = dataSource;
    }


    /**
     * A new task is built on every call and registered with this table, so its result returns
     * through onTablesLoaded; it takes currentMode, which must already be set.
     */
    private void startLoad(String monthKey)
    {
        loadTask = new ScheduleLoadTask(context, currentMode);
        loadTask.addListener(this);
        loadTask.execute(monthKey);
    }


    /**
     * Order matters: fillCells must run before updateTotals, which counts the text the cells hold,
     * and fillDays (through hideUnused) clears the columns past the month's end before that count.
     */
    public void refresh(String mode, String[][] dayValues)
    {
        currentMode = mode;

        int year = dataSource.getYear();
        int month = dataSource.getMonth();
        daysInMonth = dataSource.getDaysInMonth(year, month);

        // Month is zero-based, as the + 1 shows: index 0 gives the prefix "01", and the key is
        // two-digit month, a dot, then the year. onTablesLoaded reads this label back as its
        // lookup key.
        String monthKey = String.format("%02d", month + 1) + "." + year;
        monthLabel.setText(monthKey);
        applyTypeface(monthLabel, null);

        fillCells(dayValues, daysInMonth);

        // BUILD mode shows only the passed values; every other mode also fetches the stored table
        // and markers.
        if (!mode.equals("BUILD"))
        {
            startLoad(monthKey);
            loadMarkers();
        }

        fillDays(mode);
        updateTotals();
    }


    /**
     * Sets only the local field; selectColumn also restyles the column and updates
     * MainActivity.selectedColumn.
     */
    public void selectColumnIndex(int column)
    {
        selectedColumn = column;
    }


    public int getSelectedColumn()
    {
        return selectedColumn;
    }


    /**
     * Converts between the codes 1, 2, 3 and a second form chosen by mode, in the direction set by
     * MainActivity.showHours. Personal mode, and any value outside the mapping such as "-" or a
     * letter, comes back unchanged.
     */
    private String translateValue(String value)
    {
        if (currentMode.equals("Personal"))
        {
            return value;
        }

        // These four modes map 1, 2, 3 to 23, 7, 15; every other mode except Personal maps them to
        // 0, 8, 16.
        boolean compactFormat = currentMode.equals("ZAES") ||
                currentMode.equals("HAES") ||
                currentMode.equals("NVAES") ||
                currentMode.equals("RAES");

        if (compactFormat)
        {
            // The tests are separate ifs, not else-ifs, which works only because no output equals
            // a later test's input: "1" becomes "23" and no later branch matches "23". Keep that
            // true when adding mappings.
            if (MainActivity.showHours)
            {
                if (value.equals("1"))
                {
                    value = "23";
                }
                if (value.equals("2"))
                {
                    value = "7";
                }
                if (value.equals("3"))
                {
                    value = "15";
                }
            }
            else
            {
                if (value.equals("23"))
                {
                    value = "1";
                }
                if (value.equals("7"))
                {
                    value = "2";
                }
                if (value.equals("15"))
                {
                    value = "3";
                }
            }
        }
        else
        {
            if (MainActivity.showHours)
            {
                if (value.equals("1"))
                {
                    value = "0";
                }
                if (value.equals("2"))
                {
                    value = "8";
                }
                if (value.equals("3"))
                {
                    value = "16";
                }
            }
            else
            {
                if (value.equals("0"))
                {
                    value = "1";
                }
                if (value.equals("8"))
                {
                    value = "2";
                }
                if (value.equals("16"))
                {
                    value = "3";
                }
            }
        }

        return value;
    }


    /**
     * The key is read back from monthLabel, so it is the month on screen when the result arrives.
     * If the map lacks that key, another load is started for the same key.
     */
    @Override
    public void onTablesLoaded(HashMap<String, String[][]> tables)
    {
        String monthKey = monthLabel.getText().toString();

        if (tables.containsKey(monthKey))
        {
            showCached(tables, monthKey);
        }
        else
        {
            startLoad(monthKey);
        }
    }


    /**
     * Results arrive through onNotesLoaded; the loader calls back only for a non-empty map.
     */
    private void loadMarkers()
    {
        MarkerLoader loader = new MarkerLoader(context);
        loader.addListener(this);
        loader.loadMarkersAsync(dataSource.getYear(), dataSource.getMonth());
    }


    /**
     * Style depends only on MainActivity.plainFont: regular serif when set, italic serif
     * otherwise.
     */
    public void applyTypeface(TextView view, String text)
    {
        if (MainActivity.plainFont)
        {
            view.setTypeface(Typeface.SERIF, Typeface.NORMAL);
        }
        else
        {
            view.setTypeface(Typeface.SERIF, Typeface.ITALIC);
        }
    }


    /**
     * Lays out the day header row for the current month, then hides the columns the month does not
     * use.
     */
    private void fillDays(String mode)
    {
        int year = dataSource.getYear();
        int month = dataSource.getMonth();
        int lastDay = dataSource.getDaysInMonth(year, month);

        // For each row whose first cell is visible, columns 29 up to columnCount are shown again,
        // undoing hideUnused from a shorter month; hideUnused then hides whatever this month does
        // not need.
        for (int row = 1; row < CalendarTable.rowCount; row++)
        {
            if (cells[row][1].getVisibility() == View.VISIBLE)
            {
                for (int col = 29; col <= CalendarTable.columnCount; col++)
                {
                    dayCells[col].setVisibility(View.VISIBLE);
                    cells[row][col].setVisibility(View.VISIBLE);
                }
            }
        }

        float baseSize = MainActivity.dayTextSize;
        float smallSize;
        // Weekend labels carry a day-name suffix and get a smaller size: 7 less below 600 pixels
        // of screen width, 5 less otherwise, so a base of 20 becomes 13 or 15.
        if (context.getResources().getDisplayMetrics().widthPixels < 600)
        {
            smallSize = baseSize - 7.0f;
        }
        else
        {
            smallSize = baseSize - 5.0f;
        }

        int day = 1;
        while (day <= lastDay)
        {
            String text;
            float size;
            int bg;

            if (dataSource.getDayOfWeek(year, month, day) == Calendar.SATURDAY)
            {
                bg = getDayBackground(true);
                text = day + context.getString(R.string.saturday);
                size = smallSize;
            }
            else if (dataSource.getDayOfWeek(year, month, day) == Calendar.SUNDAY)
            {
                bg = getDayBackground(true);
                text = day + context.getString(R.string.sunday);
                size = smallSize;
            }
            else
            {
                bg = getDayBackground(false);
                text = String.valueOf(day);
                size = baseSize;
            }

            dayCells[day].setBackgroundResource(bg);
            dayCells[day].setTextSize(size);
            dayCells[day].setText(text);
            day++;
        }

        // After the loop day equals lastDay + 1, so this reads the cell just past the month, whose
        // text the loop did not set. If it contains the Saturday suffix, cell 32 gets the weekend
        // background; either way cell 32's text is cleared.
        if (mode.equals("BUILD"))
        {
            String lastText = dayCells[day].getText().toString();
            int bg;
            if (lastText.contains(context.getString(R.string.saturday)))
            {
                bg = getDayBackground(true);
            }
            else
            {
                bg = getDayBackground(false);
            }
            dayCells[32].setText(null);
            dayCells[32].setBackgroundResource(bg);
        }

        hideUnused(mode);
    }


    /**
     * Same steps as refresh but never starts the table or marker loads, whatever the mode.
     */
    public void refreshNoLoad(String mode, String[][] dayValues, boolean noLoad)
    {
        currentMode = mode;

        int year = dataSource.getYear();
        int month = dataSource.getMonth();
        daysInMonth = dataSource.getDaysInMonth(year, month);

        String monthKey = String.format("%02d", month + 1) + "." + year;
        monthLabel.setText(monthKey);
        applyTypeface(monthLabel, null);

        fillCells(dayValues, daysInMonth);
        fillDays(mode);
        updateTotals();
    }


    /**
     * Cells found in MainActivity.markedCells by MainActivity.markerKey get line_black and all
     * others get line, so one pass both marks and clears this column.
     */
    private void highlightColumn(int column)
    {
        MainActivity.selectedColumn = column;

        for (int row = 1; row < CalendarTable.rowCount; row++)
        {
            String markerKey = MainActivity.markerKey(dataSource.getMonth(), dataSource.getYear(), row, column);
            int bg;
            if (MainActivity.markedCells.containsKey(markerKey))
            {
                bg = R.drawable.line_black;
            }
            else
            {
                bg = R.drawable.line;
            }
            cells[row][column].setBackgroundResource(bg);
            selectedColumn = column;
        }
    }


    /**
     * Each note addresses the cell at row note.getDayOfWeek() and column note.getDuration(); it
     * gets line_black when that column is the selected one and metka otherwise, always with white
     * bold text. The note's subtitle-to-title entry goes into MainActivity.markedCells, which
     * later fills and highlights look up.
     */
    @Override
    public void onNotesLoaded(HashMap<String, AlarmData> notes)
    {
        markers = notes;

        for (AlarmData note : markers.values())
        {
            int bg;
            if (MainActivity.selectedColumn == note.getDuration())
            {
                bg = R.drawable.line_black;
            }
            else
            {
                bg = R.drawable.metka;
            }

            cells[note.getDayOfWeek()][note.getDuration()].setBackgroundResource(bg);
            cells[note.getDayOfWeek()][note.getDuration()].setTextColor(Color.WHITE);
            applyBoldTypeface(cells[note.getDayOfWeek()][note.getDuration()]);
            MainActivity.markedCells.put(note.getSubtitle(), note.getTitle());
        }
    }


    /**
     * Uses daysInMonth from the last refresh, so the cached table must cover that many columns.
     */
    private void showCached(HashMap<String, String[][]> tables, String monthKey)
    {
        String[][] dayValues = tables.get(monthKey);
        fillCells(dayValues, daysInMonth);
        updateTotals();
    }


    /**
     * Walks columns 1 to lastDay and rows 1 to rowCount - 1, so dayValues must be at least
     * rowCount by lastDay + 1; index 0 is not read. Values pass through translateValue first, so
     * styling and display see the converted form.
     */
    private void fillCells(String[][] dayValues, int lastDay)
    {
        for (int col = 1; col <= lastDay; col++)
        {
            for (int row = 1; row < CalendarTable.rowCount; row++)
            {
                String value = translateValue(dayValues[row][col]);
                String styleKey = resolveValue(row, col, value);
                styleCell(cells[row][col], styleKey);
                cells[row][col].setText(value);
            }
        }
    }


    /**
     * Returns the sentinel "WHITE" for a marked cell so styleCell gives it white bold text over
     * its marker background; an unmarked cell's value passes through.
     */
    private String resolveValue(int row, int col, String value)
    {
        String markerKey = MainActivity.markerKey(dataSource.getMonth(), dataSource.getYear(), row, col);
        if (MainActivity.markedCells.containsKey(markerKey))
        {
            return "WHITE";
        }
        else
        {
            return value;
        }
    }


    /**
     * Matches type against the e, d, u and o string resources, each giving its own colour with
     * bold and the shared cell size. "WHITE" sets colour and bold but leaves the size as it was;
     * any other value gets the dark colour and regular typeface.
     */
    public void styleCell(TextView cell, String type)
    {
        float cellTextSize = MainActivity.cellTextSize;

        if (type.equals(context.getResources().getString(R.string.e)))
        {
            cell.setTextColor(ContextCompat.getColor(context, R.color.pink));
            applyBoldTypeface(cell);
            cell.setTextSize(cellTextSize);
        }
        else if (type.equals(context.getResources().getString(R.string.d)))
        {
            cell.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            applyBoldTypeface(cell);
            cell.setTextSize(cellTextSize);
        }
        else if (type.equals(context.getResources().getString(R.string.u)))
        {
            cell.setTextColor(ContextCompat.getColor(context, R.color.teal));
            applyBoldTypeface(cell);
            cell.setTextSize(cellTextSize);
        }
        else if (type.equals(context.getResources().getString(R.string.o)))
        {
            cell.setTextColor(ContextCompat.getColor(context, R.color.purple));
            applyBoldTypeface(cell);
            cell.setTextSize(cellTextSize);
        }
        else if (type.equals("WHITE"))
        {
            cell.setTextColor(Color.WHITE);
            applyBoldTypeface(cell);
        }
        else
        {
            cell.setTextColor(ContextCompat.getColor(context, R.color.dark));
            applyTypeface(cell, null);
        }
    }


    /**
     * Selects the column of dataSource.getCurrentDay().
     */
    public void highlightCurrent()
    {
        highlightColumn(dataSource.getCurrentDay());
    }


    /**
     * Bold serif when MainActivity.plainFont is set, bold italic serif otherwise.
     */
    public void applyBoldTypeface(TextView view)
    {
        if (MainActivity.plainFont)
        {
            view.setTypeface(Typeface.SERIF, Typeface.BOLD);
        }
        else
        {
            view.setTypeface(Typeface.SERIF, Typeface.BOLD_ITALIC);
        }
    }


    /**
     * In BUILD mode a non-empty keyHeaders supplies rows 1 to rowCount - 1, and a missing key sets
     * null text; an empty map falls back to six fixed resource letters for rows 1 to 6. Other
     * patterns clear the caller's keyHeaders and use the pattern's letters.
     */
    public void setupHeaders(ShiftPattern pattern, Map<Integer, String> keyHeaders,
                             TextView[] headerCells)
    {
        if (pattern.getName().equals("BUILD"))
        {
            if (!keyHeaders.isEmpty())
            {
                for (int i = 1; i < CalendarTable.rowCount; i++)
                {
                    headerCells[i].setText(keyHeaders.get(i));
                }
            }
            else
            {
                headerCells[1].setText(context.getResources().getString(R.string.A));
                headerCells[2].setText(context.getResources().getString(R.string.B));
                headerCells[3].setText(context.getResources().getString(R.string.V));
                headerCells[4].setText(context.getResources().getString(R.string.G));
                headerCells[5].setText(context.getResources().getString(R.string.D));
                headerCells[6].setText(context.getResources().getString(R.string.E));
            }
        }
        else
        {
            keyHeaders.clear();
            headerLabels = pattern.getLetters();
            for (int i = 1; i < CalendarTable.rowCount; i++)
            {
                headerCells[i].setText(headerLabels.get(i));
            }
        }

        resetViews(headerCells);
    }


    /**
     * Bolds header rows 1 to 6 and day cells 0 to 31; the inner loop repeats the same day cells on
     * each outer pass with the same result.
     */
    private void resetViews(TextView[] headerCells)
    {
        for (int row = 1; row < 7; row++)
        {
            applyBoldTypeface(headerCells[row]);
            for (int col = 1; col < 32; col++)
            {
                applyBoldTypeface(dayCells[col]);
            }
        }
        applyBoldTypeface(dayCells[0]);
    }


    /**
     * Chooses by MainActivity.cellSizeMode: 0, 1 and 2 select the full, average and small
     * drawables; any other value returns 0.
     */
    private int getDayBackground(boolean isWeekend)
    {
        int bg = 0;

        if (isWeekend)
        {
            switch (MainActivity.cellSizeMode)
            {
                case 0:
                    bg = R.drawable.date_wek;
                    break;
                case 1:
                    bg = R.drawable.date_wek_average;
                    break;
                case 2:
                    bg = R.drawable.date_wek_small;
                    break;
            }
        }
        else
        {
            switch (MainActivity.cellSizeMode)
            {
                case 0:
                    bg = R.drawable.date;
                    break;
                case 1:
                    bg = R.drawable.date_average;
                    break;
                case 2:
                    bg = R.drawable.date_smoll;
                    break;
            }
        }

        return bg;
    }


    /**
     * In BUILD mode the total column is hidden and the scan starts one column lower. The loop
     * hides and empties columns from start - 1 down to daysInMonth + 1, where start is
     * columnCount, or columnCount - 1 in BUILD; starting at 32 with 30 days hides only column 31.
     * Clearing the text keeps hidden cells out of updateTotals.
     */
    private void hideUnused(String mode)
    {
        int col = CalendarTable.columnCount;

        if (mode.equals("BUILD"))
        {
            col = CalendarTable.columnCount - 1;
            dayCells[CalendarTable.columnCount].setVisibility(View.GONE);
            for (int row = 1; row < 7; row++)
            {
                cells[row][CalendarTable.columnCount].setVisibility(View.GONE);
            }
        }

        while (col > daysInMonth + 1)
        {
            dayCells[col - 1].setText(null);
            dayCells[col - 1].setVisibility(View.GONE);
            for (int row = 1; row < CalendarTable.rowCount; row++)
            {
                cells[row][col - 1].setText(null);
                cells[row][col - 1].setVisibility(View.GONE);
            }
            col--;
        }
    }


    /**
     * Restyles the column and records it both here and in MainActivity.selectedColumn.
     */
    public void selectColumn(int column)
    {
        highlightColumn(column);
    }


    public void updateTotals()
    {
        String shiftOff = context.getString(R.string.e);
        String shiftDay = context.getString(R.string.o);
        int totalCol = CalendarTable.columnCount;

        for (int row = 1; row < CalendarTable.rowCount; row++)
        {
            int count = 0;
            for (int col = 1; col < CalendarTable.columnCount; col++)
            {
                String value = cells[row][col].getText().toString();
                if ("\u2191".equals(value))
                {
                    break;
                }
                if (!value.equals("") && !value.equals("-") && !value.equals(" ")
                        && !value.equals(shiftOff) && !value.equals(shiftDay))
                {
                    count++;
                }
            }

            if (count != 0)
            {
                cells[row][totalCol].setText("" + count);
            }
            else
            {
                cells[row][totalCol].setText(null);
            }

            cells[row][totalCol].setTextSize(MainActivity.cellTextSize);
            if (MainActivity.plainFont)
            {
                cells[row][totalCol].setTypeface(Typeface.SERIF, Typeface.NORMAL);
            }
            else
            {
                cells[row][totalCol].setTypeface(Typeface.SERIF, Typeface.ITALIC);
            }
            cells[row][totalCol].setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        // Only cellSizeMode 0 gets the full date background; every other mode uses the average
        // one.
        int bg = (MainActivity.cellSizeMode == 0) ? R.drawable.date : R.drawable.date_average;

        dayCells[totalCol].setBackgroundResource(bg);
        dayCells[totalCol].setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

        if (MainActivity.plainFont)
        {
            dayCells[totalCol].setTypeface(Typeface.SERIF, Typeface.BOLD);
        }
        else
        {
            dayCells[totalCol].setTypeface(Typeface.SERIF, Typeface.BOLD_ITALIC);
        }

        dayCells[totalCol].setText("Σ");
        dayCells[totalCol].setTextSize(MainActivity.dayTextSize + 10.0f);
    }
}
