/*
 * Collects build, CPU, GPU, memory and display values into five named Info groups. The values come
 * from Android's Build constants, the runtime and the context's ActivityManager and display
 * metrics, and are exposed through getters. Each Info keeps its string values in insertion order
 * and can render them as text or as a JSON object. A null context is accepted: the openGLES entry
 * is then empty and the memory and screen entries are left out.
 */
package dorsafen.nmp.sdk.info;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's hardware and system information, in five groups (OS, CPU, GPU, hardware, screen).
 * The values are read once, when the object is made.
 */
public class Device {

    /**
     * Each group is built once in the constructor, and its getter returns that same instance on
     * every call.
     */
    private final Info mOS;
    private final Info mCPU;
    private final Info mGPU;
    private final Info mHardware;
    private final Info mScreen;

    public Device(Context context) {
        mOS = new Info("OS");
        mOS.put("release", Build.VERSION.RELEASE);
        mOS.put("apiLevel", String.valueOf(Build.VERSION.SDK_INT));
        mOS.put("build", Build.DISPLAY);

        mCPU = new Info("CPU");
        mCPU.put("abis", Arrays.toString(Build.SUPPORTED_ABIS));
        mCPU.put("cores", String.valueOf(Runtime.getRuntime().availableProcessors()));

        // With a null context there is no ActivityManager, which leaves openGLES empty and skips
        // the totalMemory entry.
        ActivityManager am = context == null ? null
                : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        mGPU = new Info("GPU");
        ConfigurationInfo configurationInfo = am == null ? null : am.getDeviceConfigurationInfo();
        // An empty string stands for a version that could not be read.
        mGPU.put("openGLES", configurationInfo == null ? "" : configurationInfo.getGlEsVersion());

        mHardware = new Info("hardware");
        mHardware.put("manufacturer", Build.MANUFACTURER);
        mHardware.put("brand", Build.BRAND);
        mHardware.put("model", Build.MODEL);
        mHardware.put("device", Build.DEVICE);
        mHardware.put("board", Build.BOARD);
        mHardware.put("hardware", Build.HARDWARE);
        // totalMemory is in bytes, as MemoryInfo.totalMem reports it; without an ActivityManager
        // the key is absent rather than empty.
        if (am != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            mHardware.put("totalMemory", String.valueOf(memoryInfo.totalMem));
        }

        mScreen = new Info("screen");
        // Widths and heights are in pixels and the densities in dots per inch; with no context the
        // screen group stays empty, so get returns null for all its keys.
        DisplayMetrics metrics = context == null ? null : context.getResources().getDisplayMetrics();
        if (metrics != null) {
            mScreen.put("width", String.valueOf(metrics.widthPixels));
            mScreen.put("height", String.valueOf(metrics.heightPixels));
            mScreen.put("densityDpi", String.valueOf(metrics.densityDpi));
            mScreen.put("xdpi", String.valueOf(metrics.xdpi));
            mScreen.put("ydpi", String.valueOf(metrics.ydpi));
        }
    }

    public Info getOS() {
        return mOS;
    }

    public Info getCPU() {
        return mCPU;
    }

    public Info getGPU() {
        return mGPU;
    }

    public Info getHardware() {
        return mHardware;
    }

    public Info getScreen() {
        return mScreen;
    }

    /**
     * One group of named values.
     */
    public static class Info {
        private final String mName;
        /**
         * LinkedHashMap keeps keys in the order put was called, so toString lists them in that
         * order.
         */
        private final Map<String, String> mValues = new LinkedHashMap<>();

        Info(String name) {
            mName = name;
        }

        void put(String key, String value) {
            // Null values are stored as empty strings, so get returns null only for a key that was
            // never put.
            mValues.put(key, value == null ? "" : value);
        }

        /** The value of a key, or null. */
        public String get(String key) {
            return mValues.get(key);
        }

        /** Example: "OS : {release=14, apiLevel=34, build=...}" and a newline. */
        @Override
        public String toString() {
            return mName + " : " + mValues + "\n";
        }

        /** The values as a JSON object, for example {"release":"14","apiLevel":"34"}. */
        public String toJSONString() {
            // Every value is stored as a string, so numbers appear quoted in the JSON.
            return new JSONObject(mValues).toString();
        }
    }
}
