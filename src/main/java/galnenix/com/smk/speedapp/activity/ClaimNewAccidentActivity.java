/*
 * Lets a customer compose a new accident claim from a policy, a description, a place and a set of
 * numbered photo slots, or view a stored claim read-only. onCreate restores the claim, photo
 * header and photo rows from the shared application object or the local database, and refreshView
 * mirrors them into widgets and list items. Each edit (policy, note, captured photo) is written
 * back locally through saveClaimTemporaryData. Submitting runs a chain of background tasks, each
 * started from the previous one's result: policy check, insurance save, claim save, photo-group
 * save, then one photo upload at a time.
 */
package galnenix.com.smk.speedapp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.dao.ClaimDao;
import galnenix.com.smk.speedapp.dao.CustomerDao;
import galnenix.com.smk.speedapp.fragment.adapter.NewClaimPhotoListAdapter;
import galnenix.com.smk.speedapp.gallery.GalleryActivity;
import galnenix.com.smk.speedapp.model.claim.ClaimModel;
import galnenix.com.smk.speedapp.model.claim.ClaimPhotoDetailModel;
import galnenix.com.smk.speedapp.model.claim.ClaimPhotoHeaderModel;
import galnenix.com.smk.speedapp.model.claim.NewClaimPhotoModel;
import galnenix.com.smk.speedapp.model.misc.TempPolicyLicenseModel;
import galnenix.com.smk.speedapp.model.user.CustomerInsuranceModel;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.GPSTracker;
import galnenix.com.smk.util.SpeedAppUtil;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ClaimNewAccidentActivity extends AppCompatActivity {

    /**
     * Request code given to startActivityForResult for the camera intent; onActivityResult handles
     * a result only when it carries this code together with RESULT_OK.
     */
    public static int REQUEST_CAMERA_TAG = 0x01;
    /**
     * Menu group id given to every policy entry of the context menu; onContextItemSelected treats
     * only items of this group as a policy choice. Its value equals REQUEST_CAMERA_TAG, but menu
     * groups and activity request codes are used in unrelated places.
     */
    public static int UNIQUE_FRAGMENT_POLICY_NO_GROUP_ID = 0x01;

    /**
     * Local key of the claim on screen; onResume compares it with Config.KEY_TEMP_CLAIM_ID to
     * choose between new-claim and view mode, and saveClaimInServer replaces it with the key the
     * server returns.
     */
    private int claimId;
    /**
     * Key of the photo header whose detail rows fill the list; a header built by
     * preparePhotoHeaderData and every new detail slot take this value.
     */
    private int photoGroupId;
    /**
     * Index of the slot a photo is captured for; createImageFile sets it, but onActivityResult
     * reloads it from sharedDataObject.selectedPhotoItemPosition before using it.
     */
    private int currentPhotoPosition;
    /**
     * Path of the file the camera writes into; createImageFile also stores it in
     * sharedDataObject.parameter5 so onActivityResult can fall back to that copy when this field
     * is empty.
     */
    private String currentPhotoPath;
    /**
     * True while a claim is being composed: refreshView enables the inputs, onCreateOptionsMenu
     * picks the create menu, and saveButtonDidClicked and openCameraAtPosition take their editing
     * branches. onResume recomputes it from claimId.
     */
    private boolean isAddNew;

    /**
     * Application object that carries data between screens (hParameter, selected ids, token,
     * camera package, resize settings) and persists part of it through saveLocalData.
     */
    SharedDataObject sharedDataObject;

    /**
     * Claim being composed or viewed; restored from hParameter or the database in onCreate, filled
     * from the text fields by saveClaimTemporaryData, and replaced by the server's copy in
     * saveClaimInServer.
     */
    ClaimModel claimMod;
    ClaimPhotoHeaderModel photoHeaderMod;
    /**
     * Policies of the customer whose type, as derived by SpeedAppUtil.getPolicyTypeFromPolicyNo,
     * equals Config.POLICY_TYPE_VOLUNTEER_1; their order is the order of the context-menu entries,
     * so an entry's order value is its index here.
     */
    ArrayList<CustomerInsuranceModel> insuranceMods;
    /**
     * Photo rows, one per slot, sorted by descending claimPhotoDetailId; index i here matches
     * index i in photoDetailArray, because refreshView builds that list one item per row in the
     * same order.
     */
    ArrayList<ClaimPhotoDetailModel> photoDetailMods;
    /**
     * List items derived from photoDetailMods in refreshView; they carry the title, note and file
     * name shown to the user, and their isDirty flag decides which photos count toward the minimum
     * of three.
     */
    ArrayList<NewClaimPhotoModel> photoDetailArray;
    /**
     * Upload queue for saveClaimPhotoItemInServer: the head is uploaded, removed, and the new head
     * started until the queue is empty.
     */
    ArrayList<ClaimPhotoDetailModel> photoForSavingArray;

    GPSTracker mGPSTracker;
    /**
     * The single progress dialog of the submit chain; each step dismisses whatever is showing
     * before showing its own, so only one is referenced at a time.
     */
    ProgressDialog progressDialog;

    NewClaimPhotoListAdapter newClaimPhotoAdapter;

    /**
     * Policy chosen for the claim, or null until one is picked; validation in saveButtonDidClicked
     * refuses to submit while it is null.
     */
    CustomerInsuranceModel selectedInsuranceMod;

    /**
     * Number of photos queued when uploading starts; together with the queue's remaining size it
     * gives the counter shown in the upload dialog.
     */
    private int totalOfUploadFiles;
    /**
     * Message of the first failed photo upload; later failures do not replace it.
     */
    private String uploadFailedMsg;
    /**
     * Set by the first failed upload; once true, the last step shows uploadFailedMsg instead of
     * clearing temporary rows and opening the completion screen.
     */
    private boolean isUploadDidFailed;

    //====================================================================================================
    @BindView(R.id.photolist) ListView mPhotoList;
    @BindView(R.id.textview_select_policy) TextView mSelectPolicyText;
    @BindView(R.id.imageview_select_policy) ImageView mSelectPolicyImage;
    @BindView(R.id.textview_description) EditText mDescriptionText;
    @BindView(R.id.textview_location) EditText mPlaceText;
    /**
     * Submit button; refreshView enables, hides and re-images it by mode and claim status.
     */
    @BindView(R.id.claimbutton) ImageView mSaveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.clearGarbageCollection();
        setContentView(R.layout.activity_claim_new_accident);
        // Binding must follow setContentView because the bound views are looked up in the inflated
        // layout; every later access to the list and text fields relies on it.
        ButterKnife.bind(this);
        //------------------------------------------------------------------------------
        sharedDataObject = (SharedDataObject) getApplicationContext();
        // Initialises the database singleton with the application context; later code calls the
        // no-argument getInstance.
        SqlManager.getInstance(getApplicationContext());
        //------------------------------------------------------------------------------
        selectedInsuranceMod = null;
        claimMod = null;
        photoHeaderMod = null;
        photoDetailMods = new ArrayList<>();
        insuranceMods = new ArrayList<>();
        photoDetailArray = new ArrayList<>();
        photoForSavingArray = new ArrayList<>();
        totalOfUploadFiles = 0;
        isUploadDidFailed = false;
        uploadFailedMsg = null;
        //------------------------------------------------------------------------------
        claimMod = (ClaimModel) sharedDataObject.hParameter.get("claimMod");
        photoHeaderMod = (ClaimPhotoHeaderModel) sharedDataObject.hParameter.get("photoHeaderMod");
        isAddNew = Boolean.parseBoolean((String) sharedDataObject.hParameter.get("isAddNew"));
        //------------------------------------------------------------------------------
        claimId = sharedDataObject.selectedClaimId;
        photoGroupId = sharedDataObject.selectedClaimPhotoHeaderId;
        currentPhotoPosition = sharedDataObject.selectedPhotoItemPosition;
        //------------------------------------------------------------------------------
        CustomerInsuranceModel[] insuranceItems = null;
        // New and existing claims read the customer's insurances through two overloads of the DAO
        // call; the second receives null as its extra argument.
        if (isAddNew) {
            insuranceItems = CustomerDao.getInsurancesByCustomerId(sharedDataObject.customerId);
        } else {
            insuranceItems = CustomerDao.getInsurancesByCustomerId(sharedDataObject.customerId, null);
        }

        // Keeps only policies of the volunteer type; a null or empty result leaves insuranceMods
        // empty and the policy menu without entries.
        if (insuranceItems != null && insuranceItems.length > 0) {
            for (CustomerInsuranceModel m : insuranceItems) {
                String policyType = SpeedAppUtil.getPolicyTypeFromPolicyNo(m.policyNo);
                if (Config.POLICY_TYPE_VOLUNTEER_1.equals(policyType)) {
                    insuranceMods.add(m);
                }
            }
        }
        //------------------------------------------------------------------------------
        if (isAddNew == false) {
            claimMod = ClaimDao.getClaimByKey(claimId);
            photoHeaderMod = ClaimDao.getClaimPhotoHeaderByKey(photoGroupId);
            //------------------------------------------------------------------------------
            if (photoHeaderMod != null) {
                // In view mode the stored rows are used as they are and not padded, so the list
                // shows only the slots the stored claim has.
                ClaimPhotoDetailModel[] detailsItems = ClaimDao.getClaimPhotoDetailsByPhotoHeaderId(photoHeaderMod.claimPhotoHeaderId);
                for (int i = 0; i < detailsItems.length; i++) {
                    photoDetailMods.add(detailsItems[i]);
                }
            }
            //------------------------------------------------------------------------------
            for (CustomerInsuranceModel temp : insuranceMods) {
                if (temp.insuranceId == claimMod.insuranceId) {
                    selectedInsuranceMod = temp;
                    break;
                }
            }
        }
        else {
            // With exactly one eligible policy it is chosen automatically; with none or several
            // the user must pick one from the context menu.
            if (insuranceMods.size() == 1) {
                selectedInsuranceMod = insuranceMods.get(0);
            }

            // A blank claim is built only when none came back through hParameter, so a restored
            // draft keeps its text; its key is the one taken from
            // sharedDataObject.selectedClaimId.
            if (claimMod == null) {
                claimMod = new ClaimModel();
                claimMod.claimId = claimId;
                claimMod.customerId = sharedDataObject.customerId;
                claimMod.claimType = Config.CLAIM_TYPE_NORMAL;
                claimMod.claimStatus = Config.CLAIM_STATUS_AS_NEW;
                claimMod.insuranceId = (selectedInsuranceMod != null) ? selectedInsuranceMod.insuranceId : 0;
                claimMod.surveyorId = 0;
                claimMod.reportNo = "";
                claimMod.claimNo = "";
                claimMod.claimDescription = "";
                claimMod.claimPlace = "";
                claimMod.claimCreatedDate = new Date();
                claimMod.claimChangedDate = new Date();
                claimMod.claimClosedDate = new Date();
                //-----------------------------------------
                claimMod.recordStatus = Config.RECORD_STATUS_ACTIVE;
                claimMod.recordCreatedDate = new Date();
            }

            // Applies the preselected policy also to a claim restored from hParameter.
            if (selectedInsuranceMod != null) {
                claimMod.insuranceId = selectedInsuranceMod.insuranceId;
            }

            // The header is read from the database first so an earlier saved draft is reused;
            // preparePhotoHeaderData builds one only when none exists.
            photoHeaderMod = ClaimDao.getClaimPhotoHeaderByKey(photoGroupId);
            if (photoHeaderMod == null) {
                preparePhotoHeaderData();
            }

            // Forces the header key to photoGroupId whichever way the header was obtained, so the
            // detail query below and new slots use the same key.
            photoHeaderMod.claimPhotoHeaderId = photoGroupId;

            // Loads rows already stored for this draft, then preparePhotoDetailData pads the list
            // to fifteen slots; for example, with 4 stored rows it appends 11 damage slots at
            // indices 4 to 14.
            ClaimPhotoDetailModel[] detailsItems = ClaimDao.getClaimPhotoDetailsByPhotoHeaderId(photoHeaderMod.claimPhotoHeaderId);
            for (int i = 0; i < detailsItems.length; i++) {
                photoDetailMods.add(detailsItems[i]);
            }

            preparePhotoDetailData();
        }
        //------------------------------------------------------------------------------
        Collections.sort(photoDetailMods, new Comparator<ClaimPhotoDetailModel>() {
            @Override
            public int compare(ClaimPhotoDetailModel lhs, ClaimPhotoDetailModel rhs) {
                return ((lhs.claimPhotoDetailId > rhs.claimPhotoDetailId) ? -1 : 1);
            }
        });
        //------------------------------------------------------------------------------
        refreshView();
        //============================================================================
        mGPSTracker = new GPSTracker(getApplicationContext(), this);
        // The tracker is created to test whether location is available: if not, the user is sent
        // to the settings prompt; if so, updates are stopped until a photo is captured, when
        // onActivityResult reads a location.
        if (mGPSTracker.canGetLocation() == false) {
            mGPSTracker.showLocationSettingsAlert();
        }
        else {
            mGPSTracker.stopUpdatingLocation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mode is recomputed from the key on every resume: only a claim still holding
        // Config.KEY_TEMP_CLAIM_ID counts as new, so the title follows whatever key claimId now
        // holds.
        isAddNew = (claimId == Config.KEY_TEMP_CLAIM_ID);
        //------------------------------------------------------------------------------
        ActionBar actionBar = getSupportActionBar();
        //------------------------------------------------------------------------------
        if (isAddNew) {
            actionBar.setTitle(getResources().getString(R.string.page_claim_new_accident));
        }
        else {
            actionBar.setTitle(getResources().getString(R.string.page_claim_view_detail_accident));
        }
        //------------------------------------------------------------------------------
        try {
            // The tracker is replaced only when the existing one reports location available;
            // exceptions thrown while refreshing it are caught and ignored.
            if (mGPSTracker != null && mGPSTracker.canGetLocation()) {
                mGPSTracker = new GPSTracker(getApplicationContext(), this);
                if (mGPSTracker.canGetLocation() == false) {
                    mGPSTracker.showLocationSettingsAlert();
                }
                else {
                    mGPSTracker.stopUpdatingLocation();
                }
            }
        }
        catch (Exception ex) {

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its custom fonts apply to views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPause() {
        // The database helper is closed whenever the screen leaves the foreground; later code
        // obtains it again through SqlManager.getInstance().
        super.onPause();
        //------------------------------------------------------------------------------
        SqlManager.getInstance().close();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        //------------------------------------------------
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clears first so each call rebuilds the menu for the current isAddNew instead of adding
        // items to the old ones.
        menu.clear();
        // New claims get the create-claim menu; view mode gets only the close menu.
        MenuInflater inflater = getMenuInflater();
        //----------------------------------------------------
        if (isAddNew) {
            inflater.inflate(R.menu.menu_create_claim_activity, menu);
        }
        else {
            inflater.inflate(R.menu.menu_close, menu);
        }
        //----------------------------------------------------
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_close: {
                // Leaving needs confirmation; the dialog is not cancelable, so only its two
                // buttons close it.
                new AlertDialog.Builder(ClaimNewAccidentActivity.this)
                        .setTitle(Config.TEXT_TITLE_CONFIRM)
                        .setMessage(Config.TEXT_CONFIRM_EXIT_PAGE)
                        .setCancelable(false)
                        .setPositiveButton(Config.TEXT_BUTTON_YES, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //---------------------------------------------------
                                if (isAddNew && claimMod != null) {
                                    // A new draft whose claim key is negative is deleted so the
                                    // unfinished claim does not stay in storage; a claim with a
                                    // non-negative key is kept.
                                    if (claimMod.claimId < 0) {
                                        ClaimDao.deleteClaimByKey(claimMod.claimId);
                                    }
                                }
                                //---------------------------------------------------
                                sharedDataObject.selectedClaimId = 0;
                                sharedDataObject.selectedClaimPhotoHeaderId = 0;
                                sharedDataObject.selectedPhotoItemPosition = 0;
                                sharedDataObject.hParameter.clear();
                                //---------------------------------------------------
                                finish();
                            }
                        })
                        .setNegativeButton(Config.TEXT_BUTTON_NO, null)
                        .show();
                return true;
            }
            case R.id.action_info: {
                infoButtonDidClicked();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Config.REQUEST_CODE_ASK_PERMISSION: {
                // Only a denial of the first requested permission is reported. Granting does not
                // reopen the camera; the user taps the slot again and openCameraAtPosition
                // rechecks all three permissions.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission denied !!", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @OnClick({R.id.textview_select_policy, R.id.imageview_select_policy})
    public void selectionPolicyDidClicked() {
        // Hides any open keyboard before the policy menu appears.
        closeAllKeyboards();
        //--------------------------------------
        registerForContextMenu(mSelectPolicyText);
        // Registering only for the duration of this call opens the menu on a tap while leaving the
        // label without a long-press context menu afterwards.
        openContextMenu(mSelectPolicyText);
        unregisterForContextMenu(mSelectPolicyText);
    }

    @OnClick(R.id.claimbutton)
    public void saveButtonDidClicked() {
        closeAllKeyboards();
        //------------------------------------------------------------------------------
        if (isAddNew == false) {
            // In view mode the button does nothing here, even when refreshView shows it for a new
            // or waiting claim.
            return;
        }
        //------------------------------------------------------------------------------
        ArrayList<NewClaimPhotoModel> selectedPhotoArray = new ArrayList<NewClaimPhotoModel>();
        for (int i = 0; i < photoDetailArray.size(); i++) {
            NewClaimPhotoModel temp = photoDetailArray.get(i);
            if (temp == null) {
                continue;
            }
            if (temp.isDirty()) {
                selectedPhotoArray.add(temp);
            }
        }
        //------------------------------------------------------------------------------
        String message = null;
        // Reads the text as typed; the policy label text is used only in the confirmation message,
        // while validation relies on selectedInsuranceMod.
        String description = Utilities.nullToStr(mDescriptionText.getText().toString());
        String place = Utilities.nullToStr(mPlaceText.getText().toString());
        String policyNo = Utilities.nullToStr(mSelectPolicyText.getText().toString());
        //------------------------------------------------------------------------------
        if (selectedPhotoArray.size() < 3) {
            // Each failed check overwrites message, so only the last failing one is shown: the
            // policy check wins over the description, which wins over the place, which wins over
            // the photo count. Example: no policy and only 2 photos shows only the policy warning.
            message = Config.TEXT_INPUT_FIELD_WARNING("รูปภาพอย่างน้อย 3 รูป");
        }

        if (place == null || ("".equals(place))) {
            message = Config.TEXT_INPUT_FIELD_WARNING("รายละเอียดสถานที่เกิดเหตุ");
        }

        if (description == null || ("".equals(description))) {
            message = Config.TEXT_INPUT_FIELD_WARNING("รายละเอียดอุบัติเหตุ");
        }

        if (selectedInsuranceMod == null) {
            message = Config.TEXT_INPUT_FIELD_WARNING("เลขที่กรมธรรม์");
        }
        //------------------------------------------------------------------------------
        Crouton.cancelAllCroutons();
        // Upload bookkeeping is reset on every attempt so a failure recorded by an earlier attempt
        // does not carry over.
        totalOfUploadFiles = 0;
        isUploadDidFailed = false;
        uploadFailedMsg = null;
        //------------------------------------------------------------------------------
        if (sharedDataObject.isInternetAvailable() == false) {
            // Connectivity is checked before the validation result is shown, so offline the user
            // sees only the network warning even when fields are missing.
            Crouton.makeText(this, Config.TEXT_NOT_CONNECTED_TO_NETWORK_WARNING, Style.ALERT).show();
            return;
        }
        //------------------------------------------------------------------------------
        if (message != null && ("".equals(message) == false)) {
            // Any validation message stops the submission here with nothing saved.
            new AlertDialog.Builder(ClaimNewAccidentActivity.this)
                    .setTitle(Config.TEXT_TITLE_ERROR)
                    .setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton(Config.TEXT_BUTTON_CLOSE, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return;
        }
        //------------------------------------------------------------------------------
        claimMod.insuranceId = selectedInsuranceMod.insuranceId;
        // Past validation selectedInsuranceMod is non-null, so the claim takes its policy,
        // description, place and change dates before the draft is stored.
        claimMod.claimDescription = description;
        claimMod.claimPlace = place;
        //-----------------------------------------
        claimMod.recordChangedDate = new Date();
        photoHeaderMod.recordChangedDate = new Date();
        //-----------------------------------------
        saveClaimTemporaryData();
        //------------------------------------------------------------------------------
        String confirmMessage = "กรุณายืนยันข้อมูลเคลม\nมีรายละเอียด ดังนี้\n" + policyNo + "\nมีรายการรูปถ่ายทั้งหมด " + selectedPhotoArray.size() + " รูป";

        // The draft was stored before this prompt, so closing it keeps the entered data; its
        // message lists the policy label as shown and the photo count from above.
        new AlertDialog.Builder(ClaimNewAccidentActivity.this)
        .setTitle(Config.TEXT_TITLE_CONFIRM)
        .setMessage(confirmMessage)
        .setCancelable(false)
        .setPositiveButton(Config.TEXT_BUTTON_YES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts the server chain; every later step is started from the previous step's
                // result.
                checkingInsuranceInServer();
                dialog.dismiss();
            }
        })
        .setNegativeButton(Config.TEXT_BUTTON_CLOSE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .show();
    }

    /**
     * Pushes model state into the widgets and rebuilds the photo list from photoDetailMods.
     * photoDetailArray is cleared and refilled, so list items are recreated from the models on
     * every call, including their notes and file names.
     */
    public void refreshView() {
        mDescriptionText.setText(Utilities.nullToStr(claimMod.claimDescription));
        mPlaceText.setText(Utilities.nullToStr(claimMod.claimPlace));
        // Without a chosen policy the label keeps the text it already had.
        if (selectedInsuranceMod != null) {
            mSelectPolicyText.setText("กรมธรรม์ : " + selectedInsuranceMod.policyNo + " (" + selectedInsuranceMod.registrationNo + ")");
        }
        //------------------------------------------------------------------------------
        photoDetailArray.clear();
        // One list item per photo row, in the sorted order, so index i in both lists refers to the
        // same slot.
        for (int i = 0; i < photoDetailMods.size(); i++) {
            ClaimPhotoDetailModel m = photoDetailMods.get(i);
            String desc = SpeedAppUtil.getPhototypeDescByCode(m.photoType);
            // Titles are numbered from 1 by position; the third slot, for example, gets "3. "
            // followed by its photo-type description.
            desc = (i + 1) + ". " + desc;
            //-----------------------------------
            NewClaimPhotoModel newPhotoMod = new NewClaimPhotoModel();
            newPhotoMod.title = desc;
            newPhotoMod.photoNote = Utilities.nullToStr(m.photoNote);
            // Items are editable only while composing a new claim.
            newPhotoMod.userInteractionEnabled = isAddNew;
            //-----------------------------------
            newPhotoMod.photoFileName = Utilities.nullToStr(m.photoFilename);
            newPhotoMod.policyNo = "";
            //-----------------------------------
            photoDetailArray.add(newPhotoMod);
        }
        //------------------------------------------------------------------------------
        newClaimPhotoAdapter = new NewClaimPhotoListAdapter(this, photoDetailArray);
        // A new adapter is created on every refresh over the same list instance.
        mPhotoList.setAdapter(newClaimPhotoAdapter);
        // Sizes the list's height to its children so all slots are laid out at once; skipped when
        // the list is empty.
        if (mPhotoList.getCount() > 0) {
            Utilities.justifyListViewHeightBasedOnChildren(mPhotoList);
        }
        //------------------------------------------------------------------------------
        if (isAddNew) {
            // New claims enable every input. View mode disables them and shows the submit button
            // only for new or waiting-for-photo statuses, hiding it for verifying or closed ones;
            // any other status leaves the button as it was.
            mSelectPolicyText.setEnabled(true);
            mSelectPolicyImage.setEnabled(true);
            mDescriptionText.setEnabled(true);
            mPlaceText.setEnabled(true);
            mSaveButton.setEnabled(true);
        }
        else {
            mSelectPolicyText.setEnabled(false);
            mSelectPolicyImage.setEnabled(false);
            mDescriptionText.setEnabled(false);
            mPlaceText.setEnabled(false);
            if (claimMod.claimStatus.equals(Config.CLAIM_STATUS_AS_NEW) || claimMod.claimStatus.equals(Config.CLAIM_STATUS_AS_WAITING_PHOTO)) {
                mSaveButton.setEnabled(true);
                mSaveButton.setVisibility(View.VISIBLE);
            }
            else if (claimMod.claimStatus.equals(Config.CLAIM_STATUS_AS_VERIFYING) || claimMod.claimStatus.equals(Config.CLAIM_STATUS_AS_CLOSED)) {
                mSaveButton.setEnabled(false);
                mSaveButton.setVisibility(View.INVISIBLE);
            }
        }
        //------------------------------------------------------------------------------
        if (isAddNew) {
            // The same button shows a create image for new claims and an edit image otherwise.
            mSaveButton.setImageResource(R.drawable.misc_create_claim_button);
        }
        else {
            mSaveButton.setImageResource(R.drawable.misc_edit_claim_button);
        }
    }

    /**
     * Shows a title-less info popup; touches outside do not close it, and its close image
     * dismisses it.
     */
    public void infoButtonDidClicked() {
        final Dialog infoClaimDialog = new Dialog(this);
        infoClaimDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoClaimDialog.setContentView(R.layout.popup_myclaim_info);
        infoClaimDialog.setCanceledOnTouchOutside(false);
        ImageView closeBtn = (ImageView) infoClaimDialog.findViewById(R.id.close_button);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoClaimDialog.dismiss();
            }
        });
        infoClaimDialog.show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Fills the menu only for the policy label: one entry per eligible policy, numbered from
        // 1, with the list index as item order so the selection handler can map it back.
        if (v == mSelectPolicyText) {
            menu.setHeaderTitle(getString(R.string.select_policy));
            //------------------------------------------------------------------
            for (int i = 0; i < insuranceMods.size(); i++) {
                CustomerInsuranceModel m = insuranceMods.get(i);
                String policyNo = (i + 1) + ". " + Utilities.nullToStr(m.policyNo) + " (" + Utilities.nullToStr(m.registrationNo) + ")";
                // The item id is the label's view id and the order is i; the second policy, for
                // example, becomes "2. policyNo (registrationNo)" with order 1.
                menu.add(UNIQUE_FRAGMENT_POLICY_NO_GROUP_ID, v.getId(), i, policyNo);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            // Maps the chosen entry back through its order, so order 1 selects
            // insuranceMods.get(1); the claim, the label and the local draft are then updated.
            // Exceptions are printed and not rethrown.
            int groupId = item.getGroupId();
            int position = item.getOrder();
            if (groupId == UNIQUE_FRAGMENT_POLICY_NO_GROUP_ID) {
                selectedInsuranceMod = insuranceMods.get(position);
                claimMod.insuranceId = selectedInsuranceMod.insuranceId;
                String policyNo = "กรมธรรม์ : " + Utilities.nullToStr(selectedInsuranceMod.policyNo) + " (" + Utilities.nullToStr(selectedInsuranceMod.registrationNo) + ")";
                mSelectPolicyText.setText(policyNo);
                saveClaimTemporaryData();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // The superclass result is returned in every case, also after a policy entry was handled.
        return super.onContextItemSelected(item);
    }

    //=====================================================================================
    // Preparing Data
    //=====================================================================================
    public void savePhotoNoteAtPosition(int position, String photoNote) {
        // Requires position below photoDetailMods.size(), else AssertionError; the note is set in
        // both index-aligned lists and the draft stored, so it survives the next refresh.
        if (photoDetailMods.size() <= position) {
            throw new AssertionError("Invalid position is being detected !!");
        }
        photoDetailMods.get(position).photoNote = Utilities.nullToStr(photoNote);
        photoDetailArray.get(position).photoNote = Utilities.nullToStr(photoNote);
        saveClaimTemporaryData();
    }

    //=====================================================================================
    // For Gallery
    //=====================================================================================
    public void openCameraAtPosition(int position) {
        // New claims capture a photo into the slot; view mode opens the gallery at that slot
        // through the shared selection.
        closeAllKeyboards();
        //------------------------------------------------------------------------------
        if (isAddNew) {
            Utilities.clearGarbageCollection();
            //----------------------------------------------------
            boolean canOpenCamera = true;
            // On API 23 and above all three permissions must be granted; if any is missing, all
            // three are requested and this call ends without opening the camera.
            if (Build.VERSION.SDK_INT >= 23) {
                String[] permissions = new String[] {
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                for (String permission : permissions) {
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        canOpenCamera = false;
                        break;
                    }
                }
                if (canOpenCamera == false) {
                    requestPermissions(permissions,Config.REQUEST_CODE_ASK_PERMISSION);
                    return;
                }
            }
            //----------------------------------------------------
            String packageName = sharedDataObject.cameraPackageName;
            // Uses the camera package remembered in the shared object, else the device default;
            // with neither, an error dialog is shown and nothing is launched.
            if (packageName == null || ("".equals(packageName))) {
                packageName = Utilities.getDefaultCameraPackage(this);
            }
            if (packageName == null || ("".equals(packageName))) {
                Utilities.messageDialog(this, Config.TEXT_TITLE_ERROR, Config.TEXT_CAMERA_NOT_AVAILABLE, Config.TEXT_BUTTON_CLOSE);
                return;
            }
            // Position and package are persisted before launching because onActivityResult reads
            // the slot from sharedDataObject.selectedPhotoItemPosition, not from a field.
            sharedDataObject.selectedPhotoItemPosition = position;
            sharedDataObject.cameraPackageName = packageName;
            sharedDataObject.saveLocalData();
            //--------------------------------------------------
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (packageName != null && !("".equals(packageName))) {
                intent.setPackage(packageName);
            }
            //--------------------------------------------------
            if (intent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                // The intent starts only when some activity resolves it; otherwise the tap has no
                // effect.
                try {
                    // Besides creating the file, createImageFile records its path in
                    // currentPhotoPath and parameter5; an IOException leaves photoFile null and
                    // the camera is not started.
                    photoFile = createImageFile(position);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    ex.printStackTrace();
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // On API 23 and above the file is exposed through FileProvider with authority
                    // packageName + ".provider"; older versions pass a file Uri directly.
                    if (Build.VERSION.SDK_INT >= 23) {
                        Uri photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    }
                    else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    }
                    // Requests JPEG output alongside the target Uri.
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    startActivityForResult(intent, REQUEST_CAMERA_TAG);
                    Utilities.clearGarbageCollection();
                }
            }
        }
        else {
            Utilities.clearGarbageCollection();
            //----------------------------------------------------
            sharedDataObject.selectedPageCode = Config.PAGE_CODE_AS_CLAIM_VIEW;
            sharedDataObject.selectedClaimId = claimId;
            sharedDataObject.selectedClaimPhotoHeaderId = photoGroupId;
            sharedDataObject.selectedPhotoItemPosition = position;
            //----------------------------------------------------
            sharedDataObject.saveLocalData();
            //----------------------------------------------------
            Intent intent = new Intent(this, GalleryActivity.class);
            startActivity(intent);
        }
    }

    // Create an image file name
    public File createImageFile(int position) throws IOException {
        // Requires position below photoDetailMods.size(), else AssertionError. The name is the
        // image prefix, a yyyyMMddHHmmss stamp and the absolute detail key padded to four digits,
        // so key -7 adds "0007"; createTempFile then adds its own unique part before ".jpg".
        if (photoDetailMods.size() <= position) {
            throw new AssertionError("Invalid position is being detected !!");
        }
        //----------------------------
        ClaimPhotoDetailModel mod = photoDetailMods.get(position);
        //----------------------------
        String timeStamp = Utilities.getDateStringFormatFromDate(new Date(), "yyyyMMddHHmmss");
        // Math.abs keeps the minus sign of negative temporary keys out of the file name.
        String detailNo = String.format("%04d", new Object[]{Math.abs(mod.claimPhotoDetailId )});
        String photoName = Config.PREFIX_CLAIM_IMAGE + timeStamp;
        String uniquePhotoName = photoName + detailNo;
        //--------------------------------------------------
        File folder = new File(Config.APP_FILE_DIRECTORY);
        // Creates the target directory when absent, one level only through mkdir.
        if (!folder.exists()){
            folder.mkdir();
        }
        //--------------------------------------------------
        File image = File.createTempFile(
                uniquePhotoName,  /* prefix */
                ".jpg",               /* suffix */
                folder                /* directory */
        );
        //--------------------------------------------------
        currentPhotoPosition = position;
        // The path is kept twice: the field for the normal return, and parameter5 for when the
        // field is empty on return.
        currentPhotoPath = new String(image.getPath());
        sharedDataObject.parameter5 = new String(image.getPath());
        //--------------------------------------------------
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Handles the camera's return: locates the captured file, resizes, rotates and
        // recompresses it in place, then records file, date and location on the slot's row and
        // stores the draft.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        Utilities.clearGarbageCollection();
        // Only a successful camera result is handled; cancelling leaves the slot unchanged.
        if (requestCode == REQUEST_CAMERA_TAG && resultCode == Activity.RESULT_OK) {
            // Falls back to parameter5 when currentPhotoPath is empty, as it is when the activity
            // was recreated while the camera ran, because onCreate does not set that field.
            String originPhotoPath = currentPhotoPath;
            if (originPhotoPath == null || "".equals(originPhotoPath)) {
                originPhotoPath = (String) sharedDataObject.parameter5;
            }
            currentPhotoPath = originPhotoPath;
            //--------------------------------------------------
            if (imageReturnedIntent != null) {
                // When the result carries a data Uri that resolves to a file path, that file is
                // copied over the target path so the steps below read it.
                Uri photoURI = imageReturnedIntent.getData();
                if (photoURI != null) {
                    String realPath = Utilities.getFilePathFromURI(this,photoURI);
                    if (realPath != null && ("".equals(realPath) == false)) {
                        File imageFileForCheckOrientation = new File(realPath);
                        File mCurrentPhotoPath = new File(currentPhotoPath);
                        Utilities.copyFile(imageFileForCheckOrientation, mCurrentPhotoPath);
                    }
                }
            }
            //--------------------------------------------------
            int[] cDim = sharedDataObject.getResizeImageDimension();
            // Resize settings come from the shared object; cDim[0] and cDim[1] are passed to
            // getResizedBitmap in that order and used as height and width of the fit rectangle
            // below.
            int cQuality = sharedDataObject.getResizeImageQuality();
            //--------------------------------------------------
            currentPhotoPosition = sharedDataObject.selectedPhotoItemPosition;
            // The slot comes from the persisted selection that openCameraAtPosition saved before
            // launching.
            Bitmap bm = SpeedAppUtil.getResizedBitmap(cDim[0], cDim[1], currentPhotoPath);
            // If no bitmap can be decoded, nothing is updated, not even the draft.
            if (bm == null) {
                return;
            }

            //-----------------------------------------------------
            // Get Camera Orientation
            //-----------------------------------------------------
            try {
                // Rotates by the angle the utility reports for the file when it is positive; any
                // failure leaves the bitmap unrotated.
                int orientationToChange = Utilities.getCameraPhotoOrientation(currentPhotoPath);
                if (orientationToChange > 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(orientationToChange);
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // Scales the bitmap to fit a rectangle cDim[1] wide and cDim[0] high, keeping its
                // aspect ratio; for example, 1000x500 into 800x600 uses factor min(0.8, 1.2) = 0.8
                // and gives 800x400. Smaller bitmaps are enlarged the same way.
                Matrix matrix = new Matrix();
                matrix.setRectToRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()), new RectF(0, 0, cDim[1], cDim[0]), Matrix.ScaleToFit.CENTER);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }

            //--------------------------------------------------
            // Write the resized photo back to file
            //--------------------------------------------------
            FileOutputStream fileOutputStream = null;
            // Overwrites the captured file with the processed JPEG at cQuality; the stream is
            // closed in finally whether or not compress fails.
            try {
                fileOutputStream = new FileOutputStream(currentPhotoPath);
                bm.compress(Bitmap.CompressFormat.JPEG, cQuality, fileOutputStream);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            Utilities.clearGarbageCollection();
            //--------------------------------------------------
            if (photoDetailMods != null && photoDetailMods.size() > currentPhotoPosition) {
                // The slot is updated only when the position lies inside the list; the draft is
                // stored afterwards in either case.
                File file = new File(currentPhotoPath);
                String photoFilename = file.getName();
                String photoFilepath = file.getPath();
                //-----------------------------------------
                ClaimPhotoDetailModel temp = photoDetailMods.get(currentPhotoPosition);
                // Marks the row as captured now, points it at the processed file and resets its
                // photo status; the record dates are filled only when they were never set.
                temp.photoFilename = photoFilename;
                temp.photoFilepath = photoFilepath;
                temp.photoImageURL = currentPhotoPath;
                temp.photoCreatedDate = new Date();
                temp.photoStatus = Config.PHOTO_STATUS_AS_POSITION_NONE;
                //-----------------------------------------
                if (temp.recordCreatedDate == null) {
                    temp.recordCreatedDate = new Date();
                }
                if (temp.recordChangedDate == null) {
                    temp.recordChangedDate = new Date();
                }
                //============================================================
                if (mGPSTracker != null && mGPSTracker.canGetLocation()) {
                    // Coordinates are attached only when the tracker reports location available;
                    // updates are stopped afterwards and a failure to stop them is ignored.
                    try {
                        Location location = mGPSTracker.getLocation();
                        temp.photoLatitude = location.getLatitude();
                        temp.photoLongitude = location.getLongitude();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    finally {
                        try {
                            mGPSTracker.stopUpdatingLocation();
                        } catch (Exception ex) {
                        }
                    }
                }
                //============================================================
                photoDetailArray.get(currentPhotoPosition).photoFileName = photoFilename;
                // Keeps the list item's file name in step with the row at the same index, then
                // shows the processed bitmap in that slot's ImageView.
                View selectedView = getClaimPhotoViewItemByPosition(currentPhotoPosition);
                if (selectedView != null) {
                    ImageView imageView = (ImageView) selectedView.findViewById(R.id.photo);
                    if (imageView != null && bm != null) {
                        imageView.setImageBitmap(bm);
                    }
                }
            }
            //------------------------------------------------------------------------------
            saveClaimTemporaryData();
        }
    }

    /**
     * Returns the on-screen row for pos when it is visible, else a new detached row built by the
     * adapter, which is not the one displayed. Example: first visible 4 with 5 children gives
     * range 4 to 8, so pos 6 maps to child 2 and pos 9 gets a new view. Null when the list is not
     * bound.
     */
    public View getClaimPhotoViewItemByPosition(int pos) {
        if (mPhotoList == null) {
            return null;
        }

        final int firstListItemPosition = mPhotoList.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + mPhotoList.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return mPhotoList.getAdapter().getView(pos, null, mPhotoList);
        }
        else {
            final int childIndex = pos - firstListItemPosition;
            return mPhotoList.getChildAt(childIndex);
        }
    }

    //=====================================================================================

    public boolean getIsEditing() {
        // Exposes the mode to other classes; true while a new claim is being composed.
        return isAddNew;
    }

    //=====================================================================================

    //-------------------------------------------------------------------------------------
    // Prepare Photo Header Data
    //-------------------------------------------------------------------------------------
    private void preparePhotoHeaderData() {
        // Requires a non-zero customerId, else AssertionError. A header keyed by photoGroupId and
        // claimId, marked as new for sending and active, is built only when none exists.
        if (sharedDataObject.customerId == 0) {
            throw new AssertionError("Invalid customerId is being detected !!");
        }
        //-----------------------------------------------------------------------
        if (photoHeaderMod == null) {
            photoHeaderMod = new ClaimPhotoHeaderModel();
            photoHeaderMod.claimPhotoHeaderId = photoGroupId;
            photoHeaderMod.claimId = claimId;
            photoHeaderMod.claimPhotoNote = "";
            photoHeaderMod.claimPhotoCreatedDate = new Date();
            photoHeaderMod.sendDataStatus = Config.SEND_DATA_STATUS_AS_NEW;
            //-----------------------------------------
            photoHeaderMod.recordStatus = Config.RECORD_STATUS_ACTIVE;
            photoHeaderMod.recordCreatedDate = new Date();
        }
    }

    //-------------------------------------------------------------------------------------
    // Prepare Photo Detail Data
    //-------------------------------------------------------------------------------------
    private void preparePhotoDetailData() {
        // Requires a non-zero customerId, then pads photoDetailMods up to the fifteen entries of
        // photoTypes: index 0 is the license-plate photo, index 1 the driver document, indices 2
        // to 14 damage photos. Existing rows keep their places and only missing indices are added.
        if (sharedDataObject.customerId == 0) {
            throw new AssertionError("Invalid customerId is being detected !!");
        }
        //-----------------------------------------------------------------------
        int photoListLength = photoDetailMods.size();
        // With fifteen or more rows limit is not positive and nothing is added.
        int limit = 15 - photoDetailMods.size();
        //-----------------------------------------------------------------------
        if (limit > 0) {
            String[] photoTypes = new String[]{
                    Config.PHOTO_TYPE_AS_CAR_LICENSE_NO,
                    Config.PHOTO_TYPE_AS_DOCUMENT_DRIVER,
                    Config.PHOTO_TYPE_AS_DAMAGE,
                    Config.PHOTO_TYPE_AS_DAMAGE,
                    Config.PHOTO_TYPE_AS_DAMAGE,
                    Config.PHOTO_TYPE_AS_DAMAGE,
                    Config.PHOTO_TYPE_AS_DAMAGE,
                    Config.PHOTO_TYPE_AS_DAMAGE,
                    Config.PHOTO_TYPE_AS_DAMAGE,
                    Config.PHOTO_TYPE_AS_DAMAGE,
                    Config.PHOTO_TYPE_AS_DAMAGE,
                    Config.PHOTO_TYPE_AS_DAMAGE,
                    Config.PHOTO_TYPE_AS_DAMAGE,
                    Config.PHOTO_TYPE_AS_DAMAGE,
                    Config.PHOTO_TYPE_AS_DAMAGE,
            };
            //---------------------------------------------------
            int detailId = ClaimDao.getNextClaimPhotoDetailId();
            //---------------------------------------------------
            for (int i = photoListLength; i < photoTypes.length; i++) {
                // New keys count down from the DAO's next id, decremented before use, so next id k
                // gives k-1, k-2 and so on.
                --detailId;
                String photoType = photoTypes[i];
                //------------------------------------------------
                ClaimPhotoDetailModel t = new ClaimPhotoDetailModel();
                // A new row holds only header key, detail key, type and active status; the rest
                // stays at the model's defaults until a photo is captured.
                t.claimPhotoHeaderId = photoGroupId;
                t.claimPhotoDetailId = detailId;
                t.photoType = photoType;
                //-----------------------------------------
                t.recordStatus = Config.RECORD_STATUS_ACTIVE;
                //-----------------------------------------
                photoDetailMods.add(t);
            }
        }
    }

    //-------------------------------------------------------------------------------------

    private void saveClaimTemporaryData() {
        // Requires claim, header and detail list to be non-null, else AssertionError. Copies the
        // current text fields and policy into claimMod, writes claim, header and each row whose
        // isPhotoDirty holds, then leaves the models in hParameter so onCreate can restore the
        // draft.
        if (claimMod == null) {
            throw new AssertionError("Invalid claimMod is being detected !!");
        }
        if (photoHeaderMod == null) {
            throw new AssertionError("Invalid photoHeaderMod is being detected !!");
        }
        if (photoDetailMods == null) {
            throw new AssertionError("Invalid photoDetailMods is being detected !!");
        }
        //------------------------------------------------------------------------------
        String description = Utilities.nullToStr(mDescriptionText.getText().toString());
        // Text comes from the widgets, not from claimMod, so whatever is typed is stored on each
        // call.
        String place = Utilities.nullToStr(mPlaceText.getText().toString());
        //------------------------------------------------------------------------------
        if (selectedInsuranceMod != null) {
            claimMod.insuranceId = selectedInsuranceMod.insuranceId;
        }
        claimMod.claimDescription = description;
        claimMod.claimPlace = place;
        //------------------------------------------------------------------------------
        if (photoHeaderMod.claimPhotoCreatedDate == null) {
            photoHeaderMod.claimPhotoCreatedDate = new Date();
        }
        //------------------------------------------------------------------------------
        SqlManager.getInstance().saveWithTable("t_claim", claimMod.convertToDataDict());
        SqlManager.getInstance().saveWithTable("t_claim_photo_header", photoHeaderMod.convertToDataDict());
        for (ClaimPhotoDetailModel m : photoDetailMods) {
            // Only rows reporting isPhotoDirty are written to the detail table.
            if (m.isPhotoDirty()) {
                SqlManager.getInstance().saveWithTable("t_claim_photo_detail", m.convertToDataDict());
            }
        }
        //------------------------------------------------------------------------------
        HashMap<String, Object> hParameter = sharedDataObject.hParameter;
        if (hParameter == null) {
            hParameter = new HashMap<>();
        }
        // The map is cleared before refilling, so any other parameters stored in it are dropped.
        hParameter.clear();
        hParameter.put("claimMod", claimMod);
        hParameter.put("photoHeaderMod", photoHeaderMod);
        // isAddNew is stored as a string because onCreate reads it back with Boolean.parseBoolean.
        hParameter.put("isAddNew", String.valueOf(isAddNew));
        //------------------------------------------------------------------------------
        sharedDataObject.hParameter = hParameter;
        sharedDataObject.selectedClaimId = claimId;
        sharedDataObject.selectedClaimPhotoHeaderId = photoGroupId;
    }

    //=====================================================================================

    private void closeAllKeyboards() {
        // Hides the soft keyboard from each text field's window; a field that is null is skipped.
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        //----------------------------------------------------------------------------------
        if (mDescriptionText != null) {
            imm.hideSoftInputFromWindow(mDescriptionText.getWindowToken(), 0);
        }
        //----------------------------------------------------------------------------------
        if (mPlaceText != null) {
            imm.hideSoftInputFromWindow(mPlaceText.getWindowToken(), 0);
        }
    }

    //=====================================================================================

    private void checkingInsuranceInServer() {
        // First step of submission: asks the checkInsurance service about the selected policy on a
        // background thread and continues to saveInsuranceInServer only when no error message
        // results.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(ClaimNewAccidentActivity.this, "", Config.TEXT_CHECKING_DATA,true);
        // The policy number is taken into a final local before the task starts so the background
        // code can use it.
        final String policyNo = Utilities.nullToStr(selectedInsuranceMod.policyNo);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                TempPolicyLicenseModel tempModel = null;
                String displayError = null;
                // isConfirmButton marks the cancelled-policy warnings, which get the call-center
                // dialog instead of a plain message.
                boolean isConfirmButton  = false;
                boolean canSaveClaim = false;
                try {
                    HashMap<String, Object> hData = new HashMap<>();
                    // The request carries the policy number and the customer id.
                    hData.put("enter_text", Utilities.nullToStr(policyNo));
                    hData.put("fk_customer_id", new Integer(sharedDataObject.customerId));
                    //--------------------------
                    String response = ConnectionHandler.postExportServiceRequest(sharedDataObject.tokenMessage, "checkInsurance", hData);
                    // A null or empty response counts as no connection.
                    if (response == null || ("".equals(response))) {
                        displayError = Config.TEXT_CANT_CONNECT_SERVER;
                    }
                    else {
                        //--------------------------
                        JSONObject tempObject = new JSONObject(response);
                        JSONObject dataObject = Utilities.getJSONObjectByAttribute(tempObject, "result");
                        //--------------------------
                        String status = tempObject.getString("status");
                        // A status other than SUCCESS or a missing result object takes the
                        // server's error_message when present, else the cannot-connect text.
                        if (status == null || dataObject == null || ("SUCCESS".equals(status) == false)) {
                            if (tempObject.has("error_message")) {
                                displayError = tempObject.getString("error_message");
                            } else {
                                displayError = Config.TEXT_CANT_CONNECT_SERVER;
                            }
                        }
                        else {
                            //--------------------------
                            JSONArray tempArray = Utilities.getJSONArrayByAttribute(dataObject, "policies");
                            // Only the first returned policy is used; an empty or missing list
                            // gives the no-data warning.
                            if (tempArray == null || tempArray.length() <= 0) {
                                tempModel = null;
                            }
                            else {
                                JSONObject item = tempArray.getJSONObject(0);
                                tempModel = new TempPolicyLicenseModel(item);
                            }
                            //--------------------------
                            if (tempModel == null) {
                                displayError = Config.TEXT_INSURANCE_NO_DATA_FOUND;
                            }
                            else {
                                //--------------------------
                                Date currentDate = Calendar.getInstance().getTime();
                                // The policy counts as cancelled when its start date lies after
                                // now or its end date before now; a null date skips that side. For
                                // example, an end date of yesterday triggers the warning.
                                boolean isDateCancel = ((tempModel.effectedFromDate != null && tempModel.effectedFromDate.after(currentDate)) || (tempModel.effectedToDate != null && tempModel.effectedToDate.before(currentDate)));
                                if (isDateCancel) {
                                    displayError = Config.TEXT_INSURANCE_CANCELED_WARNING;
                                    isConfirmButton = true;
                                }
                                else if (Config.POLICY_STATUS_CANCELED.equals(tempModel.policyStatus) || Config.POLICY_STATUS_WITHDAWN.equals(tempModel.policyStatus)) {
                                    // A cancelled or withdrawn status gives the same warning and
                                    // also offers the call-center button.
                                    displayError = Config.TEXT_INSURANCE_CANCELED_WARNING;
                                    isConfirmButton = true;
                                }

                                // Even when a warning was set, the local policy record is
                                // refreshed with status, end date and campaign fields from the
                                // server.
                                selectedInsuranceMod.policyStatus = tempModel.policyStatus;
                                selectedInsuranceMod.policyExpiredDate = tempModel.effectedToDate;
                                selectedInsuranceMod.campaignFlag = tempModel.campaignFlag;
                                selectedInsuranceMod.campaignDescription = tempModel.campaignDescription;
                                //-----------------------------------------
                                selectedInsuranceMod.recordStatus = Config.RECORD_STATUS_ACTIVE;
                                selectedInsuranceMod.recordCreatedDate = new Date();
                                selectedInsuranceMod.recordChangedDate = new Date();
                                //-----------------------------------------
                                SqlManager.getInstance().saveWithTable("t_customer_insurance", selectedInsuranceMod.convertToDataDict());
                            }
                        }
                    }
                }
                catch (Exception e) {
                    // Any exception, including JSON parsing errors, becomes the cannot-connect
                    // message.
                    displayError = Config.TEXT_CANT_CONNECT_SERVER;
                    e.printStackTrace();
                } finally {
                    // The dialog is dismissed whatever the outcome; canSaveClaim becomes true
                    // exactly when no error message was set.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    //--------------------------------------------------------------------------
                    if (displayError == null || "".equals(displayError)) {
                        canSaveClaim = true;
                    }
                }

                final boolean continueToSaveClaim = canSaveClaim;
                if (displayError != null && ("".equals(displayError) == false)) {
                    final String mErrorMessage = displayError;
                    // Cancelled-policy warnings get a dialog with a call-center button and larger
                    // message text; other errors get a plain message dialog. Either way the chain
                    // stops here.
                    if (isConfirmButton) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView textView = ((TextView) new AlertDialog.Builder(ClaimNewAccidentActivity.this)
                                        .setTitle(Config.TEXT_TITLE_WARNING)
                                        .setMessage(mErrorMessage)
                                        .setCancelable(false)
                                        .setPositiveButton(Config.TEXT_BUTTON_CALL_CENTER, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Without CALL_PHONE permission a warning is shown
                                                // instead of dialling; with it, ACTION_CALL dials
                                                // the call-center number from Config followed by
                                                // ",2".
                                                if (ActivityCompat.checkSelfPermission(ClaimNewAccidentActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                                    Utilities.messageDialog(ClaimNewAccidentActivity.this, Config.TEXT_TITLE_WARNING, Config.TEXT_CALL_PHONE_NOT_AVAILABLE, Config.TEXT_BUTTON_CLOSE);
                                                } else {
                                                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ Config.PHONE_NO_SMK_CALL_CENTER+",2"));
                                                    startActivity(callIntent);
                                                }
                                            }
                                        })
                                        .setNegativeButton(Config.TEXT_BUTTON_CLOSE, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                         })
                                        .show()
                                        .findViewById(android.R.id.message));
                                // The message TextView is looked up on the dialog returned by
                                // show() so its text size can be enlarged.
                                textView.setTextSize(22.0f);
                            }
                        });
                    }
                    else {
                        Utilities.messageDialog(ClaimNewAccidentActivity.this, Config.TEXT_TITLE_WARNING, displayError, Config.TEXT_BUTTON_CLOSE);
                    }

                }
                else {
                    // Reached only when no error was set, so continueToSaveClaim is true here; the
                    // next step runs on the UI thread because it shows a dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            saveInsuranceInServer(continueToSaveClaim);
                        }
                    });
                }
                return null;
            }
        }.execute();
    }

    /**
     * Second step: posts the selected policy's fields to saveInsurance, stores the policy the
     * server returns, and continues to saveClaimInServer when the server confirmed and
     * continueToSaveClaim is true. Requires selectedInsuranceMod, else AssertionError.
     */
    private void saveInsuranceInServer(final boolean continueToSaveClaim) {
        if (selectedInsuranceMod == null) {
            throw new AssertionError("Invalid selectedInsuranceMod is being detected !!");
        }
        //------------------------------------------------------------------------------------
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Replaces the previous step's dialog with this step's waiting dialog.
        progressDialog = ProgressDialog.show(ClaimNewAccidentActivity.this, "", Config.TEXT_PLEASE_WAITING,true);
        //------------------------------------------------------------------------------------
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String displayError = null;
                boolean isUpdated = false;
                try {
                    HashMap<String, Object> hData = selectedInsuranceMod.convertToDataDict();
                    // The request body is the policy as refreshed by the check step.
                    String response = ConnectionHandler.saveInsuranceServiceRequest(sharedDataObject.tokenMessage, "saveInsurance", hData);
                    //---------------------------------------------------------------------------------
                    if (response == null || ("".equals(response))) {
                        displayError = Config.TEXT_CANT_CONNECT_SERVER;
                    }
                    else {
                        JSONObject tempObject = new JSONObject(response);
                        // Here result is read with getJSONObject, so a response without it throws
                        // and is reported as no connection.
                        JSONObject dataObject = tempObject.getJSONObject("result");
                        //---------------------------------------------------------------------------------
                        String status = tempObject.getString("status");
                        if (status == null || dataObject == null || ("SUCCESS".equals(status) == false)) {
                            if (tempObject.has("error_message")) {
                                displayError = tempObject.getString("error_message");
                            }
                            else {
                                displayError = Config.TEXT_CANT_CONNECT_SERVER;
                            }
                        }
                        else {
                            //---------------------------------------------------------------------------------
                            JSONObject customerInsuranceObject = dataObject.getJSONObject("customerInsurance");
                            // Stores the policy as returned by the server in the local insurance
                            // table.
                            CustomerInsuranceModel result = new CustomerInsuranceModel(customerInsuranceObject);
                            //--------------------------
                            SqlManager.getInstance().saveWithTable("t_customer_insurance", result.convertToDataDict());
                            //--------------------------
                            isUpdated = true;
                        }
                    }
                }
                catch (Exception e) {
                    displayError = Config.TEXT_CANT_CONNECT_SERVER;
                    e.printStackTrace();
                } finally {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                //------------------------------------------------------------------------------------
                if (displayError != null && !("").equals(displayError)) {
                    Utilities.messageDialog(ClaimNewAccidentActivity.this, Config.TEXT_TITLE_ERROR, displayError, Config.TEXT_BUTTON_CLOSE);
                }
                else {
                    if (isUpdated) {
                        if (continueToSaveClaim) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    saveClaimInServer();
                                }
                            });
                        }
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Third step: posts claimMod to saveClaim and adopts the returned claim, whose key replaces
     * claimId, claimMod and the header's claimId. It then copies list data into the photo rows and
     * stores them before saveClaimPhotoGroupInServer runs.
     */
    private void saveClaimInServer() {
        if (claimMod == null) {
            throw new AssertionError("Invalid claimMod is being detected !!");
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(ClaimNewAccidentActivity.this, "", Config.TEXT_PLEASE_WAITING,true);
        //--------------------------------------------------------------------------------------
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String displayError = null;
                boolean isUpdated = false;
                try {
                    String serviceName = "saveClaim";
                    HashMap<String, Object> hData = claimMod.convertToDataDict();
                    // The request body is the claim as filled by saveButtonDidClicked and
                    // saveClaimTemporaryData.
                    String response = ConnectionHandler.postImportServiceRequest(sharedDataObject.tokenMessage, serviceName, hData);
                    //---------------------------------------------------------------------------------
                    if (response == null || ("".equals(response))) {
                        displayError = Config.TEXT_CANT_CONNECT_SERVER;
                    }
                    else {
                        JSONObject tempObject = new JSONObject(response);
                        JSONObject dataObject = Utilities.getJSONObjectByAttribute(tempObject, "result");
                        //---------------------------------------------------------------------------------
                        String status = tempObject.getString("status");
                        if (status == null || dataObject == null || ("SUCCESS".equals(status) == false)) {
                            if (tempObject.has("error_message")) {
                                displayError = tempObject.getString("error_message");
                            } else {
                                displayError = Config.TEXT_CANT_CONNECT_SERVER;
                            }
                        }
                        else {
                            //---------------------------------------------------------------------------------
                            JSONObject claimObject = dataObject.getJSONObject("claim");
                            // The server copy is stored locally before the in-memory models are
                            // switched to its key.
                            ClaimModel result = new ClaimModel(claimObject);
                            //--------------------------
                            SqlManager.getInstance().saveWithTable("t_claim", result.convertToDataDict());
                            //--------------------------
                            claimId = result.claimId;
                            claimMod.claimId = result.claimId;
                            photoHeaderMod.claimId = result.claimId;
                            claimMod = result;
                            sharedDataObject.selectedClaimId = claimId;
                            sharedDataObject.saveLocalData();
                            //--------------------------
                            isUpdated = true;
                        }
                    }
                } catch (Exception e) {
                    displayError = Config.TEXT_CANT_CONNECT_SERVER;
                    e.printStackTrace();
                }
                //------------------------------------------------------------------------------------
                if (displayError != null && !(("").equals(displayError))) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    Utilities.messageDialog(ClaimNewAccidentActivity.this, Config.TEXT_TITLE_ERROR, displayError, Config.TEXT_BUTTON_CLOSE);
                }
                else {
                    if (isUpdated) {
                        // For each dirty list item, the row at the same index takes the header
                        // key, file name and note, which relies on the two lists being
                        // index-aligned; items past the end of photoDetailMods are skipped.
                        for (int i = 0; i < photoDetailArray.size(); i++) {
                            NewClaimPhotoModel temp = photoDetailArray.get(i);
                            if (temp == null || (temp.isDirty() == false)) {
                                continue;
                            }
                            if (i >= photoDetailMods.size()) {
                                continue;
                            }
                            ClaimPhotoDetailModel t = photoDetailMods.get(i);
                            t.claimPhotoHeaderId = photoHeaderMod.claimPhotoHeaderId;
                            t.photoFilename = temp.photoFileName;
                            t.photoNote = temp.photoNote;
                            t.photoCreatedDate = new Date();
                        }
                        //-----------------------------------------------------
                        SqlManager.getInstance().saveWithTable("t_claim_photo_header", photoHeaderMod.convertToDataDict());
                        // Only rows that are dirty and have a file name are written before the
                        // header is sent.
                        for (ClaimPhotoDetailModel t : photoDetailMods) {
                            if (t.isPhotoDirty() == false) {
                                continue;
                            }
                            if (t.photoFilename == null || ("".equals(t.photoFilename))) {
                                continue;
                            }
                            String claimFile = Config.APP_FILE_DIRECTORY + t.photoFilename;
                            File file = new File(claimFile);
                            //------------------------------------------------
                            SqlManager.getInstance().saveWithTable("t_claim_photo_detail", t.convertToDataDict());
                        }
                        //-----------------------------------------------------
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                saveClaimPhotoGroupInServer();
                            }
                        });
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Fourth step: sends the photo header with send_data_status set to completed, stores the
     * returned header, moves detail rows to the server's header key when it differs, then queues
     * each dirty row with a file name for upload. Requires claimMod and photoHeaderMod, else
     * AssertionError.
     */
    private void saveClaimPhotoGroupInServer() {
        if (claimMod == null) {
            throw new AssertionError("Invalid claimMod is being detected !!");
        }
        if (photoHeaderMod == null) {
            throw new AssertionError("Invalid photoHeaderMod is being detected !!");
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(ClaimNewAccidentActivity.this, "", Config.TEXT_PLEASE_WAITING,true);
        //--------------------------------------------------------------------------------------
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String displayError = null;
                boolean isUpdated = false;
                try {
                    HashMap<String, Object> hData = photoHeaderMod.convertToDataDict();
                    // The status is overridden only in the request map; photoHeaderMod keeps its
                    // own value until it is replaced by the server's copy.
                    hData.put("send_data_status", Config.SEND_DATA_STATUS_AS_COMPLETED);
                    JSONObject objData = new JSONObject(hData);
                    //-------------------------------------------------
                    HashMap<String, Object> claimPhotoGroupObject = new HashMap<>();
                    claimPhotoGroupObject.put("claim_photo_group", objData);
                    //-------------------------------------------------
                    String serviceName = "saveClaimPhotoGroup";
                    // This service takes the customer service name explicitly and receives the
                    // header wrapped under claim_photo_group.
                    String response = ConnectionHandler.postImportServiceRequest(sharedDataObject.tokenMessage, ConnectionHandler.SERVER_SERVICE_NAME_AS_CUSTOMER, serviceName, claimPhotoGroupObject);
                    //---------------------------------------------------------------------------------
                    if (response == null || ("".equals(response))) {
                        displayError = Config.TEXT_CANT_CONNECT_SERVER;
                    }
                    else {
                        JSONObject tempObject = new JSONObject(response);
                        JSONObject dataObject = Utilities.getJSONObjectByAttribute(tempObject, "result");
                        //---------------------------------------------------------------------------------
                        String status = Utilities.decodeJSONToString(tempObject, "status");
                        if (status == null || dataObject == null || ("SUCCESS".equals(status) == false)) {
                            // In this step the error text comes only from error_message, without
                            // the cannot-connect fallback of earlier steps.
                            displayError = Utilities.decodeJSONToString(tempObject, "error_message");
                        }
                        else {
                            //---------------------------------------------------------------------------------
                            JSONObject photoGroupObject = Utilities.getJSONObjectByAttribute(dataObject, "claim_photo_group");
                            ClaimPhotoHeaderModel result = new ClaimPhotoHeaderModel(photoGroupObject);
                            //--------------------------
                            int oldKey = photoHeaderMod.claimPhotoHeaderId;
                            int newKey = result.claimPhotoHeaderId;
                            //--------------------------
                            SqlManager.getInstance().saveWithTable("t_claim_photo_header",  result.convertToDataDict());
                            // Detail rows stored under the old header key are re-pointed to the
                            // new one; for example, rows under key 5 move to 523 before
                            // photoHeaderMod becomes the server copy.
                            if (newKey != oldKey) {
                                String sql = "update t_claim_photo_detail set fk_claim_photo_header_id = " + newKey + " where fk_claim_photo_header_id = " + oldKey + " ";
                                SqlManager.getInstance().executeWithSql(sql);
                            }
                            photoHeaderMod = result;
                            //--------------------------
                            isUpdated = true;
                        }
                    }
                }
                catch (Exception e) {
                    displayError = Config.TEXT_CANT_CONNECT_SERVER;
                    e.printStackTrace();
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                //------------------------------------------------------------------------------------
                if (isUpdated) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread: the queue is rebuilt from the database under
                            // the new header key, keeping dirty rows that have a file name. With
                            // an empty queue nothing is uploaded and the screen stays open.
                            photoForSavingArray.clear();
                            // Reading from storage picks up the header key written by the update
                            // above.
                            ClaimPhotoDetailModel[] models = ClaimDao.getClaimPhotoDetailsByPhotoHeaderId(photoHeaderMod.claimPhotoHeaderId);
                            for (int i = 0; i < models.length; i++) {
                                ClaimPhotoDetailModel t = models[i];
                                t.claimPhotoHeaderId = photoHeaderMod.claimPhotoHeaderId;
                                if (t.isPhotoDirty() == false) {
                                    continue;
                                }
                                if (t.photoFilename == null || ("".equals(t.photoFilename))) {
                                    continue;
                                }
                                String claimFile = Config.APP_FILE_DIRECTORY + t.photoFilename;
                                File file = new File(claimFile);
                                //------------------------------------------------
                                photoForSavingArray.add(t);
                            }
                            //---------------------------------------------------------------------------
                            if (photoForSavingArray != null && photoForSavingArray.size() > 0) {
                                // Records the total for the upload counter and starts with the
                                // head; each upload removes the head and starts the next.
                                totalOfUploadFiles = photoForSavingArray.size();
                                final ClaimPhotoDetailModel mFirstPhotoMod = photoForSavingArray.get(0);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        saveClaimPhotoItemInServer(mFirstPhotoMod);
                                    }
                                });
                            }
                        }
                    });
                }
                else {
                    // A failure shows the error on the UI thread and ends the chain.
                    final String mErrorMessage = displayError;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.messageDialog(ClaimNewAccidentActivity.this, Config.TEXT_TITLE_ERROR, mErrorMessage, Config.TEXT_BUTTON_CLOSE);
                        }
                    });
                }
                return null;
            }
        }.execute();
    }

    /**
     * Last step, one call per photo: uploads the row with its file as photo_file to
     * saveClaimPhotoItem, stores the returned row, and removes the temporary row when the server
     * assigned a new key. It must receive the current head of photoForSavingArray, since the head
     * is removed afterwards whatever the outcome.
     */
    private void saveClaimPhotoItemInServer(final ClaimPhotoDetailModel claimPhotoDetailMod) {
        if (claimPhotoDetailMod == null) {
            throw new AssertionError("Invalid claimPhotoDetailMod is being detected !!");
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Counter for the dialog: 5 queued with 3 still in the queue gives index 2, meaning two
        // uploads have finished.
        int uploadedIndex = (totalOfUploadFiles - photoForSavingArray.size());
        progressDialog = ProgressDialog.show(ClaimNewAccidentActivity.this, "", Config.TEXT_UPLOADING_DATA(totalOfUploadFiles, uploadedIndex),true);
        //--------------------------------------------------------------------------------------
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String displayError = null;
                boolean isUpdated = false;
                try {
                    // The request body is the row's own fields; the file is sent separately below.
                    HashMap<String, Object> hData = claimPhotoDetailMod.convertToDataDict();
                    //-----------------------------------------------------
                    HashMap<String, File> fileObject = new HashMap<>();
                    // No file part is sent when the row has no file name; the file is read from
                    // Config.APP_FILE_DIRECTORY by name.
                    if (claimPhotoDetailMod.photoFilename != null && ("".equals(claimPhotoDetailMod.photoFilename) == false)) {
                        String claimImg = Config.APP_FILE_DIRECTORY + claimPhotoDetailMod.photoFilename;
                        File file = new File(claimImg);
                        fileObject.put("photo_file", file);
                    }
                    //-----------------------------------------------------
                    String serviceName = "saveClaimPhotoItem";
                    String response = ConnectionHandler.saveClaimPhotoServiceRequest(sharedDataObject.tokenMessage, ConnectionHandler.SERVER_SERVICE_NAME_AS_CUSTOMER, serviceName, hData, fileObject);
                    //---------------------------------------------------------------------------------
                    if (response == null || ("".equals(response))) {
                        displayError = Config.TEXT_CANT_CONNECT_SERVER;
                    }
                    else {
                        JSONObject tempObject = new JSONObject(response);
                        JSONObject dataObject = Utilities.getJSONObjectByAttribute(tempObject, "result");
                        //---------------------------------------------------------------------------------
                        String status = Utilities.decodeJSONToString(tempObject, "status");
                        if (status == null || dataObject == null || ("SUCCESS".equals(status) == false)) {
                            displayError = Utilities.decodeJSONToString(tempObject, "error_message");
                        }
                        else {
                            //---------------------------------------------------------------------------------
                            JSONObject claimPhotoObject = Utilities.getJSONObjectByAttribute(dataObject, "claim_photo");
                            ClaimPhotoDetailModel result = new ClaimPhotoDetailModel(claimPhotoObject);
                            //--------------------------
                            int oldKey = claimPhotoDetailMod.claimPhotoDetailId;
                            int newKey = result.claimPhotoDetailId;
                            //--------------------------
                            if (result.photoImageURL != null && ("".equals(result.photoImageURL) == false)) {
                                // The returned image path is expanded to a full server URL; local
                                // path and name are carried over so the stored row still points at
                                // the file on the device.
                                result.photoImageURL = ConnectionHandler.GET_SERVER_IMAGE_URL(result.photoImageURL);
                            }
                            //--------------------------
                            result.photoFilepath = claimPhotoDetailMod.photoFilepath;
                            result.photoFilename = claimPhotoDetailMod.photoFilename;
                            //--------------------------
                            SqlManager.getInstance().saveWithTable("t_claim_photo_detail",  result.convertToDataDict());
                            //--------------------------
                            if (newKey != oldKey) {
                                HashMap<String, Object> fields = new HashMap<>();
                                fields.put("pk_claim_photo_detail_id", new Integer(oldKey));
                                fields.put("fk_claim_photo_header_id", new Integer(photoHeaderMod.claimPhotoHeaderId));
                                SqlManager.getInstance().deleteWithTable("t_claim_photo_detail", fields);
                            }
                            //--------------------------
                            isUpdated = true;
                        }
                    }
                }
                catch (Exception e) {
                    displayError = Config.TEXT_CANT_CONNECT_SERVER;
                    e.printStackTrace();
                }
                //------------------------------------------------------------------------------------
                if (photoForSavingArray != null && photoForSavingArray.size() > 0) {
                    // The head is removed after every attempt, successful or not, so a failed
                    // photo is not retried in this run.
                    photoForSavingArray.remove(0);
                }
                // Only the first failure is recorded; its message, or the cannot-connect text when
                // it has none, is what the user sees at the end.
                if (isUpdated == false && isUploadDidFailed == false) {
                    isUploadDidFailed = true;
                    uploadFailedMsg = (displayError != null && ("".equals(displayError) == false)) ? displayError : Config.TEXT_CANT_CONNECT_SERVER;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Continues with the next queued photo; when the queue is empty it
                        // finishes: after any failure it shows the first error and stays,
                        // otherwise it clears leftovers and opens the completion screen.
                        if (photoForSavingArray != null && photoForSavingArray.size() > 0) {
                            ClaimPhotoDetailModel mPhotoDetailMod = photoForSavingArray.get(0);
                            saveClaimPhotoItemInServer(mPhotoDetailMod);
                        }
                        else {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            if (isUploadDidFailed) {
                                Utilities.messageDialog(ClaimNewAccidentActivity.this, Config.TEXT_TITLE_ERROR, uploadFailedMsg, Config.TEXT_BUTTON_CLOSE);
                            }
                            else {
                                // Deletes this header's rows that still hold negative keys, which
                                // are slots never replaced by a server row.
                                String sql = "delete from t_claim_photo_detail where pk_claim_photo_detail_id < 0 and fk_claim_photo_header_id = " + photoHeaderMod.claimPhotoHeaderId;
                                SqlManager.getInstance().executeWithSql(sql);
                                // Removes the temporary claim and photo header records kept under
                                // the fixed temporary keys.
                                ClaimDao.deleteClaimByKey(Config.KEY_TEMP_CLAIM_ID);
                                ClaimDao.deleteClaimPhotoHeaderByKey(Config.KEY_TEMP_PHOTO_HEADER_ID);
                                //--------------------------------------------------------------------------------------
                                Intent intent = new Intent(ClaimNewAccidentActivity.this, ClaimNewAccidentCompletedActivity.class);
                                startActivity(intent);
                                //--------------------------------------------------------------------------------------
                                finish();
                            }
                        }
                    }
                });
                return null;
            }
        }.execute();
    }
}
