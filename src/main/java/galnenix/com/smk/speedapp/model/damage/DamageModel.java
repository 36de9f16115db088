/*
 * Holds one damage record for a claim: creator, changer and printer ids with their dates, a file
 * path, file name and PDF URL, and the related customer, registration, policy and claim numbers.
 * It is built from a JSON object or from a string-keyed map read through BaseModel helpers.
 * convertToDataDict writes it back under the keys the map constructor reads. Dates are written
 * only when set and parsed only when their key exists, so a null date stays null across a write
 * and reread.
 */
package galnenix.com.smk.speedapp.model.damage;

import galnenix.com.smk.speedapp.model.BaseModel;
import galnenix.com.smk.util.Utilities;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DamageModel extends BaseModel {

    /**
     * Read from pk_damage_id. The JSON constructor resets it to 0 when parsing fails.
     */
    public int damageId;
    public int claimId;
    public String damageType;

    public String assuredName;
    public String damageNote;
    public String damageStatus;
    public int damageCreatedBySurveyorId;
    public Date damageCreatedDate;
    public int damageChangedBySurveyorId;
    public Date damageChangedDate;

    public int damagePrintedByUserId;
    public Date damagePrintedDate;

    public String damageFilepath;
    public String damageFilename;
    public String damagePdfURL;

    public int customerId;
    public String registrationNo;
    public String policyNo;
    public String claimNo;
    public Date claimCreatedDate;

    /**
     * Every key is read with getInt or getString and there are no presence checks, so all keys are
     * required. The first missing or mistyped key aborts parsing and leaves damageId 0.
     */
    public DamageModel(JSONObject jsonObject) {
        super(jsonObject);

        try {
            // Key order decides what survives a failure. Fields read before the failing key keep
            // their values, and only damageId is reset by the catch. Every field after the failing
            // key stays 0 or null.
            damageId = jsonObject.getInt("pk_damage_id");
            claimId = jsonObject.getInt("fk_claim_id");
            damageType = jsonObject.getString("damage_type");

            assuredName = jsonObject.getString("assured_name");
            damageNote = jsonObject.getString("damage_note");
            damageStatus = jsonObject.getString("damage_status");
            damageCreatedBySurveyorId = jsonObject.getInt("damage_created_by_surveyor_id");
            damageCreatedDate = Utilities.getDateFromResDateString(jsonObject.getString("damage_created_date"));
            damageChangedBySurveyorId = jsonObject.getInt("damage_changed_by_surveyor_id");
            damageChangedDate = Utilities.getDateFromResDateString(jsonObject.getString("damage_changed_date"));

            damagePrintedByUserId = jsonObject.getInt("damage_printed_by_user_id");
            damagePrintedDate = Utilities.getDateFromResDateString(jsonObject.getString("damage_printed_date"));

            damageFilepath = jsonObject.getString("damage_file_path");
            damageFilename = jsonObject.getString("damage_file_name");
            damagePdfURL = jsonObject.getString("damage_pdf_url");

            customerId = jsonObject.getInt("fk_customer_id");
            registrationNo = jsonObject.getString("registration_no");
            policyNo = jsonObject.getString("policy_no");
            claimNo = jsonObject.getString("claim_no");
            claimCreatedDate = Utilities.getDateFromResDateString(jsonObject.getString("claim_created_date"));

        } catch (JSONException e) {
            // A partial object gets id 0, which callers skip like any item without a positive id.
            e.printStackTrace();
            damageId = 0;
        }
    }

    /**
     * dataDict must not be null, because containsKey is called on it directly. The
     * ClaimPhotoHeaderModel map constructor, by contrast, checks for null first.
     */
    public DamageModel(HashMap<String, Object> dataDict) {
        super(dataDict);

        damageId = getIntValueFromResult(dataDict, "pk_damage_id");
        claimId = getIntValueFromResult(dataDict, "fk_claim_id");
        damageType = getValueFromResult(dataDict, "damage_type");

        assuredName = getValueFromResult(dataDict, "assured_name");
        damageNote = getValueFromResult(dataDict, "damage_note");
        damageStatus = getValueFromResult(dataDict, "damage_status");
        damageCreatedBySurveyorId = getIntValueFromResult(dataDict, "damage_created_by_surveyor_id");
        // Each date is parsed only when its key exists. This matches convertToDataDict, which
        // leaves the key out for a null date, so such dates stay null instead of going to the
        // parser.
        if (dataDict.containsKey("damage_created_date")) {
            damageCreatedDate = Utilities.getDateFromResDateString(getValueFromResult(dataDict, "damage_created_date"));
        }
        damageChangedBySurveyorId = getIntValueFromResult(dataDict, "damage_changed_by_surveyor_id");
        if (dataDict.containsKey("damage_changed_date")) {
            damageChangedDate = Utilities.getDateFromResDateString(getValueFromResult(dataDict, "damage_changed_date"));
        }

        damagePrintedByUserId = getIntValueFromResult(dataDict, "damage_printed_by_user_id");
        if (dataDict.containsKey("damage_printed_date")) {
            damagePrintedDate = Utilities.getDateFromResDateString(getValueFromResult(dataDict, "damage_printed_date"));
        }

        damageFilepath = getValueFromResult(dataDict, "damage_file_path");
        damageFilename = getValueFromResult(dataDict, "damage_file_name");
        damagePdfURL = getValueFromResult(dataDict, "damage_pdf_url");

        customerId = getIntValueFromResult(dataDict, "fk_customer_id");
        registrationNo = getValueFromResult(dataDict, "registration_no");
        policyNo = getValueFromResult(dataDict, "policy_no");
        claimNo = getValueFromResult(dataDict, "claim_no");
        // claim_created_date follows the same presence rule as the damage dates.
        if (dataDict.containsKey("claim_created_date")) {
            claimCreatedDate = Utilities.getDateFromResDateString(getValueFromResult(dataDict, "claim_created_date"));
        }
    }

    @Override
    public HashMap<String, Object> convertToDataDict() {
        // Builds on the superclass map so its keys are kept, then adds every field. Ints are boxed
        // as Integer, so ids of 0 are written as 0 rather than left out.
        HashMap<String, Object> dataDict = super.convertToDataDict();

        dataDict.put("pk_damage_id", new Integer(damageId));
        dataDict.put("fk_claim_id", new Integer(claimId));
        dataDict.put("damage_type", Utilities.nullToStr(damageType));

        dataDict.put("assured_name", Utilities.nullToStr(assuredName));
        dataDict.put("damage_note", Utilities.nullToStr(damageNote));
        dataDict.put("damage_status", Utilities.nullToStr(damageStatus));
        dataDict.put("damage_created_by_surveyor_id", new Integer(damageCreatedBySurveyorId));
        // Dates are written with getDbDateStringFromDate but read with getDateFromResDateString.
        // Both must agree on the text format for a date to survive a round trip.
        if (damageCreatedDate != null) {
            dataDict.put("damage_created_date", Utilities.getDbDateStringFromDate(damageCreatedDate));
        }
        dataDict.put("damage_changed_by_surveyor_id", new Integer(damageChangedBySurveyorId));
        if (damageChangedDate != null) {
            dataDict.put("damage_changed_date", Utilities.getDbDateStringFromDate(damageChangedDate));
        }

        dataDict.put("damage_printed_by_user_id", new Integer(damagePrintedByUserId));
        if (damagePrintedDate != null) {
            dataDict.put("damage_printed_date", Utilities.getDbDateStringFromDate(damagePrintedDate));
        }

        dataDict.put("damage_file_path", Utilities.nullToStr(damageFilepath));
        dataDict.put("damage_file_name", Utilities.nullToStr(damageFilename));
        dataDict.put("damage_pdf_url", Utilities.nullToStr(damagePdfURL));

        dataDict.put("fk_customer_id", new Integer(customerId));
        dataDict.put("registration_no", Utilities.nullToStr(registrationNo));
        dataDict.put("policy_no", Utilities.nullToStr(policyNo));
        dataDict.put("claim_no", Utilities.nullToStr(claimNo));
        // Omitted when null, like the damage dates, so a reread leaves claimCreatedDate null.
        if (claimCreatedDate != null) {
            dataDict.put("claim_created_date", Utilities.getDbDateStringFromDate(claimCreatedDate));
        }

        return dataDict;
    }

}
