/*
 * RecyclerView adapter over the list passed to its constructor, held by reference. Each row paints
 * its colour and shows the mark when its item is selected. A click selects only that item, redraws
 * every row, and reports the position to the callback set by setItemClickCallback. Selection is
 * kept in the list items themselves, so the caller's list always holds the latest choice.
 */
package com.renvotro.renvotroCamera.internal.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renvotro.renvotroCamera.R;
import com.renvotro.renvotroCamera.internal.ui.model.ColorModel;
import com.renvotro.renvotroCamera.internal.ui.utils.ItemClickListener;
import com.renvotro.renvotroCamera.internal.ui.utils.SingleCallback;

import java.util.ArrayList;

/**
 * RecyclerView of colour swatches; the chosen colour shows a ring around it.
 */
public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ViewHolder> {

    Activity context;
    ArrayList<ColorModel> colorList;

    private SingleCallback<Boolean, Integer, Integer> mSingleCallback;

    public ColorListAdapter(Activity context, ArrayList<ColorModel> colorList) {
        this.context = context;
        this.colorList = colorList;
    }

    /**
     * Holds a row's views and forwards the row click, with the current adapter position, to the
     * listener that onBindViewHolder installs.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View colorView;
        public View selectedMark;
        private ItemClickListener clickListener;

        public ViewHolder(View v) {
            super(v);
            colorView = v.findViewById(R.id.colorView);
            selectedMark = v.findViewById(R.id.colorSelected);
            v.setOnClickListener(this);
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives -1 while the adapter is updating; in that case no index
            // matches and every item ends unselected.
            clickListener.onClick(v, getAdapterPosition(), false);
        }
    }

    @Override
    public ColorListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.color_list_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        ColorModel model = colorList.get(pos);
        holder.colorView.setBackgroundColor(model.getColor());
        holder.selectedMark.setVisibility(model.isSelected() ? View.VISIBLE : View.INVISIBLE);

        // A new listener is made on every bind; its pos parameter is the clicked position passed
        // by the holder, not the bound one.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int pos, boolean isLongClick) {
                // Leaves exactly one item selected: choosing index 2 of 5 sets items 0, 1, 3 and 4
                // to false and item 2 to true.
                for (int i = 0; i < colorList.size(); i++) {
                    colorList.get(i).setSelected(i == pos);
                }
                notifyDataSetChanged();
                // The position is passed as both the second and third argument. The callback must
                // be set before the first click.
                mSingleCallback.onSingleCallback(true, pos, pos);
            }
        });
    }

    /**
     * Takes a raw SingleCallback; it is called with a Boolean and two Integers.
     */
    public void setItemClickCallback(final SingleCallback mSingleCallback) {
        this.mSingleCallback = mSingleCallback;
    }

    @Override
    public int getItemCount() {
        return colorList.size();
    }
}
