// Stand-in for TedPermission (com.gun0912.tedpermission 2.x API): that API is not served. It checks
// the permissions for real; when some are missing it asks the system for them and does not answer
// now (the caller retries on denial, so an immediate denial would loop; the user taps again).
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class TedPermission {

    private static final String TAG = "TedPermission";
    private static final int REQUEST_CODE = 2000;
    private final Context context;
    private PermissionListener permissionListener;
    private String[] permissions = new String[0];

    public TedPermission(Context context) {
        this.context = context;
    }

    public TedPermission setPermissionListener(PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            permissionListener.onPermissionGranted();
        } else if (context instanceof Activity) {
            Log.e(TAG, "Requesting " + missing);
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
