/*
 * Holds the data for one item (title, synopsis, duration, images, rating, parent and season
 * details) plus a list of technicals, each with media playback info and products that carry prices
 * and node references. createJsonObject walks the tree Editorial → Technical → Media →
 * AVPlaylistName and Technical → Product → Price/VodItem, with each level building its own
 * JSONObject. parcleJsonObject walks the same tree from a string, and each level turns its
 * sub-object back into a string for the next parser. Only seven text fields cross an Android
 * Parcel. chosenTechnicalIndex picks which technical getRentalWindow reads.
 */
package il.velriza.tricom.networking.Pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;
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
 * Extends BaseObject, which supplies the universeId and modifiedDate accessors that both JSON
 * methods call.
 */
public class Editorial extends BaseObject implements Parcelable {
    private String id;
    private String nodeId;
    /**
     * Null until set or until parcleJsonObject runs. Parsing appends to this list instead of
     * replacing it.
     */
    private List<Technical> technicals;
    private String Title;
    private String Synopsis;
    private String duration;
    private String[] PromoImages;
    private String parent_id;
    private String Scoring;
    private String rentalWindow;
    private String Countries;
    private String Year;
    private Rating Rating;
    private String parentContextId;
    private String seasonName;
    private String parentName;
    private String parentNodeImagePath;

    /**
     * shouldShowViewingOptions compares against this value: 2 technicals give true, 1 gives false.
     */
    public static final int MIN_TECHNICALS_FOR_VIEWING_OPTIONS = 2;
    /**
     * Index into technicals used by getChosenTechnical and getRentalWindow. It starts at the first
     * entry, and callers must keep it below technicals.size().
     */
    private int chosenTechnicalIndex = 0;
    /**
     * Kept only in memory. Neither JSON method nor the Parcel code writes it.
     */
    InputStream inputStream;
    /**
     * Memory-only flag. It is not part of the JSON output or the Parcel.
     */
    private boolean isFakeMoreEditorial;

    /**
     * Reads the values in the same order writeToParcel writes them (Title, Synopsis, duration,
     * id, Year, Countries, PromoImages). Reordering either side shifts every value into the wrong field.
     */
    protected Editorial(Parcel in) {
        Title = in.readString();
        Synopsis = in.readString();
        duration = in.readString();
        id = in.readString();
        Year = in.readString();
        Countries = in.readString();
        PromoImages = in.createStringArray();
    }

    /**
     * Android finds this static field by name under the Parcelable contract to rebuild instances.
     * It delegates to the Parcel constructor.
     */
    public static final Creator<Editorial> CREATOR = new Creator<Editorial>() {
        @Override
        public Editorial createFromParcel(Parcel in) {
            return new Editorial(in);
        }

        @Override
        public Editorial[] newArray(int size) {
            return new Editorial[size];
        }
    };

    public boolean isFakeMoreEditorial() {
        return isFakeMoreEditorial;
    }

    public void setFakeMoreEditorial(boolean fakeMoreEditorial) {
        isFakeMoreEditorial = fakeMoreEditorial;
    }

    /**
     * A null list counts as no technicals, so the result is false without reading the list.
     */
    public boolean shouldShowViewingOptions() {
        return getTechnicals() != null && getTechnicals().size() >= MIN_TECHNICALS_FOR_VIEWING_OPTIONS;
    }

    /**
     * Leaves every field at its default for parcleJsonObject or the setters to fill.
     */
    public Editorial() {
    }

    /**
     * VideoBuilder.build calls this with the eight values it collected.
     */
    public Editorial(String id, String category, String title,
                     String desc, String videoUrl, String bgImageUrl, String cardImageUrl, String studio) {
    }

    public void setSynopsis(String synopsis) {
        Synopsis = synopsis;
    }

    public String getCountries() {
        return Countries;
    }

    public void setCountries(String countries) {
        Countries = countries;
    }

    public String getYear() {
        return Year;
    }

    public void setYear(String year) {
        Year = year;
    }

    public Rating getRating() {
        return Rating;
    }

    public void setRating(Rating rating) {
        Rating = rating;
    }

    /**
     * Scans the chosen technical's products in list order and returns the rentalDuration of the
     * first one whose type is "single", or "" if none matches. Example: products typed "package"
     * then "single" with rentalDuration "48" give "48". It needs technicals set, an index in range
     * and a non-null products list. Parsed products have type "" rather than null when the key is
     * missing.
     */
    public String getRentalWindow() {
        for (Product p : getChosenTechnical().getProducts()) {
            if (p.getType().equals("single")) {
                return p.getRentalDuration();
            }
        }
        return "";
    }

    /**
     * Throws when technicals is null or the index is outside the list; an empty list fails even at
     * index 0.
     */
    public Technical getChosenTechnical() {
        return getTechnicals().get(chosenTechnicalIndex);
    }


    /**
     * This value is stored as given, so an out-of-range index only shows up when
     * getChosenTechnical runs.
     */
    public void setChosenTechnicalIndex(int chosenTechnicalIndex) {
        this.chosenTechnicalIndex = chosenTechnicalIndex;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Writes seven fields in the order the Parcel constructor reads them. Technicals, Rating,
     * nodeId, the parent and season fields and the flags are not written, so an instance rebuilt
     * from a Parcel has them at their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Title);
        dest.writeString(Synopsis);
        dest.writeString(duration);
        dest.writeString(id);
        dest.writeString(Year);
        dest.writeString(Countries);
        dest.writeStringArray(PromoImages);
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getParentContextId() {
        return parentContextId;
    }

    public void setParentContextId(String parentContextId) {
        this.parentContextId = parentContextId;
    }

    public List<Technical> getTechnicals() {
        return technicals;
    }

    public void setTechnicals(List<Technical> technicals) {
        this.technicals = technicals;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getSynopsis() {
        return Synopsis;
    }

    /**
     * Stores into Synopsis, the same field that setSynopsis sets.
     */
    public void setDefinition(String Defition) {
        this.Synopsis = Defition;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String[] getPromoImages() {
        return PromoImages;
    }

    public void setPromoImages(String[] PromoImages) {
        this.PromoImages = PromoImages;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getScoring() {
        return Scoring;
    }

    public void setScoring(String Scoring) {
        this.Scoring = Scoring;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getSeasonName() {
        return seasonName;
    }

    public void setSeasonName(String seasonName) {
        this.seasonName = seasonName;
    }

    /**
     * Returns true as soon as any technical has IsDownload2GoAuth set; a null or empty list gives
     * false.
     */
    public boolean isDownloadable() {
        if (technicals != null) {
            for (Technical technical : technicals) {
                if (technical.IsDownload2GoAuth) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getParentNodeImagePath() {
        return parentNodeImagePath;
    }

    public void setParentNodeImagePath(String parentNodeImagePath) {
        this.parentNodeImagePath = parentNodeImagePath;
    }

    /**
     * Converting the object to json
     */
    @Override
    public JSONObject createJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            // A missing universeId or modifiedDate is written as "", so these two keys are always
            // present.
            jsonObject.put("universeId", getUniverseId() != null ? getUniverseId() : "");
            // Date.toString() gives the "EEE MMM dd HH:mm:ss zzz yyyy" form that parseToDate reads
            // back.
            jsonObject.put("modifiedDate", getModifiedDate() != null ? getModifiedDate().toString() : "");
            // On Android, org.json's put with a null value removes the key. Null Title, Synopsis,
            // duration, id, Countries, Year or parent_id are therefore left out of the object.
            jsonObject.put("Title", Title);
            jsonObject.put("Synopsis", Synopsis);
            jsonObject.put("duration", duration);
            jsonObject.put("id", id);
            jsonObject.put("Countries", Countries);
            jsonObject.put("Year", Year);
            jsonObject.put("parent_id", parent_id);
            // With no images the key is omitted, and parcleJsonObject then reads an empty array.
            if (PromoImages != null) {
                JSONArray proms = new JSONArray(Arrays.asList(PromoImages));
                jsonObject.put("PromoImages", proms);
            }
            jsonObject.put("Scoring", Scoring != null ? Scoring : "");
            JSONArray array = new JSONArray();
            // technicals is always written, as [] when the list is null or empty.
            if (technicals != null && technicals.size() > 0) {
                for (Technical technical : technicals) {
                    array.put(technical.createJsonObject());
                }
            }
            jsonObject.put("technicals", array);
            // A null Rating is written from a fresh Rating. Its null code and Title drop out,
            // which leaves {"precedence":0}.
            jsonObject.put("Rating", Rating != null ? Rating.createJsonObject() : new Rating().createJsonObject());
            if (parentContextId != null) {
                jsonObject.put("parentContextId", parentContextId);
            }

        } catch (JSONException e) {
            // After a JSONException the partly filled object is still returned.
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Getting json string and converting it to java object
     */
    @Override
    public boolean parcleJsonObject(String result) {
        // Returns true only when id and Title were found and no JSON call threw. On false, any
        // field set before the failure stays set.
        try {
            JSONObject jsonObject = new JSONObject(result);
            String element = "";
            if (jsonObject.has("universeId")) {
                // universeId is optional and left unchanged when absent.
                this.setUniverseId(jsonObject.getString("universeId"));
            }
            element = "modifiedDate";
            if (jsonObject.has(element)) {
                // An unparseable date becomes the current time inside parseToDate; it does not
                // fail the parse.
                this.setModifiedDate(parseToDate(jsonObject.getString("modifiedDate")));
            }
            element = "id";
            // id and Title are required: getString throws when the key is missing, and the method
            // returns false. Android's getString also coerces non-string values, so a numeric id
            // 42 becomes "42".
            this.id = jsonObject.getString(element);
            element = "Title";
            this.Title = jsonObject.getString(element);
            element = "Synopsis";
            // The optional text fields below default to "", not null, when absent.
            this.Synopsis = jsonObject.has(element) ? jsonObject.getString(element) : "";
            element = "duration";
            this.duration = jsonObject.has(element) ? jsonObject.getString(element) : "";
            element = "Countries";
            this.Countries = jsonObject.has(element) ? jsonObject.getString(element) : "";
            element = "Year";
            this.Year = jsonObject.has(element) ? jsonObject.getString(element) : "";
            element = "parent_id";
            this.parent_id = jsonObject.has(element) ? jsonObject.getString(element) : "";
            element = "Scoring";
            this.Scoring = jsonObject.has(element) ? jsonObject.getString(element) : "";

            element = "PromoImages";
            // A missing PromoImages key yields an empty array, so PromoImages is non-null after
            // this step.
            JSONArray jsonArray = jsonObject.has(element) ? jsonObject.getJSONArray(element) : new JSONArray();

            ArrayList<String> list = new ArrayList<>();

            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                try {
                    // An element that getString rejects is skipped, so the result can be shorter
                    // than the JSON array.
                    list.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Because the array is presized, toArray fills and returns this same array.
            this.PromoImages = new String[list.size()];
            this.PromoImages = list.toArray(this.PromoImages);

            element = "technicals";
            jsonArray = jsonObject.has(element) ? jsonObject.getJSONArray(element) : new JSONArray();
            // Existing technicals are kept and new ones are appended, so parsing twice into one
            // object lists each technical twice.
            if (technicals == null) {
                this.technicals = new ArrayList<>();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                Technical o = new Technical();
                // Each element is turned back into a string for Technical's own parser.
                o.parcleJsonObject(jsonArray.get(i).toString());
                technicals.add(o);
            }
            // Rating is always replaced. When the key is absent, the new Rating keeps null code
            // and Title and precedence 0.
            this.Rating = new Rating();
            if (jsonObject.has("Rating")) {
                Rating.parcleJsonObject(jsonObject.getJSONObject("Rating").toString());
            }
            // Unlike the text fields above, parentContextId keeps its previous value when the key
            // is absent.
            if (jsonObject.has("parentContextId")) {
                parentContextId = jsonObject.getString("parentContextId");
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Parses the Date.toString() form with an English locale, so day and month names match on any
     * device locale. Null, empty or unparseable input returns the time of the call.
     */
    public Date parseToDate(String date) {
        final String OLD_FORMAT = "EEE MMM dd HH:mm:ss zzz yyyy";
        // A new formatter per call means no SimpleDateFormat state is shared between calls.
        SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT, Locale.ENGLISH);
        Date result = new Date();
        try {
            if (date != null && !date.isEmpty()) {
                result = sdf.parse(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }


    /**
     * Non-static inner class, like the other nested types except VideoBuilder. Code outside
     * Editorial must create it through an instance, as editorial.new Technical().
     */
    public class Technical {
        String id;
        Media media;
        List<Product> products;
        String Title;
        /**
         * Read by isDownloadable. It stays false unless the JSON carries the key.
         */
        boolean IsDownload2GoAuth;


        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Media getMedia() {
            return media;
        }

        public void setMedia(Media media) {
            this.media = media;
        }

        public List<Product> getProducts() {
            return products;
        }

        public void setProducts(List<Product> products) {
            this.products = products;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        /**
         * Converting the object to json
         */
        public JSONObject createJsonObject() {
            JSONObject jsonObject = new JSONObject();

            try {

                // media must be non-null: only JSONException is caught, so a NullPointerException
                // here propagates to the caller.
                jsonObject.put("media", media.createJsonObject());
                jsonObject.put("id", id);
                jsonObject.put("Title", Title);
                JSONArray array = new JSONArray();
                if (products != null) {
                    for (Product product : products) {
                        array.put(product.createJsonObject());
                    }
                }
                jsonObject.put("products", array);
                jsonObject.put("IsDownload2GoAuth", IsDownload2GoAuth);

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
                // media, id, Title and products are all required. Media is read first, so a
                // missing media ends the parse with false before id is set.
                String element = "media";
                this.media = new Media();
                media.parcleJsonObject(jsonObject.getJSONObject(element).toString());

                element = "id";
                this.id = jsonObject.getString(element);
                element = "Title";
                this.Title = jsonObject.getString(element);

                element = "products";
                JSONArray jsonArray = jsonObject.getJSONArray(element);
                // Products are appended to any existing list, the same way technicals are.
                if (this.products == null) {
                    this.products = new ArrayList<>();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    Product o = new Product();
                    o.parcleJsonObject(jsonArray.get(i).toString());
                    products.add(o);
                }

                if (jsonObject.has("IsDownload2GoAuth")) {
                    // Defaults to false when the key is absent.
                    IsDownload2GoAuth = jsonObject.getBoolean("IsDownload2GoAuth");
                }

                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }


    }

    public class Media {
        AVPlaylistName AV_PlaylistName;

        public AVPlaylistName getAV_PlaylistName() {
            return AV_PlaylistName;
        }

        public void setAV_PlaylistName(AVPlaylistName AV_PlaylistName) {
            this.AV_PlaylistName = AV_PlaylistName;
        }

        /**
         * Converting the object to json
         */
        public JSONObject createJsonObject() {
            JSONObject jsonObject = new JSONObject();

            try {
                // A null playlist is written as {}, so the key always exists. AVPlaylistName's
                // parser treats {} as nothing to read.
                jsonObject.put("AV_PlaylistName", AV_PlaylistName != null ? AV_PlaylistName.createJsonObject() : new JSONObject());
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
                // Null or empty input returns true without creating a playlist. Input lacking
                // AV_PlaylistName throws in getJSONObject, and because every Exception is caught
                // the method returns false.
                if (result != null && !result.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(result);
                    String element = "AV_PlaylistName";
                    jsonObject = jsonObject.getJSONObject(element);

                    AV_PlaylistName = new AVPlaylistName();
                    AV_PlaylistName.parcleJsonObject(jsonObject.toString());
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

    }


    public class AVPlaylistName {
        /**
         * All six values come only from parcleJsonObject; there are no setters.
         */
        String drmId, format, frameDuration, drmInstanceName, fileName, id;

        public String getDrmId() {
            return drmId;
        }

        public String getFormat() {
            return format;
        }

        public String getFrameDuration() {
            return frameDuration;
        }

        public String getDrmInstanceName() {
            return drmInstanceName;
        }

        public String getFileName() {
            return fileName;
        }

        public String getId() {
            return id;
        }

        /**
         * Converting the object to json
         */
        public JSONObject createJsonObject() {
            JSONObject jsonObject = new JSONObject();

            try {
                // Null fields drop out on put, so an instance that was never parsed serialises to
                // {}.
                jsonObject.put("drmId", drmId);
                jsonObject.put("format", format);
                jsonObject.put("frameDuration", frameDuration);
                jsonObject.put("drmInstanceName", drmInstanceName);
                jsonObject.put("fileName", fileName);
                jsonObject.put("id", id);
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
                // "{}" is skipped, so an empty instance's output parses back as success with all
                // fields null. Any other object must hold all six keys, or getString throws and
                // the method returns false.
                if (result != null && !result.isEmpty() && !result.equals("{}")) {
                    JSONObject jsonObject = new JSONObject(result);
                    drmId = jsonObject.getString("drmId");
                    format = jsonObject.getString("format");
                    frameDuration = jsonObject.getString("frameDuration");
                    drmInstanceName = jsonObject.getString("drmInstanceName");
                    fileName = jsonObject.getString("fileName");
                    id = jsonObject.getString("id");
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public class Product {
        String id, title;
        Price price;
        List<VodItem> voditems;
        String rentalDuration;
        String type;
        boolean AllowDownload2Go;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Price getPrice() {
            return price;
        }

        public void setPrice(Price price) {
            this.price = price;
        }

        public List<VodItem> getVodItems() {
            return voditems;
        }

        public void setVodItems(List<VodItem> voditems) {
            this.voditems = voditems;
        }

        public String getRentalDuration() {
            return rentalDuration;
        }

        public void setRentalDuration(String rentalDuration) {
            this.rentalDuration = rentalDuration;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Converting the object to json
         */
        public JSONObject createJsonObject() {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("id", id);
                jsonObject.put("title", title);
                // price must be non-null: the NullPointerException that a null price causes is not
                // caught here.
                jsonObject.put("price", price.createJsonObject());
                jsonObject.put("type", type);
                jsonObject.put("rentalDuration", rentalDuration);
                JSONArray array = new JSONArray();

                if (voditems != null) {
                    for (VodItem item : voditems) {
                        array.put(item.createJsonObject());
                    }
                }
                jsonObject.put("voditems", array);
                jsonObject.put("AllowDownload2Go", AllowDownload2Go);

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
                // The string is parsed as given, so escape sequences keep their meaning.
                JSONObject jsonObject = new JSONObject(result);
                // id, title and price are required. A missing one makes getString or getJSONObject
                // throw, and the method returns false.
                id = jsonObject.getString("id");
                title = jsonObject.getString("title");

                String element = "price";
                price = new Price();
                price.parcleJsonObject(jsonObject.getJSONObject(element).toString());

                // optString gives "" for a missing type, so the equals call below and the one in
                // getRentalWindow never meet null.
                type = jsonObject.optString("type");
                // rentalDuration is read only for "single" products, as "" when the key is
                // missing. For any other type it keeps its earlier value, which is null on a new
                // Product.
                if (type.equals("single")) {
                    rentalDuration = jsonObject.optString("rentalDuration");
                }
                // voditems is optional. New items are appended to any existing list.
                if (jsonObject.has("voditems")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("voditems");
                    if (voditems == null) {
                        voditems = new ArrayList<>();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        VodItem o = new VodItem();
                        o.parcleJsonObject(jsonArray.get(i).toString());
                        voditems.add(o);
                    }
                }

                if (jsonObject.has("AllowDownload2Go")) {
                    // Defaults to false when the key is absent.
                    AllowDownload2Go = jsonObject.getBoolean("AllowDownload2Go");
                }


                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public class Price {

        String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Converting the object to json
         */
        public JSONObject createJsonObject() {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("value", value);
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
                // value is required. Android's getString coerces a numeric value such as 9.9 to
                // "9.9".
                value = jsonObject.getString("value");
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public class VodItem {
        private String[] nodeRefs;

        public String[] getNodeRefs() {
            return nodeRefs;
        }

        public void setNodeRefs(String[] NodeRefs) {
            this.nodeRefs = NodeRefs;
        }

        /**
         * Converting the object to json
         */
        public JSONObject createJsonObject() {
            JSONObject jsonObject = new JSONObject();

            try {
                // nodeRefs must be non-null: Arrays.asList on a null array throws
                // NullPointerException, which this catch does not cover.
                JSONArray array = new JSONArray(Arrays.asList(nodeRefs));
                jsonObject.put("nodeRefs", array);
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

                String element = "nodeRefs";
                // Missing nodeRefs parse to an empty array, not null, so a parsed VodItem can be
                // serialised again.
                JSONArray jsonArray = jsonObject.has(element) ? jsonObject.getJSONArray("nodeRefs") : new JSONArray();

                ArrayList<String> list = new ArrayList<>();

                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    try {
                        list.add(jsonArray.getString(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                this.nodeRefs = new String[list.size()];
                this.nodeRefs = list.toArray(this.nodeRefs);

                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public class Rating {
        private String code;
        private int precedence;
        private String Title;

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
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        /**
         * Converting the object to json
         */
        public JSONObject createJsonObject() {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("code", code);
                jsonObject.put("precedence", precedence);
                jsonObject.put("Title", Title);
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

                String element = "code";
                // Every key is optional: code and Title default to "" and precedence to 0. A
                // present but non-numeric precedence makes getInt throw, so the method returns
                // false with code already set.
                code = jsonObject.has(element) ? jsonObject.getString(element) : "";
                element = "precedence";
                precedence = jsonObject.has(element) ? jsonObject.getInt(element) : 0;
                element = "Title";
                Title = jsonObject.has(element) ? jsonObject.getString(element) : "";

                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

    }

    /**
     * Static nested builder: each setter stores one value and returns this, so calls chain. build
     * passes the eight values to the eight-argument constructor in its parameter order.
     */
    public static class VideoBuilder {
        private String id;
        private String category;
        private String title;
        private String desc;
        private String videoUrl;
        private String bgImageUrl;
        private String cardImageUrl;
        private String studio;

        public VideoBuilder id(String id) {
            this.id = id;
            return this;
        }

        public VideoBuilder category(String category) {
            this.category = category;
            return this;
        }

        public VideoBuilder title(String title) {
            this.title = title;
            return this;
        }

        public VideoBuilder description(String desc) {
            this.desc = desc;
            return this;
        }

        public VideoBuilder videoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
            return this;
        }

        public VideoBuilder bgImageUrl(String bgImageUrl) {
            this.bgImageUrl = bgImageUrl;
            return this;
        }

        public VideoBuilder cardImageUrl(String cardImageUrl) {
            this.cardImageUrl = cardImageUrl;
            return this;
        }

        public VideoBuilder studio(String studio) {
            this.studio = studio;
            return this;
        }

        public Editorial build() {
            return new Editorial(id, category, title, desc, videoUrl,
                    bgImageUrl, cardImageUrl, studio);
        }
    }
}
