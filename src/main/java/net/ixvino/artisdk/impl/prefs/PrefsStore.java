/*
 * Keeps the SDK's settings in one private SharedPreferences file behind a lazily created
 * singleton. Typed setters and getters pair fixed keys with defaults, and every write is committed
 * with apply. Free-form string entries go through saveInfo, which also records each key name in a
 * list stored as a count plus numbered items. That list lets getInfo, getUuid and getAid find the
 * entries again; values written any other way are not in it.
 */
package net.ixvino.artisdk.impl.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.ixvino.artisdk.impl.util.GeoPoint;
import net.ixvino.artisdk.impl.util.Logger;

/**
 * Access to the SDK's shared preferences
 */
public class PrefsStore {

    /**
     * Created on the first getInstance call and shared by all later callers.
     */
    private static PrefsStore instance;

    private static final String TAG = "HDK:: " + PrefsStore.class.getSimpleName();
    /**
     * Guards creation of the instance and the context swap in getInstance.
     */
    private static final Object lock = new Object();

    private SharedPreferences prefs;
    private Context appContext;

    /**
     * Constructor/Initialization
     * @param context context
     */
    private PrefsStore(Context context) {
        // prefs is opened once, from the context given to the first getInstance call; later calls
        // change appContext only.
        appContext = context;
        prefs = appContext.getSharedPreferences("net.ixvino.artisdk.IxviNoPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Obtain instance of the instance
     * @return single instance of the instance
     */
    public static PrefsStore getInstance(Context context){
        // Every call, even on an existing instance, replaces appContext with the argument's
        // application context.
        synchronized(lock) {
            if (instance == null) {
                instance = new PrefsStore(context);
            }
            // Update context
            instance.appContext = context.getApplicationContext();
            return instance;
        }
    }

    // region Raw helper methods functionality
    /**
     * Save a Java List to the prefs file
     * @param listToSave list to save
     * @param countKey key for defining the amount of items in the list
     * @param itemKeyPrefix key for single list item
     */
    private synchronized void saveList(Collection<String> listToSave, String countKey, String itemKeyPrefix) {

        try {
            SharedPreferences.Editor editor = this.prefs.edit();

            // A null list writes nothing, but the empty editor is still applied.
            if (listToSave != null) {
                // Merge keeps stored keys in their stored order and appends only new ones, for
                // example stored [A, B] plus new [B, C] gives [A, B, C] with count 3.
                Collection<String> previousList = loadList(countKey, itemKeyPrefix);
                if (previousList.size() != 0) {
                    // We have previous values - need to combine them
                    for (String newValue : listToSave) {
                        if (!previousList.contains(newValue)) {
                            previousList.add(newValue);
                        }
                    }
                    // From here the merged list, not the caller's collection, is what gets
                    // written.
                    listToSave = previousList;
                }

                // Items go to itemKeyPrefix plus index, for example "...Item0" and "...Item1", and
                // the count says how many to read back.
                editor.putInt(countKey, listToSave.size());

                int index = 0;
                for (String value : listToSave) {
                    editor.putString(itemKeyPrefix + index, value);
                    index++;
                }
            }

            editor.apply();
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
    }

    /**
     * Load a list of String items from the preference keys
     * @param countKey key for list items count
     * @param itemKeyPrefix key for each individual list item
     * @return list of items
     */
    private Collection<String> loadList(String countKey, String itemKeyPrefix) {
        Collection<String> result = new ArrayList<>();
        try {
            // A missing count reads as 0, and any count of zero or less yields an empty list.
            int elements = this.prefs.getInt(countKey, 0);
            if (elements > 0) {
                for (int i = 0; i < elements; i++) {
                    String preferencesKey = itemKeyPrefix + i;
                    // A missing item key reads as an empty string, so the result always holds
                    // exactly count entries.
                    result.add(this.prefs.getString(preferencesKey, ""));
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
        return result;
    }
    // endregion

    // region Pointed to SharedPreferences - setters
    public void setUncaughtExceptionReport(String value) {
        // Like every setter here, apply updates the in-memory values at once and writes to disk in
        // the background.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("net.ixvino.artisdk.UncaughtExceptionReport", value);
        editor.apply();
    }

    public void setIsLAT(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("net.ixvino.artisdk.IsLAT", value);
        editor.apply();
    }

    public void setIsSendLocation(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("net.ixvino.artisdk.IsSendLocation", value);
        editor.apply();
    }

    /**
     * Same as setIsLAT, under the same key.
     */
    public void setLat(boolean value) {
        setIsLAT(value);
    }

    /**
     * Same as setIsSendLocation, under the same key.
     */
    public void setSendLocation(boolean value) {
        setIsSendLocation(value);
    }

    public void setAdEventTimeout(int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("net.ixvino.artisdk.AdEventTimeout", value);
        editor.apply();
    }

    public void setAdPlayTimeout(int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("net.ixvino.artisdk.AdPlayTimeout", value);
        editor.apply();
    }

    public void resetAdPlayTimeout() {
        // 7 matches the default that getAdPlayTimeout returns when nothing is stored.
        setAdPlayTimeout(7);
    }

    public void setAdErrorCallbackTimeout(int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("net.ixvino.artisdk.AdErrorCallbackTimeout", value);
        editor.apply();
    }

    public void saveLocation(GeoPoint gp) {
        SharedPreferences.Editor editor = prefs.edit();
        // Coordinates are cast to float, so getLocation reads them back with float precision only.
        editor.putFloat("net.ixvino.artisdk.LocationLatitude", (float) gp.getLatitude());
        editor.putFloat("net.ixvino.artisdk.LocationLongitude", (float) gp.getLongitude());
        editor.apply();
    }

    /**
     * Both values go through saveInfo, so their keys join the tracked list that getUuid reads
     * through getInfo.
     */
    public void setIdentifiers(String uuid, String synchronizedValue) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("net.ixvino.artisdk.Uuid", uuid);
        hashMap.put("net.ixvino.artisdk.Synchronized", synchronizedValue);
        saveInfo(hashMap);
    }

    public void setAid(String value) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("net.ixvino.artisdk.Aid", value);
        saveInfo(hashMap);
    }

    /**
     * Save a map of information to the prefs file
     * @param infoMap mapping of information
     */
    public void saveInfo(HashMap<String, String> infoMap) {
        // A null map saves nothing.
        if (infoMap != null) {
            try {
                SharedPreferences.Editor editor = this.prefs.edit();

                for (String key : infoMap.keySet()) {
                    String value = infoMap.get(key);
                    editor.putString(key, value);
                }

                // Save the list
                Collection<String> infoListToSave = infoMap.keySet();
                String countKey = "net.ixvino.artisdk.ListOfInfoKeysCount";
                String itemKeyPrefix = "net.ixvino.artisdk.ListOfInfoKeysItem";
                saveList(infoListToSave, countKey, itemKeyPrefix);
                editor.apply();
            } catch (Exception e) {
                Logger.error(TAG, "", e);
            }
        }
    }

    /**
     * For example, saveInfoEntry("k", "v") stores "v" under "k" and appends "k" to the tracked
     * list if it is not there yet.
     */
    public void saveInfoEntry(String key, String value) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(key, value);
        saveInfo(hashMap);
    }
    // endregion

    // region Pointed to SharedPreferences - getters
    public String getUncaughtExceptionReport() {
        // Null when no report has been saved.
        return this.prefs.getString("net.ixvino.artisdk.UncaughtExceptionReport", null);
    }

    public boolean isLat() {
        return this.prefs.getBoolean("net.ixvino.artisdk.IsLAT", false);
    }

    public boolean isSendLocation() {
        return this.prefs.getBoolean("net.ixvino.artisdk.IsSendLocation", false);
    }

    public int getAdEventTimeout() {
        // Defaults when unset: 5 for the ad event timeout, 7 for ad play and 5 for the ad error
        // callback.
        return this.prefs.getInt("net.ixvino.artisdk.AdEventTimeout", 5);
    }

    public int getAdPlayTimeout() {
        return this.prefs.getInt("net.ixvino.artisdk.AdPlayTimeout", 7);
    }

    public int getAdErrorCallbackTimeout() {
        return this.prefs.getInt("net.ixvino.artisdk.AdErrorCallbackTimeout", 5);
    }

    public GeoPoint getLocation() {
        // With nothing saved, both coordinates come back as 0.0.
        double latitude = this.prefs.getFloat("net.ixvino.artisdk.LocationLatitude", 0.0f);
        double longitude = this.prefs.getFloat("net.ixvino.artisdk.LocationLongitude", 0.0f);
        return new GeoPoint(latitude, longitude);
    }

    public String getUuid() {
        // Null unless the key was saved through saveInfo, since only keys in the tracked list are
        // read.
        return getInfo().get("net.ixvino.artisdk.Uuid");
    }

    public String getAid() {
        return getInfo().get("net.ixvino.artisdk.Aid");
    }

    /**
     * Load all information from the prefs file as map
     */
    public HashMap<String, String> getInfo() {
        // Holds only tracked keys whose stored value is not null.
        HashMap<String, String> result = new HashMap<>();
        try {
            String countKey = "net.ixvino.artisdk.ListOfInfoKeysCount";
            String itemKeyPrefix = "net.ixvino.artisdk.ListOfInfoKeysItem";
            Collection<String> keysToRetrieve = loadList(countKey, itemKeyPrefix);
            for (String key : keysToRetrieve) {
                // Keys still in the tracked list after remove read as null here and are skipped.
                String value = this.prefs.getString(key, null);
                if (value != null) {
                    result.put(key, value);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
        return result;
    }
    // endregion

    // region Raw functionality
    public void clearUncaughtExceptionReport() {
        this.remove("net.ixvino.artisdk.UncaughtExceptionReport");
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        // In SharedPreferences a null string value removes the key; its name stays in the tracked
        // key list.
        editor.putString(key, null);
        editor.apply();
    }
    // endregion
}
