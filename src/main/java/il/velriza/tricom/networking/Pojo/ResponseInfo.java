/*
 * Wraps a server reply of err, status, message and data parsed from a JSON object.
 * parcelJsonObject fills the fields, and isSuccess and isIsraelIpCheck then test status against
 * the strings "1" and "true".
 */
package il.velriza.tricom.networking.Pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseInfo {

    String err;
    String status;
    String message;
    /**
     * A JSONObject when the reply's data is an object, otherwise a String, or null when the key is
     * absent.
     */
    Object data;

    public final static String SUCCESS = "1";
    public final static String FAILED = "0";

    public ResponseInfo() {

    }

    public ResponseInfo(String err, String status, String message, String data) {
        super();
        this.err = err;
        this.status = status;
        this.message = message;
        this.data = data;
    }

    public String getErr() {
        return err;
    }

    /**
     * status must be set first, since equals is called on it; only the exact string "1" counts as
     * success.
     */
    public boolean isSuccess() {
        return status.equals(SUCCESS);
    }
    public boolean isIsraelIpCheck() {
        return status.equals("true");
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Every key is optional. When an err key is present but reading it leaves err null, parsing
     * stops and returns false; status and message are read as strings.
     */
    public boolean parcelJsonObject(String jsonData) {
        try {
            JSONObject json = new JSONObject(jsonData);
            if (json.has("err")) {
                try {
                    this.err = json.getString("err");
                } catch (JSONException ex) {

                }
                if(this.err== null)
                    return false;
            }
            if (json.has("status")) {
                this.status = json.getString("status");
            }
            if (json.has("message")) {
                this.message = json.getString("message");

            }
            // For {"data":{"a":1}} data becomes that JSONObject; for {"data":"ok"} reading an
            // object throws and the fallback stores the string "ok".
            if (json.has("data")) {
                try {
                    this.data = json.getJSONObject("data");
                } catch (JSONException ex) {

                }

                // Fall back to a plain string when "data" is not an object
                try {
                    if (this.data == null)
                        this.data = json.getString("data");
                } catch (JSONException ex) {

                }
            }


        } catch (JSONException exception) {
            exception.printStackTrace();
            return false;
        }
        return true;
    }

}
