/*
 * Schedules and cancels one alarm's wake-up broadcast to AlarmReceiver through AlarmManager. Both
 * paths build a broadcast PendingIntent whose request code is the alarm's subtitle parsed as an
 * integer and whose intent carries the given action. A cancel with the same subtitle and action
 * therefore matches the scheduled one. The constructor sets the context and the alarm data on
 * fields inherited from AlarmBase.
 */
package com.dorvivia.atom.sport.graphic_shift.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dorvivia.atom.sport.graphic_shift.AlarmData;

import java.util.GregorianCalendar;

public class AlarmScheduler extends AlarmBase {
    private AlarmManager alarmManager;

    public AlarmScheduler(Context context, AlarmData alarmData){
        this.context = context;
        this.alarmData = alarmData;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Fires at the calendar's wall-clock time and wakes the device: plain set below Android 4.4,
     * exact below 6, and exact even in idle mode from 6 on. A repeat call with the same subtitle
     * and action replaces the earlier alarm, and FLAG_UPDATE_CURRENT refreshes its extras.
     */
    public void scheduleAlarm(GregorianCalendar alarmCalendar, String action) {
        Intent alarmIntent = createAlarmIntent(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                Integer.parseInt(alarmData.getSubtitle()), alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP,alarmCalendar.getTimeInMillis(),
                    pendingIntent);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                    alarmCalendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    alarmCalendar.getTimeInMillis(), pendingIntent);
        }
    }

    private Intent createAlarmIntent(String action) {
        // Создаем Интент, куда кладем id Графика.
        Intent intent = new Intent (context, AlarmReceiver.class);
        intent.putExtra("alarm_key_id", alarmData.getSubtitle());
        intent.putExtra("alarm_edit_text", alarmData.getTitle());
        intent.setAction(action);
        return intent;
    }

    /**
     * PendingIntent matching ignores extras, so the dataName key need not match the one used when
     * scheduling; the subtitle and the action must.
     */
    public void cancelAlarm(String action, String dataName) {

        // Используем уникальный id Графика для совскрытия соответствующего ему
        // PendingIntent и установки в нем таких же данных, какие были указаны
        // при создании PendingIntent. Напомню, что эти данные такие:
        // int requestCode  = alarmData.getSubtitle()
        // Intent \ setAction(action)

        String id = alarmData.getSubtitle();

        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra(dataName, alarmData.getSubtitle());
        alarmIntent.setAction(action);
        PendingIntent pIntent = PendingIntent.getBroadcast(context,
                Integer.parseInt(id), alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Выполняем сброс:
        alarmManager.cancel(pIntent);
        // Also cancels the PendingIntent itself, so it no longer exists for later lookups.
        pIntent.cancel();
    }
}
