package com.dorvivia.atom.sport.graphic_shift.sound;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dorvivia.atom.sport.graphic_shift.MapHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the sound picker: a dialog listing the device's sounds of one kind, the default sound
 * first, with the current one checked. The chosen sound is posted to MapHolder as TYPE_SOUND,
 * URI_SOUND and TITLE_SOUND.
 */
public class SoundPickerFactory {

    public static DialogFragment create(Uri current, String type) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("uri", current);
        arguments.putString("type", type);
        SoundPicker picker = new SoundPicker();
        picker.setArguments(arguments);
        return picker;
    }

    public static class SoundPicker extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String type = getArguments().getString("type");
            Uri current = getArguments().getParcelable("uri");
            // "ALARM_SOUND" lists alarm tones, any other key notification sounds.
            int kind = type.equals("ALARM_SOUND") ? RingtoneManager.TYPE_ALARM
                    : RingtoneManager.TYPE_NOTIFICATION;
            final List<Uri> uris = new ArrayList<>();
            final List<String> titles = new ArrayList<>();
            Uri defaultUri = RingtoneManager.getDefaultUri(kind);
            uris.add(defaultUri);
            titles.add(RingtoneManager.getRingtone(getActivity(), defaultUri).getTitle(getActivity()));

            RingtoneManager ringtoneManager = new RingtoneManager(getActivity());
            ringtoneManager.setType(kind);
            Cursor cursor = ringtoneManager.getCursor();
            while (cursor != null && cursor.moveToNext()) {
                uris.add(ringtoneManager.getRingtoneUri(cursor.getPosition()));
                titles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
            }

            return new AlertDialog.Builder(getActivity())
                    .setSingleChoiceItems(titles.toArray(new String[0]), uris.indexOf(current),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Map<String, String> sound = new HashMap<>();
                                    sound.put("TYPE_SOUND", type);
                                    sound.put("URI_SOUND", uris.get(which).toString());
                                    sound.put("TITLE_SOUND", titles.get(which));
                                    MapHolder.getInstance().setMapData(sound);
                                    dismiss();
                                }
                            })
                    .create();
        }
    }
}
