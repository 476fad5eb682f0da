/*
 * Tests three screens under Robolectric: the notepad in ActivityFragments, the help card on
 * StartActivity, and the SettingsActivity screens. Each screen is opened with an intent whose
 * "note" or "setting" extra picks what it shows. Saved text and preferences are checked by opening
 * a fresh screen, so each check goes through storage rather than through the instance that wrote
 * it.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.ListPreference;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTest {

    /**
     * The "note" extra names the fragment that ActivityFragments shows. settle lets pending work
     * finish before the screen is used.
     */
    private static ActivityFragments screen(String note) {
        Intent intent = new Intent(app(), ActivityFragments.class).putExtra("note", note);
        ActivityFragments screen = Robolectric.buildActivity(ActivityFragments.class, intent).setup().get();
        settle();
        return screen;
    }

    private static EditText noteText(ActivityFragments notepad) {
        return notepad.findViewById(R.id.textNote);
    }

    @Test
    public void notepadKeepsItsTextErasesItAndAsksBeforeLeavingUnsaved() {
        Intent open = new Intent(app(), ActivityFragments.class).putExtra("note", "fragment_note");
        // After recreation exactly one fragment must remain, so the screen does not add a second
        // copy of the notepad when its state is restored.
        ActivityFragments recreated = Robolectric.buildActivity(ActivityFragments.class, open).setup().recreate().get();
        assertEquals(1, recreated.getSupportFragmentManager().getFragments().size());
        ActivityFragments notepad = screen("fragment_note");
        assertEquals(app().getColor(R.color.materialOrange),
                ((ColorDrawable) notepad.findViewById(R.id.fragment_baner).getBackground()).getColor());
        noteText(notepad).setText("Купить хлеб");
        // After saving from the menu, a separate instance is opened below to show that the text
        // was stored.
        shadowOf(notepad).clickMenuItem(R.id.note_save);
        settle();

        ActivityFragments again = screen("fragment_note");
        assertEquals("Купить хлеб", noteText(again).getText().toString());
        shadowOf(again).clickMenuItem(R.id.note_erase);
        // Confirming the erase dialog clears the stored text, which a newly opened notepad then
        // shows as empty.
        answer(null, DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals("", noteText(screen("fragment_note")).getText().toString());

        // The text is typed without saving and the erase is declined. Back must then ask before
        // leaving rather than finish, and it asks again after the question is cancelled.
        noteText(again).setText("Новое");
        shadowOf(again).clickMenuItem(R.id.note_erase);
        answer(null, DialogInterface.BUTTON_NEGATIVE);
        again.onBackPressed();
        assertTrue(latestDialog().isShowing());
        assertFalse(again.isFinishing());
        latestDialog().cancel();
        again.onBackPressed();
        assertTrue(latestDialog().isShowing());
        assertFalse(again.isFinishing());
    }

    @Test
    public void helpCardOpensTheHelpTextInEnglishAndRussian() {
        Intent intent = new Intent(app(), StartActivity.class).putExtra("note", "start_fragment");
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        start.findViewById(R.id.card_help).performClick();
        Intent help = shadowOf(start).getNextStartedActivity();
        assertEquals("reference", help.getStringExtra("note"));
        // Opening help also finishes the start screen.
        assertTrue(start.isFinishing());

        // The default locale is restored in finally, so the language switch cannot leak into other
        // tests.
        Locale before = Locale.getDefault();
        try {
            for (String language : new String[]{"en", "ru"}) {
                Locale.setDefault(new Locale(language));
                ActivityFragments reference = Robolectric.buildActivity(ActivityFragments.class, help).setup().get();
                TextView first = reference.findViewById(R.id.text_reference_1);
                // The text is picked by the default locale, so the first section must start with
                // the title in that language.
                assertTrue(first.getText().toString().startsWith(language.equals("en") ? "Shift Schedule" : "График смен"));
                ViewGroup sections = (ViewGroup) first.getParent();
                // The first section's parent holds all 17 sections, and each must end with a full
                // stop.
                assertEquals(17, sections.getChildCount());
                for (int i = 0; i < 17; i++) {
                    assertTrue(((TextView) sections.getChildAt(i)).getText().toString().endsWith("."));
                }
            }
        } finally {
            Locale.setDefault(before);
        }
    }

    private static SettingsFragment settings(String setting) {
        Intent intent = new Intent(app(), SettingsActivity.class).putExtra("setting", setting);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // SettingsActivity uses the platform fragment manager, not the support one, and puts
        // SettingsFragment in the content view.
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void eachSettingsScreenShowsItsSummariesAndTheNoteSizeReachesTheNotepad() {
        // These values are stored before any screen opens. Size "2" must then show as "Мелкие"
        // with the view_white_smoll icon.
        PreferenceHelper.putString(app(), "prefTextSize", "18");
        PreferenceHelper.putString(app(), "sizeKletka", "2");
        for (String setting : new String[]{"ZAES", "ROSTAES", "Personal", "BUILD"}) {
            SettingsFragment screen = settings(setting);
            assertEquals("18", screen.findPreference("prefTextSize").getSummary().toString());
            assertEquals("Мелкие", screen.findPreference("sizeKletka").getSummary().toString());
            assertEquals(R.drawable.view_white_smoll,
                    shadowOf(screen.findPreference("sizeKletka").getIcon()).getCreatedFromResId());
            // Only the Personal and BUILD screens offer graphic_name.
            assertEquals(setting.equals("Personal") || setting.equals("BUILD"),
                    screen.findPreference("graphic_name") != null);
        }

        ListPreference noteSize = (ListPreference) settings("ZAES").findPreference("prefNoteSize");
        // Calling the listener directly does not store the value, so setValue follows. The
        // notepad's text size, read in pixels, must then be 28.
        assertTrue(noteSize.getOnPreferenceChangeListener().onPreferenceChange(noteSize, "28"));
        noteSize.setValue("28");
        assertEquals("28", noteSize.getSummary().toString());
        assertEquals(28f, noteText(screen("fragment_note")).getTextSize(), 0.01f);
    }

    @Test
    public void settingsStartedWithoutAScheduleClose() {
        // Started with no "setting" extra, the screen finishes at once.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
