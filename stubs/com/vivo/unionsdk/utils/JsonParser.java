/* Stand-in for the vivo union SDK (account and id services), which cannot be had:
 * JSON field reads; a missing or null field gives 0 or "". */
package com.vivo.unionsdk.utils;

import org.json.JSONObject;

public final class JsonParser {

    private JsonParser() {
    }

    public static int getInt(JSONObject json, String key) {
        return json.optInt(key);
    }

    public static String getString(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key);
    }
}
