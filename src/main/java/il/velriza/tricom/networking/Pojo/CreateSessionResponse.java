package il.velriza.tricom.networking.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * SRM create-session answer: {"successResponse":{"sessionId", "timeout"}} when the session was
 * opened; timeout is in seconds. A refusal carries no successResponse.
 */
public class CreateSessionResponse {

    @Expose
    @SerializedName("successResponse")
    private SuccessResponse successResponse;

    public SuccessResponse getSuccessResponse() {
        return successResponse;
    }

    public static class SuccessResponse {

        @Expose
        @SerializedName("sessionId")
        private String sessionId;

        @Expose
        @SerializedName("timeout")
        private int timeout;

        public String getSessionId() {
            return sessionId;
        }

        public int getTimeout() {
            return timeout;
        }
    }
}
