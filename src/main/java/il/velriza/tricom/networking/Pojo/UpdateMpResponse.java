/*
 * Gson-mapped head-end answer in which resultCode alone decides success.
 */
package il.velriza.tricom.networking.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Head-end updateMpName answer: {"resultCode":"0", "requestId"}.
 */
public class UpdateMpResponse {

    @Expose
    @SerializedName("resultCode")
    private String resultCode;

    @Expose
    @SerializedName("requestId")
    private String requestId;

    public boolean isSuccess() {
        // A missing resultCode counts as failure.
        return "0".equals(resultCode);
    }
}
