/*
 * Hosts a single screen fragment picked by the string extra "note" of the starting intent.
 * onCreate reads that key first and applies the alarm theme when it matches. It then inflates the
 * layout, starts the banner ad and asks createFragment for the fragment, which also adjusts the
 * action bar, title or banner colour for that screen. Back and Up navigation both go through
 * onBackPressed, which lets the note fragment intercept leaving.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvivia.atom.sport.graphic_shift.alarm.AlarmFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ActivityFragments extends AppCompatActivity {

    /**
     * Screen key read from the intent in onCreate; createFragment, applyTheme and onBackPressed
     * all branch on it, so it must be set before any of them run.
     */
    private String fragmentTag;
    private AdView adView;

    /**
     * Настройка ActionBar для фрагментов.
     */
    private void configureActionBar(int iconRes) {
        ActionBar bar = getSupportActionBar();
        if (bar == null) return;
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setDisplayUseLogoEnabled(true);
        bar.setIcon(iconRes);
        // The icon set above is shown in place of a title.
        bar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Фабрика фрагментов.
     */
    private Fragment createFragment() {
        // Each case returns a new fragment and applies its screen's decoration as a side effect;
        // an unknown key yields null.
        switch (fragmentTag) {
            case "fragment_note":
                NoteFragment noteFragment = new NoteFragment();
                LinearLayout bar = findViewById(R.id.fragment_baner);
                bar.setBackgroundResource(R.color.materialOrange);
                configureActionBar(R.drawable.notepad);
                return noteFragment;

            case "reference":
                setTitle(getResources().getString(R.string.help_activity));
                // Rebuilds the options menu for the newly chosen screen.
                invalidateOptionsMenu();
                return new ReferenceFragment();

            case "graphic_fragment":
                setTitle(getResources().getString(R.string.choice_of_schedule));
                invalidateOptionsMenu();
                return new GraphicListFragment();

            case "fragment_alarm":
                invalidateOptionsMenu();
                AlarmFragment alarmFragment = new AlarmFragment();
                configureActionBar(R.drawable.ic_alarm_clock_vas3);
                return alarmFragment;

            default:
                return null;
        }
    }

    /**
     * Извлекает параметр "note" из Intent.
     */
    private String getNoteFromIntent() {
        // Expects the intent to carry extras; the returned string is the screen key that
        // createFragment switches on.
        return getIntent().getExtras().getString("note");
    }

    /**
     * Инициализация и загрузка рекламы.
     */
    private void setupAds() {
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner stays hidden until the listener below reports a loaded ad, so a failed load
        // leaves no empty space.
        adView.setVisibility(View.GONE);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Применение темы в зависимости от фрагмента.
     */
    private void applyTheme() {
        if (fragmentTag.equals("fragment_alarm")) {
            setTheme(R.style.AlarmTheme);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the action bar Up arrow through the same back handling, so the note screen can
        // intercept it too.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (fragmentTag.equals("fragment_note")) {
            NoteFragment fragment = (NoteFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
            // A true result means the fragment has taken over the exit and the activity stays
            // open; false lets normal back navigation proceed.
            boolean handled = fragment.confirmSaveOnExit();
            if (handled) return;
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fragmentTag = getNoteFromIntent();

        // Must come before super.onCreate and setContentView, because a theme set after inflation
        // does not restyle views that already exist.
        applyTheme();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setupAds();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Called even on recreation so the action bar and title are set again, although the new
        // fragment is only added on a fresh start.
        Fragment fragment = createFragment();
        // After recreation the fragment manager restores the fragment shown before.
        if (savedInstanceState == null) ft.add(R.id.fragment_content, fragment);
        ft.commit();
    }
}
