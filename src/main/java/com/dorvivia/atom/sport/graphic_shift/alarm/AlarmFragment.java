/*
 * Screen fragment that lets the user pick a shift and up to four wake-up times (night, morning,
 * afternoon, day off), set the alarm volume and sound, and start or stop the alarm foreground
 * service. onCreateView sets up fields and binds views. onResume restores the form from the
 * "alarm_preferences" SharedPreferences, fills the shift spinner with the saved shift first,
 * attaches listeners and shows three settings sub-fragments. Ticking a row opens a time picker
 * only while the app is exempt from battery optimisation; otherwise the form is reset and the
 * exemption is requested. Saving stops the service, stores the form, turns each filled row into an
 * AlarmData and persists the list through AlarmRepository; when a next alarm is found off the main
 * thread, it restarts the service and vibrates. onActivityResult schedules again on an OK result
 * with request code 0, and closes the screen through onBackPressed unless an overlay request (code
 * 111) was granted.
 */
package com.dorvivia.atom.sport.graphic_shift.alarm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentTransaction;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.dorvivia.atom.sport.graphic_shift.AlarmData;
import com.dorvivia.atom.sport.graphic_shift.ForegroundService;
import com.dorvivia.atom.sport.graphic_shift.MapHolder;
import com.dorvivia.atom.sport.graphic_shift.R;
import com.dorvivia.atom.sport.graphic_shift.SettingsFragment;
import com.dorvivia.atom.sport.graphic_shift.database.AlarmRepository;
import com.dorvivia.atom.sport.graphic_shift.shifts.ShiftFactory;
import com.dorvivia.atom.sport.graphic_shift.sound.Preferences;
import com.dorvivia.atom.sport.graphic_shift.sound.SoundPickerFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the listener for both buttons, the sound row, all four checkboxes, the spinner and
 * the volume bar, so each callback below either switches on the view id or handles its single
 * view.
 */
public class AlarmFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemSelectedListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * noAlarmButton takes the save button's place while no row is ticked; see updateButtons.
     */
    private Button saveButton, deleteButton, noAlarmButton;
    private CheckBox nightCheck, morningCheck, afternoonCheck, dayOffCheck;
    /**
     * Each text holds a time as HH:MM, or is empty when its row is off; buildAlarms and
     * fillAlarmTime depend on that format.
     */
    private TextView nightText, morningText, afternoonText, dayOffText;
    private Spinner shiftSpinner;
    private SeekBar volumeSeekBar;
    private ImageView volumeImage;
    /**
     * Maps 1-based shift keys to shift letter names, loaded from ShiftFactory for the shift scheme
     * named in the activity intent.
     */
    private Map<Integer, String> shiftNames;
    private TextView ringtoneSummary;
    private LinearLayout soundLayout;

    // Объекты:
    private int shiftIndex;       // Индекс выбранной Смены.
    private Context context;
    /**
     * Alarms built from the filled rows; cleared and rebuilt on each save, then persisted through
     * AlarmRepository.
     */
    private List<AlarmData> alarms;

    /**
     * Hour and minute for the time picker, seeded from the current time and overwritten when a
     * time is set.
     */
    private int alarmHour, alarmMinute;
    /**
     * 1-based shift key restored from preferences; getShiftOrder puts its name first in the
     * spinner.
     */
    private int selectedShift;
    /**
     * Maximum index of the alarm stream, used to convert between stream volume and the 0 to 100
     * seek bar.
     */
    private int maxVolume;
    /**
     * Alarm stream volume in stream units (0 to maxVolume), not a percentage.
     */
    private int volume;
    private AudioManager audioManager;

    /**
     * Stops the service, empties all rows, saves the empty form and then writes an empty alarm
     * list, so both the preferences and the repository end up without alarms.
     */
    private void clearAlarm(){
        stopAlarmService();
        resetForm();
        savePreferences();
        alarms.clear();
        persistAlarms();
    }

    private Intent serviceIntent() { return new Intent(context, ForegroundService.class); }
    /**
     * Reads the shift scheme name from the host activity's intent; it selects the letters in
     * loadShiftNames and is appended to each alarm's time text.
     */
    private String getShiftAbstractName() { return getActivity().getIntent().getStringExtra("shiftabstract_name"); }
    /**
     * Looks up the saved alarm sound URI, with RingtoneManager.TYPE_ALARM passed as the type, and
     * asks RingtoneManager for its display title.
     */
    private String getRingtoneTitle(){
        String uri = new Preferences(context).getSoundUri("ALARM_SOUND", RingtoneManager.TYPE_ALARM);
        return RingtoneManager.getRingtone(context, Uri.parse(uri)).getTitle(context);
    }
    private String getSelectedShift(){ return (String) shiftSpinner.getSelectedItem(); }

    /**
     * Builds the spinner list with the saved shift first, then the other names in key order; e.g.
     * names {1:A, 2:B, 3:C} with selectedShift 2 give [B, A, C]. Keys are read as 1 to size, so
     * the map must be keyed that way.
     */
    private ArrayList<String> getShiftOrder(){
        ArrayList<String> shiftList = new ArrayList<>();
        loadShiftNames();
        shiftList.add(shiftNames.get(selectedShift));
        for (int i=1; i<=shiftNames.size(); i++) { if (selectedShift!=i) { shiftList.add(shiftNames.get(i)); } }
        return shiftList;
    }

    /**
     * Opens the system dialog that asks to exempt this package from battery optimisation.
     */
    private void requestBatteryExemption(){
        if (getActivity()==null) return;
        Intent i = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:"+getActivity().getPackageName()));
        startActivity(i);
    }

    /**
     * Restores the form; a missing entry leaves a row unticked with no time, the shift at key 1
     * and the volume at the stream maximum.
     */
    private void loadPreferences(){
        SharedPreferences sPref = context.getSharedPreferences("alarm_preferences",
                Context.MODE_PRIVATE);

        nightCheck.setChecked(sPref.getBoolean("check_box_night", false));
        morningCheck.setChecked(sPref.getBoolean("check_box_morning", false));
        afternoonCheck.setChecked(sPref.getBoolean("check_box_afternoon", false));
        dayOffCheck.setChecked(sPref.getBoolean("check_box_day_off", false));

        nightText.setText(sPref.getString("textview_night", null));
        morningText.setText(sPref.getString("textview_morning", null));
        afternoonText.setText(sPref.getString("textview_afternoon", null));
        dayOffText.setText(sPref.getString("textview_day_off", null));

        selectedShift = sPref.getInt("spinner_smena_int", 1);

        volume = sPref.getInt("seekbar_change", audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
    }

    private void showNoShiftToast(){
        Toast.makeText(context, R.string.toastNotHaveShift, Toast.LENGTH_SHORT).show();
    }

    /**
     * Save path: the running service is stopped first, so startAlarms can start it again with the
     * new alarm list.
     */
    private void saveAndSchedule(){
        stopAlarmService();
        savePreferences();
        startAlarms();
    }

    /**
     * Stores the spinner choice as its shift key, not its spinner position, because the spinner
     * order changes with the selection.
     */
    private void savePreferences() {
        SharedPreferences.Editor ed = context.getSharedPreferences("alarm_preferences",
                Context.MODE_PRIVATE).edit();
        ed.putBoolean("check_box_night", nightCheck.isChecked());
        ed.putBoolean("check_box_morning", morningCheck.isChecked());
        ed.putBoolean("check_box_afternoon", afternoonCheck.isChecked());
        ed.putBoolean("check_box_day_off", dayOffCheck.isChecked());
        ed.putString("textview_night", nightText.getText().toString());
        ed.putString("textview_morning", morningText.getText().toString());
        ed.putString("textview_afternoon", afternoonText.getText().toString());
        ed.putString("textview_day_off", dayOffText.getText().toString());
        ed.putInt("spinner_smena_int", indexOfShift(getSelectedShift()));
        ed.apply();
    }

    /**
     * Volume is saved separately, when the seek bar is released, not with the rest of the form.
     */
    private void saveVolume(){
        SharedPreferences.Editor ed = context.getSharedPreferences("alarm_preferences",
                Context.MODE_PRIVATE).edit();
        ed.putInt("seekbar_change", volume);
        ed.apply();
    }

    private void persistAlarms(){ new AlarmRepository(getActivity()).saveAlarms(alarms); }

    /**
     * Two-state icon used below Android 5: muted at zero, otherwise the alarm icon.
     */
    private void refreshVolumeIcon(){
        int resId = volume==0 ? R.drawable.ic_volume_not : R.drawable.ic_volume_alarm;
        volumeImage.setBackgroundResource(resId);
    }

    private void observeSoundChanges(){
        // Removing the earlier observer first keeps repeated picker openings from stacking
        // handlers on this fragment.
        MapHolder.getInstance().getMapData().removeObservers(this);
        MapHolder.getInstance().getMapData().observe(this, new Observer<Map<String, String>>() {
            @Override
            public void onChanged(Map<String, String> map) {
                if (map==null) { return; }
                String type = map.get("TYPE_SOUND");
                // Results for another sound type are ignored; a map without TYPE_SOUND is treated
                // as an alarm sound.
                if (type!=null && !type.equals("ALARM_SOUND")){ return; }

                // Сохраняем установленный звук:
                new Preferences(context).saveSound("ALARM_SOUND",
                        map.get("URI_SOUND"),map.get("TITLE_SOUND") );

                // The summary is refreshed from the just-saved preference, not from the map's
                // title.
                ringtoneSummary.setText(getRingtoneTitle());
            }
        });
    }

    /**
     * Replaces shiftNames with the letters of the scheme named in the activity intent.
     */
    private void loadShiftNames(){ shiftNames = new ShiftFactory(context).getShift(getShiftAbstractName()).getLetters(); }

    /**
     * Opens the sound picker preselected with the saved alarm sound; the result observer is
     * registered first, and the dialog is shown only if a fragment manager is available.
     */
    private void openRingtonePicker() {
        String ringtone = new Preferences(context).getSoundUri("ALARM_SOUND", RingtoneManager.TYPE_ALARM);
        Uri uri = Uri.parse(ringtone);
        observeSoundChanges();
        FragmentManager fragmentManager = getFragmentManager();
        DialogFragment soundPicker = SoundPickerFactory.create(uri, "ALARM_SOUND");
        if (fragmentManager != null) { soundPicker.show(fragmentManager, "TAG"); }
    }

    /**
     * Fills three containers with SettingsFragment instances through the platform fragment
     * manager; each instance carries its own name under the "setting" argument.
     */
    private void showPreferenceFragments(){
        FragmentTransaction fragmentTransaction = getActivity().getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.alarm_repeat_preference, createPreference(
                "alarm_repeat_pref"));
        fragmentTransaction.replace(R.id.alarm_night_preference, createPreference(
                "alarm_night_pref"));
        fragmentTransaction.replace(R.id.alarm_volume_preference, createPreference(
                "alarm_volume"));
        fragmentTransaction.commit();
    }

    private void setListeners(){
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        nightCheck.setOnCheckedChangeListener(this);
        morningCheck.setOnCheckedChangeListener(this);
        afternoonCheck.setOnCheckedChangeListener(this);
        dayOffCheck.setOnCheckedChangeListener(this);
        shiftSpinner.setOnItemSelectedListener(this);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        soundLayout.setOnClickListener(this);
    }

    /**
     * Converts the stored volume to a seek bar percentage and sets the matching icon; e.g. volume
     * 3 of max 7 gives 300/7 = 42 by integer division. Without an AudioManager the bar is left
     * unset, and on Android 5 and newer the icon reflects 0.
     */
    private void initVolume() {
        int p = 0;
        if (audioManager!=null) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            p = Math.abs((volume*100)/maxVolume);
            volumeSeekBar.setProgress(p);
        }
        // Below Android 5 the icon depends only on whether the volume is zero; from 5 on it
        // follows the percentage.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { refreshVolumeIcon(); }
        else { setVolumeIcon(p); }
    }

    /**
     * Builds the alarm list from the form; with no filled row nothing is persisted, the service is
     * not started, and a long toast reports that no alarms were set.
     */
    private void startAlarms(){
        if (!buildAlarms()) {
            alarms.clear();
            Toast.makeText(context, getString(R.string.alarm_clocks_not_installed),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Создаем Канал уведомлений. Это должно быть сделано раньше, чем посылаем Уведомление!
        // Только для версии Андроид 8 и выше:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { createNotificationChannel(); }

        // Persisted before the background lookup, so the repository already holds the new list.
        persistAlarms();

        // The next alarm is looked up off the main thread, in a copy the form cannot clear. The
        // result is posted to the main looper one second later, so the toast and the service start
        // run on the main thread.
        final List<AlarmData> scheduled = new ArrayList<>(alarms);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AlarmData nearestAlarm = new NextAlarmFinder(context, scheduled).findNextAlarm();
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (nearestAlarm!=null) {
                            // The service is started only when a next alarm exists; otherwise the
                            // toastNotHaveShift message is shown.
                            startAlarmService();
                            vibrate();
                        } else {
                            showNoShiftToast();
                        }
                    }
                }, 1000);
            }
        }).start();
    }

    private void startAlarmService(){ context.startService(serviceIntent()); }

    private void vibrate(){
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v!=null) v.vibrate(400);
    }

    /**
     * Stops the service only when the running-services scan finds ForegroundService.
     */
    private void stopAlarmService(){
        if (isServiceRunning(ForegroundService.class)) { context.stopService(serviceIntent()); }
    }

    /**
     * Sends the user to the overlay permission screen; the result comes back to onActivityResult
     * with request code 111.
     */
    private void requestOverlayPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Создаем Intent запроса на отображение Макета поверх других приложений:
            Intent i = new Intent( Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(i, 111);
        }
    }

    // Заполняем Массив. Графики Нужно вводить по порядку Следования. Функция возвращает:
    // True - Если есть хоть одна Строка Графика (а значит будет посылаться Уведомление!),
    // False - Если Списка нет совсем.
    private boolean buildAlarms(){

        // All alarms built in this pass share this shift key, taken from the spinner's current
        // item.
        shiftIndex = indexOfShift(getSelectedShift());
        // Set once any row has a time; rows are checked by their text, not their checkbox, so a
        // ticked row with no chosen time adds nothing.
        boolean b = false;

        // Очищаем Массив перед проверкой условий ввода в него Графика.
        alarms.clear();

        // Сначала проверяем строку Ночь:
        if (nightText.length()!=0) {
            // Заполняем поля Графика:
            alarms.add(buildAlarm("night", nightText));
            b = true;
        }

        // Вторая строка - Утро:
        if (morningText.length()!=0) {
            // Заполняем поля Графика:
            alarms.add(buildAlarm("morning", morningText));
            b = true;
        }

        // Третья строка - День:
        if (afternoonText.length()!=0) {
            // Заполняем поля Графика:
            alarms.add(buildAlarm("afternoon", afternoonText));
            b = true;
        }

        // И последняя строка - Выходной:
        if (dayOffText.length()!=0) {
            // Заполняем поля Графика:
            alarms.add(buildAlarm("dayoff", dayOffText));
            b = true;
        }
        return b;
    }

    /**
     * Shows the placeholder button instead of save while no row is ticked, so an empty form offers
     * no save action.
     */
    private void updateButtons(){ // Изменяет состояние Кнопок.
        if (!nightCheck.isChecked() & !morningCheck.isChecked() &
                !afternoonCheck.isChecked() & !dayOffCheck.isChecked()){
            saveButton.setVisibility(View.GONE);
            noAlarmButton.setVisibility(View.VISIBLE);
        } else {
            noAlarmButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
        }}

    // Задает исходное состояние элементов:
    private void resetForm() {
        // Unticking fires onCheckedChanged for each ticked box, which clears the same texts again
        // and updates the buttons.
        nightCheck.setChecked(false);
        nightText.setText(null);
        morningCheck.setChecked(false);
        morningText.setText(null);
        afternoonCheck.setChecked(false);
        afternoonText.setText(null);
        dayOffCheck.setChecked(false);
        dayOffText.setText(null);
        alarms.clear();
    }

    // Проверяет получил ли Прилложение исключение из под Оптимизации Батареии.
    // Возвращает true если приложение в списке игнорируемых приложений или версия Андроид ниже 6.
    private boolean hasBatteryExemption() {
        // Starts true, so Android versions below 6 count as exempt.
        boolean b = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) context.getSystemService( Context.POWER_SERVICE);
            // On Android 6 and newer, a missing PowerManager or a null getActivity() counts as not exempt.
            b = (pm!=null) && (getActivity() != null) &&
                    pm.isIgnoringBatteryOptimizations(getActivity().getPackageName());
        }
        return b;
    }

    /**
     * Creates the high-importance alarm channel; startAlarms calls it on Android 8 and newer
     * before the service is started.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager==null) { return; }

        NotificationChannel channel = new NotificationChannel("ALARM_CHANAL_ID", "Alarm Clock", NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Alarm Notification");
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this

        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Runs on each return to the screen, so the form, spinner, listeners and settings fragments
     * are rebuilt from saved state every time.
     */
    @Override
    public void onResume() {
        super.onResume();

        // On Android 10 and newer the overlay permission is requested whenever it is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!Settings.canDrawOverlays(getContext())) { requestOverlayPermission(); // Запрос разрешения:
            }}

        // Preferences are loaded before initVolume because it reads the restored volume.
        loadPreferences();
        initVolume();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_dropdown_item, getShiftOrder());
        shiftSpinner.setAdapter(adapter);

        // Listeners are attached after the saved states are restored, so on the first resume
        // restoring ticked rows does not open time pickers or the battery request.
        setListeners();
        updateButtons();
        showPreferenceFragments();
    }

    /**
     * Runs both for user ticks and for changes made in code, such as resetForm and the dismiss
     * handler in pickTime.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Сначала проверяем получил ли Приложение исключение на работу под Гибернацией:
        if (hasBatteryExemption()) {
            switch (compoundButton.getId()) {
                case R.id.checkBox_night:
                    // Проверяем состояние кнопки и отображаем TimePicker или удаляем время Графика:
                    if (isChecked) { pickTime(nightCheck, nightText); }
                    else { nightText.setText(null); }
                    break;

                case R.id.checkBox_morning:
                    // Проверяем состояние кнопки и отображаем TimePicker или удаляем время Графика:
                    if (isChecked) { pickTime(morningCheck, morningText); }
                    else { morningText.setText(null); }
                    break;

                case R.id.checkBox_afternoon:
                    // Проверяем состояние кнопки и отображаем TimePicker или удаляем время Графика:
                    if (isChecked) { pickTime(afternoonCheck, afternoonText); }
                    else { afternoonText.setText(null); }
                    break;

                case R.id.checkBox_dayoff:
                    // Проверяем состояние кнопки и отображаем TimePicker или удаляем время Графика:
                    if (isChecked) { pickTime(dayOffCheck, dayOffText); }
                     else { dayOffText.setText(null); }
                    break; }

        } else {
            // Если у приложения нет требуемого исключения - сбрасываем выбор
            // и вызываем активитю Настроек с требуемым запросом:
            resetForm();
            // Without the exemption every row is cleared, and a tick on Android 6 and newer opens
            // the system exemption request once (the unticks of resetForm come back here too).
            if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { requestBatteryExemption(); }
        }
        // Runs on both branches, so the save and placeholder buttons follow the current checkbox
        // states.
        updateButtons();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_delete_alarm: // Удаляет Графики.
                clearAlarm();
                break;

            case R.id.btn_save_alarm:
                saveAndSchedule();
                break;

            // The picker is opened 100 ms later through a Handler rather than directly in the
            // click.
            case R.id.sound_preference:
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openRingtonePicker();
                    }
                }, 100);
                break; }
    }

    /**
     * Styles the spinner's shown item (its first child view) in blue, size 26, bold serif; the
     * colour lookup passes a theme only on Android 6 and newer.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        int c = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ?
                context.getResources().getColor(R.color.colorBlue500) :
                context.getResources().getColor(R.color.colorBlue500, context.getTheme());
        ((TextView) adapterView.getChildAt(0)).setTextColor(c);
        ((TextView) adapterView.getChildAt(0)).setTextSize(26); // Размер текста в спинере.
        ((TextView) adapterView.getChildAt(0)).setTypeface(Typeface.SERIF, Typeface.BOLD);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    /**
     * Only the icon follows the drag; the volume itself changes when the touch ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Устанавливает иконку для сильных Версий Андроид (начиная с 5 Версии):
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { setVolumeIcon(progress); }
    }

    /**
     * Snaps the percentage to a whole stream step: with maxVolume 7, releasing at 50 gives volume
     * 350/100 = 3, and the bar moves to 300/7 = 42.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Реальная громкость:
        volume = Math.abs((seekBar.getProgress()*maxVolume)/100);
        // Прогресс в % :
        int p = Math.abs((volume*100)/maxVolume);
        // Меняем положение Ползунка после перетягивания для точного взаимного соответствия.
        volumeSeekBar.setProgress(p);

        // Сразу меняем Иконку при смене Громкости:
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { refreshVolumeIcon(); }
        // Applies the volume to the system alarm stream with FLAG_PLAY_SOUND, then stores it.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, AudioManager.FLAG_PLAY_SOUND);

        saveVolume();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) { }

    /**
     * Returns the key whose name equals the given shift, scanning every entry so the last match
     * wins; with no match it returns 1.
     */
    private int indexOfShift(String shift) {
        int key = 1;
        for (Map.Entry<Integer, String> entry : shiftNames.entrySet()) {
            if (entry.getValue().equals(shift)) {
                key = entry.getKey();
            }
        }
        return key; }

    /**
     * Zero-pads to two digits, e.g. 7 becomes "07", so times always fit the HH:MM layout that
     * fillAlarmTime reads.
     */
    private String twoDigits(int n){ return (n>=10) ? String.valueOf(n) : "0"+String.valueOf(n); }

    /**
     * Icon by percentage: 0 or less off, 1 to 29 low, 30 to 69 medium, 70 and up high.
     */
    private void setVolumeIcon(int volume){
        int resId = R.drawable.volume_off;
        if ((volume > 0) & (volume<30)) { resId = R.drawable.volume_low; }
        else if ((volume<70) & (volume>=30)) { resId = R.drawable.volume_medium; }
        else if (volume>=70){ resId = R.drawable.volume_high; }
        volumeImage.setBackgroundResource(resId);
    }

    /**
     * Looks up every view from the inflated layout; the ringtone title is shown at once from the
     * saved sound.
     */
    private void bindViews(View view){
        // Инициируем переменные:
        shiftSpinner = view.findViewById(R.id.spinner);
        saveButton = view.findViewById(R.id.btn_save_alarm);
        deleteButton = view.findViewById(R.id.btn_delete_alarm);
        noAlarmButton = view.findViewById(R.id.btn_null); // Кнопка-Заглушка (Не будит)
        nightText = view.findViewById(R.id.text_night_shift);
        morningText = view.findViewById(R.id.text_morning_shift);
        afternoonText = view.findViewById(R.id.text_afternoon_shift);
        dayOffText = view.findViewById(R.id.text_dayoff_shift);
        nightCheck = view.findViewById(R.id.checkBox_night);
        morningCheck = view.findViewById(R.id.checkBox_morning);
        afternoonCheck = view.findViewById(R.id.checkBox_afternoon);
        dayOffCheck = view.findViewById(R.id.checkBox_dayoff);
        volumeImage = view.findViewById(R.id.image_volume);
        volumeSeekBar = view.findViewById(R.id.seekbar_volume_alarm);
        soundLayout = view.findViewById(R.id.sound_preference); // Layout выбора мелодии.
        ringtoneSummary = view.findViewById(R.id.ringtone_summary);
        ringtoneSummary.setText(getRingtoneTitle());
    }

    /**
     * Returns a platform SettingsFragment that carries the given name under the "setting"
     * argument.
     */
    private android.app.Fragment createPreference(String fragment_name){
        PreferenceFragment p = new SettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putString ("setting", fragment_name);
        p.setArguments(bundle);
        return p;
    }

    @SuppressLint("UseSparseArrays")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Fields are set here, before bindViews, because getRingtoneTitle and the later callbacks
        // use context.
        selectedShift = 1;
        context = getActivity();
        shiftNames = new HashMap<>();
        alarms = new ArrayList<>();

        View view = inflater.inflate(R.layout.fragment_alarm, container, false);

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        bindViews(view);
        return view;
    }

    /**
     * Seeds a 12-hour picker with the current time, writes the picked time as HH:MM into the row,
     * and unticks the row if the dialog closes with no time set.
     */
    private void pickTime(final CheckBox checkBox, final TextView textView){
        // Получение текущего времени:
        Calendar calendar = Calendar.getInstance();
        alarmHour = calendar.get(Calendar.HOUR_OF_DAY);
        alarmMinute = calendar.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                alarmHour = hourOfDay;
                alarmMinute = minute;
                textView.setText(twoDigits(alarmHour)+":"+twoDigits(alarmMinute));
            }
        }, alarmHour, alarmMinute,false);

        timePickerDialog.show();
        timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Cancelling leaves the text empty, so the row's tick is removed; unticking then
                // clears the text again in onCheckedChanged.
                if (textView.length()==0) { // Если время не выбрано - отключаем Graphic Check Box.
                    checkBox.setChecked(false);
                }
            }
        });
        timePickerDialog.show();
    }

    // Заполняем поля графика:
    private AlarmData buildAlarm(String title, TextView textView){
        // Each alarm gets its time from the row text, the shift key chosen in buildAlarms, the row
        // name as title, and the shift name joined with the scheme name as time text.
        AlarmData alarm = new AlarmData();
        alarm = fillAlarmTime(alarm, textView);
        alarm.setDayOfWeek(shiftIndex);
        alarm.setTitle(title);
        alarm.setTimeText(getSelectedShift() + getShiftAbstractName());
        return alarm;}

    // Время берется из строки вида ЧЧ:ММ:
    private AlarmData fillAlarmTime(AlarmData alarmData, TextView textView){
        // Expects the HH:MM form written by pickTime: characters 0-1 are the hour and 3-4 the
        // minute, so "07:05" gives hour 7, minute 5.
        String timePlainText = textView.getText().toString();
        String h = String.valueOf(timePlainText.charAt(0)) + String.valueOf(timePlainText.charAt(1));
        String m = String.valueOf(timePlainText.charAt(3)) + String.valueOf(timePlainText.charAt(4));
        alarmData.setHour(Integer.parseInt(h));
        alarmData.setMinute(Integer.parseInt(m));
        return alarmData;}

    /**
     * Checks the services reported by ActivityManager.getRunningServices for one whose class name
     * matches.
     */
    private boolean isServiceRunning(Class<?> serviceClass){
        boolean running = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager!=null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                    Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    running = true; } }
        }
        return running; }

    // Для получения ответа от Активити вызываемой с помощью startActivityForResult():
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Если был запрос на разрешение отображения поверх других окон.
        // Проверяем Версию SDK (Разрешения появились с 6 Версии Андроид):
        if ((requestCode == 111) &
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            // Проверяем получено ли разрешение:
            if (Settings.canDrawOverlays(getContext())) { return; } // OK.
        }

        // Если был запрос с кодом 0:
        if (requestCode == 0) {
            // Проверяем задавал ли пользователь на поступающий запрос положительный ответ:
            if (resultCode == Activity.RESULT_OK) { saveAndSchedule(); }
        }
        // Вернуться в Родительскую Активити:
        if (getActivity()!=null) { getActivity().onBackPressed(); }
    }
}
