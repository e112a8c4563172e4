/*
 * Shows video filter choices in a RecyclerView, pairing each entry of filterArray, loaded with
 * Glide as a preview image, with the name at the same index in filtername. Every row also shows
 * the shared thumbnail bitmap from VideoEditorActivity.thumb. A tap on a row's preview image
 * passes its position to the callback set through setItemClickCallback. The name whose index
 * equals ConstantFlag.selectedEffect is drawn in the accent colour and the others in white.
 * filtername must be at least as long as filterArray, because the item count comes from
 * filterArray alone.
 */
package com.renvotro.renvotroCamera.internal.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvotro.renvotroCamera.R;
import com.renvotro.renvotroCamera.internal.ConstantFlag;
import com.renvotro.renvotroCamera.internal.ui.VideoEditorActivity;
import com.renvotro.renvotroCamera.internal.ui.utils.ItemClickListener;
import com.renvotro.renvotroCamera.internal.ui.utils.SingleCallback;

public class VideoFilterAdapter extends RecyclerView.Adapter<VideoFilterAdapter.ViewHolder> {
    private static final String TAG = "VideoFilterAdapter";

    private Activity context;
    /**
     * Each entry is handed to Glide's load as an Integer, which Glide treats as a drawable
     * resource id.
     */
    private Integer[] filterArray;
    private SingleCallback<Boolean, Integer, Integer> mSingleCallback;
    String[] filtername ;


    public VideoFilterAdapter(Activity context, Integer[] filterArray, String[] filtername) {
        this.context = context;
        this.filterArray = filterArray;
        this.filtername = filtername;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView thumbnailImg;
        ImageView glitchImage;
        TextView txtFilterName;
        private ItemClickListener clickListener;

        public ViewHolder(View v) {
            super(v);
            glitchImage = v.findViewById(R.id.glitch);
            thumbnailImg = v.findViewById(R.id.thumbnail_view);
            txtFilterName = v.findViewById(R.id.txtFilterName);
        }

        /**
         * Reports the holder's current position with false to the ItemClickListener stored in
         * clickListener.
         */
        @Override
        public void onClick(View v) {
            clickListener.onClick(v, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            // Reports the position with true for a long press and consumes the event by returning
            // true.
            clickListener.onClick(v, getPosition(), true);
            return true;
        }
    }


    @Override
    public VideoFilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_single_view, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {
        // - get data from your itemsData at this position
        // - replace the contents of the view with that itemsData
        holder.thumbnailImg.setImageBitmap(VideoEditorActivity.thumb);
        // The thumbnail set just above is the same static bitmap on every row, while the label and
        // the preview image come from the two arrays at pos.
        holder.txtFilterName.setText(filtername[pos]);
        Glide.with(context)
                .load(filterArray[pos])
                .placeholder(R.drawable.emoji_placeholder)
                .into(holder.glitchImage);

        // The listener sits on the preview image rather than the whole row and passes pos as both
        // integers; the callback must be set before the image is tapped.
        holder.glitchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSingleCallback.onSingleCallback(true, pos, pos);
            }
        });
        // Both branches set a colour because recycled holders keep the colour from an earlier
        // bind; only rows bound after selectedEffect changes show the new highlight.
        if (ConstantFlag.selectedEffect == pos) {
            holder.txtFilterName.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            holder.txtFilterName.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    // method to access in activity after updating selection
    public void setItemClickCallback(final SingleCallback mSingleCallback) {
        this.mSingleCallback = mSingleCallback;
    }

    @Override
    public int getItemCount() {
        // The count follows filterArray.length alone, so filtername is indexed with the same
        // range.
        return filterArray.length;
    }
}
