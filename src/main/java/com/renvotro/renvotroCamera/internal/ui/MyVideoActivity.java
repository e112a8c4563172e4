/*
 * Shows saved clips in a grid. A background task scans the LoopVideo folder and reads each clip's
 * duration, and the adapter is filled on the UI thread when the task ends. Tapping a clip opens
 * ShareActivity, possibly behind an interstitial, with the clip's path, operation_key set to Video
 * and notSave set to 1.
 */
package com.renvotro.renvotroCamera.internal.ui;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.renvotro.renvotroCamera.R;
import com.renvotro.renvotroCamera.internal.ui.adapter.VideoAdapter;
import com.renvotro.renvotroCamera.internal.ui.model.VideoModel;
import com.renvotro.renvotroCamera.internal.ui.network.AdsClass;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MyVideoActivity extends BaseActivity {

    private static final String TAG = "MyVideoActivity";
    private VideoAdapter videoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myvideo_activity);
        setMyFont((ViewGroup) findViewById(android.R.id.content));

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        GridView gridView = (GridView) findViewById(R.id.gridview);
        // The empty view shows until the scan adds clips, and stays if none are found.
        gridView.setEmptyView(findViewById(R.id.txtEmpty));
        videoAdapter = new VideoAdapter(this);
        gridView.setAdapter(videoAdapter);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns Object, so this cast relies on the adapter holding VideoModel
                // items.
                VideoModel videoModel = (VideoModel) videoAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("VideoPath", videoModel.path);
                intent.putExtra("operation_key", "Video");
                intent.putExtra("notSave", 1);
                AdsClass.showFullscreen(MyVideoActivity.this, ShareActivity.class.getName(), intent);
            }
        });

        // The scan runs off the main thread because each file is opened to read its metadata.
        new LoadVideos().execute();
    }

    /**
     * Lists the clips the share screen saved into LoopVideo, newest first.
     */
    private class LoadVideos extends AsyncTask<Void, Void, ArrayList<VideoModel>> {

        @Override
        protected ArrayList<VideoModel> doInBackground(Void... params) {
            ArrayList<VideoModel> videoList = new ArrayList<>();
            // listFiles returns null when the folder is missing or unreadable; the list is then
            // returned empty.
            File[] files = new File(Environment.getExternalStorageDirectory() + "/LoopVideo").listFiles();
            if (files == null) {
                return videoList;
            }
            // Sorts newest first because b is compared to a: a file modified at 2000 comes before
            // one modified at 1000.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                // Subfolders and names not ending in .mp4 are skipped. The check is
                // case-sensitive, so .MP4 files are skipped too.
                if (!file.isFile() || !file.getName().endsWith(".mp4")) {
                    continue;
                }
                VideoModel videoModel = new VideoModel();
                videoModel.path = file.getAbsolutePath();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoModel.path);
                    // extractMetadata returns null when there is no duration, and parseLong then
                    // throws. Either way the clip is still listed, with duration 0.
                    videoModel.duration = Long.parseLong(
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } catch (Exception e) {
                    Log.e(TAG, "No duration for " + videoModel.path + ": " + e);
                } finally {
                    // release has its own try, so a failing release neither drops the clip nor
                    // stops the scan.
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        Log.e(TAG, "release: " + e);
                    }
                }
                videoList.add(videoModel);
            }
            return videoList;
        }

        @Override
        protected void onPostExecute(ArrayList<VideoModel> videoList) {
            // Runs on the UI thread, so the adapter can be updated directly.
            videoAdapter.addVideo(videoList);
        }
    }
}
