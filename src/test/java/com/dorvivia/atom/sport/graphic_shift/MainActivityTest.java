/*
 * Drives MainActivity through Robolectric: first-run schedule choice, month and year paging, the
 * hours and font toggles, saved month edits, building a personal cycle, day notes, menu navigation
 * and size settings. Expected codes come from AppTest's zaes. Cells are read with row 0 as the
 * header, rows 1 to 5 as crews, columns 1 up to the month's length as days, and column 33 as
 * totals.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.atom.sport.graphic_shift.shifts.PersonalShift;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * Reads the key that MainActivity writes after the chooser returns.
     */
    private static String savedSchedule() {
        return app().getSharedPreferences("saved_shared_pref", 0).getString("saved_shared_pref", null);
    }

    /**
     * The label must read like "03.2026". Column 33 must equal the number of days whose code is
     * not "-".
     */
    private static void assertMonth(MainActivity main, LocalDate first) {
        assertEquals(String.format("%02d.%d", first.getMonthValue(), first.getYear()),
                ((TextView) main.findViewById(R.id.month_label)).getText().toString());
        for (int row = 1; row <= 5; row++) {
            int shifts = 0;
            for (int day = 1; day <= first.lengthOfMonth(); day++) {
                String code = zaes(row, first.withDayOfMonth(day));
                assertEquals(first + " row " + row + " day " + day, code, text(main, row, day));
                if (!code.equals("-")) shifts++;
            }
            assertEquals(String.valueOf(shifts), text(main, row, 33));
        }
    }

    @Test
    public void launcherShowsTheCurrentMonthOfTheChosenScheduleWithTotals() {
        chooseSchedule("ZAES");
        MainActivity main = startMain();

        // The action bar shows the schedule's display title, not its key.
        assertEquals("ЗАЭС", main.getSupportActionBar().getTitle());
        assertMonth(main, LocalDate.now().withDayOfMonth(1));
        assertEquals("Σ", text(main, 0, 33));
    }

    @Test
    public void firstStartAsksForTheScheduleAndKeepsTheChoice() {
        MainActivity main = startMain();
        // With no saved schedule, MainActivity starts StartActivity for a result. The result is
        // fed back by hand, and list position 4 is NVAES.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(StartActivity.class.getName(), request.intent.getComponent().getClassName());

        StartActivity list = Robolectric.buildActivity(StartActivity.class, request.intent).setup().get();
        settle();
        RecyclerView recycler = (RecyclerView) list.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_start).getView();
        recycler.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertTrue(list.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        settle();

        assertEquals("NVAES", savedSchedule());
        assertEquals("НВАЭС", main.getSupportActionBar().getTitle());
    }

    @Test
    public void firstStartWithNoScheduleChosenCloses() {
        MainActivity main = startMain();
        // Cancelling the chooser finishes MainActivity.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void monthsAndYearsMoveForwardAndBackAndADayIsSelected() {
        chooseSchedule("ZAES");
        MainActivity main = startMain();
        LocalDate first = LocalDate.now().withDayOfMonth(1);

        main.findViewById(R.id.btn_next_month).performClick();
        settle();
        assertMonth(main, first.plusMonths(1));
        main.findViewById(R.id.btn_prev_month).performClick();
        settle();
        assertMonth(main, first);
        main.findViewById(R.id.btn_next_year).performClick();
        settle();
        assertMonth(main, first.plusYears(1));
        // The year buttons move twelve months, so two presses back from +1 year land on -1 year.
        main.findViewById(R.id.btn_prev_year).performClick();
        main.findViewById(R.id.btn_prev_year).performClick();
        settle();
        assertMonth(main, first.minusYears(1));

        // Tapping header column 5 records 5 in MainActivity's static selectedColumn.
        cell(main, 0, 5).performClick();
        assertEquals(5, MainActivity.selectedColumn);
    }

    @Test
    public void hoursAndPlainTypeAreToggledKeptAndRedrawn() {
        chooseSchedule("ZAES");
        MainActivity main = startMain();
        String code = zaes(1, LocalDate.now().withDayOfMonth(1));

        shadowOf(main).clickMenuItem(R.id.menu_hours);
        settle();
        // With hours on, each code shows its start hour: "1" as 23, "2" as 7 and "3" as 15, while
        // "-" stays. The totals cell turns italic until plain font is chosen, and both toggles are
        // saved as preferences.
        assertEquals(Map.of("1", "23", "2", "7", "3", "15", "-", "-").get(code), text(main, 1, 1));
        assertEquals(Typeface.ITALIC, cell(main, 1, 33).getTypeface().getStyle());
        shadowOf(main).clickMenuItem(R.id.menu_plain_font);
        settle();
        assertEquals(Typeface.NORMAL, cell(main, 1, 33).getTypeface().getStyle());

        assertTrue(PreferenceHelper.getBoolean(main, "showHours", false));
        assertTrue(PreferenceHelper.getBoolean(main, "plainFont", false));
    }

    @Test
    public void savedMonthChangeSurvivesARestartUntilItIsDeleted() {
        chooseSchedule("ZAES");
        MainActivity main = startMain();
        String computed = text(main, 2, 3);

        // Edit mode, a tapped cell and a typed answer change one day, and saving stores it. A
        // fresh MainActivity reads the change back, and deleting the month restores the computed
        // code both at once and after another start.
        shadowOf(main).clickMenuItem(R.id.menu_edit);
        cell(main, 2, 3).performClick();
        answer("Д");
        shadowOf(main).clickMenuItem(R.id.menu_save);
        settle();
        MainActivity again = startMain();
        assertEquals("Д", text(again, 2, 3));

        shadowOf(again).clickMenuItem(R.id.menu_delete_month);
        settle();
        assertEquals(computed, text(again, 2, 3));
        assertEquals(computed, text(startMain(), 2, 3));
    }

    @Test
    public void builtPersonalCycleRepeatsAcrossTheMonthAndIsTheChoice() {
        chooseSchedule("ZAES");
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_build);
        settle();
        // The row 1 header takes the name "Я" and days 1 to 3 take the cycle. The neutral button
        // on day 4 ends row 1's cycle, and row 2 gets the single code "Н".
        cell(main, 1, 0).performClick();
        answer("Я");
        String[] cycle = {"Д", "Н", "-"};
        for (int day = 1; day <= 3; day++) {
            cell(main, 1, day).performClick();
            answer(cycle[day - 1]);
        }
        cell(main, 1, 4).performClick();
        answer(null, DialogInterface.BUTTON_NEUTRAL);
        cell(main, 2, 1).performClick();
        answer("Н");
        cell(main, 2, 2).performClick();
        answer(null, DialogInterface.BUTTON_NEUTRAL);
        settle();
        // Settings opens with "BUILD", and its cancelled result triggers the redraw that shows the
        // end marker on day 4.
        Intent settings = started(main, R.id.menu_settings, SettingsActivity.class, "setting", "BUILD");
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("\u2191", text(main, 1, 4));
        shadowOf(main).clickMenuItem(R.id.menu_save);
        settle();

        assertEquals("Personal", savedSchedule());
        assertEquals("Я", text(main, 1, 0));
        // After saving, day d shows cycle[(d - 1) % 3]. Day 7, for example, gives index 0, "Д".
        for (int day = 1; day <= LocalDate.now().lengthOfMonth(); day++) {
            assertEquals(cycle[(day - 1) % 3], text(main, 1, day));
        }
        assertEquals(3, new PersonalShift(main).getRows().get(1).length);
        // For the saved personal schedule, the site menu item opens the address stored under
        // "setweb".
        PreferenceHelper.putString(main, "setweb", "https://example.org");
        shadowOf(main).clickMenuItem(R.id.menu_site);
        assertEquals("https://example.org", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void tappingADayOpensItsNote() {
        chooseSchedule("ZAES");
        MainActivity main = startMain();
        LocalDate now = LocalDate.now();
        String year = String.valueOf(now.getYear());
        String month = String.valueOf(now.getMonthValue() - 1);

        cell(main, 2, 10).performClick();
        Intent note = shadowOf(main).getNextStartedActivityForResult().intent;

        assertEquals(ZametkaActivity.class.getName(), note.getComponent().getClassName());
        // The array stored under key " " holds the marker key, an empty note, then row, year,
        // zero-based month and day, all as strings.
        assertArrayEquals(new String[]{MainActivity.markerKey(now.getMonthValue() - 1, now.getYear(), 2, 10),
                "", "2", year, month, "10"}, note.getStringArrayExtra(" "));
    }

    /**
     * Clicks a menu item, then checks the started screen's class and one string extra. The intent
     * is returned so that a test can feed a result back.
     */
    private static Intent started(MainActivity main, int item, Class<?> screen, String key, String value) {
        shadowOf(main).clickMenuItem(item);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(key));
        return intent;
    }

    @Test
    public void menuEntriesOpenTheOtherScreens() {
        chooseSchedule("ZAES");
        MainActivity main = startMain();

        started(main, R.id.menu_schedule, ActivityFragments.class, "note", "graphic_fragment");
        started(main, R.id.menu_notepad, ActivityFragments.class, "note", "fragment_note");
        started(main, R.id.menu_alarm, ActivityFragments.class, "shiftabstract_name", "ZAES");
        started(main, R.id.menu_help, StartActivity.class, "note", "start_fragment");
        started(main, R.id.menu_settings, SettingsActivity.class, "setting", "ZAES");
        shadowOf(main).clickMenuItem(R.id.menu_site);
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.npp.zp.ua", site.getDataString());
    }

    @Test
    public void chosenSizesApplyOnReturnFromSettings() {
        chooseSchedule("ZAES");
        MainActivity main = startMain();
        // The sizes take effect only when MainActivity handles the return from settings, so the
        // test fakes that return with RESULT_CANCELED.
        PreferenceHelper.putString(main, "prefTextSize", "20");
        PreferenceHelper.putString(main, "prefDataSize", "12");
        PreferenceHelper.putString(main, "sizeKletka", "2");

        shadowOf(main).clickMenuItem(R.id.menu_settings);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        settle();

        // The totals cells use prefTextSize 20, and the header totals cell is 2 larger, at 22.
        // sizeKletka "2" gives the header date_average, while a day header uses one of two
        // drawables depending on the day.
        assertEquals(20f, cell(main, 1, 33).getTextSize(), 0.01f);
        assertEquals(22f, cell(main, 0, 33).getTextSize(), 0.01f);
        assertEquals(R.drawable.date_average, shadowOf(cell(main, 0, 33).getBackground()).getCreatedFromResId());
        int dayBackground = shadowOf(cell(main, 0, 2).getBackground()).getCreatedFromResId();
        assertTrue(dayBackground == R.drawable.date_smoll || dayBackground == R.drawable.date_wek_small);
    }
}
