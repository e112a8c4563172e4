/*
 * Shows video thumbnails with minutes:seconds durations in a grid, drawn from a private list that
 * starts empty and is replaced as a whole by addVideo. getView reuses a passed-in row when there
 * is one, loads the thumbnail from the model's path with Glide and formats the duration. Any
 * exception during that work is printed, and the row is returned as it stands.
 */
package com.renvotro.renvotroCamera.internal.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvotro.renvotroCamera.R;
import com.renvotro.renvotroCamera.internal.ui.model.VideoModel;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class VideoAdapter extends BaseAdapter {
    private final static String FONT_PATH = "fonts/Exo2-SemiBold.otf";
    protected LayoutInflater layoutInflater;
    /**
     * Starts empty, so getCount returns 0 until addVideo is called.
     */
    protected ArrayList<VideoModel> arrayList = new ArrayList<>();
    protected Context context;
    private Typeface tf;

    public VideoAdapter(Context c) {
        this.context = c;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        View rowView = view;
        if (rowView == null) {
            // Inflating with the parent and false applies the parent's layout parameters without
            // attaching the row.
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.myvideo_gridrow, parent, false);
        }
        tf = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
        ImageView thumbnail = rowView.findViewById(R.id.image_view_image_select);
        TextView txtDuration = rowView.findViewById(R.id.videoDuration);

        try {
            Glide.with(context)
                    .load(arrayList.get(i).path)
                    .into(thumbnail);

            long millis = arrayList.get(i).duration;

            int hours = (int) TimeUnit.MILLISECONDS.toHours(millis) % 24;
            int min = (int) TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
            int sec = (int) TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
            // Hours are dropped and minutes wrap at 60, e.g. 754,000 ms (12 min 34 s) gives
            // "12:34".
            final String totalDuration = String.format("%02d:%02d", min, sec);

            txtDuration.setText(totalDuration);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowView;
    }


    public void addVideo(ArrayList<VideoModel> videoList) {
        // Copies the given list into a new ArrayList, so later additions or removals in the
        // caller's list do not change the adapter until addVideo runs again.
        arrayList = new ArrayList<>(videoList);
        notifyDataSetChanged();
    }

}
