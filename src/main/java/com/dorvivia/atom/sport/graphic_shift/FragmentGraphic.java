/*
 * Inflates the fragment_graphic layout without attaching it, leaving that to the fragment
 * framework; nothing else happens here.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentGraphic extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_graphic, container, false);
    }
}
