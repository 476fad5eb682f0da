/*
 * Hosts the note editor and the timer picker for one shift day and owns the AlarmData they share.
 * onCreate loads the day's stored record through NoteReader. When no record is usable it builds a
 * fresh one from the intent extras, then shows the editor. Fragments read and replace that record
 * through getTimer and setTimer. finishWithResult writes it through NoteWriter before returning
 * RESULT_OK with the caller's intent.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dorvivia.atom.sport.graphic_shift.database.NoteReader;
import com.dorvivia.atom.sport.graphic_shift.database.NoteWriter;

/**
 * Edits the note and optional timer for one shift day. The intent extra " " is a string array
 * holding the cell's key, note, shift index, year, month and day.
 */
public class ZametkaActivity extends Activity {
    /**
     * Working record for this screen; ensureTimer leaves it non-null.
     */
    private AlarmData timer;
    private String[] extras;

    private void ensureTimer() {
        // A null load is reported and replaced; a loaded record with id 0 is replaced without a
        // message. In both cases the new record is filled from the extras.
        if (timer == null) {
            Toast.makeText(this, "Database unavailable", Toast.LENGTH_SHORT).show();
            timer = new AlarmData();
            fillTimer();
        } else if (timer.getId() == 0) {
            timer = new AlarmData();
            fillTimer();
        }
    }

    private AlarmData buildTimer() {
        NoteReader noteReader = new NoteReader(this);
        int shift = Integer.parseInt(extras[2]);
        int year = Integer.parseInt(extras[3]);
        int month = Integer.parseInt(extras[4]);
        int day = Integer.parseInt(extras[5]);
        // Arguments go in the order year, month, shift, day, which differs from the order of the
        // extras.
        return noteReader.loadNote(year, month, shift, day);
    }

    private void fillTimer() {
        timer.setSubtitle(extras[0]);
        timer.setTitle(extras[1]);
        timer.setDayOfWeek(Integer.parseInt(extras[2]));
        // The record keeps the year in id, the month in colorIndex and the day in duration, which
        // is how ForegroundService reads them back for Calendar.set.
        timer.setId(Integer.parseInt(extras[3]));
        timer.setColorIndex(Integer.parseInt(extras[4]));
        timer.setDuration(Integer.parseInt(extras[5]));
    }

    public void showTimerPicker() {
        // Hides the keyboard first so it does not cover the picker.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Remembered so removeFragment can take this picker off later; removeFragment needs
        // showTimerPicker to have run first.
        currentFragment = new TimerFragment();
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.replace(R.id.zametka_content, currentFragment);
        transaction.commit();
    }

    public void showNoteEditor() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        NoteEditorFragment noteFragment = new NoteEditorFragment();
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.replace(R.id.zametka_content, noteFragment);
        transaction.commit();
    }

    private Fragment currentFragment;

    public void removeFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.remove(currentFragment);
        transaction.commit();
    }

    public AlarmData getTimer() {
        return timer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zametka);
        extras = getIntent().getStringArrayExtra(" ");
        timer = buildTimer();
        ensureTimer();
        showNoteEditor();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void finishWithResult(Intent i) {
        // Any key other than "delete" is treated as an insert.
        if (i.getStringExtra("key_id").equals("delete")) {
            saveTimer("delete");
        } else {
            saveTimer("insert");
        }
        setResult(RESULT_OK, i);
        finish();
    }

    private void saveTimer(String action) {
        NoteWriter noteWriter = new NoteWriter(this);
        if (action.equals("insert")) {
            noteWriter.applyAction(timer, "insert");
        } else {
            noteWriter.applyAction(timer, "delete");
        }
    }

    public void setTimer(AlarmData timer) {
        this.timer = timer;
    }
}
