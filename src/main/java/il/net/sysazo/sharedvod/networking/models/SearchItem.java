package il.net.sysazo.sharedvod.networking.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One search result: an editorial (isEditorial) or a node, with the universe and parent node it
 * is shown under. promoImages is the poster name, or empty when the id names the poster.
 */
public class SearchItem {

    private String id;
    private String title;
    private String parentID;
    private String universeID;
    private String promoImages;
    private boolean isEditorial;

    public SearchItem() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getParentID() {
        return parentID;
    }

    public String getUniverseID() {
        return universeID;
    }

    public String getPromoImages() {
        return promoImages;
    }

    public boolean isEditorial() {
        return isEditorial;
    }

    /**
     * Null fields are left out.
     */
    public JSONObject createJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("title", title);
            json.put("parentID", parentID);
            json.put("universeID", universeID);
            json.put("promoImages", promoImages);
            json.put("isEditorial", isEditorial);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * id is required. isEditorial may be a boolean or the text "true" or "1".
     */
    public boolean parcelJsonObject(JSONObject json) {
        try {
            id = json.getString("id");
            title = json.optString("title", "");
            parentID = json.optString("parentID", "");
            universeID = json.optString("universeID", "");
            promoImages = json.has("promoImages") && !json.isNull("promoImages") ? json.getString("promoImages") : null;
            String editorial = json.optString("isEditorial");
            isEditorial = editorial.equalsIgnoreCase("true") || editorial.equals("1");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
