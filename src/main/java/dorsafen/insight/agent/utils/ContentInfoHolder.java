/*
 * Holds the descriptive fields of one played item and turns them into a flat JSON object for
 * reporting. Every setter, getter and toJSON is synchronized on the instance. As a result, toJSON
 * reads all fields under one lock and a concurrent setter cannot land between two of its reads.
 * String fields start as empty strings and the bitrate list starts null, so an untouched holder
 * still serializes every key.
 */
package dorsafen.insight.agent.utils;

import java.util.ArrayList;

import dorsafen.nmp.sdk.NMPLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentInfoHolder implements IJSONSerializable {


    private static final String TAG = "ContentInfoHlder";
    /**
     * The empty-string defaults make toJSON write "" for unset text fields. A setter given null
     * instead makes JSONObject.put drop that key from the output entirely.
     */
    private String mContentId = "";
    private String mChannelId = "";
    private String mChannelName = "";
    private String mEventId = "";
    private String mEventName = "";
    private String mUri = "";
    private String mType = "";
    /**
     * Still written by toJSON under "name", next to "contentName", so both keys appear in every
     * output.
     */
    private String mName = ""; //obsolete
    private String mContentName = "";
    private String mSubtitleLanguage = "";
    private String mAudioLanguage = "";
    private String mGenre = "";
    /**
     * Boxed, so setScrambled(null) is accepted and then makes toJSON leave out the "scrambled"
     * key.
     */
    private Boolean mScrambled = false;
    private int mDuration = 0;

    /**
     * Starts null and is stored by reference in setBitrates, so later changes the caller makes to
     * that list appear in the next toJSON. toJSON puts an empty list in place of null.
     */
    private ArrayList<Integer> mBitrates;

    public synchronized void setContentId(String id) {
        mContentId = id;
    }

    public synchronized void setChannelId(String id) {
        mChannelId = id;
    }

    public synchronized void setChannelName(String name) {
        mChannelName = name;
    }

    public synchronized void setEventId(String id) {
        mEventId = id;
    }

    public synchronized void setEventName(String name) {
        mEventName = name;
    }

    public synchronized void setUri(String uri) {
        mUri = uri;
    }

    public synchronized void setType(String type) {
        mType = type;
    }

    public synchronized void  setContentName(String contentName) {
        mContentName = contentName;
    }

    @Deprecated
    public synchronized  void  setName(String name) {
        mName = name;
    }

    @Deprecated
    public synchronized String getName() {
        return mName;
    }

    public synchronized void setGenre(String genre) {
        mGenre = genre;
    }

    public synchronized void setScrambled(Boolean scrambled) {
        mScrambled = scrambled;
    }

    public synchronized void setBitrates(ArrayList<Integer> bitrates) {
        mBitrates = bitrates;
    }

    public synchronized void setDuration(int duration) {
        mDuration = duration;
    }

    public synchronized String getContentId() {
        return mContentId;
    }

    public synchronized String getChannelId() {
        return mChannelId;
    }

    public synchronized String getChannelName() {
        return mChannelName;
    }

    public synchronized String getEventId() {
        return mEventId;
    }

    public synchronized String getEventName() {
        return mEventName;
    }

    public synchronized String getUri() {
        return mUri;
    }

    public synchronized String getType() {
        return mType;
    }

    public synchronized String getContentName() {
        return mContentName;
    }

    public synchronized String getGenre() {
        return mGenre;
    }

    public synchronized Boolean getScrambled() {
        return mScrambled;
    }

    public synchronized ArrayList<Integer> getBitrates() {
        return mBitrates;
    }

    public synchronized int getDuration() {
        return mDuration;
    }

    public synchronized void setAudioLanguage(String audioLanguage) {
        mAudioLanguage = audioLanguage;
    }
    public synchronized String getAudioLanguage() {
        return mAudioLanguage;
    }

    public synchronized void setSubtitleLanguage(String subtitleLanguage) {
        mSubtitleLanguage = subtitleLanguage;
    }
    public synchronized String getSubtitleLanguage() {
        return mSubtitleLanguage;
    }

    /**
     * The getters take the same monitor again, which is allowed because it is reentrant. On a
     * JSONException the error is logged and the object filled up to that point is returned rather
     * than null.
     */
    @Override
    public synchronized JSONObject toJSON() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uri", this.getUri());
            jsonObject.put("type", this.getType());
            jsonObject.put("contentName", this.getContentName());
            jsonObject.put("name", this.getName());
            jsonObject.put("audioLanguage",this.getAudioLanguage());
            jsonObject.put("subtitleLanguage",this.getSubtitleLanguage());
            jsonObject.put("genre", this.getGenre());
            jsonObject.put("scrambled",this.getScrambled());

            jsonObject.put("contentId", this.getContentId());
            jsonObject.put("channelId", this.getChannelId());
            jsonObject.put("channelName", this.getChannelName());
            jsonObject.put("eventId", this.getEventId());
            jsonObject.put("eventName", this.getEventName());

            // A null list becomes [], so the "bitrates" key is always present; an unset holder
            // yields "bitrates":[]. new JSONArray copies the elements into the JSON.
            ArrayList<Integer> bitrates = this.getBitrates();
            if (bitrates == null) {
                bitrates = new ArrayList<Integer>();
            }
            jsonObject.put("bitrates", new JSONArray(bitrates));
            jsonObject.put("duration", this.getDuration());
        }
        catch (JSONException ex) {

            NMPLog.e(TAG, "Error whilst building json content information: " + ex.getMessage());
        }

        return jsonObject;
    }
}
