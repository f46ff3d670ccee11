/*
 * AppServer's TreeMap form matches this order when verifying.
 */
package vip.qufenqian.sdk.page.utils;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/** Stand-in for the SDK's helper: the JSON's fields as strings, in key order. */
public class QFQSortUtil {
    public static Map<String, String> toMap(JSONObject object) {
        Map<String, String> map = new TreeMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.optString(key));
        }
        return map;
    }
}
