/*
 * Models one favourite entry and moves it between Java fields and JSON in two ways.
 * getRequestBodyFromFavoriteBody lets Gson serialise the whole object, nested Metadata included,
 * into an OkHttp JSON request body. createJsonObject and parcleJsonObject instead write and read a
 * JSONObject key by key. The parse path fills every field from the server reply, including the id
 * and dates that the short constructor leaves unset, and hands the nested object to Metadata's own
 * parse. Metadata mirrors the same create and parse pair for its keys.
 */
package il.velriza.tricom.networking.Pojo;

import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteBody {

    //region Members

    private String id;
    private String promotionPoster;
    private String account;
    private String userId;
    private String deviceId;
    private String name;
    private String creationDate;
    private String modifiedDate;
    private Metadata metadata;
    private ArrayList<String> tags;

    //endregion

    //region Constructors

    public FavouriteBody(){
    }

    /**
     * Leaves id, promotionPoster, userId and both dates null until a setter or parcleJsonObject
     * fills them; Gson omits null fields by default, so those keys are absent from the request
     * body.
     */
    public FavouriteBody(String account, String deviceId, String name, Metadata metadata, ArrayList<String> tags){
        this.account = account;
        this.deviceId = deviceId;
        this.name = name;
        this.metadata = metadata;
        this.tags = tags;
    }

    //endregion

    //region Get/Set

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getPromotionPoster() { return promotionPoster; }
    public void setPromotionPoster(String promotionPoster) { this.promotionPoster = promotionPoster; }

    public String getAccount() {
        return account;
    }
    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }

    public String getDeviceId() {
        return deviceId;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getCreationDate() {
        return creationDate;
    }
    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }
    //The given value is ignored; the modified date is only filled when parsing.
    public void setModifiedDate(String modifiedDate) {
    }

    public Metadata getMetadata() {
        return metadata;
    }
    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public ArrayList<String> getTags() { return tags; }
    public void setTags(ArrayList<String> tags) { this.tags = tags; }

    //endregion

    //region RequestBody Create Functions

    /**
     * Function that converts a FavoriteBody object to a RequestBody object in an appropriate format.
     *
     * @return RequestBody object of current Favorite Body.
     */
    public RequestBody getRequestBodyFromFavoriteBody(){
        // Stays null if turning the Gson string into a JSONObject throws, so a caller gets null
        // back instead of an exception.
        RequestBody body = null;
        try {
            //Creating the appropriate body json object.
            JSONObject jsonBody = new JSONObject(new Gson().toJson(this));
            //Creating RequestBody object from the generated json object.
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    //endregion

    //region JSonObject Create And Parse

    /**
     * Function to create the json object of the favorite body.
     *
     * @return The new FavoriteBody object in json format.
     */
    public JSONObject createJsonObject(){

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id", id);
            // A missing poster is written as an empty string, so this key is always present; the
            // other strings go in as given, and org.json drops any key put with a null value.
            jsonObject.put("promotionPoster", promotionPoster == null ? "" : promotionPoster);
            jsonObject.put("account", account);
            jsonObject.put("userId", userId);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("name", name);
            jsonObject.put("modifiedDate", modifiedDate);
            jsonObject.put("creationDate", creationDate);
            jsonObject.put("tags", new JSONArray(tags));
            // metadata must be set before calling, because its createJsonObject is invoked
            // directly.
            jsonObject.put("metadata", metadata.createJsonObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Returned even when a put threw, in which case it holds only the keys written before the
        // failure.
        return jsonObject;
    }

    /**
     * Function that receives a json string and parse his data into current object.
     * @param jsonObject String in json format.
     * @return boolean valuing representing success status.
     */
    public boolean parcleJsonObject(String jsonObject){

        // getString throws when a required key is missing, which lands in the catch and returns
        // false; fields assigned before that point keep their new values.
        try {

            //Creating a new json object from given json string.
            JSONObject jsonObj = new JSONObject(jsonObject);

            //Parsing all favorite body data.
            this.id = jsonObj.getString("id");
            // promotionPoster and userId are optional and become empty strings when absent, while
            // id, account, deviceId, name and both dates are required.
            this.promotionPoster = jsonObj.has("promotionPoster") ? jsonObj.getString("promotionPoster") : "";
            this.account = jsonObj.getString("account");
            this.userId = jsonObj.has("userId") ? jsonObj.getString("userId") : "";
            this.deviceId = jsonObj.getString("deviceId");
            this.name = jsonObj.getString("name");
            // Assigns the field directly because setModifiedDate discards its argument.
            this.modifiedDate = jsonObj.getString("modifiedDate");
            this.creationDate = jsonObj.getString("creationDate");

            JSONArray tagsFromServer;
            // A missing tags key yields an empty list, so after a successful parse getTags is
            // never null.
            if(jsonObj.has("tags")) {
                tagsFromServer = jsonObj.getJSONArray("tags");
            }
            else{
                tagsFromServer = new JSONArray();
            }


            this.tags = new ArrayList<>();

            // The length is read once; each element is stored through toString, so a numeric tag 5
            // becomes "5", and a failure on one element is logged without ending the loop.
            for(int i = 0, length = tagsFromServer.length(); i < length; i++){
                try {
                    tags.add(tagsFromServer.get(i).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A missing metadata key throws into the outer catch; the nested parse result is not
            // checked, so Metadata is attached with whatever fields it managed to read.
            Metadata metaData = new Metadata();
            metaData.parcleJsonObject(jsonObj.getJSONObject("metadata").toString());
            setMetadata(metaData);

            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

    //endregion

    //region Inner Class

    public static class Metadata {

        //region Members

        private String parentNodeId;
        private String id;
        private String isasset;
        private String platformid;
        private String clientid;
        private String universeID;
        private String isbtv;
        private String channelid;

        //endregion

        //region Constructors

        public Metadata(){

        }

        /**
         * parentNodeId, isbtv and channelid stay null with this constructor.
         */
        public Metadata(String id, String isasset, String platformid, String clientid, String universeID) {
            this.id = id;
            this.isasset = isasset;
            this.platformid = platformid;
            this.clientid = clientid;
            this.universeID = universeID;
        }

        /**
         * Adds isbtv and channelid to the five-argument form; parentNodeId still starts null.
         */
        public Metadata(String id, String isasset, String platformid, String clientid, String universeID, String isBTV, String channelId) {
            this.id = id;
            this.isasset = isasset;
            this.platformid = platformid;
            this.clientid = clientid;
            this.universeID = universeID;
            this.isbtv = isBTV;
            this.channelid = channelId;
        }

        //endregion

        //region Get/Set

        public String getClientid() { return clientid; }
        public void setClientid(String clientid) { this.clientid = clientid; }

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }

        public String getIsasset() { return isasset; }
        public void setIsasset(String isasset) { this.isasset = isasset; }

        public String getPlatformid() { return platformid; }
        public void setPlatformid(String platformid) { this.platformid = platformid; }

        public String getUniverseID() { return universeID; }
        public void setUniverseID(String universeID) { this.universeID = universeID; }

        public String getIsbtv() {
            return isbtv;
        }
        public void setIsbtv(String isbtv) {
            this.isbtv = isbtv;
        }

        public String getParentNodeId() {
            return parentNodeId;
        }
        public void setParentNodeId(String parentNodeId) {
            this.parentNodeId = parentNodeId;
        }

        //endregion

        //region JsonObject Create And Parse

        public JSONObject createJsonObject(){

            JSONObject json = new JSONObject();

            try {
                // These five keys are put every time; a null value leaves its key out of the
                // result.
                json.put("id", id);
                json.put("clientid", clientid);
                json.put("isasset", isasset);
                json.put("platformid", platformid);
                json.put("universeID", universeID);

                // Adding the key only when it is set keeps it absent rather than null, which the
                // parse side mirrors with its has check.
                if(this.parentNodeId != null)
                    json.put("parentNodeId", parentNodeId);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }

        public boolean parcleJsonObject(String jsonObject){

            try {

                //Creating a new json object from given json string.
                JSONObject jsonObj = new JSONObject(jsonObject);

                // All five keys are required; a missing one makes getString throw, and the method
                // returns false after the earlier fields were already overwritten.
                this.id = jsonObj.getString("id");
                this.clientid = jsonObj.getString("clientid");
                this.isasset = jsonObj.getString("isasset");
                this.platformid = jsonObj.getString("platformid");
                this.universeID = jsonObj.getString("universeID");

                // When the key is absent, parentNodeId keeps its previous value instead of being
                // reset.
                if(jsonObj.has("parentNodeId"))
                    this.parentNodeId = jsonObj.getString("parentNodeId");

                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        //endregion

    }

    //endregion

}
