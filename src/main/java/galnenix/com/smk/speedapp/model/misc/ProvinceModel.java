/*
 * Holds a province code with its Thai and English names. It is built from a field map or a JSON
 * object and turned back into a map under the same three keys. It has no no-argument constructor,
 * so every instance comes from one of those two sources.
 */
package galnenix.com.smk.speedapp.model.misc;

import galnenix.com.smk.speedapp.model.BaseModel;
import galnenix.com.smk.util.Utilities;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceModel extends BaseModel {

    public String provinceCode;
    public String provinceNameTh;
    public String provinceNameEn;

    public ProvinceModel(HashMap<String, Object> hashMapDefinition) {

        super(hashMapDefinition);

        this.provinceCode = this.getValueFromResult(hashMapDefinition, "pk_province_code");
        this.provinceNameTh = this.getValueFromResult(hashMapDefinition, "province_name_th");
        this.provinceNameEn = this.getValueFromResult(hashMapDefinition, "province_name_en");

    }

    public ProvinceModel(JSONObject jObject) {

        super(jObject);

        // getString throws on a missing key and the catch only prints it, so the fields from that
        // key onward stay null.
        try {

            this.provinceCode = jObject.getString("pk_province_code");
            this.provinceNameTh = jObject.getString("province_name_th");
            this.provinceNameEn = jObject.getString("province_name_en");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public HashMap<String, Object> convertToDataDict() {

        HashMap<String, Object> hashMapDefinition = super.convertToDataDict();

        hashMapDefinition.put("pk_province_code", Utilities.nullToStr(this.provinceCode));
        hashMapDefinition.put("province_name_th", Utilities.nullToStr(this.provinceNameTh));
        hashMapDefinition.put("province_name_en", Utilities.nullToStr(this.provinceNameEn));

        return hashMapDefinition;
    }

}
