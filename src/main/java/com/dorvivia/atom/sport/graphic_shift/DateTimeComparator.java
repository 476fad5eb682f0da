/*
 * Decides whether an alarm's stored moment still lies ahead of a captured current moment,
 * comparing year, month, day, hour and minute in turn. The constructor snapshots the clock through
 * captureNow, and matches compares each alarm against that snapshot, which stays fixed until
 * captureNow is called again.
 */
package com.dorvivia.atom.sport.graphic_shift;

import com.dorvivia.atom.sport.graphic_shift.callbacks.ShiftFilter;

import java.util.Calendar;

public class DateTimeComparator implements ShiftFilter {

    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private int currentHour;
    private int currentMinute;
    private int targetYear;
    private int targetMonth;
    private int targetDay;
    private int targetHour;
    private int targetMinute;

    public DateTimeComparator(){

        captureNow();

    }

    /**
     * Calendar months are zero-based and the hour is the 24-hour field, so the alarm values must
     * use the same ranges.
     */
    public void captureNow(){
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        currentMinute = calendar.get(Calendar.MINUTE);
    }
    /**
     * Copies five alarm fields into the target slots that matches compares with the current year,
     * month, day, hour and minute, in that order.
     */
    private void loadTarget(AlarmData alarm){

        targetYear = alarm.getId();
        targetMonth = alarm.getColorIndex();
        targetDay = alarm.getDuration();
        targetHour = alarm.getHour();
        targetMinute = alarm.getMinute();

    }
    /**
     * Returns true only when the target is strictly later, and the first field that differs
     * decides it. With equal year and month, current day 10 and target day 12 give true at the
     * third check. Equal values in all five fields fall through to false.
     */
    @Override
    public boolean matches(AlarmData alarm) {

        boolean year;
        boolean month;
        boolean day;
        boolean hour;
        boolean minute;

        loadTarget(alarm);

        if (currentYear < targetYear) {
            return true;
        }

        year = (currentYear == targetYear);
        month = (currentMonth < targetMonth);

        if (year & month) {
            return true;
        }

        year = (currentYear == targetYear);
        month = (currentMonth == targetMonth);
        day = (currentDay < targetDay);

        if (year & month & day){
            return true;
        }

        year = (currentYear == targetYear);
        month = (currentMonth == targetMonth);
        day = (currentDay == targetDay);
        hour = (currentHour < targetHour);

        if (year & month & day & hour){
            return true;
        }

        year = (currentYear == targetYear);
        month = (currentMonth == targetMonth);
        day = (currentDay == targetDay);
        hour = (currentHour == targetHour);
        minute = (currentMinute < targetMinute);

        if (year & month & day & hour & minute){
            return true;
        }

        return false;
    }
}
