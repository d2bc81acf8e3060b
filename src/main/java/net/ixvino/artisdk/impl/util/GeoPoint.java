/*
 * Holds a latitude and longitude pair, built either from raw values or from an Android Location.
 * It serialises to a JSON object with the keys latitude and longitude.
 */
package net.ixvino.artisdk.impl.util;

import android.location.Location;

import org.json.JSONObject;

public class GeoPoint {

    private final static String logTag = GeoPoint.class.getSimpleName();

    private double latitude;
    private double longitude;

    public GeoPoint(double latitude, double longitude) {
        setLatitude(latitude);
        setLongitude(longitude);
    }

    public GeoPoint(Location location) {
        setLatitude(location.getLatitude());
        setLongitude(location.getLongitude());
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * JSONObject.put rejects NaN and infinite doubles. Such a failure is logged and the partly
     * filled object is returned.
     */
    public JSONObject toJson() {
        JSONObject geo = new JSONObject();
        try {
            geo.put("latitude", latitude);
            geo.put("longitude", longitude);
        } catch (Exception e) {
            Logger.error(logTag, "", e);
        }
        return geo;
    }

}
