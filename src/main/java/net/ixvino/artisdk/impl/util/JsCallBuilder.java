/*
 * Builds javascript: URL strings that call a named page function with no argument, with a list of
 * arguments, or with one JSON object passed as a string. Non-numeric values go through quote, so
 * they appear in the call as single-quoted JavaScript string literals.
 */
package net.ixvino.artisdk.impl.util;

import java.util.ArrayList;

import org.json.JSONObject;

public class JsCallBuilder {

    /**
     * For example, "init" gives "javascript:init()". The function name is inserted exactly as
     * given.
     */
    public static String buildCall(String jsFunction){

        String call = "javascript:" + jsFunction + "()";

        return call;

    }


    private static String quote(String value) {

        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');

        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);

            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>' || c == '%') {
                sb.append(String.format("\\u%04X", (int) c));
            } else {
                sb.append(c);
            }
        }

        sb.append('\'');
        return sb.toString();

    }


    /**
     * A null arg falls back to a call with empty parentheses.
     */
    private static String buildCallWithArg(String jsFunction, String arg){

        String call;

        if (arg != null) {
            call  = "javascript:" + jsFunction + "(" + arg + ")";
        } else {
            call = buildCall(jsFunction);
        }

        return call;

    }

    /**
     * Integer, Long, Float and Double items go in unquoted. Anything else, including null (as the
     * text "null"), is quoted, and items are joined with commas. For example, [1, "x"] gives
     * javascript:f(1,'x'). A null or empty list gives javascript:f().
     */
    public static String buildCallWithList(String jsFunction, ArrayList list){

        String call;

        String arg = null;

        if ((list != null) && (list.size() > 0)) {
            StringBuilder sb = new StringBuilder();

            for (int i=0; i<list.size(); i++) {
                Object item = list.get(i);

                // Numbers are passed as is, everything else as a quoted string
                if ((item instanceof Float)||(item instanceof Integer)||(item instanceof Double)||(item instanceof Long)) {
                } else {
                    item = quote(String.valueOf(item));
                }
                sb.append(item);

                if (i < list.size() - 1) {
                    sb.append(",");
                }

            }

            arg = sb.toString();

        }
        call = buildCallWithArg(jsFunction, arg);

        return call;

    }

    /**
     * The JSON text is passed as one quoted string, so the page receives a string rather than an
     * object. For example, {"a":1} gives javascript:f('{\"a\":1}').
     */
    public static String buildCallWithJson(String jsFunction, JSONObject jsonParam){

        String call;

        String arg = null;

        if (jsonParam != null) {
            arg  = quote(jsonParam.toString());
            call = buildCallWithArg(jsFunction, arg);
        } else {
            call = buildCall(jsFunction);
        }

        return call;

    }


}
