/*
 * Shows a scrolling list of shift schedules and hands the chosen one back to the activity that
 * opened it. initShifts builds the list and onCreateView gives it to a GraphicAdapter. The click
 * listener reads the label at the clicked position from the same list, puts it in the result
 * intent under "listShift", and finishes the host activity.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class GraphicListFragment extends Fragment {
    private ArrayList<GraphicItem> shifts;

    /**
     * The list is rebuilt on each onCreateView. The first entry is the personal schedule, whose
     * title can be renamed through preferences. Each label is the value the caller receives when
     * that row is chosen.
     */
    private void initShifts(){
        shifts = new ArrayList<>();

        shifts.add(new GraphicItem(R.mipmap.ic_launcher_blue, loadPersonalName(), "Personal"));
        shifts.add(new GraphicItem(R.drawable.znpp, getString(R.string.zaes), "ZAES"));
        shifts.add(new GraphicItem(R.drawable.zates, getString(R.string.zates), "ZTES"));
        shifts.add(new GraphicItem(R.drawable.kuaes, getString(R.string.kaes), "KAES"));
        shifts.add(new GraphicItem(R.drawable.nvaes, getString(R.string.nvaes), "NVAES"));
        shifts.add(new GraphicItem(R.drawable.rovaes, getString(R.string.raes), "RAES"));
        shifts.add(new GraphicItem(R.drawable.rostaes, getString(R.string.rostaes), "ROSTAES"));
        shifts.add(new GraphicItem(R.drawable.haes, getString(R.string.haes), "HAES"));
        shifts.add(new GraphicItem(R.drawable.yuaes, getString(R.string.yuaes), "YUAES"));
    }

    /**
     * Reads the "graphic_name" preference with "" as the default, so an unset or empty value falls
     * back to the string resource and the first row never has a blank title.
     */
    private String loadPersonalName(){
        String personalName = PreferenceHelper.getString(getActivity(), "graphic_name", "");

        if (personalName.equals("")) {

            personalName = getString(R.string.personal);

        }

        return personalName;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Get the RecyclerView
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(
                R.layout.fragment_recycler, container, false);

        // Create an adapter
        initShifts();
        // initShifts has just run, so shifts is filled before the adapter and the click listener
        // use it.
        GraphicAdapter adapter = new GraphicAdapter(shifts);

        // Attach the adapter to the recyclerview to populate items
        recyclerView.setAdapter(adapter);
        // Set layout manager to position the items
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter.setOnItemClickListener(new GraphicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The intent carries the label, such as "Personal" for position 0. RESULT_OK lets
                // the calling activity read it when its result arrives.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("listShift", shifts.get(position).getLabel());

                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();


            }
        });

        // Return the recyclerview representing this view
        return recyclerView;

    }
}
