/*
 * Holds a response made of a result code, a token, a request id and a list of purchased-item
 * results, and converts it to and from JSON text. parcleJsonObject reads a response string and
 * fills each Result through that item's own parse. createJSONObjectForDb writes the response out
 * with the result list stored as a string. fixJsonObjectStructureForParcel turns that string back
 * into a real array. A stored copy is therefore read back by passing createJSONObjectForDb's text
 * through fixJsonObjectStructureForParcel and then parcleJsonObject.
 */
package il.velriza.tricom.networking.Pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountUidResponse {
    String resultCode;
    ArrayList<Result> result;
    String token;
    String requestId;


    public ArrayList<Result> getResult() {
        return result;
    }

    public void setResult(ArrayList<Result> result) {
        this.result = result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Success means the result code is exactly "0". resultCode must already be set, because with a
     * null code the equals call throws NullPointerException.
     */
    public boolean isSuccess() {
        return this.resultCode.equals("0");
    }

    public AccountUidResponse() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Missing top-level keys leave their fields as they were, but the result list is replaced by a
     * new list on every call; it stays empty when there is no "result" key. Returns false only
     * when the text is not a JSON object or a top-level field can't be read as a string. A bad
     * "result" array is only logged, and the list keeps the items added before the failure.
     */
    public boolean parcleJsonObject(String jsonObjectStr)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(jsonObjectStr);
            if (jsonObject.has("resultCode")) {
                this.resultCode = jsonObject.getString("resultCode");
            }
            if (jsonObject.has("token")) {
                this.token = jsonObject.getString("token");
            }

            if (jsonObject.has("requestId")) {
                this.requestId = jsonObject.getString("requestId");
            }

            result = new ArrayList<>();
            JSONArray jsonArray = new JSONArray();
            if (jsonObject.has("result"))
            {
                try
                {
                    jsonArray = jsonObject.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        Result result1 = new Result();
                        // The item's own parse result is ignored, so a Result whose parse fails is
                        // still added, with its fields left null.
                        result1.parcleJsonObject(jsonArray.get(i).toString());
                        result.add(result1);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }


        } catch (JSONException ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Describes one item of the response's result array. It is an inner (non-static) class, so
     * every instance is bound to an AccountUidResponse, and the outer parse creates each one from
     * inside its own instance.
     */
    public class Result {
        String purchasedItemOriginKey;
        String purchaseType;
        String validFrom;
        String expiryDate;

        public String getPurchasedItemOriginKey() {
            return purchasedItemOriginKey;
        }

        public void setPurchasedItemOriginKey(String purchasedItemOriginKey) {
            this.purchasedItemOriginKey = purchasedItemOriginKey;
        }

        public String getPurchaseType() {
            return purchaseType;
        }

        public void setPurchaseType(String purchaseType) {
            this.purchaseType = purchaseType;
        }

        public String getValidFrom() {
            return validFrom;
        }

        public void setValidFrom(String validFrom) {
            this.validFrom = validFrom;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }

        public Result() {
        }

        /**
         * A missing key becomes an empty string rather than null. createJSONObject then leaves
         * that key out, and isTvodProduct gets a non-null value. On a failure, fields assigned
         * before the failing key keep their new values.
         */
        public boolean parcleJsonObject(String jsonObjectStr) {
            try {

                JSONObject jsonObject = new JSONObject(jsonObjectStr);
                this.purchasedItemOriginKey = jsonObject.has("purchasedItemOriginKey") ? jsonObject.getString("purchasedItemOriginKey") : "";
                this.purchaseType = jsonObject.has("purchaseType") ? jsonObject.getString("purchaseType") : "";
                this.validFrom =  jsonObject.has("validFrom") ? jsonObject.getString("validFrom") : "";
                this.expiryDate =  jsonObject.has("expiryDate") ? jsonObject.getString("expiryDate") : "";



                return true;

            } catch (JSONException ex) {
                ex.printStackTrace();
                return false;
            }
        }

        /**
         * Only non-null, non-empty fields are written. For example, a Result holding only
         * purchaseType "IMPULSE" yields {"purchaseType":"IMPULSE"}.
         */
        public JSONObject createJSONObject() {

            JSONObject jsonObject = new JSONObject();

            try {
                if (this.purchasedItemOriginKey != null && !this.purchasedItemOriginKey.isEmpty())
                    jsonObject.put("purchasedItemOriginKey", this.purchasedItemOriginKey);
                if (this.purchaseType != null && !this.purchaseType.isEmpty())
                    jsonObject.put("purchaseType", this.purchaseType);
                if (this.validFrom != null && !this.validFrom.isEmpty())
                    jsonObject.put("validFrom", this.validFrom);
                if (this.expiryDate != null && !this.expiryDate.isEmpty())
                    jsonObject.put("expiryDate", this.expiryDate);

            } catch (JSONException ex) {
               ex.printStackTrace();
            }

            return jsonObject;
        }

        /**
         * The comparison is case-sensitive against "IMPULSE", and purchaseType must not be null.
         */
        public boolean isTvodProduct() {
            return this.getPurchaseType().equals("IMPULSE");
        }
    }

    /**
     * The three top-level fields are put even when null; org.json's put with a null value removes
     * the key, so those keys are just absent. "result" is written only for a non-empty list, so a
     * null list and an empty list give the same output.
     */
    public JSONObject createJSONObjectForDb()
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resultCode",this.resultCode);
            jsonObject.put("token",this.token);
            jsonObject.put("requestId",this.requestId);
            if (this.result != null && !this.result.isEmpty())
            {
                JSONArray resultArray = new JSONArray();
                for ( Result resultObj : this.result){
                    JSONObject resultObject = resultObj.createJSONObject();
                    resultArray.put(resultObject);
                }
                // stored as a string; fixJsonObjectStructureForParcel turns it back into an array
                jsonObject.put("result", resultArray.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * A null string, or text that is not a JSON object, yields an empty object after the error is
     * logged. If the "result" value can't be parsed as an array, the error is logged and the key
     * keeps its original value.
     */
    public JSONObject fixJsonObjectStructureForParcel(String myString) {
        JSONObject jsonObject  = new JSONObject();

        if (myString != null) {
            try {
                jsonObject =new JSONObject(myString);

                if (jsonObject.has("result"))
                {

                    JSONArray array = null;
                    try {
                        array = new JSONArray(jsonObject.getString("result"));
                        jsonObject.put("result",array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }
}
