/*
 * Runs the screen where a customer fills in an accident claim. It loads the claim, its photo
 * header and up to 15 photo slots from the local SQL tables, shows the slots as list rows, fills a
 * slot from the camera and writes every change back locally through saveClaimTemporaryData.
 * Submitting starts a chain of background tasks, and each one starts the next on the UI thread.
 * The chain checks the policy on the server, saves the insurance, saves the claim, saves the photo
 * group, and then uploads the changed photos one at a time before opening the completed screen.
 * The application-wide SharedDataObject carries state in and out: the hParameter map, the selected
 * claim and header ids, the camera slot position and the photo path in parameter5. onCreate reads
 * these back, and onActivityResult falls back to them. One progressDialog field is replaced at
 * each step, and totalOfUploadFiles, isUploadDidFailed and uploadFailedMsg track the upload queue.
 */
package galnenix.com.smk.speedapp.activity;

import android.Manifest;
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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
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

public class ClaimEditAccidentActivity extends AppCompatActivity {

    /**
     * Claim key, read from sharedDataObject.selectedClaimId in onCreate. It is replaced by the id
     * the server returns in saveClaimInServer and is published back to shared data by
     * saveClaimTemporaryData.
     */
    private int claimId;
    /**
     * Photo header key, read from sharedDataObject.selectedClaimPhotoHeaderId. New placeholder
     * slots and the shared header id take this value, while the server steps use
     * photoHeaderMod.claimPhotoHeaderId, which can change after saveClaimPhotoGroupInServer.
     */
    private int photoGroupId;
    /**
     * Parsed from the string stored under "isEditing" in hParameter, so a missing entry or any
     * text other than "true" gives false. saveClaimTemporaryData writes it back as a string.
     */
    private boolean isEditing;

    /**
     * Index into photoDetailMods of the slot the camera is filling. createImageFile sets it, and
     * onActivityResult overwrites it with sharedDataObject.selectedPhotoItemPosition.
     */
    private int currentPhotoPosition;
    /**
     * Path of the empty JPEG prepared for the camera. The same path is also kept in
     * sharedDataObject.parameter5, and onActivityResult uses that copy when this field is null or
     * empty.
     */
    private String currentPhotoPath;

    /**
     * Application object cast from getApplicationContext(). Shared ids, parameters, the token, the
     * customer id and the camera settings are read from and written to it throughout.
     */
    SharedDataObject sharedDataObject;

    /**
     * Policy the claim is filed under. It is set only in onCreate from claimMod.insuranceId,
     * because refreshView disables the policy views. Saving is refused while it is null.
     */
    CustomerInsuranceModel selectedInsuranceMod;
    /**
     * Customer policies whose type, derived from the policy number, equals
     * Config.POLICY_TYPE_VOLUNTEER_1. onCreate fills it once.
     */
    ArrayList<CustomerInsuranceModel> insuranceMods;

    /**
     * Adapter rebuilt by every refreshView call over photoDetailArray.
     */
    NewClaimPhotoListAdapter newClaimPhotoAdapter;
    /**
     * Row models for the list, one per slot at the same index as photoDetailMods. Their isDirty
     * flag decides which photos count as taken when saving and which notes and filenames go back
     * to the slots in saveClaimInServer.
     */
    ArrayList<NewClaimPhotoModel> photoDetailArray;
    /**
     * Upload queue. saveClaimPhotoGroupInServer fills it, and saveClaimPhotoItemInServer sends and
     * removes its head on each call until it is empty.
     */
    ArrayList<ClaimPhotoDetailModel> photoForSavingArray;

    /**
     * Claim being edited. It comes from hParameter, else the database, else a new blank claim, and
     * saveClaimInServer replaces it with the server's copy.
     */
    ClaimModel claimMod;
    /**
     * Photo header for photoGroupId. saveClaimPhotoGroupInServer replaces it with the server's
     * header.
     */
    ClaimPhotoHeaderModel photoHeaderMod;
    /**
     * Photo slots: stored details plus generated placeholders up to 15, sorted by descending
     * detail id. Every position used by the list, the camera and the notes indexes this order.
     */
    ArrayList<ClaimPhotoDetailModel> photoDetailMods;

    /**
     * Number of photos queued when uploading began. Together with the remaining queue size it
     * gives the progress count in saveClaimPhotoItemInServer.
     */
    private int totalOfUploadFiles;
    /**
     * Set by the first failed photo upload and not cleared until the next save attempt. It decides
     * whether the chain ends on the completed screen or on an error dialog.
     */
    private boolean isUploadDidFailed;
    /**
     * Message of the first failed upload. Later failures do not overwrite it while
     * isUploadDidFailed is already true.
     */
    private String uploadFailedMsg;

    /**
     * The only progress dialog of the screen. Each server step dismisses any existing one before
     * showing its own.
     */
    ProgressDialog progressDialog;

    /**
     * Location source for photo coordinates. onCreate and onResume create it, and onActivityResult
     * asks it for a location when a photo arrives.
     */
    GPSTracker mGPSTracker;

    /**
     * Request code for the camera intent. onActivityResult handles results for this code only.
     */
    public static int REQUEST_CAMERA_TAG = 1;

    // Outlets
    @BindView(R.id.textview_select_policy)
    TextView mSelectPolicyText;
    /**
     * ButterKnife binds these outlets in onCreate. The policy text and image are disabled in
     * refreshView, so the policy cannot be changed on this screen.
     */
    @BindView(R.id.imageview_select_policy)
    ImageView mSelectPolicyImage;
    /**
     * Accident place. The save button requires it to be non-empty.
     */
    @BindView(R.id.textview_location)
    EditText mPlaceText;
    /**
     * Accident description. The save button requires it to be non-empty.
     */
    @BindView(R.id.textview_description)
    EditText mDescriptionText;
    /**
     * List of photo slot rows. getClaimPhotoViewItemByPosition reads its visible children to
     * update a row's image in place.
     */
    @BindView(R.id.photolist)
    ListView mPhotoList;
    /**
     * Save button. refreshView enables it and sets its image, and a click runs
     * saveButtonDidClicked.
     */
    @BindView(R.id.claimbutton)
    ImageView mSaveButton;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy before the activity uses it, so that views
        // inflated later get the library's font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Builds the screen state in a fixed order. The shared parameters come first, then the
     * filtered policies and the claim (from parameters, else the database, else new). The claim's
     * policy and the photo header (database, else new) follow. Last come the photo slots, padded
     * to 15 and sorted before refreshView turns them into rows, and the location check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clear garbage first, as the other entry points here do before they handle images.
        super.onCreate(savedInstanceState);
        // Code here
        Utilities.clearGarbageCollection();

        // bind must follow setContentView, because it looks up the outlet ids in the inflated
        // layout.
        setContentView(R.layout.activity_claim_edit_accident);
        // Outlets are null until this call, so nothing above touches the views.
        ButterKnife.bind(this);

        // Provide global application access
        sharedDataObject = (SharedDataObject) getApplicationContext();

        // Initial SQL Manager
        SqlManager.getInstance(getApplicationContext());

        // Set the Data Context
        selectedInsuranceMod = null;
        claimMod = null;
        photoHeaderMod = null;
        photoDetailMods = new ArrayList<ClaimPhotoDetailModel>();
        insuranceMods = new ArrayList<CustomerInsuranceModel>();
        photoDetailArray = new ArrayList<NewClaimPhotoModel>();
        photoForSavingArray = new ArrayList<ClaimPhotoDetailModel>();

        totalOfUploadFiles = 0;
        isUploadDidFailed = false;
        uploadFailedMsg = null;

        // Get context from parameters
        claimMod = (ClaimModel) sharedDataObject.hParameter.get("claimMod");
        // Whatever header is passed here is always overwritten further down by the database lookup
        // by photoGroupId.
        photoHeaderMod = (ClaimPhotoHeaderModel) sharedDataObject.hParameter.get("photoHeaderMod");

        // The cast expects the String that saveClaimTemporaryData stores, and a missing key yields
        // false.
        isEditing = Boolean.parseBoolean((String) sharedDataObject.hParameter.get("isEditing"));

        // Both ids come from shared data, so they are 0 when the close menu or a fresh start has
        // reset them.
        claimId = sharedDataObject.selectedClaimId;
        photoGroupId = sharedDataObject.selectedClaimPhotoHeaderId;

        // Restores the camera slot position saved by openCameraAtPosition.
        currentPhotoPosition = sharedDataObject.selectedPhotoItemPosition;

        // Get insurance docs
        CustomerInsuranceModel insuranceDocs[] = CustomerDao.getInsurancesByCustomerId(sharedDataObject.customerId);

        // A null or empty result leaves insuranceMods empty.
        if (insuranceDocs != null && insuranceDocs.length > 0) {

            for (CustomerInsuranceModel insuranceDoc : insuranceDocs) {

                // Check and add only voluntary insurance
                String policyType = SpeedAppUtil.getPolicyTypeFromPolicyNo(insuranceDoc.policyNo);

                // Keeps only policies whose derived type equals the voluntary constant, and drops
                // all others.
                if (Config.POLICY_TYPE_VOLUNTEER_1.equals(policyType)) {
                    insuranceMods.add(insuranceDoc);
                }
            }
        }

        // A claim passed from a previous screen wins, and the database is used only when none was
        // passed.
        if (claimMod == null) {
            claimMod = ClaimDao.getClaimByKey(claimId);
        }

        // No claim exists yet, so a blank normal claim is created in new status with the shared
        // customer id.
        if (claimMod == null) {
            claimMod = new ClaimModel();
            claimMod.claimId = claimId;
            claimMod.customerId = sharedDataObject.customerId;
            claimMod.claimType = Config.CLAIM_TYPE_NORMAL;
            claimMod.claimStatus = Config.CLAIM_STATUS_AS_NEW;
            // selectedInsuranceMod is still null at this point, so this always sets insuranceId to
            // 0.
            claimMod.insuranceId = (selectedInsuranceMod != null)?selectedInsuranceMod.insuranceId:0;
            claimMod.surveyorId = 0;
            claimMod.reportNo = "";
            claimMod.claimNo = "";
            claimMod.claimDescription = "";
            claimMod.claimPlace = "";
            claimMod.recordStatus = Config.RECORD_STATUS_ACTIVE;
            claimMod.recordCreatedDate = new Date();
        }

        // The policy is resolved from the claim. An insuranceId of 0 leaves it null, and saving
        // then fails the policy check.
        if (selectedInsuranceMod == null && claimMod.insuranceId != 0) {
            selectedInsuranceMod = CustomerDao.getInsuranceByKey(claimMod.insuranceId);
        }

        // Copies the resolved policy id back into the claim so both agree.
        if (selectedInsuranceMod != null) {
            claimMod.insuranceId = selectedInsuranceMod.insuranceId;
        }

        // Always reloaded by photoGroupId, and a new header is built only when the database has
        // none.
        photoHeaderMod = ClaimDao.getClaimPhotoHeaderByKey(photoGroupId);

        if (photoHeaderMod == null) {
            // Prepare the photo header data
            preparePhotoHeaderData();
        }

        // Forces the header key to photoGroupId, even for a header loaded from the database.
        photoHeaderMod.claimPhotoHeaderId = photoGroupId;

        // Get list of photo detail
        ClaimPhotoDetailModel photoDocs[] = ClaimDao.getClaimPhotoDetailsByPhotoHeaderId(photoHeaderMod.claimPhotoHeaderId);
        // The array is read without a null check, so the DAO must return an array, possibly empty.
        // Stored details are added first, and preparePhotoDetailData then pads after them.
        for (int i = 0; i < photoDocs.length; i++) {
            photoDetailMods.add(photoDocs[i]);
        }

        // Prepare the photo detail data
        preparePhotoDetailData();

        // Sort the photo array
        Collections.sort(photoDetailMods, new Comparator<ClaimPhotoDetailModel>() {
            // Orders higher ids first and never returns 0. Example: stored ids 12 and 5 plus
            // placeholders 19 and 18 sort to 19, 18, 12, 5. Sorting happens after padding, so
            // placeholder and stored slots interleave by id.
            public int compare(ClaimPhotoDetailModel obj1, ClaimPhotoDetailModel obj2)
            {
                // Sort by photo detail id descending
                return (obj1.claimPhotoDetailId > obj2.claimPhotoDetailId) ? -1:1;
            }
        });

        // Set the view data
        refreshView();

        // Initial the location manager
        mGPSTracker = new GPSTracker(getApplicationContext(), this);

        // Check if location is available
        if(mGPSTracker.canGetLocation()) {
            // A location is available, so continuous updates stop now. onActivityResult later
            // calls getLocation when a photo arrives.
            mGPSTracker.stopUpdatingLocation();
        }
        else {
            // Ask user to enable GPS/Wifi
            mGPSTracker.showLocationSettingsAlert();
        }
    }

    /**
     * Sets the title and, when a working tracker already exists, replaces it with a fresh
     * GPSTracker. Any exception is swallowed, so location trouble never stops the screen from
     * resuming.
     */
    @Override
    public void onResume() {
        // Methods
        super.onResume();

        // Set the title only when class is visible
        getSupportActionBar().setTitle(getResources().getString(R.string.page_claim_edit_accident)); // Set title

        // Initial the location manager
        try {
            // Check if enabled and not null
            if (mGPSTracker != null && mGPSTracker.canGetLocation()) {

                // The tracker from onCreate is discarded and a new one is built. When onCreate's
                // tracker could not get a location, this block is skipped entirely.
                mGPSTracker = new GPSTracker(getApplicationContext(), this);

                // Check if location is available
                if (mGPSTracker.canGetLocation()) {
                    // Same rule as onCreate: stop updates if a location is available, otherwise
                    // show the settings prompt.
                    mGPSTracker.stopUpdatingLocation();
                } else {
                    // Ask user to enable GPS/Wifi
                    mGPSTracker.showLocationSettingsAlert();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Closes the shared SqlManager on every pause, including the pause caused by launching the
     * camera. Later saves go through SqlManager.getInstance() again.
     */
    @Override
    protected void onPause() {
        // Methods
        super.onPause();

        // Close the database
        SqlManager.getInstance().close();
    }

    // Overriding Methods

    // Options Menu methods
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns true so the menu is always shown.
        super.onPrepareOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clears first so that re-creating the menu does not add the items twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_create_claim_activity, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Info item opens the info popup.
            case R.id.action_info:
                infoButtonDidClicked();
                return true;
            // Close item asks for confirmation, and only "yes" resets the shared state and leaves.
            case R.id.action_close:

                new AlertDialog.Builder(this)
                        .setTitle(Config.TEXT_TITLE_CONFIRM)
                        .setMessage(Config.TEXT_CONFIRM_EXIT_PAGE)
                        .setCancelable(false)
                        .setPositiveButton(Config.TEXT_BUTTON_YES, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Reset the shared data
                                sharedDataObject.selectedClaimId = 0;
                                sharedDataObject.selectedClaimPhotoHeaderId = 0;
                                sharedDataObject.selectedPhotoItemPosition = 0;

                                // Removes claimMod, photoHeaderMod and isEditing, so onCreate will
                                // load from the database or create new models next time.
                                sharedDataObject.hParameter.clear();

                                // finishActivity(0) finishes any child started for result with
                                // request code 0, and finish() then closes this screen.
                                finishActivity(0);
                                finish();
                            }
                        })
                        .setNegativeButton(Config.TEXT_BUTTON_NO, null).show();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Permission check before get image from camera
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Handles the permission request made by openCameraAtPosition.
        switch (requestCode) {
            case Config.REQUEST_CODE_ASK_PERMISSION:
                // Only a denial of the first permission is reported. On a grant nothing else
                // happens here, so the user has to tap the photo slot again to open the camera.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission denied !!",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    // Event Methods
    @OnClick(R.id.claimbutton)
    public void saveButtonDidClicked() {

        // Close all keyboards out
        closeAllKeyboards();

        // Collect the photos that were taken
        ArrayList<NewClaimPhotoModel> photoArray = new ArrayList<NewClaimPhotoModel>();
        // Counts taken photos, where a row counts only when its model isDirty. Null rows are
        // skipped.
        for (int i = 0; i < photoDetailArray.size(); i++) {

            NewClaimPhotoModel photoMod = photoDetailArray.get(i);
            if (photoMod != null && photoMod.isDirty()) {
                photoArray.add(photoMod);
            }
        }

        // The policy label text is read only so it can be quoted in the confirmation message.
        String description = Utilities.nullToStr(mDescriptionText.getText().toString());
        String place = Utilities.nullToStr(mPlaceText.getText().toString());
        String text = Utilities.nullToStr(mSelectPolicyText.getText().toString());

        String errorMessage = null;

        // Validation for take photo
        if (photoArray.size() < 3) {
            // The checks run in this order and each one overwrites errorMessage, so only the last
            // failing check is shown. A missing policy outranks an empty description, which
            // outranks an empty place, which outranks fewer than 3 photos. Example: 2 photos and
            // an empty place show only the place warning.
            errorMessage = Config.TEXT_INPUT_FIELD_WARNING("\u0e23\u0e39\u0e1b\u0e20\u0e32\u0e1e\u0e2d\u0e22\u0e48\u0e32\u0e07\u0e19\u0e49\u0e2d\u0e22 3 \u0e23\u0e39\u0e1b");
        }

        // Validation for place
        if (place == null || "".equals(place)) {
            errorMessage = Config.TEXT_INPUT_FIELD_WARNING("\u0e23\u0e32\u0e22\u0e25\u0e30\u0e40\u0e2d\u0e35\u0e22\u0e14\u0e2a\u0e16\u0e32\u0e19\u0e17\u0e35\u0e48\u0e40\u0e01\u0e34\u0e14\u0e40\u0e2b\u0e15\u0e38");
        }

        // Check and save Description
        if (description == null || "".equals(description)) {
            errorMessage = Config.TEXT_INPUT_FIELD_WARNING("\u0e23\u0e32\u0e22\u0e25\u0e30\u0e40\u0e2d\u0e35\u0e22\u0e14\u0e2d\u0e38\u0e1a\u0e31\u0e15\u0e34\u0e40\u0e2b\u0e15\u0e38");
        }

        // Check and select insurance doc
        if (selectedInsuranceMod == null) {
            errorMessage = Config.TEXT_INPUT_FIELD_WARNING("\u0e40\u0e25\u0e02\u0e17\u0e35\u0e48\u0e01\u0e23\u0e21\u0e18\u0e23\u0e23\u0e21\u0e4c");
        }

        // Drops pending Crouton messages before new feedback is shown.
        Crouton.cancelAllCroutons();

        // Reset the claim data for upload
        totalOfUploadFiles = 0;
        // Resets the upload tracking on each attempt so that an earlier failed upload does not
        // block this one.
        isUploadDidFailed = false;
        uploadFailedMsg = null;

        // Check and confirm
        if (!sharedDataObject.isInternetAvailable()) {
            // Connectivity is checked before the validation result, so an offline user sees only
            // the network warning, even with empty fields.
            Crouton.makeText(this, Config.TEXT_NOT_CONNECTED_TO_NETWORK_WARNING, Style.ALERT).show();
        }
        else if (errorMessage != null && !"".equals(errorMessage)) {

            // A validation error shows a modal dialog, and nothing is saved.
            new AlertDialog.Builder(ClaimEditAccidentActivity.this)
                    .setTitle(Config.TEXT_TITLE_ERROR)
                    .setMessage(errorMessage)
                    .setCancelable(false)
                    .setNegativeButton(Config.TEXT_BUTTON_CLOSE, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        else {

            // Update the claim
            claimMod.insuranceId = selectedInsuranceMod.insuranceId;
            // selectedInsuranceMod is non-null here because the policy check passed.
            // saveClaimTemporaryData reads description and place from the views again, so both
            // copies match.
            claimMod.claimDescription = description;
            claimMod.claimPlace = place;
            claimMod.recordChangedDate = new Date();

            // Update the photo header
            photoHeaderMod.recordChangedDate = new Date();

            // Save the temporary claim
            saveClaimTemporaryData();

            // Prepare the confirmation message
            String alertMessage = "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e22\u0e37\u0e19\u0e22\u0e31\u0e19\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e40\u0e04\u0e25\u0e21\n\u0e21\u0e35\u0e23\u0e32\u0e22\u0e25\u0e30\u0e40\u0e2d\u0e35\u0e22\u0e14 \u0e14\u0e31\u0e07\u0e19\u0e35\u0e49\n"
                    + text
                    + "\n\u0e21\u0e35\u0e23\u0e32\u0e22\u0e01\u0e32\u0e23\u0e23\u0e39\u0e1b\u0e16\u0e48\u0e32\u0e22\u0e17\u0e31\u0e49\u0e07\u0e2b\u0e21\u0e14 "
                    + photoArray.size() + " \u0e23\u0e39\u0e1b";

            // The claim is already saved locally before the user confirms. Choosing close keeps
            // that local save and sends nothing to the server.
            new AlertDialog.Builder(ClaimEditAccidentActivity.this)
                    .setTitle(Config.TEXT_TITLE_CONFIRM)
                    .setMessage(alertMessage)
                    .setCancelable(false)
                    .setPositiveButton(Config.TEXT_BUTTON_YES, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // Starts the server chain. The call returns once the task is started,
                            // and the dialog is then dismissed while the chain shows its own
                            // progress dialog.
                            checkingInsuranceInServer();

                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton(Config.TEXT_BUTTON_CLOSE, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
        }
    }

    // Custom Methods
    public void refreshView() {

        // Set the default fields
        mDescriptionText.setText(Utilities.nullToStr(claimMod.claimDescription));
        // Fills the form from claimMod, then rebuilds the rows from photoDetailMods and resets
        // which controls are enabled.
        mPlaceText.setText(Utilities.nullToStr(claimMod.claimPlace));

        // The label shows the policy number with the registration number in parentheses. It is
        // left unchanged when no policy is selected.
        if (selectedInsuranceMod != null) {
            mSelectPolicyText.setText(
                    "\u0e01\u0e23\u0e21\u0e18\u0e23\u0e23\u0e21\u0e4c : " + selectedInsuranceMod.policyNo + " (" + selectedInsuranceMod.registrationNo + ")");
        }

        // Set the new array
        photoDetailArray.clear();

        // One row per slot, in the sorted slot order.
        for (int i = 0; i < photoDetailMods.size(); i++) {

            ClaimPhotoDetailModel mod = photoDetailMods.get(i);

            // The row title is the 1-based position followed by the description of the slot's
            // photo type. Example: index 2 gives "3. " plus that description.
            int photoNumber = i + 1;
            String title = photoNumber + ". " + SpeedAppUtil.getPhototypeDescByCode(mod.photoType);

            NewClaimPhotoModel newPhotoMod = new NewClaimPhotoModel();
            newPhotoMod.title = title;
            newPhotoMod.photoNote = Utilities.nullToStr(mod.photoNote);
            newPhotoMod.userInteractionEnabled = true;
            // Only the filename is carried into the row, not the path. The row's policyNo is left
            // empty.
            newPhotoMod.photoFileName = Utilities.nullToStr(mod.photoFilename);
            newPhotoMod.policyNo = "";

            photoDetailArray.add(newPhotoMod);
        }

        // Create the adapter
        newClaimPhotoAdapter = new NewClaimPhotoListAdapter(this, photoDetailArray);
        // The new adapter replaces the old one, so any previous row views are rebuilt from
        // photoDetailArray.
        mPhotoList.setAdapter(newClaimPhotoAdapter);

        // The list height is adjusted from its children only when there is at least one row.
        if (mPhotoList.getCount() > 0) {
            Utilities.justifyListViewHeightBasedOnChildren(mPhotoList);
        }

        // Policy selection stays disabled, and only description, place and save are editable.
        mSelectPolicyText.setEnabled(false);
        mSelectPolicyImage.setEnabled(false);
        mDescriptionText.setEnabled(true);
        mPlaceText.setEnabled(true);
        mSaveButton.setEnabled(true);
        mSaveButton.setImageResource(R.drawable.misc_create_claim_button);
    }

    /**
     * Shows the info popup without a title bar. Touches outside do not close it, only the close
     * button does.
     */
    public void infoButtonDidClicked() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_myclaim_info);
        // Outside touches are ignored, so the close button below is the in-dialog way out.
        dialog.setCanceledOnTouchOutside(false);

        // Set the close button
        ImageView closeButton = (ImageView) dialog.findViewById(R.id.close_button);

        closeButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Stores a note for the slot at position in both the slot and its row, then writes everything
     * to the local tables. A position past the end of photoDetailMods throws AssertionError.
     */
    public void savePhotoNoteAtPosition(int position, String photoNote) {

        // Only photoDetailMods is bounds-checked. photoDetailArray has the same length because
        // refreshView builds one row per slot.
        if (photoDetailMods.size() > position) {
            photoDetailMods.get(position).photoNote = Utilities.nullToStr(photoNote);
            photoDetailArray.get(position).photoNote = Utilities.nullToStr(photoNote);

            // Save the data
            saveClaimTemporaryData();
        }
        else {
            // Out-of-range positions fail loudly instead of being ignored.
            throw new AssertionError("Invalid position is being detected !!");
        }
    }

    /**
     * Opens a camera app to fill the slot at position. The steps are: check the runtime
     * permissions, pick a camera package, create the target file, then start the capture for
     * result. Any failed step stops without starting the camera.
     */
    public void openCameraAtPosition(int position) {

        // Close all keyboards out
        closeAllKeyboards();

        Utilities.clearGarbageCollection();

        // Check and request permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Define the require permission
            String[] requestPermissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            };

            // Check for permissions
            boolean hasAllPermissions = true;
            // Stops at the first permission not granted. One missing permission is enough to
            // request all three again.
            for (String permission: requestPermissions) {

                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    hasAllPermissions = false;
                    break;
                }
            }

            // Check and request permissions
            if (!hasAllPermissions) {
                // Returns without opening the camera, and onRequestPermissionsResult does not
                // retry.
                requestPermissions(requestPermissions, Config.REQUEST_CODE_ASK_PERMISSION);
                return;
            }
        }

        // Check and get the package name of camera
        String cameraPackageName = sharedDataObject.cameraPackageName;

        // The camera package cached in shared data is preferred, and the default from Utilities is
        // used only when the cache is empty.
        if (cameraPackageName == null || "".equals(cameraPackageName)) {

            // Get the package name from default
            cameraPackageName = Utilities.getDefaultCameraPackage(this);
        }

        // With no camera package at all, an error dialog is shown and nothing is launched.
        if (cameraPackageName == null || "".equals(cameraPackageName)) {
            Utilities.messageDialog(this, Config.TEXT_TITLE_ERROR, Config.TEXT_CAMERA_NOT_AVAILABLE, Config.TEXT_BUTTON_CLOSE);
        }
        else {

            // Save the photo position
            sharedDataObject.selectedPhotoItemPosition = position;
            // Position and package are saved to shared data and persisted before launch, and
            // onActivityResult reads the position back from there.
            sharedDataObject.cameraPackageName = cameraPackageName;
            sharedDataObject.saveLocalData();

            // Create new intent in order to request the camera
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Set the intent package
            if (cameraPackageName != null && !"".equals(cameraPackageName)) {
                // Pins the intent to that camera app. If the app cannot handle the intent,
                // resolveActivity returns null and nothing is launched.
                intent.setPackage(cameraPackageName);
            }

            // Looking for camera activity
            if (intent.resolveActivity(getPackageManager()) != null) {

                File photoFile = null;
                try {
                    // createImageFile also records currentPhotoPath and parameter5. On IOException
                    // only the stack trace is printed, and the camera is not started.
                    photoFile = createImageFile(position);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    ex.printStackTrace();
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // From Android M onward the file is passed as a content URI from the
                    // FileProvider authority "<package>.provider", and earlier versions pass a
                    // plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        Uri photoURI = FileProvider.getUriForFile(this,
                                getApplicationContext().getPackageName() + ".provider",
                                photoFile);

                        // EXTRA_OUTPUT asks the camera to write the full image into the prepared
                        // file.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    }

                    // Requests JPEG output through the "outputFormat" extra.
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    // The result arrives in onActivityResult with REQUEST_CAMERA_TAG.
                    startActivityForResult(intent, REQUEST_CAMERA_TAG);

                    Utilities.clearGarbageCollection();
                }
            }
        }

    }

    /**
     * Creates an empty, uniquely named JPEG for the slot at position under
     * Config.APP_FILE_DIRECTORY and records it as the current photo target. An invalid position
     * throws AssertionError, and file errors throw IOException.
     */
    public File createImageFile(int position) throws IOException {

        if (photoDetailMods.size() > position) {

            ClaimPhotoDetailModel mod = photoDetailMods.get(position);

            // Create an image file name
            String timeStamp = Utilities.getDateStringFormatFromDate(new Date(), "yyyyMMddHHmmss");
            // The slot id's absolute value is padded to at least 4 digits. Example: id -7 gives
            // "0007" and id 12345 gives "12345".
            String itemId = String.format("%04d", Math.abs(mod.claimPhotoDetailId));

            // The name is prefix, then a yyyyMMddHHmmss timestamp, then the id. createTempFile
            // appends its own unique digits before ".jpg", so two captures in the same second
            // still get different files.
            String imageFileName = Config.PREFIX_CLAIM_IMAGE + timeStamp + itemId;

            File storageDir = new File(Config.APP_FILE_DIRECTORY);

            // mkdir creates only the last directory level. If the directory still does not exist,
            // createTempFile throws IOException, which openCameraAtPosition catches.
            if (!storageDir.exists()) {
                storageDir.mkdir();
            }

            // Creates the file on disk immediately, so a cancelled capture leaves an empty file
            // behind.
            File image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            // Remember the photo position and file path
            currentPhotoPosition = position;
            // The path is kept both in this instance and in shared data, and onActivityResult
            // falls back to the shared copy when the field is empty.
            currentPhotoPath = new String(image.getPath());
            sharedDataObject.parameter5 = new String(image.getPath());

            return image;

        }
        else {
            // Same bounds rule as savePhotoNoteAtPosition.
            throw new AssertionError("Invalid position is being detected !!");
        }

    }

    // Override onActivityResult method for run as forResult
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Processes a camera result: it resolves the file, then decodes it at the configured size,
        // fixes rotation, scales, overwrites the file as JPEG and updates the slot. The result is
        // saved locally even when the slot cannot be updated.
        super.onActivityResult(requestCode, resultCode, data);

        // Clean the garbage collection
        Utilities.clearGarbageCollection();

        // Check the requestCode
        if (requestCode == REQUEST_CAMERA_TAG) {

            // Only RESULT_OK continues. A cancelled capture leaves the slot unchanged and the
            // empty prepared file on disk.
            if (resultCode == RESULT_OK) {

                String fileName;

                // Copy the returned image into the prepared file
                if (data != null) {

                    // When the result carries a data URI that resolves to a file path, that file
                    // is copied over the prepared target. Otherwise the prepared file is used as
                    // the camera wrote it through EXTRA_OUTPUT.
                    Uri selectedImage = data.getData();

                    if (selectedImage != null)  {

                        // An unresolvable URI gives a null or empty path, and the copy is then
                        // skipped.
                        String selectedImagePath = Utilities.getFilePathFromURI(this, selectedImage);

                        if (selectedImagePath != null && !"".equals(selectedImagePath)) {

                            // Copy selected file
                            File sourceFile = new File(selectedImagePath);
                            // The copy target is the prepared file from createImageFile, so a null
                            // currentPhotoPath here depends on the shared fallback applied below.
                            File destinationFile = new File(currentPhotoPath);

                            Utilities.copyFile(sourceFile, destinationFile);
                        }
                    }
                }

                // Get resize configuration
                int sizes[] = sharedDataObject.getResizeImageDimension();
                // sizes holds two dimensions. The decode passes sizes[0] and sizes[1] in that
                // order, and the scale step maps width to sizes[1] and height to sizes[0].
                int compressQuality = sharedDataObject.getResizeImageQuality();

                // Fall back to the stored photo path
                fileName = (currentPhotoPath == null || "".equals(currentPhotoPath)) ? (String)sharedDataObject.parameter5 : currentPhotoPath;
                // The position always comes from shared data, written before launch, while the
                // path falls back to parameter5 only when the field is empty.
                currentPhotoPosition = sharedDataObject.selectedPhotoItemPosition;
                currentPhotoPath = fileName;

                // Resize the image
                Bitmap photoBitmap = SpeedAppUtil.getResizedBitmap(sizes[0], sizes[1], currentPhotoPath);

                // A failed decode ends here: the slot is not updated and nothing is saved.
                if (photoBitmap == null) {
                    return;
                }

                // Rotate bitmap in order to fix camera orientation
                try {
                    // Rotates by the reported orientation in degrees, and 0 or less means no
                    // rotation. Example: 90 turns a 4000x3000 bitmap into 3000x4000. A failure
                    // keeps the unrotated bitmap.
                    int orientation = Utilities.getCameraPhotoOrientation(currentPhotoPath);
                    if (orientation > 0) {
                        Matrix matrix = new Matrix();
                        matrix.setRotate(orientation);
                        photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // try to scale the bitmap
                try {

                    // Fits the bitmap into a sizes[1]-wide by sizes[0]-high box while keeping its
                    // aspect ratio. Example: sizes {800, 600} with a 3000x4000 bitmap gives scale
                    // min(600/3000, 800/4000) = 0.2, so the result is 600x800. Smaller bitmaps are
                    // scaled up the same way.
                    Matrix matrix = new Matrix();
                    matrix.setRectToRect(
                        new RectF(0, 0, photoBitmap.getWidth(), photoBitmap.getHeight()),
                        new RectF(0, 0, sizes[1], sizes[0]),
                        Matrix.ScaleToFit.CENTER);

                    // Filtering is on for smoother scaling. If this throws, the rotated bitmap is
                    // kept at its decoded size.
                    photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Write the bitmap to file
                FileOutputStream fos = null;

                try {

                    // Overwrites the captured file with the processed JPEG at the configured
                    // quality. The finally block closes the stream even when compress throws.
                    fos = new FileOutputStream(currentPhotoPath);
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, fos);

                } catch (Exception e) {

                    e.printStackTrace();
                }  finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                Utilities.clearGarbageCollection();

                // The slot is updated only for a valid position. The file has already been
                // rewritten either way.
                if (photoDetailMods != null && photoDetailMods.size() > currentPhotoPosition) {

                    File photoFile = new File(currentPhotoPath);
                    String photoFileName = photoFile.getName();
                    String photoFilePath = photoFile.getPath();

                    // Find the photo mod
                    ClaimPhotoDetailModel photoDetailMod = photoDetailMods.get(currentPhotoPosition);

                    // The slot stores the bare file name, the full path, and the same path as its
                    // image URL.
                    photoDetailMod.photoFilename = photoFileName;
                    photoDetailMod.photoFilepath = photoFilePath;
                    photoDetailMod.photoImageURL = currentPhotoPath;
                    photoDetailMod.photoCreatedDate = new Date();
                    photoDetailMod.photoStatus = Config.PHOTO_STATUS_AS_POSITION_NONE;

                    // Record dates are filled only when missing, so a re-taken photo keeps its
                    // original creation date.
                    if (photoDetailMod.recordCreatedDate == null) {
                        photoDetailMod.recordCreatedDate = new Date();
                    }

                    if (photoDetailMod.recordChangedDate == null) {
                        photoDetailMod.recordChangedDate = new Date();
                    }

                    // Update the location
                    if (mGPSTracker != null && mGPSTracker.canGetLocation()) {

                        // A null location makes getLatitude throw. The exception is caught, and
                        // the slot keeps its previous coordinates. Updates are stopped afterwards
                        // in every case.
                        try {

                            Location location = mGPSTracker.getLocation();

                            photoDetailMod.photoLatitude = location.getLatitude();
                            photoDetailMod.photoLongitude = location.getLongitude();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            try {
                                mGPSTracker.stopUpdatingLocation();
                            } catch (Exception ex) {
                            }
                        }
                    }

                    // The row model also gets the filename. saveClaimInServer later copies it back
                    // into the slot for rows whose model isDirty.
                    photoDetailArray.get(currentPhotoPosition).photoFileName = photoFileName;
                    // The row's image is set in place rather than rebuilding the adapter.
                    View photoItem = getClaimPhotoViewItemByPosition(currentPhotoPosition);

                    if (photoItem != null) {

                        ImageView photoImg = (ImageView) photoItem.findViewById(R.id.photo);

                        if (photoImg != null && photoBitmap != null) {
                            photoImg.setImageBitmap(photoBitmap);
                        }
                    }
                }

                // Save the temporary data
                saveClaimTemporaryData();
            }

        }

    }

    /**
     * Returns the view for a row. Example: first visible position 3 with 4 children covers
     * positions 3 to 6, so position 5 returns child 2.
     */
    public View getClaimPhotoViewItemByPosition(int position)
    {
        if (mPhotoList == null) return null;

        // first visible position
        int firstVisiblePosition = mPhotoList.getFirstVisiblePosition();

        // Calculate the last visible position
        int lastVisiblePosition = firstVisiblePosition + mPhotoList.getChildCount() - 1;

        // Only rows currently shown have a child view in the list.
        if (position >= firstVisiblePosition && position <= lastVisiblePosition)
        {
            return mPhotoList.getChildAt(position - firstVisiblePosition);
        }
        else
        {
            // An off-screen row gets a view built by the adapter with no recycled view, which is
            // not one of the list's children.
            return mPhotoList.getAdapter().getView(position, null, mPhotoList); } }

    // Private Methods
    private void preparePhotoHeaderData() {

        // A customer id of 0 is rejected with AssertionError before any header is built.
        if (sharedDataObject.customerId == 0) {
            throw new AssertionError("Invalid customerId is being detected !!");
        }

        // Builds a new header only when none was loaded. It uses photoGroupId and claimId with new
        // send status and active record status.
        if (photoHeaderMod == null) {

            photoHeaderMod = new ClaimPhotoHeaderModel();
            photoHeaderMod.claimPhotoHeaderId = photoGroupId;
            photoHeaderMod.claimId = claimId;
            photoHeaderMod.claimPhotoNote = "";
            photoHeaderMod.claimPhotoCreatedDate = new Date();
            photoHeaderMod.sendDataStatus = Config.SEND_DATA_STATUS_AS_NEW;
            photoHeaderMod.recordStatus = Config.RECORD_STATUS_ACTIVE;
            photoHeaderMod.recordCreatedDate = new Date();
        }
    }

    /**
     * Pads photoDetailMods to 15 unsaved slots by type index: 0 is the car license number, 1 is
     * the driver document, and 2 to 14 are damage. Example: 4 stored details add indexes 4 to 14,
     * which gives 11 damage placeholders. With 15 or more stored details nothing is added.
     */
    private void preparePhotoDetailData() {

        if (sharedDataObject.customerId == 0) {
            throw new AssertionError("Invalid customerId is being detected !!");
        }

        // Get current length
        int photoListLength = photoDetailMods.size();

        // Check and limit 15 photos
        if (15 - photoDetailMods.size() > 0) {

            String detailTypeArray[] = {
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

            // Placeholder ids count down from the value the DAO returns and are decremented before
            // use. Example: 100 gives 99, 98, 97 and so on.
            int currentItemId = ClaimDao.getNextClaimPhotoDetailId();

            // Starts at the current size, so stored details keep the first type positions and only
            // the missing tail is filled.
            for (int i = photoListLength; i < detailTypeArray.length; i++) {

                currentItemId--;
                String photoType = detailTypeArray[i];

                ClaimPhotoDetailModel docMod = new ClaimPhotoDetailModel();
                docMod.claimPhotoHeaderId = photoGroupId;
                docMod.claimPhotoDetailId = currentItemId;
                docMod.photoType = photoType;
                docMod.recordStatus = Config.RECORD_STATUS_ACTIVE;

                photoDetailMods.add(docMod);
            }
        }
    }

    /**
     * Writes the claim, the header and every slot, placeholders included, to the local tables. It
     * then republishes claimMod, photoHeaderMod, isEditing and the two ids in shared data, which
     * onCreate reads back. A null model throws AssertionError before anything is written.
     */
    private void saveClaimTemporaryData() {

        if (claimMod == null) {
            throw new AssertionError("Invalid claimMod is being detected !!");
        }

        if (photoHeaderMod == null) {
            throw new AssertionError("Invalid photoHeaderMod is being detected !!");
        }

        if (photoDetailMods == null) {
            throw new AssertionError("Invalid photoDetailMods is being detected !!");
        }

        // Prepare the description and Place
        String description = Utilities.nullToStr(mDescriptionText.getText().toString());
        String place = Utilities.nullToStr(mPlaceText.getText().toString());

        // The claim's policy id follows the selected policy when one is set, and otherwise stays
        // unchanged.
        if (selectedInsuranceMod != null) {
            claimMod.insuranceId = selectedInsuranceMod.insuranceId;
        }

        claimMod.claimDescription = description;
        claimMod.claimPlace = place;

        // Gives the header a creation date if it has none, before it is written.
        if (photoHeaderMod.claimPhotoCreatedDate == null) {
            photoHeaderMod.claimPhotoCreatedDate = new Date();
        }

        // Tables are written in order: claim, header, then each slot.
        SqlManager.getInstance().saveWithTable("t_claim", claimMod.convertToDataDict());
        SqlManager.getInstance().saveWithTable("t_claim_photo_header", photoHeaderMod.convertToDataDict());

        for (ClaimPhotoDetailModel photoMod: photoDetailMods) {
            SqlManager.getInstance().saveWithTable("t_claim_photo_detail", photoMod.convertToDataDict());
        }

        // Save to shared object
        HashMap<String, Object> parameters = sharedDataObject.hParameter;

        // A null map is replaced. The following clear removes any other keys stored there, leaving
        // only the three written below.
        if (parameters == null) {
            parameters = new HashMap<String, Object>();
        }

        parameters.clear();

        parameters.put("claimMod", claimMod);
        parameters.put("photoHeaderMod", photoHeaderMod);
        // Stored as a string to match the parse in onCreate.
        parameters.put("isEditing", String.valueOf(isEditing));

        sharedDataObject.hParameter = parameters;

        // Publishes the current claim id, which is the server's id once saveClaimInServer has run,
        // along with photoGroupId.
        sharedDataObject.selectedClaimId = claimId;
        sharedDataObject.selectedClaimPhotoHeaderId = photoGroupId;
    }

    /**
     * Hides the soft keyboard for both text fields. The null checks cover calls made before the
     * outlets are bound.
     */
    private void closeAllKeyboards() {

        // Get the input method manager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (mDescriptionText != null)
            imm.hideSoftInputFromWindow(mDescriptionText.getWindowToken(), 0);

        if (mPlaceText != null)
            imm.hideSoftInputFromWindow(mPlaceText.getWindowToken(), 0);
    }

    /**
     * First server step. It sends the selected policy number and customer id to "checkInsurance",
     * stores the first returned policy into selectedInsuranceMod and t_customer_insurance, and
     * warns when that policy is out of date or canceled. If there is no error it moves on to
     * saveInsuranceInServer, passing true only when a policy was returned and stored.
     */
    private void checkingInsuranceInServer() {

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = ProgressDialog.show(ClaimEditAccidentActivity.this, "", Config.TEXT_CHECKING_DATA, true);

        // Read on the UI thread before the task starts, so the background work uses this fixed
        // value.
        final String policyNo = Utilities.nullToStr(selectedInsuranceMod.policyNo);

        // All network and database work runs in doInBackground. Results are passed to the UI
        // thread with runOnUiThread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                String errorMessage = null;
                boolean isShowWarning = false;
                boolean continueToSaveClaim = false;
                TempPolicyLicenseModel policyInfo = null;

                try {

                    HashMap<String, Object> parameters = new HashMap<>();

                    parameters.put("enter_text", Utilities.nullToStr(policyNo));
                    parameters.put("fk_customer_id", new Integer(sharedDataObject.customerId));

                    // An empty or null response is treated as a connection failure.
                    String responseText = ConnectionHandler.postExportServiceRequest(sharedDataObject.tokenMessage, "checkInsurance", parameters);

                    // Verify response text
                    if (responseText == null || "".equals(responseText)) {
                        errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    } else {

                        // Create results object
                        JSONObject jsonResponse = new JSONObject(responseText);
                        JSONObject result = Utilities.getJSONObjectByAttribute(jsonResponse, "result");
                        // getString throws when "status" is missing, and the catch below turns
                        // that into the connection error message.
                        String status = jsonResponse.getString("status");

                        if (status != null && result != null && "SUCCESS".equals(status)) {

                            JSONArray policies = Utilities.getJSONArrayByAttribute(result, "policies");

                            // Only the first policy in the "policies" array is used. An empty
                            // array leaves policyInfo null.
                            if (policies != null && policies.length() > 0) {

                                // Get first object
                                JSONObject objectData = policies.getJSONObject(0);

                                // Set the policy info
                                policyInfo = new TempPolicyLicenseModel(objectData);
                            }

                            if (policyInfo != null) {

                                // Check and warning if the insurance was expiry.
                                Date mDate = Calendar.getInstance().getTime();
                                // A policy counts as expired when it starts after now or ended
                                // before now. Example: an end date of yesterday sets isExpiry. A
                                // null bound is not checked.
                                boolean isExpiry = false;

                                if (policyInfo.effectedFromDate != null && policyInfo.effectedFromDate.after(mDate)) {
                                    isExpiry = true;
                                }

                                if (policyInfo.effectedToDate != null && policyInfo.effectedToDate.before(mDate)) {
                                    isExpiry = true;
                                }

                                // Expired and canceled or withdrawn policies get the same warning
                                // text and set isShowWarning, which selects the dialog with the
                                // call button below.
                                if (isExpiry) {
                                    errorMessage = Config.TEXT_INSURANCE_CANCELED_WARNING;
                                    isShowWarning = true;

                                } else if (Config.POLICY_STATUS_CANCELED.equals(policyInfo.policyStatus)
                                        || Config.POLICY_STATUS_WITHDAWN.equals(policyInfo.policyStatus)) {
                                    errorMessage = Config.TEXT_INSURANCE_CANCELED_WARNING;
                                    isShowWarning = true;
                                }
                            }
                        } else {
                            // A non-success status uses the server's error_message when present,
                            // and otherwise the connection error text.
                            errorMessage = jsonResponse.has("error_message") ? jsonResponse.getString("error_message") : Config.TEXT_CANT_CONNECT_SERVER;
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                }

                // Update policy status
                if (policyInfo != null) {

                    // Even an expired or canceled policy is written to t_customer_insurance with
                    // the server's status. Only the continue flag depends on whether an error was
                    // found.
                    try {

                        // Update the selected insurance object
                        selectedInsuranceMod.policyStatus = policyInfo.policyStatus;
                        selectedInsuranceMod.policyExpiredDate = policyInfo.effectedToDate;
                        selectedInsuranceMod.campaignFlag = policyInfo.campaignFlag;
                        selectedInsuranceMod.campaignDescription = policyInfo.campaignDescription;

                        // Update the status
                        selectedInsuranceMod.recordStatus = Config.RECORD_STATUS_ACTIVE;
                        selectedInsuranceMod.recordCreatedDate = new Date();
                        selectedInsuranceMod.recordChangedDate = new Date();

                        // Save to t_customer_insurance
                        SqlManager.getInstance().saveWithTable(
                                "t_customer_insurance", selectedInsuranceMod.convertToDataDict());

                        // Continue saving the claim only when the policy is valid
                        if (errorMessage == null || "".equals(errorMessage)) {
                            // True only when a policy was returned and no warning was raised.
                            continueToSaveClaim = true;
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // A failure while updating or storing becomes the connection error, and
                        // the chain stops.
                        errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    }
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // Show the error or continue
                if (errorMessage != null && !"".equals(errorMessage)) {
                    // Warnings get a dialog with a call button built on the UI thread. Other
                    // errors go straight to Utilities.messageDialog from this method.
                    if (isShowWarning) {

                        final String mErrorMessage = errorMessage;

                        runOnUiThread(new Runnable() {
                            public void run() {

                                AlertDialog dialog = new AlertDialog.Builder(ClaimEditAccidentActivity.this)
                                        .setTitle(Config.TEXT_TITLE_WARNING)
                                        .setMessage(mErrorMessage)
                                        .setCancelable(false)
                                        .setPositiveButton(Config.TEXT_BUTTON_CALL_CENTER, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                dialog.dismiss();

                                                // Check for callPhone permissions
                                                if (ActivityCompat.checkSelfPermission(ClaimEditAccidentActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                                                    // Without the CALL_PHONE permission only a message
                                                    // is shown, and no permission request is made.
                                                    Utilities.messageDialog(ClaimEditAccidentActivity.this,
                                                            Config.TEXT_TITLE_WARNING,
                                                            Config.TEXT_CALL_PHONE_NOT_AVAILABLE, Config.TEXT_BUTTON_CLOSE);
                                                    return;
                                                }

                                                // ACTION_CALL dials at once. The URI is the
                                                // configured number with ",2" appended.
                                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Config.PHONE_NO_SMK_CALL_CENTER + ",2"));
                                                startActivity(intent);
                                            }
                                        })
                                        .setNegativeButton(Config.TEXT_BUTTON_CLOSE, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();

                                // Set the text size message
                                TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
                                // The message view is looked up after show(), once the dialog has
                                // built it, and its text size is set to 22sp.
                                messageText.setTextSize(22);
                            }
                        });

                    } else {

                        // Show alert window
                        Utilities.messageDialog(ClaimEditAccidentActivity.this,
                                Config.TEXT_TITLE_WARNING,
                                errorMessage, Config.TEXT_BUTTON_CLOSE);
                    }

                } else {

                    // Save the insurance in server
                    final boolean isContinue = continueToSaveClaim;
                    // No error, so the chain continues on the UI thread. When the server returned
                    // no policy, errorMessage is still empty but the flag is false, so only the
                    // insurance is saved and the claim is not sent.
                    runOnUiThread(new Runnable() {
                        public void run() {

                            // Save the insurance in server
                            saveInsuranceInServer(isContinue);
                        }
                    });
                }

                return null;
            }
        }.execute();
    }

    /**
     * Second server step. It posts selectedInsuranceMod to "saveInsurance" and stores the returned
     * record locally. It starts saveClaimInServer only when the save succeeded and
     * continueToSaveClaim is true. A null policy throws AssertionError.
     */
    private void saveInsuranceInServer(final boolean continueToSaveClaim) {

        if (selectedInsuranceMod == null) {
            throw new AssertionError("Invalid selectedInsuranceMod is being detected !!");
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = ProgressDialog.show(ClaimEditAccidentActivity.this, "", Config.TEXT_PLEASE_WAITING, true);

        // isFinished and errorMessage belong to this task instance and are set only inside
        // doInBackground.
        new AsyncTask<Void, Void, Void>() {
            boolean isFinished = false;
            String errorMessage = null;

            @Override
            protected Void doInBackground(Void... params) {

                try {

                    HashMap<String, Object> map = selectedInsuranceMod.convertToDataDict();

                    String responseText = ConnectionHandler.saveInsuranceServiceRequest(sharedDataObject.tokenMessage, "saveInsurance", map);

                    // Verify response text
                    if (responseText == null || "".equals(responseText)) {
                        errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    } else {

                        // Create results object
                        JSONObject jsonResponse = new JSONObject(responseText);
                        // Missing "result" or "status" makes getJSONObject or getString throw, and
                        // the catch maps that to the connection error.
                        JSONObject result = jsonResponse.getJSONObject("result");
                        String status = jsonResponse.getString("status");

                        if (status != null && result != null && "SUCCESS".equals(status)) {

                            JSONObject customerInsurance = result.getJSONObject("customerInsurance");

                            // The server's record is what gets stored. selectedInsuranceMod itself
                            // is not replaced.
                            CustomerInsuranceModel insuranceMod = new CustomerInsuranceModel(customerInsurance);

                            // Save to object
                            SqlManager.getInstance().saveWithTable("t_customer_insurance", insuranceMod.convertToDataDict());

                            isFinished = true;
                            errorMessage = null;

                        } else {
                            errorMessage = jsonResponse.has("error_message") ? jsonResponse.getString("error_message") : Config.TEXT_CANT_CONNECT_SERVER;
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                }

                // On error the dialog is closed, the message is shown, and the chain ends here
                // without sending the claim.
                if (errorMessage != null && !"".equals(errorMessage)) {

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    Utilities.messageDialog(ClaimEditAccidentActivity.this,
                            Config.TEXT_TITLE_ERROR,
                            errorMessage, Config.TEXT_BUTTON_CLOSE);
                    return null;
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // A successful insurance save with a false flag ends the chain here with no
                // further message.
                if (isFinished && continueToSaveClaim) {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Call for save claim in server
                            saveClaimInServer();
                        }
                    });
                }

                return null;
            }
        }.execute();
    }

    /**
     * Third server step. It posts claimMod to "saveClaim" and stores the returned claim. The
     * claim's new id goes into this screen, the header and shared data. Filenames and notes from
     * changed rows are copied back to their slots and saved, and then saveClaimPhotoGroupInServer
     * starts.
     */
    private void saveClaimInServer() {

        if (claimMod == null) {
            throw new AssertionError("Invalid claimMod is being detected !!");
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = ProgressDialog.show(ClaimEditAccidentActivity.this, "", Config.TEXT_PLEASE_WAITING, true);

        new AsyncTask<Void, Void, Void>() {
            boolean isFinished = false;
            String errorMessage = null;

            @Override
            protected Void doInBackground(Void... params) {

                try {

                    HashMap<String, Object> map = claimMod.convertToDataDict();

                    String responseText = ConnectionHandler.postImportServiceRequest(sharedDataObject.tokenMessage, "saveClaim", map);

                    // Verify response text
                    if (responseText == null || "".equals(responseText)) {
                        errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    } else {

                        // Create results object
                        JSONObject jsonResponse = new JSONObject(responseText);
                        JSONObject result = jsonResponse.getJSONObject("result");
                        String status = jsonResponse.getString("status");

                        if (status != null && result != null && "SUCCESS".equals(status)) {

                            JSONObject claim = result.getJSONObject("claim");

                            // This local variable shadows the field, so the field is reached
                            // through ClaimEditAccidentActivity.this below.
                            ClaimModel claimMod = new ClaimModel(claim);

                            // Save to object
                            SqlManager.getInstance().saveWithTable("t_claim", claimMod.convertToDataDict());

                            // Replace the new claim Id
                            claimId = claimMod.claimId;
                            // The old claim object and the header take the new id before the field
                            // is replaced, so the photo group is sent under the server's claim id.
                            ClaimEditAccidentActivity.this.claimMod.claimId = claimMod.claimId;
                            ClaimEditAccidentActivity.this.photoHeaderMod.claimId = claimMod.claimId;
                            ClaimEditAccidentActivity.this.claimMod = claimMod;

                            // Save to shared object
                            sharedDataObject.selectedClaimId = claimMod.claimId;
                            // Persists the new selected claim id so later screens and restarts see
                            // the server id.
                            sharedDataObject.saveLocalData();

                            isFinished = true;
                            errorMessage = null;

                        } else {
                            errorMessage = jsonResponse.has("error_message") ? jsonResponse.getString("error_message") : Config.TEXT_CANT_CONNECT_SERVER;
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                }

                if (errorMessage != null && !"".equals(errorMessage)) {

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    Utilities.messageDialog(ClaimEditAccidentActivity.this,
                            Config.TEXT_TITLE_ERROR,
                            errorMessage, Config.TEXT_BUTTON_CLOSE);
                    return null;
                }

                if (isFinished) {

                    // For each row model that isDirty, copies the filename and note to the slot at
                    // the same index and sets the slot's header id. The index is bounds-checked
                    // against photoDetailMods.
                    for (int i = 0; i < photoDetailArray.size(); i++) {

                        NewClaimPhotoModel newPhotoMod = photoDetailArray.get(i);

                        if (newPhotoMod != null && newPhotoMod.isDirty()) {
                            if (i < photoDetailMods.size()) {

                                ClaimPhotoDetailModel mod = photoDetailMods.get(i);

                                mod.claimPhotoHeaderId = photoHeaderMod.claimPhotoHeaderId;
                                mod.photoFilename = newPhotoMod.photoFileName;
                                mod.photoNote = newPhotoMod.photoNote;
                            }
                        }
                    }

                    // Update the header Mod
                    SqlManager.getInstance().saveWithTable("t_claim_photo_header", photoHeaderMod.convertToDataDict());

                    // Save all photo details
                    for (ClaimPhotoDetailModel photoMod: photoDetailMods) {

                        // Only slots that report isPhotoDirty and have a filename are written
                        // again here. The rest keep their earlier local save.
                        if (photoMod.isPhotoDirty()
                                && photoMod.photoFilename != null && !"".equals(photoMod.photoFilename)) {

                            String filePath = Config.APP_FILE_DIRECTORY + photoMod.photoFilename;
                            final File docFile = new File(filePath);

                            // Save to object
                            SqlManager.getInstance().saveWithTable("t_claim_photo_detail", photoMod.convertToDataDict());
                        }
                    }

                    // The next step runs on the UI thread because it creates a ProgressDialog
                    // before starting its own task.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Call for saveClaimPhotoGroupInServer
                            saveClaimPhotoGroupInServer();
                        }
                    });
                }

                return null;
            }
        }.execute();
    }

    /**
     * Fourth server step. It sends the header to "saveClaimPhotoGroup" marked as completed and
     * stores the server's header. When the id changed, it re-points the local details to the new
     * id. It then reloads the details and queues those to upload, and an empty queue ends the
     * chain silently.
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

        progressDialog = ProgressDialog.show(ClaimEditAccidentActivity.this, "", Config.TEXT_PLEASE_WAITING, true);

        new AsyncTask<Void, Void, Void>() {
            boolean isFinished = false;
            String errorMessage = null;

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // Puts the document to a HashMap
                    HashMap<String, Object> map = photoHeaderMod.convertToDataDict();

                    // Override to completed status
                    map.put("send_data_status", Config.SEND_DATA_STATUS_AS_COMPLETED);

                    // Create JSONObject from the HashMap
                    JSONObject claimPhotoGroupMod = new JSONObject(map);

                    // Create to the parameters
                    HashMap<String, Object> parameters = new HashMap<String, Object>();
                    // The header is sent as a nested JSON object under "claim_photo_group". The
                    // completed status is set only in this map, and photoHeaderMod's own field is
                    // not changed.
                    parameters.put("claim_photo_group", claimPhotoGroupMod);

                    // This call names the customer service explicitly, unlike the claim step's
                    // call.
                    String responseText = ConnectionHandler.postImportServiceRequest(sharedDataObject.tokenMessage, ConnectionHandler.SERVER_SERVICE_NAME_AS_CUSTOMER, "saveClaimPhotoGroup", parameters);

                    // Verify response text
                    if (responseText == null || "".equals(responseText)) {
                        errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    } else {

                        // Create results object
                        JSONObject jsonResponse = new JSONObject(responseText);
                        JSONObject result = Utilities.getJSONObjectByAttribute(jsonResponse, "result");
                        // Uses decodeJSONToString and getJSONObjectByAttribute here, where the
                        // earlier steps call getString and getJSONObject directly.
                        String status = Utilities.decodeJSONToString(jsonResponse, "status");

                        if (status != null && result != null && "SUCCESS".equals(status)) {

                            JSONObject claimPhotoGroup = Utilities.getJSONObjectByAttribute(result, "claim_photo_group");

                            ClaimPhotoHeaderModel groupMod = new ClaimPhotoHeaderModel(claimPhotoGroup);

                            int oldGroupId = photoHeaderMod.claimPhotoHeaderId;

                            // Insert or update to PhotoHeaderMod
                            SqlManager.getInstance().saveWithTable("t_claim_photo_header", groupMod.convertToDataDict());

                            // When the server assigns a new header id, all local details under the
                            // old id are moved with a direct UPDATE. Example: old id 4 and new id
                            // 57 move every row with header 4 to header 57.
                            if (groupMod.claimPhotoHeaderId != oldGroupId)
                            {
                                // Update t_claim_photo_detail foreign key
                                String updateSql = "update t_claim_photo_detail set fk_claim_photo_header_id = "
                                        + groupMod.claimPhotoHeaderId
                                        + " where fk_claim_photo_header_id = "
                                        + oldGroupId + " ";

                                // Save in sql
                                SqlManager.getInstance().executeWithSql(updateSql);
                            }

                            // From here on photoHeaderMod, not photoGroupId, carries the server's
                            // header id.
                            photoHeaderMod = groupMod;

                            isFinished = true;
                            errorMessage = null;

                        } else {
                            errorMessage = Utilities.decodeJSONToString(jsonResponse, "error_message");
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // The queue is rebuilt from the database, so it contains the re-pointed header id.
                if (isFinished) {

                    runOnUiThread(new Runnable() {
                        public void run() {

                            // Reset photo for saving array
                            photoForSavingArray.clear();

                            // Reload t_claim_photo_detail
                            ClaimPhotoDetailModel photoMods[] = ClaimDao.getClaimPhotoDetailsByPhotoHeaderId(photoHeaderMod.claimPhotoHeaderId);

                            // Get all photos that need to upload
                            for (int i = 0; i < photoMods.length; i++) {

                                ClaimPhotoDetailModel photoDetailMod = photoMods[i];

                                // Set the current header id
                                photoDetailMod.claimPhotoHeaderId = photoHeaderMod.claimPhotoHeaderId;

                                // Queues only details that report isPhotoDirty and have a
                                // filename. Each one gets the current header id first.
                                if (photoDetailMod.isPhotoDirty()
                                        && photoDetailMod.photoFilename != null && !"".equals(photoDetailMod.photoFilename)) {

                                    String filePath = Config.APP_FILE_DIRECTORY + photoDetailMod.photoFilename;
                                    final File docFile = new File(filePath);

                                    photoForSavingArray.add(photoDetailMod);
                                }
                            }

                            // totalOfUploadFiles fixes the progress total. An empty queue ends the
                            // chain here, with no dialog and no navigation.
                            if (photoForSavingArray != null && photoForSavingArray.size() > 0) {

                                totalOfUploadFiles = photoForSavingArray.size();
                                final ClaimPhotoDetailModel mClaimPhotoDetailMod = photoForSavingArray.get(0);

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Call for saveClaimPhotoItemInServer
                                        saveClaimPhotoItemInServer(mClaimPhotoDetailMod);
                                    }
                                });
                            }
                        }
                    });
                }
                else {

                    // Failures are shown on the UI thread with whatever message was decoded.
                    final String mErrorMessage = errorMessage;

                    runOnUiThread(new Runnable() {
                        public void run() {

                            // Show alert window
                            Utilities.messageDialog(ClaimEditAccidentActivity.this,
                                    Config.TEXT_TITLE_ERROR,
                                    mErrorMessage, Config.TEXT_BUTTON_CLOSE);
                        }
                    });
                }

                return null;
            }
        }.execute();
    }

    /**
     * Last server step, one photo per call. It uploads the queue head with its file under
     * "photo_file", stores the server's record, deletes the old local row if the id changed, then
     * removes the head and calls itself for the next item. After the last item it cleans up and
     * opens the completed screen, but only if no upload failed.
     */
    private void saveClaimPhotoItemInServer(final ClaimPhotoDetailModel mClaimPhotoDetailMod) {

        if (mClaimPhotoDetailMod == null) {
            throw new AssertionError("Invalid claimPhotoDetailMod is being detected !!");
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // round is the number already processed. Example: 5 queued with 3 left gives round 2 of 5.
        int round = totalOfUploadFiles - photoForSavingArray.size();
        String message = Config.TEXT_UPLOADING_DATA(totalOfUploadFiles, round);

        progressDialog = ProgressDialog.show(ClaimEditAccidentActivity.this, "", message, true);

        new AsyncTask<Void, Void, Void>() {
            boolean isFinished = false;
            String errorMessage = null;

            @Override
            protected Void doInBackground(Void... params) {

                try {

                    // Puts the data to a HashMap
                    HashMap<String, Object> map = mClaimPhotoDetailMod.convertToDataDict();

                    // Create and set the file
                    HashMap<String, File> files = new HashMap<>();

                    // The file is resolved from the filename under Config.APP_FILE_DIRECTORY, not
                    // from photoFilepath. With no filename the request is sent without a file.
                    if (mClaimPhotoDetailMod.photoFilename != null && !"".equals(mClaimPhotoDetailMod.photoFilename)) {

                        String filePath = Config.APP_FILE_DIRECTORY + mClaimPhotoDetailMod.photoFilename;
                        final File docFile = new File(filePath);

                        files.put("photo_file", docFile);
                    }

                    String responseText = ConnectionHandler.saveClaimPhotoServiceRequest(
                            sharedDataObject.tokenMessage, ConnectionHandler.SERVER_SERVICE_NAME_AS_CUSTOMER, "saveClaimPhotoItem", map, files);

                    // Verify response text
                    if (responseText == null || "".equals(responseText)) {
                        errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    } else {

                        // Create results object
                        JSONObject jsonResponse = new JSONObject(responseText);
                        JSONObject result = Utilities.getJSONObjectByAttribute(jsonResponse, "result");
                        String status = Utilities.decodeJSONToString(jsonResponse, "status");

                        if (status != null && result != null && "SUCCESS".equals(status)) {

                            JSONObject claimPhotoObject = Utilities.getJSONObjectByAttribute(result, "claim_photo");

                            ClaimPhotoDetailModel claimPhotoMod = new ClaimPhotoDetailModel(claimPhotoObject);

                            // Keep the old photo detail id
                            int oldClaimId = mClaimPhotoDetailMod.claimPhotoDetailId;

                            // Update the images data
                            if (claimPhotoMod.photoImageURL != null && !"".equals(claimPhotoMod.photoImageURL)) {
                                // The returned image path is passed through
                                // ConnectionHandler.GET_SERVER_IMAGE_URL before being stored.
                                claimPhotoMod.photoImageURL = ConnectionHandler.GET_SERVER_IMAGE_URL(claimPhotoMod.photoImageURL);
                            }

                            // The server record keeps the local file path and name, so the stored
                            // row still points at the file on the device.
                            claimPhotoMod.photoFilepath = mClaimPhotoDetailMod.photoFilepath;
                            claimPhotoMod.photoFilename = mClaimPhotoDetailMod.photoFilename;

                            // Insert or Update the photo details
                            SqlManager.getInstance().saveWithTable("t_claim_photo_detail", claimPhotoMod.convertToDataDict());

                            // A new server id leaves the old local row behind, so it is deleted by
                            // its old id and the current header id.
                            if (claimPhotoMod.claimPhotoDetailId != oldClaimId) {

                                map = new HashMap<String, Object>();

                                map.put("pk_claim_photo_detail_id", new Integer(oldClaimId));
                                map.put("fk_claim_photo_header_id", new Integer(photoHeaderMod.claimPhotoHeaderId));

                                // Remove the temporary photo record
                                SqlManager.getInstance().deleteWithTable("t_claim_photo_detail", map);
                            }

                            errorMessage = null;
                            isFinished = true;

                        } else {
                            errorMessage = Utilities.decodeJSONToString(jsonResponse, "error_message");
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                }

                // Remove object anyway
                if (photoForSavingArray != null && photoForSavingArray.size() > 0) {
                    // The head is removed whether or not the upload succeeded, so one failure does
                    // not stall the queue. Failed items are not retried.
                    photoForSavingArray.remove(0);
                }

                if (!isFinished) {

                    // Only the first failure is recorded, and its message is the one shown at the
                    // end.
                    if (!isUploadDidFailed) {
                        isUploadDidFailed = true;
                        uploadFailedMsg = (errorMessage != null && !"".equals(errorMessage)) ? errorMessage : Config.TEXT_CANT_CONNECT_SERVER;
                    }
                }

                runOnUiThread(new Runnable() {
                    public void run() {

                        // Items remain, so the next upload starts on the UI thread and shows an
                        // updated progress count.
                        if (photoForSavingArray != null && photoForSavingArray.size() > 0) {

                            ClaimPhotoDetailModel mClaimPhotoDetailMod = photoForSavingArray.get(0);

                            // Call for next item
                            saveClaimPhotoItemInServer(mClaimPhotoDetailMod);
                        }
                        else {

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                            // Cleanup and navigation happen only if every upload succeeded. Local
                            // details with negative ids under this header and the header keyed
                            // Config.KEY_TEMP_PHOTO_HEADER_ID are deleted, the completed screen
                            // opens, and this one finishes. After any failure only the first
                            // failure message is shown, and the screen stays open.
                            if (!isUploadDidFailed) {

                                // Remove the temporary photo records
                                String sql = "delete from t_claim_photo_detail where pk_claim_photo_detail_id < 0 and fk_claim_photo_header_id = "
                                        + photoHeaderMod.claimPhotoHeaderId;

                                SqlManager.getInstance().executeWithSql(sql);
                                ClaimDao.deleteClaimPhotoHeaderByKey(Config.KEY_TEMP_PHOTO_HEADER_ID);

                                // Show the completed page
                                Intent intent = new Intent(ClaimEditAccidentActivity.this, ClaimEditAccidentCompletedActivity.class);
                                startActivity(intent);

                                // Returns RESULT_OK with the launching intent to whoever started
                                // this screen for result.
                                setResult(RESULT_OK, getIntent());
                                finishActivity(RESULT_OK);
                                finish();
                            }
                            else {

                                // Show alert window
                                Utilities.messageDialog(ClaimEditAccidentActivity.this,
                                        Config.TEXT_TITLE_ERROR, uploadFailedMsg, Config.TEXT_BUTTON_CLOSE);
                            }
                        }
                    }
                });

                return null;
            }
        }.execute();
    }

    // Custom getter methods
    public boolean getIsEditing() {
        // Returns true without reading the isEditing field.
        return true;
    }
}
