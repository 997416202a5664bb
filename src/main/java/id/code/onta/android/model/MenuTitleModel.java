/*
 * A menu entry holding an id, title, checked flag and an arbitrary tag, observable through the
 * base model and parcelable, whose text form is its title.
 */
package id.code.onta.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import id.code.commons.android.model.Model;

public class MenuTitleModel extends Model implements Parcelable
{
	public static final Creator<MenuTitleModel> CREATOR = new Creator<MenuTitleModel>() {
		@Override
		public MenuTitleModel createFromParcel(Parcel in) {
			return new MenuTitleModel(in);
		}

		@Override
		public MenuTitleModel[] newArray(int size) {
			return new MenuTitleModel[size];
		}
	};

	private String title;

	public MenuTitleModel(int id, String title, Object tag) {
		this(id, title);
		// The two-argument constructor runs first, so the id and title are set before the tag.
		this.tag = tag;
	}

	public MenuTitleModel(int id, String title) {
		super.setId(id);
		this.title = title;
	}

	public MenuTitleModel(String title) {
		this.title = title;
	}

	public MenuTitleModel() {
		super();
	}

	private MenuTitleModel(Parcel parcel){
		super(parcel);
		this.title = parcel.readString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags){
		super.writeToParcel(parcel, flags);
		// Only the title is written after the parent's fields; checked and tag are not, so a copy
		// read back from a Parcel has checked false and tag null.
		parcel.writeString(title);
	}

	public String getTitle() {
		return title;
	}

	private boolean checked;
	
	public boolean isChecked() {
		return checked;
	}

	private Object tag;

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag){
		this.tag = tag;
	}

	public void setTitle(String title) {
		this.title = title;
		super.notifyPropertyChanged(95);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		super.notifyPropertyChanged(103);
	}

	@Override
	public String toString() {
		// May return null when no title was given.
		return title;
	}
}
