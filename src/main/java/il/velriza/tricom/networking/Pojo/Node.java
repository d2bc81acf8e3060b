/*
 * Models one node of a tree whose links are string ids: its parent, its ancestors and its
 * children. Each node also carries a title, layout info, promo images and a JSON string from which
 * per-language briefs are read. Gson annotations map the exposed fields. createJsonObject and
 * parcleJsonObject convert the node to and from an org.json object by hand, recursing into nested
 * sub-folder nodes and editorials. The hand-written keys, including those ending in a colon, must
 * match between the two methods, or a field is lost when a written node is read back.
 */
package il.velriza.tricom.networking.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import il.net.beldelix.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Universe id and modified date come from BaseObject through its getters and setters; this class
 * adds the node fields and both JSON conversions.
 */
public class Node extends BaseObject {
    @Expose
    @SerializedName("NodeLayoutInfo")
    private String NodeLayoutInfo;

    @Expose
    @SerializedName("env")
    private String env;

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("parent")
    private String parent;

    @Expose
    @SerializedName("locale")
    private String locale;

    @Expose
    @SerializedName("Title")
    private String Title;

    @Expose
    @SerializedName("nodeOrder")
    private String nodeOrder;

    @Expose
    @SerializedName("RecommendationQuery")
    private String RecommendationQuery;

    @Expose
    @SerializedName("ancestors")
    private List<String> ancestors;

    @Expose
    @SerializedName("children")
    private List<String> children;

    /**
     * The Gson key ends in a colon, and the hand-written JSON uses the same "ContextID:" key both
     * when writing and when reading.
     */
    @Expose
    @SerializedName("ContextID:")
    private String contextId;

    @Expose
    @SerializedName("PromoImages")
    private String[] PromoImages;

    @Expose
    @SerializedName("BarkerChannelRef")
    private String chanelBarkerRef;

    @Expose
    @SerializedName("virtualLink:")
    private String virtualLink;

    /**
     * Not read by Gson; getShortDescription rebuilds it from RecommendationQuery on each call, and
     * parcleJsonObject rebuilds it from the "shortDescription" key.
     */
    private ShortDescription shortDescription;
    private ArrayList<Editorial> editorials;
    private ArrayList<BaseObject> subFolders;
    private String displayType;
    private Rating rating;

    /**
     * Created lazily by its getter and never written by createJsonObject, as is isFakeMoreNode.
     */
    private ArrayList<Node> originalNodes;
    private boolean isFakeMoreNode;

    private String originalId;

    /**
     * Both flags are stored as "1" or "0" strings under "isTitleSort:" and "isDesc:" and are
     * combined into one id by getSort.
     */
    private boolean isTitleSort;
    private boolean isDescending;


    public boolean isFakeMoreNode() {
        return isFakeMoreNode;
    }

    public void setFakeMoreNode(boolean fakeMoreNode) {
        isFakeMoreNode = fakeMoreNode;
    }

    /**
     * Only one flag set picks its sort id; both false or both true give the default. For example,
     * isDescending true with isTitleSort false gives SORT_DESCENDING_ID, while both true fall
     * through to SORT_DEFAULT_ID.
     */
    public int getSort() {
        int sortId = Constants.SORT_DEFAULT_ID;

        if (isDescending && !isTitleSort) {
            sortId = Constants.SORT_DESCENDING_ID;
        } else if (isTitleSort && !isDescending) {
            sortId = Constants.SORT_TITLE_SORT_ID;
        }

        return sortId;
    }

    public String getChanelBarkerRef() {
        return chanelBarkerRef;
    }

    public void setChanelBarkerRef(String chanelBarkerRef) {
        this.chanelBarkerRef = chanelBarkerRef;
    }

    public String getOriginalId() {
        return originalId;
    }

    public void setOriginalId(String originalId) {
        this.originalId = originalId;
    }

    /**
     * Never returns null, so callers may add to the returned list directly and the additions stay
     * on this node.
     */
    public ArrayList<Node> getOriginalNodes() {
        if (originalNodes == null) {
            originalNodes = new ArrayList<>();
        }
        return originalNodes;
    }

    public void setOriginalNodes(ArrayList<Node> originalNodes) {
        this.originalNodes = originalNodes;
    }

    public String getVirtualLink() {
        return virtualLink;
    }

    /**
     * Null, "" and "0" all mean there is no virtual link; any other text, such as "12", counts as
     * one.
     */
    public boolean isVirtualLink() {
        return virtualLink != null &&
                !virtualLink.equals("0") &&
                !virtualLink.equals("");
    }

    public void setVirtualLink(String virtualLink) {
        this.virtualLink = virtualLink;
    }

    /**
     * Reparses RecommendationQuery on every call and overwrites the shortDescription field, so a
     * value passed to setShortDescription is replaced here. A null query becomes "", which
     * JSONObject rejects, so the result is "". A missing brief key or an unlisted language also
     * gives "". lang must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    public String getShortDescription(String lang) {
        String result = "";
        try {
            shortDescription = new ShortDescription(new JSONObject(
                    RecommendationQuery != null ? RecommendationQuery : ""));
            switch (lang) {
                case "en":
                    result = shortDescription.getENG_Brief();
                    break;
                case "es":
                    result = shortDescription.getSPA_Brief();
                    break;
                case "ru":
                    result = shortDescription.getRUS_Brief();
                    break;
                case "he":
                    result = shortDescription.getHEB_Brief();
                    break;
            }
        } catch (JSONException e) {
            // missing or malformed brief: fall back to an empty description
        }

        return result;
    }

    public void setShortDescription(ShortDescription shortDescription) {
        this.shortDescription = shortDescription;
    }

    public ArrayList<Editorial> getEditorials() {
        return editorials;
    }

    public void setEditorials(ArrayList<Editorial> editorials) {
        this.editorials = editorials;
    }

    public ArrayList<BaseObject> getSubFolders() {
        return subFolders;
    }

    @SuppressWarnings("unchecked")
    public void setSubFolders(ArrayList<? extends BaseObject> subFolders) {
        // Stores the caller's list itself, since a cast makes no copy, so later changes through
        // either reference are seen by both.
        this.subFolders = (ArrayList<BaseObject>) subFolders;
    }

    public String getNodeLayoutInfo() {
        return NodeLayoutInfo;
    }

    public void setNodeLayoutInfo(String nodeLayoutInfo) {
        NodeLayoutInfo = nodeLayoutInfo;
    }

    public String getTitle() {
        return Title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNodeOrder() {
        return nodeOrder;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public List<String> getChildren() {
        return children;
    }

    public void setChildren(List<String> children) {
        this.children = children;
    }

    public List<String> getAncestors() {
        return ancestors;
    }

    public void setAncestors(List<String> ancestors) {
        this.ancestors = ancestors;
    }

    /**
     * Trims and keeps the trimmed value. contextId must be non-null here; parcleJsonObject sets it
     * to "" when the key is absent.
     */
    public String getContextId() {
        contextId = contextId.trim();
        return contextId;
    }

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public String[] getPromoImages() {
        return PromoImages;
    }

    public void setPromoImages(String[] promoImages) {
        PromoImages = promoImages;
    }

    /**
     * Creates the list on first use, so a node with no sub-folders may hold null until this is
     * called.
     */
    public void addSubFolder(Node node) {
        if (subFolders == null)
            subFolders = new ArrayList<>();

        subFolders.add(node);
    }

    public Rating getRating() {
        return rating;
    }

    public void setRating(Node.Rating rating) {
        this.rating = rating;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }


    /**
     * A null universe id or date is written as "". The date goes out through Date.toString, whose
     * "EEE MMM dd HH:mm:ss zzz yyyy" form is the pattern parseToDate reads back.
     */
    @Override
    public JSONObject createJsonObject() {
        JSONObject mainObject = null;
        try {
            // Created before any put, so even after a JSONException the returned object is
            // non-null and holds the keys put before the failure.
            mainObject = new JSONObject();
            mainObject.put("universeId", getUniverseId() != null ? getUniverseId() : "");
            mainObject.put("modifiedDate", getModifiedDate() != null ?
                    getModifiedDate().toString() : "");

            mainObject.put("NodeLayoutInfo", NodeLayoutInfo);
            mainObject.put("env:", env);
            mainObject.put("id", id);

            mainObject.put("parent", parent);
            mainObject.put("locale", locale);

            JSONArray array = new JSONArray(ancestors);
            mainObject.put("ancestors", array);
            mainObject.put("Title", Title);
            array = new JSONArray(children);
            mainObject.put("children", array);
            mainObject.put("nodeOrder", nodeOrder);

            // A null image array is written as an empty JSON array rather than being left out.
            List<String> promoImages;
            if (PromoImages != null) {
                promoImages = Arrays.asList(PromoImages);
            } else {
                promoImages = new ArrayList<>();
            }
            mainObject.put("PromoImages", new JSONArray(promoImages));
            mainObject.put("RecommendationQuery", RecommendationQuery);
            mainObject.put("ContextID:", contextId);
            mainObject.put("BarkerChannelRef", chanelBarkerRef);
            mainObject.put("virtualLink:", virtualLink);
            mainObject.put("originalId", originalId);
            mainObject.put("DisplayType:", displayType);

            mainObject.put("shortDescription",
                    shortDescription != null ? shortDescription.createJsonObject() : new JSONObject());

            // Flags go out as strings; parcleJsonObject treats only "1" as true.
            mainObject.put("isDesc:", isDescending ? "1" : "0");
            mainObject.put("isTitleSort:", isTitleSort ? "1" : "0");

            // Sub-folders and editorials are written only when present and non-empty. Each element
            // writes itself, so nested nodes recurse to any depth.
            if (subFolders != null && subFolders.size() > 0) {
                array = new JSONArray();

                for (BaseObject node : subFolders) {
                    array.put(node.createJsonObject());
                }

                mainObject.put("subFolders", array);
            }

            if (editorials != null && editorials.size() > 0) {
                array = new JSONArray();

                for (Editorial editorial : editorials) {
                    array.put(editorial.createJsonObject());
                }

                mainObject.put("editorials", array);
            }

            mainObject.put("Rating",
                    rating != null ? rating.createJsonObject() : new Node.Rating());

            return mainObject;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mainObject;
    }

    /**
     * Returns true once every field is read, and false when rawJson is not a JSON object or a
     * value conversion throws JSONException. Absent string keys become "". Universe id, modified
     * date and the sort flags keep their previous values when their keys are absent.
     */
    @Override
    public boolean parcleJsonObject(String rawJson) {
        try {
            JSONObject object = new JSONObject(rawJson);
            if (object.has("universeId")) {
                setUniverseId(object.getString("universeId"));
            }
            if (object.has("modifiedDate")) {
                // parseToDate yields the current time for an empty or unparsable string, so a bad
                // date never fails the parse.
                setModifiedDate(parseToDate(object.getString("modifiedDate")));
            }

            NodeLayoutInfo = object.has("NodeLayoutInfo") ? object.getString("NodeLayoutInfo") : "";

            env = object.has("env:") ? object.getString("env:") : "";
            id = object.has("id") ? object.getString("id") : "";
            parent = object.has("parent") ? object.getString("parent") : "";
            locale = object.has("locale") ? object.getString("locale") : "";
            Title = object.has("Title") ? object.getString("Title") : "";


            nodeOrder = object.has("nodeOrder") ? object.getString("nodeOrder") : "";
            RecommendationQuery = object.has("RecommendationQuery") ?
                    object.getString("RecommendationQuery") : "";
            contextId = object.has("ContextID:") ? object.getString("ContextID:") : "";
            chanelBarkerRef = object.has("BarkerChannelRef") ? object.getString("BarkerChannelRef") : "";
            virtualLink = object.has("virtualLink:") ? object.getString("virtualLink:") : "";
            originalId = object.has("originalId") ? object.getString("originalId") : "";
            displayType = object.has("DisplayType:") ? object.getString("DisplayType:") : "";
            // Always replaced, holding an empty JSON object when the key is absent, so later
            // createJsonObject calls write an object rather than nothing.
            shortDescription = new ShortDescription();
            if (object.has("shortDescription")) {
                shortDescription.parcleJsonObject(object.getJSONObject("shortDescription")
                        .toString());
            }

            if (object.has("isTitleSort:")) {
                isTitleSort = object.getString("isTitleSort:").equals("1");
            }
            if (object.has("isDesc:")) {
                isDescending = object.getString("isDesc:").equals("1");
            }

            // A failing ancestor entry is printed and skipped, so one bad element drops only
            // itself. The children loop below has no such catch, so a bad child aborts the whole
            // parse with false.
            ancestors = new ArrayList<>();
            if (object.has("ancestors")) {
                JSONArray array = object.getJSONArray("ancestors");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    try {
                        ancestors.add(array.getString(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            children = new ArrayList<>();
            if (object.has("children")) {
                JSONArray array = object.getJSONArray("children");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        children.add(array.getString(i));
                    }
                }
            }

            JSONArray array;
            if (object.has("PromoImages"))
                array = object.getJSONArray("PromoImages");
            else
                array = new JSONArray();

            // Each element is stored through toString, so a numeric entry such as 5 becomes "5".
            ArrayList<String> images = new ArrayList<>();
            int length = array.length();
            for (int i = 0; i < length; i++) {
                try {
                    images.add(array.get(i).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            PromoImages = new String[images.size()];
            PromoImages = images.toArray(PromoImages);


            if (object.has("subFolders"))
                array = object.getJSONArray("subFolders");
            else
                array = new JSONArray();

            // Parsed sub-folders are appended to any list already present rather than replacing
            // it, so parsing twice into one node duplicates them. A child whose own parse fails is
            // still added with its defaults. Editorials below follow the same rule.
            if (subFolders == null)
                subFolders = new ArrayList<>();

            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    Node node = new Node();
                    node.parcleJsonObject(array.getJSONObject(i).toString());
                    subFolders.add(node);
                }
            }


            if (object.has("editorials"))
                array = object.getJSONArray("editorials");
            else
                array = new JSONArray();

            if (editorials == null)
                editorials = new ArrayList<>();

            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    Editorial editorial = new Editorial();
                    editorial.parcleJsonObject(array.getJSONObject(i).toString());
                    editorials.add(editorial);
                }
            }

            try {
                // A fresh default Rating replaces the old one before reading, so an absent or
                // malformed "Rating" key leaves default values rather than stale ones.
                rating = new Rating();
                if (object.has("Rating")) {
                    rating.parcleJsonObject(object.getJSONObject("Rating").toString());
                }
            } catch (Exception e) {
                // a malformed rating leaves the default one in place
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The pattern uses English day and month names and matches Date.toString output. A null, empty
     * or unparsable string returns the current time instead of null.
     */
    public Date parseToDate(String data) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",
                Locale.ENGLISH);
        Date date = new Date();
        if (data != null && !data.isEmpty()) {
            try {
                date = dateFormat.parse(data);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * An inner class that wraps a JSON object whose keys hold one brief per language. Each getter
     * throws JSONException when its key is absent, and the Spanish key ends in a colon.
     */
    public class ShortDescription {
        JSONObject RecommendationQuery;

        public ShortDescription() {
            RecommendationQuery = new JSONObject();
        }

        public ShortDescription(JSONObject RecommendationQuery) {
            this.RecommendationQuery = RecommendationQuery;
        }

        public String getHEB_Brief() throws JSONException {
            return RecommendationQuery.getString("HEB_Brief");
        }

        public String getENG_Brief() throws JSONException {
            return RecommendationQuery.getString("ENG_Brief");
        }

        public String getRUS_Brief() throws JSONException {
            return RecommendationQuery.getString("RUS_Brief");
        }

        public String getSPA_Brief() throws JSONException {
            return RecommendationQuery.getString("SPA_Brief:");
        }


        /**
         * Returns the wrapped object itself, not a copy, so changes to the result also change this
         * description.
         */
        public JSONObject createJsonObject() {
            if (RecommendationQuery == null) {
                return new JSONObject();
            }
            return RecommendationQuery;
        }

        /**
         * On malformed input the previous object is kept and false is returned.
         */
        public boolean parcleJsonObject(String RecommendationQuery) {

            try {
                this.RecommendationQuery = new JSONObject(RecommendationQuery);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    }


    /**
     * An inner class holding a code, an integer precedence and a title, kept under the "code",
     * "precedence" and "Title" keys.
     */
    public class Rating {
        private String code;
        private int precedence;
        private String title;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public int getPrecedence() {
            return precedence;
        }

        public void setPrecedence(int precedence) {
            this.precedence = precedence;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public JSONObject createJsonObject() {
            JSONObject object = new JSONObject();

            try {
                object.put("code", code);
                object.put("precedence", precedence);
                object.put("Title", title);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

        /**
         * Absent keys default to "" or 0. A non-numeric precedence throws and returns false, with
         * code already overwritten.
         */
        public boolean parcleJsonObject(String rawJson) {
            try {
                JSONObject object = new JSONObject(rawJson);
                code = object.has("code") ? object.getString("code") : "";
                precedence = object.has("precedence") ? object.getInt("precedence") : 0;
                title = object.has("Title") ? object.getString("Title") : "";
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
