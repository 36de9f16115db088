/*
 * Holds one car-check report. It carries the report number, the login that made it, old and new
 * policy numbers, vehicle and customer details, creation data, and a check remark and status. It
 * converts between a default object, a key/value map and a JSON object, and the default object's
 * status starts at Config.CAR_CHECK_STATUS_AS_NEW. convertToDataDict writes the keys the map
 * constructor reads. The report number is kept under "pk_report_no" and receiveName under "uname".
 */
package galnenix.com.smk.speedapp.model.staff;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.speedapp.model.BaseModel;
import galnenix.com.smk.util.Utilities;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WsCarCheckModel extends BaseModel {

    public String notificationNo;
    public String loginId;
    public String loginType;
    public String policyNo;
    public String policyNoNew;
    public String licenseNo ;
    public String chassisNo;
    public String customerName;
    public String receiveName;
    public String carMark;
    public String agentCode;
    public String createdBy;
    public Date createdDate;
    public String checkRemark;
    public String checkStatus;
    /**
     * createdNo, photoGroupId and noOfPhotos are set only by the no-argument constructor or by
     * callers. Neither the map nor the JSON constructor reads them, and convertToDataDict does not
     * write them.
     */
    public int createdNo;
    public int photoGroupId;
    public int noOfPhotos;

    public WsCarCheckModel() {
        super();

        this.notificationNo = "";
        this.loginId = "";
        this.loginType = "";
        this.policyNo = "";
        this.policyNoNew = "";
        this.licenseNo = "";
        this.chassisNo = "";
        this.customerName = "";
        this.receiveName = "";
        this.carMark = "";
        this.agentCode = "";
        this.createdBy = "";
        this.createdDate = null;
        this.checkRemark = "";
        // Unlike every other text field, a new report starts with the status
        // Config.CAR_CHECK_STATUS_AS_NEW rather than an empty string.
        this.checkStatus = Config.CAR_CHECK_STATUS_AS_NEW;

        this.createdNo = 0;
        this.photoGroupId = 0;
        this.noOfPhotos = 0;
    }

    public WsCarCheckModel(HashMap<String, Object> dataDict) {
        super(dataDict);

        this.notificationNo = this.getValueFromResult(dataDict, "pk_report_no");
        this.loginId = this.getValueFromResult(dataDict, "login_id");
        this.loginType = this.getValueFromResult(dataDict, "login_type");
        this.policyNo = this.getValueFromResult(dataDict, "policy_no");
        this.policyNoNew = this.getValueFromResult(dataDict, "new_policy_no");
        this.licenseNo = this.getValueFromResult(dataDict, "license_no");
        this.chassisNo = this.getValueFromResult(dataDict, "chassis_no");
        this.customerName = this.getValueFromResult(dataDict, "customer_name");
        this.receiveName = this.getValueFromResult(dataDict, "uname");
        this.carMark = this.getValueFromResult(dataDict, "car_mark");
        this.agentCode = this.getValueFromResult(dataDict, "agent_code");
        this.createdBy = this.getValueFromResult(dataDict, "created_by");

        String createdDateText = this.getValueFromResult(dataDict, "created_date");
        this.createdDate = Utilities.getDateFromResDateString(createdDateText);

        this.checkRemark = this.getValueFromResult(dataDict, "check_remark");
        // This constructor does not run the no-argument one, so checkStatus comes only from the
        // map and never falls back to Config.CAR_CHECK_STATUS_AS_NEW.
        this.checkStatus = this.getValueFromResult(dataDict, "check_status");
    }

    public WsCarCheckModel(JSONObject jsonObject) {
        super(jsonObject);

        // Required keys are read with org.json getString, which throws JSONException when a key is
        // absent. The catch only prints the trace, so a missing required key leaves that field and
        // all later ones null.
        try
        {
            this.notificationNo = jsonObject.getString("pk_report_no");
            // login_id, login_type and created_by are optional. When one is absent its field stays
            // null, because this constructor does not run the no-argument one that sets empty
            // strings.
            if (jsonObject.has("login_id")) {
                this.loginId = jsonObject.getString("login_id");
            }
            if (jsonObject.has("login_type")) {
                this.loginType = jsonObject.getString("login_type");
            }
            this.policyNo = jsonObject.getString("policy_no");
            this.policyNoNew = jsonObject.getString("new_policy_no");
            this.licenseNo = jsonObject.getString("license_no");
            this.chassisNo = jsonObject.getString("chassis_no");
            this.customerName = jsonObject.getString("customer_name");
            this.receiveName = jsonObject.getString("uname");
            this.carMark = jsonObject.getString("car_mark");
            this.agentCode = jsonObject.getString("agent_code");

            if (jsonObject.has("created_by")) {
                this.createdBy = jsonObject.getString("created_by");
            }
            // created_date wins when present; claim_created_date is used only as a fallback. An
            // object with only claim_created_date takes its date from that key, and with neither
            // key createdDate stays null.
            if (jsonObject.has("created_date")) {
                this.createdDate = Utilities.getDateFromResDateString(
                        jsonObject.getString("created_date"));
            } else if (jsonObject.has("claim_created_date")) {
                this.createdDate = Utilities.getDateFromResDateString(
                        jsonObject.getString("claim_created_date"));

            }

            // These two are read last, so any earlier missing required key leaves checkRemark and
            // checkStatus null as well.
            this.checkRemark = jsonObject.getString("check_remark");
            this.checkStatus = jsonObject.getString("check_status");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public HashMap<String, Object> convertToDataDict() {

        HashMap<String, Object> dataDict = super.convertToDataDict();

        dataDict.put("pk_report_no", Utilities.nullToStr(this.notificationNo));
        dataDict.put("login_id", Utilities.nullToStr(this.loginId));
        dataDict.put("login_type", Utilities.nullToStr(this.loginType));
        dataDict.put("policy_no", Utilities.nullToStr(this.policyNo));
        dataDict.put("new_policy_no", Utilities.nullToStr(this.policyNoNew));
        dataDict.put("license_no", Utilities.nullToStr(this.licenseNo));
        dataDict.put("chassis_no", Utilities.nullToStr(this.chassisNo));
        dataDict.put("customer_name", Utilities.nullToStr(this.customerName));
        dataDict.put("uname", Utilities.nullToStr(this.receiveName));
        dataDict.put("car_mark", Utilities.nullToStr(this.carMark));
        dataDict.put("agent_code", Utilities.nullToStr(this.agentCode));
        dataDict.put("created_by", Utilities.nullToStr(this.createdBy));

        // created_date is put whatever createdDate holds, null included, while the text fields go
        // through Utilities.nullToStr. How a null date appears is decided by
        // Utilities.getDbDateStringFromDate.
        dataDict.put("created_date", Utilities.getDbDateStringFromDate(this.createdDate));

        dataDict.put("check_remark", Utilities.nullToStr(this.checkRemark));
        dataDict.put("check_status", Utilities.nullToStr(this.checkStatus));

        return dataDict;
    }

}
