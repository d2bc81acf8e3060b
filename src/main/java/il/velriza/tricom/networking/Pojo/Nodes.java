/*
 * Holds a record count, a version and a list of Node objects. It converts them to and from an
 * org.json object, with createJsonObject and parcleJsonObject delegating each element to the
 * matching Node method. The list starts empty and parsing appends to it.
 */
package il.velriza.tricom.networking.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Nodes extends BaseObjectsList {

    @Expose
    @SerializedName("total_records")
    private int total_records = 0;

    @Expose
    @SerializedName("version")
    private long version = 0;

    /**
     * Starts empty, so reading it before any parse gives an empty list, never null.
     */
    @Expose
    @SerializedName("nodes")
    private ArrayList<Node> nodes = new ArrayList<>();


    public int getTotal_records() {
        return total_records;
    }

    public void setTotal_records(int total_records) {
        this.total_records = total_records;
    }

    public ArrayList<Node> getNodes() {
        return nodes;
    }

    public void setNodes(ArrayList<Node> nodes) {
        this.nodes = nodes;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "MainFolderResponse{" +
                "total_records=" + total_records +
                ", nodes=" + nodes +
                '}';
    }

    public JSONObject createJsonObject() {
        JSONObject mainObject = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            mainObject.put("total_records", total_records);
            mainObject.put("version", version);

            // nodes must be non-null here; after setNodes(null) this loop would throw
            // NullPointerException.
            for (Node node : nodes) {
                array.put(node.createJsonObject());
            }


            mainObject.put("nodes", array);

            return mainObject;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mainObject;
    }

    /**
     * total_records defaults to 0, but "version" and "nodes" are required: getLong and
     * getJSONArray throw when they are absent, and false is returned. Nodes are appended to the
     * existing list, so earlier elements stay added when a later one fails.
     */
    public boolean parcleJsonObject(String rawJson) {

        try {
            JSONObject object = new JSONObject(rawJson);
            total_records = object.has("total_records") ? object.getInt("total_records") : 0;
            version = object.getLong("version");

            JSONArray array = new JSONArray();
            array = object.getJSONArray("nodes");

            for (int i = 0; i < array.length(); i++) {
                Node node = new Node();
                node.parcleJsonObject(array.getJSONObject(i).toString());
                nodes.add(node);
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
}
