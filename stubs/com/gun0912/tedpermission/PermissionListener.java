// Stand-in for TedPermission's PermissionListener (com.gun0912.tedpermission 2.x API): that API
// is not served, so only the callbacks the app uses are written here.
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
