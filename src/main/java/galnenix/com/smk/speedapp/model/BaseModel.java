/*
 * Holds the status and created/changed dates shared by model records, plus the helpers subclasses
 * use to read result maps. Records come from a result map or a JSONObject, and convertToDataDict
 * turns fields back into a map under record_* keys. Subclasses call super first and then read or
 * add their own keys. The typed getters do not throw: a null map, an absent key or a value of the
 * wrong type yields an empty string, 0, 0.0, null or false.
 */
package galnenix.com.smk.speedapp.model;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.speedapp.model.network.NetworkSmkModel;
import galnenix.com.smk.util.Utilities;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel {
	public String recordStatus; 
	public Date recordCreatedDate; 
	public Date recordChangedDate;
	
	public BaseModel(){
		// Fresh records start active, with both dates set to now.
		this.recordStatus = Config.RECORD_STATUS_ACTIVE;
		this.recordCreatedDate = new Date();
		this.recordChangedDate = new Date();
	}
	
	/**
	 * Unlike the no-argument constructor, dates stay null when neither key is present; when both
	 * names are present, the created_at or updated_at form wins.
	 */
	public BaseModel(HashMap<String, Object> r){
		recordStatus = getValueFromResult(r, "record_status");
		//Accept either key name for the created date.
		if (r != null && r.containsKey("created_at")) {
			recordCreatedDate = Utilities.getDateFromResDateString(getValueFromResult(r, "created_at"));
		} else if (r != null && r.containsKey("record_created_date")){
			recordCreatedDate = Utilities.getDateFromResDateString(getValueFromResult(r, "record_created_date"));
		}
		//Accept either key name for the changed date.
		if (r != null && r.containsKey("updated_at")) {
			recordChangedDate = Utilities.getDateFromResDateString(getValueFromResult(r, "updated_at"));
		} else if (r != null && r.containsKey("record_changed_date")){
			recordChangedDate = Utilities.getDateFromResDateString(getValueFromResult(r, "record_changed_date"));
		}
	}
	
	public BaseModel(JSONObject r){
		try {
			if (r.has("record_status")) {
				recordStatus = r.getString("record_status");
			}
			if (r.has("record_created_date")) {
				recordCreatedDate = Utilities.getDateFromResDateString(r.getString("record_created_date"));
			}
			if (r.has("record_changed_date")) {
				recordChangedDate = Utilities.getDateFromResDateString(r.getString("record_changed_date"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Method name: convertToDataDict
	 * 
	 * Description: Convert this model to a HashMap keyed by column name.
	 * 
	 * Return: HashMap Object
	 * 
	 */
	public HashMap<String, Object> convertToDataDict() {
		HashMap<String, Object> dic = new HashMap<String,Object>();

		// Null fields are left out of the map rather than stored as empty values.
		if(recordStatus!=null)
			dic.put("record_status", recordStatus);
		if(recordCreatedDate!=null)
			dic.put("record_created_date", Utilities.getDbDateStringFromDate(recordCreatedDate) );
		if(recordChangedDate!=null)
			dic.put("record_changed_date", Utilities.getDbDateStringFromDate(recordChangedDate) );

		return dic;
	}

	public NetworkSmkModel getObjectFromResult(HashMap<String, Object> r, String key){
		NetworkSmkModel object = null;
		try{
			object = (NetworkSmkModel) r.get(key);
		}catch(Exception e){
			object = null;
		}
		return object;
	}
	
	public String getValueFromResult(HashMap<String, Object> r, String key){
		String value = "";
		try{
			// A non-String value throws ClassCastException, which is caught below, so it reads as
			// empty.
			value = (String)r.get(key);
			if (value != null) {
				return Utilities.nullToStr(value);
			} else {
				return "";
			}
		}catch(Exception e){
			value = "";
		}
		return value;
	}	

	public int getIntValueFromResult(HashMap<String, Object> r, String key){
		try{
			// Only an Integer passes the cast; a Long or String under the key yields 0.
			Integer value = (Integer)r.get(key);
			if (value != null)
				return value;
			return 0;
		}catch(Exception e){
			return 0;
		}
	}	

	public double getDoubleValueFromResult(HashMap<String, Object> r, String key){
		try{
			// Only a Double passes the cast; an Integer such as 5 fails it and yields 0.0, not
			// 5.0.
			Double value = (Double) r.get(key);
			if (value != null)
				return value;
			return 0.0d;
		}catch(Exception e){
			return 0.0d;
		}
	}

	public boolean getBooleanValueFromResult(HashMap<String, Object> r, String key){
		String s = getValueFromResult(r, key);
		if (s != null && !"".equals(s)) {
			s = s.toUpperCase();
			// The test ignores case: "yes" becomes "YES" and is true, while "0", "N" or "no" are
			// false.
			return s.equals("1") || s.equals("Y") || s.equals("YES") || s.equals("TRUE");
		} else {
			return false;
		}
	}
}
