/*
 * Builds the request body that sets a read status on inbox items, either for one id with an
 * explicit status or for a list of InboxModel items, in the form {"status": 0 or 1, "inboxIds":
 * [...]}.
 */
package id.code.onta.android.model.inbox;

import java.util.ArrayList;

import id.code.commons.android.model.Model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxStatusRequest extends Model {

	private ArrayList<InboxModel> inboxes;
	private boolean status;

	public InboxStatusRequest(long id, boolean status) {
		super(id);
		this.status = status;
	}

	public InboxStatusRequest(ArrayList<InboxModel> requests) {
		this.inboxes = requests;
	}

	@Override
	public JSONObject toJsonObject () throws JSONException {
		final JSONObject jsonObject = new JSONObject();
		final JSONArray jsonArray = new JSONArray();
		// With no list, the single id from the first constructor is sent; the list constructor
		// leaves status false, so that form sends 0.
		if (inboxes == null) {
			jsonArray.put(super.getId());
		} else {
			for (InboxModel request : inboxes) {
				jsonArray.put(request.getId());
			}
		}
		jsonObject.put("status",status?1:0);
		jsonObject.put("inboxIds",jsonArray);
		return jsonObject;
	}
}
