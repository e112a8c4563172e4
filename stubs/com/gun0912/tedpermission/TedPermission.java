// Stand-in for TedPermission (com.gun0912.tedpermission 2.x API): that API is not served. It checks
// the permissions for real; when some are missing, a headless fragment asks the system for them and
// hands the answer to the listener: onPermissionGranted when all are granted, onPermissionDenied
// with the denied ones otherwise.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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
        } else if (context instanceof FragmentActivity) {
            Log.e(TAG, "Requesting " + missing);
            Request request = new Request();
            request.listener = permissionListener;
            request.permissions = missing.toArray(new String[0]);
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(request, TAG).commitNow();
        }
    }

    /** Asks the system once, then removes itself and answers the listener. */
    public static class Request extends Fragment {
        private PermissionListener listener;
        private String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // a fragment restored with a recreated screen has neither; that screen asks again itself
            if (permissions != null) {
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            ArrayList<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (listener != null && denied.isEmpty()) {
                listener.onPermissionGranted();
            } else if (listener != null) {
                listener.onPermissionDenied(denied);
            }
        }
    }
}
