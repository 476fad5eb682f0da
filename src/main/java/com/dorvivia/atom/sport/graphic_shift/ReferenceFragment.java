/*
 * Fills a fixed list of help TextViews from one raw text resource chosen by device language. The
 * resource is read as a single character stream: each '*' ends the text of the next view in list
 * order. Newlines in the file are dropped and '#' becomes a line break. The order of ids added in
 * onCreateView must match the order of sections in both resources.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class ReferenceFragment extends Fragment {

    /**
     * Filled in onCreateView in section order, and read in that same order by loadReferenceText,
     * which gives each view the next section.
     */
    ArrayList<TextView> textViews;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textViews = new ArrayList<>();
        View v = inflater.inflate(R.layout.fragment_reference, container, false);
        textViews.add(v.findViewById(R.id.text_reference_1));
        textViews.add(v.findViewById(R.id.text_reference_2));
        textViews.add(v.findViewById(R.id.text_reference_2_1));
        textViews.add(v.findViewById(R.id.text_reference_2_2));
        textViews.add(v.findViewById(R.id.text_reference_2_3));
        textViews.add(v.findViewById(R.id.text_reference_2_4));
        textViews.add(v.findViewById(R.id.text_reference_3));
        textViews.add(v.findViewById(R.id.text_reference_4));
        textViews.add(v.findViewById(R.id.text_reference_5));
        textViews.add(v.findViewById(R.id.text_reference_6));
        textViews.add(v.findViewById(R.id.text_reference_7));
        textViews.add(v.findViewById(R.id.text_reference_8));
        textViews.add(v.findViewById(R.id.text_reference_9));
        textViews.add(v.findViewById(R.id.text_reference_10));
        textViews.add(v.findViewById(R.id.text_reference_11));
        textViews.add(v.findViewById(R.id.text_reference_12));
        textViews.add(v.findViewById(R.id.text_reference_12_1));

        loadReferenceText();

        return v;
    }

    private void loadReferenceText(){

        BufferedReader br = null;
        final Locale locale = Locale.getDefault();
        final String language = locale.getLanguage();
        int r;
        // Russian and Ukrainian locales get R.raw.graphic; every other language gets
        // R.raw.graphic_en.
        if (language.equals("ru") || language.equals("uk")){
            r = R.raw.graphic;
        }else {
            r = R.raw.graphic_en;
        }
        try {
            br = new BufferedReader(new InputStreamReader(getResources().openRawResource(r)));
            for (TextView view: textViews) {
                final char END_MARK = '*';
                final char LINE_RETURN = '\n';
                final char LINE_RETURN_CHAR = '#';
                StringBuffer buffer = new StringBuffer();
                char x;
                // Characters up to the next '*' make one section. For example, "Line one#Line
                // two*" sets the view to two lines, "Line one" and "Line two".
                while ((x = (char)br.read()) != END_MARK){
                    // Line endings in the file are skipped, so the source text can be wrapped
                    // freely, and only '#' produces a break in the view.
                    if (x != LINE_RETURN) {
                        if (x == LINE_RETURN_CHAR){
                            x = LINE_RETURN;
                        }
                        buffer.append(x);
                    }
                }

                view.setText(buffer.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // The reader wraps the raw resource stream, so closing it also releases the resource.
            if (br != null){
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
