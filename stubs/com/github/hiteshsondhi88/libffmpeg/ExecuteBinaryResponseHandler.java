// Stand-in for FFmpeg Android Java (com.writingminds:FFmpegAndroid): its bundled Android ffmpeg
// binaries cannot run here, so FFmpeg hands the commands to Debian's ffmpeg instead.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
