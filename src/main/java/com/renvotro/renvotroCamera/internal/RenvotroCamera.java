/*
 * Fluent builder in which each setter stores one option and returns the same object, so calls can
 * chain. launchCamera packs the collected options into extras under the public key constants and
 * starts BaseRenvotroActivity for a result under the given request code.
 */
package com.renvotro.renvotroCamera.internal;

import android.app.Activity;
import android.content.Intent;

import com.renvotro.renvotroCamera.internal.ui.BaseRenvotroActivity;

/**
 * Builder that opens the camera screen for a result. Media action 100 is video; the file size is
 * in MB.
 */
public class RenvotroCamera {

    /**
     * Extra keys; BaseRenvotroActivity reads SHOW_PICKER and VIDEO_FILE_SIZE back under these same
     * names.
     */
    public static final String SHOW_PICKER = "SHOW_PICKER";
    public static final String VIDEO_FILE_SIZE = "VIDEO_FILE_SIZE";
    public static final String MEDIA_ACTION = "MEDIA_ACTION";
    public static final String IMAGE_CROPPING = "IMAGE_CROPPING";

    private Activity activity;
    private int requestCode;
    private boolean showPicker;
    private int videoFileSize;
    private int mediaAction;
    private boolean imageCropping;

    public RenvotroCamera(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public RenvotroCamera setShowPicker(boolean showPicker) {
        this.showPicker = showPicker;
        return this;
    }

    public RenvotroCamera setVideoFileSize(int videoFileSize) {
        this.videoFileSize = videoFileSize;
        return this;
    }

    public RenvotroCamera setMediaAction(int mediaAction) {
        this.mediaAction = mediaAction;
        return this;
    }

    public RenvotroCamera enableImageCropping(boolean imageCropping) {
        this.imageCropping = imageCropping;
        return this;
    }

    /**
     * Options left unset are sent as false or 0. Each call builds a fresh Intent, so one builder
     * can launch more than once.
     */
    public void launchCamera() {
        Intent intent = new Intent(activity, BaseRenvotroActivity.class);
        intent.putExtra(SHOW_PICKER, showPicker);
        intent.putExtra(VIDEO_FILE_SIZE, videoFileSize);
        intent.putExtra(MEDIA_ACTION, mediaAction);
        intent.putExtra(IMAGE_CROPPING, imageCropping);
        activity.startActivityForResult(intent, requestCode);
    }
}
