/*
 * Gson-mapped request body naming the content a session is opened for.
 */
package il.velriza.tricom.networking.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * SRM create-session request: {"content":{"contentID", "contentType"}}, contentType "COD" for
 * VOD or "LIVE".
 */
public class CreateSessionBody {

    /**
     * Created up front so callers fill it through getContent().setContentID and setContentType;
     * any field left unset stays null.
     */
    @Expose
    @SerializedName("content")
    private Content content = new Content();

    public Content getContent() {
        return content;
    }

    public static class Content {

        @Expose
        @SerializedName("contentID")
        private String contentID;

        @Expose
        @SerializedName("contentType")
        private String contentType;

        public void setContentID(String contentID) {
            this.contentID = contentID;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }
    }
}
