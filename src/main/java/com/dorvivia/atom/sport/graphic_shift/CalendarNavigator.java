/*
 * Moves a ShiftCalendar and its CalendarTable to a requested year and month through repeated
 * single steps of CalendarTable.fillTable. Before each fill it sets a direction string on the
 * model, so the table's per-row cursors carry on from the previous step; the filled table is
 * returned.
 */
package com.dorvivia.atom.sport.graphic_shift;

public class CalendarNavigator {

    private ShiftCalendar model;
    private CalendarTable grid;

    public CalendarNavigator(ShiftCalendar model, CalendarTable grid) {
        this.model = model;
        this.grid = grid;
    }

    // Показать указанный месяц
    public CalendarTable navigateTo(final int yearRequest, final int monthRequest) {
        // Both current values are read once, before any step, and year steps run before month
        // steps. For example, from year 2020 month 3 to year 2022 month 1, this makes two
        // FORWARD_YEAR fills followed by two BACK_MONTH fills.
        final int year = model.getYear();
        final int monthNow = model.getMonth();

        if (year < yearRequest) {
            for (int i = year; i < yearRequest; i++) {
                model.setDirection("FORWARD_YEAR");
                grid.fillTable(model);
            }
        }
        if (year > yearRequest) {
            for (int i = year; i > yearRequest; i--) {
                model.setDirection("BACK_YEAR");
                grid.fillTable(model);
            }
        }


        if (monthNow < monthRequest) {
            for (int i = monthNow; i < monthRequest; i++) {
                model.setDirection("FORWARD_MONTH");
                grid.fillTable(model);
            }
        }
        if (monthNow > monthRequest) {
            for (int i = monthNow; i > monthRequest; i--) {
                model.setDirection("BACK_MONTH");
                grid.fillTable(model);
            }
        }


        return grid;
    }
}
