/*
 * Holds one claim photo header row and converts it between three forms: empty defaults, a
 * string-keyed map read through BaseModel helpers, and a JSON object. The map and JSON
 * constructors both start from the superclass constructor. convertToDataDict extends the
 * superclass map with this row's keys, which are the same keys the map constructor reads back.
 */
package galnenix.com.smk.speedapp.model.claim;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.speedapp.model.BaseModel;
import galnenix.com.smk.util.Utilities;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClaimPhotoHeaderModel extends BaseModel {

    public int claimPhotoHeaderId;
    public int claimId;
    public Date claimPhotoCreatedDate;
    public String claimPhotoNote;
    public String sendDataStatus;

    public ClaimPhotoHeaderModel() {
        claimPhotoHeaderId = 0;
        claimId = 0;
        claimPhotoCreatedDate = null;
        claimPhotoNote = null;
        // A new header starts as not yet sent. Only this constructor sets that default; the map
        // and JSON constructors take the status from their input.
        sendDataStatus = Config.SEND_DATA_STATUS_AS_NEW;
    }

    public ClaimPhotoHeaderModel(HashMap<String, Object> dataDict) {
        super(dataDict);

        claimPhotoHeaderId = getIntValueFromResult(dataDict, "pk_claim_photo_header_id");
        claimId = getIntValueFromResult(dataDict, "fk_claim_id");

        // The date is parsed only when its key is present. A map written by convertToDataDict for
        // a null date has no such key, so the field stays null on reread.
        if (dataDict != null &&
                dataDict.containsKey("claim_photo_created_date")) {
            claimPhotoCreatedDate = Utilities.getDateFromResDateString(
                    getValueFromResult(dataDict, "claim_photo_created_date"));
        }
        claimPhotoNote = getValueFromResult(dataDict, "claim_photo_note");
        sendDataStatus = getValueFromResult(dataDict, "send_data_status");
    }

    public ClaimPhotoHeaderModel(JSONObject jsonObject) {
        super(jsonObject);

        // getInt and getString throw JSONException on a missing or mistyped key. Fields read
        // before that key keep their values, and the rest stay 0 or null.
        try {
            claimPhotoHeaderId = jsonObject.getInt("pk_claim_photo_header_id");
            claimId = jsonObject.getInt("fk_claim_id");
            claimPhotoCreatedDate = Utilities.getDateFromResDateString(jsonObject.getString("claim_photo_created_date"));
            claimPhotoNote = jsonObject.getString("claim_photo_note");
            // The status is optional in JSON. Without it the field stays null, not the new-status
            // default, because the no-argument constructor is not run here.
            if (jsonObject.has("send_data_status")) {
                sendDataStatus = jsonObject.getString("send_data_status");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public HashMap<String, Object> convertToDataDict() {
        HashMap<String, Object> dataDict = super.convertToDataDict();

        dataDict.put("pk_claim_photo_header_id", new Integer(claimPhotoHeaderId));
        dataDict.put("fk_claim_id", new Integer(claimId));
        if (claimPhotoCreatedDate != null) {
            // The date is written with getDbDateStringFromDate but read back with
            // getDateFromResDateString, so the two must agree on the text format for the date to
            // survive a round trip.
            dataDict.put("claim_photo_created_date", Utilities.getDbDateStringFromDate(claimPhotoCreatedDate));
        }
        dataDict.put("claim_photo_note", Utilities.nullToStr(claimPhotoNote));
        dataDict.put("send_data_status", Utilities.nullToStr(sendDataStatus));

        return dataDict;
    }

}
