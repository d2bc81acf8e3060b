package il.velriza.tricom.networking.Pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The error formats a response body can carry. ErrorManager tries each parcleJsonObject in turn on
 * every body; each one accepts only a body that really is an error of its own format, so a
 * successful answer matches none of them.
 */
public class Error {

    private HotError hotError = new HotError();
    private DorsafenError1 dorsafenError1 = new DorsafenError1();
    private DorsafenError2 dorsafenError2 = new DorsafenError2();
    private DorsafenError3 dorsafenError3 = new DorsafenError3();

    public HotError getHotError() {
        return hotError;
    }

    public DorsafenError1 getDorsafenError1() {
        return dorsafenError1;
    }

    public DorsafenError2 getDorsafenError2() {
        return dorsafenError2;
    }

    public DorsafenError3 getDorsafenError3() {
        return dorsafenError3;
    }

    /**
     * Host envelope with a status other than "1" and an err: either {"err":{"id":12,"content":"..."}}
     * or {"err":"12","message":"..."}. id is the code the GD error tables list.
     */
    public static class HotError {
        public int id;
        private String content;

        public String getContent() {
            return content;
        }

        public boolean parcleJsonObject(String body) {
            try {
                JSONObject json = new JSONObject(body);
                String status = json.optString("status", null);
                if (status == null || status.equals(ResponseInfo.SUCCESS) || !json.has("err") || json.isNull("err")) {
                    return false;
                }
                JSONObject err = json.optJSONObject("err");
                if (err != null) {
                    if (!err.has("id")) return false;
                    id = err.getInt("id");
                    content = err.optString("content", json.optString("message"));
                } else {
                    id = Integer.parseInt(json.getString("err").trim());
                    content = json.optString("message");
                }
                return true;
            } catch (JSONException | NumberFormatException e) {
                return false;
            }
        }
    }

    /**
     * Head-end service error: {"errorCode":"84113","errorMessage":"..."}.
     */
    public static class DorsafenError1 {
        private String errorCode;
        private String errorMessage;

        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public boolean parcleJsonObject(String body) {
            try {
                JSONObject json = new JSONObject(body);
                String code = json.optString("errorCode");
                if (code.isEmpty()) return false;
                errorCode = code;
                errorMessage = json.optString("errorMessage");
                return true;
            } catch (JSONException e) {
                return false;
            }
        }
    }

    /**
     * Head-end client error with a localised text: {"localeMessage":"..."}.
     */
    public static class DorsafenError2 {
        private String localeMessage;

        public String getLocaleMessage() {
            return localeMessage;
        }

        public boolean parcleJsonObject(String body) {
            try {
                JSONObject json = new JSONObject(body);
                String message = json.optString("localeMessage");
                if (message.isEmpty()) return false;
                localeMessage = message;
                return true;
            } catch (JSONException e) {
                return false;
            }
        }
    }

    /**
     * Head-end REST error (sessions, user activity vault): {"code":"...","message":"..."}.
     */
    public static class DorsafenError3 {
        private String code;
        private String massage;

        public String getCode() {
            return code;
        }

        public String getMassage() {
            return massage;
        }

        public boolean parcleJsonObject(String body) {
            try {
                JSONObject json = new JSONObject(body);
                if (!json.has("code") || !json.has("message")) return false;
                code = json.getString("code");
                massage = json.getString("message");
                return true;
            } catch (JSONException e) {
                return false;
            }
        }
    }
}
