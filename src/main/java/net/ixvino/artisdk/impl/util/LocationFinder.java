/*
 * Picks the most accurate last known location among the enabled location providers, reporting each
 * problem through ErrorReporter.
 */
package net.ixvino.artisdk.impl.util;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

import net.ixvino.artisdk.impl.report.ErrorReporter;

public class LocationFinder {

    private final static String logTag = "HDK:: " + LocationFinder.class.getSimpleName();

    /**
     * The provider list is read outside the try, so an exception there reaches the caller.
     * Permission is checked for each provider: with neither fine nor coarse permission, one error
     * report is sent per provider. Among non-null locations, the smallest accuracy radius wins;
     * for example, 20 m beats 50 m. If nothing is found, another report is sent and null is
     * returned.
     */
    public static Location findLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        try {
            for (String provider : providers) {
                if (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) &&
                        !PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    new ErrorReporter(context).reportError("Location Provider: " + provider + " Permission DENIED!!!");
                } else {
                    Location l = locationManager.getLastKnownLocation(provider);
                    if (l == null) {
                    } else {
                        // Keep the most accurate location found so far
                        if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                            bestLocation = l;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter reporter = new ErrorReporter(context);
            reporter.reportError(e.getMessage());
        }

        if (bestLocation == null) {
            ErrorReporter reporter = new ErrorReporter(context);
            reporter.reportError("Location Manager FAILED to Get Location!");

        }

        return bestLocation;
    }

}
