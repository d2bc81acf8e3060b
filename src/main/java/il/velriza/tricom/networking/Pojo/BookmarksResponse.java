/*
 * Holds a list of bookmarks, each with a content id, a position and a creation date, and converts
 * the list to and from a JSON array with one object per bookmark. The list-level methods hand each
 * element to Bookmark's own createJsonObject and parcelJsonObject. One constructor starts with an
 * empty list, the other with a single bookmark.
 */
package il.velriza.tricom.networking.Pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarksResponse {

    private ArrayList<Bookmark> bookmarks;

    public static class Bookmark {
        private String contentId;
        private int position;
        private String creationDate;

        public Bookmark() {

        }

        public Bookmark(String contentId, int position, String creationDate) {
            this.contentId = contentId;
            this.position = position;
            this.creationDate = creationDate;
        }

        public String getContentId() {
            return contentId;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        /**
         * position is always written. creationDate is put as it is, so a null date leaves the key
         * out, because org.json's put removes a key given null.
         */
        public JSONObject createJsonObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("contentId", contentId);
                jsonObject.put("position", position);
                jsonObject.put("creationDate", creationDate);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        /**
         * contentId and position are required, so a missing one makes the parse return false. A
         * missing creationDate becomes an empty string through optString. Fields set before a
         * failing key keep their new values.
         */
        public boolean parcelJsonObject(String jsonObjectStr) {
            try {
                JSONObject jsonObject = new JSONObject(jsonObjectStr);

                contentId = jsonObject.getString("contentId");
                position = jsonObject.getInt("position");
                creationDate = jsonObject.optString("creationDate");
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public BookmarksResponse() {
         bookmarks = new ArrayList<>();
    }

    public BookmarksResponse(String contentId, int position,String creationDate) {
        bookmarks = new ArrayList<>();
        Bookmark objBookmark = new Bookmark(contentId, position,creationDate);
        this.bookmarks.add(objBookmark);
    }

    public ArrayList<Bookmark> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(ArrayList<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

    /**
     * Creates the list on demand, since setBookmarks may have set it to null.
     */
    public void addBookmark(Bookmark bookmark) {
        if (bookmarks == null) {
            bookmarks = new ArrayList<>();
        }
        bookmarks.add(bookmark);
    }

    /**
     * Returns a JSON array despite the name. A null or empty list gives [].
     */
    public JSONArray createJsonObject() {

        JSONArray jsonArray = new JSONArray();
        try {
            if (bookmarks != null && !bookmarks.isEmpty()) {
                for (Bookmark bookmark : bookmarks) {
                    jsonArray.put(bookmark.createJsonObject());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    /**
     * New bookmarks are appended to any already held. The input must be the text of a JSON array,
     * otherwise the method returns false. An element that is not an object also returns false at
     * once, and the bookmarks before that element stay added.
     */
    public boolean parcelJsonObject(String jsonObjectStr) {
        try {
            JSONArray jsonArray = new JSONArray(jsonObjectStr);
            if (bookmarks == null) {
                bookmarks = new ArrayList<>();
            }

            boolean allParsed = true;
            for (int i = 0; i < jsonArray.length(); i++) {
                Bookmark bookmark = new Bookmark();
                // A bookmark whose parse fails is skipped, and false is returned after the rest.
                if (bookmark.parcelJsonObject(jsonArray.getJSONObject(i).toString())) {
                    bookmarks.add(bookmark);
                } else {
                    allParsed = false;
                }
            }

            return allParsed;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
