/*
 * Holds one advertisement parsed from a server JSON object. The JSON constructor first passes the
 * object to RequestModel, then fills each field through its setter. Along the way it runs the
 * media path through ApiResponse.toAbsoluteUrl and wraps the nested "client" object in an
 * AdvertisementClientModel. The no-argument constructor leaves every field at its default, for
 * callers that fill it through the setters.
 */
package id.code.onta.android.model.timeline;

import id.code.onta.android.component.notification.DateFormatHelper;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.RequestModel;

import org.json.JSONObject;

public class AdvertisementModel extends RequestModel {

    private long advertisementId;
    private long adClientId;
    private String label;
    private String title;
    private String message;
    private String mediaPath;
    private String url;
    /**
     * Boxed so that an absent or null "dateCreated" leaves it null rather than zero; the label is
     * computed only when this is set.
     */
    private Long dateCreated;
    private Long start;
    private Long end;
    private AdvertisementClientModel client;
    private int mediaType;

    public AdvertisementModel() {

    }

    public String getTitle() {
        return this.title;
    }

    public String getMessage() {
        return this.message;
    }

    public String getMediaPath() {
        return this.mediaPath;
    }

    public String getUrl() {
        return this.url;
    }

    public AdvertisementClientModel getClient() {
        return client;
    }

    public Long getDateCreated() {
        return this.dateCreated;
    }

    public int getMediaType() {
        return this.mediaType;
    }

    public void setAdvertisementId(long advertisementId) {
        this.advertisementId = advertisementId;
    }

    public void setAdClientId(long adClientId) {
        this.adClientId = adClientId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }


    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDateCreated(Long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public void setEnd(Long end) {
        this.end = end;
    }


    public void setClient(AdvertisementClientModel client) {
        this.client = client;
    }

    public AdvertisementModel(JSONObject json) {
        super(json);

        // Numeric fields use org.json optLong and optInt, so a missing key gives 0 instead of
        // throwing.
        setAdvertisementId(json.optLong("id"));
        setAdClientId(json.optLong("adClientId"));
        setTitle(super.optString(json, "title"));
        setMessage(super.optString(json, "message"));
        setMediaPath(ApiResponse.toAbsoluteUrl(super.optString(json, "mediaPath")));
        setMediaType(json.optInt("mediaType"));
        setUrl(super.optString(json, "url"));
        // The date and the label are set together, and only when the key holds a non-null value;
        // otherwise both stay null, so getDateCreated can return null.
        if (!json.isNull("dateCreated")) {
            setDateCreated(json.optLong("dateCreated"));
            setLabel(DateFormatHelper.formatRelativeTimeSeconds(getDateCreated()));
        }

        // Unlike dateCreated, start and end are always set: a missing key gives 0 through optLong,
        // never null.
        setStart(json.optLong("start"));
        setEnd(json.optLong("end"));
        // A client model is always created. When "client" is absent, an empty object is passed in.
        JSONObject clientJson = json.optJSONObject("client");
        setClient(new AdvertisementClientModel(clientJson != null ? clientJson : new JSONObject()));
    }
}
