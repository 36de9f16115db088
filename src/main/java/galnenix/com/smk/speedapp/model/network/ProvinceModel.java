/*
 * Holds a province code and Thai name. It is built empty, from a field map or from a JSON object,
 * and written back to a map under province_code and name_th. toString gives the Thai name, so the
 * object can be shown directly wherever text is taken from toString.
 */
package galnenix.com.smk.speedapp.model.network;

import galnenix.com.smk.speedapp.model.BaseModel;
import galnenix.com.smk.util.Utilities;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceModel extends BaseModel {

    public String province_01id;
    public String province_02name;

    /**
     * Both fields start as "", so toString never returns null for a model made this way.
     */
    public ProvinceModel() {
        this.province_01id = "";
        this.province_02name = "";
    }

    @Override
    public String toString() {
        return this.province_02name;
    }

    /**
     * Unlike the JSON constructor, this one sets nothing beforehand, so the fields hold whatever
     * getValueFromResult returns.
     */
    public ProvinceModel(HashMap<String, Object> hashMapDefinition) {

        super(hashMapDefinition);

        this.province_01id = this.getValueFromResult(hashMapDefinition, "province_code");
        this.province_02name = this.getValueFromResult(hashMapDefinition, "name_th");
    }

    public ProvinceModel(JSONObject jObject) {

        super(jObject);

        // A missing key leaves that field and any after it "". The exception is only printed.
        this.province_01id = "";
        this.province_02name = "";
        try {

            this.province_01id = jObject.getString("province_code");
            this.province_02name = jObject.getString("name_th");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public HashMap<String, Object> convertToDataDict() {

        HashMap<String, Object> hashMapDefinition = super.convertToDataDict();

        hashMapDefinition.put("province_code", Utilities.nullToStr(this.province_01id));
        hashMapDefinition.put("name_th", Utilities.nullToStr(this.province_02name));

        return hashMapDefinition;
    }

}
