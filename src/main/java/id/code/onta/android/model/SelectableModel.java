/*
 * Adds a selected flag to the request model, carried through a Parcel as one byte and reported to
 * observers when set.
 */
package id.code.onta.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SelectableModel extends RequestModel implements Parcelable
{
	public static final Parcelable.Creator<SelectableModel> CREATOR = new Parcelable.Creator<SelectableModel>()
	{
		@Override
		public SelectableModel createFromParcel(Parcel source) {
			return new SelectableModel(source);
		}

		@Override
		public SelectableModel[] newArray(int size) {
			return new SelectableModel[size];
		}
	};

	private boolean selected;

	protected SelectableModel(Parcel in)
	{
		super(in);
		// Any nonzero byte reads as selected; the byte follows the parent's fields, matching
		// writeToParcel.
		this.selected = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
	}

	public boolean isSelected() {
		return selected;
	}

	public SelectableModel(){
		super();
	}

	/**
	 * The flag is not read from JSON, so it starts false.
	 */
	public SelectableModel(JSONObject json){
		super(json);
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		super.notifyPropertyChanged(92);
	}
}
