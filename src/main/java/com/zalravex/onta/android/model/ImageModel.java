/*
 * Holds one image record and converts it to and from JSON. The JSON constructor reads four keys
 * and turns the encoded bitmap string into a Bitmap through ImageHelper. toJson writes the same
 * four keys, encoding the bitmap back the same way. When keys are absent, the local URL and bitmap
 * stay null, while the remote URL and description become empty strings.
 */
package com.zalravex.onta.android.model;

import android.graphics.Bitmap;

import com.zalravex.onta.android.dialog.ImageHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageModel extends Model {
    private String localImageUrl;
    private String remoteImageUrl;
    private Bitmap imageBitmap;
    private String description;

    public ImageModel() {

    }
    /**
     * A JSONException is printed and stops parsing, so any fields after the failing key stay at
     * their defaults.
     */
    public ImageModel(JSONObject jsonObject) {

        try {
            // The has() check leaves an absent key as null instead of letting getString throw.
            this.localImageUrl = jsonObject.has("localImageUrl") ? jsonObject.getString("localImageUrl") : null;
            String imageString = jsonObject.has("imageBitmap") ? jsonObject.getString("imageBitmap") : null;
            if (imageString != null) {
                this.imageBitmap = ImageHelper.getInstance().decodeBitmap(imageString);
            }
            // optString returns "" for a missing key, unlike the null kept for the local URL
            // above.
            this.remoteImageUrl = jsonObject.optString("remoteImageUrl");
            this.description = jsonObject.optString("description");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getLocalImageUrl() {
        return localImageUrl;
    }

    public void setLocalImageUrl(String localImageUrl) {
        this.localImageUrl = localImageUrl;
    }

    public String getRemoteImageUrl() {
        return remoteImageUrl;
    }

    public void setRemoteImageUrl(String remoteImageUrl) {
        this.remoteImageUrl = remoteImageUrl;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * In org.json, putting a null value removes that key, so null fields are left out of the
     * output rather than written as null.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("localImageUrl", this.getLocalImageUrl());
            jsonObject.put("imageBitmap", ImageHelper.getInstance().encodeBitmap(this.getImageBitmap()));
            jsonObject.put("remoteImageUrl", this.getRemoteImageUrl());
            jsonObject.put("description", this.getDescription());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


}
