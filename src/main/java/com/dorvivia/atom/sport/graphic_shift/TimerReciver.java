/*
 * Handles two kinds of broadcasts for note timers. System boot, replacement of this app and the
 * custom "START_TIMER_SERVICE" action make it reload every stored note through NoteReader and
 * schedule each again with AlarmScheduler. The "timerOn" action shows a notification with the note
 * text from the "editText" extra. Before Android 5 that notification is built by the legacy method
 * with an id from "timer_id"; later versions share postNotification, on Android 8 and later
 * through a channel tied to the chosen sound. Each onReceive stores context, text and sound in
 * fields that the helpers then read.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import com.dorvivia.atom.sport.graphic_shift.database.NoteReader;
import com.dorvivia.atom.sport.graphic_shift.sound.Preferences;

import java.util.HashMap;

public class TimerReciver extends BroadcastReceiver {
    /**
     * Set at the start of each onReceive; every helper relies on it.
     */
    private Context context;
    private String text;
    private Preferences preferences;
    /**
     * Parsed from the "MEMO_SOUND" preference on each "timerOn" broadcast.
     */
    private Uri sound;


    private HashMap<String, AlarmData> loadTimers() {
        NoteReader noteReader = new NoteReader(context);
        // Only the values of the returned map are used, by rescheduleAll.
        return noteReader.loadNotes(new DateTimeComparator());
    }

    private void showNotification() {
        NotificationCompat.Builder builder;
        NotificationManager notificationManager;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager = context.getSystemService(NotificationManager.class);
                // The channel id is the sound's path, so each distinct sound gets its own channel;
                // on Android 8 and later a channel's sound cannot be changed once it is created.
                NotificationChannel channel = new NotificationChannel(sound.getPath(),
                        context.getString(R.string.notifi_ticker), NotificationManager.IMPORTANCE_HIGH);
                channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                notificationManager.createNotificationChannel(channel);
                builder = new NotificationCompat.Builder(context, sound.getPath());
                postNotification(notificationManager, builder);
            } else {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                builder = new NotificationCompat.Builder(context);
                postNotification(notificationManager, builder);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void rescheduleTimers() {
        // Posts the reload to the current thread's looper, so it runs after onReceive has
        // returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, AlarmData> timers = loadTimers();
                rescheduleAll(timers);

            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getAction();
        // Broadcasts without an action are ignored.
        if (action == null)
            return;

        // After boot, an app update or an explicit start request the timers have to be set again.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)
                || action.equals("START_TIMER_SERVICE") ||
                action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            rescheduleTimers();
        } else if (action.equals("timerOn")) {
            preferences = new Preferences(context);
            // Read before the version branch because both notification paths play this sound.
            sound = Uri.parse(preferences.getString("MEMO_SOUND"));
            text = intent.getStringExtra("editText");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                showLegacyNotification(intent);
            } else {
                showNotification();
            }
        }
    }

    private void rescheduleAll(HashMap<String, AlarmData> timers) {
        for (AlarmData timer : timers.values()) {
            AlarmScheduler scheduler = new AlarmScheduler(context);
            // Every stored note is passed to a fresh scheduler, whatever its content.
            scheduler.scheduleAlarm(timer);
        }
    }

    private void postNotification(NotificationManager manager, NotificationCompat.Builder builder) {
        PendingIntent pendingIntent = buildContentIntent();
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_notification_white);
        builder.setContentTitle(context.getResources().getString(R.string.notifi_ticker));
        builder.setContentText(text);
        builder.setColor(Color.BLUE);
        // Blue light, 750 ms on and 750 ms off.
        builder.setLights(Color.BLUE, 750, 750);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setAutoCancel(true);
        // From Android 8 the channel decides the sound, so the builder sound is set only on older
        // versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setSound(sound);
        }
        Notification notification = builder.build();
        // The fixed id 1 means each new timer notification on this path replaces the previous one.
        manager.notify(1, notification);
    }

    private void showLegacyNotification(Intent intent) {
        Resources resources = context.getResources();
        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
        notification.setContentIntent(contentIntent);
        notification.setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher_blue));
        notification.setTicker(resources.getString(R.string.notifi_ticker));
        notification.setContentTitle(resources.getString(R.string.notifi_ticker));
        notification.setAutoCancel(true);
        notification.setPriority(NotificationCompat.PRIORITY_MAX);
        notification.setWhen(System.currentTimeMillis());
        String editText = intent.getStringExtra("editText");
        if (editText != null)
            notification.setContentText(editText);
        notification.setSmallIcon(R.drawable.ic_action_notification);
        notification.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        notification.setLights(Color.BLUE, 750, 750);
        notification.setSound(sound);
        Notification notifi = notification.build();
        NotificationManager notMan = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from the broadcast, so notifications for different timers stay separate on
        // this path.
        String idTimer = intent.getStringExtra("timer_id");
        if (notMan != null)
            notMan.notify(Integer.parseInt(idTimer), notifi);
    }

    private PendingIntent buildContentIntent() {
        // The stack builder object will contain an artificial back stack for
        // the
        // started Activity.
        // This ensures that navigating backward from the Activity leads out of
        // your application to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder
                .create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(MainActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(new Intent(context, MainActivity.class));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for all these
        // notifications and refreshes its extras each time.
        return stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
