// Stand-in for FFmpeg Android Java (com.writingminds:FFmpegAndroid 0.3.2 on Maven Central): that
// library only runs the Android ffmpeg binaries it bundles, which cannot run here. This one hands
// the same arguments to Debian's ffmpeg (package ffmpeg) and reports on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static final String TAG = "FFmpeg";
    private static FFmpeg instance;
    private volatile boolean running;

    /**
     * The context is ignored here; the library keeps it to find the binary it unpacks into the
     * app's files.
     */
    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Copies nothing and never throws FFmpegNotSupportedException, unlike the library, which
     * throws on unsupported CPUs. It only checks that ffmpeg -version exits 0, blocking the
     * caller, then posts the handler calls.
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        boolean ok;
        try {
            ok = builder(new String[]{"-version"}).redirectOutput(new File("/dev/null")).start().waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "loadBinary: " + e);
            ok = false;
        }
        final boolean loaded = ok;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
                if (loaded) {
                    handler.onSuccess();
                } else {
                    handler.onFailure();
                }
                handler.onFinish();
            }
        });
    }

    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("An ffmpeg command is still running");
        }
        running = true;
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        // Each command runs on a plain thread instead of the library's AsyncTask.
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                boolean ok = false;
                try {
                    Process process = builder(cmd).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        final String progress = line;
                        output.append(line).append('\n');
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(progress);
                            }
                        });
                    }
                    ok = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    Log.e(TAG, "execute: " + e);
                    output.append(e);
                }
                final boolean success = ok;
                final String result = output.toString();
                // Cleared before the result is posted, so the handler may start the next command.
                running = false;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            handler.onSuccess(result);
                        } else {
                            handler.onFailure(result);
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    private static ProcessBuilder builder(String[] args) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(args));
        // stdin from /dev/null: an overwrite prompt (commands without -y) fails instead of waiting.
        return new ProcessBuilder(command).redirectErrorStream(true).redirectInput(new File("/dev/null"));
    }
}
