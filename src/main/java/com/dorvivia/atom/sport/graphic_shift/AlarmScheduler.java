/*
 * Turns an AlarmData into a one-shot wake-up broadcast to TimerReciver at a given date and time,
 * and removes that broadcast again. Scheduling and cancelling build the same intent: action
 * "timerOn", the "timer_id" extra, and the subtitle parsed as the request code. That match lets
 * cancel find the PendingIntent that was scheduled, so the subtitle must parse as an int. The last
 * timerId and noteText read stay in fields between calls.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.GregorianCalendar;

public class AlarmScheduler {

    private AlarmManager alarmManager;
    private Context context;
    private String timerId;
    private String noteText;

    public AlarmScheduler(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Builds the trigger time from AlarmData: year from getId, a 0-based Calendar month from
     * getColorIndex (0 is January), and the day from getDuration. Seconds are set to zero, but
     * milliseconds keep whatever the calendar took from the current time.
     */
    public void scheduleAlarm(AlarmData s) {

        GregorianCalendar calendar = new GregorianCalendar();

        int hour = s.getHour();
        int minute = s.getMinute();
        int year = s.getId();
        int month = s.getColorIndex();
        int date = s.getDuration();
        timerId = s.getSubtitle();
        noteText = s.getTitle();

        calendar.set(GregorianCalendar.YEAR, year);
        calendar.set(GregorianCalendar.MONTH, month);
        calendar.set(GregorianCalendar.DAY_OF_MONTH, date);
        calendar.set(GregorianCalendar.HOUR_OF_DAY, hour);
        calendar.set(GregorianCalendar.MINUTE, minute);
        calendar.set(GregorianCalendar.SECOND, 0);

        Intent intent = new Intent(context, TimerReciver.class);

        intent.putExtra("timer_id", timerId);
        intent.setAction("timerOn");
        intent.putExtra("editText", noteText);
        // The request code is the subtitle parsed as an int, so a non-numeric subtitle throws
        // NumberFormatException. With FLAG_UPDATE_CURRENT, a second schedule with the same code
        // and action reuses the PendingIntent and replaces its extras, so it replaces the earlier
        // alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                Integer.parseInt(timerId), intent, PendingIntent.FLAG_UPDATE_CURRENT);


        // From KitKat on, set may be batched and delivered late, so setExact is used there to fire
        // at the set minute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Rebuilds the intent with the same action, extra and request code as scheduleAlarm so the
     * PendingIntent equals the scheduled one. The note text is left out because extras take no
     * part in that match.
     */
    public void cancelAlarm(AlarmData s){
        timerId = s.getSubtitle();

        Intent intent = new Intent(context, TimerReciver.class);

        intent.putExtra("timer_id", timerId);
        intent.setAction("timerOn");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                Integer.parseInt(timerId), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager!= null){
            alarmManager.cancel(pendingIntent);
        }

        // Cancelling the PendingIntent itself as well drops it from the system, so a later
        // getBroadcast with this code creates a new one.
        pendingIntent.cancel();
    }
}
