/*
 * Full-screen ringing screen for a fired alarm. onCreate picks a layout by pixel width, then wakes
 * and unlocks the screen, shows the time and shift from the launching Intent, loops the chosen
 * sound and hands volume to one of two AlarmController implementations. Stopping zeroes the repeat
 * counter, and snoozing puts a repeat flag on the service intent; both start ForegroundService and
 * finish. Two minutes without a choice, leaving the app or destruction all snooze, and
 * alarmStopped keeps these paths from running twice.
 */
package com.dorvivia.atom.sport.graphic_shift.alarm;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvivia.atom.sport.graphic_shift.ForegroundService;
import com.dorvivia.atom.sport.graphic_shift.PreferenceHelper;
import com.dorvivia.atom.sport.graphic_shift.R;

public class AlarmStopActivity extends AppCompatActivity {

    private AudioManager audioManager;
    private MediaPlayer player;
    private TextView stopButton;
    private TextView repeatText;
    private TextView timeText;
    private TextView shiftText;
    /**
     * Set by stopAlarm and snooze; the timeout, onDestroy and onUserLeaveHint snooze only while it
     * is false.
     */
    private boolean alarmStopped;
    private PowerManager.WakeLock wakeLock;
    private Intent serviceIntent;
    /**
     * Assigned in startAlarmSound, which onCreate reaches through startAlarm; onDestroy calls
     * setStopped and restore on it.
     */
    private AlarmController controller;

    /**
     * Marks the alarm handled, silences the player, resets the repeat counter to 0 and sends the
     * service intent without adding the repeat extra.
     */
    private void stopAlarm() {
        alarmStopped=true;
        player.stop();
        resetRepeatCount();
        stopServiceAndFinish();
    }

    private void snooze() {
        alarmStopped=true;
        player.stop();
        // shouldRepeat also updates the stored counter, so each snooze either advances or resets
        // it.
        serviceIntent.putExtra("repeat_alarm_clock", shouldRepeat());
        stopServiceAndFinish();
    }

    @SuppressLint("WakelockTimeout")
    private void acquireWakeLock() {

        PowerManager powerManager=(PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager!=null) {
            // SCREEN_BRIGHT_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when
            // acquired; it is held with no timeout until onDestroy releases it.
            wakeLock=powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    ,"com.dorvivia.atom.sport.project_a:alarm_stop_activity_wakeLock");
        }
        wakeLock.acquire();

        // From API 27 these activity methods replace the window flags; requestDismissKeyguard asks
        // the system to drop the lock screen, with no callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);

            KeyguardManager keyguardManager=(KeyguardManager)getSystemService(KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(this,null);
        }
        else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    |WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    private int getSavedVolume() {
        SharedPreferences preferences=getSharedPreferences("alarm_preferences", MODE_PRIVATE);
        // The stored seek bar value defaults to the alarm stream's maximum, so with no saved
        // setting the alarm rings at full volume.
        return preferences.getInt("seekbar_change", audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
    }

    private Uri getAlarmSoundUri() {
        String uriString= PreferenceHelper.getString(this, "ALARM_SOUND","");
        // An empty preference means no sound was chosen, so the system default alarm URI is used.
        if (uriString.equals("")) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        }
        else {
            return Uri.parse(uriString);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        stopButton=findViewById(R.id.btn_alarm_stop);
        repeatText=findViewById(R.id.text_repeat);
        TextView alarmClockTextView=findViewById(R.id.text_alarmclock);
        timeText=findViewById(R.id.text_time_alarm_activity);
        shiftText=findViewById(R.id.text_smenaName_alarmStopActivity);

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopAlarm();
            }
        });
        // Touch is handled by hand to show a pressed colour on ACTION_DOWN and snooze on
        // ACTION_UP; returning true keeps the later events of the gesture coming to this listener.
        repeatText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action=motionEvent.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        repeatText.setBackgroundColor(getResources().getColor(R.color.colorGray800));
                        break;
                }
                if (action==MotionEvent.ACTION_UP) {
                    repeatText.setBackgroundColor(getResources().getColor(R.color.colorAlarmPhone));
                    snooze();
                }
                return true;
            }
        });

        applyTypeface(timeText);
        applyTypeface(alarmClockTextView);
        applyTypeface(shiftText);
        applyTypeface(repeatText);
        applyTypeface(stopButton);
    }

    private void hideSystemUi() {
        View rootView=getWindow().getDecorView();
        // IMMERSIVE_STICKY needs API 19; older devices only hide the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        else {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void releasePlayer() {
        if (player!=null) {
            // Setting the reference to null after release makes a repeat call skip the block.
            try {
                player.release(); player=null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the alarm stream once to the saved volume; setStopped and restore do nothing.
     */
    private class FixedVolumeController implements AlarmController {
        private int volume;
        AudioManager audioManager;

        @Override
        public void start() {
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }

        @Override
        public void setStopped(boolean stopped) {

        }

        @Override
        public void restore() {

        }

        private FixedVolumeController(int volume, AudioManager audioManager) {
            this.volume=volume;
            this.audioManager=audioManager;
        }
    }

    /**
     * Drops the alarm stream to 0 in the constructor and raises it one step every 3 seconds toward
     * the saved volume; restore puts the saved volume back on exit.
     */
    private class RampVolumeController implements AlarmController {

        private int volume;
        private boolean stopped;
        private AudioManager audioManager;

        @Override
        public void restore() {
           audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }

        @Override
        public void setStopped(boolean stopped) {
            this.stopped=stopped;
        }

        private RampVolumeController(int volume, AudioManager audioManager) {
            this.volume=volume;
            this.audioManager=audioManager;
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }

        @Override
        public void start() {
            // The volume is read right after each raise, and another step is posted only while not
            // stopped and that reading is below the target: with target 5 the stream goes 1, 2, 3,
            // 4, 5 at 0, 3, 6, 9 and 12 seconds, and the reading of 5 ends the chain.
            audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            int currentVolume=audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            // new Handler() binds to the calling thread's looper, here the main thread via
            // onCreate.
            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!stopped & currentVolume < volume) {
                        start();
                    }
                }
            },3000);
        }
    }

    /**
     * Returns whether the service should repeat the alarm. A repeat preference of "0" disables
     * repeats (default "5"). Otherwise the counter repeat_int goes from 0 to 1, then to 2, each
     * time returning true; at 2 it is reset to 0 and false is returned, so at most two repeats
     * follow in a row.
     */
    private boolean shouldRepeat() {
        boolean repeatDisabled=PreferenceHelper.getString(this, getResources().getString(R.string.pr_key_repeat_alarm), "5").equals("0");
        boolean repeat=false;
        if (!repeatDisabled) {
            int repeatInt= PreferenceHelper.getInt(this,"repeat_int",0);
            if (repeatInt==2) {
                resetRepeatCount();
            }
            else {
                repeat=true;
                repeatInt++;
                PreferenceHelper.putInt(this,"repeat_int",repeatInt);
            }
        }
        return repeat;
    }

    private void startAlarmSound() {
        // Errors while preparing or starting playback are only printed; the volume controller is
        // still set up below.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        player=new MediaPlayer();
        try {
            player.setLooping(true);
            player.setDataSource(this,getAlarmSoundUri());
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.prepare();
            player.start();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // The clever-volume preference picks the ramp; otherwise the fixed volume is applied at
        // once.
        boolean enableCleverVolume=PreferenceHelper.getBoolean(this,getString(R.string.pr_key_alarmclock_volume),false);
        if (enableCleverVolume) {
            controller=new RampVolumeController(getSavedVolume(), audioManager);
        }
        else {
            controller= new FixedVolumeController(getSavedVolume(), audioManager);
        }
        controller.start();
    }

    private void resetRepeatCount() {
        PreferenceHelper.putInt(this,"repeat_int", 0);
    }

    private void showShiftInfo() {
        Intent intent = getIntent();
        if (intent == null) return;
        String timeTextString = intent.getStringExtra("time_alarm");
        String smenaForTextView= intent.getStringExtra("smena_name");
        // A missing smena_name extra shows as "null" after the shift label.
        String smenaString=getResources().getString(R.string.shift)+" "+ smenaForTextView;
        shiftText.setText(smenaString);
        timeText.setText(timeTextString);
    }

    private void startPulseAnimation() {
        // The stop button pulses up to 1.5 times its size and back, the time text only to 1.05,
        // both over 1000 ms.
        PropertyValuesHolder scalePropertyX=PropertyValuesHolder.ofFloat(View.SCALE_X,1f, 1.5f, 1f);
        PropertyValuesHolder scalePropertyY=PropertyValuesHolder.ofFloat(View.SCALE_Y,1f, 1.5f, 1f);
        ObjectAnimator buttonAnimator=ObjectAnimator.ofPropertyValuesHolder(stopButton, scalePropertyX,scalePropertyY);

        PropertyValuesHolder scalePropertyXTime=PropertyValuesHolder.ofFloat(View.SCALE_X,1f, 1.05f, 1f);
        PropertyValuesHolder scalePropertyYTime=PropertyValuesHolder.ofFloat(View.SCALE_Y,1f, 1.05f, 1f);
        ObjectAnimator timeAnimator=ObjectAnimator.ofPropertyValuesHolder(timeText, scalePropertyXTime, scalePropertyYTime);
        buttonAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Restarting on end makes the pulse loop until the activity is destroyed. Only
                // the button animator carries the listener; the time animator is restarted
                // alongside it.
                if (!isDestroyed()) startPulseAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        buttonAnimator.setDuration(1000);
        buttonAnimator.start();
        timeAnimator.setDuration(1000);
        timeAnimator.start();
    }

    private void startAlarm() {
        acquireWakeLock();
        showShiftInfo();
        startAlarmSound();
        Handler handler=new Handler();
        // After 120000 ms (two minutes) an unanswered alarm is snoozed; finish is called even if
        // it was already stopped.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!alarmStopped) {
                        snooze();
                    }
                    finish();
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, 120000);
    }

    private void stopServiceAndFinish() {
        // startService and finish run on a new thread rather than the caller's thread.
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                startService(serviceIntent);
                finish();
            }
        });
        thread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics displayMetrics=getResources().getDisplayMetrics();
        int displayWidth=displayMetrics.widthPixels;
        // widthPixels counts raw pixels, not dp, so the small layout is used only for screens
        // under 600 physical pixels wide.
        if (displayWidth<600) {
            setContentView(R.layout.activity_alarmclock_stop_small);
        }
        else {
            setContentView(R.layout.activity_alarmclock_stop);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        serviceIntent = new Intent(AlarmStopActivity.this, ForegroundService.class);
        hideSystemUi();
        initViews();
        startPulseAnimation();
        // startAlarm must follow initViews because showShiftInfo writes into the views found
        // there.
        startAlarm();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends any volume ramp before restoring the saved level, so a pending step cannot raise it
        // again afterwards.
        controller.setStopped(true);
        controller.restore();
        // Closing the screen without a choice counts as a snooze.
        if (!alarmStopped) {
            snooze();
        }
        if (wakeLock!=null) {
            wakeLock.release();
        }
        releasePlayer();
    }

    @Override
    protected void onUserLeaveHint() {
        // Pressing Home or switching apps snoozes an alarm not yet stopped or snoozed.
        if (!alarmStopped) snooze();
        super.onUserLeaveHint();
    }

    /**
     * Volume behavior while ringing: start begins it, setStopped ends any ramp and restore resets
     * the stream on exit.
     */
    private interface AlarmController {
        void start();
        void setStopped(boolean stopped);
        void restore();
    }

    private void applyTypeface(TextView textView) {
        // The font asset is loaded again for each view it is applied to.
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "linLibertine_aS.ttf"));
    }
}
