package com.dorvivia.atom.sport.graphic_shift.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;

/**
 * The chosen sounds, kept as URI strings in the default preferences under their keys
 * ("ALARM_SOUND", "MEMO_SOUND").
 */
public class Preferences {
    private SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The stored URI, or the default sound of the RingtoneManager type when none is stored.
     */
    public String getSoundUri(String key, int type) {
        return preferences.getString(key, RingtoneManager.getDefaultUri(type).toString());
    }

    /**
     * The stored URI, or the default notification sound when none is stored.
     */
    public String getString(String key) {
        return getSoundUri(key, RingtoneManager.TYPE_NOTIFICATION);
    }

    /**
     * Only the URI is kept; the title is read from the ringtone when it is shown.
     */
    public void saveSound(String key, String uri, String title) {
        preferences.edit().putString(key, uri).apply();
    }
}
