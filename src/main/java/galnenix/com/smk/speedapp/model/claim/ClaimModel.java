/*
 * Claim record carrying ids, location, descriptive strings and a set of dates on top of the
 * BaseModel status fields. The map constructor tolerates any missing key, filling in empty
 * strings, zeros or null dates. The JSON constructor reads keys in order inside one try block.
 * convertToDataDict writes the column names the map constructor reads, except registration_no,
 * policy_no and send_data_status, which are read from a map but not written.
 */
package galnenix.com.smk.speedapp.model.claim;

import galnenix.com.smk.speedapp.model.BaseModel;
import galnenix.com.smk.util.Utilities;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClaimModel extends BaseModel {
	public int claimId;
	public int customerId;
	public int insuranceId;
	public int surveyorId;
	public double latitude;
	public double longitude;
	public String claimDescription;
	public String claimPlace;
	public String reportNo;
	public String claimNo;
	public Date claimCreatedDate;
	public Date claimChangedDate;
	public Date claimClosedDate;
	public String claimType;
	public String claimStatus;
	public String responseFlag;
	public Date responseDate;
	public int responseByUserId;
	public String referenceCode;
	public Date notificationDate;
	
	public String registrationNo;
	public String policyNo;
	public String sendDataStatus;
	
	/**
	 * Numeric fields start at 0 and every string and date at null; the record fields come from
	 * BaseModel.
	 */
	public ClaimModel() {
		super();
		this.claimId = 0; 
		this.customerId = 0; 
		this.insuranceId = 0;
		this.surveyorId = 0;
		this.latitude = 0;
		this.longitude = 0;
		this.claimDescription = null; 
		this.claimPlace = null;
		this.reportNo = null;
		this.claimNo = null;
		this.claimCreatedDate = null;
		this.claimChangedDate = null;
		this.claimClosedDate = null;
		this.claimType = null;
		this.claimStatus = null;
		this.responseFlag = null;
		this.responseDate = null;
		this.responseByUserId = 0;
		this.referenceCode = null;
		this.notificationDate = null;
		
		this.registrationNo = null;
		this.policyNo = null;
		this.sendDataStatus = null;
	}

	public ClaimModel(HashMap<String, Object> r) {
		super(r);
		
		// Each getter falls back when a key is absent, so a map missing pk_claim_id gives claimId
		// 0 rather than an error.
		claimId = getIntValueFromResult(r, "pk_claim_id");
		customerId = getIntValueFromResult(r, "fk_customer_id");
		insuranceId = getIntValueFromResult(r, "fk_insurance_id");
		surveyorId = getIntValueFromResult(r, "fk_surveyor_id");
		latitude = getDoubleValueFromResult(r, "latitude");
		longitude = getDoubleValueFromResult(r, "longitude");
		claimDescription = getValueFromResult(r, "description");
		claimPlace = getValueFromResult(r, "claim_place");
		reportNo = getValueFromResult(r, "report_no");
		claimNo = getValueFromResult(r, "claim_no");
		// Dates are assigned only when the key exists and stay null otherwise; the null check on r
		// keeps containsKey from being called on a null map.
		if (r != null && r.containsKey("claim_created_date")) {
			claimCreatedDate = Utilities.getDateFromResDateString(getValueFromResult(r, "claim_created_date"));
		}
		if (r != null && r.containsKey("claim_changed_date")) {
			claimChangedDate = Utilities.getDateFromResDateString(getValueFromResult(r, "claim_changed_date"));
		}
		if (r != null && r.containsKey("claim_closed_date")) {
			claimClosedDate = Utilities.getDateFromResDateString(getValueFromResult(r, "claim_closed_date"));
		}
		claimType = getValueFromResult(r, "claim_type");
		claimStatus = getValueFromResult(r, "claim_status");
		responseFlag = getValueFromResult(r, "response_flag");
		if (r != null && r.containsKey("response_date")) {
			responseDate = Utilities.getDateFromResDateString(getValueFromResult(r, "response_date"));
		}
		responseByUserId = getIntValueFromResult(r, "response_by_user_id");
		referenceCode = getValueFromResult(r, "reference_code");
		if (r != null && r.containsKey("notification_date")) {
			notificationDate = Utilities.getDateFromResDateString(getValueFromResult(r, "notification_date"));
		}
		
		// These three have no counterpart in the JSON constructor.
		registrationNo = getValueFromResult(r, "registration_no");
		policyNo = getValueFromResult(r, "policy_no");
		sendDataStatus = getValueFromResult(r, "send_data_status");
	}

	public ClaimModel(JSONObject r) {
		super(r);
		
		// The first required key that is missing throws JSONException and stops parsing; for
		// example, a record without report_no keeps claimId through claimPlace but leaves reportNo
		// and every later field at 0 or null.
		try {
			claimId = r.getInt("pk_claim_id");
			customerId = r.getInt("fk_customer_id");
			insuranceId = r.getInt("fk_insurance_id");
			surveyorId = r.getInt("fk_surveyor_id");
			// Coordinates are guarded one by one, so a missing or non-numeric latitude becomes 0
			// and parsing continues.
			try {
				latitude = r.getDouble("latitude");
			} catch (Exception e) {
				latitude = 0;
			}
			try {
				longitude = r.getDouble("longitude");
			} catch (Exception e) {
				longitude = 0;
			}
			claimDescription = r.getString("description");
			claimPlace = r.getString("claim_place");
			reportNo = r.getString("report_no");
			claimNo = r.getString("claim_no");
			claimCreatedDate = Utilities.getDateFromResDateString(r.getString("claim_created_date"));
			claimChangedDate = Utilities.getDateFromResDateString(r.getString("claim_changed_date"));
			claimClosedDate = Utilities.getDateFromResDateString(r.getString("claim_closed_date"));
			claimType = r.getString("claim_type");
			claimStatus = r.getString("claim_status");
			responseFlag = r.getString("response_flag");
			responseDate = Utilities.getDateFromResDateString(r.getString("response_date"));
			// Optional key: if it is absent the field stays 0, and a value getInt cannot convert
			// also becomes 0.
			if (r.has("response_by_user_id")) {
				try {
					responseByUserId = r.getInt("response_by_user_id");
				} catch (Exception e) {
					responseByUserId = 0;
				}
			}
			referenceCode = r.getString("reference_code");
			notificationDate = Utilities.getDateFromResDateString(r.getString("notification_date"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public HashMap<String, Object> convertToDataDict() {
		HashMap<String, Object> dic = super.convertToDataDict();
		// Numbers are always written, boxed, so a zero id is stored as 0 rather than left out.
		dic.put("pk_claim_id",new Integer(claimId) );
		dic.put("fk_customer_id",new Integer(customerId) );
		dic.put("fk_insurance_id", new Integer(insuranceId) );
		dic.put("fk_surveyor_id", new Integer(surveyorId) );
		dic.put("latitude", new Double(latitude) );
		dic.put("longitude", new Double(longitude) );
		// Strings go through Utilities.nullToStr, the same call the map getters use on values they
		// read.
		dic.put("description", Utilities.nullToStr(claimDescription));
		dic.put("claim_place", Utilities.nullToStr(claimPlace));
		dic.put("report_no", Utilities.nullToStr(reportNo));
		dic.put("claim_no", Utilities.nullToStr(claimNo));
		// Null dates are left out of the map rather than written empty, matching the map
		// constructor, which only sets dates whose key exists.
		if(this.claimCreatedDate!=null) dic.put("claim_created_date", Utilities.getDbDateStringFromDate(claimCreatedDate) );
		if(this.claimChangedDate!=null) dic.put("claim_changed_date", Utilities.getDbDateStringFromDate(claimChangedDate) );
		if(this.claimClosedDate!=null) dic.put("claim_closed_date", Utilities.getDbDateStringFromDate(claimClosedDate) );
		dic.put("claim_type", Utilities.nullToStr(claimType));
		dic.put("claim_status", Utilities.nullToStr(claimStatus));
		dic.put("response_flag", Utilities.nullToStr(responseFlag));
		if(this.responseDate!=null) dic.put("response_date", Utilities.getDbDateStringFromDate(responseDate) );
		dic.put("response_by_user_id", new Integer(responseByUserId));
		dic.put("reference_code", Utilities.nullToStr(referenceCode));
		if(this.notificationDate!=null) dic.put("notification_date", Utilities.getDbDateStringFromDate(notificationDate) );
		
		return dic;
	}
}
