package il.velriza.tricom.networking.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Head-end updateTokenWithMediaPlayer answer: {"resultCode":"0", "requestId", "token"}; token is
 * the user's token now bound to the media player.
 */
public class UpdateTokenWithMediaPlayerResponse {

    @Expose
    @SerializedName("resultCode")
    private String resultCode;

    @Expose
    @SerializedName("requestId")
    private String requestId;

    @Expose
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }

    /**
     * Success is resultCode "0" with a token.
     */
    public boolean isSuccess() {
        return "0".equals(resultCode) && token != null;
    }
}
