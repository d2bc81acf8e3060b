package il.net.sysazo.sharedvod.managers.db_offline_data_manager;

import il.net.beldelix.SideMenuObject;
import il.velriza.tricom.networking.Pojo.UniverseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the bottom bar universes and the side menu into the JSON text kept for offline mode, and
 * back. The arrays use the GD's names, "universeArr" and "menuArr", and keep the list order.
 */
public class OfflineJsonHandler {

    public static final String UNIVERSE_ARRAY_KEY = "universeArr";
    public static final String SIDE_MENU_ARRAY_KEY = "menuArr";

    /**
     * A null list gives an empty array. Screen types are not kept (Universe.createJsonObject
     * leaves them out).
     */
    public static JSONObject createUniverseArrayJSONObject(ArrayList<UniverseData.Universe> universes) {
        JSONArray array = new JSONArray();
        if (universes != null) {
            for (UniverseData.Universe universe : universes) {
                if (universe != null) array.put(universe.createJsonObject());
            }
        }
        return wrap(UNIVERSE_ARRAY_KEY, array);
    }

    /**
     * A null list gives an empty array.
     */
    public static JSONObject createSideMenuArrayJSONObject(ArrayList<SideMenuObject> sideMenuObjects) {
        JSONArray array = new JSONArray();
        if (sideMenuObjects != null) {
            for (SideMenuObject sideMenuObject : sideMenuObjects) {
                if (sideMenuObject != null) array.put(sideMenuObject.createJsonObject());
            }
        }
        return wrap(SIDE_MENU_ARRAY_KEY, array);
    }

    /**
     * Reads text made by createUniverseArrayJSONObject. Entries that fail to parse are skipped;
     * text that is not such JSON gives an empty list.
     */
    public static ArrayList<UniverseData.Universe> parseUniverseArray(String json) {
        ArrayList<UniverseData.Universe> universes = new ArrayList<>();
        JSONArray array = readArray(json, UNIVERSE_ARRAY_KEY);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) continue;
            UniverseData.Universe universe = new UniverseData.Universe();
            if (universe.parseJsonObject(item.toString())) {
                universes.add(universe);
            }
        }
        return universes;
    }

    /**
     * Reads text made by createSideMenuArrayJSONObject, one fresh SideMenuObject per entry.
     * Entries that fail to parse are skipped; text that is not such JSON gives an empty list.
     */
    public static ArrayList<SideMenuObject> parseSideMenuArray(String json) {
        ArrayList<SideMenuObject> sideMenuObjects = new ArrayList<>();
        JSONArray array = readArray(json, SIDE_MENU_ARRAY_KEY);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) continue;
            SideMenuObject sideMenuObject = new SideMenuObject();
            if (sideMenuObject.jsonToSideMenuObject(item)) {
                sideMenuObjects.add(sideMenuObject);
            }
        }
        return sideMenuObjects;
    }

    private static JSONObject wrap(String key, JSONArray array) {
        JSONObject object = new JSONObject();
        try {
            object.put(key, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private static JSONArray readArray(String json, String key) {
        if (json == null) return new JSONArray();
        try {
            JSONArray array = new JSONObject(json).optJSONArray(key);
            return array != null ? array : new JSONArray();
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }
}
