package il.velriza.tricom.networking.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * User activity vault bookmark, PUT to ".../account/{account}/bookmarks/{contentId}". position is
 * in seconds. creationDate is sent only while the rental window of an earlier bookmark is still
 * open, so the server keeps the rental start; null fields are left out of the body.
 */
public class AddBookmarkRequest {

    @Expose
    @SerializedName("account")
    private String account;

    @Expose
    @SerializedName("userId")
    private String userId;

    @Expose
    @SerializedName("deviceId")
    private String deviceId;

    @Expose
    @SerializedName("contentId")
    private String contentId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("mediaId")
    private String mediaId;

    @Expose
    @SerializedName("position")
    private int position;

    @Expose
    @SerializedName("tags")
    private ArrayList<String> tags;

    @Expose
    @SerializedName("creationDate")
    private String creationDate;

    @Expose
    @SerializedName("rentalWindow")
    private String rentalWindow;

    public AddBookmarkRequest(String account, String userId, String deviceId, String contentId, String name,
                              String mediaId, int position, ArrayList<String> tags, String creationDate,
                              String rentalWindow) {
        this.account = account;
        this.userId = userId;
        this.deviceId = deviceId;
        this.contentId = contentId;
        this.name = name;
        this.mediaId = mediaId;
        this.position = position;
        this.tags = tags;
        this.creationDate = creationDate;
        this.rentalWindow = rentalWindow;
    }

    public String getAccount() {
        return account;
    }
}
