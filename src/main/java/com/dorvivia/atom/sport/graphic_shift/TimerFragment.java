/*
 * Lets the user set or clear the alarm time of the AlarmData held by ZametkaActivity. The off
 * button cancels the alarm through AlarmScheduler and clears its time text; the on button reads
 * the TimePicker and stores the hour, minute and a formatted time string. Either way the object
 * goes back through setTimer, then the fragment is removed and the note editor shown.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

public class TimerFragment extends Fragment implements View.OnClickListener {
    private Button deleteButton;
    private Button setButton;
    private TimePicker timePicker;
    private int hour;
    private int minute;
    private AlarmData alarm;
    private ZametkaActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_timer, container,false);
        // The cast requires the host to be a ZametkaActivity; any other host fails here with
        // ClassCastException.
        activity=(ZametkaActivity)getActivity();
        deleteButton=view.findViewById(R.id.btn_off);
        setButton=view.findViewById(R.id.btn_on);
        deleteButton.setOnClickListener(this);
        setButton.setOnClickListener(this);
        timePicker=view.findViewById(R.id.timePicker);
        alarm=activity.getTimer();
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_off:
                //Удаляем будильник если есть
                activity.getIntent().putExtra("key_id", "delete");
                AlarmScheduler alarmScheduler = new AlarmScheduler(activity);
                alarmScheduler.cancelAlarm(alarm);
                //Теперь удаляем сам таймер
                alarm.setTimeText(null);
                activity.setTimer(alarm);
                break;
            case R.id.btn_on:
                //пользователь задает новый будильник
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // getHour and getMinute need API 23; the else branch uses the older
                    // getCurrentHour and getCurrentMinute.
                    hour = timePicker.getHour();
                    minute = timePicker.getMinute();
                }
                else {
                    hour=timePicker.getCurrentHour();
                    minute=timePicker.getCurrentMinute();
                }
                saveTime();
                break;
        }
        // Runs after either button, so both paths close the picker and return to the note editor.
        activity.removeFragment();
        activity.showNoteEditor();
    }

    private void saveTime() {
        //Пишем в будильник
        alarm.setHour(hour);
        alarm.setMinute(minute);
        //Пишем в таймер
        String timerMinute = String.valueOf(minute);
        // Only the minute is zero-padded: hour 7 and minute 5 give "7:05  " with two trailing
        // spaces, and the hour stays one digit.
        if (minute < 10) timerMinute = "0" + timerMinute; // Если число однозначное
        String timerHour = String.valueOf(hour);
        String timerTime = timerHour + ":" + timerMinute + "  ";
        alarm.setTimeText(timerTime);
        //Отправляем дальше
        activity.setTimer(alarm);
    }
}
