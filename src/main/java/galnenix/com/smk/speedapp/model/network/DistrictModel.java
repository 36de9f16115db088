/*
 * Holds an amphur entry: its code, Thai and English names, and the code and Thai name of its
 * province. It is built empty, from a field map or from a JSON object, and written back to a map
 * under the same keys. toString shows it by its Thai name.
 */
package galnenix.com.smk.speedapp.model.network;

import galnenix.com.smk.speedapp.model.BaseModel;
import galnenix.com.smk.util.Utilities;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DistrictModel extends BaseModel {

    public String amphur_01id;
    public String amphur_02name_th;
    public String amphur_03name_en;
    public String amphur_04province_code;
    public String amphur_05province_name_th;

    /**
     * Sets every field to "", so an empty model's toString gives "" rather than null.
     */
    public DistrictModel() {
        this.amphur_01id = "";
        this.amphur_02name_th = "";
        this.amphur_03name_en = "";
        this.amphur_04province_code = "";
        this.amphur_05province_name_th = "";
    }

    /**
     * Anything that renders this object through toString shows the Thai name. After a JSON read
     * that missed name_th, this value is null.
     */
    @Override
    public String toString() {
        return this.amphur_02name_th;
    }

    public DistrictModel(HashMap<String, Object> hashMapDefinition) {

        super(hashMapDefinition);

        this.amphur_01id = this.getValueFromResult(hashMapDefinition, "amphur_code");
        this.amphur_02name_th = this.getValueFromResult(hashMapDefinition, "name_th");
        this.amphur_03name_en = this.getValueFromResult(hashMapDefinition, "name_en");
        this.amphur_04province_code = this.getValueFromResult(hashMapDefinition, "province_code");
        this.amphur_05province_name_th = this.getValueFromResult(hashMapDefinition, "province_name_th");
    }

    public DistrictModel(JSONObject jObject) {

        super(jObject);

        // A missing key stops the reads at that point and the rest stay null, because this path
        // does not run the no-argument constructor that sets them to "".
        try {

            this.amphur_01id = jObject.getString("amphur_code");
            this.amphur_02name_th = jObject.getString("name_th");
            this.amphur_03name_en = jObject.getString("name_en");
            this.amphur_04province_code = jObject.getString("province_code");
            this.amphur_05province_name_th = jObject.getString("province_name_th");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public HashMap<String, Object> convertToDataDict() {

        HashMap<String, Object> hashMapDefinition = super.convertToDataDict();

        hashMapDefinition.put("amphur_code", Utilities.nullToStr(this.amphur_01id));
        hashMapDefinition.put("name_th", Utilities.nullToStr(this.amphur_02name_th));
        hashMapDefinition.put("name_en", Utilities.nullToStr(this.amphur_03name_en));
        hashMapDefinition.put("province_code", Utilities.nullToStr(this.amphur_04province_code));
        hashMapDefinition.put("province_name_th", Utilities.nullToStr(this.amphur_05province_name_th));

        return hashMapDefinition;
    }

}
