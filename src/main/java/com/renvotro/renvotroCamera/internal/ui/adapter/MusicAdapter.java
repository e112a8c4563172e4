/*
 * Shows a grid of audio tracks from a list of MusicInfo, each row with album art, a title and a
 * minutes:seconds duration, and tracks one selected row. getView reuses rows through a tagged
 * ViewHolder. It highlights the row whose position equals selectSong with the accent colour and a
 * scrolling title, and loads album art from the media store's albumart content URI. A tap stores
 * the new selection and refreshes the list with notifyDataSetChanged so every row redraws its
 * colours. It then reports the chosen MusicInfo and its position to the callback set through
 * setItemClickCallback, which must be set before the first tap.
 */
package com.renvotro.renvotroCamera.internal.ui.adapter;

import android.app.Activity;
import android.content.ContentUris;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvotro.renvotroCamera.R;
import com.renvotro.renvotroCamera.internal.ui.model.MusicInfo;
import com.renvotro.renvotroCamera.internal.ui.utils.SingleCallback;
import com.renvotro.renvotroCamera.internal.ui.view.CircleImageView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MusicAdapter extends BaseAdapter {
    private final static String FONT_PATH = "fonts/Exo2-SemiBold.otf";
    protected ArrayList<MusicInfo> arrayList;
    protected LayoutInflater layoutInflater;
    protected Activity context;
    private Typeface typeface;
    /**
     * -1 means no track is selected, so no position matches until a row is tapped.
     */
    private int selectSong = -1;
    private SingleCallback<Boolean, MusicInfo, Integer> mSingleCallback;

    public MusicAdapter(Activity c, ArrayList<MusicInfo> arrayList) {
        this.arrayList = arrayList;
        this.context = c;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.music_gridrow, null);

            /* Applying stylish fonts to text view */
            typeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
            viewHolder = new ViewHolder();
            viewHolder.audioThumb = view.findViewById(R.id.autioThumb);
            viewHolder.audioTitle = view.findViewById(R.id.row_title);
            viewHolder.audioDuration = view.findViewById(R.id.audioDuration);
            // Tagging the holder lets a recycled view skip the findViewById lookups in the else
            // branch.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if (selectSong == position) {
            // A repeat limit of -1 makes the marquee scroll endlessly, and it runs only while the
            // TextView is selected, hence setSelected(true).
            viewHolder.audioTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            viewHolder.audioTitle.setMarqueeRepeatLimit(-1); //infinite
            viewHolder.audioTitle.setSingleLine(true);
            viewHolder.audioTitle.setSelected(true);
            viewHolder.audioTitle.setTextColor(context.getResources().getColor(R.color.colorAccent));
            viewHolder.audioDuration.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else {

            // Recycled views can arrive still selected and in the accent colour, so this branch
            // resets selection and sets both texts to white.
            viewHolder.audioTitle.setSelected(false);
            viewHolder.audioTitle.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.audioDuration.setTextColor(context.getResources().getColor(R.color.white));
        }

        long musicImageId = arrayList.get(position).getAlbumid();
        Uri musicimageuri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), musicImageId);

        Glide.with(context)
                .load(musicimageuri).placeholder(R.drawable.ic_play)
                .into(viewHolder.audioThumb);

        viewHolder.audioTitle.setText(arrayList.get(position).getAudioname());
        viewHolder.audioTitle.setTypeface(typeface);

        /* Converting mills second to time format */
        long millis = arrayList.get(position).getDuration();
        // Minutes and seconds wrap at 60 and only those two are shown, so 3,725,000 ms (1 h 2 min
        // 5 s) displays as "02:05".
        int hours = (int) TimeUnit.MILLISECONDS.toHours(millis) % 24;
        int min = (int) TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        int sec = (int) TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        final String totalDuration = String.format("%02d:%02d", min, sec);
        viewHolder.audioDuration.setText(totalDuration);

        // The listener captures a final copy of this row's holder so the anonymous class can
        // change its views.
        final ViewHolder finalViewHolder = viewHolder;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSong = position;
                // Every iteration writes to the tapped row's holder; the notifyDataSetChanged call
                // below then redraws all visible rows from selectSong through getView.
                for (int i = 0; i < arrayList.size(); i++) {
                    if (i == selectSong) {
                        finalViewHolder.audioTitle.setTextColor(context.getResources().getColor(R.color.colorAccent));
                        finalViewHolder.audioDuration.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    } else {
                        finalViewHolder.audioTitle.setTextColor(context.getResources().getColor(R.color.white));
                        finalViewHolder.audioDuration.setTextColor(context.getResources().getColor(R.color.white));

                        finalViewHolder.audioThumb.setImageDrawable(context.getResources().getDrawable(R.drawable.app_icon));
                    }
                }
                notifyDataSetChanged();
                // method to access in activity after updating selection
                mSingleCallback.onSingleCallback(true, arrayList.get(position), position);

            }
        });
        return view;
    }

    public void setItemClickCallback(final SingleCallback mSingleCallback) {
        this.mSingleCallback = mSingleCallback;
    }

    /**
     * Caches the three child views of a row so getView looks them up once per inflated layout.
     */
    private static class ViewHolder {
        public CircleImageView audioThumb;
        public TextView audioTitle, audioDuration;
    }
}
