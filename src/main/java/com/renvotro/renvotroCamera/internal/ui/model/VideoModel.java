/*
 * Mutable pair of clip path and duration, filled by the saved-clip scan.
 */
package com.renvotro.renvotroCamera.internal.ui.model;

public class VideoModel {
    public String path;
    /**
     * Duration in milliseconds.
     */
    public long duration;
}
