/*
 * Checks whether a permission is granted to this app or to the process calling into it; any
 * exception counts as not granted and is logged.
 */
package net.ixvino.artisdk.impl.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

    private static final String TAG = "HDK:: "+PermissionUtils.class.getSimpleName();

    public static boolean hasPermission(Context context, String permissionName) {

        boolean hasPermission = false;
        try {
            hasPermission = (context.checkCallingOrSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }

        return hasPermission;
    }
}
