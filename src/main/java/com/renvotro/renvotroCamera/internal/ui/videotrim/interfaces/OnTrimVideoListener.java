/*
 * Callbacks a trimmer's owner implements; K4LVideoTrimmerNew calls all but getResult, sending the
 * range in milliseconds through getPosition.
 */
package com.renvotro.renvotroCamera.internal.ui.videotrim.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {

    void getResult(final Uri uri);

    void cancelAction();

    void onError(final String message);

    void onTrimStarted();

    void getPosition(int startPosition, int endPosition, boolean isAudioFound);
}
