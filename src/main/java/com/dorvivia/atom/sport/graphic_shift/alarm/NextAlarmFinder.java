/*
 * Finds the next alarm to ring by matching a shift roster's month table against the given alarms.
 * buildSchedule picks the roster named by the first alarm and fills the current month's table.
 * findNextAlarm then scans the first alarm's shift row from today onward, turns each cell into a
 * shift kind, and takes the first alarm with that title that the filter accepts. If the current
 * month gives nothing, it moves the shared calendar forward one month and scans again from day 1,
 * so at most two months are searched. A saved month from GraphicRepository replaces the computed
 * table whenever one exists.
 */
package com.dorvivia.atom.sport.graphic_shift.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorvivia.atom.sport.graphic_shift.AlarmData;
import com.dorvivia.atom.sport.graphic_shift.CalendarNavigator;
import com.dorvivia.atom.sport.graphic_shift.CalendarTable;
import com.dorvivia.atom.sport.graphic_shift.DateTimeComparator;
import com.dorvivia.atom.sport.graphic_shift.GraphicRepository;
import com.dorvivia.atom.sport.graphic_shift.R;
import com.dorvivia.atom.sport.graphic_shift.ShiftCalendar;
import com.dorvivia.atom.sport.graphic_shift.ShiftPattern;
import com.dorvivia.atom.sport.graphic_shift.callbacks.ShiftFilter;
import com.dorvivia.atom.sport.graphic_shift.shifts.ShiftFactory;

import java.util.HashMap;
import java.util.List;

public class NextAlarmFinder extends AlarmHelper {
    private Context context;
    private List<AlarmData> alarms;
    private AlarmData nextAlarm;
    private String[][] schedule;
    /**
     * Shared month cursor: buildSchedule sets it, buildNextMonthSchedule moves it forward, and
     * loadOverrides and the day loop read its year and month.
     */
    private ShiftCalendar calendar;
    private CalendarTable table;
    private ShiftPattern roster;
    private CalendarNavigator navigator;
    private ShiftFilter filter;


    /**
     * The list must hold at least one alarm, because both the roster name and the shift number
     * come from its first element.
     */
    public NextAlarmFinder(Context context, List<AlarmData> alarms) {
        this.context = context;
        this.alarms = alarms;
        filter = new DateTimeComparator();
    }

    /**
     * The key is the month plus one, zero-padded, then a dot and the year, so calendar month 8
     * gives "09." followed by the year. Returns null when nothing is stored or the key is absent,
     * and the caller then falls back to the computed table.
     */
    private String[][] loadOverrides() {
        int targetMonth = calendar.getMonth();
        int targetYear = calendar.getYear();
        String yearMonth = String.format("%02d", targetMonth + 1) + "." + targetYear;

        GraphicRepository repository = new GraphicRepository(context, roster.getName());
        HashMap<String, String[][]> data = repository.loadMassByDate(yearMonth);
        if (data != null && data.containsKey(yearMonth)) {
            return data.get(yearMonth);
        }
        return null;
    }

    private String getNightStart() {
        // night_preference writes this setting to the default preferences.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Falls back to the today_night resource text when the setting was never written.
        return prefs.getString(context.getString(R.string.pr_key_night_pref),
                context.getResources().getString(R.string.today_night));
    }
    /**
     * A one-character time text means no shift name is attached yet, so the name is read from the
     * private preference. Otherwise everything after the first character is the name, so "Xabc"
     * gives "abc". fixShiftName writes texts in this second form.
     */
    private ShiftPattern loadRoster() {
        AlarmData first = alarms.get(0);
        String timeText = first.getTimeText();

        ShiftFactory factory = new ShiftFactory(context);

        String shiftName;
        if (timeText.length() == 1) {
            SharedPreferences prefs = context.getSharedPreferences("saved_shared_pref",
                    Context.MODE_PRIVATE);
            shiftName = prefs.getString("saved_shared_pref", "");
        } else {
            shiftName = timeText.substring(1);
        }
        return factory.getShift(shiftName);
    }

    /**
     * The first alarm's day-of-week field is used as the row index of the month table, not as a
     * weekday.
     */
    private int getShiftNumber() {
        AlarmData firstAlarm = alarms.get(0);
        return firstAlarm.getDayOfWeek();
    }

    /**
     * Must run before the other helpers, because it sets roster, calendar, table and navigator.
     * The table is filled forward from the roster's starting calendar and then navigated to the
     * current year and month.
     */
    private String[][] buildSchedule() {
        roster = loadRoster();

        calendar = roster.getPrevious();
        table = new CalendarTable(roster);
        calendar.setDirection("FORWARD_MONTH");
        table.fillTable(calendar);

        navigator = new CalendarNavigator(calendar, table);
        table = navigator.navigateTo(calendar.getCurrentYear(), calendar.getCurrentMonth());

        return table.getTable();
    }

    /**
     * Moves the shared calendar first, so the next pass reads overrides and day counts for the new
     * month. It then builds a fresh table and navigates it to that month.
     */
    private String[][] buildNextMonthSchedule() {
        // переключаемся на следующий месяц
        calendar.setDirection("FORWARD_MONTH");
        calendar.shiftMonth();

        // заново пересчитываем календарь и табель на следующий месяц
        ShiftCalendar nextMonthCalendar = roster.getPrevious();
        table = new CalendarTable(roster);
        navigator = new CalendarNavigator(nextMonthCalendar, table);
        navigator.navigateTo(calendar.getYear(), calendar.getMonth());

        return table.getTable(); }

    /**
     * Appends the roster name to a one-character time text, which gives the form loadRoster later
     * splits with substring(1).
     */
    private void fixShiftName() {
        String timeText = nextAlarm.getTimeText();
        if (timeText.length() == 1) {
            String newTimeText = timeText + roster.getName();
            nextAlarm.setTimeText(newTimeText);
        }
    }

    public AlarmData findNextAlarm() {
        this.schedule = buildSchedule();
        int currentDay = calendar.getCurrentDay();
        int shiftNumber = getShiftNumber();
        boolean found = false;

        PreviousDayCalendar previousCalendar = null;

        // Pass 0 starts at today and pass 1 starts at day 1 of the following month.
        for (int shiftTable = 0; shiftTable < 2; shiftTable++) {
            if (shiftTable == 1) {
                currentDay = 1;
            }

            // сохранённый график месяца имеет приоритет над рассчитанным
            String[][] board = loadOverrides();
            if (board == null) {
                board = this.schedule;
            }

            int currentYear = calendar.getYear();
            int currentMonth = calendar.getMonth();
            int daysInMonth = calendar.getDaysInMonth(currentYear, currentMonth);

            for (int day = currentDay; day <= daysInMonth; day++) {
                // Rows are shift numbers and columns are days of the month, read from column
                // currentDay through daysInMonth inclusive.
                String shiftColumn = classifyCell(board[shiftNumber][day]);

                // A null kind means the cell held unrecognised text, so that day is skipped.
                if (shiftColumn != null) {
                    // Ночная смена с началом накануне: будильник на предыдущий день
                    if (shiftColumn.equals("night") &&
                            getNightStart().equals(context.getResources().getString(R.string.yesterday_night))) {
                        // A copy is used so that stepping back a day never moves the shared
                        // calendar. For a night shift on day 1, the alarm is dated the last day of
                        // the previous month.
                        previousCalendar = new PreviousDayCalendar(calendar);
                        int previousDay = previousCalendar.getPreviousDay(day);

                        nextAlarm = matchAlarm(previousCalendar.getCalendar().getYear(),
                                previousCalendar.getCalendar().getMonth(), previousDay, shiftColumn);
                    } else {
                        nextAlarm = matchAlarm(currentYear, currentMonth, day, shiftColumn);
                    }

                    // If the filter rejects a matched alarm, the search does not end; it goes on
                    // to later days.
                    if (nextAlarm != null && filter.matches(nextAlarm)) {
                        found = true;
                        break;
                    }
                }
            }
            if (found) break;
            else {
                this.schedule = buildNextMonthSchedule();
            }
        }

        // Null means neither month produced an accepted alarm.
        if (found) {
            fixShiftName();

            return nextAlarm;}
        else return null;
    }

    /**
     * Letters and the digits 1 to 3 are checked before any number is parsed, so "1" means night
     * and is never read as hour 1. Any other integer is an hour: 4 to 11 give morning, 12 to 17
     * give afternoon, and every other value gives night. So "7" is morning, "14" is afternoon, and
     * "22" or "0" is night. Text that matches nothing returns null.
     */
    private String classifyCell(String cell) {
        String off = context.getResources().getString(R.string.o);
        if (cell.equals("N") | cell.equals("1")) return "night";
        if (cell.equals("D") | cell.equals("2")) return "morning";
        if (cell.equals("A") | cell.equals("3")) return "afternoon";
        if (cell.equals("-") || cell.equals(" ") ||
                cell.equals("  ") || cell.equals("") || cell.equals(off)) return "dayoff";
        try {
            int hour = Integer.parseInt(cell);
            if (hour >= 4 & hour < 12) return "morning";
            if (hour < 18 & hour >= 4 & hour >= 12 & hour < 18) return "afternoon";
            else return "night";
        } catch (NumberFormatException e) {return null;}
    }
    /**
     * Takes the first alarm whose title equals the shift kind and writes the date into it in
     * place: day into duration, month into colorIndex and year into id. These are the fields
     * NoteWriter stores as DAY, MONTH and YEAR. Returns null when no title matches.
     */
    private AlarmData matchAlarm(int year, int month, int day, String shift) {
        for (AlarmData alarm : alarms) {
            if (!alarm.getTitle().equals(shift)) continue;
            alarm.setDuration(day);
            alarm.setColorIndex(month);
            alarm.setId(year);
            alarm.setSubtitle(toSmenaCode(shift));
            return alarm;
        }
        return null;
    }

    /**
     * Each kind maps to its digit repeated seven times, using the same digits classifyCell accepts
     * for night, morning and afternoon. An unknown kind gives null.
     */
    private String toSmenaCode(String shiftName) {
        switch (shiftName) {
            case "night": return "1111111";
            case "morning": return "2222222";
            case "afternoon": return "3333333";
            case "dayoff": return "4444444";
            default: return null;
        }
    }
    /**
     * Works on its own ShiftCalendar, built from the source's year and month. getPreviousDay
     * returns the day minus one, except for day 1: that steps this copy back a month and returns
     * the length of that month, so getCalendar then reports the earlier month.
     */
    private class PreviousDayCalendar {
        ShiftCalendar calendar;

        PreviousDayCalendar(ShiftCalendar source) {
            this.calendar = new ShiftCalendar(source.getYear(), source.getMonth());
        }

        int getPreviousDay(int day) {
            int previous = day - 1;
            if (previous == 0) {
                calendar.setDirection("BACK_MONTH");
                calendar.shiftMonth();
                previous = calendar.getDaysInMonth(calendar.getYear(), calendar.getMonth());
            }
            return previous;
        }

        ShiftCalendar getCalendar() {
            return calendar;
        }
    }
}
