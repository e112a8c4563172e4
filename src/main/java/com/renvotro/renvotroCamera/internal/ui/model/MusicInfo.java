/*
 * Holds one audio track for the music screen. VideoMusicActivity reads audiopath as the second
 * FFmpeg input and passes audioname to the editor as AUDIONAME. createtime, album and artist have
 * setters only.
 */
package com.renvotro.renvotroCamera.internal.ui.model;

public class MusicInfo {
    private long duration;
    private String audiopath;
    /**
     * Kept as a String, so no date parsing happens here.
     */
    private String createtime;
    private String audioname;
    private String album;
    private int albumid;
    private String artist;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getAudiopath() {
        return audiopath;
    }

    public void setAudiopath(String audiopath) {
        this.audiopath = audiopath;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getAudioname() {
        return audioname;
    }

    public void setAudioname(String audioname) {
        this.audioname = audioname;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public int getAlbumid() {
        return albumid;
    }

    public void setAlbumid(int albumid) {
        this.albumid = albumid;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
}
