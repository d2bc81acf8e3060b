/*
 * Holds a deep link's type plus its event and universe IDs so the link can be passed between
 * components. Android rebuilds it from a Parcel through CREATOR and the protected Parcel
 * constructor, which must read the fields in the order writeToParcel writes them. createJsonObject
 * gives the JSON form.
 */
package il.net.sysazo.sharedvod.networking.models.deep_link;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable model of a deep link. deepLinkType, eventID and universeID go through the Parcel
 * and the JSON form.
 */
public class DeepLink implements Parcelable {
//    Holder variables
    DeepLinkType deepLinkType;
    String eventID;
    String universeID;

//    Constructor
    public DeepLink(DeepLinkType deepLinkType, String eventID, String universeID) {
        this.deepLinkType = deepLinkType;
        this.eventID = eventID;
        this.universeID = universeID;
    }

    public DeepLinkType getDeepLinkType() {
        return deepLinkType;
    }

    public void setDeepLinkType(DeepLinkType deepLinkType) {
        this.deepLinkType = deepLinkType;
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public String getUniverseID() {
        return universeID;
    }

    public void setUniverseID(String universeID) {
        this.universeID = universeID;
    }

//    JSONify
    public JSONObject createJsonObject() {
        // The JSON keys are "DeepLinkType", "eventID" and "universeID". With org.json, putting a
        // null value removes the key, so unset fields are left out of the object.
        JSONObject jsonBody = new JSONObject();
        try {

            jsonBody.put("DeepLinkType", deepLinkType); // Fixme : should the key is the enum or the int value of it?
            jsonBody.put("eventID", eventID);
            jsonBody.put("universeID", universeID);

        } catch (JSONException e) {
            // On a JSONException the object is still returned, holding only the keys put before
            // the failure.
            e.printStackTrace();
        }
        return jsonBody;
    }

    @Override
    public String toString() {
        return "DeepLink{" +
                "deepLinkType=" + deepLinkType +
                ", eventID='" + eventID + '\'' +
                ", universeID='" + universeID + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeepLink deepLink = (DeepLink) o;
        // eventID and universeID are compared with equals, so this object's two IDs must be
        // non-null. A null ID on the other object simply compares unequal.
        return deepLinkType == deepLink.deepLinkType &&
                eventID.equals(deepLink.eventID) &&
                universeID.equals(deepLink.universeID);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, with a null field counted as 0, so
        // equal links get equal hashes.
        int result = deepLinkType != null ? deepLinkType.hashCode() : 0;
        result = 31 * result + (eventID != null ? eventID.hashCode() : 0);
        result = 31 * result + (universeID != null ? universeID.hashCode() : 0);
        return result;
    }

    //    Parcelable Methods
    protected DeepLink(Parcel in) {
        // Reads in the same order writeToParcel writes: deepLinkType, eventID, then universeID.
        // Changing one side means changing the other.
        deepLinkType = (DeepLinkType) in.readSerializable();
        eventID = in.readString();
        universeID = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum goes through Java serialization, which writes an enum constant by its name, so
        // reordering DeepLinkType constants does not change what a parcel holds.
        dest.writeSerializable(deepLinkType);
        dest.writeString(eventID);
        dest.writeString(universeID);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild DeepLink objects
     * from a Parcel. newArray serves typed array creation.
     */
    public static final Creator<DeepLink> CREATOR = new Creator<DeepLink>() {
        @Override
        public DeepLink createFromParcel(Parcel in) {
            return new DeepLink(in);
        }

        @Override
        public DeepLink[] newArray(int size) {
            return new DeepLink[size];
        }
    };
}
