/*
 * Inflates a video view, start and end seek bars in milliseconds, a time label and save and cancel
 * buttons. Each bar's listener keeps the range between MIN_RANGE and mMaxDuration by moving itself
 * or the other bar. setMaxDuration and setVideoURI must come before the video prepares, because
 * onPrepared reads the limit and onSave reads the stored source. Save checks the file for audio,
 * pauses and hands the range to the listener.
 */
package com.renvotro.renvotroCamera.internal.ui.videotrim.view;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.renvotro.renvotroCamera.R;
import com.renvotro.renvotroCamera.internal.ui.videotrim.interfaces.OnTrimVideoListener;

/**
 * Plays a clip and lets the user pick a start and an end at most the maximum duration apart.
 */
public class K4LVideoTrimmerNew extends FrameLayout {

    private static final String TAG = "K4LVideoTrimmerNew";
    // the trimmer cuts whole seconds, so a shorter range would give an empty clip
    private static final int MIN_RANGE = 1000;
    private VideoView mVideoView;
    private SeekBar mStartBar, mEndBar;
    private TextView mTimeText;
    private OnTrimVideoListener mListener;
    private Uri mSrc;
    private Context mContext;
    private int mMaxDuration;

    public K4LVideoTrimmerNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_trimmer, this, true);
        mVideoView = (VideoView) findViewById(R.id.trimVideoView);
        mStartBar = (SeekBar) findViewById(R.id.trimStartBar);
        mEndBar = (SeekBar) findViewById(R.id.trimEndBar);
        mTimeText = (TextView) findViewById(R.id.trimTimeText);
        Button btnSave = (Button) findViewById(R.id.trimSave);
        Button btnCancel = (Button) findViewById(R.id.trimCancel);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Both bars span the whole clip, and the end starts at the clip length or the
                // limit, whichever is less: a 90 000 ms clip with a 30 s limit gives 0 to 30 000.
                int duration = mp.getDuration();
                mStartBar.setMax(duration);
                mEndBar.setMax(duration);
                mStartBar.setProgress(0);
                mEndBar.setProgress(Math.min(duration, mMaxDuration));
                updateTime();
                mVideoView.start();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "onError: " + what + " " + extra);
                if (mListener != null) {
                    mListener.onError("Cannot play this video");
                }
                // Returning true marks the error handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });

        mStartBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int end = mEndBar.getProgress();
                // Too close: the start drops to MIN_RANGE before the end, so end 10 000 and start
                // 9 500 give 9 000. Too far: the end follows, so limit 30 000, end 40 000 and
                // start 5 000 move the end to 35 000.
                if (end - progress < MIN_RANGE) {
                    // Setting the start bar re-enters this listener with the corrected value,
                    // which then passes the checks.
                    mStartBar.setProgress(end - MIN_RANGE);
                } else if (end - progress > mMaxDuration) {
                    mEndBar.setProgress(progress + mMaxDuration);
                }
                // Only drags seek the video; corrections made in code, including those caused by
                // the end bar, leave the play position alone.
                if (fromUser) {
                    // Reads the bar again, since the correction above may have moved it.
                    mVideoView.seekTo(mStartBar.getProgress());
                }
                updateTime();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mEndBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int start = mStartBar.getProgress();
                // Mirror of the start bar, except that the end never seeks the video: start 5 000
                // with the end dragged to 5 400 becomes 6 000.
                if (progress - start < MIN_RANGE) {
                    mEndBar.setProgress(start + MIN_RANGE);
                } else if (progress - start > mMaxDuration) {
                    mStartBar.setProgress(progress - mMaxDuration);
                }
                updateTime();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSave();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mVideoView.stopPlayback();
                if (mListener != null) {
                    mListener.cancelAction();
                }
            }
        });
    }

    /**
     * Without a listener nothing happens; if the source can't be read, it reports onError and
     * neither pauses nor trims.
     */
    private void onSave() {
        if (mListener == null) {
            return;
        }
        boolean hasAudio;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mContext, mSrc);
            // A missing audio key gives null, which counts as no audio.
            hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        } catch (Exception e) {
            Log.e(TAG, "onSave: " + e);
            mListener.onError("Cannot read this video");
            return;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mVideoView.pause();
        mListener.onTrimStarted();
        mListener.getPosition(mStartBar.getProgress(), mEndBar.getProgress(), hasAudio);
    }

    private void updateTime() {
        mTimeText.setText("Start " + formatTime(mStartBar.getProgress()) + "   End " + formatTime(mEndBar.getProgress()));
    }

    /**
     * Truncates to whole seconds and shows no hours: 125 900 ms gives 02:05 and 3 700 000 ms gives
     * 61:40.
     */
    private String formatTime(int ms) {
        int seconds = ms / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Takes seconds and stores milliseconds, so 30 becomes 30 000; a change after preparing only
     * affects later bar corrections.
     */
    public void setMaxDuration(int seconds) {
        mMaxDuration = seconds * 1000;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        mListener = listener;
    }

    public void setVideoURI(Uri videoURI, Context context) {
        mSrc = videoURI;
        mContext = context;
        mVideoView.setVideoURI(videoURI);
    }

    public void setVideoInformationVisibility(boolean visible) {
        mTimeText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void destroy() {
        mVideoView.stopPlayback();
        mListener = null;
        mSrc = null;
        mContext = null;
    }
}
