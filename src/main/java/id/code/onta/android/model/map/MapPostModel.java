/*
 * Carries a position to post on the map, optionally tied to a group and a user name, and turns it
 * into a JSON body or a Parcel. The setters let callers change the values after construction and
 * before toJsonObject is called.
 */
package id.code.onta.android.model.map;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import id.code.commons.android.model.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class MapPostModel extends Model implements Parcelable {

	private double locationLat;
	private double locationLng;
	private long groupId;
	private String userFullName;

	public MapPostModel(double locationLat, double locationLng, long groupId, String userFullName) {
		this.locationLat = locationLat;
		this.locationLng = locationLng;
		this.groupId = groupId;
		this.userFullName = userFullName;
	}

	public double getLocationLat() {
		return locationLat;
	}

	public double getLocationLng() {
		return locationLng;
	}

	public void setLocationLat(double locationLat) {
		this.locationLat = locationLat;
	}

	public void setLocationLng(double locationLng) {
		this.locationLng = locationLng;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}

	@Override
	public JSONObject toJsonObject () throws JSONException {
		final JSONObject jsonObject = new JSONObject();
		jsonObject.put("locationLat", locationLat);
		jsonObject.put("locationLng", locationLng);
		// A groupId of 0 is treated as unset and left out, so only locationLat and locationLng are
		// sent and no group key appears.
		if (groupId != 0) {
			jsonObject.put("groupId", groupId);
		}
		// A null or empty name is left out instead of being sent as an empty string.
		if (!TextUtils.isEmpty(userFullName)) {
			jsonObject.put("userFullName",userFullName);
		}
		return jsonObject;
	}

	@Override
	public int describeContents () {
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags) {
		// The parent's fields go first; the Parcel constructor calls super(in) first and then
		// reads the four fields in this exact order.
		super.writeToParcel(dest, flags);
		dest.writeDouble(this.locationLat);
		dest.writeDouble(this.locationLng);
		dest.writeLong(this.groupId);
		dest.writeString(this.userFullName);
	}

	protected MapPostModel (Parcel in) {
		super(in);
		this.locationLat = in.readDouble();
		this.locationLng = in.readDouble();
		this.groupId = in.readLong();
		this.userFullName = in.readString();
	}

	public static final Parcelable.Creator<MapPostModel> CREATOR = new Parcelable.Creator<MapPostModel>() {
		@Override
		public MapPostModel createFromParcel (Parcel source) {
			return new MapPostModel(source);
		}

		@Override
		public MapPostModel[] newArray (int size) {
			return new MapPostModel[size];
		}
	};
}
