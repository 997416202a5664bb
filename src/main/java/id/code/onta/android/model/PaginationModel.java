/*
 * Describes one page request for a list: last, limit, date and an optional name, search filter and
 * extra parameters, all flattened into one JSON object by toJsonObject.
 */
package id.code.onta.android.model;

import id.code.commons.android.util.StringUtils;
import id.code.onta.android.model.user.UserSearchFilterModel;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaginationModel extends NamedModel {
	private int last, limit;
	private UserSearchFilterModel filter;
	/**
	 * Stays Long.MAX_VALUE unless a constructor with a date or setDate supplies one.
	 */
	private long date = Long.MAX_VALUE;
	private Map<String, Object> extraParams;

	public PaginationModel(int last, int limit, long date, UserSearchFilterModel filter) {
		this(last, limit, date);
		this.filter = filter;
	}

	public PaginationModel(int last, int limit, long date) {
		this(last, limit);
		this.date = date;
	}

	public PaginationModel(int last, int limit) {
		super();
		this.last = last;
		this.limit = limit;
	}

	public void setExtraParams(Map<String, Object> extraParams) {
		this.extraParams = extraParams;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getDate() {
		return date;
	}

	@Override
	public JSONObject toJsonObject() throws JSONException {
		// A fresh object is built instead of calling the parent's toJsonObject, so only the fields
		// below are sent.
		JSONObject json = new JSONObject();
		// A blank name becomes null, which leaves the key out; any other name is trimmed.
		json.put("name", StringUtils.isBlank(super.getName()) ? null : super.getName().trim());
		json.put("limit", limit);
		json.put("last", last);
		json.put("date", date);

		if (filter != null) {
			filter.toJsonFields(json);
		}

		// Extra parameters are written last, so a key matching "limit", "last", "date", "name" or
		// a filter field overrides it.
		if (extraParams != null) {
			for (String key : extraParams.keySet()) {
				json.put(key, extraParams.get(key));
			}
		}

		return json;
	}

	@Override
	public String toString() {
		try {
			return toJsonObject().toString();
		}
		catch (JSONException e) {
			// Falls back to the name if building the JSON fails.
			return super.toString();
		}
	}


}
