/*
 * Shared base for the Robolectric tests. Before each test, AsyncTasks are made to run inline and
 * every media source is given a playable length. The helpers start MainActivity, wait out the
 * app's background work, compute ZAES codes, read calendar grid cells and answer dialogs.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorvivia.atom.sport.graphic_shift.shifts.ZaesShift;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * What the tests share: the app, a started calendar, and a way to let the app's own threads and
 * posted work finish. AsyncTasks run at once on the calling thread, so their order is fixed, and
 * every sound the app asks for can be played.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void runTasksInOrderOnADeviceWithSounds() {
        // With an inline executor, each task runs on the thread that submits it, in submission
        // order, so tests never race the app's tasks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every media source reports 60000 ms of content with no preparation delay, so any
        // MediaPlayer the app prepares can play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes the key that MainActivity reads at start. Having it set skips the first-run schedule
     * chooser.
     */
    static void chooseSchedule(String name) {
        app().getSharedPreferences("saved_shared_pref", 0).edit().putString("saved_shared_pref", name).commit();
    }

    static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Lets the threads the app starts end, and runs what they posted to the main thread.
     */
    static void settle() {
        // Six rounds of a 40 ms sleep followed by a main-looper idle give about a quarter second
        // for threads to post work and for that work to run. Callers that need longer, such as
        // saveAlarm, call settle repeatedly.
        for (int i = 0; i < 6; i++) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The ZAES code of a crew on a date: its pattern row repeats every 15 days from 1 August 2015.
     */
    static String zaes(int row, LocalDate date) {
        long days = ChronoUnit.DAYS.between(LocalDate.of(2015, 8, 1), date);
        // 16 August 2015 is 15 days on, so floorMod gives index 0, the same as 1 August. floorMod
        // keeps earlier dates at a valid index, and row is 1-based against the 0-based list.
        return new ZaesShift().getRows().get(row - 1)[(int) Math.floorMod(days, 15L)];
    }

    static TextView cell(MainActivity activity, int row, int column) {
        TableLayout grid = activity.findViewById(R.id.grid);
        // Row 0 of the grid is the header and column 33 the totals, as MainActivityTest reads
        // them.
        return (TextView) ((TableRow) grid.getChildAt(row)).getChildAt(column);
    }

    static String text(MainActivity activity, int row, int column) {
        return cell(activity, row, column).getText().toString();
    }

    /**
     * Types the text into the latest dialog's field and presses its button.
     */
    static void answer(String text, int button) {
        // Types into the first EditText found in the dialog. A null text presses the button
        // without typing, as the neutral-button answers do.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            findEditText(dialog.getWindow().getDecorView()).setText(text);
        }
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void answer(String text) {
        answer(text, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when there is
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
