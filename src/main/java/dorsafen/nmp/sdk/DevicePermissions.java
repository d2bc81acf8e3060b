package dorsafen.nmp.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 **Helper class to get permission access for content storage directories
 **When integrating the library into the client application, it is the responsibility of the client
 **application to ensure that the application has permission to access the default and extra download
 **path for contents.
 */
public class DevicePermissions
{
    private static final String TAG = "DevicePermissions";

    /**
     * 0x17 is 23, the value of Build.VERSION_CODES.M, where runtime storage permissions begin.
     * Below it every check returns true.
     */
    private static final int VERSION_CODE_M = 0x00000017;

    /**
     * Private constructor
     */
    private DevicePermissions()
    {
        throw new IllegalStateException("DevicePermissions is a static class and cannot be instantiated");
    }

    /**
     * Get the path permission settings only accessible through @Context class
     * @param context Current application Context
     * @return List of paths accessible outside of media store
     */
    static List<File> getPackageLocations(Context context)
    {
        // Checked in order: cache, files, OBB. The first match wins.
        List<File> dirs = new ArrayList<>();
        // Check package cache folders that does not need permission
        if (context.getExternalCacheDirs() != null)
        {
            // Entries may be null for storage that is not mounted, so callers must skip null dirs.
            Collections.addAll(dirs, context.getExternalCacheDirs());
        }
        if (context.getExternalFilesDirs(null) != null)
        {
            Collections.addAll(dirs, context.getExternalFilesDirs(null));
        }
        if (context.getObbDirs() != null)
        {
            Collections.addAll(dirs, context.getObbDirs());
        }

        return dirs;
    }

    /**
     * Check if client application has read permission of a particular directory.
     * Only "file://" paths are checked; any other path is considered readable.
     * @param context Current application Context
     * @param path String of folder to download Dorsafen stream
     * @return return true if user has read permission
     */
    public static boolean isReadPermissionGranted(Context context, final String path)
    {
        boolean ret = true;
        if(android.os.Build.VERSION.SDK_INT >= VERSION_CODE_M )
        {
            if(path.startsWith("file://"))
            {
                ret = isPermissionGranted(context, path, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        return ret;
    }

    /**
     * Check if client application has write permission of a particular directory.
     * The following locations are checked, in order:
     * 1. Application cache folder(on SD card, requires no permission) get this from context.getExternalCacheDirs()
     * 2. Application temporary folder(on SD card, requires no permission) get this from context.getExternalFilesDirs(null)
     * 3. Application OBB folder(on SD card, requires no permission) get this from context.getObbDirs()
     * Any other location requires the WRITE_EXTERNAL_STORAGE permission.
     * @param context Current application Context
     * @param path String of folder to download Dorsafen stream
     * @return return true if user has write permission
     */
    public static boolean isWritePermissionGranted(Context context, final String path)
    {
        boolean ret = true;
        if (android.os.Build.VERSION.SDK_INT >= VERSION_CODE_M)
        {
            // Unlike the read check, this applies to every path, whatever its form.
            ret = isPermissionGranted( context, path, Manifest.permission.WRITE_EXTERNAL_STORAGE );
        }
        return ret;

    }

    /**
     * Check if application has the particular permission to access a location
     * @param context Current application context (current activity)
     * @param path location to be accessed
     * @param wanted_type type of wanted permission, WRITE_EXTERNAL_STORAGE or READ_EXTERNAL_STORAGE
     * @return True if able to locate a application storage path and has wanted permission
     */
    public static boolean isPermissionGranted( Context context, final String path, String wanted_type)
    {
        for( File dir : getPackageLocations(context) )
        {

            // Skips null entries from the storage arrays.
            if( dir != null)
            {
                String dir_path = dir.getAbsolutePath();
                if (wanted_type.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE))
                {
                    dir_path = "file://".concat(dir_path);
                }
                // This is a prefix match, so any path under a package dir returns true without
                // consulting the granted permission.
                if (path.startsWith(dir_path))
                {
                    NMPLog.d(TAG,"Storage path is within application package location");
                    return true;
                }
            }
        }

        // Checks this process's own pid and uid. The result is only logged and returned, not
        // requested.
        int perm_result = context.checkPermission(wanted_type, android.os.Process.myPid(), android.os.Process.myUid()) ;
        if( perm_result == PackageManager.PERMISSION_GRANTED )
        {
            NMPLog.d(TAG,"Storage path access is granted");
        }
        else
        {
            NMPLog.e(TAG,"PERMISSION ERROR: ERROR_NO_STORAGE_ACCESS");
        }
        return perm_result == PackageManager.PERMISSION_GRANTED;
    }
}
