/*
 * Wraps a list of UniverseContent entries and converts it to and from JSON under a content key,
 * handing each element to UniverseContent's own conversion methods.
 */
package il.net.sysazo.sharedvod.networking.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniversalsDataWerraper {

    private ArrayList<UniverseContent> universeDataArrayList;

    public UniversalsDataWerraper() {
    }

    public UniversalsDataWerraper(ArrayList<UniverseContent> universeDataArrayList){
        setUniverseDataArrayList(universeDataArrayList);
    }

    public ArrayList<UniverseContent> getUniverseDataArrayList() {
        return universeDataArrayList;
    }

    public void setUniverseDataArrayList(ArrayList<UniverseContent> universeDataArrayList) {
        this.universeDataArrayList = universeDataArrayList;
    }

    /**
     * On a JSONException the partial result is dropped and an empty object returned; the list has
     * to be non-null here since it is iterated directly.
     */
    public JSONObject createJsonObject(){
        JSONObject jsonResult = new JSONObject();
        JSONArray jsonArray =  new JSONArray();
        try {
            for(UniverseContent universe: universeDataArrayList){
                jsonArray.put(universe.createJsonObject());
            }
            jsonResult.put("content",jsonArray);
        } catch (JSONException e) {
            return new JSONObject();
        }
        return  jsonResult;
    }

    /**
     * Returns false when there is no content array. Entries are appended to any existing list,
     * each one added whatever UniverseContent.parcelJsonObject returns; if an element is not an
     * object, those before it stay added and false is returned.
     */
    public boolean parcelJsonObject(String jsonString){
        JSONArray contentArray;
        try {
            contentArray = new JSONObject(jsonString).getJSONArray("content");
            if(universeDataArrayList == null){
                universeDataArrayList = new ArrayList<UniverseContent>();
            }
            for(int i = 0; i < contentArray.length(); i++){
                UniverseContent universeData = new UniverseContent();
                universeData.parcelJsonObject(contentArray.getJSONObject(i).toString());
                universeDataArrayList.add(universeData);
            }
        } catch (JSONException e) {
            return false;
        }
        return true;
    }
}
