/*
 * Builds a preference screen whose XML is chosen by the "setting" argument, and shows each bound
 * preference's current value as its summary. bindPreference attaches one shared listener and calls
 * it right away with the stored value, so summaries and icons are correct from the start and
 * follow later changes. The alarm arguments load a single-purpose screen and return after binding
 * at most one preference. Any other non-null argument loads a general screen and binds the common
 * set of keys.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsFragment extends PreferenceFragment {

    /**
     * Always returns true, so every new value is stored; the listener only updates what the screen
     * shows.
     */
    private Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String value = newValue.toString();

            // Для listPreference установить содержание
            if (preference instanceof ListPreference){
                ListPreference listPreference = (ListPreference)preference;
                // A list preference shows the entry label matching the value, not the raw value; a
                // value not among the entries clears the summary.
                int prefIndex = listPreference.findIndexOfValue(value);
                if (prefIndex >= 0){
                    preference.setSummary(listPreference.getEntries()[prefIndex]);
                }else {
                    preference.setSummary(null);
                }
                // For "sizeKletka" the icon follows entry index 0, 1 or 2; any other index leaves
                // the icon as it was.
                if (preference.getKey().equals("sizeKletka")) {
                    switch (prefIndex){
                        case 0:
                            preference.setIcon(R.drawable.view_white_round);
                            break;
                        case 1:
                            preference.setIcon(R.drawable.view_white);
                            break;
                        case 2:
                            preference.setIcon(R.drawable.view_white_smoll);
                            break;
                    }
                }else if (preference.getKey().equals("noteMenu")){
                    switch (prefIndex){
                        case 0:
                            // At index 0, an existing icon is swapped for icon_null instead of
                            // being removed, while a preference without an icon stays without one.
                            if (preference.getIcon() != null){
                                preference.setIcon(R.drawable.icon_null);
                            }else {
                                preference.setIcon(null);
                            }
                            break;
                        case 1:
                            preference.setIcon(R.drawable.ic_action_save_black);
                            break;
                        case 2:
                            preference.setIcon(R.drawable.save_delete_new);
                            break;
                    }
                }

            }else {
                // Non-list preferences, such as text fields, show the raw value as their summary.
                preference.setSummary(value);
            }

            return true;
        }
    };

    private void bindPreference(Preference pref){
        pref.setOnPreferenceChangeListener(changeListener);

        // Reads the stored value as a string, default "". A null pref throws NullPointerException
        // at the listener call above, and onCreate catches it by finishing the activity.
        changeListener.onPreferenceChange(pref, PreferenceManager.getDefaultSharedPreferences(pref.getContext())
                .getString(pref.getKey(), ""));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            // With no arguments, getArguments returns null and this line throws
            // NullPointerException, which the catch below handles.
            String settings = getArguments().getString("setting");

            if (settings != null){
                // The alarm screens return right after loading, so the common bindings below are
                // skipped for them; alarm_volume binds nothing.
                if (settings.equals("alarm_repeat_pref")) {
                    addPreferencesFromResource(R.xml.repeat_preferences);

                    bindPreference(findPreference(getString(R.string.pr_key_repeat_alarm)));
                    return;
                }else if (settings.equals("alarm_night_pref")){
                    addPreferencesFromResource(R.xml.night_preference);

                    bindPreference(findPreference(getString(R.string.pr_key_night_pref)));
                    return;
                }else if (settings.equals("alarm_volume")) {
                    addPreferencesFromResource(R.xml.alarm_volume_preference);
                    return;
                }else if (settings.equals("Personal") || settings.equals("BUILD")) {
                    addPreferencesFromResource(R.xml.preferences_personal);
                }else if (settings.equals("ROSTAES")) {
                    addPreferencesFromResource(R.xml.preferences_rostaes);
                }else {
                    addPreferencesFromResource(R.xml.preferences);
                }
            }
            // Привязка слушателей к настройкам
            // Для текстовых полей вывод текущих данных. Для listPreference вывод заголовков.
            Preference pref = findPreference("prefTextSize");
            bindPreference(pref);
            bindPreference(findPreference("prefDataSize"));
            bindPreference(findPreference("prefNoteSize"));
            bindPreference(findPreference(getString(R.string.pr_key_MetkaDuration)));
            bindPreference(findPreference(getString(R.string.pr_key_prefNoteMenu)));
            bindPreference(findPreference(getString(R.string.pr_key_sizeKletka)));
        }catch (NullPointerException x){
            getActivity().finish();
        }

    }
}
