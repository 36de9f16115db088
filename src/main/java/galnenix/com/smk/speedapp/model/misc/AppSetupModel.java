/*
 * Holds app setup values: a setup id, six menu strings and two image-resize settings. An instance
 * is filled from a field map or a JSON object, and convertToDataDict turns it back into a map
 * under the same keys. The two static methods save it to and restore it from SharedPreferences,
 * using one fixed set of keys that all start with "appSetupModel_". A model written by
 * encodeWithPreferences and read back by initWithPreferences keeps its values, except that each
 * string is stored as whatever Utilities.nullToStr returns for it.
 */
package galnenix.com.smk.speedapp.model.misc;

import android.content.SharedPreferences;

import galnenix.com.smk.speedapp.model.BaseModel;
import galnenix.com.smk.util.Utilities;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSetupModel extends BaseModel {

    public int setupId;
    public String menuMyInsurance;
    public String menuNewClaim;
    public String menuViewClaim;
    public String menuViewDamage;
    public String menuRenewalInsurance;
    public String menuCarChecking;
    /**
     * This is a string, while resizeImageQuality is an int, and every path below reads and writes
     * each of them in its own type.
     */
    public String resizeImageDimension;
    public int resizeImageQuality;

    /**
     * Leaves the ints at 0 and the strings null; initWithPreferences starts from this and then
     * sets every field.
     */
    public AppSetupModel() { }

    public AppSetupModel(HashMap<String, Object> hashMapDefinition) {

        super(hashMapDefinition);

        // new Integer(String) parses the text as a decimal number, so "5" gives 5. Null or
        // non-numeric text throws NumberFormatException out of the constructor.
        this.setupId = new Integer(this.getValueFromResult(hashMapDefinition, "pk_setup_id"));
        this.menuMyInsurance = this.getValueFromResult(hashMapDefinition, "menu_my_insurance");
        this.menuNewClaim = this.getValueFromResult(hashMapDefinition, "menu_new_claim");
        this.menuViewClaim = this.getValueFromResult(hashMapDefinition, "menu_view_claim");
        this.menuViewDamage = this.getValueFromResult(hashMapDefinition, "menu_view_damage");
        this.menuRenewalInsurance = this.getValueFromResult(hashMapDefinition, "menu_renewal_insurance");
        this.menuCarChecking = this.getValueFromResult(hashMapDefinition, "menu_car_checking");
        this.resizeImageDimension = this.getValueFromResult(hashMapDefinition, "resize_image_dimension");
        this.resizeImageQuality = new Integer(this.getValueFromResult(hashMapDefinition, "resize_image_quality"));
    }

    public AppSetupModel(JSONObject jObject) {

        super(jObject);

        // getInt and getString throw JSONException on a missing key. It is caught here, so fields
        // read before the failing key keep their values and the rest stay 0 or null.
        try {

            this.setupId = jObject.getInt("pk_setup_id");
            this.menuMyInsurance = jObject.getString("menu_my_insurance");
            this.menuNewClaim = jObject.getString("menu_new_claim");
            this.menuViewClaim = jObject.getString("menu_view_claim");
            this.menuViewDamage = jObject.getString("menu_view_damage");
            this.menuRenewalInsurance = jObject.getString("menu_renewal_insurance");
            this.menuCarChecking = jObject.getString("menu_car_checking");
            this.resizeImageDimension = jObject.getString("resize_image_dimension");
            this.resizeImageQuality = jObject.getInt("resize_image_quality");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public HashMap<String, Object> convertToDataDict() {

        // Starts from the base model's map so its keys are kept, then adds this class's keys,
        // which are the same names the two constructors read.
        HashMap<String, Object> hashMapDefinition = super.convertToDataDict();

        hashMapDefinition.put("pk_setup_id", new Integer(this.setupId));
        hashMapDefinition.put("menu_my_insurance", Utilities.nullToStr(this.menuMyInsurance));
        hashMapDefinition.put("menu_new_claim", Utilities.nullToStr(this.menuNewClaim));
        hashMapDefinition.put("menu_view_claim", Utilities.nullToStr(this.menuViewClaim));
        hashMapDefinition.put("menu_view_damage", Utilities.nullToStr(this.menuViewDamage));
        hashMapDefinition.put("menu_renewal_insurance", Utilities.nullToStr(this.menuRenewalInsurance));
        hashMapDefinition.put("menu_car_checking", Utilities.nullToStr(this.menuCarChecking));
        hashMapDefinition.put("resize_image_dimension", Utilities.nullToStr(this.resizeImageDimension));
        hashMapDefinition.put("resize_image_quality", new Integer(this.resizeImageQuality));

        return hashMapDefinition;
    }

    /**
     * Each key missing from preferences falls back to 0 or "", so preferences holding none of them
     * give setupId 0, resizeImageQuality 0 and empty strings rather than nulls.
     */
    public static AppSetupModel initWithPreferences(SharedPreferences preferences) {

        AppSetupModel appSetupModel = new AppSetupModel();
        appSetupModel.setupId = preferences.getInt("appSetupModel_setupId", 0);
        appSetupModel.menuMyInsurance = preferences.getString("appSetupModel_menuMyInsurance", "");
        appSetupModel.menuNewClaim = preferences.getString("appSetupModel_menuNewClaim", "");
        appSetupModel.menuViewClaim = preferences.getString("appSetupModel_menuViewClaim", "");
        appSetupModel.menuViewDamage = preferences.getString("appSetupModel_menuViewDamage", "");
        appSetupModel.menuRenewalInsurance = preferences.getString("appSetupModel_menuRenewalInsurance", "");
        appSetupModel.menuCarChecking = preferences.getString("appSetupModel_menuCarChecking", "");
        appSetupModel.resizeImageDimension = preferences.getString("appSetupModel_resizeImageDimension", "");
        appSetupModel.resizeImageQuality = preferences.getInt("appSetupModel_resizeImageQuality", 0);
        return appSetupModel;
    }

    /**
     * The key names here must stay identical to those in initWithPreferences, or saved values are
     * read back as the defaults.
     */
    public static void encodeWithPreferences(SharedPreferences.Editor preferencesEditor, AppSetupModel appSetupModel) {

        // A null model or a null editor ends the call without writing anything.
        if (appSetupModel == null) { return; }
        if (preferencesEditor == null) { return; }

        // apply() follows every put, so each value is queued for writing as soon as it is set
        // rather than once at the end.
        preferencesEditor.putInt("appSetupModel_setupId", appSetupModel.setupId).apply();
        preferencesEditor.putString("appSetupModel_menuMyInsurance", Utilities.nullToStr(appSetupModel.menuMyInsurance)).apply();
        preferencesEditor.putString("appSetupModel_menuNewClaim", Utilities.nullToStr(appSetupModel.menuNewClaim)).apply();
        preferencesEditor.putString("appSetupModel_menuViewClaim", Utilities.nullToStr(appSetupModel.menuViewClaim)).apply();
        preferencesEditor.putString("appSetupModel_menuViewDamage", Utilities.nullToStr(appSetupModel.menuViewDamage)).apply();
        preferencesEditor.putString("appSetupModel_menuRenewalInsurance", Utilities.nullToStr(appSetupModel.menuRenewalInsurance)).apply();
        preferencesEditor.putString("appSetupModel_menuCarChecking", Utilities.nullToStr(appSetupModel.menuCarChecking)).apply();
        preferencesEditor.putString("appSetupModel_resizeImageDimension", Utilities.nullToStr(appSetupModel.resizeImageDimension)).apply();
        preferencesEditor.putInt("appSetupModel_resizeImageQuality", appSetupModel.resizeImageQuality).apply();
    }

}
