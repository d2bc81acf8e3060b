/*
 * Holds one universe's identifiers, version code, promotions node, root category nodes and
 * channels, and converts them to and from JSON. createJsonObject writes the identifiers and
 * version and nests promotions, categories and channels through their own createJsonObject
 * methods, and parcelJsonObject reads them back through their parse methods. tempChannels is kept
 * only in memory and is not serialized.
 */
package il.net.sysazo.sharedvod.networking.models;

import il.velriza.tricom.networking.Pojo.Channels;
import il.velriza.tricom.networking.Pojo.Node;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniverseContent {

    private String universeName;
    private String universeId;
    private String universeRootID;
    private Node promotions;
    private Channels channels;
    private Channels tempChannels;
    private ArrayList<Node> rootCategories;
    /**
     * Defaults to 0; parcelJsonObject also sets 0 when the versionCode key is absent.
     */
    private long versionCode;


    public UniverseContent() {
    }

    public UniverseContent(String universeId, String universeName, String universeRootID){
        setUniverseId(universeId);
        setUniverseName(universeName);
        setUniverseRootID(universeRootID);
    }

    public String getUniverseId() {
        return universeId;
    }

    public void setUniverseId(String universeId) {
        this.universeId = universeId;
    }

    public String getUniverseRootID() {
        return universeRootID;
    }

    public void setUniverseRootID(String universeRootId) {
        this.universeRootID = universeRootId;
    }

    public String getUniverseName() {
        return universeName;
    }

    public void setUniverseName(String universeName) {
        this.universeName = universeName;
    }

    public Node getPromotions() {
        return promotions;
    }

    public void setPromotions(Node promotions) {
        this.promotions = promotions;
    }

    public ArrayList<Node> getRootCategories() {
        return rootCategories;
    }

    public void setRootCategories(ArrayList<Node> rootCategories) {
        this.rootCategories = rootCategories;
    }

    public Channels getChannels() {
        return channels;
    }

    public void setChannels(Channels channels) {
        this.channels = channels;
    }

    public Channels getTempChannels() {
        return tempChannels;
    }

    public void setTempChannels(Channels tempChannels) {
        this.tempChannels = tempChannels;
    }

    public void setVersionCode(long versionCode)
    {
        this.versionCode = versionCode;
    }

    public long getVersionCode()
    {
        return versionCode;
    }

    /**
     * Promotions are written only when set; rootCategories always appears, as an empty array when
     * the list is null, and a null list is replaced by an empty one as a side effect. Null
     * channels are written as the JSON of a new Channels. A JSONException is ignored and the
     * partly built object returned.
     */
    public JSONObject createJsonObject(){
        JSONObject json = new JSONObject();
        JSONArray rootCategoryArray =  new JSONArray();
        try {
            // parcelJsonObject requires these three keys, and org.json drops a key whose value is
            // null, so all three must be non-null for this output to parse back.
            json.put("universeId",universeId);
            json.put("universeRootID",universeRootID);
            json.put("universeName",universeName);
            json.put("versionCode",versionCode);
            if(promotions != null){
                json.put("promotions", promotions != null ? promotions.createJsonObject() : new Node());
            }
            if(rootCategories != null) {
                for (Node node : rootCategories) {
                    rootCategoryArray.put(node.createJsonObject());
                }
            }
            else{
                rootCategories = new ArrayList<Node>();
            }
            json.put("rootCategories",rootCategoryArray);
            json.put("channels",channels != null ? channels.createJsonObject() : new Channels().createJsonObject());
        } catch (JSONException e) {

        }
        return json;
    }


    /**
     * universeId, universeRootID, universeName and rootCategories are required; a missing one
     * throws and returns false, with fields read before it already changed. promotions is always
     * replaced by a new Node, categories are appended to the existing list, and existing channels
     * are parsed into in place rather than replaced.
     */
    public boolean parcelJsonObject(String jsonString){

        JSONObject json;
        // This local array shadows the rootCategories field, which is reached through
        // this.rootCategories below.
        JSONArray rootCategories;
        try {
            json = new JSONObject(jsonString);
            rootCategories = new JSONArray();
            universeId = json.getString("universeId");
            universeRootID = json.getString("universeRootID");
            universeName = json.getString("universeName");
            versionCode =  json.has("versionCode") ? json.getLong("versionCode") : 0;

            promotions = new Node();
            if(json.has("promotions")){
                promotions.parcleJsonObject(json.getJSONObject("promotions").toString());
            }

            rootCategories = json.getJSONArray("rootCategories");
            if(this.rootCategories == null){
                this.rootCategories = new ArrayList<Node>();
            }
            for(int i = 0; i < rootCategories.length(); i++){
                Node categoryNode = new Node();
                categoryNode.parcleJsonObject(rootCategories.getJSONObject(i).toString());
                this.rootCategories.add(categoryNode);
            }
            if(channels == null){
                channels = new Channels();
            }
            if(json.has("channels")){
                channels.parcleJsonObject(json.getJSONObject("channels").toString());
            }

        } catch (JSONException e) {
            return false;
        }
        return true;
    }
}
