/*
 * Holds one network location: its code, type id, a del string, latitude and longitude, name,
 * contact details, address, and province and amphur codes with their Thai names. It is built
 * empty, from a field map, or from a JSON object that tolerates missing keys. convertToDataDict
 * writes it back to a map under the same keys the constructors read, with the coordinates as
 * Double.
 */
package galnenix.com.smk.speedapp.model.network;

import android.util.Log;

import galnenix.com.smk.speedapp.model.BaseModel;
import galnenix.com.smk.util.Utilities;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * model of smk name hospital garage ฯลฯ
 */

public class NetworkSmkModel extends BaseModel {

    public String network_01id;//network_code
    public String network_02type_id;
    public String network_03del;
    /**
     * Both coordinates stay 0 when not set or not read, so a 0,0 pair cannot be told apart from a
     * missing position.
     */
    public double network_04lat;
    public double network_05lng;
    public String network_06name;
    public String network_07tel;
    public String network_08email;
    public String network_09address;
    public String network_10province_code;
    public String network_11province_name_th;
    public String network_12amphur_code;
    public String network_13amphur_name_th;

    /**
     * Starts every string at "" and both coordinates at 0, matching the fallbacks the JSON
     * constructor uses.
     */
    public NetworkSmkModel() {
        this.network_01id = "";
        this.network_02type_id = "";
        this.network_03del = "";
        this.network_04lat = 0;
        this.network_05lng = 0;
        this.network_06name = "";
        this.network_07tel = "";
        this.network_08email = "";
        this.network_09address = "";
        this.network_10province_code = "";
        this.network_11province_name_th = "";
        this.network_12amphur_code = "";
        this.network_13amphur_name_th = "";
    }

    public NetworkSmkModel(HashMap<String, Object> hashMapDefinition) {

        super(hashMapDefinition);

        this.network_01id = this.getValueFromResult(hashMapDefinition, "network_code");
        this.network_02type_id = this.getValueFromResult(hashMapDefinition, "type_id");
        this.network_03del = this.getValueFromResult(hashMapDefinition, "del");
        this.network_04lat = this.getDoubleValueFromResult(hashMapDefinition, "lat");
        this.network_05lng = this.getDoubleValueFromResult(hashMapDefinition, "lng");
        this.network_06name = this.getValueFromResult(hashMapDefinition, "name");
        this.network_07tel = this.getValueFromResult(hashMapDefinition, "tel");
        this.network_08email = this.getValueFromResult(hashMapDefinition, "email");
        this.network_09address = this.getValueFromResult(hashMapDefinition, "address");
        this.network_10province_code = this.getValueFromResult(hashMapDefinition, "province_code");
        this.network_11province_name_th = this.getValueFromResult(hashMapDefinition, "province_name_th");
        this.network_12amphur_code = this.getValueFromResult(hashMapDefinition, "amphur_code");
        this.network_13amphur_name_th = this.getValueFromResult(hashMapDefinition, "amphur_name_th");
    }

    /**
     * A missing string field is read as "", and lat and lng stay 0 when they cannot be read.
     */
    public NetworkSmkModel(JSONObject jObject) {

        super(jObject);

        // Logs the whole incoming object at error level under the tag "DEBUG" each time this
        // constructor runs.
        Log.e("DEBUG", "NetworkSmkModel : " + jObject.toString());

        // optString returns the given "" for a missing key instead of throwing. So, unlike the
        // other models here, one absent key does not stop the reads that follow it.
        try {

            this.network_01id = jObject.optString("network_code", "");
            this.network_02type_id = jObject.optString("type_id", "");
            this.network_03del = jObject.optString("del", "");

            // lat is read before lng inside their own try. If lat fails, lng is never attempted
            // and both stay 0; if only lng fails, lat keeps its value. getDouble also accepts a
            // numeric string, so "13.7" gives 13.7.
            try {
                this.network_04lat = jObject.getDouble("lat");
                this.network_05lng = jObject.getDouble("lng");
            }catch (Exception e){
                e.printStackTrace();
            }

            this.network_06name = jObject.optString("name", "");
            this.network_07tel = jObject.optString("tel", "");
            this.network_08email = jObject.optString("email", "");
            this.network_09address = jObject.optString("address", "");
            this.network_10province_code = jObject.optString("province_code", "");
            this.network_11province_name_th = jObject.optString("province_name_th", "");
            this.network_12amphur_code = jObject.optString("amphur_code", "");
            this.network_13amphur_name_th = jObject.optString("amphur_name_th", "");
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Coordinates go in boxed as Double, so a reader of this map gets a number for lat and lng and
     * a string for every other key of this class.
     */
    public HashMap<String, Object> convertToDataDict() {

        HashMap<String, Object> hashMapDefinition = super.convertToDataDict();

        hashMapDefinition.put("network_code", Utilities.nullToStr(this.network_01id));
        hashMapDefinition.put("type_id", Utilities.nullToStr(this.network_02type_id));
        hashMapDefinition.put("del", Utilities.nullToStr(this.network_03del));
        hashMapDefinition.put("lat", new Double(this.network_04lat));
        hashMapDefinition.put("lng", new Double(this.network_05lng));
        hashMapDefinition.put("name", Utilities.nullToStr(this.network_06name));
        hashMapDefinition.put("tel", Utilities.nullToStr(this.network_07tel));
        hashMapDefinition.put("email", Utilities.nullToStr(this.network_08email));
        hashMapDefinition.put("address", Utilities.nullToStr(this.network_09address));
        hashMapDefinition.put("province_code", Utilities.nullToStr(this.network_10province_code));
        hashMapDefinition.put("province_name_th", Utilities.nullToStr(this.network_11province_name_th));
        hashMapDefinition.put("amphur_code", Utilities.nullToStr(this.network_12amphur_code));
        hashMapDefinition.put("amphur_name_th", Utilities.nullToStr(this.network_13amphur_name_th));

        return hashMapDefinition;
    }
}
