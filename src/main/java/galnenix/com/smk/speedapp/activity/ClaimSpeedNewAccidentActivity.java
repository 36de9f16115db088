/*
 * Lets a customer report a new accident claim against one of their non-compulsory policies, then
 * dials the call center. onCreate loads the customer's insurances into policyArray and prepares an
 * unsaved ClaimSpeedModel with speedId -1. Location comes from GPSTracker once permissions allow.
 * drawPinLocationOnGoogleMap needs both that location and the map, so onResume,
 * onRequestPermissionsResult and onMapReady each try it, and any call that finds both present
 * frames the map and starts a Google geocoding task that fills fullPlace and the address parts.
 * The call-center button then walks a chain: a policy is selected, the network is up, a phone
 * number is known, a place is resolved, the policy passes checkingInsuranceInServer, the user
 * confirms, and saveClaimSpeedInServer posts the claim, stores the returned record locally, dials
 * and finishes.
 */
package galnenix.com.smk.speedapp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.dao.ClaimDao;
import galnenix.com.smk.speedapp.dao.CustomerDao;
import galnenix.com.smk.speedapp.model.claim.ClaimSpeedModel;
import galnenix.com.smk.speedapp.model.misc.TempPolicyLicenseModel;
import galnenix.com.smk.speedapp.model.user.CustomerInsuranceModel;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.GPSTracker;
import galnenix.com.smk.util.SpeedAppUtil;
import galnenix.com.smk.util.SphericalUtil;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Receives the map through onMapReady; the activity itself is the getMapAsync callback.
 */
public class ClaimSpeedNewAccidentActivity extends AppCompatActivity implements OnMapReadyCallback {

    public static long delay = 3000L;
    public static int flag;
    public static long period = 3000L;

    @BindView(R.id.textview_select_policy)
    TextView mSelectPolicyText;
    @BindView(R.id.imageview_select_policy)
    ImageView mSelectPolicyImage;
    @BindView(R.id.textview_description_accident)
    EditText mDescriptionText;
    @BindView(R.id.call_center_button)
    ImageView mCallCenterButton;
    @BindView(R.id.place_frame_layout)
    FrameLayout mPlaceFrameLayout;
    @BindView(R.id.textview_place_decription)
    TextView mPlaceText;

    /**
     * Application object cast; supplies customerId, mobileNo, tokenMessage, hParameter and the
     * selected ids shared with other screens.
     */
    SharedDataObject sharedDataObject;
    GoogleMap mGoogleMap;
    /**
     * Policies offered in the selection dialog. Dialog item positions map one-to-one onto these
     * indexes, since the items are built from this list in order.
     */
    ArrayList<CustomerInsuranceModel> policyArray;
    /**
     * Stays null until the user picks a policy; the call-center flow stops with a warning while it
     * is null.
     */
    CustomerInsuranceModel selectedPolicyMod;
    /**
     * Claim being built on this screen; speedId -1 marks it as not yet saved by the server.
     */
    ClaimSpeedModel claimSpeedMod;
    GPSTracker mGPSTracker;
    /**
     * One-shot location fix. While it is null, no map framing or geocoding is done.
     */
    Location mCurrentLocation;
    /**
     * Makes onResume request permissions at most once per activity instance, so a denial does not
     * re-prompt on every resume.
     */
    boolean permissionsRequested;

    /**
     * Shared by both server tasks; each one dismisses any dialog still showing before it opens its
     * own.
     */
    ProgressDialog progressDialog;

    /**
     * Formatted address from geocoding, or the text the user typed. An empty value means no place
     * yet, and the call flow geocodes before going on.
     */
    public String fullPlace = "";
    /**
     * soi, road, subDistrict, district and province are filled by the geocoding task's parser and
     * copied into the claim on save.
     */
    public String soi = "";
    public String road = "";
    public String subDistrict = "";
    public String district = "";
    public String province = "";

    private int speedId;
    /**
     * True only when hParameter holds "isAddNew" as a string Boolean.parseBoolean accepts as true;
     * a missing value gives false.
     */
    private boolean isAddNew;
    /**
     * Outcome of the last checkingInsuranceInServer run: true only when that check ended with no
     * error, and false after any error.
     */
    private boolean isValidPolicy = false;
    /**
     * Built lazily on the first tap and reused afterwards.
     */
    MaterialDialog policySelectionDialog;
    String error = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utilities.clearGarbageCollection();
        setContentView(R.layout.activity_claim_speed_new_accident);

        ButterKnife.bind(this);
        sharedDataObject = (SharedDataObject)getApplicationContext();
        // Sets up the SqlManager singleton with the application context before the DAO queries
        // below; later code uses the no-argument getInstance, and onPause closes it.
        SqlManager.getInstance(getApplicationContext());

        selectedPolicyMod = null;
        claimSpeedMod = null;
        policyArray = new ArrayList<CustomerInsuranceModel>();
        // The cast throws if the stored value is not a String; a null value parses to false.
        isAddNew = Boolean.parseBoolean((String) sharedDataObject.hParameter.get("isAddNew"));

        speedId = sharedDataObject.selectedClaimSpeedId;

        CustomerInsuranceModel[] customerInsArr = null;
        // The one-argument overload is used for a new claim and the two-argument overload with
        // null otherwise.
        if(isAddNew) {
            customerInsArr = CustomerDao.getInsurancesByCustomerId(sharedDataObject.customerId);
        }
        else {
            customerInsArr = CustomerDao.getInsurancesByCustomerId(sharedDataObject.customerId, null);
        }

        // Keeps only policies whose type, derived from the policy number, is not POLICY_TYPE_COM.
        // A null or empty array leaves policyArray empty and the dialog lists nothing.
        if(customerInsArr != null && customerInsArr.length > 0) {
            for(CustomerInsuranceModel customerInsuranceMod : customerInsArr) {
                String policyType = SpeedAppUtil.getPolicyTypeFromPolicyNo(customerInsuranceMod.policyNo);
                if(!Config.POLICY_TYPE_COM.equals(policyType)) {
                    policyArray.add(customerInsuranceMod);
                }
            }
        }

        // Starts with empty remark, phone number from the shared object (empty if none), and
        // active status; server-assigned fields come back on save.
        claimSpeedMod = new ClaimSpeedModel();
        claimSpeedMod.speedId = -1;
        claimSpeedMod.customerId = sharedDataObject.customerId;
        claimSpeedMod.phoneNo = Utilities.nullToStr(sharedDataObject.mobileNo);
        claimSpeedMod.remark = "";
        claimSpeedMod.recordStatus = Config.RECORD_STATUS_ACTIVE;
        claimSpeedMod.recordCreatedDate = Utilities.getSystemDate();
        claimSpeedMod.recordChangedDate = Utilities.getSystemDate();

        if(selectedPolicyMod != null) {
            claimSpeedMod.policy = selectedPolicyMod.policyNo;
            claimSpeedMod.license = selectedPolicyMod.registrationNo;
        }

        mPlaceText.setText(fullPlace);

        // The map fragment is created in code and placed into place_frame_layout; onMapReady fires
        // later, once the map is ready.
        SupportMapFragment mapFragment = new SupportMapFragment();
        mapFragment.getMapAsync(this);

        FragmentTransaction mapFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mapFragmentTransaction.replace(R.id.place_frame_layout, mapFragment);
        mapFragmentTransaction.commit();

        // Copies the empty remark into the description field and enables every input.
        refreshView();
    }

    @Override
    public void onResume() {
        super.onResume();

        getSupportActionBar().setTitle(getResources().getString(R.string.page_claim_speed_new_accident));

        // From API 23 all three permissions must already be granted. Otherwise they are requested
        // once and onResume stops here; location work continues in onRequestPermissionsResult
        // under request code 1.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CALL_PHONE};

            boolean isPermitted = true;
            for(String permission : permissions) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    isPermitted = false;
                    break;
                }
            }

            // Once permissions have been requested, later resumes fall through to the location
            // code even without them; drawPinLocationOnGoogleMap checks location permission again.
            if(!isPermitted && !permissionsRequested) {
                permissionsRequested = true;
                requestPermissions(permissions, Config.REQUEST_CODE_ASK_PERMISSION);
                return;
            }
        }

        try {
            // A new tracker is made on every resume. When location is off it shows the settings
            // alert and leaves mCurrentLocation as it was.
            mGPSTracker = new GPSTracker(getApplicationContext(), this);
            if (!mGPSTracker.canGetLocation()) {
                mGPSTracker.showLocationSettingsAlert();
            }
            else {
                // Takes one fix and stops updates, so the location is not refreshed while the
                // screen stays open.
                mCurrentLocation = mGPSTracker.getLocation();
                mGPSTracker.stopUpdatingLocation();

                drawPinLocationOnGoogleMap();
            }
        }
        catch(Exception ex) {}
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the shared database connection each time the screen pauses.
        SqlManager.getInstance().close();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Config.REQUEST_CODE_ASK_PERMISSION: {
                // Goes on when the first result, fine location, is granted; the coarse-location
                // and call-phone results are not consulted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mGPSTracker = new GPSTracker(getApplicationContext(), this);
                    if (!mGPSTracker.canGetLocation()) {
                        mGPSTracker.showLocationSettingsAlert();
                    }
                    else {
                        mCurrentLocation = mGPSTracker.getLocation();
                        mGPSTracker.stopUpdatingLocation();

                        drawPinLocationOnGoogleMap();
                    }
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clears the menu before inflating so only the close action is shown.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_close, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_close: {
                AlertDialog.Builder alertBox = new AlertDialog.Builder(this)
                        .setTitle(Config.TEXT_TITLE_CONFIRM)
                        .setMessage(Config.TEXT_CONFIRM_EXIT_PAGE)
                        .setCancelable(false)
                        .setPositiveButton(Config.TEXT_BUTTON_YES, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Deletes the local claim only for a new claim that was never
                                // saved by the server (speedId still negative).
                                if(isAddNew && claimSpeedMod != null && claimSpeedMod.speedId < 0) {
                                    ClaimDao.deleteClaimSpeedByKey(claimSpeedMod.speedId);
                                }

                                // Resets the shared selection ids and clears hParameter so the
                                // next screen does not inherit this claim's context.
                                sharedDataObject.selectedClaimId = 0;
                                sharedDataObject.selectedClaimSpeedId = 0;
                                sharedDataObject.selectedClaimPhotoHeaderId = 0;
                                sharedDataObject.selectedPhotoItemPosition = 0;
                                sharedDataObject.hParameter.clear();

                                finish();
                            }
                        })
                        .setNegativeButton(Config.TEXT_BUTTON_NO, null);

                alertBox.show();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick({R.id.textview_select_policy, R.id.imageview_select_policy})
    public void selectionPolicyDidClicked() {
        closeAllKeyboards();

        // Hides a dialog that is still showing; the list itself is built only on the first tap.
        if(policySelectionDialog != null) {
            policySelectionDialog.dismiss();
        }

        if(policySelectionDialog == null) {
            List<String> items = new ArrayList<String>();

            for (int i = 0; i < policyArray.size(); ++i) {
                CustomerInsuranceModel customerInsuranceMod = policyArray.get(i);

                // Label format, e.g. index 0 with policy P1 and registration R1 gives "1. P1
                // (R1)"; null fields show as empty text.
                String item = (i + 1) + ". " + Utilities.nullToStr(customerInsuranceMod.policyNo) + " (" + Utilities.nullToStr(customerInsuranceMod.registrationNo) + ")";
                items.add(item);
            }


            MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                    .title(getString(R.string.select_policy))
                    .items(items)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                            // The position is a valid policyArray index because the items were
                            // built from that list in the same order.
                            selectedPolicyMod = policyArray.get(position);
                            if(selectedPolicyMod != null) {
                                claimSpeedMod.policy = selectedPolicyMod.policyNo;
                                claimSpeedMod.license = selectedPolicyMod.registrationNo;
                            }

                            String policyAndLicenseNo = "กรมธรรม์ : " + Utilities.nullToStr(selectedPolicyMod.policyNo) + " (" + Utilities.nullToStr(selectedPolicyMod.registrationNo) + ")";
                            mSelectPolicyText.setText(policyAndLicenseNo);

                            policySelectionDialog.dismiss();

                            // Every selection re-validates on the server, which resets
                            // isValidPolicy for the newly chosen policy.
                            checkingInsuranceInServer();
                        }
                    });

            policySelectionDialog = builder.build();
        }

        policySelectionDialog.show();
    }

    @OnClick(R.id.call_center_button)
    public void callCenterButtonDidClicked() {
        closeAllKeyboards();

        // Reads the place from the text view, so an address the user edited replaces the geocoded
        // one.
        fullPlace = Utilities.nullToStr(mPlaceText.getText().toString());
        String phoneNo = Utilities.nullToStr(claimSpeedMod.phoneNo);
        String error = null;

        if(selectedPolicyMod == null) {
            // The argument is the field label inserted into the shared "please fill in" warning.
            error = Config.TEXT_INPUT_FIELD_WARNING("เลขที่กรมธรรม์");
        }

        Crouton.cancelAllCroutons();

        // The network check comes before the policy error, so an offline user sees the network
        // warning even with no policy selected.
        if(!sharedDataObject.isInternetAvailable()) {
            Crouton.makeText(this, Config.TEXT_NOT_CONNECTED_TO_NETWORK_WARNING, Style.ALERT).show();
            return;
        }

        if(error != null && !"".equals(error)) {
            AlertDialog.Builder alertBox = new AlertDialog.Builder(this)
                    .setTitle(Config.TEXT_TITLE_ERROR)
                    .setMessage(error)
                    .setCancelable(false)
                    .setNegativeButton(Config.TEXT_BUTTON_CLOSE, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

            alertBox.show();
            return;
        }

        // With no phone number the popup opens; saving it stores the number on the claim and
        // re-enters this method.
        if(phoneNo == null || "".equals(phoneNo)) {
            openUserMobilePopup();
            return;
        } else {
            if(fullPlace.equals("")){
                // With no place yet, geocodes once (PREPARE_TO_SEND); that task's onPostExecute
                // continues the flow.
                new DataLongOperationAsynchTask().execute("PREPARE_TO_SEND");
            } else {
                Log.e("DEBUG","isValidPolicy "+isValidPolicy);
                // A policy not yet validated goes to the server check. That check only sets
                // isValidPolicy, so after it passes the user taps again to reach the confirmation.
                if(isValidPolicy){
                    prepareDataToSend();
                }else{
                    checkingInsuranceInServer();
                }
            }

        }
    }

    /**
     * Builds the confirmation text from fullPlace, plus the description when one was typed. Yes
     * starts the save; Close leaves everything as is.
     */
    private void prepareDataToSend(){
        String error = null;
        String description = Utilities.nullToStr(mDescriptionText.getText().toString());
        if(description != null && !"".equals(description)) {
            error = "กรุณายืนยันข้อมูลแจ้งเคลม\n" +
                    "มีรายละเอียด ดังนี้\n" +
                    "ตำแหน่งเกิดเหตุ : "+fullPlace+"\n" +
                    "เพิ่มเติมรายละเอียด : "+description;
        }else{
            error = "กรุณายืนยันข้อมูลแจ้งเคลม\n" +
                    "มีรายละเอียด ดังนี้\n" +
                    "ตำแหน่งเกิดเหตุ : "+fullPlace;
        }

        if(error != null && !"".equals(error)) {
            AlertDialog.Builder alertBox = new AlertDialog.Builder(this)
                    .setTitle(Config.TEXT_TITLE_CONFIRM)
                    .setMessage(error)
                    .setCancelable(false)
                    .setPositiveButton(Config.TEXT_BUTTON_YES, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Starts the server save; the confirmation dialog closes right after
                            // the task is launched.
                            saveClaimSpeedInServer();

                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(Config.TEXT_BUTTON_CLOSE, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            alertBox.show();
        }
    }

    public void refreshView() {
        mDescriptionText.setText(Utilities.nullToStr(claimSpeedMod.remark));

        if(selectedPolicyMod != null) {
            // Shows the selected policy number and registration in the same form the selection
            // callback uses.
            String policyAndLicenseNo = "กรมธรรม์ : " + selectedPolicyMod.policyNo + " (" + selectedPolicyMod.registrationNo + ")";
            mSelectPolicyText.setText(policyAndLicenseNo);
        }

        // Enables every input, including the place field the user may edit by hand.
        mSelectPolicyText.setEnabled(true);
        mSelectPolicyImage.setEnabled(true);
        mDescriptionText.setEnabled(true);
        mPlaceText.setEnabled(true);
        mCallCenterButton.setEnabled(true);
    }

    private void closeAllKeyboards() {
        InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Each field's window token is used to hide the soft keyboard wherever focus happens to
        // be.
        if(mDescriptionText != null) keyboard.hideSoftInputFromWindow(mDescriptionText.getWindowToken(), 0);
        if(mPlaceText != null) keyboard.hideSoftInputFromWindow(mPlaceText.getWindowToken(), 0);
    }

    private void drawPinLocationOnGoogleMap() {
        // Called from several callbacks in no fixed order; only a call that finds both location
        // and map goes further.
        if(mCurrentLocation == null) return;
        if(mGoogleMap == null) return;

        // Needs fine or coarse location permission before the my-location layer can be enabled.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mGoogleMap.setMyLocationEnabled(true);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);

        MapsInitializer.initialize(this);

        LatLng myLatlng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());

        // Bounds covering 1 km in each direction around the current location
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // With a 1000 m offset north, east, south and west, the bounds cover a square about 2 km
        // wide centred on the user.
        builder.include(SphericalUtil.computeOffset(myLatlng, 1000, 0));
        builder.include(SphericalUtil.computeOffset(myLatlng, 1000, 90));
        builder.include(SphericalUtil.computeOffset(myLatlng, 1000, 180));
        builder.include(SphericalUtil.computeOffset(myLatlng, 1000, 270));

        final LatLngBounds latLngBounds = builder.build();
        // Camera moves only once the map has loaded, with zero padding around the bounds.
        mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
            }
        });

        try {
            // Each call starts a new INITIAL geocoding task with up to three tries, so more than
            // one may run when several callbacks succeed.
            new DataLongOperationAsynchTask().execute("INITIAL");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks for a mobile number when none is on the claim. Closing the popup abandons the call flow
     * until the next tap.
     */
    private void openUserMobilePopup() {
        final Dialog userMobileDialog = new Dialog(this);
        userMobileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        userMobileDialog.setContentView(R.layout.popup_user_mobile_no);
        userMobileDialog.setCanceledOnTouchOutside(false);

        ImageView saveButton = (ImageView)userMobileDialog.findViewById(R.id.save_button);
        ImageView closeButton = (ImageView)userMobileDialog.findViewById(R.id.close_button);
        final EditText mMobileNoText = (EditText)userMobileDialog.findViewById(R.id.text_mobile_no);
        // The field always starts empty, even when a number was entered before.
        mMobileNoText.setText("");

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobileNo = Utilities.nullToStr(mMobileNoText.getText().toString());

                String error = null;
                // An empty entry shows an error and keeps the popup open.
                if(mobileNo == null || "".equals(mobileNo)) {
                    error = Config.TEXT_INPUT_FIELD_WARNING("เบอร์โทรศัพท์");
                }

                Crouton.cancelAllCroutons();

                if(error != null && !"".equals(error)) {
                    AlertDialog.Builder alertBox = new AlertDialog.Builder(ClaimSpeedNewAccidentActivity.this)
                            .setTitle(Config.TEXT_TITLE_ERROR)
                            .setMessage(error)
                            .setCancelable(false)
                            .setNegativeButton(Config.TEXT_BUTTON_CLOSE, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });

                    alertBox.show();
                    return;
                }

                // The number is stored only on the claim model, not on the shared object.
                claimSpeedMod.phoneNo = mobileNo;

                userMobileDialog.dismiss();

                // Re-runs the whole call flow now that the phone number check will pass.
                callCenterButtonDidClicked();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userMobileDialog.dismiss();
            }
        });

        userMobileDialog.show();
    }

    private void checkingInsuranceInServer() {
        // Replaces any progress dialog still on screen so only one is tracked.
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = ProgressDialog.show(this, "", Config.TEXT_CHECKING_DATA, true);

        // Called only after a policy has been selected, so selectedPolicyMod is non-null here.
        final String policyNo = Utilities.nullToStr(selectedPolicyMod.policyNo);

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String error = null;
                boolean flag = false;

                try {
                    TempPolicyLicenseModel tempPolicyMod = null;

                    HashMap<String, Object> hParameter = new HashMap<String, Object>();
                    // Sends the policy number as enter_text together with the customer id to the
                    // checkInsurance export service.
                    hParameter.put("enter_text", Utilities.nullToStr(policyNo));
                    hParameter.put("fk_customer_id", new Integer(sharedDataObject.customerId));

                    String jsonResult = ConnectionHandler.postExportServiceRequest(sharedDataObject.tokenMessage, "checkInsurance", hParameter);
                    if(jsonResult == null || "".equals(jsonResult)) {
                        error = Config.TEXT_CANT_CONNECT_SERVER;
                        return null;
                    }

                    JSONObject jsonObject = new JSONObject(jsonResult);
                    JSONObject result = Utilities.getJSONObjectByAttribute(jsonObject, "result");

                    String status = jsonObject.getString("status");
                    // A response counts as success only when status is "SUCCESS" and a result
                    // object is present; otherwise the server's error_message is shown, or the
                    // generic connection error.
                    if(status == null || result == null || !"SUCCESS".equals(status)) {
                        if(jsonObject.has("error_message")) {
                            error = jsonObject.getString("error_message");
                        }
                        else {
                            error = Config.TEXT_CANT_CONNECT_SERVER;
                        }

                        return null;
                    }

                    // Only the first returned policy is considered; an empty or missing list ends
                    // in the no-data message.
                    JSONArray policies = Utilities.getJSONArrayByAttribute(result, "policies");
                    if(policies != null && policies.length() > 0) {
                        JSONObject policyObj = policies.getJSONObject(0);
                        tempPolicyMod = new TempPolicyLicenseModel(policyObj);
                    }

                    if(tempPolicyMod == null) {
                        error = Config.TEXT_INSURANCE_NO_DATA_FOUND;
                        return null;
                    }

                    // Policy outside its effective period, or cancelled / withdrawn
                    Date currentDateTime = Calendar.getInstance().getTime();
                    // Example: an effectedToDate from yesterday is before now, so the cancelled
                    // warning is set with the call-center option. A null date skips that side of
                    // the check.
                    if((tempPolicyMod.effectedFromDate != null && tempPolicyMod.effectedFromDate.after(currentDateTime)) || (tempPolicyMod.effectedToDate != null && tempPolicyMod.effectedToDate.before(currentDateTime))) {
                        error = Config.TEXT_INSURANCE_CANCELED_WARNING;
                        flag = true;
                    }
                    else if(Config.POLICY_STATUS_CANCELED.equals(tempPolicyMod.policyStatus) || Config.POLICY_STATUS_WITHDAWN.equals(tempPolicyMod.policyStatus)) {
                        error = Config.TEXT_INSURANCE_CANCELED_WARNING;
                        flag = true;
                    }

                    // The server's status and dates are written back and saved to
                    // t_customer_insurance even when the policy was flagged, because the warnings
                    // above do not return.
                    selectedPolicyMod.policyStatus = tempPolicyMod.policyStatus;
                    selectedPolicyMod.policyExpiredDate = tempPolicyMod.effectedToDate;
                    selectedPolicyMod.campaignFlag = tempPolicyMod.campaignFlag;
                    selectedPolicyMod.campaignDescription= tempPolicyMod.campaignDescription;
                    selectedPolicyMod.recordStatus = Config.RECORD_STATUS_ACTIVE;
                    selectedPolicyMod.recordCreatedDate = new Date();
                    selectedPolicyMod.recordChangedDate = new Date();

                    SqlManager.getInstance().saveWithTable("t_customer_insurance", selectedPolicyMod.convertToDataDict());
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                    error = Config.TEXT_CANT_CONNECT_SERVER;
                }
                finally {
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    if(error != null && !"".equals(error)){
                        isValidPolicy = false;
                        // Only out-of-period, cancelled or withdrawn policies get the dialog with
                        // a call-center button; other errors get a plain message.
                        if(flag) {
                            final String mErrorMessage = error;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TextView mTextView = (TextView) new AlertDialog.Builder(ClaimSpeedNewAccidentActivity.this)
                                            .setTitle(Config.TEXT_TITLE_WARNING)
                                            .setMessage(mErrorMessage)
                                            .setCancelable(false)
                                            .setPositiveButton(Config.TEXT_BUTTON_CALL_CENTER, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dialog.dismiss();

                                                    // Dialing needs CALL_PHONE; without it a warning is
                                                    // shown instead.
                                                    if (ActivityCompat.checkSelfPermission(ClaimSpeedNewAccidentActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                                        Utilities.messageDialog(ClaimSpeedNewAccidentActivity.this, Config.TEXT_TITLE_WARNING, Config.TEXT_CALL_PHONE_NOT_AVAILABLE, Config.TEXT_BUTTON_CLOSE);
                                                        return;
                                                    }

                                                    // Dials the call center number followed by a comma
                                                    // and the digit 2; the save path uses the digit 1.
                                                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Config.PHONE_NO_SMK_CALL_CENTER + ",2"));
                                                    startActivity(callIntent);
                                                }
                                            })
                                            .setNegativeButton(Config.TEXT_BUTTON_CLOSE, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dialog.dismiss();
                                                }
                                            }).show().findViewById(android.R.id.message);
                                    // Enlarges the warning text of the shown dialog to 22 scaled
                                    // pixels.
                                    mTextView.setTextSize(22);
                                }
                            });
                        }
                        else {
                            Utilities.messageDialog(ClaimSpeedNewAccidentActivity.this, Config.TEXT_TITLE_WARNING, error, Config.TEXT_BUTTON_CLOSE);
                        }
                    }else{isValidPolicy = true;}
                }

                return null;
            }
        };

        task.execute();
    }

    private void saveClaimSpeedInServer() {
        // Reaching the save with no claim model is treated as a programming error.
        if(claimSpeedMod == null) {
            throw new AssertionError("Invalid claimSpeedMod is being detected !!");
        }

        String description = Utilities.nullToStr(mDescriptionText.getText().toString());

        // Policy and licence are taken again from the current selection, so a change just before
        // confirming is honoured.
        claimSpeedMod.policy = selectedPolicyMod.policyNo;
        claimSpeedMod.license = selectedPolicyMod.registrationNo;

        claimSpeedMod.remark = description;
        // Loss date is the moment of saving; lossTime is that time formatted, e.g. 14:05:09.
        claimSpeedMod.lossDate = Utilities.getSystemDate();
        claimSpeedMod.lossTime = Utilities.getDateStringFormatFromDate(claimSpeedMod.lossDate, "HH:mm:ss");

        claimSpeedMod.recordStatus = Config.RECORD_STATUS_ACTIVE;
        claimSpeedMod.recordCreatedDate = Utilities.getSystemDate();
        claimSpeedMod.recordChangedDate = Utilities.getSystemDate();


        // Address parts come from the last geocoding parse; fullPlace may be user-edited text or a
        // "lat,lng" fallback.
        claimSpeedMod.fullPlace = fullPlace;
        claimSpeedMod.province = province;
        claimSpeedMod.district = district;
        claimSpeedMod.subDistrict = subDistrict;
        claimSpeedMod.road = road;
        claimSpeedMod.soi = soi;
        // Coordinates are set only when a location is known; otherwise the model keeps whatever it
        // already holds.
        if(mCurrentLocation != null){
            claimSpeedMod.latitude = mCurrentLocation.getLatitude();
            claimSpeedMod.longitude = mCurrentLocation.getLongitude();
        }

        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(this, "", Config.TEXT_PLEASE_WAITING, true);

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String error = null;
                boolean isSaved = false;

                try {
                    HashMap<String, Object> hParameter = new HashMap<String, Object>();
                    // The whole claim dictionary is sent under "claim_speed_alert" to the import
                    // service.
                    hParameter.put("claim_speed_alert", claimSpeedMod.convertToDataDict());

                    String jsonResult = ConnectionHandler.postImportServiceRequest(sharedDataObject.tokenMessage, "saveClaimSpeedAlert", hParameter);
                    Log.e("DEBUG",jsonResult);
                    // soi and road are cleared once the request returns; their values were already
                    // copied into the claim.
                    soi = "";
                    road = "";

                    if(jsonResult == null || "".equals(jsonResult)) {
                        error = Config.TEXT_CANT_CONNECT_SERVER;
                        return null;
                    }

                    JSONObject jsonObject = new JSONObject(jsonResult);
                    JSONObject result = Utilities.getJSONObjectByAttribute(jsonObject, "result");

                    String status = jsonObject.getString("status");
                    if(status == null || result == null || !"SUCCESS".equals(status)) {
                        if(jsonObject.has("error_message")) {
                            error = jsonObject.getString("error_message");
                        }
                        else {
                            error = Config.TEXT_CANT_CONNECT_SERVER;
                        }

                        return null;
                    }

                    // The saved record the server returns is written to t_claim_speed and read
                    // back by its new id. If that lookup returns null, the next line throws and
                    // the catch reports a connection error.
                    JSONObject claimSpeedObj = result.getJSONObject("claim_speed_alert");

                    ClaimSpeedModel tempClaimSpeedMod = new ClaimSpeedModel(claimSpeedObj);
                    SqlManager.getInstance().saveWithTable("t_claim_speed", tempClaimSpeedMod.convertToDataDict());

                    claimSpeedMod = ClaimDao.getClaimSpeedByKey(tempClaimSpeedMod.speedId);
                    speedId = claimSpeedMod.speedId;
                    isSaved = true;
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                    error = Config.TEXT_CANT_CONNECT_SERVER;
                }
                finally {
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // On error the message is shown and nothing else changes; on success the new
                    // id is stored in the shared object and persisted before dialing.
                    if(error != null && !"".equals(error)){
                        Utilities.messageDialog(ClaimSpeedNewAccidentActivity.this, Config.TEXT_TITLE_ERROR, error, Config.TEXT_BUTTON_CLOSE);
                        return null;
                    } else if(isSaved) {
                        sharedDataObject.selectedClaimSpeedId = claimSpeedMod.speedId;
                        sharedDataObject.saveLocalData();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ActivityCompat.checkSelfPermission(ClaimSpeedNewAccidentActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    Utilities.messageDialog(ClaimSpeedNewAccidentActivity.this, Config.TEXT_TITLE_ERROR, Config.TEXT_CALL_PHONE_NOT_AVAILABLE, Config.TEXT_BUTTON_CLOSE);
                                    return;
                                }

                                // Dials the call center followed by a comma and the digit 1.
                                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Config.PHONE_NO_SMK_CALL_CENTER + ",1"));
                                startActivity(callIntent);

                                // After 300 ms removes any local claim with key -1 and closes the
                                // screen.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ClaimDao.deleteClaimSpeedByKey(-1);
                                        finish();
                                    }
                                }, 300);
                            }
                        });
                    }
                }

                return null;
            }
        };

        task.execute();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Keeps the map. If the tracker already exists and can locate, it refreshes the fix and
        // stops updates before drawing; otherwise drawing waits for onResume.
        mGoogleMap = googleMap;
        if(mGPSTracker != null && mGPSTracker.canGetLocation()) {
            try {
                mCurrentLocation = mGPSTracker.getLocation();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try{
                    mGPSTracker.stopUpdatingLocation();
                }catch (Exception e){}
            }

        }
        drawPinLocationOnGoogleMap();
    }

    /**
     * Plain GET that joins the body lines with no separator. Any non-200 status or exception
     * returns an empty string, which the caller treats as a failed attempt.
     */
    public String getLatLongByURL(String requestURL) {
        String response = "";
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(requestURL);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            int responseCode = urlConnection.getResponseCode();

            if(responseCode == HttpURLConnection.HTTP_OK){
                String line;
                BufferedReader br=new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                try {
                    while ((line=br.readLine()) != null) {
                        response+=line;
                    }
                } finally {
                    br.close();
                }
            }
            else{
                response="";
            }
        } catch(Exception e){
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return response;
    }


    /**
     * Reverse-geocodes mCurrentLocation off the main thread behind a progress dialog; the mode
     * passed to execute decides the number of tries and what happens afterwards.
     */
    private class DataLongOperationAsynchTask extends AsyncTask<String, Void, String[]> {
        String response = "";
        String status = "";
        /**
         * Default number of attempts; doInBackground sets it from the mode: 3 for INITIAL, 1 for
         * PREPARE_TO_SEND.
         */
        int MAX_RETRY = 3;
        ProgressDialog dialog = new ProgressDialog(ClaimSpeedNewAccidentActivity.this);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Please wait...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected String[] doInBackground(String... strings) {

            // Any other mode keeps three tries and skips the follow-up in onPostExecute.
            if(strings[0] != null) {
                status = strings[0];
                if(status.equals("INITIAL")){
                    MAX_RETRY = 3;
                }else if(status.equals("PREPARE_TO_SEND")){
                    MAX_RETRY = 1;
                }
            }

            // Reverse-geocode the current location, retrying up to MAX_RETRY times
            boolean isSuccess = false;
            for(int ii=0;ii<MAX_RETRY;ii++){
                try {
                    // Asks for Thai results. A null location throws here and counts as a failed
                    // attempt.
                    String url = "https://maps.googleapis.com/maps/api/geocode/json?sensor=true&language=th&latlng="+mCurrentLocation.getLatitude()+"%20"+mCurrentLocation.getLongitude();
                    response = getLatLongByURL(url);

                    Log.e("response",ii+" : "+response);
                    JSONObject jsonObject = new JSONObject(response);
                    // Stops at the first response whose status is "OK"; other statuses and
                    // unparsable bodies try again until MAX_RETRY is used up.
                    if (jsonObject.optString("status").equals("OK")) {
                        isSuccess=true;
                        break;
                    }else{
                        isSuccess=false;
                    }
                } catch(Exception e) {
                    isSuccess=false;
                }

            }

            if(isSuccess){
                return new String[]{response};
            }else{
                // The "error" marker fails JSON parsing in onPostExecute, so fullPlace and the
                // address parts keep their old values.
                return new String[]{"error"};
            }

        }

        @Override
        protected void onPostExecute(String... result) {

            try {
                JSONObject object = new JSONObject(result[0]);
                // Uses only the first geocoding result for both the formatted address and its
                // components.
                fullPlace = ((JSONArray) object.get("results")).getJSONObject(0)
                        .getString("formatted_address");
                mPlaceText.setText(fullPlace);
                // Cleared first because the loop below appends words to soi and road.
                soi = "";
                road = "";

                JSONArray Jarray  = ((JSONArray) object.get("results")).getJSONObject(0)
                        .getJSONArray("address_components");
                for(int i = 0 ; i < Jarray.length();i++) {
                    JSONArray types = (JSONArray) ((JSONObject) Jarray.
                            get(i)).get("types");
                    // Only the first type of each component is checked, so province is set only
                    // when that first type is administrative_area_level_1.
                    String adminArea = types.getString(0);
                    Log.e("adminArea","" + adminArea);

                    if (adminArea.compareTo("administrative_area_level_1")==0)
                    {
                        province =	((JSONObject)Jarray.get(i)).getString("long_name");
                    }
                    // Split Thai address parts by their prefix (soi, road, sub-district, district)
                    String name =  ((JSONObject) Jarray.
                            get(i)).getString("long_name");
                    // Example: a name of three words, a soi prefix then "12" and "3", leaves soi
                    // as "12 3"; the prefix word itself is dropped.
                    String[] nameArr = name.split(" ");

                    if(nameArr[0].equals("ซอย") || nameArr[0].equals("ซ.")){
                        for(int j = 1;j<nameArr.length;j++){
                            if(soi != null && soi != ""){
                                soi = soi+" "+nameArr[j];
                            }else{
                                soi = nameArr[j];
                            }

                        }
                    }
                    if(nameArr[0].equals("ถนน") || nameArr[0].equals("ถ.")){
                        for(int j = 1;j<nameArr.length;j++){
                            if(road != null && road != ""){
                                road = road+" "+nameArr[j];
                            }else{
                                road =nameArr[j] ;
                            }

                        }
                    }
                    if(nameArr[0].equals("แขวง") || nameArr[0].equals("ตำบล")){
                        // Sub-district and district take only the word right after the prefix, so
                        // a multi-word name is cut to its first word.
                        subDistrict = nameArr[1];
                    }
                    if(nameArr[0].equals("เขต") || nameArr[0].equals("อำเภอ")){
                        district = nameArr[1];
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // In the call flow, a failed lookup falls back to coordinates, e.g. "13.75,100.5",
            // then goes to the confirmation if the policy is already valid, or to the server check
            // if not.
            if (status.equals("PREPARE_TO_SEND")){
                if(fullPlace.equals("") && mCurrentLocation != null){
                    fullPlace = mCurrentLocation.getLatitude()+","+mCurrentLocation.getLongitude();
                }
                if (isValidPolicy) {
                prepareDataToSend();
                } else {
                checkingInsuranceInServer();
                }
            }

        }
    }
}
