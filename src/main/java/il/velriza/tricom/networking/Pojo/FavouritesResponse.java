package il.velriza.tricom.networking.Pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouritesResponse {

    //region Members

    private ArrayList<FavouriteBody> favouritesLists;
    /**
     * totalRecords is neither written by createJsonObject nor read by parcleJsonObject.
     */
    private int totalRecords;

    //endregion

    //region Get/Set

    public ArrayList<FavouriteBody> getFavouritesLists() {
        return favouritesLists;
    }
    public void setFavouritesLists(ArrayList<FavouriteBody> favouritesLists) {
        this.favouritesLists = favouritesLists;
    }

    public int getTotalRecords() {
        return totalRecords;
    }
    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    //endregion

    //region JSonObject Create And Parse

    /**
     * Function to create the json object of the favorite response.
     *
     * @return The new FavouritesResponse object in json format.
     */
    public JSONObject createJsonObject(){

        JSONObject jsonObject = new JSONObject();

        try {

            JSONArray jsonArray = new JSONArray();

            // favouritesLists must be non-null. A null list throws NullPointerException, which the
            // JSONException handler does not catch.
            for(FavouriteBody favoriteBody : this.favouritesLists){

                jsonArray.put(favoriteBody.createJsonObject());

            }

            jsonObject.put("favouritesLists", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsonObject;
    }


    public boolean parcleJsonObject(String jsonObject){

        try {

            //Creating a new json object from given json string.
            JSONObject jsonObj = new JSONObject(jsonObject);

            //Restoring Favourites lists.
            favouritesLists = new ArrayList<>();
            // The list has already been replaced, so a missing "favouritesLists" key leaves it
            // empty and returns false.
            JSONArray favouritesListsJson = jsonObj.getJSONArray("favouritesLists");
            for(int i = 0; i < favouritesListsJson.length(); i++){

                FavouriteBody favoriteBody = new FavouriteBody();
                // The item's result is not checked. An item that failed partway is still added,
                // with whatever fields were filled before the failure.
                favoriteBody.parcleJsonObject(favouritesListsJson.get(i).toString());
                favouritesLists.add(favoriteBody);

            }

            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

    //endregion
}
