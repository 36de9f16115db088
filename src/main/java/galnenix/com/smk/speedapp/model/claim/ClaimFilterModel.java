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
		
		// Both values must be numbers or numeric strings; a missing key yields "", and
		// new Integer("") throws NumberFormatException.
		claimStatus = intFromResult(r, "claim_status");
		filterItems = intFromResult(r, "filter_items");
	}

	private int intFromResult(HashMap<String, Object> r, String key){
		Object v = r.get(key);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		return new Integer(getValueFromResult(r, key));
	}
	
	public ClaimFilterModel(JSONObject r){
		super(r);
		
		// If claim_status is missing, filter_items is not read either, and both stay 0.
		try {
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
