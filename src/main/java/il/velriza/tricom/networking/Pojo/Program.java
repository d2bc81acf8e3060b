/*
 * Holds one programme entry and turns it to and from JSON with org.json. createJsonObject builds a
 * JSON object field by field and hands the nested nls, period, Genre and Rating parts to their own
 * inner classes. parcleJsonObject reads the same keys back, passing each nested part its own JSON
 * string to parse. Every field starts non-null, so a fresh object can be serialized at once. The
 * inner classes are non-static, so outside code needs a Program instance to create one.
 * isCurrentProgramDidEnd checks the Period bounds against the clock in epoch seconds.
 */
package il.velriza.tricom.networking.Pojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Program {


    private Nls nls = new Nls();
    private String shortTitle = "";
    private String title = "";
    private String locale = "";
    private Period period = new Period();
    private String serviceRef = "";
    private String appearanceID = "";
    private String id = "";
    private String eventId = "";
    /**
     * The field has the same name as the inner class Genre; in expressions such as
     * Genre.createJsonObject() Java resolves the name to this field, while new Genre() still names
     * the type.
     */
    private Genre Genre = new Genre();
    private List<String> productRefs = new ArrayList<>();
    private String Price = "";
    private String ZapNumber="";
    private List<String> deviceType = new ArrayList<>();
    private String provider= "";
    private String BillingTag="";
    private String Episode="";
    private String Definition="";
    private String Synopsis="";
    private String isnPvr="";
    private String ProductionID="";
    private String ChapterID="";
    private String ProductionKey="";
    /**
     * Like Genre, this field has the same name as its inner class, so Rating.createJsonObject()
     * acts on this instance.
     */
    private Rating Rating = new Rating();
    private String ContentType="";
    private String Aspect="";
    private boolean isCatchUp = false;
    private boolean isStartOver = false ;
    /**
     * Neither createJsonObject writes nor parcleJsonObject reads this value, so it does not
     * survive a JSON round trip.
     */
    private int layoutInfo = 0;


    /**
     * Not serialized, so it is lost across a JSON round trip, like layoutInfo.
     */
    private boolean isExpandedView;
    /**
     * Written under "PromoImages" only when non-empty; parcleJsonObject recreates the list if it
     * is null before adding to it.
     */
    private List<String> promoImages = new ArrayList<>();

    /**
     * Not serialized, so it is lost across a JSON round trip.
     */
    private boolean isMoreInfo;

    /**
     * Returns true only when the current second is both at or after start and after end. With
     * start 1000 and end 2000, now 2500 gives true, while now 1500 or now 500 gives false.
     */
    public boolean isCurrentProgramDidEnd() {
        // Epoch seconds narrowed to int; the long start and end bounds are compared in these same
        // units.
        int currentTime = (int) (System.currentTimeMillis() / 1000L);

            if (currentTime >= getPeriod().getStart())
                if (currentTime > getPeriod().getEnd())
                    return true;
                else {
                    if (getPeriod().getStart() <= currentTime && currentTime <= getPeriod().getEnd())
                        return false;
                }

        return false;
    }

    public Nls getNls() {
        return nls;
    }

    public void setNls(Nls nls) {
        this.nls = nls;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }



    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public String getServiceRef() {
        return serviceRef;
    }

    public void setServiceRef(String serviceRef) {
        this.serviceRef = serviceRef;
    }

    public String getAppearanceID() {
        return appearanceID;
    }

    public void setAppearanceID(String appearanceID) {
        this.appearanceID = appearanceID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public Genre getGenre() {
        return Genre;
    }

    public void setGenre(Genre genre) {
        this.Genre = genre;
    }

    public List<String> getProductRefs() {
        return productRefs;
    }

    public void setProductRefs(List<String> productRefs) {
        this.productRefs = productRefs;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        this.Price = price;
    }

    public String getZapNumber() {
        return ZapNumber;
    }

    public void setZapNumber(String zapNumber) {
        this.ZapNumber = zapNumber;
    }

    public List<String> getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(List<String> deviceType) {
        this.deviceType = deviceType;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getBillingTag() {
        return BillingTag;
    }

    public void setBillingTag(String billingTag) {
        this.BillingTag = billingTag;
    }

    public String getEpisode() {
        return Episode;
    }

    public void setEpisode(String episode) {
        this.Episode = episode;
    }

    public String getDefinition() {
        return Definition;
    }

    public void setDefinition(String definition) {
        this.Definition = definition;
    }

    public String getSynopsis() {
        return Synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.Synopsis = synopsis;
    }

    public String getIsnPvr() {
        return isnPvr;
    }

    public void setIsnPvr(String isnPvr) {
        this.isnPvr = isnPvr;
    }

    public String getProductionID() {
        return ProductionID;
    }

    public void setProductionID(String productionID) {
        this.ProductionID = productionID;
    }

    public String getChapterID() {
        return ChapterID;
    }

    public void setChapterID(String chapterID) {
        this.ChapterID = chapterID;
    }

    public Rating getRating() {
        return Rating;
    }

    public void setRating(Rating rating) {
        this.Rating = rating;
    }

    public String getProductionKey() {
        return ProductionKey;
    }

    public void setProductionKey(String productionKey) {
        this.ProductionKey = productionKey;
    }

    public String getContentType() {
        return ContentType;
    }

    public void setContentType(String contentType) {
        this.ContentType = contentType;
    }

    public String getAspect() {
        return Aspect;
    }

    public void setAspect(String aspect) {
        this.Aspect = aspect;
    }

    public boolean isIsCatchUp() {
        return isCatchUp;
    }

    public void setIsCatchUp(boolean isCatchUp) {
        this.isCatchUp = isCatchUp;
    }

    public boolean isIsStartOver() {
        return isStartOver;
    }

    public void setIsStartOver(boolean isStartOver) {
        this.isStartOver = isStartOver;
    }

    public int getLayoutInfo() {
        return layoutInfo;
    }

    public void setLayoutInfo(int layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    public boolean isExpandedView() {
        return isExpandedView;
    }

    public void setExpandedView(boolean expandedView) {
        isExpandedView = expandedView;
    }

    public List<String> getPromoImages() {
        return promoImages;
    }

    public void setPromoImages(List<String> promoImages) {
        this.promoImages = promoImages;
    }

    public boolean isMoreInfo() {
        return isMoreInfo;
    }

    public void setMoreInfo(boolean moreInfo) {
        isMoreInfo = moreInfo;
    }

    /**
     * Carries a single Title string, written under the key "Title" and read back as an empty
     * string when that key is absent.
     */
    public class Nls {
        private String Title;

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            this.Title = title;
        }

        public JSONObject createJsonObject() {
            JSONObject json = new JSONObject();
            try {
                // org.json drops a key whose value is null, so a null Title is left out here and
                // parses back as an empty string.
                json.put("Title", Title);

            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            return json;
        }

        /**
         * Returns false when jsonData is not a JSON object, and Title then keeps its previous
         * value.
         */
        public boolean parcleJsonObject(String jsonData) {
            try {
                JSONObject json = new JSONObject(jsonData);
                this.Title = json.has("Title") ? json.getString("Title") : "";
            } catch (JSONException exception) {
                exception.printStackTrace();
                return false;

            }
            return true;
        }
    }

    /**
     * Start and End are epoch seconds, as isCurrentProgramDidEnd compares them with the clock;
     * Duration is stored alongside and nothing here checks it against them.
     */
    public class Period {
        private long Duration = 0;
        private long Start = 0;
        private long End = 0;
        private String provider;

        public long getDuration() {
            return Duration;
        }

        public void setDuration(long duration) {
            this.Duration = duration;
        }

        public long getStart() {
            return Start;
        }

        public void setStart(long start) {
            this.Start = start;
        }

        public long getEnd() {
            return End;
        }

        public void setEnd(long end) {
            this.End = end;
        }

        public String getProvider() {
            return provider;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public JSONObject createJsonObject() {
            JSONObject json = new JSONObject();
            try {
                // These keys are lower case, unlike the "Title" keys of Nls, Rating and Lang, and
                // parcleJsonObject must read the same spellings.
                json.put("duration", Duration);
                json.put("start", Start);
                json.put("end", End);
                json.put("provider", provider);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            return json;
        }

        /**
         * duration, start and end are required: a missing one makes getLong throw and the method
         * return false, with any field read before it already overwritten. provider is optional
         * and defaults to an empty string.
         */
        public boolean parcleJsonObject(String jsonData) {
            try {
                JSONObject json = new JSONObject(jsonData);
                this.Duration = json.getLong("duration");
                this.Start = json.getLong("start");
                this.End = json.getLong("end");
                this.provider = json.has("provider") ? json.getString("provider") : "";
            } catch (JSONException exception) {
                exception.printStackTrace();
                return false;
            }
            return true;
        }

    }

    /**
     * Holds a rating's code, precedence and title; precedence defaults to 0.
     */
    public class Rating {
        private String code;
        private int precedence = 0;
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

        public void setTitle(String title) {
            this.Title = title;
        }

        /**
         * Null code or Title values are dropped by org.json, and parcleJsonObject then turns them
         * into empty strings.
         */
        public JSONObject createJsonObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("code", code);
                json.put("precedence", precedence);
                json.put("Title", Title);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            return json;
        }

        /**
         * precedence is the only required key here, so a JSON object without it returns false,
         * leaving code already updated. code and Title fall back to an empty string.
         */
        public boolean parcleJsonObject(String jsonData) {
            try {
                JSONObject json = new JSONObject(jsonData);
                this.code = json.has("code") ? json.getString("code") : "";
                this.precedence = json.getInt("precedence");
                this.Title = json.has("Title") ? json.getString("Title") : "";
            } catch (JSONException exception) {
                exception.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * Holds a genre ID and a list of per-language titles.
     */
    public class Genre {

        private List<Lang> lang = null;
        private long ID = 0;

        /**
         * The list is created here, so lang is never null on a fresh Genre and createJsonObject
         * can loop over it at once.
         */
        public Genre() {
            lang = new ArrayList<>();
        }

        public List<Lang> getLang() {
            return lang;
        }

        public void setLang(List<Lang> lang) {
            this.lang = lang;
        }

        public long getID() {
            return ID;
        }

        public void setID(long ID) {
            this.ID = ID;
        }

        /**
         * Despite its name this returns a JSONArray holding one object with ID and the lang
         * entries; parcleJsonObject reads back only element 0 of such an array.
         */
        public JSONArray createJsonObject() {

            JSONArray array = new JSONArray();
            JSONObject json = new JSONObject();
            try {
                JSONArray array1 = new JSONArray();
                for (int i = 0; i < lang.size(); i++) {
                    array1.put(lang.get(i).createJsonObject());
                }
                json.put("ID", ID);
                json.put("lang", array1);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            array.put(json);
            return array;
        }

        /**
         * The list is reset before anything is read, so a failure partway leaves only the
         * languages read so far. ID is required; lang is optional, and without it the list stays
         * empty.
         */
        public boolean parcleJsonObject(String jsonData) {
            try {
                this.lang = new ArrayList<>();
                // An empty array makes getJSONObject(0) throw, and the method then returns false
                // with ID unchanged.
                JSONObject json = new JSONArray(jsonData).getJSONObject(0);
                this.ID = json.getLong("ID");
                JSONArray array = json.has("lang") ? json.getJSONArray("lang") : new JSONArray();
                for (int i = 0; i < array.length(); i++) {
                    Lang language = new Lang();
                    // The boolean from each Lang parse is not checked, so every array element adds
                    // one entry.
                    language.parcleJsonObject(array.get(i).toString());
                    this.lang.add(language);
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * A single language's title, identified by langid.
     */
    public class Lang {

        private long langid;
        private String Title;

        public long getLangid() {
            return langid;
        }

        public void setLangid(long langid) {
            this.langid = langid;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            this.Title = title;
        }

        public JSONObject createJsonObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("langid", langid);
                json.put("Title", Title);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            return json;
        }

        /**
         * Both langid and Title are required, and a missing one returns false.
         */
        public boolean parcleJsonObject(String jsonData) {
            try {
                JSONObject jsonlang = new JSONObject(jsonData);
                this.langid = jsonlang.getLong("langid");
                this.Title = jsonlang.getString("Title");
            } catch (JSONException exception) {
                exception.printStackTrace();
                return false;
            }
            return true;
        }
    }


    /**
     * Key names are mixed case (ShortTitle, AppearanceID, serviceRef) and must match those read in
     * parcleJsonObject. One catch covers every put, so a JSONException skips the rest and the
     * partly filled object is still returned.
     */
    public JSONObject createJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // Nested parts are stored as JSON values, while parcleJsonObject reads them back and
            // passes each on to the inner class as a string.
            json.put("nls", nls.createJsonObject());
            json.put("ShortTitle", shortTitle);
            json.put("Title", title);
            json.put("locale", locale);
            json.put("period", period.createJsonObject());
            json.put("serviceRef", serviceRef);
            json.put("AppearanceID", appearanceID);
            json.put("id", id);
            json.put("eventId", eventId);

            // The value is the one-element array built by Genre.createJsonObject, not an object,
            // and parcleJsonObject reads it with getJSONArray.
            json.put("Genre", Genre.createJsonObject());

            // Each list is copied element by element into a new JSONArray, so the list itself is
            // not put into the JSON.
            JSONArray productRefsArr = new JSONArray();
            for (int i = 0; i < productRefs.size(); i++) {
                productRefsArr.put(productRefs.get(i));
            }
            json.put("productRefs", productRefsArr);

            json.put("Price", Price);
            json.put("ZapNumber", ZapNumber);
            JSONArray deviceTypeArr = new JSONArray();
            for (int i = 0; i < deviceType.size(); i++) {
                deviceTypeArr.put(deviceType.get(i));
            }
            json.put("deviceType", deviceTypeArr);

            json.put("provider", provider);
            json.put("BillingTag", BillingTag);
            json.put("Episode", Episode);
            json.put("Definition", Definition);
            json.put("Synopsis", Synopsis);
            json.put("isnPvr", isnPvr);
            json.put("ProductionID", ProductionID);
            json.put("ChapterID", ChapterID);

            json.put("ProductionKey", ProductionKey);
            json.put("Rating", Rating.createJsonObject());
            json.put("ContentType", ContentType);
            json.put("Aspect", Aspect);
            json.put("isCatchUp", isCatchUp);
            json.put("isStartOver", isStartOver);



            // Left out when null or empty, so the key appears only when at least one image is
            // present.
            if (promoImages != null && promoImages.size() > 0) {
                JSONArray promoImagesArr = new JSONArray();
                for (int i = 0; i < promoImages.size(); i++) {
                    promoImagesArr.put(promoImages.get(i));
                }
                json.put("PromoImages", promoImagesArr);
            }


        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        return json;
    }

    /**
     * Returns false at the first required key that is missing or of the wrong type, keeping the
     * fields assigned before it. ShortTitle, Genre, productRefs, deviceType, Synopsis and
     * PromoImages are optional. The booleans returned by the nested parses are not checked.
     */
    public boolean parcleJsonObject(String jsonData) {
        try {


            JSONObject json = new JSONObject(jsonData);
            // A new Nls replaces the old one before parsing, so earlier values do not carry over;
            // nls itself is required, and getJSONObject throws without it.
            this.nls = new Nls();
            this.nls.parcleJsonObject(json.getJSONObject("nls").toString());
            this.shortTitle = json.has("ShortTitle")?json.getString("ShortTitle"):"";
            this.title = json.getString("Title");
            this.locale = json.getString("locale");
            // A new Period replaces the old one; period is required, though its own parse may
            // still fail on its inner keys without affecting this result.
            this.period = new Period();

            this.period.parcleJsonObject(json.getJSONObject("period").toString());
            this.serviceRef = json.getString("serviceRef");
            this.appearanceID = json.getString("AppearanceID");
            this.id = json.getString("id");
            this.eventId = json.getString("eventId");
            // Without a Genre key the current Genre object is kept as it was.
            if (json.has("Genre")) {
                this.Genre = new Genre();
                this.Genre.parcleJsonObject(json.getJSONArray("Genre").toString());
            }
            // A missing productRefs key gives an empty list rather than a failure.
            JSONArray array = json.has("productRefs") ? json.getJSONArray("productRefs") : new JSONArray();
            this.productRefs = new ArrayList<>();
            for (int i = 0, count = array.length(); i < count; i++) {
                // A failing element is logged and skipped, so the list can end up shorter than the
                // array.
                try {
                    this.productRefs.add(array.getString(i));
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }

            }
            this.Price = json.getString("Price");
            this.ZapNumber = json.getString("ZapNumber");
            JSONArray arr = json.has("deviceType") ? json.getJSONArray("deviceType") : new JSONArray();
            this.deviceType = new ArrayList<>();
            for (int i = 0, count = arr.length(); i < count; i++) {
                try {
                    this.deviceType.add(arr.getString(i));
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }

            }
            this.provider = json.getString("provider");
            this.BillingTag = json.getString("BillingTag");
            this.Episode = json.getString("Episode");
            this.Definition = json.getString("Definition");

            this.Synopsis = json.has("Synopsis")?json.getString("Synopsis"):"";
            this.isnPvr = json.getString("isnPvr");
            this.ProductionID = json.getString("ProductionID");
            this.ChapterID = json.getString("ChapterID");
            this.ProductionKey = json.getString("ProductionKey");
            // Rating is required; a missing precedence inside it fails only the nested parse.
            this.Rating = new Rating();
            this.Rating.parcleJsonObject(json.getJSONObject("Rating").toString());
            this.ContentType = json.getString("ContentType");
            this.Aspect = json.getString("Aspect");
            // Both flags are required booleans.
            this.isCatchUp = json.getBoolean("isCatchUp");
            this.isStartOver = json.getBoolean("isStartOver");

            if (json.has("PromoImages")) {
                // Guards against a list set to null through setPromoImages before parsing.
                if (promoImages == null) {
                    promoImages = new ArrayList<>();
                }
                JSONArray promoImagesArray = json.getJSONArray("PromoImages");
                for (int i = 0; i < promoImagesArray.length(); i++) {
                    promoImages.add(promoImagesArray.getString(i));
                }
            }

        } catch (JSONException exception) {
            exception.printStackTrace();
            return false;
        }
        return true;
    }


}
