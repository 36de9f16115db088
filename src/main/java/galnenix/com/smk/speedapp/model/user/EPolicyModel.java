/*
 * Holds an e-policy read from server JSON: an int type plus two strings, one holding base64
 * content and one holding a URL. It has no map form; the default constructor gives type 0 and null
 * strings.
 */
package galnenix.com.smk.speedapp.model.user;

import galnenix.com.smk.speedapp.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class EPolicyModel extends BaseModel {

    public EPolicyModel () {
        super();

        this.ePolicyType = 0;
        this.ePolicyAsBase64 = null;
        this.ePolicyAsURL = null;
    }

    public EPolicyModel(JSONObject json) {
        super(json);

        try {
            // If a key is missing, the catch stops the reads, and the fields after it keep their
            // default of 0 or null.
            this.ePolicyType = json.getInt("e_policy_type");
            this.ePolicyAsBase64 = json.getString("e_policy_as_base64");
            this.ePolicyAsURL = json.getString("e_policy_as_url");

            // The text "null", in any letter case, becomes "" in either string, so callers never
            // see that word as content.
            if ("null".equalsIgnoreCase(this.ePolicyAsBase64))
                this.ePolicyAsBase64 = "";

            if ("null".equalsIgnoreCase(this.ePolicyAsURL))
                this.ePolicyAsURL = "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int ePolicyType;
    public String ePolicyAsBase64;
    public String ePolicyAsURL;
}
