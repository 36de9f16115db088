/*
 * Claim filter record that adds an integer status and item count to BaseModel, read from a result
 * map or JSON and written back as Integer values.
 */
package galnenix.com.smk.speedapp.model.claim;

import galnenix.com.smk.speedapp.model.BaseModel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClaimFilterModel extends BaseModel {
	public int claimStatus;
	public int filterItems;
	
	public ClaimFilterModel(){
		super();
		
		this.claimStatus = 0;
		this.filterItems = 0;
	}

	public ClaimFilterModel(HashMap<String, Object> r){
		super(r);
		
		// Parses numeric strings, so "3" gives 3; an absent, empty or non-String value reads as ""
		// and makes the Integer constructor throw NumberFormatException.
		claimStatus = new Integer(getValueFromResult(r,"claim_status"));
		filterItems = new Integer(getValueFromResult(r, "filter_items"));
	}
	
	public ClaimFilterModel(JSONObject r){
		super(r);
		
		try {
			// If claim_status is missing, filter_items is not read and keeps its default 0.
			claimStatus = r.getInt("claim_status");
			filterItems = r.getInt("filter_items");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public HashMap<String, Object> convertToDataDict() {
		HashMap<String, Object> dic = super.convertToDataDict();
		
		dic.put("claim_status",new Integer(claimStatus));
		dic.put("filter_items", new Integer(filterItems) );
		
		return dic;
	}	
}
