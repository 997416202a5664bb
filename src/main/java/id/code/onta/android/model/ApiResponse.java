/*
 * Wraps one JSON reply from the API: the constructor reads status, message and codes from its meta
 * object, and the data part is read lazily as an object, array, page or token and cached on first
 * use. Static helpers return empty JSON objects or arrays rather than null for missing, null or
 * mistyped values, so lookups can be chained without null checks. Factory methods build instances
 * from a string, a JSON object or a Volley error, falling back to an empty response when there is
 * nothing to parse.
 */
package id.code.onta.android.model;

import com.android.volley.VolleyError;

import id.code.commons.android.util.StringUtils;
import id.code.onta.android.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse
{
    public static final int[] knownErrorCodes = {
            10006,
            10013,
            10014,
            10015,
            10026,
            10029,
            10031
    };

    private String message, token;
    private boolean status;
    private int statusCode, httpCode;
    private JSONArray dataArray;
    private JSONObject dataObject;
    private Long id;

    private PageData pageData;

    private JSONObject root;

    /**
     * Used as the empty response: root stays null, so the data getters pass null to the helpers
     * and get empty JSON back, and statusCode is 0.
     */
    private ApiResponse()
    {

    }

    public ApiResponse(JSONObject root)
    {
        // A missing meta becomes an empty object, giving status false, message "" and both codes
        // 0.
        final JSONObject meta = getObject(root, "meta");

        this.status = meta.optBoolean("status");
        this.message = meta.optString("message");
        this.statusCode = meta.optInt("status_code");
        this.httpCode = meta.optInt("http_code");
        this.root = root;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public PageData getPageData() {
        if (this.pageData != null) {
            return this.pageData;
        }
        else {
            return (this.pageData = new PageData(getObject(root, "data")));
        }
    }

    /**
     * Data is read both as array and as object; whichever shape it is not yields an empty value,
     * which is cached like any other.
     */
    public JSONArray getDataArray() {
        if (this.dataArray != null) {
            return this.dataArray;
        }
        else {
            return (this.dataArray = getArray(root, "data"));
        }
    }

    public JSONObject getDataObject() {
        if (this.dataObject != null) {
            return this.dataObject;
        }
        else {
            return (this.dataObject = getObject(root, "data"));
        }
    }

    /**
     * Throws RuntimeException on malformed JSON, unlike fromVolleyError, which returns an empty
     * response.
     */
    public static ApiResponse fromString(String str) {
        return parse(str, true);
    }

    public static ApiResponse fromJson(JSONObject json) {
        return new ApiResponse(json);
    }

    public static ApiResponse fromVolleyError(VolleyError error)
    {
        if (error != null && error.networkResponse != null)
        {
            byte[] body = error.networkResponse.data;
            if (body != null && body.length != 0)
            {
                String str = new String(body);
                return parse(str, false);
            }
        }

        return new ApiResponse();
    }

    public boolean hasToken() {
        return !StringUtils.isBlank(getStringOrNull(getDataObject(), "token"));
    }

    /**
     * Cached only once found: token "abc" gives "Bearer abc", while a missing token returns null
     * and is looked up again on the next call.
     */
    public String getBearerToken() {
        if (token == null) {
            token = getStringOrNull(getDataObject(), "token");
            token = (token == null ? null : "Bearer " + token);
        }

        return token;
    }

    /**
     * isNull is true for both a missing key and JSON null; other values are turned into text, so 5
     * becomes "5".
     */
    public static String getStringOrNull(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optString(name);
    }

    /**
     * As with the token, a null id is not cached; a non-numeric id reads as 0 through optLong.
     */
    public Long getId() {
        if (id == null) {
            JSONObject object = getDataObject();
            id = object.isNull("id") ? null : object.optLong("id");
        }

        return id;
    }

    /**
     * Never returns null: a null source, a missing or null key, or a value that is not an object
     * all give a new empty object that is not attached to the source.
     */
    public static JSONObject getObject(JSONObject json, String tagName) {
        json = (json == null || json.isNull(tagName) ? new JSONObject() : json.optJSONObject(tagName));
        json = json == null ? new JSONObject() : json;
        return json;
    }

    /**
     * isNull is also true for an index out of range, so that case gives an empty object too.
     */
    public static JSONObject getObjectAt(JSONArray array, int index) {
        JSONObject object = (array == null || array.isNull(index) ? new JSONObject() : array.optJSONObject(index));
        return object == null ? new JSONObject() : object;
    }

    public static JSONArray getArray(JSONObject json, String tagName) {
        JSONArray array = (json == null || json.isNull(tagName) ? new JSONArray() : json.optJSONArray(tagName));
        return array == null ? new JSONArray() : array;
    }


    /**
     * Relative paths get the fixed base address: "/img/a.png" and "img/a.png" both become base
     * plus "img/a.png", and the literal "null" becomes null. Anything starting with "http" in any
     * letter case, and null itself, is returned as is.
     */
    public static String toAbsoluteUrl(String url)
    {
        if (url != null && !StringUtils.startsWithIgnoreCase(url, "http"))
        {
            return (url.startsWith("/") ? "https://service.example/app/" + url.substring(1) : (url.equalsIgnoreCase("null") ? null : "https://service.example/app/" + url));
        } else {
            return url;
        }
    }

    public static ApiResponse parse(String json, boolean throwOnError) {
        try {
            JSONObject object = new JSONObject(json);
            return new ApiResponse(object);
        }
        catch (JSONException e) {
            App.logError("metaOtJsonString", e, true);
            // The error is logged in both modes before either throwing or returning an empty
            // response.
            if (throwOnError) {
                throw new RuntimeException(e);
            }
            else {
                return new ApiResponse();
            }
        }
    }

    /**
     * Compares the meta status code against knownErrorCodes; the empty response's 0 matches none
     * of them.
     */
    public boolean isKnownError() {
        for (int errorCode : knownErrorCodes) {
            if (errorCode == getStatusCode()) {
                return true;
            }
        }
        return false;
    }

    public static class PageData
    {
        private JSONObject source;
        private JSONArray rows;
        private int limit, total, startRow;

        public JSONArray getRows() {
            return rows;
        }

        private PageData(JSONObject source) {
            this.source = source;
            // Rows come from the "row" key of the data object; a missing key gives an empty array.
            this.rows = ApiResponse.getArray(source, "row");
            this.total = source == null ? 0 : source.optInt("total");
            this.limit = source == null ? 0 : source.optInt("limit");
            this.startRow = source == null ? 0 : source.optInt("startRow");
        }
    }
}
