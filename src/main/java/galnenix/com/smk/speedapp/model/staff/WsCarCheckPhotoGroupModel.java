/*
 * Holds one photo group of a car-check report: its id, the report number it belongs to, when and
 * in what sequence it was created, and a send status. It converts between a default object, a
 * key/value map and a JSON object. convertToDataDict writes the same keys that the map constructor
 * reads, and the report number is stored under "fk_car_check_report_no".
 */
package galnenix.com.smk.speedapp.model.staff;

import galnenix.com.smk.speedapp.model.BaseModel;
import galnenix.com.smk.util.Utilities;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WsCarCheckPhotoGroupModel extends BaseModel {

    public int photoGroupId;
    public String notificationNo;
    public Date createdDate;
    public int createdNo;
    public String sendDataStatus;

    /**
     * There is no explicit super() call here, so the base class's no-argument constructor runs
     * implicitly before these defaults are set.
     */
    public WsCarCheckPhotoGroupModel() {

        this.photoGroupId = 0;
        this.notificationNo = "";
        this.createdDate = null;
        this.createdNo = 0;
        this.sendDataStatus = "";
    }

    public WsCarCheckPhotoGroupModel(HashMap<String, Object> dataDict) {
        super(dataDict);

        this.photoGroupId = this.getIntValueFromResult(dataDict, "pk_photo_group_id");
        this.notificationNo = this.getValueFromResult(dataDict, "fk_car_check_report_no");
        this.createdDate = Utilities.getDateFromResDateString(
                this.getValueFromResult(dataDict, "created_date"));
        this.createdNo = this.getIntValueFromResult(dataDict, "created_no");
        this.sendDataStatus = this.getValueFromResult(dataDict, "send_data_status");
    }

    public WsCarCheckPhotoGroupModel(JSONObject jsonObject) {
        super(jsonObject);

        try
        {
            // Every key is required: org.json getInt and getString throw JSONException on a
            // missing key, and getInt also throws on a non-integer value. The catch only prints
            // the trace, leaving later fields at 0 or null.
            this.photoGroupId = jsonObject.getInt("pk_photo_group_id");
            this.notificationNo = jsonObject.getString("fk_car_check_report_no");
            // Unlike created_by-style optional keys elsewhere, created_date has no has() check, so
            // its absence stops parsing before createdNo and sendDataStatus.
            this.createdDate = Utilities.getDateFromResDateString(
                    jsonObject.getString("created_date"));
            this.createdNo = jsonObject.getInt("created_no");
            this.sendDataStatus = jsonObject.getString("send_data_status");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public HashMap<String, Object> convertToDataDict() {

        HashMap<String, Object> dataDict = super.convertToDataDict();

        dataDict.put("pk_photo_group_id", new Integer(this.photoGroupId));
        dataDict.put("fk_car_check_report_no", Utilities.nullToStr(this.notificationNo));
        // created_date is always put, and a null createdDate is handed straight to
        // Utilities.getDbDateStringFromDate.
        dataDict.put("created_date", Utilities.getDbDateStringFromDate(this.createdDate));
        dataDict.put("created_no", new Integer(this.createdNo));
        dataDict.put("send_data_status", Utilities.nullToStr(this.sendDataStatus));

        return dataDict;
    }

}
