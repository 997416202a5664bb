/*
 * Builds a user whose profile is read from the same top-level JSON object as the user, replacing
 * whatever profile UserModel built, and restores it from a Parcel through UserModel's Parcel
 * constructor.
 */
package id.code.onta.android.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserLocationModel extends UserModel implements Parcelable {

	public UserLocationModel() {}
	public UserLocationModel(JSONObject json) {
		super(json);
		super.setProfile(new UserProfileModel(json));
	}

	protected UserLocationModel(Parcel in) {
		super(in);
	}

	public static final Creator<UserLocationModel> CREATOR = new Creator<UserLocationModel>() {
		@Override
		public UserLocationModel createFromParcel(Parcel in) { return new UserLocationModel(in); }

		@Override
		public UserLocationModel[] newArray(int size) {
			return new UserLocationModel[size];
		}
	};

}
