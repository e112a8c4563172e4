/*
 * Supplies rows for an AdapterView that lists emoji images stored under the app's assets emoji
 * folder, one row for each name in the given list. Each row inflates a fresh layout and loads the
 * asset image with Glide, showing a placeholder until the image arrives. A click on a row is
 * forwarded, with the row position passed twice, to the callback registered through
 * setItemClickCallback, which has to be set before any row is tapped.
 */
package com.renvotro.renvotroCamera.internal.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renvotro.renvotroCamera.R;
import com.renvotro.renvotroCamera.internal.ui.utils.SingleCallback;

import java.util.ArrayList;

public class EmojiAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> emojiName;

    private SingleCallback<Boolean, Integer, Integer> mSingleCallback;

    /**
     * The inflater is static, so each construction replaces it for every instance; the constructor
     * obtains it from the given activity.
     */
    private static LayoutInflater inflater = null;

    public EmojiAdapter(Activity context, ArrayList<String> emojiName) {
        this.context = context;
        this.emojiName = emojiName;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return emojiName.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the name, so callers map it back through their
        // own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder  {
        ImageView img;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored: every call builds a new holder and inflates a new row.
        Holder holder = new Holder();
        View rowView = inflater.inflate(R.layout.emoji_list_row, null);
        holder.img = (ImageView) rowView.findViewById(R.id.imgEmoji);
        Glide.with(context)
                .load(Uri.parse("file:///android_asset/emoji/"+emojiName.get(position))).placeholder(R.drawable.emoji_placeholder)
                .into(holder.img);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSingleCallback.onSingleCallback(true, position, position);
            }
        });

        return rowView;
    }

    public void setItemClickCallback(final SingleCallback mSingleCallback) {
        this.mSingleCallback = mSingleCallback;
    }
}
