/*
 * Shows a list of MoreApp entries, each row with a name in a custom font and an icon loaded over
 * the network, and sends a tap on a row to the store page for that entry's AppID. The adapter
 * keeps the caller's list and activity. onCreateViewHolder inflates rows, MyViewHolder caches
 * their two child views, and onBindViewHolder fills them and wires the click through openLink. The
 * item count follows the list size, so later changes to the list show only after the adapter is
 * notified or replaced.
 */
package com.belrotor.loopvid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class Adsadapter extends RecyclerView.Adapter<Adsadapter.MyViewHolder> {
    Activity activity;
    ArrayList<MoreApp> moreAppArrayList;
    // implementation of the font for the list view items
    private Typeface typeface;

    /**
     * The typeface is read from assets once here and reused for every bound row, so a font missing
     * from that path fails at construction rather than while scrolling.
     */
    public Adsadapter(ArrayList<MoreApp> moreAppArrayList, Activity activity) {
        this.moreAppArrayList = moreAppArrayList;
        this.activity = activity;
        this.typeface = Typeface.createFromAsset(this.activity.getAssets(), "fonts/Exo2-SemiBold.otf");
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adsmainitem, parent, false);

        return new MyViewHolder(itemView);
    }
    /**
     * The link is first tried with no-history, multiple-task and new-document flags. If no
     * activity takes that intent, it is retried as a plain view intent for the same address, and
     * if that also finds no handler the exception is only printed, so a tap can do nothing
     * visible.
     */
    public void openLink(String InAppLink) {
        Uri webpage = Uri.parse(InAppLink);
        Intent intent=new Intent(Intent.ACTION_VIEW,webpage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_MULTIPLE_TASK|Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            activity.startActivity(intent);
        }catch(ActivityNotFoundException e){
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(InAppLink)));
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
            }
        }
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.txtTitle.setText(moreAppArrayList.get(position).getName());
        holder.txtTitle.setTypeface(typeface);
        // Glide is tied to the activity, so the image request follows the activity's lifecycle;
        // the address is a fixed base path followed by the entry's Icon value as given.
        Glide.with(activity).load("http://moreapps.example/MoreApp/ASP/AllIcons/" + moreAppArrayList.get(position).getIcon()).into(holder.imgLogo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the row is bound, and the store link is built from
                // that entry's AppID when the tap happens.
                openLink("https://play.google.com/store/apps/details?id=" + moreAppArrayList.get(position).getAppID());
            }
        });
    }

    @Override
    public int getItemCount() {
        return moreAppArrayList.size();
    }

    /**
     * Holds the title and logo views looked up once per inflated row, so binding does not search
     * the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public ImageView imgLogo;

        public MyViewHolder(@NonNull final View itemView) {
            super(itemView);

            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            imgLogo = (ImageView) itemView.findViewById(R.id.imgLogo);
        }
    }
}
