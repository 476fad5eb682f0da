/*
 * Shows a list of GraphicItem entries as cards, each with an image and a name, and reports taps
 * through an optional OnItemClickListener. onCreateViewHolder inflates each card and stores the
 * parent's Context, which highlightView later needs to resolve its gray color, so highlighting
 * relies on a holder having been created first. onBindViewHolder fills a card from the item at its
 * position and wires a click handler and a touch handler that both call highlightView.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

// class GraphicAdapter is the Adapter class for RecyclerView
public class GraphicAdapter extends RecyclerView.Adapter<GraphicAdapter.GraphicViewHolder> {

    /**
     * The caller's list itself, not a copy; binding and getItemCount read it directly.
     */
    private ArrayList<GraphicItem> items;
    /**
     * May stay null; a click then only highlights the card.
     */
    private OnItemClickListener listener;
    private Context context;

    interface OnItemClickListener
    {
        void onItemClick(int position);
    }

    /**
     * Keeps the inflated CardView so binding can find its image and name children.
     */
    public static class GraphicViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        public GraphicViewHolder(CardView v) {
            super(v);
            cardView = v;

        }
    }

    public GraphicAdapter(ArrayList<GraphicItem> exampleList) {
        items = exampleList;
    }
    /**
     * Each bind replaces both listeners on the card, so a recycled card does not keep handlers
     * from its earlier position; the click handler reports the position captured at bind time.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(GraphicViewHolder holder, final int position) {
        final CardView cardView = holder.cardView;
        ImageView imageView = cardView.findViewById(R.id.image);
        imageView.setImageResource(items.get(position).getImageResource());
        TextView textView = cardView.findViewById(R.id.graphic_name);
        textView.setText(items.get(position).getName());
        cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                highlightView(v);
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        // Touch down turns the card gray, and ACTION_UP or ACTION_CANCEL restores white; a click
        // then grays it again. Returning false lets the click listener still fire.
        cardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    highlightView(v);
                }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    CardView cardView = (CardView) v;
                    cardView.setCardBackgroundColor(Color.WHITE);
                }
                return false;
            }
        });
    }

    @Override
    public GraphicAdapter.GraphicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // The layout's root must be a CardView because the result is cast to one; attachToRoot is
        // false because RecyclerView attaches the view itself.
        CardView v = (CardView) LayoutInflater.from(context).inflate(R.layout.card_graphic_image, parent, false);
        return new GraphicViewHolder(v);
    }

    /**
     * Assumes v is a CardView, which holds for both callers since they pass the card the listener
     * was set on.
     */
    private void highlightView(View v)
    {
        CardView cardView = (CardView) v;
        cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.grayLight));
    }

    void setOnItemClickListener(OnItemClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
