/*
 * Shows a single help card that pulses with a scale animation; tapping the card greys it, opens
 * ActivityFragments with the extra "note" set to "reference" and finishes the hosting activity.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class HelpFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_start, container, false);
        CardView helpCardView=view.findViewById(R.id.card_help);
        helpCardView.setOnClickListener(this);
        // The card is set to white each time the view is created, so the grey set on tap does not
        // carry over to a recreated view.
        helpCardView.setCardBackgroundColor(Color.WHITE);
        startCardAnimation(helpCardView);
        return view;
    }
    @Override
    public void onClick(View view) {
        // A detached fragment has no activity to build the Intent from or to finish, so the tap is
        // ignored.
        if (getActivity()==null) return;
        CardView cardView=(CardView)view;
        cardView.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grayLight));
        Intent intentShow=new Intent(getActivity(), ActivityFragments.class);
        intentShow.putExtra("note","reference");
        startActivity(intentShow);
        getActivity().finish();
    }

    private void startCardAnimation(CardView cardView) {
        Animation animation= AnimationUtils.loadAnimation(getActivity(), R.anim.myscale);
        // Replaces the duration from the myscale resource with 3000 ms.
        animation.setDuration(3000);
        cardView.setAnimation(animation);
    }
}
