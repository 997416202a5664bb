/*
 * Detailed form of the base item: it adds a category id, a website and a location link, and swaps
 * the icon for the logo path.
 */
package id.code.onta.android.model.youneed;

import id.code.onta.android.model.ApiResponse;

import org.json.JSONObject;

public class YouNeedDetailModel extends YouNeedModel {

    private long categoryId;
    private String website;
    private String locationUrl;

    public YouNeedDetailModel(long id, String name) {
        super(id, name);
    }

    public YouNeedDetailModel(JSONObject jsonObject) {
        super(jsonObject);
        categoryId = jsonObject.optLong("categoriesId");
        website = jsonObject.optString("website");
        locationUrl = jsonObject.optString("locationUrl");
        // Overwrites the icon that the base constructor set, so this object's icon is the logo
        // converted to an absolute URL.
        iconPath = ApiResponse.toAbsoluteUrl(jsonObject.optString("logoPath"));
    }

    public String getWebsite() {
        return website;
    }

    public String getLocationUrl() {
        return locationUrl;
    }

}
