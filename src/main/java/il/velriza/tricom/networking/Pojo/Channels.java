/*
 * Holds a list of channels with a record count and a version, and converts them to and from a JSON
 * object with "services", "totalRecords" and "version" keys. It keeps its own totalRecords field,
 * separate from the parent's private one. Its getter and setter override the parent's, so both
 * read and write this field. The inherited baseObjects list is not used, and each channel is
 * converted through Channel's own createJsonObject and parcleJsonObject.
 */
package il.velriza.tricom.networking.Pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channels extends BaseObjectsList {

    private ArrayList<Channel> channelArrayList;
    private int totalRecords;
    private long version;
    public Channels(){
        channelArrayList = new ArrayList<>();
        totalRecords = 0;
        version = 0;
    }

    /**
     * The list is stored as given. A null list makes createJsonObject throw NullPointerException,
     * because only JSONException is caught there.
     */
    public Channels(ArrayList<Channel> channelArrayList, int totalRecords, long version) {
        this.channelArrayList = channelArrayList;
        this.totalRecords = totalRecords;
        this.version = version;
    }

    public ArrayList<Channel> getChannelArrayList() {
        return channelArrayList;
    }

    public void setChannelArrayList(ArrayList<Channel> channelArrayList) {
        this.channelArrayList = channelArrayList;
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public JSONObject createJsonObject() {

        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArrayChannels = new JSONArray();
            for (int i = 0; i < channelArrayList.size(); i++) {
                jsonArrayChannels.put(channelArrayList.get(i).createJsonObject());
            }
            jsonObject.put("services", jsonArrayChannels);
            jsonObject.put("totalRecords", totalRecords);
            jsonObject.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Replaces the channel list on each call, unlike the parent's parse, which appends. Each
     * channel's parse result is ignored, so a channel that fails to parse is still added. A
     * missing "services" key returns false and leaves the list empty. A failure after the channels
     * are read leaves the list filled and totalRecords unchanged.
     */
    public boolean parcleJsonObject(String jsonObjectStr) {
        try {
            channelArrayList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(jsonObjectStr);
            JSONArray jsonArray = jsonObject.getJSONArray("services");

            for (int i = 0; i < jsonArray.length(); i++) {
                Channel channelObj = new Channel();
                channelObj.parcleJsonObject(jsonArray.get(i).toString());
                channelArrayList.add(channelObj);
            }
            // A missing record count ("totalRecords" or "total_records") gives 0, while a missing
            // "version" makes the whole parse return false.
            totalRecords = jsonObject.has("totalRecords") ? jsonObject.getInt("totalRecords")
                    : jsonObject.has("total_records") ? jsonObject.getInt("total_records") : 0;
            version = jsonObject.getLong("version");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
