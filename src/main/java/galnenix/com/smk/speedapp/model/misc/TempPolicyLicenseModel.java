/*
 * Holds a policy record tied to a customer id and licence number: policy text fields, an effective
 * date range and a response error string. It is built from a field map or a JSON object and
 * written back to a map by convertToDataDict. On the way in, Utilities turns the date strings into
 * Date objects, and on the way out it turns them back into strings.
 */
package galnenix.com.smk.speedapp.model.misc;

import galnenix.com.smk.speedapp.model.BaseModel;
import galnenix.com.smk.util.Utilities;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TempPolicyLicenseModel extends BaseModel {

    public int customerId;
    public String licenseNo;
    public String policyNo;
    public String policyStatus;
    public String notNo;
    public String period;
    public String campaignFlag;
    public String campaignDescription;
    public Date effectedFromDate;
    public Date effectedToDate;
    public String responseError;

    public TempPolicyLicenseModel(HashMap<String, Object> hashMapDefinition) {

        super(hashMapDefinition);

        // new Integer parses the fk_customer_id text as a decimal number; text that is not an
        // integer throws NumberFormatException from the constructor.
        this.customerId = new Integer(this.getValueFromResult(hashMapDefinition, "fk_customer_id"));
        this.licenseNo = this.getValueFromResult(hashMapDefinition, "license_no");
        this.policyNo = this.getValueFromResult(hashMapDefinition, "policy_no");
        this.policyStatus = this.getValueFromResult(hashMapDefinition, "policy_status");
        this.notNo = this.getValueFromResult(hashMapDefinition, "not_no");
        this.period = this.getValueFromResult(hashMapDefinition, "period");
        this.campaignFlag = this.getValueFromResult(hashMapDefinition, "campaign_flag");
        this.campaignDescription = this.getValueFromResult(hashMapDefinition, "campaign_description");

        // A date is parsed only when its key is present, so a map without eff_fdte or eff_tdte
        // leaves that date null instead of passing a missing value to the parser.
        if (hashMapDefinition != null && hashMapDefinition.containsKey("eff_fdte")) {
            this.effectedFromDate = Utilities.getDateFromResDateString(this.getValueFromResult(hashMapDefinition, "eff_fdte"));
        }

        if (hashMapDefinition != null && hashMapDefinition.containsKey("eff_tdte")) {
            this.effectedToDate = Utilities.getDateFromResDateString(this.getValueFromResult(hashMapDefinition, "eff_tdte"));
        }

        this.responseError = this.getValueFromResult(hashMapDefinition, "rs_error");

    }

    public TempPolicyLicenseModel(JSONObject jObject) {

        super(jObject);

        // All fields share one try, in the order shown. A missing key, including either date,
        // throws JSONException and leaves every later field at 0 or null, and the exception is
        // only printed.
        try {

            this.customerId = jObject.getInt("fk_customer_id");
            this.licenseNo = jObject.getString("license_no");
            this.policyNo = jObject.getString("policy_no");
            this.policyStatus = jObject.getString("policy_status");
            this.notNo = jObject.getString("not_no");
            this.period = jObject.getString("period");
            this.campaignFlag = jObject.getString("campaign_flag");
            this.campaignDescription = jObject.getString("campaign_description");
            this.effectedFromDate = Utilities.getDateFromResDateString(jObject.getString("eff_fdte"));
            this.effectedToDate = Utilities.getDateFromResDateString(jObject.getString("eff_tdte"));
            this.responseError = jObject.getString("rs_error");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The base keys come first, then this class's keys, which are the same names both constructors
     * read.
     */
    public HashMap<String, Object> convertToDataDict() {

        HashMap<String, Object> hashMapDefinition = super.convertToDataDict();

        hashMapDefinition.put("fk_customer_id", new Integer(this.customerId));
        hashMapDefinition.put("license_no", Utilities.nullToStr(this.licenseNo));
        hashMapDefinition.put("policy_no", Utilities.nullToStr(this.policyNo));
        hashMapDefinition.put("policy_status", Utilities.nullToStr(this.policyStatus));
        hashMapDefinition.put("not_no", Utilities.nullToStr(this.notNo));
        hashMapDefinition.put("period", Utilities.nullToStr(this.period));
        hashMapDefinition.put("campaign_flag", Utilities.nullToStr(this.campaignFlag));
        hashMapDefinition.put("campaign_description", Utilities.nullToStr(this.campaignDescription));

        // A null date adds no key at all, and the map constructor's containsKey checks turn that
        // back into a null date.
        if (this.effectedFromDate != null) {
            hashMapDefinition.put("eff_fdte", Utilities.getDbDateStringFromDate(this.effectedFromDate));
        }

        if (this.effectedToDate != null) {
            hashMapDefinition.put("eff_tdte", Utilities.getDbDateStringFromDate(this.effectedToDate));
        }

        hashMapDefinition.put("rs_error", Utilities.nullToStr(this.responseError));

        return hashMapDefinition;
    }
}
