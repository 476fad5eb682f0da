/*
 * Keeps the next shift alarm scheduled while running as a foreground service with a visible
 * notification. Each start command takes one of two paths. Normally it loads all saved alarms,
 * lets NextAlarmFinder pick the next one, stores it under "timercontent_alarm" and schedules it at
 * its own date and time. With the "repeat_alarm_clock" extra it reschedules the stored alarm a
 * preference-defined number of minutes from now. Both paths leave the target time in the shared
 * calendar field, which the notification text then prints, and destroying the service cancels the
 * stored alarm.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.dorvivia.atom.sport.graphic_shift.alarm.AlarmScheduler;
import com.dorvivia.atom.sport.graphic_shift.alarm.NextAlarmFinder;
import com.dorvivia.atom.sport.graphic_shift.database.AlarmRepository;
import com.dorvivia.atom.sport.graphic_shift.shifts.ShiftFactory;

import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.List;

public class ForegroundService extends Service {
    /**
     * Set on every start command; it chooses between normal and repeat scheduling and adds the
     * repeat suffix to the notification text.
     */
    private boolean repeatAlarm;
    /**
     * Recreated at the current time in each onStartCommand, then moved to the alarm time before
     * the notification is built, so the text shows the scheduled moment.
     */
    private GregorianCalendar calendar;

    private void showNextAlarm(List<AlarmData> timers) {
        NextAlarmFinder finder = new NextAlarmFinder(this, timers);
        AlarmData next = finder.findNextAlarm();
        if (next != null) {
            // Persisting the chosen alarm lets a later repeat start or onDestroy reload it through
            // loadFirstTimer.
            saveTimer(next);
            scheduleAlarm(next);
        }
    }

    private String getRepeatSuffix() {
        // Yields " / " plus the repeat label for a repeat alarm, otherwise two spaces.
        return repeatAlarm ? " / " + getResources().getString(R.string.repeatstring) : "  ";
    }

    private List<AlarmData> loadTimers() {
        return new AlarmRepository(this).loadAlarms();
    }

    private void saveTimer(AlarmData timer) {
        new ObjectStore<>(this, "timercontent_alarm", timer).saveAsync();
    }

    private void scheduleNextTimers() {
        List<AlarmData> timers = loadTimers();
        if (timers.size() != 0)
            showNextAlarm(timers);
    }

    private void startRepeatAlarm() {
        // The preference holds minutes as text and defaults to "5"; a value of 0 turns repeating
        // off and falls back to normal scheduling.
        int interval = Integer.parseInt(
                PreferenceHelper.getString(this,
                        getResources().getString(R.string.pr_key_repeat_alarm), "5"));
        if (interval == 0) {
            scheduleNextTimers();
        } else {
            // Example: with the default 5 and a start at 10:00, the repeat fires at 10:05.
            calendar.add(Calendar.MINUTE, interval);
            AlarmData timer = loadFirstTimer();
            new AlarmScheduler(this, timer).scheduleAlarm(calendar, "sport.atom.droid.action_alarm");
            Notification notification = buildNotification(timer, true);
            // The notification id comes from the stored alarm's subtitle, as in scheduleAlarm.
            startForeground(Integer.parseInt(timer.getSubtitle()), notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlarmData alarm = loadFirstTimer();
        // An alarm without a subtitle has no id to cancel, so it is skipped.
        if (alarm.getSubtitle() == null) return;
        AlarmScheduler scheduler = new AlarmScheduler(this, alarm);
        scheduler.cancelAlarm("sport.atom.droid.action_alarm", "alarm_id");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        calendar = new GregorianCalendar();
        try {
            if (intent == null)
                repeatAlarm = false;
            else repeatAlarm = intent.getBooleanExtra("repeat_alarm_clock", false);
        } catch (NullPointerException e) {
            repeatAlarm = false;
        }

        if (!repeatAlarm)
            scheduleNextTimers();
        else startRepeatAlarm();
        // If the process is killed, the system restarts the service with the last intent, so the
        // repeat flag is restored.
        return START_REDELIVER_INTENT;
    }

    private AlarmData loadFirstTimer() {
        return new ObjectStore<>(this, "timercontent_alarm", new AlarmData()).load();
    }

    private String buildTimeText(AlarmData alarm) {
        Formatter formatter = new Formatter();
        // Prints the calendar as day.month.year followed by 24-hour hours:minutes, with each of
        // the four arguments feeding one conversion.
        formatter.format("%td.%tm.%tY   %tR",
                calendar, calendar, calendar, calendar);
        return formatter + "  " + getShiftName(alarm) + getRepeatSuffix();
    }

    private String getShiftName(AlarmData alarm) {
        String timeString = alarm.getTitle();
        String shiftName = null;
        // Titles other than the four listed leave the result null.
        switch (timeString) {
            case "morning":
                shiftName = getResources().getString(R.string.day_shift);
                break;
            case "afternoon":
                shiftName = getResources().getString(R.string.afternoon_shift);
                break;
            case "night":
                shiftName = getResources().getString(R.string.night_shift);
                break;
            case "dayoff":
                shiftName = getResources().getString(R.string.dayoff_shift);
                break;
        }
        return shiftName;
    }

    private void scheduleAlarm(AlarmData timer) {
        // The alarm's id, colorIndex and duration fields are passed as year, zero-based month and
        // day, in the order Calendar.set expects; seconds are set to zero.
        calendar.set(timer.getId(), timer.getColorIndex(), timer.getDuration(),
                timer.getHour(), timer.getMinute(), 0);
        AlarmScheduler scheduler = new AlarmScheduler(this, timer);
        scheduler.scheduleAlarm(calendar, "sport.atom.droid.action_alarm");
        Notification notification = buildNotification(timer, false);
        startForeground(Integer.parseInt(timer.getSubtitle()), notification);
    }

    private Notification buildNotification(AlarmData timer, boolean repeat) {
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent
                .getActivity(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        // Must match the channel id created just above, or the notification will not appear on
        // Android 8 and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "ALARM_CHANAL_ID");
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setContentIntent(pendingIntent);
        builder.setContentText(buildTimeText(timer));
        // The first character of the alarm's time text goes into the title, followed by the
        // schedule name.
        builder.setContentTitle(getString(R.string.alarm_clock_for_shift) + " "
                + timer.getTimeText().charAt(0) + "    " +
                getGraphicName(timer));
        if (repeat)
            builder.setSmallIcon(R.drawable.ic_action_action_yellow_new);
        else
            builder.setSmallIcon(R.drawable.ic_action_alarm);
        return builder.build();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager == null) return;
        String id = "ALARM_CHANAL_ID";
        String name = "Alarm Clock";
        String description = "Alarm Notification";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        // Creating a channel that already exists only updates its name and description, so this
        // can run before every notification without resetting the user's channel settings.
        notificationManager.createNotificationChannel(channel);
    }

    private String getGraphicName(AlarmData timer) {
        String timerChart = timer.getTimeText();
        String graphicName;
        ShiftFactory shiftFactory = new ShiftFactory(this);
        // A one-character time text has no schedule key after it, so the name is empty; otherwise
        // the rest of the text is the key passed to ShiftFactory.
        if (timerChart.length() == 1)
            graphicName = "";
        else {
            graphicName = shiftFactory.getShift(timerChart.substring(1)).getName();
            // The generic "Personal" schedule is shown under the user-set name when one is stored.
            if (graphicName.equals("Personal")) {
                graphicName = getGraphicNameOrDefault(graphicName);
            }
        }
        return graphicName;
    }

    private String getGraphicNameOrDefault(String defaultName) {
        String name = PreferenceHelper.getString(this, "graphic_name", "");
        // An empty stored name counts as unset.
        return !name.equals("") ? name : defaultName;
    }
}
