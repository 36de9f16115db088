/*
 * Holds one photo of a car check: its id, the group it belongs to through photoGroupId, a note and
 * status, a local file path and name, an image URL and the GPS position. It converts between a
 * default object, a key/value map and a JSON object, using the same keys in every direction.
 * isPhotoDirty reports whether a file name has been set.
 */
package galnenix.com.smk.speedapp.model.staff;

import galnenix.com.smk.speedapp.model.BaseModel;
import galnenix.com.smk.util.Utilities;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WsCarCheckPhotoModel extends BaseModel {

    public int photoId;
    public int photoGroupId;
    public String photoNote;
    public String photoStatus;
    public String photoFilePath;
    public String photoFileName;
    public String photoImageURL;

    /**
     * Latitude and longitude default to 0.0, which is also what an untouched record writes to the
     * map.
     */
    public double photoLatitude;
    public double photoLongitude;

    public WsCarCheckPhotoModel() {

        this.photoId = 0;
        this.photoGroupId = 0;
        this.photoNote = "";
        this.photoStatus = "";
        this.photoFilePath = "";
        this.photoFileName = "";
        this.photoImageURL = "";
        this.photoLatitude = 0.0;
        this.photoLongitude = 0.0;
    }

    public WsCarCheckPhotoModel(HashMap<String, Object> dataDict) {
        super(dataDict);

        this.photoId = this.getIntValueFromResult(dataDict, "pk_photo_id");
        // fk_photo_group_id carries the id that WsCarCheckPhotoGroupModel stores under
        // pk_photo_group_id.
        this.photoGroupId = this.getIntValueFromResult(dataDict, "fk_photo_group_id");
        this.photoNote = this.getValueFromResult(dataDict, "photo_note");
        this.photoStatus = this.getValueFromResult(dataDict, "photo_status");
        this.photoFilePath = this.getValueFromResult(dataDict, "photo_file_path");
        this.photoFileName = this.getValueFromResult(dataDict, "photo_file_name");
        this.photoImageURL = this.getValueFromResult(dataDict, "photo_image_url");

        this.photoLatitude = this.getDoubleValueFromResult(dataDict, "photo_latitude");
        this.photoLongitude = this.getDoubleValueFromResult(dataDict, "photo_longitude");
    }

    public WsCarCheckPhotoModel(JSONObject jsonObject) {
        super(jsonObject);

        try
        {
            // All nine keys are required, and org.json throws JSONException on the first one
            // missing. The catch only prints the trace, so later fields keep Java defaults. For
            // example, a missing photo_image_url leaves photoImageURL null and both coordinates
            // 0.0.
            this.photoId = jsonObject.getInt("pk_photo_id");
            this.photoGroupId = jsonObject.getInt("fk_photo_group_id");
            this.photoNote = jsonObject.getString("photo_note");
            this.photoStatus = jsonObject.getString("photo_status");
            this.photoFilePath = jsonObject.getString("photo_file_path");
            this.photoFileName = jsonObject.getString("photo_file_name");
            this.photoImageURL = jsonObject.getString("photo_image_url");

            // org.json getDouble accepts either a JSON number or a numeric string for each
            // coordinate.
            this.photoLatitude = jsonObject.getDouble("photo_latitude");
            this.photoLongitude = jsonObject.getDouble("photo_longitude");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public HashMap<String, Object> convertToDataDict() {

        HashMap<String, Object> dataDict = super.convertToDataDict();

        dataDict.put("pk_photo_id", new Integer(this.photoId));
        dataDict.put("fk_photo_group_id", new Integer(this.photoGroupId));
        dataDict.put("photo_note", Utilities.nullToStr(this.photoNote));
        dataDict.put("photo_status", Utilities.nullToStr(this.photoStatus));
        dataDict.put("photo_file_path", Utilities.nullToStr(this.photoFilePath));
        dataDict.put("photo_file_name", Utilities.nullToStr(this.photoFileName));
        dataDict.put("photo_image_url", Utilities.nullToStr(this.photoImageURL));

        // The coordinates are boxed as Double, so the map holds numbers under these keys, matching
        // getDoubleValueFromResult in the map constructor.
        dataDict.put("photo_latitude", new Double(this.photoLatitude));
        dataDict.put("photo_longitude", new Double(this.photoLongitude));

        return dataDict;
    }

    /**
     * Returns true only when photoFileName is non-null and non-empty: null or "" gives false,
     * while "a.jpg" gives true. The path and URL fields are not consulted.
     */
    public boolean isPhotoDirty() {

        return (this.photoFileName != null && !"".equals(this.photoFileName));
    }

}
