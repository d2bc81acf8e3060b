package il.net.beldelix;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One side-menu entry. Every field is a String, including order_num and bold_row, so ordering by
 * order_num is textual unless it is parsed first.
 */
public class SideMenuObject {

    private  String   title;
    private  String   id;
    private  String   MenuID;
    private  String  image_on;
    private  String  image_off;
    private  String  application_path;
    private  String   user_type;
    private  String   order_num;
    private  String   bold_row;




    /**
     * Leaves every field null. It is meant to be filled by jsonToSideMenuObject or the setters.
     */
    public SideMenuObject() {

    }

    /**
     * Instantiates a new Side menu object.
     *
     * @param title            the title
     * @param id               the id
     * @param menuID           the menu id
     * @param image_on         the image on
     * @param image_off        the image off
     * @param application_path the application path
     * @param user_type        the user type
     * @param order_num        the order num
     * @param bold_row         the bold row
     */
    public SideMenuObject(String title, String id, String menuID, String image_on, String image_off, String application_path, String user_type, String order_num, String bold_row) {
        this.title = title;
        this.id = id;
        // No "this." is needed because the parameter name differs in case from the field.
        MenuID = menuID;
        this.image_on = image_on;
        this.image_off = image_off;
        this.application_path = application_path;
        this.user_type = user_type;
        this.order_num = order_num;
        this.bold_row = bold_row;
    }

    /**
     * Gets title.
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets title.
     *
     * @param title the title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Gets id.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Sets id.
     *
     * @param id the id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets menu id.
     *
     * @return the menu id
     */
    public String getMenuID() {
        return MenuID;
    }

    /**
     * Sets menu id.
     *
     * @param menuID the menu id
     */
    public void setMenuID(String menuID) {
        MenuID = menuID;
    }

    /**
     * Gets image on.
     *
     * @return the image on
     */
    public String getImage_on() {
        return image_on;
    }

    /**
     * Sets image on.
     *
     * @param image_on the image on
     */
    public void setImage_on(String image_on) {
        this.image_on = image_on;
    }

    /**
     * Gets image off.
     *
     * @return the image off
     */
    public String getImage_off() {
        return image_off;
    }

    /**
     * Sets image off.
     *
     * @param image_off the image off
     */
    public void setImage_off(String image_off) {
        this.image_off = image_off;
    }

    /**
     * Gets application path.
     *
     * @return the application path
     */
    public String getApplication_path() {
        return application_path;
    }

    /**
     * Sets application path.
     *
     * @param application_path the application path
     */
    public void setApplication_path(String application_path) {
        this.application_path = application_path;
    }

    /**
     * Gets user type.
     *
     * @return the user type
     */
    public String getUser_type() {
        return user_type;
    }

    /**
     * Sets user type.
     *
     * @param user_type the user type
     */
    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    /**
     * Gets order num.
     *
     * @return the order num
     */
    public String getOrder_num() {
        return order_num;
    }

    /**
     * Sets order num.
     *
     * @param order_num the order num
     */
    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    /**
     * Gets bold row.
     *
     * @return the bold row
     */
    public String getBold_row() {
        return bold_row;
    }

    /**
     * Sets bold row.
     *
     * @param bold_row the bold row
     */
    public void setBold_row(String bold_row) {
        this.bold_row = bold_row;
    }

    /**
     * Json to side menu object boolean.
     *
     * @param content the content
     * @return the boolean
     */
    public boolean jsonToSideMenuObject (JSONObject content) {
        // Copies only the keys present in content. Absent keys keep their old values, so reusing
        // one object for several entries mixes their data.
        try {
            if (content.has("title") && content.getString("title") != null) {
                title = content.getString("title");
            }
            if (content.has("id") && content.getString("id") != null) {
                id = content.getString("id");
            }
            if (content.has("MenuID") && content.getString("MenuID") != null) {
                MenuID = content.getString("MenuID");
            }
            if (content.has("image_on") && content.getString("image_on") != null) {
                image_on = content.getString("image_on");
            }
            if (content.has("image_off") && content.getString("image_off") != null) {
                image_off = content.getString("image_off");
            }
            if (content.has("application_path") && content.getString("application_path") != null) {
                application_path = content.getString("application_path");
            }
            if (content.has("user_type") && content.getString("user_type") != null) {
                user_type = content.getString("user_type");
            }
            if (content.has("order_num") && content.getString("order_num") != null) {
                order_num = content.getString("order_num");
            }

            if (content.has("bold_row") && content.getString("bold_row") != null) {
                bold_row = content.getString("bold_row");
            }
            // Returns true only when every present key was read without an exception.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fields copied before the failure stay set, so a false result can leave a partly updated
        // object.
        return false;
    }

    /**
     * Create json object json object.
     *
     * @return the json object
     */
    public JSONObject createJsonObject() {
        // Writes the same nine keys that jsonToSideMenuObject reads, so the output can be read
        // back. A null field leaves its key out, and reading back then keeps the previous value.
        JSONObject object = new JSONObject();
        try {
            object.put("title", title);
            object.put("id", id);
            object.put("MenuID", MenuID);
            object.put("image_on", image_on);
            object.put("image_off", image_off);
            object.put("application_path", application_path);
            object.put("user_type", user_type);
            object.put("order_num", order_num);
            object.put("bold_row", bold_row);
        } catch (JSONException e) {
            // On failure, the returned object holds only the keys written before the exception.
            e.printStackTrace();
        }
        return object;
    }


}
