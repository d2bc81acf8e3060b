/*
 * Holds a total record count and a list of Editorial objects, with two mappings. The Gson
 * annotations name the fields for Gson. createJsonObject and parcleJsonObject do the same mapping
 * by hand with org.json, and hand each entry to Editorial's own methods.
 */
package il.velriza.tricom.networking.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Editorials extends BaseObjectsList {
    /**
     * Copied as given from the JSON, not derived from editorials.size(), so the two can differ.
     */
    @Expose
    @SerializedName("total_records")
    private int total_records = 0;
    /**
     * Starts as an empty list so both JSON methods can loop over it before any setter call.
     * Setting it to null makes createJsonObject throw a NullPointerException, which is not caught.
     */
    @Expose
    @SerializedName("editorials")
    private ArrayList<Editorial> editorials = new ArrayList<>();


    public int getTotal_records() {
        return total_records;
    }

    public void setTotal_records(int total_records) {
        this.total_records = total_records;
    }

    public ArrayList<Editorial> getEditorials() {
        return editorials;
    }

    public void setEditorials(ArrayList<Editorial> editorials) {
        this.editorials = editorials;
    }

    /**
     * Converting the object to json
     */
    public JSONObject createJsonObject() {
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            jsonObject.put("total_records", total_records);

            for (Editorial editorial : editorials) {
                array.put(editorial.createJsonObject());
            }
            jsonObject.put("editorials", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Getting json string and converting it to java object
     */
    public boolean parcleJsonObject(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            String element = "";
            int i = 0;

            element = "total_records";
            // total_records and editorials are both required. A missing key throws before any
            // editorial is added, and the method returns false.
            this.total_records = jsonObject.getInt(element);
            JSONArray jsonArray = new JSONArray();
            element = "editorials";
            jsonArray = jsonObject.getJSONArray(element);
            boolean allParsed = true;
            for (i = 0; i < jsonArray.length(); i++) {
                Editorial o = new Editorial();
                // A failed editorial is skipped and the parse returns false after the rest.
                // Parsed items are appended to the existing list.
                if (o.parcleJsonObject(jsonArray.getJSONObject(i).toString())) {
                    editorials.add(o);
                } else {
                    allParsed = false;
                }
            }

            return allParsed;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
