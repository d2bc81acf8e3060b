/*
 * Holds a mixed list of Node and Editorial items with a total record count, and converts the list
 * to and from a JSON object whose "baseObjects" array carries the items. parcleJsonObject picks
 * each item's type from its keys, and createJsonObject writes each item through that item's own
 * createJsonObject. totalRecords is not written or read by either method.
 */
package il.velriza.tricom.networking.Pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseObjectsList {

    private int totalRecords = 0;
    private ArrayList<BaseObject> baseObjects;

    public BaseObjectsList() {
        baseObjects = new ArrayList<>();
    }

    public ArrayList<BaseObject> getBaseObjects() {
        return baseObjects;
    }

    public void setBaseObjects(ArrayList<BaseObject> baseObjects) {
        this.baseObjects = baseObjects;
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }


    /**
     * Items must be Node or Editorial. Any other item is cast to Editorial and throws
     * ClassCastException out of this method, because only JSONException is caught.
     */
    public JSONObject createJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonBaseObjects = new JSONArray();
            for (BaseObject baseObject : baseObjects) {
                if(baseObject instanceof Node) {
                    jsonBaseObjects.put(((Node) baseObject).createJsonObject());
                }else {
                    jsonBaseObjects.put(((Editorial) baseObject).createJsonObject());
                }
            }

            jsonObject.put("baseObjects",jsonBaseObjects);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * Parsed items are appended to the list already held, so parsing twice doubles the entries.
     * Any exception, including a missing "baseObjects" key, returns false, and items added before
     * the failure stay in the list. Each item's own parse result is ignored.
     */
    public boolean parcleJsonObject(String jsonObjectStr){
        try {
            if (baseObjects == null) {
                baseObjects = new ArrayList<>();
            }
            JSONObject jsonObject = new JSONObject(jsonObjectStr);
            JSONArray jsonArray = jsonObject.getJSONArray("baseObjects");


            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonItemObject = new JSONObject(jsonArray.get(i).toString());
                // items with node-only keys are nodes, everything else is an editorial
                if (jsonItemObject.has("NodeLayoutInfo") || jsonItemObject.has("virtualLink") || jsonItemObject.has("children")) {
                    Node node = new Node();
                    node.parcleJsonObject(jsonItemObject.toString());
                    baseObjects.add(node);
                } else {
                    Editorial editorial = new Editorial();
                    editorial.parcleJsonObject(jsonItemObject.toString());
                    baseObjects.add(editorial);
                }
            }

            return true;
        }catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }
}
