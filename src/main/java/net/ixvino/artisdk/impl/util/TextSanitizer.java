/*
 * Removes a fixed set of characters and text fragments from strings, and applies that removal to
 * every string value inside a JSON object tree.
 */
package net.ixvino.artisdk.impl.util;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONObject;

public class TextSanitizer {

    private final static String logTag = TextSanitizer.class.getSimpleName();

    /**
     * replaceAll treats each entry as a regular expression. None of the entries contain regex
     * metacharacters, so each one is removed as literal text.
     */
    public final static String[] replacements = {"\u2122", "\u00AE", "\u00A9", ":", "%27", "'", "\u05F3"};


    /**
     * Null and empty input are returned as they are.
     */
    public static String stripSpecialChars(String unformatedText){

        String formatedText=unformatedText;

        if (!TextUtils.isEmpty(unformatedText)) {
            for (String repl : replacements) {
                formatedText = formatedText.replaceAll(repl, "");
            }
        }

        return formatedText;
    }

    /**
     * Walks the keys and recurses into nested objects. String values are stripped and written back
     * under the same key. Values inside arrays are not visited. A failure on one key is logged and
     * the walk moves on.
     */
    public static void sanitizeJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        Iterator<String> keys = jsonObject.keys();
        if (keys == null) {
            return;
        }

        for (; keys.hasNext(); ) {
            try {
                String key =  keys.next();
                Object value = jsonObject.get(key);
                if (value.getClass() == JSONObject.class) {
                    JSONObject childJson = (JSONObject) value;
                    sanitizeJson(childJson);
                } else if (value.getClass() == String.class) {
                    value = TextSanitizer.stripSpecialChars((String) value);
                }
                // put replaces the value of an existing key, so the set of keys being iterated
                // does not change.
                jsonObject.put(key,value);

            } catch (Exception e) {
                Logger.error(logTag, "", e);
            }
        }
    }
}
