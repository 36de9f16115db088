/*
 * Carries a single renewal-status filter value, empty by default.
 */
package galnenix.com.smk.speedapp.model.renew;

public class WsRenewPolicyFilterModel {

    public String renewStatus;

    public WsRenewPolicyFilterModel() {
        this.renewStatus = "";
    }

}
