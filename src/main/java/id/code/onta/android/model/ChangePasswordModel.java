/*
 * Holds the old and new password for a password change and turns them into a JSON request body,
 * notifying observers through the base model each time a field is set.
 */
package id.code.onta.android.model;

import id.code.commons.android.model.Model;
import id.code.commons.android.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordModel extends Model
{
	private String oldPassword;

	private String newPassword;
	
	public String getOldPassword() {
		return oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
		super.notifyPropertyChanged(74);
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
		super.notifyPropertyChanged(71);
	}
	
	@Override
	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		// trimToNull turns blank input into null, and JSONObject.put with a null value removes the
		// key, so a blank password is left out of the body.
		json.put("old_password", StringUtils.trimToNull(oldPassword));
		json.put("new_password", StringUtils.trimToNull(newPassword));
		return json;
	}
}
