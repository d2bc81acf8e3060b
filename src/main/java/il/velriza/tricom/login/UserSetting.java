/*
 * Describes the device and app: a fixed language, a resolution bucket derived from the screen
 * density, the device maker and model from Build, and the app version passed in. All values are
 * fixed at construction and can only be read afterwards.
 */
package il.velriza.tricom.login;

import android.os.Build;
import android.util.DisplayMetrics;

public class UserSetting {

    public final static String USER_PREFERENCE = "userPreference";
    private int lang_id;
    private String lang;
    private Resolution resolution;
    private String application_version;
    private String deviceName;
    private String deviceType;

    public UserSetting(int density, String application_version) {
        resolution = castDensityToResolution(density);
        // The language is always Hebrew with id 1, whatever the device locale.
        lang = "he";
        lang_id = 1;
        deviceName = Build.MANUFACTURER;
        deviceType = Build.MODEL;
        this.application_version = application_version;
    }

    /**
     * Maps exact density constants to a bucket; for example, DENSITY_HIGH gives hdpi. Any other
     * value, including DENSITY_LOW or an in-between density, falls back to xxhdpi, so ldpi and
     * unkown_resolution are never produced here.
     */
    private Resolution castDensityToResolution(int density) {
        switch (density) {
            case DisplayMetrics.DENSITY_MEDIUM:
                return Resolution.mdpi;
            case DisplayMetrics.DENSITY_HIGH:
                return Resolution.hdpi;
            case DisplayMetrics.DENSITY_XHIGH:
                return Resolution.xhdpi;
            case DisplayMetrics.DENSITY_XXHIGH:
                return Resolution.xxhdpi;
            case DisplayMetrics.DENSITY_XXXHIGH:
                return Resolution.xxxhdpi;
            default:
                return Resolution.xxhdpi; //unknown resolution. using xxhdpi by default
        }
    }

    public int getLang_id() {return lang_id;}

    public String getLang() {
        return lang;
    }

    public Resolution getResolution() {
        return resolution;
    }

    public String getApplication_version() {
        return application_version;
    }

    public String getDeviceName() { return deviceName; }

    public String getDeviceType() { return deviceType; }

    public enum Resolution {hdpi, ldpi, mdpi, xhdpi, xxhdpi, xxxhdpi, unkown_resolution }
}
