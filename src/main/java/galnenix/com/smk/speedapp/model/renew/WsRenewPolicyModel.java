/*
 * Holds one policy that is due for renewal. It carries the policy's identifiers, notification
 * numbers for the current and new motor records, renewal status and remark, agent and customer
 * details, the expiry date and the premium amounts. It converts between a default-initialised
 * object, a key/value map and a JSON object. The map constructor reads the same keys that
 * convertToDataDict writes, so a record round-trips through a map. Several fields are stored under
 * keys that differ from their names, such as licenseNo under "license", repairType under "mot_gar"
 * and campaignType under "prem_typ".
 */
package galnenix.com.smk.speedapp.model.renew;

import galnenix.com.smk.speedapp.model.BaseModel;
import galnenix.com.smk.util.Utilities;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WsRenewPolicyModel extends BaseModel {

    public String policyNo;
    public String referenceCode;
    public String notificationId;
    public String notificationNo;

    /**
     * These three mirror notificationNo and notificationId and are kept under the same keys with a
     * "_new_motor" suffix; the app id uses "not_id_app_new_motor".
     */
    public String notificationNoNewMotor;
    public String notificationIdNewMotor;
    public String notificationIdAppNewMotor;

    public String renewStatus;
    public String renewRemark;

    public String agentCode;
    public String agentType;
    public String policyNoNew;
    public String licenseNo;
    /**
     * repairType is read from and written to the "mot_gar" key, not a key named after the field.
     */
    public String repairType;
    public String phoneNo;
    public String fullName;
    public String carName;

    public String createdBy;
    public Date policyExpiredDate;

    /**
     * The amounts are plain doubles, read with getDoubleValueFromResult or getDouble and written
     * back boxed as Double. No relation between them, for instance total against net plus duty
     * plus tax, is computed here.
     */
    public double netPremiumsAmount;    // เบี้ยสุทธิ
    public double dutyAmount;           // อากรแสตมป์
    public double taxAmount;            // ภาษี
    public double totalPremiumsAmount;  // เบี้ยรวม
    public double premiumsActAmount;    // เบี้ย พรบ.
    public double insuranceAmount;      // ทุนประกันภัย
    public double netIncomeBeforeDiscount;  // รายได้สุทธิก่อนหลังหักส่วนลด
    public double discountAmount;       // ส่วนลด
    public String campaignType;

    /**
     * Text fields start empty, the expiry date null and every amount 0.0. An untouched record
     * therefore writes empty strings and zeros from convertToDataDict, and leaves out the date
     * key.
     */
    public WsRenewPolicyModel() {
        super();

        this.policyNo = "";
        this.referenceCode = "";
        this.notificationId = "";
        this.notificationNo = "";

        this.notificationNoNewMotor = "";
        this.notificationIdNewMotor = "";
        this.notificationIdAppNewMotor = "";

        this.renewStatus = "";
        this.renewRemark = "";

        this.agentCode = "";
        this.agentType = "";
        this.policyNoNew = "";
        this.licenseNo = "";
        this.repairType = "";
        this.phoneNo = "";
        this.fullName = "";
        this.carName = "";
        this.createdBy = "";
        this.policyExpiredDate = null;

        this.netPremiumsAmount = 0.0;
        this.dutyAmount = 0.0;
        this.taxAmount = 0.0;
        this.totalPremiumsAmount = 0.0;
        this.premiumsActAmount = 0.0;
        this.insuranceAmount = 0.0;
        this.netIncomeBeforeDiscount = 0.0;
        this.discountAmount = 0.0;
        this.campaignType = "";
    }

    public WsRenewPolicyModel(HashMap<String, Object> dataDict) {
        super(dataDict);

        // The policy number comes from "pk_policy_no"; WsRenewModel stores its link to a policy
        // under "fk_policy_no".
        this.policyNo = this.getValueFromResult(dataDict, "pk_policy_no");
        this.referenceCode = this.getValueFromResult(dataDict, "reference_code");
        this.notificationId = this.getValueFromResult(dataDict, "not_id");
        this.notificationNo = this.getValueFromResult(dataDict, "not_no");

        this.notificationNoNewMotor = this.getValueFromResult(dataDict, "not_no_new_motor");
        this.notificationIdNewMotor = this.getValueFromResult(dataDict, "not_id_new_motor");
        this.notificationIdAppNewMotor = this.getValueFromResult(dataDict, "not_id_app_new_motor");

        this.renewStatus = this.getValueFromResult(dataDict, "renew_status");
        this.renewRemark = this.getValueFromResult(dataDict, "renew_remark");

        this.agentCode = this.getValueFromResult(dataDict, "agent_code");
        this.agentType = this.getValueFromResult(dataDict, "agent_type");
        this.policyNoNew = this.getValueFromResult(dataDict, "new_policy_no");
        this.licenseNo = this.getValueFromResult(dataDict, "license");
        this.repairType = this.getValueFromResult(dataDict, "mot_gar");
        this.phoneNo = this.getValueFromResult(dataDict, "phone_no");
        this.fullName = this.getValueFromResult(dataDict, "fullname");
        this.carName = this.getValueFromResult(dataDict, "car_name");
        this.createdBy = this.getValueFromResult(dataDict, "created_by");

        // The expiry date is parsed by Utilities.getDateFromResDateString from whatever text
        // getValueFromResult returns for that key.
        this.policyExpiredDate = Utilities.getDateFromResDateString(
                this.getValueFromResult(dataDict, "policy_expired_date"));

        this.netPremiumsAmount = this.getDoubleValueFromResult(dataDict, "pre_net");
        this.dutyAmount = this.getDoubleValueFromResult(dataDict, "pre_stm");
        this.taxAmount = this.getDoubleValueFromResult(dataDict, "pre_tax");
        this.totalPremiumsAmount = this.getDoubleValueFromResult(dataDict, "pre_grs");
        this.premiumsActAmount = this.getDoubleValueFromResult(dataDict, "com_pre_grs");
        this.insuranceAmount = this.getDoubleValueFromResult(dataDict, "vol_insure");
        this.netIncomeBeforeDiscount = this.getDoubleValueFromResult(dataDict, "pre_pre");
        this.discountAmount = this.getDoubleValueFromResult(dataDict, "sum_disc_amt");
        this.campaignType = this.getValueFromResult(dataDict, "prem_typ");
    }

    public WsRenewPolicyModel(JSONObject jsonObject) {
        super(jsonObject);

        // Every key except policy_expired_date is required, because org.json getString and
        // getDouble throw JSONException when a key is absent. getDouble also throws when the value
        // cannot be read as a number. The catch only prints the trace, so the fields after the
        // failing key stay at Java defaults: null strings and 0.0, not the empty strings of the
        // no-argument constructor.
        try {
            this.policyNo = jsonObject.getString("pk_policy_no");
            this.referenceCode = jsonObject.getString("reference_code");
            this.notificationId = jsonObject.getString("not_id");
            this.notificationNo = jsonObject.getString("not_no");

            this.notificationNoNewMotor = jsonObject.getString("not_no_new_motor");
            this.notificationIdNewMotor = jsonObject.getString("not_id_new_motor");
            this.notificationIdAppNewMotor = jsonObject.getString("not_id_app_new_motor");

            this.renewStatus = jsonObject.getString("renew_status");
            this.renewRemark = jsonObject.getString("renew_remark");

            this.agentCode = jsonObject.getString("agent_code");
            this.agentType = jsonObject.getString("agent_type");
            this.policyNoNew = jsonObject.getString("new_policy_no");
            this.licenseNo = jsonObject.getString("license");
            // For example, if "mot_gar" is missing, repairType and every field assigned after it
            // stay unset, including all eight amounts and campaignType.
            this.repairType = jsonObject.getString("mot_gar");
            this.phoneNo = jsonObject.getString("phone_no");
            this.fullName = jsonObject.getString("fullname");
            this.carName = jsonObject.getString("car_name");
            this.createdBy = jsonObject.getString("created_by");

            // Without policy_expired_date the field stays null and parsing goes on to the amounts
            // instead of stopping.
            if (jsonObject.has("policy_expired_date")) {
                this.policyExpiredDate = Utilities.getDateFromResDateString(
                        jsonObject.getString("policy_expired_date"));
            }

            // org.json getDouble accepts either a JSON number or a numeric string such as
            // "1500.50" for each of these keys.
            this.netPremiumsAmount = jsonObject.getDouble("pre_net");
            this.dutyAmount = jsonObject.getDouble("pre_stm");
            this.taxAmount = jsonObject.getDouble("pre_tax");
            this.totalPremiumsAmount = jsonObject.getDouble("pre_grs");
            this.premiumsActAmount = jsonObject.getDouble("com_pre_grs");
            this.insuranceAmount = jsonObject.getDouble("vol_insure");
            this.netIncomeBeforeDiscount = jsonObject.getDouble("pre_pre");
            this.discountAmount = jsonObject.getDouble("sum_disc_amt");
            this.campaignType = jsonObject.getString("prem_typ");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public HashMap<String, Object> convertToDataDict() {

        // Base entries are put first, so a same-named key below overrides the base value.
        HashMap<String, Object> dataDict = super.convertToDataDict();

        dataDict.put("pk_policy_no", Utilities.nullToStr(this.policyNo));
        dataDict.put("reference_code", Utilities.nullToStr(this.referenceCode));
        dataDict.put("not_id", Utilities.nullToStr(this.notificationId));
        dataDict.put("not_no", Utilities.nullToStr(this.notificationNo));

        dataDict.put("not_no_new_motor", Utilities.nullToStr(this.notificationNoNewMotor));
        dataDict.put("not_id_new_motor", Utilities.nullToStr(this.notificationIdNewMotor));
        dataDict.put("not_id_app_new_motor", Utilities.nullToStr(this.notificationIdAppNewMotor));

        dataDict.put("renew_status", Utilities.nullToStr(this.renewStatus));
        dataDict.put("renew_remark", Utilities.nullToStr(this.renewRemark));

        dataDict.put("agent_code", Utilities.nullToStr(this.agentCode));
        dataDict.put("agent_type", Utilities.nullToStr(this.agentType));
        dataDict.put("new_policy_no", Utilities.nullToStr(this.policyNoNew));
        dataDict.put("license", Utilities.nullToStr(this.licenseNo));
        dataDict.put("mot_gar", Utilities.nullToStr(this.repairType));
        dataDict.put("phone_no", Utilities.nullToStr(this.phoneNo));
        dataDict.put("fullname", Utilities.nullToStr(this.fullName));
        dataDict.put("car_name", Utilities.nullToStr(this.carName));
        dataDict.put("created_by", Utilities.nullToStr(this.createdBy));

        // A null expiry date means the key is left out rather than written as an empty value.
        if (this.policyExpiredDate != null) {
            dataDict.put("policy_expired_date", Utilities.getDbDateStringFromDate(
                    this.policyExpiredDate));
        }

        // Amounts are boxed as Double, so readers of the map get numbers, not text, under these
        // keys, which are the same ones the map constructor reads.
        dataDict.put("pre_net", new Double(this.netPremiumsAmount));
        dataDict.put("pre_stm", new Double(this.dutyAmount));
        dataDict.put("pre_tax", new Double(this.taxAmount));
        dataDict.put("pre_grs", new Double(this.totalPremiumsAmount));
        dataDict.put("com_pre_grs", new Double(this.premiumsActAmount));
        dataDict.put("vol_insure", new Double(this.insuranceAmount));
        dataDict.put("pre_pre", new Double(this.netIncomeBeforeDiscount));
        dataDict.put("sum_disc_amt", new Double(this.discountAmount));
        dataDict.put("prem_typ", Utilities.nullToStr(this.campaignType));

        return dataDict;
    }
}
