/*
 * Adds a name to the selectable model, reading it from JSON, writing it to JSON and to a Parcel,
 * and reporting name changes to observers. Subclasses extend the same JSON and Parcel paths.
 */
package id.code.onta.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import id.code.commons.android.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NamedModel extends SelectableModel
{
	public static final String
			_NAME = "name",
			_PIVOT = "pivot";

	public static final Parcelable.Creator<NamedModel> CREATOR = new Parcelable.Creator<NamedModel>()
	{
		@Override
		public NamedModel createFromParcel(Parcel source) {
			return new NamedModel(source);
		}

		@Override
		public NamedModel[] newArray(int size) {
			return new NamedModel[size];
		}
	};

	private String name;

	public String getName() {
		return name;
	}

	public boolean isNameEmpty(){
		return StringUtils.isBlank(name);
	}

	public void setName(String name){
		this.name = name;
		super.notifyPropertyChanged(70);
	}

	@Override
	public String toString()
	{
		// Returns the raw name, which may be null.
		return name;
	}

	public NamedModel(){
		super();
	}

	public NamedModel(long id, String name){
		super.setId(id);
		this.name = name;
	}

	public NamedModel(JSONObject json){
		super(json);
		this.name = json.optString(_NAME);

		// Falls back to the key "Name" when "name" is missing or blank; if both are missing, the
		// name is an empty string.
		if (StringUtils.isBlank(name)) {
			this.name = json.optString("Name");
		}
	}

	protected NamedModel(Parcel parcel)
	{
		super(parcel);
		// Read after the parent's fields, the same order writeToParcel writes.
		this.name = parcel.readString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		super.writeToParcel(parcel, flags);
		parcel.writeString(name);
	}

	@Override
	public JSONObject toJsonObject()throws JSONException
	{
		JSONObject object = super.toJsonObject();
		// Blank or whitespace names become null, which removes the key from the object built by
		// the parent.
		object.put(_NAME, StringUtils.trimToNull(name));

		return object;
	}
}
