/*
 * Converts string or long arrays into a JSONArray, keeping element order.
 */
package id.code.onta.android.component.notification;

import org.json.JSONArray;

public class JsonUtils {
    /**
     * Null and empty input both yield null rather than an empty array, so callers must null-check
     * the result.
     */
    public static JSONArray toJsonArray(String[] list) {
        if (list == null || list.length == 0) {
            return null;
        }

        JSONArray array = new JSONArray();

        for (int i = 0; i < list.length; i++) {
            array.put(list[i]);
        }

        return array;
    }

    public static JSONArray toJsonArray(long[] list) {
        if (list == null || list.length == 0) {
            return null;
        }

        JSONArray array = new JSONArray();

        for (int i = 0; i < list.length; i++) {
            array.put(list[i]);
        }

        return array;
    }
}
