/*
 * Displays one vehicle check record read-only with a list of photo slots, fills each slot from an
 * external camera app, and sends the record, its photo group and its photos to the agent service.
 * onCreate reads its inputs from the shared application object, loads or creates the group in
 * SQLite, pads the slots up to fifteen and saves them at once, and every later edit saves the
 * whole list again. Camera results are resized, rotated, rescaled and rewritten as JPEG over the
 * reserved file. Sending runs as a chain of background tasks, and each stage starts only after the
 * previous stage succeeds.
 */
package galnenix.com.smk.speedapp.activity;

import android.Manifest;
import android.app.Activity;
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
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import galnenix.com.smk.speedapp.dao.CarCheckPhotoGroupDao;
import galnenix.com.smk.speedapp.fragment.adapter.CarCheckPhotoListViewAdapter;
import galnenix.com.smk.speedapp.model.staff.WsCarCheckModel;
import galnenix.com.smk.speedapp.model.staff.WsCarCheckPhotoGroupModel;
import galnenix.com.smk.speedapp.model.staff.WsCarCheckPhotoModel;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.GPSTracker;
import galnenix.com.smk.util.SpeedAppUtil;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Fields hold the ButterKnife views and the working state that the camera flow and the upload
 * chain share. Besides what savePhotoGroupTemporaryData writes, openCameraAtPosition copies the
 * slot, camera package and file path into sharedDataObject so they can be read back later.
 */
public class CarCheckTakePhotoDetailActivity extends AppCompatActivity {

    /**
     * Header fields that onCreate disables and greys out, so they only show the labelled values
     * refreshView writes from carCheckMod.
     */
    @BindView(R.id.text_notification_no) EditText mNotificationNoText;
    @BindView(R.id.text_agent_code) EditText mAgentCodeText;
    @BindView(R.id.text_customer_name) EditText mCustomerNameText;
    @BindView(R.id.text_license_no) EditText mLicenseNoText;
    @BindView(R.id.text_car_mark) EditText mCarMarkText;
    @BindView(R.id.text_chassis_no) EditText mChassisNoText;
    @BindView(R.id.photo_list_view) ListView mPhotoListView;
    @BindView(R.id.send_data_button) ImageView mSendDataButton;

    /**
     * The application object cast to SharedDataObject: it supplies the parameter map this screen
     * opens with, the login and customer data, the service token, and the values stored before
     * launching the camera and read back in onActivityResult.
     */
    SharedDataObject sharedDataObject;
    /**
     * Only one progress dialog is kept: each server step dismisses any existing dialog before
     * showing its own, and the tasks set the field back to null when they dismiss it.
     */
    ProgressDialog progressDialog;

    /**
     * Recreated in each refreshView over carCheckPhotoArray itself, so it shows the same model
     * objects the camera and note code change.
     */
    CarCheckPhotoListViewAdapter carCheckPhotoListViewAdapter;

    //======================================================================================================================
    //======================================================================================================================
    //======================================================================================================================
    // Data Section ...
    //======================================================================================================================
    //======================================================================================================================
    //======================================================================================================================
    ArrayList<WsCarCheckPhotoModel> carCheckPhotoArray = new ArrayList<WsCarCheckPhotoModel>();
    /**
     * Upload queue filled from the database once the photo group is saved.
     * saveCarCheckPhotoInServer always sends element 0 and removes it after each attempt, so the
     * size is the number of photos still pending.
     */
    ArrayList<WsCarCheckPhotoModel> carCheckPhotoForSavingArray = new ArrayList<WsCarCheckPhotoModel>();

    /**
     * Group key taken from the parameter map; 0 means there is nothing to load, and
     * preparePhotoGroupData keeps the passed-in model or builds a new group.
     */
    int photoGroupId;
    WsCarCheckModel carCheckMod;
    WsCarCheckPhotoGroupModel carCheckPhotoGroupMod;
    GPSTracker mGPSTracker;

    /**
     * True when the group is being created; leaving through goBackToPreviousPage then deletes the
     * group that onCreate already wrote.
     */
    boolean isAddNew;

    /**
     * Slot index and file path of the photo being taken. openCameraAtPosition and createImageFile
     * also store both in sharedDataObject (selectedPhotoItemPosition, parameter5), and
     * onActivityResult reads those copies.
     */
    private int currentPhotoPosition;
    private String currentPhotoPath;

    /**
     * Per-send upload bookkeeping that sendDataButtonDidClicked resets: the queue length when
     * uploading starts, whether any photo failed, and the first failure message, which is the one
     * shown at the end.
     */
    private int totalOfUploadFiles;
    private boolean isUploadDidFailed;
    private String uploadFailedMsg;

    //======================================================================================================================
    //======================================================================================================================
    //======================================================================================================================
    // Section for Calling NativeCamera
    //======================================================================================================================
    //======================================================================================================================
    //======================================================================================================================

    public static int REQUEST_CAMERA_TAG = 1;

    /**
     * Order matters here: views must be bound before closeAllKeyboards and the field styling,
     * parameters read before preparePhotoGroupData, the group ready before preparePhotoData looks
     * up its photos, and both ready before the first save and refreshView.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //=========================================================================//
        // clear garbage before processing ...
        Utilities.clearGarbageCollection();
        //=========================================================================//

        this.setContentView(R.layout.activity_car_check_take_photo_detail);
        ButterKnife.bind(this);

        this.sharedDataObject = (SharedDataObject) this.getApplicationContext();
        // Initialises the SqlManager singleton with the application context; the rest of the
        // screen uses the no-argument getInstance.
        SqlManager.getInstance(this.getApplicationContext());

        //======================================================================================================================
        //======================================================================================================================
        //======================================================================================================================
        // Data Section ...
        //======================================================================================================================
        //======================================================================================================================
        //======================================================================================================================
        this.carCheckPhotoArray = new ArrayList<WsCarCheckPhotoModel>();
        this.carCheckPhotoForSavingArray = new ArrayList<WsCarCheckPhotoModel>();

        // Default only; the slot index restored from sharedDataObject further down replaces it.
        this.currentPhotoPosition = 0;

        this.totalOfUploadFiles = 0;
        this.isUploadDidFailed = false;
        this.uploadFailedMsg = null;

        this.closeAllKeyboards();

        this.mNotificationNoText.setEnabled(false);
        this.mAgentCodeText.setEnabled(false);
        this.mCustomerNameText.setEnabled(false);
        this.mLicenseNoText.setEnabled(false);
        this.mCarMarkText.setEnabled(false);
        this.mChassisNoText.setEnabled(false);

        this.mNotificationNoText.setTextColor(getResources().getColor(R.color.gray));
        this.mAgentCodeText.setTextColor(getResources().getColor(R.color.gray));
        this.mCustomerNameText.setTextColor(getResources().getColor(R.color.gray));
        this.mLicenseNoText.setTextColor(getResources().getColor(R.color.gray));
        this.mCarMarkText.setTextColor(getResources().getColor(R.color.gray));
        this.mChassisNoText.setTextColor(getResources().getColor(R.color.gray));

        // The parameter map must hold isAddNew and photoGroupId, because a missing entry cast and
        // unboxed into these primitive fields throws NullPointerException.
        this.isAddNew = (Boolean) this.sharedDataObject.hParameter.get("isAddNew");

        this.photoGroupId = (Integer) this.sharedDataObject.hParameter.get("photoGroupId");
        this.carCheckMod = (WsCarCheckModel) this.sharedDataObject.hParameter.get("carCheckMod");
        this.carCheckPhotoGroupMod = (WsCarCheckPhotoGroupModel) this.sharedDataObject.hParameter.get("carCheckPhotoGroupMod");
        // Restores the slot chosen before the camera was launched, so a result that arrives after
        // the screen is recreated still goes to the right slot.
        this.currentPhotoPosition = this.sharedDataObject.selectedPhotoItemPosition;

        // prepare data
        this.preparePhotoGroupData();
        this.preparePhotoData();
        // Writes the group and every slot, placeholders included, before any user action, so the
        // tables hold the padded list from the start.
        this.savePhotoGroupTemporaryData();

        //refresh view
        this.refreshView();

        // Created last, with both the application context and this activity; onResume and
        // onActivityResult rely on it for location.
        this.mGPSTracker = new GPSTracker(this.getApplicationContext(), this);
    }

    /**
     * When the current tracker reports it can get a location, it is replaced by a fresh
     * GPSTracker; if the fresh one cannot, the location settings prompt is shown, otherwise its
     * updates are stopped.
     */
    @Override public void onResume() {
        super.onResume();

        this.getSupportActionBar().setTitle(getResources().getString(R.string.page_car_check_take_photo));

        // Any exception from the location setup is swallowed, so resuming never fails because of
        // GPS.
        try{
            if (this.mGPSTracker != null && this.mGPSTracker.canGetLocation() == true){
                this.mGPSTracker = new GPSTracker(this.getApplicationContext(), this);
                if (this.mGPSTracker.canGetLocation() == false){
                    this.mGPSTracker.showLocationSettingsAlert();
                }else{
                    this.mGPSTracker.stopUpdatingLocation();
                }
            }

        }catch(Exception e){

        }
    }

    //======================================================================================================================
    // Override for Calligraphy
    //======================================================================================================================
    @Override protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to the views of
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    //======================================================================================================================
    // Override System Method ...
    //======================================================================================================================
    @Override protected void onPause() {
        super.onPause();
        // Closes the database whenever the screen pauses, which includes the moment the camera app
        // comes to the front.
        SqlManager.getInstance().close();
    }

    //======================================================================================================================
    // Override for Menu
    //======================================================================================================================
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        return true;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls from adding a second close item.
        menu.clear();
        this.getMenuInflater().inflate(R.menu.menu_close, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_close:{
                // The close item goes through the same confirmation as leaving the page, including
                // the delete of a newly created group.
                this.goBackToPreviousPage();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //======================================================================================================================
    // Override for Requesting Permission
    //======================================================================================================================
    @Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Config.REQUEST_CODE_ASK_PERMISSION:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // permission denied, Disable the functionality that depends on this permission.
                    Toast.makeText(CarCheckTakePhotoDetailActivity.this, "Permission denied !!", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:{
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            }
        }
    }

    //======================================================================================================================
    // Override OnClick Event Method ...
    //======================================================================================================================
    @OnClick(R.id.send_data_button) public void sendDataButtonDidClicked(){
        // Counts only slots whose photo reports isPhotoDirty; the count drives both the minimum
        // check and the confirmation text, and the list itself is not changed.
        this.closeAllKeyboards();

        ArrayList<WsCarCheckPhotoModel> photoArray = new ArrayList<WsCarCheckPhotoModel>();

        for(int i = 0; i < this.carCheckPhotoArray.size(); i++){
            WsCarCheckPhotoModel mPhotoMod = this.carCheckPhotoArray.get(i);
            if (mPhotoMod != null && mPhotoMod.isPhotoDirty() == true){
                photoArray.add(mPhotoMod);
            }
        }

        String alertMsg = null;

        // At least three such photos are needed; fewer produces a warning text that is shown only
        // after the network check below has passed.
        if (photoArray.size() < 3){
            alertMsg = Config.TEXT_INPUT_FIELD_WARNING("รูปภาพอย่างน้อย 3 รูป");
        }

        Crouton.cancelAllCroutons();

        // Upload bookkeeping is reset before any early return, so every send attempt starts from a
        // clean state.
        this.totalOfUploadFiles = 0;
        this.isUploadDidFailed = false;
        this.uploadFailedMsg = null;

        // The offline check comes first, so without a network the user sees only the network
        // message, even when too few photos were taken.
        if (this.sharedDataObject.isInternetAvailable() == false) {
            Crouton.makeText(this, Config.TEXT_NOT_CONNECTED_TO_NETWORK_WARNING, Style.ALERT).show();
            return;
        }

        if (alertMsg != null && "".equals(alertMsg) == false){
            Utilities.messageDialog(this, Config.TEXT_TITLE_ERROR, alertMsg, Config.TEXT_BUTTON_CLOSE);
            return;
        }

        // Both models are stamped and saved before the confirmation, so the local rows carry the
        // new change date even if the user then declines.
        this.carCheckMod.recordChangedDate = new Date();
        this.carCheckPhotoGroupMod.recordChangedDate = new Date();

        this.savePhotoGroupTemporaryData();

        String confirmMsg = "กรุณายืนยันการส่งรูปถ่าย จำนวน " + photoArray.size() + " รูป" +
                "\nเลขรับแจ้ง : " + this.carCheckMod.notificationNo +
                "\nของทะเบียนรถยนต์ : " + this.carCheckMod.licenseNo;

        // Not cancelable, so the dialog closes only through one of its two buttons.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(Config.TEXT_TITLE_CONFIRM)
                .setMessage(confirmMsg)
                .setCancelable(false)
                .setPositiveButton(Config.TEXT_BUTTON_YES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Yes starts the send chain: check record, then photo group, then the
                        // photos, each later stage launched only from the previous stage's success
                        // path.
                        CarCheckTakePhotoDetailActivity.this.saveCarCheckInServer();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(Config.TEXT_BUTTON_CLOSE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();

        // The message view is looked up after show(), once the dialog's content exists, and its
        // text enlarged.
        TextView tvMessage = (TextView)dialog.findViewById(android.R.id.message);
        tvMessage.setTextSize(22);
    }

    //======================================================================================================================
    // Action Section ...
    //======================================================================================================================
    public void goBackToPreviousPage(){
        // Asks before leaving. On yes, a group created on this visit is deleted by its key and the
        // activity finishes; a group that already existed keeps whatever this screen saved.
        new AlertDialog.Builder(this)
                .setTitle(Config.TEXT_TITLE_CONFIRM)
                .setMessage(Config.TEXT_CONFIRM_EXIT_PAGE)
                .setCancelable(false)
                .setPositiveButton(Config.TEXT_BUTTON_YES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (CarCheckTakePhotoDetailActivity.this.isAddNew == true && CarCheckTakePhotoDetailActivity.this.carCheckPhotoGroupMod != null){
                            CarCheckPhotoGroupDao.deleteCarCheckPhotoGroupByKey(CarCheckTakePhotoDetailActivity.this.carCheckPhotoGroupMod.photoGroupId);
                        }
                        CarCheckTakePhotoDetailActivity.this.finishActivity(Activity.RESULT_CANCELED);
                        CarCheckTakePhotoDetailActivity.this.finish();
                    }
                })
                .setNegativeButton(Config.TEXT_BUTTON_NO, null).show();
    }

    /**
     * Hides the soft keyboard by passing each header field's window token to the input method
     * manager; the null checks skip views that were not bound.
     */
    private void closeAllKeyboards(){
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(this.mNotificationNoText != null){
            imm.hideSoftInputFromWindow(this.mNotificationNoText.getWindowToken(), 0);
        }

        if(this.mAgentCodeText != null){
            imm.hideSoftInputFromWindow(this.mAgentCodeText.getWindowToken(), 0);
        }

        if(this.mCustomerNameText != null){
            imm.hideSoftInputFromWindow(this.mCustomerNameText.getWindowToken(), 0);
        }

        if(this.mLicenseNoText != null){
            imm.hideSoftInputFromWindow(this.mLicenseNoText.getWindowToken(), 0);
        }

        if(this.mCarMarkText != null){
            imm.hideSoftInputFromWindow(this.mCarMarkText.getWindowToken(), 0);
        }

        if(this.mChassisNoText != null){
            imm.hideSoftInputFromWindow(this.mChassisNoText.getWindowToken(), 0);
        }
    }

    //======================================================================================================================
    // MARK - Refresh View ...
    //======================================================================================================================
    public void refreshView(){
        // Fills the header fields from carCheckMod with their label prefixes, then attaches a new
        // adapter over the shared slot list.
        this.mNotificationNoText.setText("เลขรับแจ้ง : " + this.carCheckMod.notificationNo);
        this.mAgentCodeText.setText(getResources().getString(R.string.text_select_agent_code) + " : " + this.carCheckMod.agentCode);
        this.mCustomerNameText.setText(getResources().getString(R.string.text_select_customer_name)+ " : " + this.carCheckMod.customerName);
        this.mLicenseNoText.setText(getResources().getString(R.string.text_select_license_no) + " : " + this.carCheckMod.licenseNo);
        this.mCarMarkText.setText(getResources().getString(R.string.text_select_car_mark)+ " : " + this.carCheckMod.carMark);
        this.mChassisNoText.setText(getResources().getString(R.string.text_select_chassis_no)+ " : " + this.carCheckMod.chassisNo);

        this.carCheckPhotoListViewAdapter = new CarCheckPhotoListViewAdapter(this, this, this.carCheckPhotoArray);
        this.mPhotoListView.setAdapter(this.carCheckPhotoListViewAdapter);

        // The height helper runs only when the list has rows; an empty list is left as is.
        if (this.mPhotoListView.getCount() > 0){
            Utilities.justifyListViewHeightBasedOnChildren(this.mPhotoListView);
        }
    }

    //======================================================================================================================
    // Save Data Section ...
    //======================================================================================================================
    private void preparePhotoGroupData(){
        // A null or empty userCode or userType stops the screen with AssertionError before any
        // database work.
        if (this.sharedDataObject.userCode == null || "".equals(this.sharedDataObject.userCode) == true){
            throw new AssertionError("Invalid " + "userCode" + " is being detected !!");
        }else if (this.sharedDataObject.userType == null || "".equals(this.sharedDataObject.userType) == true){
            throw new AssertionError("Invalid " + "userType" + " is being detected !!");
        }

        // A nonzero id reloads the group from SQLite and replaces the model from the parameter
        // map; if the lookup returns null, a new group is built below.
        if (this.photoGroupId != 0){
            this.carCheckPhotoGroupMod = CarCheckPhotoGroupDao.getCarCheckPhotoGroupByKey(this.photoGroupId);
        }

        // A new group takes its id from the DAO, a created number derived from the check's
        // notification number, and the current date as its created date.
        if (this.carCheckPhotoGroupMod == null){
            this.carCheckPhotoGroupMod = new WsCarCheckPhotoGroupModel();
            this.carCheckPhotoGroupMod.photoGroupId = CarCheckPhotoGroupDao.getNextCarCheckPhotoGroupId();
            this.carCheckPhotoGroupMod.createdNo = CarCheckPhotoGroupDao.getNextCreatedNo(this.carCheckMod.notificationNo);
            this.carCheckPhotoGroupMod.createdDate = new Date();
        }

        // Set for loaded and new groups alike: the group is relinked to the current notification
        // number and marked new and active with a fresh created date, so reopening a sent group
        // puts it back to the new send status.
        this.carCheckPhotoGroupMod.notificationNo = this.carCheckMod.notificationNo;

        this.carCheckPhotoGroupMod.sendDataStatus = Config.SEND_DATA_STATUS_AS_NEW;
        this.carCheckPhotoGroupMod.recordStatus = Config.RECORD_STATUS_ACTIVE;
        this.carCheckPhotoGroupMod.recordCreatedDate = new Date();
    }

    /**
     * Rebuilds the slot list from the group's stored photos and pads it with placeholders until it
     * holds fifteen entries.
     */
    private void preparePhotoData(){
        if (this.sharedDataObject.userCode == null || "".equals(this.sharedDataObject.userCode) == true){
            throw new AssertionError("Invalid " + "userCode" + " is being detected !!");
        }else if (this.sharedDataObject.userType == null || "".equals(this.sharedDataObject.userType) == true){
            throw new AssertionError("Invalid " + "userType" + " is being detected !!");
        }

        // Cleared first so a repeated call does not duplicate the loaded photos.
        this.carCheckPhotoArray.clear();

        WsCarCheckPhotoModel[] mPhotoArray = CarCheckPhotoGroupDao.getCarCheckPhotoByPhotoGroupId(this.carCheckPhotoGroupMod.photoGroupId);
        if (mPhotoArray != null && mPhotoArray.length > 0){
            for(int i = 0; i < mPhotoArray.length; i++){
                this.carCheckPhotoArray.add(mPhotoArray[i]);
            }
        }

        int currentPhotoSize = this.carCheckPhotoArray.size();
        // One id is taken from the DAO and counted down for each placeholder. Example: with 4
        // stored photos and a next id of N, slots 4 to 14 get N, N-1, and so on down to N-10.
        int newPhotoId = CarCheckPhotoGroupDao.getNextCarCheckPhotoId();

        String photoTypeAsReceivedCarToCheck = Config.PHOTO_TYPE_AS_CAR_CHECK;

        // Its fifteen entries fix the slot count; every entry holds the same car-check type, and
        // only the array length is read below.
        String[] photoTypeArray = {
                photoTypeAsReceivedCarToCheck, photoTypeAsReceivedCarToCheck, photoTypeAsReceivedCarToCheck,
                photoTypeAsReceivedCarToCheck, photoTypeAsReceivedCarToCheck, photoTypeAsReceivedCarToCheck,
                photoTypeAsReceivedCarToCheck, photoTypeAsReceivedCarToCheck, photoTypeAsReceivedCarToCheck,
                photoTypeAsReceivedCarToCheck, photoTypeAsReceivedCarToCheck, photoTypeAsReceivedCarToCheck,
                photoTypeAsReceivedCarToCheck, photoTypeAsReceivedCarToCheck, photoTypeAsReceivedCarToCheck
        };

        // Starts at the stored count, so a group that already has fifteen or more photos gets no
        // placeholders and keeps all of them.
        for(int i = currentPhotoSize; i < photoTypeArray.length; i++){
            WsCarCheckPhotoModel mPhotoMod = new WsCarCheckPhotoModel();
            mPhotoMod.photoId = newPhotoId;
            mPhotoMod.photoGroupId = this.carCheckPhotoGroupMod.photoGroupId;

            mPhotoMod.recordStatus = Config.RECORD_STATUS_ACTIVE;
            mPhotoMod.recordCreatedDate = new Date();
            mPhotoMod.recordChangedDate = new Date();

            this.carCheckPhotoArray.add(mPhotoMod);

            newPhotoId--;
        }

        // Orders the slots by photoId, highest first, so a slot's position follows its id rather
        // than the load order. Example: ids 5, 12 and 9 become 12, 9, 5.
        Collections.sort(this.carCheckPhotoArray, new Comparator<WsCarCheckPhotoModel>() {
            @Override
            public int compare(WsCarCheckPhotoModel photo1, WsCarCheckPhotoModel photo2) {
                return (photo1.photoId > photo2.photoId) ? -1 : 1;
            }
        });
    }

    /**
     * Writes the group and then each slot through saveWithTable, using each model's
     * convertToDataDict. It runs on create, after each note, after each processed photo and before
     * the send confirmation, so the tables track the in-memory list.
     */
    private void savePhotoGroupTemporaryData(){
        if (this.carCheckPhotoGroupMod == null){
            throw new AssertionError("Invalid " + "carCheckPhotoGroupMod" + " is being detected !!");
        }else if (this.carCheckPhotoArray == null){
            throw new AssertionError("Invalid " + "carCheckPhotoArray" + " is being detected !!");
        }

        SqlManager.getInstance().saveWithTable("t_ws_car_check_photo_group", this.carCheckPhotoGroupMod.convertToDataDict());

        for(WsCarCheckPhotoModel photo : this.carCheckPhotoArray){
            SqlManager.getInstance().saveWithTable("t_ws_car_check_photo", photo.convertToDataDict());
        }
    }

    /**
     * Stores a note for one slot, then saves the group and every slot again. A position at or past
     * the list size throws AssertionError; a negative one passes that check and fails in
     * ArrayList.get instead.
     */
    public void savePhotoNoteAtPosition(int position, String photoNote){
        if (this.carCheckPhotoArray.size() <= position){
            throw new AssertionError("Invalid " + "position" + " is being detected !!");
        }

        WsCarCheckPhotoModel photo = this.carCheckPhotoArray.get(position);
        photo.photoNote = Utilities.nullToStr(photoNote);

        this.savePhotoGroupTemporaryData();
    }

    //======================================================================================================================
    // Open Camera Section ...
    //======================================================================================================================
    public void openCameraAtPosition(int position){
        // Close All Keyboard if it showed ...
        this.closeAllKeyboards();

        // Clear Garbage if it exist ...
        Utilities.clearGarbageCollection();

        //MARK: Section for Requesting permission

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6.0 and later all three permissions are checked; if any is missing, all
            // are requested and this call ends, so the camera opens only on a later call after the
            // grant.
            String[] permissionArray = {Manifest.permission.CAMERA , Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

            boolean isNotPermissionGranted = false;
            for(String permission : permissionArray){
                if (this.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
                    isNotPermissionGranted = true;
                    break;
                }
            }

            if(isNotPermissionGranted == true){
                this.requestPermissions(permissionArray, Config.REQUEST_CODE_ASK_PERMISSION);
                return;
            }
        }

        //=========================================================================//
        // Begin Proceess ...
        //=========================================================================//
        String cameraPackageName = this.sharedDataObject.cameraPackageName;

        // Uses the camera package remembered in the shared object, falls back to the device
        // default, and shows an error dialog when neither is available.
        if (cameraPackageName == null || "".equals(cameraPackageName) == true){
            cameraPackageName = Utilities.getDefaultCameraPackage(this);
        }
        if (cameraPackageName == null || "".equals(cameraPackageName) == true){
            Utilities.messageDialog(this, Config.TEXT_TITLE_ERROR, Config.TEXT_CAMERA_NOT_AVAILABLE, Config.TEXT_BUTTON_CLOSE);
            return;
        }

        // Slot and package are stored and persisted with saveLocalData before the camera starts,
        // so onActivityResult can recover the slot from the shared object.
        this.sharedDataObject.selectedPhotoItemPosition = position;
        this.sharedDataObject.cameraPackageName = cameraPackageName;
        this.sharedDataObject.saveLocalData();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraPackageName != null && "".equals(cameraPackageName) == false){
            intent.setPackage(cameraPackageName);
        }

        // resolveActivity returns null when no app answers the capture intent for that package; in
        // that case nothing happens.
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // createImageFile also records the slot and path; if it throws IOException the
                // trace is printed and the camera is not started.
                photoFile = this.createImageFile(position);
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // From Android 6.0 the camera gets a content URI from the FileProvider whose
                    // authority is the app package plus .provider; earlier versions get a plain
                    // file URI.
                    Uri photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                }else{
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }

                // Passes the JPEG format name under the outputFormat extra of the capture intent.
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

                this.startActivityForResult(intent, REQUEST_CAMERA_TAG);

                Utilities.clearGarbageCollection();
            }
        }
    }

    /**
     * Reserves an empty JPEG file in the app directory for one slot. The name joins the image
     * prefix, a yyyyMMddHHmmss timestamp and the absolute group and photo ids as four-digit
     * fields; e.g. group 12 and photo -7 give 00120007, and createTempFile then adds its own
     * random part before .jpg.
     */
    public File createImageFile(int position) throws IOException {
        // Create an image file name
        if (this.carCheckPhotoArray.size() <= position){
            throw new AssertionError("Invalid " + "position" + " is being detected !!");
        }

        WsCarCheckPhotoModel photo = this.carCheckPhotoArray.get(position);

        String filenamePrefix = Utilities.getDateStringFormatFromDate(new Date(),"yyyyMMddHHmmss");
        // %04d pads but never cuts, so an id of 12345 widens its field to five digits.
        String idString = String.format("%04d%04d", Math.abs(photo.photoGroupId), Math.abs(photo.photoId));

        String imageFileName = Config.PREFIX_CAR_CHECK_IMAGE + filenamePrefix + idString;
        String storageDir = Config.APP_FILE_DIRECTORY;

        File storageDirFile = new File(storageDir);
        // mkdir creates only the last directory level; if it fails, createTempFile throws
        // IOException.
        if (!storageDirFile.exists()) {
            storageDirFile.mkdir();
        }

        // on below line calling a create temp file
        // and we are passing a path to our storage.
        File file = File.createTempFile(imageFileName, ".jpg", storageDirFile);

        // after creating a file we are
        // assigning our details to a string
        this.currentPhotoPosition = position;
        // The path goes both to the field and to sharedDataObject.parameter5; onActivityResult
        // falls back to parameter5 when the field is empty.
        this.currentPhotoPath = new String(file.getPath());

        this.sharedDataObject.parameter5 = new String(file.getPath());

        // after creating a file successfully we
        // are returning our file .
        return file;
    }

    /**
     * Handles only a successful camera result. It brings the capture to the reserved path,
     * shrinks, rotates and rescales it, overwrites the file as JPEG, records file and location on
     * the slot, saves, and may open the camera for the next slot; anything thrown inside reaches
     * the caller as is.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);

            //=========================================================================//
            //Clear Garbage before processing ...
            Utilities.clearGarbageCollection();
            //=========================================================================//

            if (requestCode == REQUEST_CAMERA_TAG && resultCode == RESULT_OK) {
                // An empty path field is refilled from the shared object's copy written in
                // createImageFile.
                if (this.currentPhotoPath == null || "".equals(this.currentPhotoPath) == true){
                    this.currentPhotoPath = (String)this.sharedDataObject.parameter5;
                }
                // When the result intent carries a data URI, the file it resolves to is copied
                // over the reserved path, so the steps below always read currentPhotoPath.
                if (intent != null){
                    Uri uri = intent.getData();
                    if (uri != null){
                        String path = Utilities.getFilePathFromURI(this, uri);
                        if (path != null && "".equals(path) == false){
                            File inFile = new File(path);
                            File outFile = new File(this.currentPhotoPath);
                            Utilities.copyFile(inFile, outFile);
                        }
                    }
                }
                //=========================================================================//
                // Resize Image ...
                int[] resize = this.sharedDataObject.getResizeImageDimension();
                int newWidth = resize[0];
                int newHeight = resize[1];

                int newQuality = this.sharedDataObject.getResizeImageQuality();

                this.currentPhotoPosition = this.sharedDataObject.selectedPhotoItemPosition;
                //Resize Image ...
                Bitmap bitmap = SpeedAppUtil.getResizedBitmap(newWidth, newHeight, this.currentPhotoPath);

                // If the image cannot be decoded, the method returns before anything is rewritten
                // or saved, leaving the slot unchanged.
                if (bitmap == null){
                    return;
                }

                //=========================================================================//
                // Correct orientation Image ...
                try{
                    int degree = Utilities.getCameraPhotoOrientation(this.currentPhotoPath);
                    // Only a positive orientation angle rotates the bitmap; 0 leaves it as
                    // decoded, and an exception keeps the unrotated bitmap.
                    if (degree > 0){
                        Matrix matrix = new Matrix();
                        matrix.setRotate(degree);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

                //=========================================================================//
                //Correct scaled Image ...
                try{
                    Matrix scaleMatrix = new Matrix();
                    // The target box is newHeight wide and newWidth high, and CENTER keeps the
                    // aspect ratio. Example: a 1600x1200 bitmap with newWidth 1024 and newHeight
                    // 768 is fit into 768x1024; the scale is min(768/1600, 1024/1200) = 0.48,
                    // giving 768x576.
                    scaleMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                            new RectF(0, 0, newHeight, newWidth), Matrix.ScaleToFit.CENTER);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true);

                }catch (Exception e){
                    e.printStackTrace();
                }

                //=========================================================================//
                // Save Resized Image ...
                FileOutputStream out = null;
                try {
                    // Overwrites the captured file with the processed bitmap; the stream is closed
                    // in finally even when compress throws.
                    out = new FileOutputStream(this.currentPhotoPath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, newQuality, out);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try{
                        if (out != null) {
                            out.close();
                        }
                    }catch(IOException e){
                        e.printStackTrace();
                    }
                }

                Utilities.clearGarbageCollection();

                //=========================================================================//
                //reconstruct image object
                if (this.carCheckPhotoArray != null && this.carCheckPhotoArray.size() > this.currentPhotoPosition){

                    File imageFile = new File(this.currentPhotoPath);
                    String imageFileName = imageFile.getName();
                    String imageFilePath = imageFile.getPath();

                    WsCarCheckPhotoModel photo = this.carCheckPhotoArray.get(this.currentPhotoPosition);

                    // Name, path and image URL all come from the processed file; the upload later
                    // rebuilds the path from APP_FILE_DIRECTORY plus photoFileName, which matches
                    // because createImageFile puts the file directly in that directory.
                    photo.photoFileName = imageFileName;
                    photo.photoFilePath = imageFilePath;
                    photo.photoImageURL = this.currentPhotoPath;
                    photo.photoStatus = Config.PHOTO_STATUS_AS_POSITION_NONE;

                    if (photo.recordCreatedDate == null){
                        photo.recordCreatedDate = new Date();
                    }
                    if (photo.recordChangedDate == null){
                        photo.recordChangedDate = new Date();
                    }

                    // Coordinates are attached only when the tracker reports a usable location; a
                    // null location or any error is caught and leaves them unset, and updates are
                    // stopped in finally either way.
                    if (this.mGPSTracker != null && this.mGPSTracker.canGetLocation() == true){
                        try{
                            Location location = this.mGPSTracker.getLocation();

                            photo.photoLatitude = location.getLatitude();
                            photo.photoLongitude = location.getLongitude();

                        }catch (Exception e) {
                            e.printStackTrace();
                        }finally{
                            try{
                                this.mGPSTracker.stopUpdatingLocation();
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Puts the new bitmap on the row's image view rather than rebinding the whole
                    // list; for a slot outside the visible range the helper hands back a separate
                    // view from the adapter.
                    View photoView = this.getClaimPhotoViewItemByPosition(this.currentPhotoPosition);

                    if (photoView != null){
                        ImageView mPhotoImage = (ImageView)photoView.findViewById(R.id.photo_image);

                        if (mPhotoImage != null && bitmap != null){
                            mPhotoImage.setImageBitmap(bitmap);
                        }
                    }
                }

                // Saves the slot's new file data and coordinates together with the rest of the
                // group.
                this.savePhotoGroupTemporaryData();

                //=========================================================================//
                // auto open camera for next photo ...
                int photoNextPosition = this.currentPhotoPosition + 1;
                // Opens the next slot automatically within two runs of five: after slot 0 the
                // camera opens for 1, and so on up to 4; after slot 4 the next is 5 and 5 % 5 is
                // 0, so it stops. Slots 5 to 9 chain the same way and stop at 10; from slot 10 on
                // the camera opens only by hand.
                if (photoNextPosition % 5 > 0 && photoNextPosition < 10){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The reopen waits DEFAULT_DELAY_TIME_FOR_PHOTO through a Handler on
                            // the UI thread before calling openCameraAtPosition.
                            new Handler().postDelayed(new Runnable() {
                                @Override public void run() {
                                    CarCheckTakePhotoDetailActivity.this.openCameraAtPosition(photoNextPosition);
                                }
                            }, Config.DEFAULT_DELAY_TIME_FOR_PHOTO);
                        }
                    });
                }
            }

        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Maps an adapter position to a row view. Example: first visible 3 with 4 children gives a
     * range of 3 to 6; position 5 returns child 2, while position 8 is outside and gets a new view
     * from the adapter's getView with no view to reuse.
     */
    public View getClaimPhotoViewItemByPosition(int position) {
        if (this.mPhotoListView == null){
            return null;
        }

        int firstListItemPosition = this.mPhotoListView.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition + this.mPhotoListView.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition) {
            return this.mPhotoListView.getAdapter().getView(position, null, this.mPhotoListView);

        } else {
            final int childIndex = position - firstListItemPosition;
            return this.mPhotoListView.getChildAt(childIndex);
        }
    }

    //======================================================================================================================
    // Save Service Section ...
    //======================================================================================================================
    private void saveCarCheckInServer(){
        // First send stage: posts the check record under cars_check to saveCarsCheck on a
        // background AsyncTask, stores the server's version locally, and on success continues with
        // the photo group on the UI thread; otherwise it shows the error.
        if (this.carCheckMod == null){
            throw new AssertionError("Invalid " + "carCheckMod" + " is being detected !!");
        }

        //create progress dialog
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        this.progressDialog = ProgressDialog.show(this, "", Config.TEXT_PLEASE_WAITING, true);

        //process task
        new AsyncTask<Void, Void, Void>() {
            @Override protected Void doInBackground(Void... params) {

                //create parameter ...
                String errorMessage = null;
                boolean isCompleted = false;

                try{
                    JSONObject carObj = new JSONObject(CarCheckTakePhotoDetailActivity.this.carCheckMod.convertToDataDict());
                    HashMap<String, Object> paramMap = new HashMap<String, Object>();
                    paramMap.put("cars_check", carObj);

                    String resultJSONStr = ConnectionHandler.postImportServiceRequest(
                            CarCheckTakePhotoDetailActivity.this.sharedDataObject.tokenMessage,
                            ConnectionHandler.SERVER_SERVICE_NAME_AS_AGENT, "saveCarsCheck", paramMap);

                    // An empty reply counts as a connection failure; a reply without status
                    // SUCCESS or without a result object takes the server's error_message instead.
                    if (resultJSONStr == null || "".equals(resultJSONStr) == true){
                        errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    }else{
                        JSONObject jsonObjResult = new JSONObject(resultJSONStr);

                        JSONObject resultJSONObj = Utilities.getJSONObjectByAttribute(jsonObjResult, "result");
                        String resultStatus = Utilities.decodeJSONToString(jsonObjResult, "status");

                        if (resultStatus == null || resultJSONObj == null || "SUCCESS".equals(resultStatus) == false){
                            errorMessage = Utilities.decodeJSONToString(jsonObjResult, "error_message");

                        }else{

                            JSONObject dataObj = Utilities.getJSONObjectByAttribute(resultJSONObj, "cars_check");
                            WsCarCheckModel carCheckMod = new WsCarCheckModel(dataObj);

                            // The old keys are kept before the server copy replaces the model, so
                            // the old row and its links can still be found.
                            String tempNotificationNo = CarCheckTakePhotoDetailActivity.this.carCheckMod.notificationNo;
                            String tempLoginId = CarCheckTakePhotoDetailActivity.this.carCheckMod.loginId;

                            // A blank login id, login type or creator is filled from the current
                            // customer id and the CS agent type, and a missing created date with
                            // now, before the row is written.
                            if  (carCheckMod.loginId == null || "".equals(carCheckMod.loginId) == true){
                                carCheckMod.loginId = String.valueOf(CarCheckTakePhotoDetailActivity.this.sharedDataObject.customerId);
                            }
                            if  (carCheckMod.loginType == null || "".equals(carCheckMod.loginType) == true){
                                carCheckMod.loginType = Config.AGENT_TYPE_AS_CS;
                            }
                            if  (carCheckMod.createdBy == null || "".equals(carCheckMod.createdBy) == true){
                                carCheckMod.createdBy = String.valueOf(CarCheckTakePhotoDetailActivity.this.sharedDataObject.customerId);
                            }
                            if (carCheckMod.createdDate == null){
                                carCheckMod.createdDate = new Date();
                            }

                            SqlManager.getInstance().saveWithTable("t_ws_car_check", carCheckMod.convertToDataDict());
                            // If the server changed the notification number or the login id, the
                            // row under the old pair is deleted after the new one is saved; when
                            // both match, no delete runs.
                            if (carCheckMod.notificationNo.equals(tempNotificationNo) == false || carCheckMod.loginId.equals(tempLoginId) == false){
                                HashMap<String, Object> keyHashMap = new HashMap<String, Object>();
                                keyHashMap.put("pk_report_no", tempNotificationNo);
                                keyHashMap.put("login_id", tempLoginId);

                                SqlManager.getInstance().deleteWithTable("t_ws_car_check", keyHashMap);
                            }

                            // Photo groups linked through the old notification number are moved to
                            // the new one so they stay attached to the record.
                            if (carCheckMod.notificationNo.equals(tempNotificationNo) == false){
                                // quotes are doubled so the values stay inside the SQL string literals
                                String updateSql = "update " + "t_ws_car_check_photo_group" + " set fk_car_check_report_no = '" + String.valueOf(carCheckMod.notificationNo).replace("'", "''") + "' where fk_car_check_report_no = '" + String.valueOf(tempNotificationNo).replace("'", "''") + "' ";
                                SqlManager.getInstance().executeWithSql(updateSql);
                            }

                            //assign value
                            CarCheckTakePhotoDetailActivity.this.carCheckMod = carCheckMod;

                            isCompleted = true;

                            errorMessage = null;
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();

                    // Any exception, JSON parsing included, is reported to the user as a
                    // connection failure.
                    errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                }

                //dismiss Progress Dialog
                if (CarCheckTakePhotoDetailActivity.this.progressDialog != null){
                    // The dialog is dismissed on every path before the outcome is handed to the UI
                    // thread.
                    CarCheckTakePhotoDetailActivity.this.progressDialog.dismiss();;
                    CarCheckTakePhotoDetailActivity.this.progressDialog = null;
                }

                // Success moves on to the photo group stage; failure shows the message kept above
                // and ends the chain.
                if (isCompleted == true){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CarCheckTakePhotoDetailActivity.this.saveCarCheckPhotoGroupInServer();
                        }
                    });
                }else{
                    final String mErrorMessage = errorMessage;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.messageDialog(CarCheckTakePhotoDetailActivity.this, Config.TEXT_TITLE_ERROR, mErrorMessage, Config.TEXT_BUTTON_CLOSE);
                        }
                    });
                }
                //=================================================================================
                // End Process API Complete...
                return null;
            }
        }.execute();
    }

    /**
     * Second send stage: posts the group under cars_check_photo_group to saveCarsCheckPhotoGroup,
     * adopts the server's group, then queues the changed photos and starts uploading them one at a
     * time.
     */
    private void saveCarCheckPhotoGroupInServer(){
        if (this.carCheckMod == null){
            throw new AssertionError("Invalid " + "carCheckMod" + " is being detected !!");
        }else if (this.carCheckPhotoGroupMod == null){
            throw new AssertionError("Invalid " + "carCheckPhotoGroupMod" + " is being detected !!");
        }

        //create progress dialog
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        this.progressDialog = ProgressDialog.show(this, "", Config.TEXT_PLEASE_WAITING, true);

        //process task
        new AsyncTask<Void, Void, Void>() {
            @Override protected Void doInBackground(Void... unused) {

                //create parameter ...
                String errorMessage = null;
                boolean isCompleted = false;

                try{
                    HashMap<String, Object> carCheckPhotoGroupHash = CarCheckTakePhotoDetailActivity.this.carCheckPhotoGroupMod.convertToDataDict();
                    // The map sent to the server carries the completed send status in place of the
                    // group's own status.
                    carCheckPhotoGroupHash.put("send_data_status", Config.SEND_DATA_STATUS_AS_COMPLETED);

                    JSONObject carObj = new JSONObject(carCheckPhotoGroupHash);
                    HashMap<String, Object> paramMap = new HashMap<String, Object>();
                    paramMap.put("cars_check_photo_group", carObj);

                    String resultJSONStr = ConnectionHandler.postImportServiceRequest(
                            CarCheckTakePhotoDetailActivity.this.sharedDataObject.tokenMessage,
                            ConnectionHandler.SERVER_SERVICE_NAME_AS_AGENT, "saveCarsCheckPhotoGroup", paramMap);

                    if (resultJSONStr == null || "".equals(resultJSONStr) == true){
                        errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    }else{
                        JSONObject jsonObjResult = new JSONObject(resultJSONStr);

                        JSONObject resultJSONObj = Utilities.getJSONObjectByAttribute(jsonObjResult, "result");
                        String resultStatus = Utilities.decodeJSONToString(jsonObjResult, "status");

                        if (resultStatus == null || resultJSONObj == null || "SUCCESS".equals(resultStatus) == false){
                            errorMessage = Utilities.decodeJSONToString(jsonObjResult, "error_message");

                        }else{

                            JSONObject dataObj = Utilities.getJSONObjectByAttribute(resultJSONObj, "cars_check_photo_group");
                            WsCarCheckPhotoGroupModel photoGroupMod = new WsCarCheckPhotoGroupModel(dataObj);
                            // The local group id is kept so photo rows can be moved to the id the
                            // server returns.
                            int oldPhotoGroupId = CarCheckTakePhotoDetailActivity.this.carCheckPhotoGroupMod.photoGroupId;

                            SqlManager.getInstance().saveWithTable("t_ws_car_check_photo_group", photoGroupMod.convertToDataDict());

                            // Repoints every photo row from the old group id to the server's id;
                            // when both ids are equal the statement changes nothing, and the old
                            // group row is deleted only when they differ.
                            String updateSql = "update " + "t_ws_car_check_photo" + " set fk_photo_group_id = " + photoGroupMod.photoGroupId + " where fk_photo_group_id = " + oldPhotoGroupId + " ";
                            SqlManager.getInstance().executeWithSql(updateSql);
                            if (photoGroupMod.photoGroupId != oldPhotoGroupId){
                                CarCheckPhotoGroupDao.deleteCarCheckPhotoGroupByKey(oldPhotoGroupId);
                            }

                            //assign value
                            CarCheckTakePhotoDetailActivity.this.carCheckPhotoGroupMod = photoGroupMod;

                            isCompleted = true;

                            errorMessage = null;
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();

                    errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                }

                //dismiss Progress Dialog
                if (CarCheckTakePhotoDetailActivity.this.progressDialog != null){
                    CarCheckTakePhotoDetailActivity.this.progressDialog.dismiss();;
                    CarCheckTakePhotoDetailActivity.this.progressDialog = null;
                }

                if (isCompleted == true){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The queue is read back from the database rather than from
                            // carCheckPhotoArray, so its photos carry the group id set by the
                            // update above; only photos that report isPhotoDirty are queued.
                            CarCheckTakePhotoDetailActivity.this.carCheckPhotoForSavingArray.clear();
                            WsCarCheckPhotoModel[] carCheckPhotoArr = CarCheckPhotoGroupDao.getCarCheckPhotoByPhotoGroupId(CarCheckTakePhotoDetailActivity.this.carCheckPhotoGroupMod.photoGroupId);
                            for(int i = 0; i < carCheckPhotoArr.length; i++){
                                WsCarCheckPhotoModel carCheckPhotoMod = carCheckPhotoArr[i];
                                if(carCheckPhotoMod.isPhotoDirty() == true){
                                    CarCheckTakePhotoDetailActivity.this.carCheckPhotoForSavingArray.add(carCheckPhotoMod);
                                }
                            }

                            // With photos queued, totalOfUploadFiles fixes the total for the
                            // progress text and the first photo starts the chain; with none queued
                            // nothing further happens, and the dialog has already been dismissed.
                            if(CarCheckTakePhotoDetailActivity.this.carCheckPhotoForSavingArray != null && CarCheckTakePhotoDetailActivity.this.carCheckPhotoForSavingArray.size() > 0){
                                CarCheckTakePhotoDetailActivity.this.totalOfUploadFiles = CarCheckTakePhotoDetailActivity.this.carCheckPhotoForSavingArray.size();

                                WsCarCheckPhotoModel carCheckPhotoMod = CarCheckTakePhotoDetailActivity.this.carCheckPhotoForSavingArray.get(0);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CarCheckTakePhotoDetailActivity.this.saveCarCheckPhotoInServer(carCheckPhotoMod);
                                    }
                                });
                            }
                        }
                    });
                }else{
                    final String mErrorMessage = errorMessage;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.messageDialog(CarCheckTakePhotoDetailActivity.this, Config.TEXT_TITLE_ERROR, mErrorMessage, Config.TEXT_BUTTON_CLOSE);
                        }
                    });
                }
                //=================================================================================
                // End Process API Complete...
                return null;
            }
        }.execute();
    }

    /**
     * Uploads one photo, then calls itself for the next queue head, so photos go up strictly one
     * after another. A failed photo does not stop the chain: it leaves the queue, the first error
     * is remembered, and the outcome is decided once the queue is empty.
     */
    private void saveCarCheckPhotoInServer(WsCarCheckPhotoModel carCheckPhotoMod){
        if (carCheckPhotoMod == null){
            throw new AssertionError("Invalid " + "carCheckPhotoMod" + " is being detected !!");
        }

        //create progress dialog
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        // Progress counts photos already handled. Example: with 5 queued, the first call shows
        // total 5 and current 0, and the call after one removal shows total 5 and current 1.
        int currentUploadPosition = this.totalOfUploadFiles - this.carCheckPhotoForSavingArray.size();
        this.progressDialog = ProgressDialog.show(this, "", Config.TEXT_UPLOADING_DATA(this.totalOfUploadFiles, currentUploadPosition), true);

        //process task
        new AsyncTask<Void, Void, Void>() {
            @Override protected Void doInBackground(Void... unused) {

                //create parameter ...
                String errorMessage = null;
                boolean isCompleted = false;

                try{
                    // The photo's fields go as request values; the file is attached as photo_file
                    // only when the photo has a file name, with its path rebuilt from
                    // APP_FILE_DIRECTORY.
                    HashMap<String, Object> paramMap = carCheckPhotoMod.convertToDataDict();
                    HashMap<String, File> fileMap = new HashMap<String, File>();

                    if  (carCheckPhotoMod.photoFileName != null && "".equals(carCheckPhotoMod.photoFileName) == false) {
                        String imageFilePath = Config.APP_FILE_DIRECTORY +  carCheckPhotoMod.photoFileName;
                        File imageFile = new File(imageFilePath);
                        fileMap.put("photo_file", imageFile);
                    }

                    String resultJSONStr = ConnectionHandler.saveCarCheckPhotoServiceRequest(
                            CarCheckTakePhotoDetailActivity.this.sharedDataObject.tokenMessage,
                            ConnectionHandler.SERVER_SERVICE_NAME_AS_AGENT, "saveCarsCheckPhoto", paramMap, fileMap);

                    if (resultJSONStr == null || "".equals(resultJSONStr) == true){
                        errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    }else{
                        JSONObject jsonObjResult = new JSONObject(resultJSONStr);

                        JSONObject resultJSONObj = Utilities.getJSONObjectByAttribute(jsonObjResult, "result");
                        String resultStatus = Utilities.decodeJSONToString(jsonObjResult, "status");

                        if (resultStatus == null || resultJSONObj == null || "SUCCESS".equals(resultStatus) == false){
                            errorMessage = Utilities.decodeJSONToString(jsonObjResult, "error_message");

                        }else{
                            JSONObject dataObj = Utilities.getJSONObjectByAttribute(resultJSONObj, "cars_check_photo");
                            WsCarCheckPhotoModel carCheckPhotoResultMod = new WsCarCheckPhotoModel(dataObj);
                            int oldPhotoId = carCheckPhotoMod.photoId;

                            // A non-empty image URL from the server is turned into a full server
                            // image URL before the row is saved.
                            if (carCheckPhotoResultMod.photoImageURL != null && "".equals(carCheckPhotoResultMod.photoImageURL) == false){
                                carCheckPhotoResultMod.photoImageURL = ConnectionHandler.GET_SERVER_IMAGE_URL(carCheckPhotoResultMod.photoImageURL);
                            }

                            SqlManager.getInstance().saveWithTable("t_ws_car_check_photo", carCheckPhotoResultMod.convertToDataDict());
                            // If the server assigned a different photo id, the row under the old
                            // id is deleted once the new row is saved.
                            if (carCheckPhotoResultMod.photoId != oldPhotoId){
                                HashMap<String, Object> keyHashMap = new HashMap<String, Object>();
                                keyHashMap.put("pk_photo_id", new Integer(oldPhotoId));

                                SqlManager.getInstance().deleteWithTable("t_ws_car_check_photo", keyHashMap);
                            }

                            isCompleted = true;
                            errorMessage = null;
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();

                    errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                }

                if (CarCheckTakePhotoDetailActivity.this.carCheckPhotoForSavingArray != null && CarCheckTakePhotoDetailActivity.this.carCheckPhotoForSavingArray.size() > 0){
                    // The head is removed after every attempt, successful or not, so the queue
                    // always shrinks and the chain ends.
                    CarCheckTakePhotoDetailActivity.this.carCheckPhotoForSavingArray.remove(0);
                }

                if (isCompleted == false){
                    // Only the first failure is recorded; a blank message falls back to the
                    // connection error text.
                    if (CarCheckTakePhotoDetailActivity.this.isUploadDidFailed == false){
                        CarCheckTakePhotoDetailActivity.this.isUploadDidFailed = true;
                        CarCheckTakePhotoDetailActivity.this.uploadFailedMsg = (errorMessage != null && "".equals(errorMessage) == false) ? errorMessage : Config.TEXT_CANT_CONNECT_SERVER;
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The next upload is started on the UI thread because it shows its own
                        // progress dialog before starting a new task.
                        if(CarCheckTakePhotoDetailActivity.this.carCheckPhotoForSavingArray != null && CarCheckTakePhotoDetailActivity.this.carCheckPhotoForSavingArray.size() > 0){
                            WsCarCheckPhotoModel nextPhotoMod = CarCheckTakePhotoDetailActivity.this.carCheckPhotoForSavingArray.get(0);
                            CarCheckTakePhotoDetailActivity.this.saveCarCheckPhotoInServer(nextPhotoMod);

                        }else{

                            //dismiss Progress Dialog
                            if (CarCheckTakePhotoDetailActivity.this.progressDialog != null){
                                CarCheckTakePhotoDetailActivity.this.progressDialog.dismiss();;
                                CarCheckTakePhotoDetailActivity.this.progressDialog = null;
                            }

                            // Only a fully successful run deletes this group's rows with negative
                            // photo ids, shows the success message, returns is_completed as the
                            // result and closes the screen 2500 ms later.
                            if (CarCheckTakePhotoDetailActivity.this.isUploadDidFailed == false){
                                String updateSql = "delete from " + "t_ws_car_check_photo" + " where pk_photo_id < 0 and fk_photo_group_id = " + CarCheckTakePhotoDetailActivity.this.carCheckPhotoGroupMod.photoGroupId;
                                SqlManager.getInstance().executeWithSql(updateSql);

                                Crouton.makeText(CarCheckTakePhotoDetailActivity.this, Config.TEXT_SAVE_CAR_CHECK_SUCCESSFULLY, Style.CONFIRM).show();

                                // save to parent
                                final Intent intent = getIntent();
                                intent.putExtra("is_completed", Config.FLAG_YES);

                                // When the screen runs inside a parent activity the result goes to
                                // the parent, otherwise to this activity.
                                if (getParent() != null) {
                                    getParent().setResult(Activity.RESULT_OK, intent);
                                }else{
                                    setResult(Activity.RESULT_OK, intent);
                                }

                                new Handler().postDelayed(new Runnable() {
                                    @Override public void run() {
                                        CarCheckTakePhotoDetailActivity.this.finishActivity(Activity.RESULT_OK);
                                        CarCheckTakePhotoDetailActivity.this.finish();
                                    }
                                }, 2500L);

                            }else{
                                // After any failure the screen stays open and shows the first
                                // recorded error; photos that did upload keep the rows saved for
                                // them.
                                Utilities.messageDialog(CarCheckTakePhotoDetailActivity.this, Config.TEXT_TITLE_ERROR, CarCheckTakePhotoDetailActivity.this.uploadFailedMsg, Config.TEXT_BUTTON_CLOSE);
                            }
                        }
                    }
                });
                //=================================================================================
                // End Process API Complete...
                return null;
            }
        }.execute();
    }
}
