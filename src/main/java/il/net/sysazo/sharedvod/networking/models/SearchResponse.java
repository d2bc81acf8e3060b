package il.net.sysazo.sharedvod.networking.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search results in the host's form {"status", "data":[items]}. createJSONObject writes the same
 * form, so the stored search history reads back through parcelJsonObject.
 */
public class SearchResponse {

    private ArrayList<SearchItem> searchResults = new ArrayList<>();

    public ArrayList<SearchItem> getSearchResults() {
        return searchResults;
    }

    public void setSearchResults(ArrayList<SearchItem> searchResults) {
        this.searchResults = searchResults;
    }

    public JSONObject createJSONObject() {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        if (searchResults != null) {
            for (SearchItem item : searchResults) {
                array.put(item.createJSONObject());
            }
        }
        try {
            json.put("data", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Replaces the results. A missing "data" array, or a status other than "1", leaves the list
     * empty and returns false; an item without an id is skipped.
     */
    public boolean parcelJsonObject(String jsonString) {
        searchResults = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(jsonString);
            if (json.has("status") && !json.getString("status").equals("1")) {
                return false;
            }
            JSONArray array = json.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                SearchItem item = new SearchItem();
                if (item.parcelJsonObject(array.getJSONObject(i))) {
                    searchResults.add(item);
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
