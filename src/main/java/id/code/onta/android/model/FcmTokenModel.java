/*
 * Wraps a messaging token into a one-key JSON body; a null token leaves the key out, since putting
 * null removes it.
 */
package id.code.onta.android.model;

import id.code.commons.android.model.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmTokenModel extends Model
{
	private String fcmToken;

	public FcmTokenModel(String fcmToken){
		this.fcmToken = fcmToken;
	}

	@Override
	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("fcmToken", fcmToken);
		return json;
	}
}
