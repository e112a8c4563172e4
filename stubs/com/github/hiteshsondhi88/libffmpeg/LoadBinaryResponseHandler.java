// Stand-in for FFmpeg Android Java (com.writingminds:FFmpegAndroid): its bundled Android ffmpeg
// binaries cannot run here, so FFmpeg hands the commands to Debian's ffmpeg instead.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
