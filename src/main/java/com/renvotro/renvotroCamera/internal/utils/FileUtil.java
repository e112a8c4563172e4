package com.renvotro.renvotroCamera.internal.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Files in the app's external files directory.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * A new, not yet written PNG file in the given folder, or null when the folder cannot be made.
     */
    public static File getNewFile(Context context, String folder) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            Log.e(TAG, "getNewFile: no external files dir");
            return null;
        }
        File dir = new File(root, folder);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "getNewFile: cannot make " + dir);
            return null;
        }
        return new File(dir, System.currentTimeMillis() + ".png");
    }
}
