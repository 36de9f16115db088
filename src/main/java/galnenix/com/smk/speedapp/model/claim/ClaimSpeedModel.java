/*
 * Holds a claim's speed record: customer, policy and report identifiers, a position, a remark, the
 * loss date and time, up to two staff codes with location ids, and the loss address. It is built
 * empty, from a string-keyed map read through BaseModel helpers, or from a JSON object.
 * convertToDataDict writes it back to a map under the keys the map constructor reads. The loss
 * moment travels as separate date and time strings: both constructors join them before parsing,
 * and convertToDataDict splits them again.
 */
package galnenix.com.smk.speedapp.model.claim;

import galnenix.com.smk.speedapp.model.BaseModel;
import galnenix.com.smk.util.Utilities;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClaimSpeedModel extends BaseModel {

    public int speedId;
    public int customerId;
    public String phoneNo;
    public String policy;
    public String license;
    public String reportNo;
    public String claimNo;

    public double latitude;
    public double longitude;
    public String remark;

    /**
     * Parsed from the joined date and time strings. It is null whenever either part is missing or
     * empty.
     */
    public Date lossDate;
    /**
     * Raw time text as received. It is kept even when lossDate is null and is written back
     * unchanged by convertToDataDict.
     */
    public String lossTime;

    public String smkStaffCode1;
    public int smkStaffLocationId1;
    public String smkStaffCode2;
    public int smkStaffLocationId2;
    public Date smkStaffAssignedDate;

    // Loss Place
    public String fullPlace;
    public String soi;
    public String road;
    public String subDistrict;
    public String district;
    public String province;

    public String speedAppStatus;

    /**
     * Sets every field to 0, 0.0 or null. Those are also the values that unread fields keep when
     * the JSON constructor stops early, since that constructor does not run this one.
     */
    public ClaimSpeedModel() {
        speedId = 0;
        customerId = 0;
        phoneNo = null;
        policy = null;
        license = null;

        latitude = 0.0;
        longitude = 0.0;
        remark = null;

        lossDate = null;
        lossTime = null;

        reportNo = null;
        claimNo = null;
        speedAppStatus = null;

        smkStaffCode1 = null;
        smkStaffLocationId1 = 0;
        smkStaffCode2 = null;
        smkStaffLocationId2 = 0;
        smkStaffAssignedDate = null;

        fullPlace = null;
        soi = null;
        road = null;
        subDistrict = null;
        district = null;
        province = null;
    }

    public ClaimSpeedModel(HashMap<String, Object> dataDict) {
        super(dataDict);

        speedId = getIntValueFromResult(dataDict, "speed_id");
        customerId = getIntValueFromResult(dataDict, "customer_id");
        phoneNo = getValueFromResult(dataDict, "phone_no");
        policy = getValueFromResult(dataDict, "policy");
        license = getValueFromResult(dataDict, "license");

        latitude = getDoubleValueFromResult(dataDict, "latitude");
        longitude = getDoubleValueFromResult(dataDict, "longitude");
        remark = getValueFromResult(dataDict, "remark");

        reportNo = getValueFromResult(dataDict, "report_no");
        claimNo = getValueFromResult(dataDict, "claim_no");
        speedAppStatus = getValueFromResult(dataDict, "speed_app_status");

        smkStaffCode1 = getValueFromResult(dataDict, "smk_staff_code_1");
        smkStaffLocationId1 = getIntValueFromResult(dataDict, "smk_staff_location_id_1");
        smkStaffCode2 = getValueFromResult(dataDict, "smk_staff_code_2");
        smkStaffLocationId2 = getIntValueFromResult(dataDict, "smk_staff_location_id_2");

        // Loss date
        String lossDateStr = getValueFromResult(dataDict, "loss_date");
        String lossTimeStr = getValueFromResult(dataDict, "loss_time");

        // A date needs both parts: with loss_date "d" and loss_time "t" the parser gets "d t". If
        // either part is null or empty, lossDate is null but lossTime still keeps the raw time
        // text, which may itself be null or empty.
        if (lossDateStr == null || "".equals(lossDateStr) ||
                lossTimeStr == null || "".equals(lossTimeStr)) {
            lossDate = null;
            lossTime = lossTimeStr;
        } else {
            String lossDateTimeStr = lossDateStr + " " + lossTimeStr;
            lossDate = Utilities.getDateFromResDateString(lossDateTimeStr);
            lossTime = lossTimeStr;
        }

        // Unlike the dates in the other map constructors, this one is parsed without checking for
        // the key. A missing key therefore hands whatever getValueFromResult returns for it
        // straight to the parser.
        smkStaffAssignedDate = Utilities.getDateFromResDateString(
                getValueFromResult(dataDict, "smk_staff_assigned_date"));

        // Loss Place
        fullPlace = getValueFromResult(dataDict, "loss_place");
        soi = getValueFromResult(dataDict, "loss_soi");
        road = getValueFromResult(dataDict, "loss_road");
        subDistrict = getValueFromResult(dataDict, "loss_sub_district");
        district = getValueFromResult(dataDict, "loss_district");
        province = getValueFromResult(dataDict, "loss_province");
    }

    public ClaimSpeedModel(JSONObject jsonObject) {
        super(jsonObject);

        // A missing or mistyped required key throws JSONException and jumps to the catch. Every
        // field after it is then left at 0 or null; for example, a missing remark leaves report_no
        // through loss_province unread.
        try {
            speedId = jsonObject.getInt("speed_id");
            customerId = jsonObject.getInt("customer_id");
            phoneNo = jsonObject.getString("phone_no");
            policy = jsonObject.getString("policy");
            license = jsonObject.getString("license");
            // Coordinates are optional. Any exception, including a missing key or a non-numeric
            // value, sets 0.0 and parsing continues instead of aborting.
            try {
                latitude = jsonObject.getDouble("latitude");
            } catch (Exception e1) {
                // maybe doesn't have latitude value
                latitude = 0.0;
            }
            try {
                longitude = jsonObject.getDouble("longitude");
            } catch (Exception e1) {
                // maybe doesn't have longitude value
                longitude = 0.0;
            }
            remark = jsonObject.getString("remark");

            reportNo = jsonObject.getString("report_no");
            claimNo = jsonObject.getString("claim_no");
            speedAppStatus = jsonObject.getString("speed_app_status");

            // SMK
            if (jsonObject.has("smk_staff_code_1")) {
                smkStaffCode1 = Utilities.nullToStr(jsonObject.getString("smk_staff_code_1"));
            }
            if (jsonObject.has("smk_staff_location_id_1")) {
                // A location id that is present but not an integer falls back to 0 rather than
                // aborting the whole parse.
                try {
                    smkStaffLocationId1 = jsonObject.getInt("smk_staff_location_id_1");
                } catch (Exception e) {
                    // maybe doesn't have a location id value
                    smkStaffLocationId1 = 0;
                }
            }

            if (jsonObject.has("smk_staff_code_2")) {
                smkStaffCode2 = Utilities.nullToStr(jsonObject.getString("smk_staff_code_2"));
            }
            if (jsonObject.has("smk_staff_location_id_2")) {
                try {
                    smkStaffLocationId2 = jsonObject.getInt("smk_staff_location_id_2");
                } catch (Exception e) {
                    // maybe doesn't have a location id value
                    smkStaffLocationId2 = 0;
                }
            }

            // Loss date and time are required here, unlike the staff keys. The join and the empty
            // rule are the same as in the map constructor.
            String lossDateStr = jsonObject.getString("loss_date");
            String lossTimeStr = jsonObject.getString("loss_time");
            if (lossDateStr == null || "".equals(lossDateStr) ||
                    lossTimeStr == null || "".equals(lossTimeStr)) {
                lossDate = null;
                lossTime = lossTimeStr;
            } else {
                String lossDateTimeStr = lossDateStr + " " + lossTimeStr;
                lossDate = Utilities.getDateFromResDateString(lossDateTimeStr);
                lossTime = lossTimeStr;
            }
            // The assigned date is required. If it is missing, parsing aborts before any loss
            // place key is read.
            smkStaffAssignedDate = Utilities.getDateFromResDateString(jsonObject.getString("smk_staff_assigned_date"));

            // Loss Place
            fullPlace = jsonObject.getString("loss_place");
            soi = jsonObject.getString("loss_soi");
            road = jsonObject.getString("loss_road");
            subDistrict = jsonObject.getString("loss_sub_district");
            district = jsonObject.getString("loss_district");
            province = jsonObject.getString("loss_province");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public HashMap<String, Object> convertToDataDict() {
        HashMap<String, Object> dataDict = super.convertToDataDict();

        // Numbers are boxed into Integer and Double objects, so zero ids and 0.0 coordinates are
        // written as values rather than left out.
        dataDict.put("speed_id", new Integer(speedId));
        dataDict.put("customer_id", new Integer(customerId));
        dataDict.put("phone_no", Utilities.nullToStr(phoneNo));
        dataDict.put("policy", Utilities.nullToStr(policy));
        dataDict.put("license", Utilities.nullToStr(license));
        dataDict.put("latitude", new Double(latitude));
        dataDict.put("longitude", new Double(longitude));
        dataDict.put("remark", Utilities.nullToStr(remark));

        // Only the date part is written, as yyyy-MM-dd, and the time goes separately under
        // loss_time. The map constructor joins them as "<yyyy-MM-dd text> <lossTime>", so the
        // reloaded time of day comes from lossTime. When lossDate is null the key is omitted and a
        // reread leaves lossDate null.
        if (lossDate != null) {
            dataDict.put("loss_date", Utilities.getDateStringFormatFromDate(lossDate, "yyyy-MM-dd"));
        }
        dataDict.put("loss_time", Utilities.nullToStr(lossTime));

        dataDict.put("smk_staff_code_1", Utilities.nullToStr(smkStaffCode1));
        dataDict.put("smk_staff_location_id_1", new Integer(smkStaffLocationId1));
        dataDict.put("smk_staff_code_2", Utilities.nullToStr(smkStaffCode2));
        dataDict.put("smk_staff_location_id_2", new Integer(smkStaffLocationId2));

        // Written as a date only, so its time of day is lost when the map is read back. The key is
        // omitted when the date is null.
        if (smkStaffAssignedDate != null) {
            dataDict.put("smk_staff_assigned_date", Utilities.getDateStringFormatFromDate(smkStaffAssignedDate, "yyyy-MM-dd"));
        }

        dataDict.put("report_no", Utilities.nullToStr(reportNo));
        dataDict.put("claim_no", Utilities.nullToStr(claimNo));
        dataDict.put("speed_app_status", Utilities.nullToStr(speedAppStatus));

        // Loss Place
        dataDict.put("loss_place", Utilities.nullToStr(fullPlace));
        dataDict.put("loss_soi", Utilities.nullToStr(soi));
        dataDict.put("loss_road", Utilities.nullToStr(road));
        dataDict.put("loss_sub_district", Utilities.nullToStr(subDistrict));
        dataDict.put("loss_district", Utilities.nullToStr(district));
        dataDict.put("loss_province", Utilities.nullToStr(province));

        return dataDict;
    }

}
