/*
 * Lists font files from the assets inputfont folder in a RecyclerView, each row showing the file
 * name without its extension, drawn in that same font. onCreateViewHolder inflates a row, and its
 * holder registers itself as the click and long-click listener. onBindViewHolder sets the text and
 * typeface, then gives the holder an ItemClickListener that forwards the position to the callback
 * from setItemClickCallback. That callback must be set before a row is tapped, since it is called
 * without a null check.
 */
package com.renvotro.renvotroCamera.internal.ui.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvotro.renvotroCamera.R;
import com.renvotro.renvotroCamera.internal.ui.utils.ItemClickListener;
import com.renvotro.renvotroCamera.internal.ui.utils.SingleCallback;

import java.util.ArrayList;

public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.ViewHolder> {

    Activity context;
    ArrayList<String> fontName;
    ArrayList<Integer> font;
    /**
     * Holds only the most recently created typeface; each bind overwrites it.
     */
    private Typeface tf;

    private SingleCallback<Boolean, Integer, Integer> mSingleCallback;

    public FontListAdapter(Activity context, ArrayList<String> fontName) {
        this.context = context;
        this.fontName = fontName;
        this.font = font;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView txtFontName;
        private ItemClickListener clickListener;
        public ViewHolder(View v) {
            super(v);
            txtFontName = (TextView)v.findViewById(R.id.fontname);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }
        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            // getPosition gives the holder's current adapter position, passed with false for a
            // plain click.
            clickListener.onClick(v, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            // Long clicks report the same position with true and consume the event by returning
            // true.
            clickListener.onClick(v, getPosition(), true);
            return true;
        }
    }


    @Override
    public FontListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.font_list_row, parent, false );

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {
        // show the font file name without its extension, rendered in that font
        String name = fontName.get(pos);
        if (name != null)
        {
            // Cuts the text from the last dot only when that dot is past index 0, so "Roboto.ttf"
            // shows "Roboto" while ".hidden" stays whole.
            name = (name.lastIndexOf(".") > 0) ? name.substring(0,name.lastIndexOf(".") ) : name;
        }

        holder.txtFontName.setText(name);
        // Creates a new Typeface from the asset on every bind, using the full file name including
        // its extension.
        tf = Typeface.createFromAsset(context.getAssets(), "inputfont/" + fontName.get(pos));
        holder.txtFontName.setTypeface(tf);

        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int pos, boolean isLongClick) {
                // Plain and long clicks reach the callback the same way; the isLongClick flag is
                // dropped and the position fills both integer slots.
                mSingleCallback.onSingleCallback(true, pos, pos);

            }
        });
    }

    // method to access in activity after updating selection
    public void setItemClickCallback(final SingleCallback mSingleCallback) {
        this.mSingleCallback = mSingleCallback;
    }

    @Override
    public int getItemCount() {
        return fontName.size();
    }
}
