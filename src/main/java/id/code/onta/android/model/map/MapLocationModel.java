/*
 * Pairs a map location with a title and serializes only the coordinates, as locationLat and
 * locationLng.
 */
package id.code.onta.android.model.map;

import com.google.android.gms.maps.model.LatLng;

import id.code.commons.android.model.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class MapLocationModel extends Model {

	private String title;
	private LatLng location;

	public MapLocationModel(String title, LatLng location) {
		this.title = title;
		this.location = location;
	}

	public LatLng getLocation() {
		return location;
	}

	@Override
	public JSONObject toJsonObject () throws JSONException {
		final JSONObject jsonObject = new JSONObject();
		// A null location yields an empty JSON object instead of failing.
		if (this.location != null) {
			jsonObject.put("locationLat", this.location.latitude);
			jsonObject.put("locationLng", this.location.longitude);
		}
		return jsonObject;
	}
}
