/*
 * Tests the calendar logic in plain JUnit, without Android: CalendarTable filling from a
 * ShiftCalendar moved by direction strings, CalendarNavigator jumping years ahead, a
 * ShiftSerializer round trip, DateTimeComparator's future-only filter and ShiftFactory lookup.
 * Expected cells always come from a pattern's rows repeating day by day from that pattern's start
 * date.
 */
package com.dorvivia.atom.sport.graphic_shift;

import com.dorvivia.atom.sport.graphic_shift.shifts.ShiftFactory;
import com.dorvivia.atom.sport.graphic_shift.shifts.ZaesShift;
import com.dorvivia.atom.sport.graphic_shift.shifts.ZtesShift;

import org.junit.Test;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the calendar rests on, without Android.
 */
public class CalendarRulesTest {

    /**
     * fillTable reads the direction stored in the model, so setDirection must come first. Each
     * call moves one month or one year and refills every cell.
     */
    private static void step(CalendarTable table, ShiftCalendar model, String direction) {
        model.setDirection(direction);
        table.fillTable(model);
    }

    /**
     * Every crew's row repeats its pattern day by day from the pattern's first day.
     */
    private static void assertMonth(ShiftPattern pattern, LocalDate start, CalendarTable table,
                                    ShiftCalendar model, LocalDate month) {
        // The model's month is zero-based like Calendar's, hence the -1.
        assertEquals(month.getYear(), model.getYear());
        assertEquals(month.getMonthValue() - 1, model.getMonth());
        for (int row = 1; row < CalendarTable.rowCount; row++) {
            String[] cycle = pattern.getRows().get(row - 1);
            for (int day = 1; day <= month.lengthOfMonth(); day++) {
                // 31 December 2015 is -32 days from 1 February 2016. floorMod with a 15-day cycle
                // maps it to 13 instead of a negative index.
                long days = ChronoUnit.DAYS.between(start, month.withDayOfMonth(day));
                assertEquals(month + " row " + row + " day " + day,
                        cycle[(int) Math.floorMod(days, (long) cycle.length)], table.getTable()[row][day]);
            }
        }
    }

    @Test
    public void tableFollowsThePatternForwardAndBackByMonthAndYear() {
        ZtesShift pattern = new ZtesShift();
        LocalDate start = LocalDate.of(2016, 2, 1);
        // The first FORWARD_MONTH turns this model into February 2016, the pattern's start month.
        ShiftCalendar model = pattern.getPrevious();
        CalendarTable table = new CalendarTable(pattern);

        step(table, model, "FORWARD_MONTH");
        assertMonth(pattern, start, table, model, start);
        step(table, model, "BACK_MONTH");
        step(table, model, "BACK_MONTH");
        assertMonth(pattern, start, table, model, LocalDate.of(2015, 12, 1));
        step(table, model, "FORWARD_YEAR");
        assertMonth(pattern, start, table, model, LocalDate.of(2016, 12, 1));
        step(table, model, "FORWARD_MONTH");
        assertMonth(pattern, start, table, model, LocalDate.of(2017, 1, 1));
        step(table, model, "BACK_YEAR");
        assertMonth(pattern, start, table, model, LocalDate.of(2016, 1, 1));
        step(table, model, "BACK_MONTH");
        assertMonth(pattern, start, table, model, LocalDate.of(2015, 12, 1));
    }

    @Test
    public void navigatorReachesAMonthYearsAway() {
        ZaesShift pattern = new ZaesShift();
        ShiftCalendar model = pattern.getPrevious();
        CalendarTable table = new CalendarTable(pattern);
        step(table, model, "FORWARD_MONTH");

        // The month argument is zero-based, so 1 means February 2031, as the assertion shows.
        new CalendarNavigator(model, table).navigateTo(2031, 1);

        assertMonth(pattern, LocalDate.of(2015, 8, 1), table, model, LocalDate.of(2031, 2, 1));
    }

    @Test
    public void serializedMonthReadsBackCellByCell() {
        new CalendarTable(new ZaesShift());
        // Row 0 and column 0 stay null. Row 3 holds only empty strings, to check that empties
        // survive the round trip.
        String[][] cells = new String[CalendarTable.rowCount][CalendarTable.columnCount];
        for (int row = 1; row < CalendarTable.rowCount; row++) {
            for (int day = 1; day < CalendarTable.columnCount; day++) {
                cells[row][day] = row == 3 ? "" : row + "-" + day;
            }
        }
        ShiftSerializer serializer = new ShiftSerializer();

        // Under key "11.2026", November has 30 days. The part before the first '*' therefore holds
        // 30 '/'-separated entries, not one per column.
        String mass = serializer.serialize("11.2026", cells);
        String[][] back = serializer.deserialize(mass);

        assertEquals(30, mass.split("\\*")[0].split("/").length);

        for (int row = 1; row < CalendarTable.rowCount; row++) {
            for (int day = 1; day <= 30; day++) {
                assertEquals(cells[row][day], back[row][day]);
            }
        }
    }

    /**
     * Shifts now by the given minutes and stores the result in the fields the comparator reads as
     * a date: id is the year, colorIndex the zero-based month, and duration the day.
     */
    private static AlarmData at(Calendar now, int minutes) {
        Calendar time = (Calendar) now.clone();
        time.add(Calendar.MINUTE, minutes);
        AlarmData alarm = new AlarmData();
        alarm.setId(time.get(Calendar.YEAR));
        alarm.setColorIndex(time.get(Calendar.MONTH));
        alarm.setDuration(time.get(Calendar.DAY_OF_MONTH));
        alarm.setHour(time.get(Calendar.HOUR_OF_DAY));
        alarm.setMinute(time.get(Calendar.MINUTE));
        return alarm;
    }

    @Test
    public void onlyMomentsAfterTheCurrentMinuteMatch() {
        Calendar now = Calendar.getInstance();
        DateTimeComparator filter = new DateTimeComparator();

        // The current minute itself does not match. Only later minutes do, from one minute up to
        // 300 days ahead, while any earlier time is rejected.
        assertFalse(filter.matches(at(now, 0)));
        assertTrue(filter.matches(at(now, 1)));
        assertFalse(filter.matches(at(now, -1)));
        assertTrue(filter.matches(at(now, 60)));
        assertFalse(filter.matches(at(now, -60)));
        assertTrue(filter.matches(at(now, 24 * 60)));
        assertFalse(filter.matches(at(now, -24 * 60)));
        assertTrue(filter.matches(at(now, 40 * 24 * 60)));
        assertFalse(filter.matches(at(now, -40 * 24 * 60)));
        assertTrue(filter.matches(at(now, 300 * 24 * 60)));
        assertFalse(filter.matches(at(now, -300 * 24 * 60)));
    }

    @Test
    public void factoryBuildsEachPlantByNameAndKeepsTheLastForAnUnknownName() {
        // Passing a null context is enough here, because the factory only builds patterns by name.
        ShiftFactory factory = new ShiftFactory(null);
        for (String name : new String[]{"ZAES", "YUAES", "ZTES", "RAES", "ROSTAES", "HAES", "NVAES", "KAES"}) {
            assertEquals(name, factory.getShift(name).getName());
        }
        // "zaes" is unknown because of its case, so the factory returns KAES, the last plant it
        // built.
        assertEquals("KAES", factory.getShift("zaes").getName());
    }
}
