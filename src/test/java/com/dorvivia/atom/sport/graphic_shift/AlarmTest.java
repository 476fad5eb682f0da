/*
 * Exercises the alarm feature end to end under Robolectric. A test opens the alarm screen for the
 * ZAES schedule, ticks a shift box, picks a time and saves, then runs the ForegroundService that
 * saving starts; that service schedules an AlarmManager alarm. ring() fires that alarm through
 * AlarmReceiver and returns the stop-screen intent, which stopScreen opens on a locked keyguard
 * with frames paused. Expected trigger times come from nextRing, which walks crew 1's ZAES codes
 * through AppTest's zaes, so the tests follow the calendar rather than fixed dates. Each helper
 * reads what the one before it left in the shadow alarm manager and the started-service queue, so
 * calls must go save, then ring, then stop.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorvivia.atom.sport.graphic_shift.alarm.AlarmReceiver;
import com.dorvivia.atom.sport.graphic_shift.alarm.NextAlarmFinder;
import com.dorvivia.atom.sport.graphic_shift.alarm.AlarmStopActivity;
import com.dorvivia.atom.sport.graphic_shift.shifts.ZaesShift;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmTest extends AppTest {

    /**
     * Wraps the app's AlarmManager in its shadow so tests can read the alarms the service
     * scheduled without any real system alarm firing.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Converts a local time to epoch milliseconds in the default zone, the unit that AlarmManager
     * trigger times use.
     */
    private static long millis(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * When crew 1 of ZAES should be woken for the next shift of the code from the given day on:
     * the day's time, or the evening before when daysBefore is 1, still ahead of now.
     */
    private static LocalDateTime nextRing(String code, LocalDate from, int daysBefore, int hour, int minute) {
        // The loop has no bound and ends only on a match, so the code must occur in crew 1's ZAES
        // row.
        LocalDateTime now = LocalDateTime.now();
        for (LocalDate day = from; ; day = day.plusDays(1)) {
            // With daysBefore 1, a shift on the 10th rings at hour:minute on the 9th. A ring time
            // that has already passed today is skipped, and the search moves on to the next day
            // carrying that code.
            LocalDateTime ring = day.minusDays(daysBefore).atTime(hour, minute);
            if (zaes(1, day).equals(code) && ring.isAfter(now)) {
                return ring;
            }
        }
    }

    private static ActivityFragments alarmScreen() {
        // Overlay drawing and the battery-optimization exemption are both granted before setup(),
        // so the screen sees them from its first lifecycle call.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app().getPackageName(), true);
        // The "note" extra picks the fragment that ActivityFragments shows, and
        // "shiftabstract_name" picks the schedule. MainActivityTest checks that the main menu's
        // alarm entry sends the same schedule extra.
        Intent intent = new Intent(app(), ActivityFragments.class).putExtra("note", "fragment_alarm")
                .putExtra("shiftabstract_name", "ZAES");
        ActivityFragments screen = Robolectric.buildActivity(ActivityFragments.class, intent).setup().get();
        settle();
        return screen;
    }

    /**
     * Ticks the box of a shift, sets its time, saves, and runs the service the screen starts.
     */
    private static ForegroundService saveAlarm(ActivityFragments screen, int box, int hour, int minute) {
        // Clicking the box opens a TimePickerDialog. The time is set on the dialog and confirmed
        // with the positive button, so the box holds 06:30, for example, before save is pressed.
        screen.findViewById(box).performClick();
        TimePickerDialog picker = (TimePickerDialog) latestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.findViewById(R.id.btn_save_alarm).performClick();
        // The service is started by work that runs after the click. The loop therefore polls up to
        // 25 rounds, each one settling and then advancing the main looper by one second.
        Intent start = null;
        for (int i = 0; i < 25 && start == null; i++) {
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            start = shadowOf(app()).getNextStartedService();
        }
        // A null result means saving started no service. crewWithoutSuchShiftGetsNoAlarm asserts
        // on exactly that.
        return start == null ? null : runService(start);
    }

    private static ForegroundService runService(Intent start) {
        // create() runs onCreate and startCommand(0, 1) runs onStartCommand with flags 0 and start
        // id 1. Only after both calls does the service schedule the alarm that the tests read.
        ForegroundService service = Robolectric.buildService(ForegroundService.class, start).create()
                .startCommand(0, 1).get();
        settle();
        return service;
    }

    private static Intent ring() {
        // Reads the intent wrapped in the next scheduled alarm's PendingIntent and hands it
        // straight to AlarmReceiver, in place of the system firing the alarm. An alarm must
        // already be scheduled, or alarm is null here.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        new AlarmReceiver().onReceive(app(), shadowOf(alarm.operation).getSavedIntent());
        settle();
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * The stop screen as it opens on a locked phone. Its pulse never ends, so frames are drawn
     * only as the clock moves on.
     */
    private static ActivityController<AlarmStopActivity> stopScreen(Intent ring) {
        // Pausing the Choreographer keeps the endless pulse animation from running the looper
        // forever. Frames are then drawn only when a test advances the clock with idleFor.
        ShadowChoreographer.setPaused(true);
        shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        return Robolectric.buildActivity(AlarmStopActivity.class, ring).setup();
    }

    @Test
    public void savedMorningAlarmIsScheduledForTheCrewsNextMorningShift() {
        // Crew 1's morning code in ZAES is "2", the code that classifyCell maps to morning. The
        // later assertion allows under one second between the app's trigger time and the one
        // nextRing computes.
        ForegroundService service = saveAlarm(alarmScreen(), R.id.checkBox_morning, 6, 30);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        long expected = millis(nextRing("2", LocalDate.now(), 0, 6, 30));
        assertTrue(Math.abs(alarm.triggerAtTime - expected) < 1000);
        // The wrapped intent must carry this action. It is the same intent that ring() later
        // passes to AlarmReceiver.
        assertEquals("sport.atom.droid.action_alarm", shadowOf(alarm.operation).getSavedIntent().getAction());
        Notification shown = shadowOf(service).getLastForegroundNotification();
        String title = shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        // The foreground notification's title must contain both the crew letter and the schedule
        // name. The title is passed as the assertion message so that a failure shows it.
        assertTrue(title, title.contains("А") && title.contains("ZAES"));
    }

    @Test
    public void alarmScreenListsTheCrewsSavedFirstAndItsThreeSettings() {
        // Stores crew index 3 and the repeat value "10" before the screen opens. The spinner is
        // then expected to list crew "В" first among its 6 entries, and the repeat summary to show
        // "10".
        app().getSharedPreferences("alarm_preferences", 0).edit().putInt("spinner_smena_int", 3).commit();
        PreferenceHelper.putString(app(), "repeat_alarm", "10");
        ActivityFragments screen = alarmScreen();

        Spinner crews = screen.findViewById(R.id.spinner);
        assertEquals("В", crews.getItemAtPosition(0));
        assertEquals(6, crews.getCount());
        // Each setting is a separate SettingsFragment looked up by container id through the
        // framework FragmentManager.
        SettingsFragment repeat = (SettingsFragment) screen.getFragmentManager().findFragmentById(R.id.alarm_repeat_preference);
        assertEquals("10", repeat.findPreference("repeat_alarm").getSummary().toString());
        SettingsFragment night = (SettingsFragment) screen.getFragmentManager().findFragmentById(R.id.alarm_night_preference);
        assertEquals(screen.getString(R.string.today_night), night.findPreference("night_pref").getSummary().toString());
        SettingsFragment volume = (SettingsFragment) screen.getFragmentManager().findFragmentById(R.id.alarm_volume_preference);
        assertTrue(volume.findPreference("alarmclock_volume") != null);
    }

    @Test
    public void alarmRingsWithTimeCrewAndSavedVolumeAndStopArmsTheNextOne() {
        // Level 4 is stored under "seekbar_change", the same key the volume slider writes. The
        // alarm stream is expected at that level once the stop screen opens.
        app().getSharedPreferences("alarm_preferences", 0).edit().putInt("seekbar_change", 4).commit();
        saveAlarm(alarmScreen(), R.id.checkBox_morning, 6, 30);

        Intent ring = ring();
        assertEquals(AlarmStopActivity.class.getName(), ring.getComponent().getClassName());
        // The time travels as zero-padded hours and minutes, such as "06:30".
        assertEquals("06:30", ring.getStringExtra("time_alarm"));
        ActivityController<AlarmStopActivity> ringing = stopScreen(ring);
        AlarmStopActivity stop = ringing.get();
        assertEquals("06:30", ((TextView) stop.findViewById(R.id.text_time_alarm_activity)).getText().toString());
        assertEquals("Смена А", ((TextView) stop.findViewById(R.id.text_smenaName_alarmStopActivity)).getText().toString());
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // Stop restarts ForegroundService with repeat_alarm_clock false, unlike a snooze tap,
        // which sends true.
        stop.findViewById(R.id.btn_alarm_stop).performClick();
        settle();
        Intent restart = shadowOf(app()).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), restart.getComponent().getClassName());
        assertTrue(!restart.getBooleanExtra("repeat_alarm_clock", false));
        // After destroy, three one-second idles let any running animator finish. The count of zero
        // then shows that no pulse outlives the screen.
        ringing.destroy();
        for (int second = 0; second < 3; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(0, ValueAnimator.getCurrentAnimationsCount());
    }

    @Test
    public void risingVolumeStartsSilentAndEndsAtTheSavedLevel() {
        // With "alarmclock_volume" on, the stream is at 0 when the screen opens and back at the
        // saved level 4 after the screen is destroyed.
        app().getSharedPreferences("alarm_preferences", 0).edit().putInt("seekbar_change", 4).commit();
        PreferenceHelper.putBoolean(app(), "alarmclock_volume", true);
        saveAlarm(alarmScreen(), R.id.checkBox_morning, 6, 30);
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);

        ActivityController<AlarmStopActivity> ringing = stopScreen(ring());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        ringing.destroy();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void snoozeRingsAgainAfterTheRepeatMinutesAtMostTwice() {
        saveAlarm(alarmScreen(), R.id.checkBox_morning, 6, 30);
        Intent ring = ring();
        // Records the repeat flag of each restart. Three taps on the same ring give true, true,
        // false, so a third snooze is refused.
        List<Boolean> repeats = new ArrayList<>();

        for (int i = 0; i < 3; i++) {
            AlarmStopActivity stop = stopScreen(ring).get();
            // The repeat text is driven by a touch event, so a bare ACTION_UP at the origin is
            // dispatched rather than a click.
            stop.findViewById(R.id.text_repeat).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            settle();
            Intent restart = shadowOf(app()).getNextStartedService();
            repeats.add(restart.getBooleanExtra("repeat_alarm_clock", false));
            // Only the first restart is run. No repeat value is saved in this test, and the new
            // alarm must fall between 5 minutes and 5 minutes 5 seconds after the snooze.
            if (i == 0) {
                long before = System.currentTimeMillis();
                runService(restart);
                long again = alarms().getNextScheduledAlarm().triggerAtTime;
                assertTrue(again - before >= 5 * 60000 && again - before < 5 * 60000 + 5000);
            }
        }
        assertEquals(List.of(true, true, false), repeats);
    }

    @Test
    public void savedMonthChangeThatRemovesTheDayMovesTheAlarm() {
        // Finds crew 1's next morning shift, rebuilds that whole month for all six crews, and
        // blanks that day with "-". The saved alarm must then skip to the following morning shift.
        LocalDate day = nextRing("2", LocalDate.now(), 0, 6, 30).toLocalDate();
        // Built and discarded. The serializer test in CalendarRulesTest starts the same way before
        // it calls ShiftSerializer.
        new CalendarTable(new ZaesShift());
        // Row 0 and column 0 stay null. Rows 1 to 6 are the crews, and columns 1 up to the month's
        // length are the days.
        String[][] month = new String[7][33];
        for (int row = 1; row < 7; row++) {
            for (int date = 1; date <= day.lengthOfMonth(); date++) {
                month[row][date] = zaes(row, day.withDayOfMonth(date));
            }
        }
        month[1][day.getDayOfMonth()] = "-";
        // For March 2026, for example, the key is "03.2026". MainActivityTest shows the month
        // label in the same format.
        String key = String.format("%02d.%d", day.getMonthValue(), day.getYear());
        ContentValues values = new ContentValues();
        values.put("DATE", key);
        values.put("MASS", new ShiftSerializer().serialize(key, month));
        // The row goes straight into GRAPHIC_CHANGE_TABLE of the ZAES database, bypassing the
        // editing screen.
        new GraphicDatabaseHelper(app(), "ZAES").getWritableDatabase().insert("GRAPHIC_CHANGE_TABLE", null, values);

        saveAlarm(alarmScreen(), R.id.checkBox_morning, 6, 30);

        long expected = millis(nextRing("2", day.plusDays(1), 0, 6, 30));
        assertTrue(Math.abs(alarms().getNextScheduledAlarm().triggerAtTime - expected) < 1000);
    }

    /**
     * Builds a night alarm for crew "А" of ZAES, at hour 20 with day-of-week 1, in the form
     * NextAlarmFinder takes.
     */
    private static AlarmData nightAlarm() {
        AlarmData night = new AlarmData();
        night.setTitle("night");
        night.setDayOfWeek(1);
        night.setHour(20);
        night.setTimeText("АZAES");
        return night;
    }

    private static long found(AlarmData alarm) {
        AlarmData next = new NextAlarmFinder(app(), new ArrayList<>(List.of(alarm))).findNextAlarm();
        // The finder's answer reuses fields: id is the year, colorIndex the zero-based month
        // (hence the +1), and duration the day of the month. CalendarRulesTest's at() fills them
        // the same way.
        return millis(LocalDateTime.of(next.getId(), next.getColorIndex() + 1, next.getDuration(),
                next.getHour(), next.getMinute()));
    }

    @Test
    public void nightStartSettingMovesTheNightAlarmToTheEveningBefore() {
        // Crew 1's night code is "1". By default the alarm rings at 20:00 on the night shift's own
        // day. After night_pref is set to yesterday_night, it rings at 20:00 the evening before.
        assertEquals(millis(nextRing("1", LocalDate.now(), 0, 20, 0)), found(nightAlarm()));

        PreferenceHelper.putString(app(), "night_pref", app().getString(R.string.yesterday_night));

        assertEquals(millis(nextRing("1", LocalDate.now(), 1, 20, 0)), found(nightAlarm()));
    }

    @Test
    public void cellsAreClassifiedByCodeLetterOrStartHour() throws Exception {
        // classifyCell is private, so it is reached by reflection. Digits 4 to 11 are morning, 12
        // to 17 afternoon, and 18 and 0 night. Blank, empty, "-" and "О" are dayoff, and "Д" has
        // no class, so the result is null.
        Method classify = NextAlarmFinder.class.getDeclaredMethod("classifyCell", String.class);
        classify.setAccessible(true);
        NextAlarmFinder finder = new NextAlarmFinder(app(), new ArrayList<>());
        String[][] cases = {{"1", "night"}, {"N", "night"}, {"2", "morning"}, {"D", "morning"},
                {"3", "afternoon"}, {"A", "afternoon"}, {"-", "dayoff"}, {" ", "dayoff"}, {"", "dayoff"},
                {"О", "dayoff"}, {"4", "morning"}, {"11", "morning"}, {"12", "afternoon"}, {"17", "afternoon"},
                {"18", "night"}, {"0", "night"}, {"Д", null}};
        for (String[] c : cases) {
            assertEquals(c[0], c[1], classify.invoke(finder, c[0]));
        }
    }

    @Test
    public void crewWithoutSuchShiftGetsNoAlarm() {
        // Spinner position 5 is a crew with no morning shift. Saving shows toastNotHaveShift,
        // starts no service and schedules no alarm.
        ActivityFragments screen = alarmScreen();
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(5);

        assertNull(saveAlarm(screen, R.id.checkBox_morning, 6, 30));
        assertEquals(screen.getString(R.string.toastNotHaveShift), ShadowToast.getTextOfLatestToast());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void receiverStartsTheServiceOnBootPowerAndUpdate() {
        // Every action, from boot and power changes to the app's own start_alarm_service and a
        // package replacement, must start ForegroundService. getNextStartedService consumes each
        // start, so the loop checks one start per action.
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, "start_alarm_service",
                Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            new AlarmReceiver().onReceive(app(), new Intent(action));
            assertEquals(ForegroundService.class.getName(),
                    shadowOf(app()).getNextStartedService().getComponent().getClassName());
        }
    }

    @Test
    public void volumeSliderSavesTheAlarmVolumeAndItsIconFollows() {
        ActivityFragments screen = alarmScreen();
        SeekBar slider = screen.findViewById(R.id.seekbar_volume_alarm);
        // The slider runs from 0 to 100 and is scaled to the stream's maximum in integer math.
        // With a maximum of 7, for example, 50 is stored as 3. The value is saved only on
        // stop-tracking, so the test calls that listener directly.
        int max = ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_ALARM);

        slider.setProgress(50);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);

        assertEquals(50 * max / 100, app().getSharedPreferences("alarm_preferences", 0).getInt("seekbar_change", -1));
        assertEquals(R.drawable.volume_medium,
                shadowOf(screen.findViewById(R.id.image_volume).getBackground()).getCreatedFromResId());
    }

    @Test
    public void pickedSoundIsStoredAndShown() {
        // The sound picker opens after a short delay, hence the 100 ms idle. Item 0 is the default
        // alarm sound, which is stored as its URI string under ALARM_SOUND and shown as the
        // summary.
        ActivityFragments screen = alarmScreen();
        screen.findViewById(R.id.sound_preference).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();

        AlertDialog picker = (AlertDialog) latestDialog();
        picker.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();

        assertEquals(Settings.System.DEFAULT_ALARM_ALERT_URI.toString(),
                PreferenceHelper.getString(app(), "ALARM_SOUND", null));
        assertEquals(picker.getListView().getAdapter().getItem(0),
                ((TextView) screen.findViewById(R.id.ringtone_summary)).getText().toString());
    }
}
