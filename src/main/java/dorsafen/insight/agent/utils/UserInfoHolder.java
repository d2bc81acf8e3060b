/*
 * Holds the profile and postal details of one user and serializes them to JSON. Street, city,
 * state and postcode are nested under "address" and the other fields sit at top level. Every field
 * starts null, and the accessors and toJSON are synchronized on the instance, so toJSON reads a
 * consistent set.
 */
package dorsafen.insight.agent.utils;

import dorsafen.nmp.sdk.NMPLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoHolder implements IJSONSerializable{
    private final static String TAG = "UserInfoHolder";

    /**
     * The null defaults matter: JSONObject.put with a null value removes the key, so unset fields
     * are left out of the output rather than written as null.
     */
    private String mUserId;
    private String mAccountId;
    private String mFullName;
    private String mGender;
    /**
     * Boxed, so a missing age can be held as null and left out of the JSON.
     */
    private Integer mAge;
    private String mAgeRange;
    private String mCategory;
    private String mStreet;
    private String mCity;
    private String mState;
    private String mPostcode;
    private String mCountry;

    public synchronized String getUserId() {
        return mUserId;
    }

    public synchronized void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public synchronized String getAccountId() {
        return mAccountId;
    }

    public synchronized void setAccountId(String mAccountId) {
        this.mAccountId = mAccountId;
    }

    public synchronized String getFullName() {
        return mFullName;
    }

    public synchronized void setFullName(String mFullName) {
        this.mFullName = mFullName;
    }

    public synchronized String getGender() {
        return mGender;
    }

    public synchronized void setGender(String mGender) {
        this.mGender = mGender;
    }

    public synchronized Integer getAge() {
        return mAge;
    }

    public synchronized void setAge(Integer mAge) {
        this.mAge = mAge;
    }

    public synchronized String getAgeRange() {
        return mAgeRange;
    }

    public synchronized void setAgeRange(String mAgeRange) {
        this.mAgeRange = mAgeRange;
    }

    public synchronized String getCategory() {
        return mCategory;
    }

    public synchronized void setCategory(String mCategory) {
        this.mCategory = mCategory;
    }

    public synchronized String getStreet() {
        return mStreet;
    }

    public synchronized void setStreet(String mStreet) {
        this.mStreet = mStreet;
    }

    public synchronized String getCity() {
        return mCity;
    }

    public synchronized void setCity(String mCity) {
        this.mCity = mCity;
    }

    public synchronized String getState() {
        return mState;
    }

    public synchronized void setState(String mState) {
        this.mState = mState;
    }

    public synchronized String getPostcode() {
        return mPostcode;
    }

    public synchronized void setPostcode(String mPostcode) {
        this.mPostcode = mPostcode;
    }

    public synchronized String getCountry() {
        return mCountry;
    }

    public synchronized void setCountry(String mCountry) {
        this.mCountry = mCountry;
    }

    @Override
    public synchronized JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        // Always added, so the output has "address":{} even when no address field is set.
        JSONObject addrObject = new JSONObject();
        try {
            jsonObject.put("userId", this.getUserId());
            jsonObject.put("accountId", this.getAccountId());
            jsonObject.put("fullName", this.getFullName());
            jsonObject.put("gender", this.getGender());
            jsonObject.put("age", this.getAge());
            jsonObject.put("ageRange", this.getAgeRange());
            jsonObject.put("category", this.getCategory());
            addrObject.put("street", this.getStreet());
            addrObject.put("city", this.getCity());
            addrObject.put("state", this.getState());
            // The JSON key is "postCode", which differs in case from the accessor name.
            addrObject.put("postCode", this.getPostcode());
            // Country is written at top level, not inside "address".
            jsonObject.put("country", this.getCountry());
            jsonObject.put("address", addrObject);
        } catch (JSONException ex) {
            NMPLog.e(TAG, "Error whilst building json user information: " + ex.getMessage());
            // Returns null on failure, while ContentInfoHolder returns the partly built object, so
            // callers here must handle null.
            return null;
        }
        return jsonObject;
    }
}
