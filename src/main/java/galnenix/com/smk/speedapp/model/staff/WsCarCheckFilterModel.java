/*
 * Holds the notification number and license number used to filter car checks, both empty by
 * default.
 */
package galnenix.com.smk.speedapp.model.staff;

public class WsCarCheckFilterModel {

    public String notificationNo;
    public String licenseNo;

    public WsCarCheckFilterModel() {
        this.notificationNo = "";
        this.licenseNo = "";
    }

}
