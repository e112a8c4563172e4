// Stand-in for FFmpeg Android Java (com.writingminds:FFmpegAndroid): its bundled Android ffmpeg
// binaries cannot run here, so FFmpeg hands the commands to Debian's ffmpeg instead.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
