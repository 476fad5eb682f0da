/*
 * Tests notes and reminders end to end under Robolectric. mainOnNextMonth opens the ZAES calendar
 * on NEXT_MONTH. editNote clicks the crew 2 cell for the 15th, builds the ZametkaActivity that
 * click requested, optionally types text and sets a timer, presses a button and hands the result
 * back to MainActivity. The tests then check four things: what NoteReader loads for that month,
 * the static MainActivity.markedCells map, the cell background, and the shadow AlarmManager. Other
 * tests drive TimerReciver directly, and one checks the import of the old serialized file.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TimePicker;

import com.dorvivia.atom.sport.graphic_shift.database.NoteReader;
import com.dorvivia.atom.sport.graphic_shift.database.NoteWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.ObjectOutputStream;
import java.time.LocalDate;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NoteTest extends AppTest {

    /**
     * The day is set to 15 before adding a month, so short months never clamp it (on the 31st this
     * gives the 15th of the following month). The note therefore always lies in the future, which
     * the alarm and boot tests rely on.
     */
    private static final LocalDate NEXT_MONTH = LocalDate.now().withDayOfMonth(15).plusMonths(1);

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The schedule is chosen before MainActivity starts. The next-month click moves the grid onto
     * NEXT_MONTH, so the key and the stored month used below refer to the same month.
     */
    private static MainActivity mainOnNextMonth() {
        chooseSchedule("ZAES");
        MainActivity main = startMain();
        main.findViewById(R.id.btn_next_month).performClick();
        settle();
        return main;
    }

    /**
     * Opens the note of crew 2 on the 15th of the month shown, as the calendar does, and lets
     * the note screen return its result.
     */
    private static void editNote(MainActivity main, String text, int hour, int minute, int button) {
        cell(main, 2, 15).performClick();
        // The intent the cell click started for a result is reused twice: to build the note screen
        // with the same extras, and as the request passed back in receiveResult.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        ZametkaActivity note = Robolectric.buildActivity(ZametkaActivity.class, request).setup().get();
        ShadowLooper.idleMainLooper();
        // A null text opens the note and presses the button without editing or setting a timer,
        // which is how the delete test uses it.
        if (text != null) {
            ((EditText) note.findViewById(R.id.textMetka)).setText(text);
            // This is set before btn_timer is pressed, so the timer runs in the case where the app
            // is already exempt from battery optimization.
            shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE))
                    .setIgnoringBatteryOptimizations(app().getPackageName(), true);
            note.findViewById(R.id.btn_timer).performClick();
            ShadowLooper.idleMainLooper();
            TimePicker picker = note.findViewById(R.id.timePicker);
            picker.setHour(hour);
            picker.setMinute(minute);
            note.findViewById(R.id.btn_on).performClick();
            ShadowLooper.idleMainLooper();
        }
        note.findViewById(button).performClick();
        settle();
        // The result is fed back by hand, because this note activity was built separately from
        // MainActivity and its result would not reach the calendar otherwise.
        shadowOf(main).receiveResult(request, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        settle();
    }

    private static String key() {
        // The month is passed zero-based, as Calendar counts it, together with crew 2 and day 15,
        // so the key matches the clicked cell.
        return MainActivity.markerKey(NEXT_MONTH.getMonthValue() - 1, NEXT_MONTH.getYear(), 2, 15);
    }

    private static HashMap<String, AlarmData> storedNotes() {
        // This uses the same zero-based month as key(), so the loaded map is keyed the same way.
        return new NoteReader(app()).loadNotesForMonth(NEXT_MONTH.getYear(), NEXT_MONTH.getMonthValue() - 1);
    }

    @Test
    public void noteWithAReminderIsStoredMarkedAndScheduled() {
        MainActivity main = mainOnNextMonth();

        editNote(main, "Медосмотр", 8, 30, R.id.btn_save);

        assertEquals(1, storedNotes().size());
        // The stored time text is compared exactly, including its two trailing spaces.
        assertEquals("8:30  ", storedNotes().get(key()).getTimeText());
        assertEquals("Медосмотр", MainActivity.markedCells.get(key()));
        assertEquals(R.drawable.metka, shadowOf(cell(main, 2, 15).getBackground()).getCreatedFromResId());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // GregorianCalendar also takes a zero-based month, here in the default time zone. The
        // one-second tolerance allows for leftover seconds or milliseconds in the scheduled time.
        long expected = new GregorianCalendar(NEXT_MONTH.getYear(), NEXT_MONTH.getMonthValue() - 1, 15, 8, 30, 0)
                .getTimeInMillis();
        assertTrue(Math.abs(alarm.triggerAtTime - expected) < 1000);
        // The marker key doubles as the PendingIntent request code, so it must parse as an int.
        assertEquals(Integer.parseInt(key()), shadowOf(alarm.operation).getRequestCode());
        assertEquals("timerOn", shadowOf(alarm.operation).getSavedIntent().getAction());

        // A fresh MainActivity must redraw the mark, and a new note screen opened from that cell
        // must receive the saved text.
        MainActivity again = mainOnNextMonth();
        assertEquals("Медосмотр", MainActivity.markedCells.get(key()));
        assertEquals(R.drawable.metka, shadowOf(cell(again, 2, 15).getBackground()).getCreatedFromResId());
        cell(again, 2, 15).performClick();
        ZametkaActivity note = Robolectric.buildActivity(ZametkaActivity.class,
                shadowOf(again).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Медосмотр", ((EditText) note.findViewById(R.id.textMetka)).getText().toString());
    }

    @Test
    public void deletedNoteLosesItsRowReminderAndMark() {
        MainActivity main = mainOnNextMonth();
        editNote(main, "Медосмотр", 8, 30, R.id.btn_save);

        // The second edit opens the existing note and deletes it, with no text or timer changes.
        editNote(main, null, 0, 0, R.id.btn_delete);

        assertTrue(storedNotes().isEmpty());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(MainActivity.markedCells.containsKey(key()));
        assertEquals(R.drawable.line, shadowOf(cell(main, 2, 15).getBackground()).getCreatedFromResId());
    }

    @Test
    public void reminderShowsTheNoteOnAChannelWithItsSound() {
        // The receiver is called directly with the action and extra that the scheduled alarm
        // carries.
        new TimerReciver().onReceive(app(), new Intent("timerOn").putExtra("editText", "Медосмотр"));

        NotificationManager manager = app().getSystemService(NotificationManager.class);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Медосмотр", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationChannel channel = manager.getNotificationChannel(shown.get(0).getChannelId());
        assertNotNull(channel);
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, channel.getSound());
    }

    /**
     * The date is packed into fields as the stored row expects: id takes the year, colorIndex the
     * zero-based month and duration the day of month. The key goes into subtitle, so
     * note(NEXT_MONTH, "111") is expected to reschedule with request code 111.
     */
    private static AlarmData note(LocalDate day, String key) {
        AlarmData note = new AlarmData();
        note.setId(day.getYear());
        note.setColorIndex(day.getMonthValue() - 1);
        note.setDuration(day.getDayOfMonth());
        note.setDayOfWeek(1);
        note.setHour(9);
        note.setTitle("note " + key);
        note.setSubtitle(key);
        note.setTimeText("9:00  ");
        return note;
    }

    @Test
    public void bootReschedulesOnlyTheRemindersStillAhead() {
        new NoteWriter(app()).applyAction(note(NEXT_MONTH, "111"), "insert");
        // minusMonths keeps today's day, so this note is a month in the past and must not be
        // rescheduled at boot.
        new NoteWriter(app()).applyAction(note(LocalDate.now().minusMonths(1), "222"), "insert");
        settle();

        new TimerReciver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(111, shadowOf(scheduled.get(0).operation).getRequestCode());
    }

    @Test
    public void notesOfTheOldFileMoveIntoTheDatabaseOnce() throws Exception {
        HashMap<String, AlarmData> old = new HashMap<>();
        old.put("333", note(NEXT_MONTH, "333"));
        // The map is serialized under the old file name in private mode (0), before anything reads
        // notes.
        try (ObjectOutputStream out = new ObjectOutputStream(app().openFileOutput("timercontentmap", 0))) {
            out.writeObject(old);
        }

        // Reading the month alone imports the old note, and deleting the file afterwards keeps it
        // from being imported a second time.
        assertEquals("note 333", storedNotes().get("333").getTitle());
        assertFalse(new File(app().getFilesDir(), "timercontentmap").exists());
    }
}
