/*
 * Holds one photo about to be added to a claim, with empty-string defaults; isDirty is true only
 * once a non-empty file name is set.
 */
package galnenix.com.smk.speedapp.model.claim;

public class NewClaimPhotoModel {

    public String photoFileName;
    public String title;
    public String photoNote;
    public String policyNo;
    public boolean userInteractionEnabled;

    public NewClaimPhotoModel() {
        photoFileName = "";
        title = "";
        photoNote = "";
        policyNo = "";
        userInteractionEnabled = true;
    }

    public boolean isDirty() {
        return photoFileName != null && !"".equals(photoFileName);
    }

}
