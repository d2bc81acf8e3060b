package net.ixvino.artisdk.impl.hdk.msg;

import java.util.ArrayList;

import net.ixvino.artisdk.impl.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity defining the HdkPluginMsg message sent by the HDK
 */
public class HdkPluginMsg {

    private static final String TAG = "HDK:: " + HdkPluginMsg.class.getSimpleName();

    private String type;
    private String name;
    private ArrayList<HdkPluginParam> params;

    /**
     * Initialization - just parse and fill in values
     * @param json original JSON message
     */
    public HdkPluginMsg(String json) {
        parse(json);
    }

    /**
     * Get name of the event
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Parsing of the JSON structure to HdkPluginMsg
     * @param json original JSON message
     */
    void parse(String json) {
        // "type" and "name" are required. If either is missing, the error is logged and the fields
        // not yet filled stay null. "params" is optional.
        try {
            JSONObject jsonObj = new JSONObject(json);
            type = jsonObj.getString("type");
            name = jsonObj.getString("name");
            if (jsonObj.has("params")) {
                JSONArray jsonArray = jsonObj.getJSONArray("params");
                if (jsonArray != null) {
                    // params stays null when the message has no "params" key; getParam allows for
                    // that.
                    params = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject paramObj = jsonArray.getJSONObject(i);

                            // Entries without both name and value are skipped, and the inner catch
                            // keeps one bad entry from dropping the rest.
                            if (paramObj != null && paramObj.has("name") && paramObj.has("value")) {
                                // Put param subject in the result
                                String paramName = paramObj.getString("name");
                                String paramValue = paramObj.getString("value");
                                params.add(new HdkPluginParam(paramName, paramValue));
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "", e);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            Logger.error(TAG, "AMEntityHdkPluginMsg: Error parsing JSON " + json);
        }
    }

    /**
     * Get parameter by name
     * @param name parameter name
     * @return parameter
     */
    public HdkPluginParam getParam(String name) {
        // Matching ignores case. With duplicate names the first entry wins, and null means no
        // match.
        HdkPluginParam result = null;
        if (params != null) {
            for (int i = 0; i < params.size() && result == null; i++) {
                HdkPluginParam currentParam = params.get(i);
                if (currentParam.getName().equalsIgnoreCase(name)) {
                    result = currentParam;
                }
            }
        }
        return result;
    }
}
