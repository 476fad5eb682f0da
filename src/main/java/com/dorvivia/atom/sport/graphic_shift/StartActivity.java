/*
 * Entry screen that shows either the schedule list or the help screen, chosen by the optional
 * "note" extra, and sets the action bar title to match. Without extras, or without that key, it
 * falls back to the schedule list.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class StartActivity extends AppCompatActivity {

    /**
     * Создает фрагмент на основе тега.
     *
     * @param tag Тег фрагмента.
     * @return Новый фрагмент.
     */
    private Fragment createFragment(String tag) {
        // Each case also sets its title; unknown tags return null.
        switch (tag) {
            case "graphic_fragment":
                GraphicListFragment graphicFragment = new GraphicListFragment();
                setTitleRes(R.string.choice_of_schedule);
                return graphicFragment;

            case "start_fragment":
                HelpFragment startFragment = new HelpFragment();
                setTitleRes(R.string.app_name);
                return startFragment;

            default:
                return null;
        }
    }

    /**
     * Устанавливает заголовок Activity по ресурсу.
     *
     * @param resId ID строкового ресурса.
     */
    private void setTitleRes(int resId) {
        ActionBar bar = getSupportActionBar();
        // Expects the activity theme to provide a support action bar.
        bar.setTitle(this.getResources().getString(resId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Bundle args = getIntent().getExtras();
        String tag = (args != null) ? args.getString("note") : null;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (tag == null) {
            tag = "graphic_fragment";
        }
        // The title is set on every creation, while the fragment is added only on a fresh start
        // because after recreation the fragment manager restores the previous one.
        Fragment fragment = createFragment(tag);
        if (savedInstanceState == null) ft.add(R.id.fragment_start, fragment);
        ft.commit();
    }
}
