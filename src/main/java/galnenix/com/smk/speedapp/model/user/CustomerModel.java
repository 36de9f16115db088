/*
 * Holds a customer account record and converts it between a key/value map, a server JSON object
 * and an empty default. The map and JSON forms share the same snake_case keys. The birthday is
 * parsed from and written to text through Utilities. The map written by convertToDataDict includes
 * the login password.
 */
package galnenix.com.smk.speedapp.model.user;

import galnenix.com.smk.speedapp.model.BaseModel;
import galnenix.com.smk.util.Utilities;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerModel extends BaseModel {
    public int customerId;
    public String loginPassword;
    public String firstName, lastName;
    public String email;
    public String mobile;
    public String citizenId;
    public Date   birthday;
    public  String  isForceChangePassword;

    /**
     * Every string starts as "" rather than null; only birthday starts null.
     */
    public CustomerModel () {
        super();

        this.customerId = 0;
        this.loginPassword = "";
        this.firstName = "";
        this.lastName = "";
        this.email = "";
        this.mobile = "";
        this.citizenId = "";
        this.birthday = null;
        this.isForceChangePassword = "";
    }

    public CustomerModel (HashMap<String, Object> dataDict) {
        super(dataDict);

        this.customerId = this.getIntValueFromResult(dataDict,"pk_customer_id");
        this.loginPassword = this.getValueFromResult(dataDict,"login_password");
        this.firstName = this.getValueFromResult(dataDict,"first_name");
        this.lastName = this.getValueFromResult(dataDict,"last_name");
        this.email = this.getValueFromResult(dataDict,"email");
        this.mobile = this.getValueFromResult(dataDict,"mobile");
        this.citizenId = this.getValueFromResult(dataDict,"citizen_id");
        this.isForceChangePassword = this.getValueFromResult(dataDict,"is_force_change_password");

        // The birthday is parsed only when the key exists; otherwise it keeps its Java default of
        // null.
        if (dataDict != null && dataDict.containsKey("birthday")) {
            this.birthday = Utilities.getDateFromResDateString(this.getValueFromResult(dataDict, "birthday"));
        }
    }

    public CustomerModel(JSONObject json) {
        super(json);

        try {
            // The six keys from pk_customer_id to citizen_id are required here. If one is missing,
            // getInt or getString throws and the catch ends the block. login_password,
            // is_force_change_password and birthday are then never read.
            this.customerId = json.getInt("pk_customer_id");
            this.firstName = json.getString("first_name");
            this.lastName = json.getString("last_name");
            this.email = json.getString("email");
            this.mobile = json.getString("mobile");
            this.citizenId = json.getString("citizen_id");

            // These keys are optional. This constructor does not run the default one, so without
            // the key the field stays null, not "".
            if(json.has("login_password")) {
                this.loginPassword = json.getString("login_password");
            }

            if (json.has("is_force_change_password")) {
                this.isForceChangePassword = json.getString("is_force_change_password");
            }

            if(json.has("birthday"))
                this.birthday = Utilities.getDateFromResDateString(json.getString("birthday"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public HashMap<String, Object> convertToDataDict() {
        HashMap<String, Object> dataDict = super.convertToDataDict();
        dataDict.put("pk_customer_id",new Integer(this.customerId));
        // The password is copied into the map along with the other account fields.
        dataDict.put("login_password", Utilities.nullToStr(this.loginPassword));
        dataDict.put("first_name",Utilities.nullToStr(this.firstName));
        dataDict.put("last_name",Utilities.nullToStr(this.lastName));
        dataDict.put("email",Utilities.nullToStr(this.email));
        dataDict.put("mobile",Utilities.nullToStr(this.mobile));
        dataDict.put("citizen_id",Utilities.nullToStr(this.citizenId));

        // Unlike the other strings, this value is written as is and only when non-null. A model
        // built from JSON without is_force_change_password therefore yields a map without that
        // key.
        if (this.isForceChangePassword != null) {
            dataDict.put("is_force_change_password", this.isForceChangePassword);
        }

        if (this.birthday !=null)
            dataDict.put("birthday",  Utilities.getDbDateStringFromDate(this.birthday));
        return dataDict;
    }
}
