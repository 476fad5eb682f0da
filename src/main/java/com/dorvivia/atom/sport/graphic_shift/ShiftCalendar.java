/*
 * Tracks which month a schedule screen shows and moves it one month at a time, carrying over into
 * the next or previous year. The no-argument constructor starts on the month before today, and the
 * two-argument one on a given month. setDirection must be called before shiftMonth, which switches
 * on that value. getDaysInMonth and getDayOfWeek work on any year and month passed to them.
 */
package com.dorvivia.atom.sport.graphic_shift;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Holds a displayed month and year that shiftMonth steps, beside the moment held in now.
 */
public class ShiftCalendar {
    /**
     * Captured once at construction, so the getCurrent methods read this fixed moment rather than
     * the live clock.
     */
    private Calendar now = Calendar.getInstance();
    private GregorianCalendar mCal;
    private int month, year;
    private String direction;

    public ShiftCalendar(){

        mCal = new GregorianCalendar();
        month = mCal.get(Calendar.MONTH) - 1;
        year = mCal.get(Calendar.YEAR);

        // the displayed month is the previous one; in January, December of the previous year
        if (month == -1){

            year--;
            this.month = 11;

        }
    }

    public ShiftCalendar(int year, int month){

        mCal = new GregorianCalendar(year, month, 1);
        this.month = month;
        this.year = year;

    }

    public void setDirection(String direction){
        this.direction = direction;
    }
    public int getMonth(){
        return month;
    }

    public int getYear() {
        return year;
    }

    public int getCurrentMonth(){
        return now.get(Calendar.MONTH);
    }

    public String getDirection(){
        return direction;
    }

    public int getCurrentYear(){
        return now.get(Calendar.YEAR);
    }

    /**
     * Months are zero-based. Going forward from 11 wraps to 0 and adds one to the year, and going
     * back from 0 wraps to 11 and subtracts one. Any other direction string leaves both unchanged.
     */
    public void shiftMonth() {
        int month = getMonth();
        int year = getYear();

        switch(getDirection()){
            case "FORWARD_MONTH":

                month++;
                if (month == 12){

                    month = 0;
                    setYear(year + 1);

                }

                setMonth(month);

                break;

            case "BACK_MONTH":

                month--;
                if (month == -1){

                    month = 11;
                    setYear(year - 1);
                }

                setMonth(month);

                break;
        }
    }

    public int getCurrentDay(){
        return now.get(Calendar.DAY_OF_MONTH);
    }

    public void setYear(int year){
        this.year = year;
    }

    /**
     * The month is zero-based, so month 1 in a leap year gives 29.
     */
    public int getDaysInMonth(int year, int month){
        return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns a Calendar day constant, from 1 for Sunday through 7 for Saturday.
     */
    public int getDayOfWeek(int year, int month, int day){
        return new GregorianCalendar(year, month, day).get(Calendar.DAY_OF_WEEK);
    }

    public void setMonth(int month){
        this.month = month;
    }

}
