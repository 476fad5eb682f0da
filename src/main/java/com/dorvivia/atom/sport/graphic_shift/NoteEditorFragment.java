/*
 * Edits the note text of the AlarmData held by the hosting ZametkaActivity and shows whether a
 * timer is attached. The view is filled from the activity's record. Each button click first copies
 * the typed text into that record, then deletes, saves and schedules, or hands over to the
 * activity's timer picker. Saving and deleting both end in finishWithResult, which writes the
 * change and closes the activity, so this fragment persists nothing itself. The timer button first
 * checks for battery optimisation exemption and otherwise opens the system request for it.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class NoteEditorFragment extends Fragment implements View.OnClickListener {

    private String text;
    /**
     * Host activity, cast in onCreateView; the fragment works only inside ZametkaActivity.
     */
    private ZametkaActivity activity;
    private ImageButton deleteButton;
    private ImageButton timerButton;
    private ImageButton saveButton;
    private EditText textField;
    /**
     * The same object the activity returns from getTimer, not a copy, so edits here are what the
     * activity's save path writes.
     */
    private AlarmData timer;
    private ImageView timerIcon;
    private TextView timerText;

    /**
     * Проверяет, игнорируется ли оптимизация батареи.
     */
    private boolean isBatteryOptimizationIgnored() {
        // The check exists only from API 23; earlier versions are treated as exempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) getActivity()
                    .getSystemService(Context.POWER_SERVICE);
            return pm.isIgnoringBatteryOptimizations(getActivity().getPackageName());
        }
        return true;
    }

    /**
     * Запрашивает игнорирование оптимизации батареи.
     */
    private void requestIgnoreBatteryOptimization() {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        startActivity(intent);
    }

    /**
     * Обновляет иконку таймера в зависимости от состояния.
     */
    private void updateTimerIcon() {
        String timeText = timer.getTimeText();
        // A null time text means no timer is set; the red label is updated only when a timer
        // exists.
        if (timeText != null) {
            this.timerText.setText(timeText);
            this.timerText.setTextColor(Color.RED);
            this.timerIcon.setImageResource(R.drawable.ic_action_timer_on);
        } else {
            this.timerIcon.setImageResource(R.drawable.ic_action_timer_off);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent i = new Intent();
        // Read before the switch so that delete, save and timer all carry the current text.
        text = textField.getText().toString();
        timer.setTitle(text);
        AlarmScheduler scheduler = new AlarmScheduler(activity);
        switch (id) {
            case R.id.btn_delete:
                i.putExtra("key_id", "delete");
                // The scheduled alarm is cancelled before finishWithResult removes the record.
                scheduler.cancelAlarm(timer);
                activity.finishWithResult(i);
                break;
            case R.id.btn_save:
                activity.setTimer(timer);
                i.putExtra("key_id", "save");
                i.putExtra("text", text);
                // Only a note with a timer gets an alarm; plain notes are just saved.
                if (timer.getTimeText() != null)
                    scheduler.scheduleAlarm(timer);
                activity.finishWithResult(i);
                break;
            case R.id.btn_timer:
                // The picker opens only once the exemption is granted; until then each tap shows
                // the system request again.
                if (isBatteryOptimizationIgnored()) {
                    // Hands the record with the typed text to the activity so it survives the
                    // switch to the picker fragment.
                    activity.setTimer(timer);
                    activity.showTimerPicker();
                } else {
                    requestIgnoreBatteryOptimization();
                }
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zametka, container, false);
        activity = (ZametkaActivity) getActivity();
        deleteButton = view.findViewById(R.id.btn_delete);
        saveButton = view.findViewById(R.id.btn_save);
        timerButton = view.findViewById(R.id.btn_timer);
        textField = view.findViewById(R.id.textMetka);
        timerIcon = view.findViewById(R.id.timer_icon);
        timerText = view.findViewById(R.id.text_timer);
        timer = activity.getTimer();
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        timerButton.setOnClickListener(this);
        // Puts the stored note in the field and places the cursor after it.
        textField.setText(timer.getTitle());
        String str = textField.getText().toString();
        textField.setSelection(str.length());
        updateTimerIcon();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-reads the record whenever the fragment starts, so clicks act on the object the
        // activity holds at that moment.
        timer = activity.getTimer();
    }
}
