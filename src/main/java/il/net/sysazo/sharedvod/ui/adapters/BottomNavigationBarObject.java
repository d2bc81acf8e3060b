/*
 * Holds one bottom navigation bar entry: a title, off and on images kept both as strings and as
 * ints, a view id, a display order and a selected flag. Entries sort by display order.
 * createJsonObject and parseJsonObject use the same keys, so an entry can be written to JSON and
 * read back into an instance.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import org.json.JSONException;
import org.json.JSONObject;

public class BottomNavigationBarObject implements Comparable<BottomNavigationBarObject> {

    private int id;
    /**
     * display_order is kept as a string, which decides how entries sort in compareTo.
     */
    private String title, image_off_id, image_on_id, view_id, display_order;

    private int image_off_id_int;
    private int image_on_id_int;

    /**
     * Saved and restored with the other fields, so the selection survives a round trip through
     * JSON.
     */
    private boolean isSelected;

    public BottomNavigationBarObject() {
    }

    public BottomNavigationBarObject(int id, String title, String image_off_id, String image_on_id, String view_id, String display_order) {

        this.id = id;
        this.title = title;
        this.image_off_id = image_off_id;
        this.image_on_id = image_on_id;
        this.view_id = view_id;
        this.display_order = display_order;
    }

    public int getId() {

        return id;
    }

    public void setId(int id) {

        this.id = id;
    }

    public String getTitle() {

        return title;
    }

    public void setTitle(String title) {

        this.title = title;
    }

    public String getImage_off_id() {

        return image_off_id;
    }

    public void setImage_off_id(String image_off_id) {

        this.image_off_id = image_off_id;
    }

    public String getImage_on_id() {

        return image_on_id;
    }

    public void setImage_on_id(String image_on_id) {

        this.image_on_id = image_on_id;
    }

    public String getView_id() {

        return view_id;
    }

    public void setView_id(String view_id) {

        this.view_id = view_id;
    }

    public int getImage_on_id_int() {

        return image_on_id_int;
    }

    public void setImage_on_id_int(int image_on_id_int) {

        this.image_on_id_int = image_on_id_int;
    }

    public int getImage_off_id_int() {

        return image_off_id_int;
    }

    public void setImage_off_id_int(int image_off_id_int) {

        this.image_off_id_int = image_off_id_int;
    }

    public String getDisplay_order() {

        return display_order;
    }

    public void setDisplay_order(String display_order) {

        this.display_order = display_order;
    }

    public boolean isSelected() {

        return isSelected;
    }

    public void setSelected(boolean selected) {

        isSelected = selected;
    }

    @Override
    public int compareTo(BottomNavigationBarObject o) {

        // Compares lexicographically, so "10" sorts before "2"; a null display_order on either
        // side throws NullPointerException.
        return display_order.compareTo(o.display_order);
    }

    public JSONObject createJsonObject() {

        JSONObject jsonObject = new JSONObject();

        try {

            // In org.json, put with a null value removes the key, so null string fields are left
            // out of the result.
            jsonObject.put("id", id);
            jsonObject.put("title", title);
            jsonObject.put("image_off_id", image_off_id);
            jsonObject.put("image_on_id", image_on_id);
            jsonObject.put("image_off_id_int", image_off_id_int);
            jsonObject.put("image_on_id_int", image_on_id_int);
            jsonObject.put("view_id", view_id);
            jsonObject.put("isSelected", isSelected);
            jsonObject.put("display_order", display_order);


        } catch (JSONException e) {
            // On failure the partly filled object is still returned.
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Fields whose keys are absent keep their current values, so parsing into a used instance
     * merges rather than resets.
     */
    public boolean parseJsonObject(String jsonString) {

        // Returns false for malformed JSON or a value of the wrong type; fields assigned before
        // the failing key stay changed.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            if (jsonObject.has("id"))
                id = jsonObject.getInt("id");

            if (jsonObject.has("title"))
                title = jsonObject.getString("title");

            if (jsonObject.has("image_off_id"))
                image_off_id = jsonObject.getString("image_off_id");

            if (jsonObject.has("image_on_id"))
                image_on_id = jsonObject.getString("image_on_id");

            if (jsonObject.has("image_off_id_int"))
                image_off_id_int = jsonObject.getInt("image_off_id_int");

            if (jsonObject.has("image_on_id_int"))
                image_on_id_int = jsonObject.getInt("image_on_id_int");

            if (jsonObject.has("view_id"))
                view_id = jsonObject.getString("view_id");

            if (jsonObject.has("isSelected"))
                isSelected = jsonObject.getBoolean("isSelected");

            if (jsonObject.has("display_order"))
                display_order = jsonObject.getString("display_order");

            return true;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
}
