/*
 * Holds one customer insurance policy record and converts it between a key/value map, a server
 * JSON object and an empty default. Each field is tied to a snake_case key such as pk_insurance_id
 * or policy_expired_date. The map constructor and convertToDataDict use the same keys, so a map
 * produced by convertToDataDict can be passed back into the map constructor. Dates go through
 * Utilities in both directions: getDateFromResDateString when reading, getDbDateStringFromDate
 * when writing.
 */
package galnenix.com.smk.speedapp.model.user;

import galnenix.com.smk.speedapp.model.BaseModel;
import galnenix.com.smk.util.Utilities;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerInsuranceModel extends BaseModel {
    public int insuranceId;
    public int customerId;
    public String  registrationNo;
    public String  policyNo;
    public String  policyStatus;
    public Date    policyExpiredDate;
    public String  campaignFlag;
    public String  campaignDescription;

    /**
     * Ids start at zero and every reference field starts null; convertToDataDict later writes
     * those strings through Utilities.nullToStr and leaves out policy_expired_date.
     */
    public CustomerInsuranceModel () {
        super();
        this.insuranceId = 0;
        this.customerId  = 0;
        this.registrationNo = null;
        this.policyNo = null;
        this.policyStatus = null;
        this.policyExpiredDate = null;
        this.campaignFlag = null;
        this.campaignDescription = null;
    }

    public CustomerInsuranceModel (HashMap<String, Object> dataDict) {
        super(dataDict);

        this.insuranceId = this.getIntValueFromResult(dataDict,"pk_insurance_id");
        this.customerId  = this.getIntValueFromResult(dataDict,"fk_customer_id");
        this.registrationNo = this.getValueFromResult(dataDict,"registration_no");
        this.policyNo = this.getValueFromResult(dataDict,"policy_no");
        // policy_status and policy_expired_date are read only when their key is present; without
        // the key, each field keeps its Java default of null.
        if (dataDict.containsKey("policy_status"))
            this.policyStatus = this.getValueFromResult(dataDict,"policy_status");

        if (dataDict.containsKey("policy_expired_date"))
            this.policyExpiredDate = Utilities.getDateFromResDateString(this.getValueFromResult(dataDict,"policy_expired_date"));

        this.campaignFlag = this.getValueFromResult(dataDict,"campaign_flag");
        this.campaignDescription = this.getValueFromResult(dataDict,"campaign_description");
    }

    public CustomerInsuranceModel(JSONObject json) {
        super(json);

        try {

            // Keys are read in this order, and the catch below stops at the first failing read.
            // The object is still built: fields after the failure keep their default of 0 or null.
            this.insuranceId = json.getInt("pk_insurance_id");
            this.customerId  = json.getInt("fk_customer_id");
            this.registrationNo = json.getString("registration_no");
            this.policyNo = json.getString("policy_no");

            // The field is skipped when the value is the text "null", so a JSON null leaves it
            // null instead of storing that word.
            if (json.has("policy_status") && !"null".equals(json.getString("policy_status")))
                this.policyStatus = json.getString("policy_status");

            if (json.has("policy_expired_date") && !"null".equals(json.getString("policy_expired_date")))
                this.policyExpiredDate = Utilities.getDateFromResDateString(json.getString("policy_expired_date"));

            this.campaignFlag = json.getString("campaign_flag");
            this.campaignDescription = json.getString("campaign_description");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public HashMap<String, Object> convertToDataDict() {

        HashMap<String, Object> dataDict = super.convertToDataDict();
        dataDict.put("pk_insurance_id",new Integer(this.insuranceId));
        dataDict.put("fk_customer_id",new Integer(this.customerId));
        dataDict.put("registration_no",Utilities.nullToStr(this.registrationNo));
        dataDict.put("policy_no",Utilities.nullToStr(this.policyNo));
        dataDict.put("policy_status",Utilities.nullToStr(this.policyStatus));
        // The date key is added only when a date is set. A map from an object without one has no
        // policy_expired_date, and reading that map back leaves the date null.
        if (this.policyExpiredDate != null)
            dataDict.put("policy_expired_date",Utilities.getDbDateStringFromDate(this.policyExpiredDate));
        dataDict.put("campaign_flag",Utilities.nullToStr(this.campaignFlag));
        dataDict.put("campaign_description",Utilities.nullToStr(this.campaignDescription));

        return dataDict;
    }
}
