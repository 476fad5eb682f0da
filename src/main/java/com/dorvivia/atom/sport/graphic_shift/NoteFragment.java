/*
 * Shows one free-text note in an EditText, loading it from the app file "textNote.txt" through
 * ObjectStore and saving it back from the menu. savedText holds the last loaded or saved text, and
 * confirmSaveOnExit compares the editor against it to decide whether to ask before leaving. A
 * preference sets which menu items show as actions, and another sets the text size. After
 * recreation the text comes from the instance state bundle instead of the file.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

public class NoteFragment extends Fragment {
    private EditText noteView;

    /**
     * Starts empty, so an empty editor with nothing loaded counts as unchanged in
     * confirmSaveOnExit.
     */
    private String savedText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.note_menu, menu);

        // Mode 1 promotes only save to an action and leaves erase as the menu resource sets it.
        // Mode 2 promotes both, and any other value, including the default 0, keeps both in the
        // overflow.
        switch (readNoteMenuMode()){
            default:
                menu.findItem(R.id.note_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.findItem(R.id.note_erase).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                break;

            case 1:
                menu.findItem(R.id.note_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                break;

            case 2:
                menu.findItem(R.id.note_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.note_erase).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                break;

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        String stringForSave = noteView.getText().toString();

        // The key reuses the file name, and onCreateView prefers this bundle copy over the file,
        // so unsaved edits survive recreation.
        outState.putString("textNote.txt", stringForSave);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_note, container, false);
        noteView = v.findViewById(R.id.textNote);
        // Only a fresh start reads the file; on restore, the cursor is moved to the end of the
        // restored text.
        if (savedInstanceState != null){
            noteView.setText(savedInstanceState.getString("textNote.txt"));
            noteView.setSelection(noteView.getText().toString().length());
        }else {
            loadNote();
        }
        applyTextSize();

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case R.id.note_save:
                String textNote = noteView.getText().toString();
                saveNote(textNote);

                break;

            case R.id.note_erase:
                confirmErase();

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private int readNoteMenuMode(){

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String setNote = preferences.getString(getString(R.string.pr_key_prefNoteMenu), "0");
        // The preference holds a string, so a stored value that is not a number makes parseInt
        // throw.
        return Integer.parseInt(setNote);
    }

    private void loadNote(){
        // Reads the file off the main thread; the editor keeps its current text until
        // onPostExecute replaces it.
        new NoteLoadTask().execute();
    }


    private class NoteLoadTask extends AsyncTask<Void, Void, String>{
        private Context appContext;

        private NoteLoadTask() {
            // The application context is taken here, while the fragment is attached, and used
            // later for the file read.
            this.appContext = getActivity().getApplicationContext();
        }

        @Override
        protected String doInBackground(Void... v) {

            // The current editor text is the fallback: ObjectStore.load returns it unchanged when
            // the file is missing or unreadable.
            ObjectStore<String> store = new ObjectStore<>(appContext, "textNote.txt",
                    noteView.getText().toString());
            return store.load();
        }

        @Override
        protected void onPostExecute(String loadedNote) {

            noteView.setText(loadedNote);
            noteView.setSelection(noteView.getText().toString().length());
            // savedText follows the loaded text, so confirmSaveOnExit sees no change until the
            // user edits.
            savedText = noteView.getText().toString();
        }
    }

    private void saveNote(final String note){
        // savedText is updated before the background write runs, so confirmSaveOnExit treats the
        // text as saved even while the write is pending.
        savedText = note;
        Context appContext = getActivity().getApplicationContext();
        ObjectStore<String> store = new ObjectStore<>(appContext,"textNote.txt",
                note);
        store.saveAsync();
        String toastMessage;
        // Erase also goes through saveNote with an empty string, so an empty note shows the
        // deleted message instead of the saved one.
        if (!note.equals("")) {
            toastMessage = getString(R.string.save_edit_text);
        }else{
            toastMessage = getString(R.string.toast_deleted);
        }
        Toast toast = Toast.makeText(appContext, toastMessage, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Erase asks first: yes clears the editor and stores an empty string, while no only closes the
     * dialog.
     */
    private void confirmErase(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.delete_note);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                noteView.setText("");
                saveNote("");
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns false when the text matches savedText, and the caller may leave. Otherwise it shows
     * a dialog and returns true. Either button sets savedText, so its onBackPressed finds no
     * change, gets false and leaves; closing the dialog otherwise keeps the prompt for the next
     * back.
     */
    public boolean confirmSaveOnExit(){
        final String text = noteView.getText().toString();
        if (savedText.equals(text)){
            return false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.save_note);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveNote(text);
                getActivity().onBackPressed();
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                savedText = text;
                dialog.cancel();
                getActivity().onBackPressed();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        return true;
    }

    private void applyTextSize(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String strTextSize = preferences.getString(getString(R.string.pr_key_prefNoteSize), "20");
        // The size is kept as a string, default "20", parsed as a float and applied in the
        // EditText's default unit, scaled pixels.
        float textSize = Float.parseFloat(strTextSize);

        noteView.setTextSize(textSize);
    }
}
