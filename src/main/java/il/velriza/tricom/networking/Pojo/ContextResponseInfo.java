/*
 * Gson-mapped holder for the account and device identifiers of the current head-end context.
 */
package il.velriza.tricom.networking.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Head-end getCurrentContext answer: {"resultCode":"0", "requestId", "result":{"accountUid",
 * "deviceUid"}}.
 */
public class ContextResponseInfo {

    @Expose
    @SerializedName("resultCode")
    private String resultCode;

    @Expose
    @SerializedName("requestId")
    private String requestId;

    @Expose
    @SerializedName("result")
    private Result result;

    /**
     * May be null; isSuccess checks for that.
     */
    public Result getResult() {
        return result;
    }

    /**
     * Success is resultCode "0" with a result.
     */
    public boolean isSuccess() {
        // Comparing from the constant makes a missing resultCode a failure rather than a
        // NullPointerException. The identifiers inside result may still be null.
        return "0".equals(resultCode) && result != null;
    }

    public static class Result {

        @Expose
        @SerializedName("accountUid")
        private String accountUid;

        @Expose
        @SerializedName("deviceUid")
        private String deviceUid;

        public String getAccountUid() {
            return accountUid;
        }

        public String getDeviceUid() {
            return deviceUid;
        }
    }
}
