/*
 * Handles alarm broadcasts. Boot, power-connection, package-replaced and the custom start action
 * start ForegroundService when no instance of it is listed as running. The custom alarm action
 * loads the stored AlarmData off the main thread and opens AlarmStopActivity with the formatted
 * time and shift letter. Null-pointer and illegal-state failures rerun onReceive up to three
 * times, counted in a per-instance field.
 */
package com.dorvivia.atom.sport.graphic_shift.alarm;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dorvivia.atom.sport.graphic_shift.AlarmData;
import com.dorvivia.atom.sport.graphic_shift.ForegroundService;
import com.dorvivia.atom.sport.graphic_shift.ObjectStore;

public class AlarmReceiver extends BroadcastReceiver {

    private Context context;
    private String shiftLetter;
    private String timeText;
    /**
     * Counts onReceive retries on this receiver instance; no shown code resets it, so the
     * three-retry limit covers the instance's lifetime.
     */
    private int retryCount=0;
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            this.context= context;
            if (intent.getAction()!=null
                    && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
                    || intent.getAction().equals("start_alarm_service")
                    || intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)
                    || intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)
                    || intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                // Checking first avoids sending another start request while the service is already
                // listed as running.
                if (!isServiceRunning(ForegroundService.class)) {
                    startForegroundService();
                }
            } else if (intent.getAction().equals("sport.atom.droid.action_alarm")) {
                showAlarmStop();
            }
        }
        //Повторяем попытку не более 3 раз
        catch (NullPointerException e) {
            // On a null pointer or illegal state, onReceive runs again with the same arguments.
            // After three retries the error is printed and the broadcast is dropped.
            if (retryCount==3) { e.printStackTrace(); return; }
            retryCount++; onReceive(context, intent);
        }
        catch (IllegalStateException e) {
            if (retryCount==3) { e.printStackTrace(); return; }
            retryCount++; onReceive(context, intent);
        }
    }

    private void startForegroundService() {
        Intent intent = new Intent(context, ForegroundService.class);
        context.startService(intent);
    }

    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null ActivityManager makes the service count as not running, so it gets started.
        if (manager == null) return false;
        // Scans every running service the call returns, matching by fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void showAlarmStop() {
        // Loading from ObjectStore runs on a background thread; the activity start is posted back
        // to the main looper.
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {

                AlarmData externalData=new AlarmData();
                ObjectStore<AlarmData> objectStore=new ObjectStore<AlarmData>(context,"timercontent_alarm", externalData);
                // The loaded object replaces the empty one; hour and minute are then padded to two
                // digits, so 7 and 5 become "07:05".
                externalData = objectStore.load();
                int hour=externalData.getHour();
                int minute=externalData.getMinute();
                String hourText=formatTwoDigits(hour);
                String minuteText=formatTwoDigits(minute);
                // A null or empty time text throws here on the worker thread, where onReceive's
                // retry handlers do not apply.
                shiftLetter=String.valueOf(externalData.getTimeText().charAt(0));

                timeText=hourText+":"+minuteText;
                //Зайти в основной поток
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent alarmStop=new Intent(context, AlarmStopActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a
                            // receiver context, not an activity.
                            alarmStop.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            alarmStop.putExtra("time_alarm", timeText);
                            alarmStop.putExtra("smena_name", shiftLetter);
                            context.startActivity(alarmStop);
                        }
                        catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Values below 10 get one leading zero: 5 gives "05", 12 stays "12".
     */
    private String formatTwoDigits(int value) {
        if (value>9) {
            return String.valueOf(value);
        }
        else {
            return "0"+String.valueOf(value);
        }
    }
}
