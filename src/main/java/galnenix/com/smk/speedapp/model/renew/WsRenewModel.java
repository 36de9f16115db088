/*
 * Holds one renewal record: its id, the policy it belongs to, its source and type, who renewed it
 * and when. It moves the record between three forms: an empty default, a key/value map and a JSON
 * object. The map constructor reads the same keys that convertToDataDict writes, so a record can
 * be turned into a map and rebuilt from it. The JSON constructor reads the same key names.
 */
package galnenix.com.smk.speedapp.model.renew;

import galnenix.com.smk.speedapp.model.BaseModel;
import galnenix.com.smk.util.Utilities;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WsRenewModel extends BaseModel {

    public int renewId;
    public String policyNo;
    public String renewFrom;
    public int renewType;
    public String renewByUserId;
    public String renewByUserType;
    public Date renewDate;

    /**
     * Every String starts as an empty string and the date as null, so a fresh record has no null
     * text fields.
     */
    public WsRenewModel() {
        super();

        this.renewId = 0;
        this.policyNo = "";
        this.renewFrom = "";
        this.renewType = 0;
        this.renewByUserId = "";
        this.renewByUserType = "";
        this.renewDate = null;
    }

    public WsRenewModel(HashMap<String, Object> dataDict) {
        super(dataDict);

        this.renewId = this.getIntValueFromResult(dataDict, "pk_renew_id");
        this.policyNo = this.getValueFromResult(dataDict, "fk_policy_no");
        this.renewFrom = this.getValueFromResult(dataDict, "renew_from");
        this.renewType = this.getIntValueFromResult(dataDict, "renew_type");
        this.renewByUserId = this.getValueFromResult(dataDict, "renew_by_user_id");
        this.renewByUserType = this.getValueFromResult(dataDict, "renew_by_user_type");

        this.renewDate = Utilities.getDateFromResDateString(
                this.getValueFromResult(dataDict, "renew_date"));
    }

    public WsRenewModel(JSONObject jsonObject) {
        super(jsonObject);

        // org.json getInt and getString throw JSONException when a key is missing, and getInt also
        // throws when the value is not numeric. The catch only prints the trace, so every field
        // after the failing key keeps its Java default (0 or null, not the empty strings of the
        // no-argument constructor).
        try {
            this.renewId = jsonObject.getInt("pk_renew_id");
            this.policyNo = jsonObject.getString("fk_policy_no");
            this.renewFrom = jsonObject.getString("renew_from");
            this.renewType = jsonObject.getInt("renew_type");
            this.renewByUserId = jsonObject.getString("renew_by_user_id");
            this.renewByUserType = jsonObject.getString("renew_by_user_type");

            // Only renew_date is optional here; without it renewDate stays null and the remaining
            // work is not aborted.
            this.renewDate = null;
            if (jsonObject.has("renew_date")) {
                this.renewDate = Utilities.getDateFromResDateString(jsonObject.getString("renew_date"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public HashMap<String, Object> convertToDataDict() {

        // Base-class entries go in first, so any key put below with the same name replaces the
        // base value.
        HashMap<String, Object> dataDict = super.convertToDataDict();

        dataDict.put("pk_renew_id", new Integer(this.renewId));
        dataDict.put("fk_policy_no", Utilities.nullToStr(this.policyNo));
        dataDict.put("renew_from", Utilities.nullToStr(this.renewFrom));
        dataDict.put("renew_type", new Integer(this.renewType));
        dataDict.put("renew_by_user_id", Utilities.nullToStr(this.renewByUserId));
        dataDict.put("renew_by_user_type", Utilities.nullToStr(this.renewByUserType));

        // A null date leaves renew_date out of the map entirely rather than storing a placeholder.
        if (this.renewDate != null) {
            dataDict.put("renew_date", Utilities.getDbDateStringFromDate(this.renewDate));
        }

        return dataDict;
    }

}
