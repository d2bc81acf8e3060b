/*
 * Models a TV channel with its nested metadata: editorial and technical data, a rating, products
 * with prices, display names, and a tree of platform, client, topic and language entries. Each
 * level converts to and from org.json through a pair of methods, createJsonObject and
 * parcleJsonObject. Parsing runs top-down: a parent's parcleJsonObject creates a fresh child and
 * passes it that child's JSON text. Each parse looks for the keys its matching createJsonObject
 * writes, and createCopy relies on this to duplicate a channel by serialising it and parsing the
 * text into a new Channel. setProgramArrayList ties a program list to the channel, trims leading
 * programs that report isCurrentProgramDidEnd, and makes the first remaining one the current
 * program.
 */
package il.velriza.tricom.networking.Pojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The nested classes are non-static inner classes. Code outside needs an enclosing instance to
 * create one (for example channel.new Rating()), while methods inside can use a plain new.
 */
public class Channel {

    private String key;
    private String locale;
    /**
     * Starts null and is neither written by createJsonObject nor read by parcleJsonObject. It is
     * set only through setDeviceType and is not carried over by createCopy.
     */
    private List<String> deviceType = null;
    private String tag;
    private String provider;
    /**
     * Created empty so that setProgramArrayList can call getChannelEditorial() before any parse.
     * parcleJsonObject replaces it with a newly parsed instance.
     */
    private ChannelEditorial channelEditorial = new ChannelEditorial();
    /**
     * Holds the list last passed to setProgramArrayList, after trimming. It is not part of the
     * JSON form.
     */
    private ArrayList<Program> programArrayList = new ArrayList<>();
    private Technical technical = new Technical();
    /**
     * Null until setProgramArrayList or setCurrentProgram assigns it.
     */
    private Program currentProgram;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public List<String> getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(List<String> deviceType) {
        this.deviceType = deviceType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }


    public ChannelEditorial getChannelEditorial() {
        return channelEditorial;
    }


    public void setChannelEditorial(ChannelEditorial channelEditorial) {
        this.channelEditorial = channelEditorial;
    }

    public Technical getTechnical() {
        return technical;
    }

    public void setTechnical(Technical technical) {
        this.technical = technical;
    }

    public ArrayList<Program> getProgramArrayList() {
        return programArrayList;
    }

    /**
     * Precondition: the list is non-empty and stays non-empty after trimming, or get(0) throws
     * IndexOutOfBoundsException. The caller's list is changed in place and then kept by reference.
     */
    public void setProgramArrayList(ArrayList<Program> programArrayList) {

        // The two checks run one after the other on the current head. A channel whose editorial
        // startOverSupport is false can lose up to two leading programs; one with it true loses at
        // most one. Example: for [A ended, B ended, C], false drops A then B and C becomes
        // current, while true drops only A and B becomes current.
        if (!getChannelEditorial().getStartOverSupport() && programArrayList.get(0).isCurrentProgramDidEnd()) {
            programArrayList.remove(0);
        } if (programArrayList.get(0).isCurrentProgramDidEnd()) {
            programArrayList.remove(0);
        }
        // Set before the list is stored, so after this call currentProgram is the element at index
        // 0 of the stored list.
        this.setCurrentProgram(programArrayList.get(0));

        this.programArrayList = programArrayList;
    }

    public Program getCurrentProgram() {
        return currentProgram;
    }

    public void setCurrentProgram(Program currentProgram) {
        this.currentProgram = currentProgram;
    }


    /**
     * Walks editorial data → PlatformID → ClientID → first Topic → the Lang at index i, and
     * returns that Lang's title. It throws NullPointerException when the parsed JSON had no
     * ClientID, and IndexOutOfBoundsException when there are no topics or i is not below the
     * number of langs. It returns null when that lang had no "Title" key.
     */
    public String extractFilter(int i) {
        return this.getChannelEditorial().getPlatformID().getClientID().getTopics().get(0).getLangs().get(i).getTitle();
    }

    /**
     * Writes key under "e" and tag under "t", the short keys parcleJsonObject reads back.
     * deviceType, the program list and currentProgram are left out. On JSONException the object
     * filled so far is returned.
     */
    public JSONObject createJsonObject() {
        JSONObject returnObj = new JSONObject();
        try {
            returnObj.put("e", key);
            returnObj.put("locale", locale);
            returnObj.put("t", tag);
            returnObj.put("provider", provider);
            // Nested editorial and technical data are embedded as objects built by their own
            // createJsonObject methods.
            returnObj.put("editorial", channelEditorial.createJsonObject());
            returnObj.put("technical", technical.createJsonObject());
            return returnObj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnObj;
    }

    /**
     * Every key is read with a get method, so a missing "e", "locale", "t", "provider",
     * "editorial" or "technical" ends the parse with false. Fields assigned before the failing key
     * keep their new values. The nested parse results are not checked, so true means only that
     * these six keys were usable.
     */
    public boolean parcleJsonObject(String jsonString) {

        try {
            // The text is parsed again even when it came from createJsonObject; this is how
            // createCopy ends up with nested objects separate from the original's.
            JSONObject retObj = new JSONObject(jsonString);
            key = retObj.getString("e");
            locale = retObj.getString("locale");
            tag = retObj.getString("t");
            provider = retObj.getString("provider");
            // Fresh instances are built before parsing, so the lists the nested parses fill, such
            // as products and topics, begin from their initial state instead of growing the
            // previous object's lists.
            channelEditorial = new ChannelEditorial();
            // Children receive JSON text rather than a JSONObject, and each child parses its own
            // copy from the string.
            channelEditorial.parcleJsonObject(retObj.getJSONObject("editorial").toString());
            technical = new Technical();
            technical.parcleJsonObject(retObj.getJSONObject("technical").toString());
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Duplicates the channel by serialising it and parsing the text into a new Channel. Only data
     * carried by both methods reaches the copy; its program list stays empty and its deviceType
     * null. The parse result is ignored, so a failed parse leaves a partly filled copy.
     */
    public Channel createCopy() {
        Channel channelCopy = new Channel();
        channelCopy.parcleJsonObject(this.createJsonObject().toString());

        // currentProgram is not in the channel JSON, so it is copied separately through Program's
        // own JSON round trip. Without this the copy's currentProgram would be null.
        if (this.currentProgram != null) {
            Program currentProgramCopy = new Program();
            currentProgramCopy.parcleJsonObject(this.currentProgram.createJsonObject().toString());
            channelCopy.setCurrentProgram(currentProgramCopy);
        }
        return channelCopy;
    }

    /**
     * Technical metadata parsed from the channel's "technical" object. createJsonObject
     * dereferences nls and rating; a parcleJsonObject call that returns true has created both.
     */
    public class Technical {

        private boolean catchUpSupport;
        private String title;
        private String networkLocation;
        private String longName;
        private String id;
        private String drmId;
        private String companyId;
        /**
         * Null until a parse finds a non-empty "productRefs" value or setProductRefs is called.
         * createJsonObject omits the key while it is null.
         */
        private List<String> productRefs = null;
        private int tvChannel;
        private List<Object> regions = null;
        private String nPvrSupport;
        private String mainChannelId;
        private String provider;
        private List<String> deviceType = null;
        private String profileRef;
        private String cUSTCASPER;
        private String drmInstanceName;
        private boolean active;
        private String shortName;
        private String description;
        private Rating rating;
        private String cUSTNextPLUS;
        private Nls nls;
        private String type;
        /**
         * Null until a parse finds a non-empty "products" array or setProducts is called.
         * createJsonObject omits the key while it is null.
         */
        private List<Product> products = null;
        private boolean startOverSupport;
        /**
         * Stored under the JSON key "CUST_ChannelMedia".
         */
        private boolean isChannelRadio;

        public Nls getNls() {
            return nls;
        }

        public void setNls(Nls nls) {
            this.nls = nls;
        }

        public boolean isCatchUpSupport() {
            return catchUpSupport;
        }

        public void setCatchUpSupport(boolean catchUpSupport) {
            this.catchUpSupport = catchUpSupport;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getNetworkLocation() {
            return networkLocation;
        }

        public void setNetworkLocation(String networkLocation) {
            this.networkLocation = networkLocation;
        }

        public String getLongName() {
            return longName;
        }

        public void setLongName(String longName) {
            this.longName = longName;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDrmId() {
            return drmId;
        }

        public void setDrmId(String drmId) {
            this.drmId = drmId;
        }

        public String getCompanyId() {
            return companyId;
        }

        public void setCompanyId(String companyId) {
            this.companyId = companyId;
        }

        public List<String> getProductRefs() {
            return productRefs;
        }

        public void setProductRefs(List<String> productRefs) {
            this.productRefs = productRefs;
        }

        public int getTvChannel() {
            return tvChannel;
        }

        public void setTvChannel(int tvChannel) {
            this.tvChannel = tvChannel;
        }

        public List<Object> getRegions() {
            return regions;
        }

        public void setRegions(List<Object> regions) {
            this.regions = regions;
        }

        public String getNPvrSupport() {
            return nPvrSupport;
        }

        public void setNPvrSupport(String nPvrSupport) {
            this.nPvrSupport = nPvrSupport;
        }

        public String getMainChannelId() {
            return mainChannelId;
        }

        public void setMainChannelId(String mainChannelId) {
            this.mainChannelId = mainChannelId;
        }

        public String getProvider() {
            return provider;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public List<String> getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(List<String> deviceType) {
            this.deviceType = deviceType;
        }

        public String getProfileRef() {
            return profileRef;
        }

        public void setProfileRef(String profileRef) {
            this.profileRef = profileRef;
        }

        public String getCUSTCASPER() {
            return cUSTCASPER;
        }

        public void setCUSTCASPER(String cUSTCASPER) {
            this.cUSTCASPER = cUSTCASPER;
        }

        public String getDrmInstanceName() {
            return drmInstanceName;
        }

        public void setDrmInstanceName(String drmInstanceName) {
            this.drmInstanceName = drmInstanceName;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public String getShortName() {
            return shortName;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public Rating getRating() {
            return rating;
        }

        public void setRating(Rating rating) {
            this.rating = rating;
        }


        public String getCUSTNextPLUS() {
            return cUSTNextPLUS;
        }

        public void setCUSTNextPLUS(String cUSTNextPLUS) {
            this.cUSTNextPLUS = cUSTNextPLUS;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }


        public List<Product> getProducts() {
            return products;
        }

        public void setProducts(List<Product> products) {
            this.products = products;
        }


        public boolean isStartOverSupport() {
            return startOverSupport;
        }

        public void setStartOverSupport(boolean startOverSupport) {
            this.startOverSupport = startOverSupport;
        }


        public boolean isChannelRadio() {
            return isChannelRadio;
        }

        public void setChannelRadio(boolean channelRadio) {
            isChannelRadio = channelRadio;
        }


        public JSONObject createJsonObject() {
            JSONObject returnObj = new JSONObject();
            try {
                // nls and rating are dereferenced without null checks. A NullPointerException from
                // either is not caught by the JSONException handler below.
                returnObj.put("nls", nls.createJsonObject());
                returnObj.put("catchUpSupport", catchUpSupport);
                returnObj.put("Title", title);
                returnObj.put("NetworkLocation", networkLocation);
                returnObj.put("longName", longName);
                returnObj.put("id", id);
                returnObj.put("drmId", drmId);
                returnObj.put("companyId", companyId);
                returnObj.put("tvChannel", tvChannel);
                returnObj.put("regions", regions);
                returnObj.put("nPvrSupport", nPvrSupport);
                returnObj.put("mainChannelId", mainChannelId);
                returnObj.put("provider", provider);
                returnObj.put("profileRef", profileRef);
                returnObj.put("cUSTCASPER", cUSTCASPER);
                returnObj.put("drmInstanceName", drmInstanceName);
                returnObj.put("active", active);
                returnObj.put("shortName", shortName);
                returnObj.put("Description", description);
                returnObj.put("Rating", rating.createJsonObject());
                returnObj.put("type", type);
                returnObj.put("startOverSupport", startOverSupport);
                // Written as a boolean. parcleJsonObject reads it back as text through optString,
                // which turns it into "true" or "false".
                returnObj.put("CUST_ChannelMedia", isChannelRadio);

                // Each element is the object returned by Product.createJsonObject.
                if (products != null) {
                    JSONArray productsArr = new JSONArray();
                    for (Product p : products) {
                        productsArr.put(p.createJsonObject());
                    }
                    returnObj.put("products", productsArr);
                }

                // productRefs is stored as the text of a JSON array, not as an array: ["a","b"]
                // becomes the string "[\"a\",\"b\"]". parcleJsonObject reads it with getString and
                // parses that text again.
                if (productRefs != null) {
                    JSONArray productRefsArr = new JSONArray();
                    for (String s : productRefs) {
                        productRefsArr.put(s);
                    }
                    returnObj.put("productRefs", productRefsArr.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return returnObj;
        }

        /**
         * Required keys are read in order with get methods, so a missing one returns false and
         * leaves the earlier fields updated. "productRefs", "CUST_ChannelMedia", "Description",
         * "Rating" and "products" are optional.
         */
        public boolean parcleJsonObject(String jsonString) {

            try {
                JSONObject retObj = new JSONObject(jsonString);
                // nls is created before "nls" is read, so it is non-null even if the parse fails
                // afterwards.
                nls = new Nls();
                nls.parcleJsonObject(retObj.getJSONObject("nls").toString());
                catchUpSupport = retObj.getBoolean("catchUpSupport");
                title = retObj.getString("Title");
                networkLocation = retObj.getString("NetworkLocation");
                longName = retObj.getString("longName");
                id = retObj.getString("id");
                drmId = retObj.getString("drmId");
                companyId = retObj.getString("companyId");

                // A missing key gives "" and skips this block, leaving productRefs as it was.
                String productrefs = retObj.has("productRefs") ? retObj.getString("productRefs") : "";
                if (!productrefs.isEmpty()) {
                    try {
                        JSONArray productrefsArry = new JSONArray(productrefs);
                        // Replaced only once the text has parsed as an array, so non-array text
                        // leaves the previous list untouched.
                        productRefs = new ArrayList<>();
                        for (int i = 0, count = productrefsArry.length(); i < count; i++) {
                            try {
                                // An element that getString rejects is printed and skipped; the
                                // other elements are still added.
                                productRefs.add(productrefsArry.getString(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        // product refs that are not a JSON array are skipped
                    }
                }

                // org.json's getInt also accepts a number sent as numeric text.
                tvChannel = retObj.getInt("tvChannel");
                nPvrSupport = retObj.getString("nPvrSupport");
                mainChannelId = retObj.getString("mainChannelId");
                provider = retObj.getString("provider");
                profileRef = retObj.getString("profileRef");
                drmInstanceName = retObj.getString("drmInstanceName");
                active = retObj.getBoolean("active");
                // optString yields "" when the key is absent. So absence and the exact text
                // "false" give false, and anything else gives true. Example: true or "true" gives
                // true, missing or false gives false, and "False" gives true because equals is
                // case-sensitive.
                String str = retObj.optString("CUST_ChannelMedia");
                isChannelRadio = !(str.isEmpty() || str.equals("false"));

                shortName = retObj.getString("shortName");
                // Optional; defaults to "" rather than null.
                description = retObj.has("Description") ? retObj.getString("Description") : "";
                // rating is created whether or not "Rating" exists. Without the key, its code and
                // title stay null and its precedence 0.
                rating = new Rating();
                if (retObj.has("Rating"))
                    rating.parcleJsonObject(retObj.getJSONObject("Rating").toString());

                type = retObj.getString("type");


                // A missing key becomes an empty array, so no products are added and this.products
                // keeps its prior value.
                JSONArray products = retObj.has("products") ? retObj.getJSONArray("products") : new JSONArray();

                if (products != null && products.length() > 0) {
                    String product;
                    // Created lazily, and entries are appended. Channel.parcleJsonObject gives
                    // each parse a new Technical, so there the list starts from null.
                    if (this.products == null) {
                        this.products = new ArrayList<>();
                    }
                    for (int i = 0, count = products.length(); i < count; i++) {
                        try {
                            // Each element is read as text with getString and handed to
                            // Product.parcleJsonObject. An element that throws is printed and
                            // skipped.
                            product = products.getString(i);
                            Product pro = new Product();
                            pro.parcleJsonObject(product);
                            this.products.add(pro);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Read last, so a missing "startOverSupport" returns false only after every other
                // field has been filled.
                startOverSupport = retObj.getBoolean("startOverSupport");

                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Content rating used by both Technical and ChannelEditorial. createJsonObject writes the
     * title under lowercase "title", which parcleJsonObject accepts as the fallback after "Title".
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

        /**
         * org.json's put removes a key given null, so a null code or title is left out of the
         * output. parcleJsonObject then restores "" for it.
         */
        public JSONObject createJsonObject() {
            JSONObject returnObj = new JSONObject();
            try {
                returnObj.put("code", code);
                returnObj.put("precedence", precedence);
                returnObj.put("title", title);

                return returnObj;

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return returnObj;
        }

        public boolean parcleJsonObject(String jsonString) {

            try {
                JSONObject retObj = new JSONObject(jsonString);
                // Each key is optional: a missing "code" or title ("Title" or "title") becomes ""
                // and a missing "precedence" becomes 0.
                code = retObj.has("code") ? retObj.getString("code") : "";
                precedence = retObj.has("precedence") ? retObj.getInt("precedence") : 0;
                title = retObj.has("Title") ? retObj.getString("Title") : retObj.optString("title");


                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Product attached to Technical data. Purchase and validity bounds are plain ints read with
     * getInt.
     */
    public class Product {

        private int startPurchase;
        private int endValidity;
        private boolean isSOCU;
        private Price price;
        private int startValidity;
        private int endPurchase;
        private List<Object> businessProductRefs = null;
        private boolean impulsive;
        private boolean ordering;
        private List<Object> deviceType = null;
        private String provider;
        private String type;
        private String id;
        private String title;

        public int getStartPurchase() {
            return startPurchase;
        }

        public void setStartPurchase(int startPurchase) {
            this.startPurchase = startPurchase;
        }

        public int getEndValidity() {
            return endValidity;
        }

        public void setEndValidity(int endValidity) {
            this.endValidity = endValidity;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isIsSOCU() {
            return isSOCU;
        }

        public void setIsSOCU(boolean isSOCU) {
            this.isSOCU = isSOCU;
        }

        public Price getPrice() {
            return price;
        }

        public void setPrice(Price price) {
            this.price = price;
        }

        public int getStartValidity() {
            return startValidity;
        }

        public void setStartValidity(int startValidity) {
            this.startValidity = startValidity;
        }

        public int getEndPurchase() {
            return endPurchase;
        }

        public void setEndPurchase(int endPurchase) {
            this.endPurchase = endPurchase;
        }

        public List<Object> getBusinessProductRefs() {
            return businessProductRefs;
        }

        public void setBusinessProductRefs(List<Object> businessProductRefs) {
            this.businessProductRefs = businessProductRefs;
        }

        public boolean isImpulsive() {
            return impulsive;
        }

        public void setImpulsive(boolean impulsive) {
            this.impulsive = impulsive;
        }

        public boolean isOrdering() {
            return ordering;
        }

        public void setOrdering(boolean ordering) {
            this.ordering = ordering;
        }

        public List<Object> getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(List<Object> deviceType) {
            this.deviceType = deviceType;
        }

        public String getProvider() {
            return provider;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }


        /**
         * price is dereferenced directly, so it must be set. A Product whose parcleJsonObject
         * returned true has one.
         */
        public JSONObject createJsonObject() {
            JSONObject returnObj = new JSONObject();
            try {
                returnObj.put("startPurchase", startPurchase);
                returnObj.put("endValidity", endValidity);
                returnObj.put("title", title);
                returnObj.put("isSOCU", isSOCU);
                returnObj.put("price", price.createJsonObject());
                returnObj.put("startValidity", startValidity);
                returnObj.put("endPurchase", endPurchase);
                returnObj.put("businessProductRefs", businessProductRefs);
                returnObj.put("impulsive", impulsive);
                returnObj.put("ordering", ordering);
                returnObj.put("deviceType", deviceType);
                returnObj.put("provider", provider);
                returnObj.put("type", type);
                returnObj.put("id", id);

                return returnObj;

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return returnObj;
        }

        /**
         * Every key read here is required. A missing one returns false with the earlier fields
         * already set.
         */
        public boolean parcleJsonObject(String jsonString) {

            try {
                JSONObject retObj = new JSONObject(jsonString);
                startPurchase = retObj.getInt("startPurchase");
                endValidity = retObj.getInt("endValidity");
                title = retObj.getString("title");
                price = new Price();
                // price must be present as a nested object and is parsed from its own JSON text.
                price.parcleJsonObject(retObj.getJSONObject("price").toString());
                startValidity = retObj.getInt("startValidity");
                endPurchase = retObj.getInt("endPurchase");
                impulsive = retObj.getBoolean("impulsive");
                ordering = retObj.getBoolean("ordering");
                provider = retObj.getString("provider");
                type = retObj.getString("type");
                id = retObj.getString("id");

                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }


    }

    /**
     * Price of a Product. All five keys are required by parcleJsonObject, and createJsonObject
     * writes the same five.
     */
    public class Price {

        private int startPurchase;
        private String currency;
        private int endPurchase;
        private int value;
        private String provider;

        public int getStartPurchase() {
            return startPurchase;
        }

        public void setStartPurchase(int startPurchase) {
            this.startPurchase = startPurchase;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public int getEndPurchase() {
            return endPurchase;
        }

        public void setEndPurchase(int endPurchase) {
            this.endPurchase = endPurchase;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public String getProvider() {
            return provider;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public JSONObject createJsonObject() {
            JSONObject returnObj = new JSONObject();
            try {
                returnObj.put("startPurchase", startPurchase);
                returnObj.put("currency", currency);
                returnObj.put("endPurchase", endPurchase);
                returnObj.put("value", value);
                returnObj.put("provider", provider);

                return returnObj;

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return returnObj;
        }

        public boolean parcleJsonObject(String jsonString) {

            try {
                JSONObject retObj = new JSONObject(jsonString);
                // A missing key stops the parse at that point and returns false, with the earlier
                // fields already set.
                startPurchase = retObj.getInt("startPurchase");
                currency = retObj.getString("currency");
                endPurchase = retObj.getInt("endPurchase");
                value = retObj.getInt("value");
                provider = retObj.getString("provider");

                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Holds a single display title. createJsonObject writes it as "title", which parcleJsonObject
     * finds through its lowercase fallback.
     */
    public class Nls {

        private String title;

        public String getTitle() {
            return title;
        }


        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * A null title yields {}, which parcleJsonObject turns back into the title "".
         */
        public JSONObject createJsonObject() {
            JSONObject returnObj = new JSONObject();
            try {
                returnObj.put("title", title);
                return returnObj;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return returnObj;
        }


        public boolean parcleJsonObject(String jsonString) {
            try {
                JSONObject retObj = new JSONObject(jsonString);
                // A title missing under both "Title" and "title" becomes "" rather than null.
                title = retObj.has("Title") ? retObj.getString("Title") : retObj.optString("title");
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

    }

    /**
     * Editorial metadata parsed from the channel's "editorial" object. Its startOverSupport
     * decides how many ended programs setProgramArrayList trims, and its PlatformID tree supplies
     * the titles extractFilter returns.
     */
    public class ChannelEditorial {

        private boolean catchUpSupport;
        private String nPvrSupport;
        private String longName;
        private boolean active;
        private String shortName;
        private Rating rating;
        private String type;
        private String id;
        private Nls nls;
        private int guardTime;
        private String title;
        private int tvChannel;

        private String companyId;
        private String provider;
        private int guardTimeEnd;
        private boolean startOverSupport;
        /**
         * Set to a new PlatformID by any parse that returns true, even without a "PlatformID" key.
         * createJsonObject dereferences it.
         */
        private PlatformID platformID;
        private List<Object> productRefs = null;
        private List<Object> deviceType = null;

        public Rating getRating() {
            return rating;
        }

        public void setRating(Rating rating) {
            this.rating = rating;
        }

        public Nls getNls() {
            return nls;
        }

        public void setNls(Nls nls) {
            this.nls = nls;
        }

        public int getGuardTime() {
            return guardTime;
        }

        public void setGuardTime(int guardTime) {
            this.guardTime = guardTime;
        }


        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<Object> getProductRefs() {
            return productRefs;
        }

        public void setProductRefs(List<Object> productRefs) {
            this.productRefs = productRefs;
        }

        public int getTvChannel() {
            return tvChannel;
        }

        public void setTvChannel(int tvChannel) {
            this.tvChannel = tvChannel;
        }

        public String getCompanyId() {
            return companyId;
        }

        public void setCompanyId(String companyId) {
            this.companyId = companyId;
        }

        public String getProvider() {
            return provider;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public int getGuardTimeEnd() {
            return guardTimeEnd;
        }

        public void setGuardTimeEnd(int guardTimeEnd) {
            this.guardTimeEnd = guardTimeEnd;
        }

        public boolean getStartOverSupport() {
            return startOverSupport;
        }

        public void setStartOverSupport(boolean startOverSupport) {
            this.startOverSupport = startOverSupport;
        }

        public String getNPvrSupport() {
            return nPvrSupport;
        }

        public void setNPvrSupport(String nPvrSupport) {
            this.nPvrSupport = nPvrSupport;
        }

        public String getLongName() {
            return longName;
        }

        public void setLongName(String longName) {
            this.longName = longName;
        }

        public boolean getActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public List<Object> getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(List<Object> deviceType) {
            this.deviceType = deviceType;
        }

        public String getShortName() {
            return shortName;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public boolean getCatchUpSupport() {
            return catchUpSupport;
        }

        public void setCatchUpSupport(boolean catchUpSupport) {
            this.catchUpSupport = catchUpSupport;
        }

        public PlatformID getPlatformID() {
            return platformID;
        }

        public void setPlatformID(PlatformID platformID) {
            this.platformID = platformID;
        }


        public JSONObject createJsonObject() {
            JSONObject returnObj = new JSONObject();
            try {
                // A missing rating or nls is replaced by an empty one, so the output always has
                // "Rating" and "nls" objects, which parcleJsonObject reads with getJSONObject and
                // requires. Example: an unset rating becomes {"precedence":0}, which parses back
                // to code "" and title "".
                returnObj.put("Rating", rating != null ? rating.createJsonObject() : new Rating().createJsonObject());
                returnObj.put("nls", nls != null ? nls.createJsonObject() : new Nls().createJsonObject());
                returnObj.put("guardTime", guardTime);
                returnObj.put("Title", title);
                returnObj.put("tvChannel", tvChannel);
                returnObj.put("companyId", companyId);
                returnObj.put("provider", provider);
                returnObj.put("guardTimeEnd", guardTimeEnd);
                returnObj.put("startOverSupport", startOverSupport);
                returnObj.put("nPvrSupport", nPvrSupport);
                returnObj.put("longName", longName);
                returnObj.put("active", active);
                returnObj.put("deviceType", deviceType);
                returnObj.put("shortName", shortName);
                returnObj.put("type", type);
                returnObj.put("id", id);
                returnObj.put("catchUpSupport", catchUpSupport);
                // Written as an array holding one object, the shape parcleJsonObject reads with
                // getJSONArray.
                returnObj.put("PlatformID", platformID.createJsonObject());

                return returnObj;

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return returnObj;
        }

        /**
         * "Rating" and "nls" must be objects and "PlatformID" is an optional array; every other
         * key is required. A missing key returns false with the earlier fields already replaced.
         */
        public boolean parcleJsonObject(String jsonString) {

            try {
                JSONObject retObj = new JSONObject(jsonString);
                rating = new Rating();
                rating.parcleJsonObject(retObj.getJSONObject("Rating").toString());
                nls = new Nls();
                nls.parcleJsonObject(retObj.getJSONObject("nls").toString());
                guardTime = retObj.getInt("guardTime");
                title = retObj.getString("Title");
                tvChannel = retObj.getInt("tvChannel");
                companyId = retObj.getString("companyId");
                provider = retObj.getString("provider");
                guardTimeEnd = retObj.getInt("guardTimeEnd");
                startOverSupport = retObj.getBoolean("startOverSupport");
                nPvrSupport = retObj.getString("nPvrSupport");
                longName = retObj.getString("longName");
                active = retObj.getBoolean("active");
                shortName = retObj.getString("shortName");
                type = retObj.getString("type");
                id = retObj.getString("id");
                catchUpSupport = retObj.getBoolean("catchUpSupport");
                // Created even when the key is absent, which leaves id 0 and clientID null. On
                // that state extractFilter throws NullPointerException.
                platformID = new PlatformID();
                if (retObj.has("PlatformID")) {
                    platformID.parcleJsonObject(retObj.getJSONArray("PlatformID").toString());
                }

                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }


        /**
         * Platform entry read from the first element of a JSON array. It holds an int id and an
         * optional ClientID tree.
         */
        public class PlatformID {
            private int id;
            private ClientID clientID;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public ClientID getClientID() {
                return clientID;
            }

            public void setClientID(ClientID clientID) {
                this.clientID = clientID;
            }

            /**
             * Only element 0 is used and later ones are ignored. An empty array returns true with
             * id 0 and clientID null. Element 0 is turned back into text and reparsed, so it must
             * be a JSON object.
             */
            public boolean parcleJsonObject(String jsonString) {
                try {
                    JSONArray jsonArray = new JSONArray(jsonString);
                    if (jsonArray.length() > 0) {
                        JSONObject retObj = new JSONObject(jsonArray.get(0).toString());
                        if (retObj.has("id")) {
                            id = retObj.getInt("id");
                        }
                        if (retObj.has("ClientID")) {
                            clientID = new ClientID();
                            clientID.parcleJsonObject(retObj.getJSONArray("ClientID").toString());
                        }
                    }
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }

            /**
             * Precondition: clientID is non-null, or this throws NullPointerException outside the
             * JSONException handler.
             */
            public JSONArray createJsonObject() {
                JSONArray returnObj = new JSONArray();

                try {
                    JSONObject obj = new JSONObject();
                    obj.put("id", id);
                    obj.put("ClientID", clientID.createJsonObject());
                    returnObj.put(obj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return returnObj;
            }

            public class ClientID {
                /**
                 * parcleJsonObject appends to this list rather than replacing it. PlatformID
                 * creates a new ClientID before each parse, so the list starts empty there.
                 */
                private ArrayList<Topic> topics = new ArrayList<>();

                public ArrayList<Topic> getTopics() {
                    return topics;
                }

                public void setTopics(ArrayList<Topic> topics) {
                    this.topics = topics;
                }

                /**
                 * Each element must be an object with a "Topic" array; only that array's first
                 * entry is parsed. A missing "Topic" returns false and keeps the topics already
                 * added. Example: [{"Topic":[t1]},{"Topic":[t2,t3]}] yields topics t1 and t2.
                 */
                public boolean parcleJsonObject(String jsonString) {
                    try {
                        JSONArray jsonArray = new JSONArray(jsonString);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject retObj = new JSONObject(jsonArray.get(i).toString());
                            JSONArray arry = retObj.getJSONArray("Topic");
                            Topic top = new Topic();
                            top.parcleJsonObject(arry.get(0).toString());
                            topics.add(top);
                        }
                        return true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return false;
                }

                /**
                 * Writes each topic as {"Topic": [...]}, with the array from
                 * Topic.createJsonObject, matching what parcleJsonObject reads. An empty list
                 * gives [].
                 */
                public JSONArray createJsonObject() {
                    JSONArray returnObj = new JSONArray();
                    try {
                        for (int i = 0; i < topics.size(); i++) {
                            JSONObject obj = new JSONObject();
                            obj.put("Topic", topics.get(i).createJsonObject());
                            returnObj.put(obj);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return returnObj;
                }

                /**
                 * Group of language entries from a topic's "lang" array. extractFilter reads one
                 * Lang's title from the first Topic.
                 */
                public class Topic {
                    /**
                     * Appended to by parcleJsonObject. ClientID creates a new Topic for each
                     * element, so the list starts empty there.
                     */
                    private ArrayList<Lang> langs = new ArrayList<>();

                    public ArrayList<Lang> getLangs() {
                        return langs;
                    }

                    public void setLangs(ArrayList<Lang> langs) {
                        this.langs = langs;
                    }

                    /**
                     * A missing "lang" key returns true with langs empty. Each element must be a
                     * JSON object, or getJSONObject throws and false is returned, keeping the
                     * langs added before it.
                     */
                    public boolean parcleJsonObject(String jsonString) {
                        try {
                            JSONObject retObj = new JSONObject(jsonString);
                            JSONArray arry = new JSONArray();
                            if (retObj.has("lang")) {
                                arry = retObj.getJSONArray("lang");
                                if (arry != null && arry.length() > 0) {
                                    for (int i = 0; i < arry.length(); i++) {
                                        Lang obj = new Lang();
                                        obj.parcleJsonObject(arry.getJSONObject(i).toString());
                                        langs.add(obj);
                                    }
                                }
                            }
                            return true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    /**
                     * Wraps a single {"lang": [...]} object in an array, because
                     * ClientID.parcleJsonObject reads the topic from element 0 of the "Topic"
                     * array.
                     */
                    public JSONArray createJsonObject() {
                        JSONArray returnObj = new JSONArray();
                        JSONObject obj = new JSONObject();
                        try {
                            JSONArray arry = new JSONArray();
                            for (int i = 0; i < langs.size(); i++) {
                                arry.put(langs.get(i).createJsonObject());
                            }
                            obj.put("lang", arry);
                            returnObj.put(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return returnObj;
                    }

                    /**
                     * One language variant with an int id and a title.
                     */
                    public class Lang {
                        private int langid;
                        private String title;

                        public int getLangid() {
                            return langid;
                        }

                        public void setLangid(int langid) {
                            this.langid = langid;
                        }

                        public String getTitle() {
                            return title;
                        }

                        public void setTitle(String title) {
                            this.title = title;
                        }

                        /**
                         * Both keys are optional. A missing "langid" leaves 0 and a missing
                         * "Title" leaves null, which extractFilter then returns.
                         */
                        public boolean parcleJsonObject(String jsonString) {
                            try {
                                JSONObject retObj = new JSONObject(jsonString);
                                if (retObj.has("langid")) {
                                    langid = retObj.getInt("langid");
                                }
                                if (retObj.has("Title")) {
                                    title = retObj.getString("Title");
                                }
                                return true;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return false;
                        }

                        /**
                         * Writes "Title" with a capital T, the key parcleJsonObject checks, so
                         * langid and title come back after a round trip. A null title drops the
                         * key.
                         */
                        public JSONObject createJsonObject() {
                            JSONObject returnObj = new JSONObject();
                            try {
                                returnObj.put("langid", langid);
                                returnObj.put("Title", title);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return returnObj;
                        }
                    }

                }
            }
        }
    }
}
