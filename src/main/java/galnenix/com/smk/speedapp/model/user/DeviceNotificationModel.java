/*
 * Holds a device registration for push notifications: a notification id, a user id and type, and
 * the device token and type. It reads this from a key/value map or a server JSON object.
 * convertToDataDict writes it back under the same keys.
 */
package galnenix.com.smk.speedapp.model.user;

import galnenix.com.smk.speedapp.model.BaseModel;
import galnenix.com.smk.util.Utilities;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceNotificationModel extends BaseModel {
    public int notificationId;
    public int userId;
    public String  userType;
    public String deviceToken;
    public String deviceType;

    public DeviceNotificationModel(HashMap<String, Object> dataDict) {
        super(dataDict);

        // Both ids arrive as strings and are parsed with new Integer(String); for example "15"
        // becomes 15. Text that is not a decimal integer throws NumberFormatException out of the
        // constructor, since nothing here catches it.
        this.notificationId = new Integer(this.getValueFromResult(dataDict,"pk_notification_id"));
        this.userId = new Integer(this.getValueFromResult(dataDict,"user_id"));
        this.userType = this.getValueFromResult(dataDict,"user_type");
        this.deviceToken = this.getValueFromResult(dataDict,"device_token");
        this.deviceType = this.getValueFromResult(dataDict,"device_type");
    }

    public DeviceNotificationModel(JSONObject json) {
        super(json);

        try {
            // All five keys are required, and the first missing one ends the block through the
            // catch. Later fields keep their default of 0 or null.
            this.notificationId = json.getInt("pk_notification_id");
            this.userId = json.getInt("user_id");
            this.userType = json.getString("user_type");
            this.deviceToken = json.getString("device_token");
            this.deviceType = json.getString("device_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public HashMap<String, Object> convertToDataDict() {
        HashMap<String, Object> dataDict = super.convertToDataDict();
        // The ids are boxed to Integer so the map holds them as objects next to the string fields.
        dataDict.put("pk_notification_id",new Integer(this.notificationId));
        dataDict.put("user_id", new Integer(this.userId));
        dataDict.put("user_type",Utilities.nullToStr(this.userType));
        dataDict.put("device_token", Utilities.nullToStr(this.deviceToken));
        dataDict.put("device_type", Utilities.nullToStr(this.deviceType));
        return dataDict;
    }

}
