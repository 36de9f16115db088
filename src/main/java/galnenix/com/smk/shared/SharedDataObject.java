/*
 * Holds the app-wide session state as the Android Application object: login identity, the current
 * customer and agent, the selected page, claim and photo ids, cached setup and menu maps, and the
 * login cookie. Activities reach it by casting getApplicationContext(), so every field is shared
 * by all screens for the life of the process. loadLocalData and saveLocalData copy one subset of
 * the fields to and from a single SharedPreferences file, using the same key for each field on
 * both sides, and hand the setup model to AppSetupModel. resetUserData and resetLocalData put
 * fields back to empty values, and the two image helpers turn the stored setup values into a
 * resize size and a quality.
 */
package galnenix.com.smk.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.multidex.MultiDexApplication;

import galnenix.com.smk.speedapp.MainActivity;
import galnenix.com.smk.speedapp.model.claim.ClaimFilterModel;
import galnenix.com.smk.speedapp.model.misc.AppSetupModel;
import galnenix.com.smk.util.Utilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SharedDataObject extends MultiDexApplication {

    /**
     * Untyped slots for passing values between screens; both reset methods clear only parameter1
     * to parameter3, so parameter4 and parameter5 keep their values until they are overwritten.
     */
    public Object parameter1;
    public Object parameter2;
    public Object parameter3;
    public Object parameter4;
    public Object parameter5;
    public Date lastLoginDate;
    /**
     * Stored under the preference key "network_update", not under the field name; renaming that
     * key would make loadLocalData stop finding values saved earlier.
     */
    public String update_last_network;
    public String update_last_province_district;
    public String userCode;
    public String userType;
    public String userLevel;
    public int customerId;
    /**
     * Persisted as an int; resetUserData sets it to 0, but resetLocalData leaves it unchanged.
     */
    public int rememberFlag;
    public String loginUsername;
    public String loginPassword;
    public String firstName;
    public String lastName;
    public String mobileNo;
    public String tokenMessage;
    public String tokenNotification;
    public String agentCode;
    public String agentType;
    public String subAgentCode;
    public String staffName;
    /**
     * Persisted, and set back to 0 only by resetLocalData; resetUserData keeps it.
     */
    public int databaseUpdateVersion;
    public int selectedPageId;
    public String selectedPageCode;
    public int selectedPhotoItemPosition;
    public double heightOfKeyboard;
    public String cameraPackageName;

    public int selectedCarCheckPhotoGroupId;

    public int selectedInsuranceId;
    public int selectedClaimId;
    public int selectedClaimSpeedId;
    public int selectedClaimPhotoHeaderId;
    public int selectedClaimPhotoDetailId;
    public int selectedDamageId;
    public String selectedClaimType;
    public String notificationAction;
    public String notificationValue;
    public String selectedPolicyExpired;
    public String selectedPolicyNo;

    public MainActivity mainActivity;

    /**
     * resetLocalData replaces this list and the three maps below with new empty ones, so they are
     * non-null from construction on; they are never persisted, and resetUserData leaves their
     * contents in place.
     */
    public ArrayList<Object> sections;

    public ClaimFilterModel claimFilterMod;

    /**
     * Filled only by loadLocalData through AppSetupModel.initWithPreferences; until then it is
     * null, and both image helpers fall back to their defaults in that case.
     */
    public AppSetupModel appSetupMod;
    public HashMap<String, Object> customerMenus;
    public HashMap<String, Object> hParameter;
    public HashMap<String, String> hAppLinkURL;

    /**
     * Saved and reloaded by the save/load pair, but neither reset method clears it.
     */
    public String loginCookie;
    /**
     * 3600 is also the value set by both resets and the default loadLocalData uses when nothing is
     * stored; keep these four places in step.
     */
    public int sessionExpire = 3600;

    /**
     * Only clears and allocates fields. Stored values arrive through loadLocalData, which calls
     * getSharedPreferences and so needs the base context that Android attaches to the Application
     * after its constructor has run.
     */
    public SharedDataObject() {

        resetLocalData();
    }

    /**
     * Clears login, identity and selection state in memory only; call saveLocalData afterwards to
     * persist the cleared values. cameraPackageName, databaseUpdateVersion, the four collections,
     * appSetupMod and loginCookie are left untouched, and unlike resetLocalData it also zeroes
     * rememberFlag.
     */
    public void resetUserData() {

        this.update_last_network = null;
        this.update_last_province_district = null;
        this.userCode = null;
        this.userType = null;
        this.userLevel = null;
        this.customerId = 0;
        this.rememberFlag = 0;
        this.loginUsername = null;
        this.loginPassword = null;
        this.firstName = null;
        this.lastName = null;
        this.mobileNo = null;
        this.tokenMessage = null;
        this.tokenNotification = null;
        this.lastLoginDate = null;
        this.selectedPageId = 0;
        this.heightOfKeyboard = 0;

        this.selectedInsuranceId = 0;
        this.selectedClaimId = 0;
        this.selectedClaimSpeedId = 0;
        this.selectedClaimPhotoHeaderId = 0;
        this.selectedClaimPhotoDetailId = 0;
        this.selectedDamageId = 0;
        this.selectedClaimType = null;
        this.notificationAction = null;
        this.notificationValue = null;
        this.parameter1 = null;
        this.parameter2 = null;
        this.parameter3 = null;
        this.agentCode = null;
        this.agentType = null;
        this.subAgentCode = null;
        this.staffName = null;
        this.sessionExpire = 3600;
    }

    /**
     * Wider reset used by the constructor: besides the user fields it clears cameraPackageName,
     * zeroes databaseUpdateVersion and replaces the collections with new empty ones, while
     * rememberFlag, appSetupMod and loginCookie are kept. Like resetUserData, it changes memory
     * only.
     */
    public void resetLocalData() {

        this.update_last_network = null;
        this.update_last_province_district = null;
        this.userCode = null;
        this.userType = null;
        this.userLevel = null;
        this.customerId = 0;
        this.loginUsername = null;
        this.loginPassword = null;
        this.firstName = null;
        this.lastName = null;
        this.mobileNo = null;
        this.tokenMessage = null;
        this.tokenNotification = null;
        this.lastLoginDate = null;
        this.selectedPageId = 0;
        this.heightOfKeyboard = 0;
        this.cameraPackageName = null;

        this.selectedInsuranceId = 0;
        this.selectedClaimId = 0;
        this.selectedClaimSpeedId = 0;
        this.selectedClaimPhotoHeaderId = 0;
        this.selectedClaimPhotoDetailId = 0;
        this.selectedDamageId = 0;
        this.selectedClaimType = null;
        this.notificationAction = null;
        this.notificationValue = null;
        this.parameter1 = null;
        this.parameter2 = null;
        this.parameter3 = null;
        this.agentCode = null;
        this.agentType = null;
        this.subAgentCode = null;
        this.staffName = null;

        this.sections = new ArrayList<Object>();
        this.customerMenus = new HashMap<String, Object>();
        this.hParameter = new HashMap<String, Object>();
        this.hAppLinkURL = new HashMap<String, String>();

        this.databaseUpdateVersion = 0;
        this.sessionExpire = 3600;
    }

    public void loadLocalData() {

        // Mode 0 is Context.MODE_PRIVATE; the file name must match the one used in saveLocalData.
        SharedPreferences sp = getSharedPreferences("storage_sharedDataObject", 0);

        // Missing string keys default to "", so on a first launch these fields become empty
        // strings, while a reset leaves them null; callers testing for an unset value must allow
        // for both.
        this.update_last_network = sp.getString("network_update", "");
        this.update_last_province_district = sp.getString("network_update_province_district", "");
        this.userCode = sp.getString("userCode", "");
        this.userType = sp.getString("userType", "");
        this.userLevel = sp.getString("userLevel", "");
        this.customerId = sp.getInt("customerId", 0);
        this.rememberFlag = sp.getInt("rememberFlag", 0);
        this.loginUsername = sp.getString("loginUsername", "");
        this.loginPassword = sp.getString("loginPassword", "");
        this.firstName = sp.getString("firstName", "");
        this.lastName = sp.getString("lastName", "");
        this.mobileNo = sp.getString("mobileNo", "");
        this.tokenMessage = sp.getString("tokenMessage", "");
        this.tokenNotification = sp.getString("tokenNotification", "");
        this.cameraPackageName = sp.getString("cameraPackageName", "");
        this.databaseUpdateVersion = sp.getInt("databaseUpdateVersion", 0);
        // staffName is not read here, so it keeps whatever value it held before the load.
        this.agentCode = sp.getString("agentCode", "");
        this.agentType = sp.getString("agentType", "");
        this.subAgentCode = sp.getString("subAgentCode", "");
        this.sessionExpire = sp.getInt("sessionExpire", 3600);
        
        //// convert datetime
        try {
            // If the conversion throws, lastLoginDate becomes null and the rest of the load still
            // runs.
            this.lastLoginDate = Utilities.getDateFromDbDateString(sp.getString("lastLoginDate", ""));
        } catch (Exception e) {
            this.lastLoginDate = null;
        }

        //// load config = AppSetupModel
        this.appSetupMod = AppSetupModel.initWithPreferences(sp);

        //// load loginCookie
        this.loginCookie = Utilities.nullToStr(sp.getString("loginCookie", ""));
    }

    public void saveLocalData() {

        // Uses the same file and mode as loadLocalData, and every key written below must stay
        // identical to the one read there. AppSetupModel.encodeWithPreferences writes into this
        // same editor, so its keys land in the same file that initWithPreferences later reads.
        SharedPreferences.Editor editor = getSharedPreferences("storage_sharedDataObject", 0).edit();

        editor.putString("network_update", Utilities.nullToStr(this.update_last_network)).apply();
        editor.putString("network_update_province_district", Utilities.nullToStr(this.update_last_province_district)).apply();
        editor.putString("userCode", Utilities.nullToStr(this.userCode)).apply();
        editor.putString("userType", Utilities.nullToStr(this.userType)).apply();
        editor.putString("userLevel", Utilities.nullToStr(this.userLevel)).apply();
        editor.putInt("customerId", this.customerId).apply();
        editor.putInt("rememberFlag", this.rememberFlag).apply();
        editor.putString("loginUsername", Utilities.nullToStr(this.loginUsername)).apply();
        editor.putString("loginPassword", Utilities.nullToStr(this.loginPassword)).apply();
        editor.putString("firstName", Utilities.nullToStr(this.firstName)).apply();
        editor.putString("lastName", Utilities.nullToStr(this.lastName)).apply();
        editor.putString("mobileNo", Utilities.nullToStr(this.mobileNo)).apply();
        editor.putString("tokenMessage", Utilities.nullToStr(this.tokenMessage)).apply();
        editor.putString("tokenNotification", Utilities.nullToStr(this.tokenNotification)).apply();
        editor.putString("cameraPackageName", Utilities.nullToStr(this.cameraPackageName)).apply();
        editor.putString("agentCode", Utilities.nullToStr(this.agentCode)).apply();
        editor.putString("agentType", Utilities.nullToStr(this.agentType)).apply();
        editor.putString("subAgentCode", Utilities.nullToStr(this.subAgentCode)).apply();
        editor.putInt("databaseUpdateVersion", this.databaseUpdateVersion).apply();
        editor.putInt("sessionExpire", this.sessionExpire).apply();

        //// convert datetime
        try {
            // If the date conversion throws, a fixed placeholder date string is stored instead, so
            // the key always holds a value.
            editor.putString("lastLoginDate", Utilities.getDbDateStringFromDate(this.lastLoginDate)).apply();
        } catch (Exception e) {
            editor.putString("lastLoginDate", "19700101000000").apply();
        }

        //// save config = AppSetupModel
        AppSetupModel.encodeWithPreferences(editor, this.appSetupMod);

        //// save loginCookie
        editor.putString("loginCookie", Utilities.nullToStr(this.loginCookie)).apply();

        //// apply all above changes
        editor.commit();
    }

    public boolean isInternetAvailable() {

        // Reports only whether the active network says it is connected; it does not check that any
        // server can be reached. When there is no active network, the result is false.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    public int[] getResizeImageDimension() {

        // A null appSetupMod, or any code other than "1" to "5" such as "", gives the default; for
        // example, code "4" returns {2048, 1536}. A non-null appSetupMod needs a non-null
        // resizeImageDimension, because equals is called on it.
        if (this.appSetupMod != null) {

            //// 1=640x480,2=800x600,3=1024x768,4=2048x1536,5=4000x3000
            if (this.appSetupMod.resizeImageDimension.equals("1")) {
                return new int[]{640, 480};
            } else if (this.appSetupMod.resizeImageDimension.equals("2")) {
                return new int[]{800, 600};
            } else if (this.appSetupMod.resizeImageDimension.equals("3")) {
                return new int[]{1024, 768};
            } else if (this.appSetupMod.resizeImageDimension.equals("4")) {
                return new int[]{2048, 1536};
            } else if (this.appSetupMod.resizeImageDimension.equals("5")) {
                return new int[]{4000, 3000};
            }
        }
        return new int[]{1024, 768}; //default = 3
    }

    public int getResizeImageQuality() {

        // Zero means unset: with no setup model, or with a stored quality of 0, the result is 100.
        // Any other value, such as 80, is returned as it is, with no range check.
        int resizeImageQuality = 0;

        if (this.appSetupMod != null) {

            resizeImageQuality = this.appSetupMod.resizeImageQuality;
        }

        return (resizeImageQuality == 0) ? 100 : resizeImageQuality;
    }
}
