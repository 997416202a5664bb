/*
 * Extends a user parsed from an API response with interests, spoken languages, visited countries
 * and groups in common, all read from the same data object. Each list is null when its JSON array
 * is empty. Otherwise it keeps only entries that pass a check: a non-zero pivot id for interests
 * and languages, and a non-blank code or name for countries and groups. The kept ids, country
 * codes and group names are then copied into UserModel's array fields, which writeToParcel and
 * toJsonObject emit; the model lists themselves are written by neither.
 */
package id.code.onta.android.model.user;

import id.code.commons.android.util.CollectionUtils;
import id.code.commons.android.util.StringUtils;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.CountryModel;
import id.code.onta.android.model.NamedModel;
import id.code.onta.android.model.group.GroupModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileDetailModel extends UserModel {

	private ArrayList<NamedModel> interestModels;
	private ArrayList<NamedModel> spokenLanguageModels;
	private ArrayList<CountryModel> visitedCountryModels;
	private ArrayList<GroupModel> groups;

	public ArrayList<CountryModel> getVisitedCountries() {
		return visitedCountryModels;
	}

	public ArrayList<NamedModel> getSpokenLanguages() {
		return spokenLanguageModels;
	}

	public ArrayList<NamedModel> getInterests() {
		return interestModels;
	}

	public ArrayList<GroupModel> getGroups() {
		return groups;
	}

	public UserProfileDetailModel(ApiResponse json) {
		super(json);

		JSONObject data = json.getDataObject();
		JSONArray interests = ApiResponse.getArray(data, "interests");
		JSONArray spokenLanguages = ApiResponse.getArray(data, "spoken_languages");
		JSONArray visitedCountries = ApiResponse.getArray(data, "visited_countries");
		JSONArray groups = ApiResponse.getArray(data, "groups_in_common");

		// Each list is null when its array is empty. If the array has entries but all of them are
		// skipped below, the list is empty instead, and the helpers at the end still store null
		// for it.
		interestModels = interests.length() == 0 ? null : new ArrayList<NamedModel>();
		spokenLanguageModels = spokenLanguages.length() == 0 ? null : new ArrayList<NamedModel>();
		visitedCountryModels = visitedCountries.length() == 0 ? null : new ArrayList<CountryModel>();
		this.groups = groups.length() == 0 ? null : new ArrayList<GroupModel>();

		for(int i = 0; i < interests.length(); i++) {
			JSONObject item = ApiResponse.getObjectAt(interests, i);
			// The id comes from the nested pivot object and replaces any id NamedModel read from
			// the item; for example, pivot {"interestId": 7} gives id 7. A missing or zero pivot
			// id skips the entry.
			JSONObject pivot = ApiResponse.getObject(item, "pivot");
			NamedModel model = new NamedModel(item);
			long id = pivot.optLong("interestId");
			if(id == 0) continue;
			model.setId(id);
			interestModels.add(model);
		}
		for(int i = 0; i < spokenLanguages.length(); i++) {
			JSONObject item = ApiResponse.getObjectAt(spokenLanguages, i);
			JSONObject pivot = ApiResponse.getObject(item, "pivot");
			NamedModel model = new NamedModel(item);
			// Same rule as for interests, with the id taken from the pivot's languageId.
			long id = pivot.optLong("languageId");
			if(id == 0) continue;
			model.setId(id);
			spokenLanguageModels.add(model);
		}
		for(int i = 0; i < visitedCountries.length(); i++) {
			JSONObject item = ApiResponse.getObjectAt(visitedCountries, i);
			CountryModel model = new CountryModel(item);
			// Countries with a blank code are dropped, since the code is the value stored in the
			// base model.
			if(!StringUtils.isBlank(model.getCountryCode()))
				visitedCountryModels.add(model);
		}
		for(int i = 0; i < groups.length(); i++) {
			JSONObject item = ApiResponse.getObjectAt(groups, i);
			GroupModel model = new GroupModel(item);
			// Groups without a name are dropped, since the name is the value stored in the base
			// model.
			if(!StringUtils.isBlank(model.getName()))
				this.groups.add(model);
		}

		// store the parsed ids and names in the base model
		super.setInterests(toIdArray(interestModels));
		super.setSpokenLanguages(toIdArray(spokenLanguageModels));
		// Visited countries are stored as country codes.
		super.setVisitedCountries(toCountryNames(visitedCountryModels));
		super.setGroupsInCommon(toGroupNames(this.groups));

	}

	/**
	 * Returns null for a null or empty list, and otherwise the ids in list order; for example,
	 * interests with ids 7 and 12 give [7, 12].
	 */
	private long[] toIdArray(ArrayList<NamedModel> namedModels) {
		if(CollectionUtils.isEmpty(namedModels))
			return null;

		long[] result = new long[namedModels.size()];
		for(int i = 0; i < namedModels.size(); i++)
			result[i] = namedModels.get(i).getId();
		return result;
	}
	/**
	 * Same null rule as toIdArray; collects each country's code in list order.
	 */
	private String[] toCountryNames(ArrayList<CountryModel> countryModels) {
		if(CollectionUtils.isEmpty(countryModels))
			return null;

		String[] result = new String[countryModels.size()];
		for(int i = 0; i < countryModels.size(); i++)
			result[i] = countryModels.get(i).getCountryCode();
		return result;
	}
	private String[] toGroupNames(ArrayList<GroupModel> groups) {
		if(CollectionUtils.isEmpty(groups))
			return null;

		String[] result = new String[groups.size()];
		for(int i = 0; i < groups.size(); i++)
			result[i] = groups.get(i).getName();
		return result;
	}

}
