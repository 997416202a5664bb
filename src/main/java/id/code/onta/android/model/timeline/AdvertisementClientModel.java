/*
 * Reads an advertisement client's id, name and creation time from API JSON and keeps its own name
 * field behind overridden name accessors.
 */
package id.code.onta.android.model.timeline;

import id.code.onta.android.model.NamedModel;

import org.json.JSONObject;

public class AdvertisementClientModel extends NamedModel {

	private long    id2;
	private String  name;
	private Long    dateCreated;

	public AdvertisementClientModel(JSONObject jsonObject) {
		super(jsonObject);
		this.setId2(jsonObject.optLong("id"));
		this.setName(super.optString(jsonObject, "name"));
		// isNull is true both for a missing key and for a JSON null, so in either case dateCreated
		// stays null instead of becoming 0.
		if(!jsonObject.isNull("dateCreated"))
			this.setDateCreated(jsonObject.optLong("dateCreated"));
	}

	public AdvertisementClientModel() {
	}

	public void setId2(long id2) {
		this.id2 = id2;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public void setDateCreated(Long dateCreated) {
		this.dateCreated = dateCreated;
	}
}
