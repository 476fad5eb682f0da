package com.dorvivia.atom.sport.graphic_shift;

import android.os.Bundle;

/**
 * Settings of a schedule: shows SettingsFragment with the "setting" extra it is started with.
 */
public class SettingsActivity extends AppCompatPrefActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsFragment fragment = new SettingsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("setting", getIntent().getStringExtra("setting"));
        fragment.setArguments(arguments);
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
