/*
 * Shows two pins on a Google map: the accident point (the customer's GPS position) and the claim
 * staff member's position, and keeps the staff pin up to date. The customer position comes from a
 * one-shot GPSTracker fix taken in onResume, onRequestPermissionsResult or onMapReady. The staff
 * position comes from a background server call started in onCreate, by the refresh menu item and
 * every staffLocationTimeDelay ms while resumed. All of these paths end in
 * drawPinLocationOnGoogleMap, which does nothing until the map, both locations and a location
 * permission are present, so whichever of them arrives last triggers the draw.
 */
package galnenix.com.smk.speedapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.dao.ClaimDao;
import galnenix.com.smk.speedapp.model.claim.ClaimSpeedModel;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.GPSTracker;
import galnenix.com.smk.util.SphericalUtil;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.util.HashMap;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * onCreate registers this instance as the fragment's map callback, so onMapReady runs here once
 * the map is available.
 */
public class ClaimSpeedMapDetailActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * The application object, cast to the app's shared type; it supplies the selected claim id and
     * the token used for server calls.
     */
    SharedDataObject sharedDataObject;
    ProgressDialog progressDialog;

    /**
     * The claim key read once in onCreate; each staff location request sends it as speed_id.
     */
    int speedId;
    ClaimSpeedModel claimSpeedMod;
    /**
     * Set from a single GPSTracker fix; it stays null until a permission is held and the tracker
     * can get a location.
     */
    Location customerLocation;
    /**
     * Written by the background fetch and read on the main thread, hence volatile; each fetch
     * assigns a new Location object rather than changing the old one.
     */
    volatile Location staffLocation;
    /**
     * Starts false for each new activity instance, so onResume raises the permission dialog at
     * most once per instance.
     */
    boolean permissionsRequested;

    /**
     * Null until onMapReady; drawPinLocationOnGoogleMap returns early while it is null.
     */
    GoogleMap mGoogleMap;
    GPSTracker mGPSTracker;

    /**
     * Polling interval in milliseconds, as postDelayed expects; 30000 gives one server call every
     * 30 seconds while the screen is resumed.
     */
    int staffLocationTimeDelay;
    Handler staffLocationHandler;
    Runnable staffLocationTimerThread;

    @BindView(R.id.map_container) FrameLayout mMapFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utilities.clearGarbageCollection();
        setContentView(R.layout.activity_claim_speed_map_detail);
        ButterKnife.bind(ClaimSpeedMapDetailActivity.this);

        // create shared data object
        sharedDataObject = (SharedDataObject) getApplicationContext();
        // Called with the application context here; onPause later uses the no-argument form to
        // close it.
        SqlManager.getInstance(getApplicationContext());

        // set default
        claimSpeedMod = null;
        customerLocation = null;
        staffLocation = null;
        staffLocationTimeDelay = 30000;
        staffLocationHandler = new Handler();
        // The runnable re-posts itself after each fetch, so one post keeps polling until onPause
        // removes it. onResume starts the cycle, also again after a pause.
        staffLocationTimerThread = new Runnable() {
            @Override
            public void run() {
                getStaffLocationInServer();
                staffLocationHandler.postDelayed(this, staffLocationTimeDelay);
            }
        };

        // get selected claim
        speedId = sharedDataObject.selectedClaimSpeedId;
        // speedId is read only here, so a later change to selectedClaimSpeedId does not affect an
        // open screen.
        claimSpeedMod = ClaimDao.getClaimSpeedByKey(speedId);

        // load google map
        SupportMapFragment fragment = new SupportMapFragment();
        // Requested before the fragment is committed; onMapReady arrives later on the main thread,
        // so mGoogleMap is still null for the rest of onCreate and possibly during the first
        // onResume.
        fragment.getMapAsync(ClaimSpeedMapDetailActivity.this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.map_container, fragment);
        transaction.commit();

        // execute service
        getStaffLocationInServer();

    }

    @Override
    public void onResume() {
        super.onResume();

        // set refresh (onPause removes it)
        staffLocationHandler.postDelayed(staffLocationTimerThread, staffLocationTimeDelay);

        // ----- Format Tool Bar ----- //

        getSupportActionBar().setTitle(getResources().getString(R.string.page_claim_speed_map_accident));

        // ----- Request Permission ----- //
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both location permissions are checked. If either is missing the first time, the GPS
            // work waits for onRequestPermissionsResult instead of running here.
            String[] PERMISSIONS = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};

            // Starts true and is cleared if any one permission is not granted, so both must be
            // held for it to stay true.
            boolean hasPermissions = true;
            for (String p : PERMISSIONS) {
                if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    hasPermissions = false;
                }
            }

            // If permissions are still missing after the one request (for example after a denial),
            // execution falls through to the GPSTracker block below instead of returning.
            if (hasPermissions == false && permissionsRequested == false) {
                // Asked once per screen. Request code 1 must match the case in
                // onRequestPermissionsResult.
                permissionsRequested = true;
                requestPermissions(PERMISSIONS, Config.REQUEST_CODE_ASK_PERMISSION);
                return;
            }
        }

        // A new tracker is made on each resume; any exception in this block ends onResume silently
        // and leaves customerLocation as it was.
        try {

            mGPSTracker = new GPSTracker(getApplicationContext(), ClaimSpeedMapDetailActivity.this);

            if(!mGPSTracker.canGetLocation()) {
                mGPSTracker.showLocationSettingsAlert();
            } else {
                // Only one fix is taken because updates stop right after, so the customer pin does
                // not follow later movement until the next resume or map-ready.
                customerLocation = mGPSTracker.getLocation();
                mGPSTracker.stopUpdatingLocation();

                drawPinLocationOnGoogleMap();
            }

        } catch (Exception e) {
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context for Calligraphy so that its font settings apply to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPause() {
        super.onPause();

        SqlManager.getInstance().close();

        // Each step is guarded, so pausing with no dialog open does nothing here.
        try { if(progressDialog != null && progressDialog.isShowing()) { progressDialog.dismiss(); progressDialog=null; } } catch(Exception e){ }
        // Stops the 30-second polling cycle started in onResume.
        staffLocationHandler.removeCallbacks(staffLocationTimerThread);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            // Matches the request code used in onResume.
            case Config.REQUEST_CODE_ASK_PERMISSION:
                // results are empty when the request was interrupted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Only grantResults[0] is tested, which is ACCESS_FINE_LOCATION given the
                    // order of the requested array; for example, results [GRANTED, DENIED] still
                    // proceed. The steps below repeat the GPS block of onResume.
                    mGPSTracker = new GPSTracker(getApplicationContext(), ClaimSpeedMapDetailActivity.this);

                    if(!mGPSTracker.canGetLocation()) {
                        mGPSTracker.showLocationSettingsAlert();
                    } else {
                        customerLocation = mGPSTracker.getLocation();
                        mGPSTracker.stopUpdatingLocation();

                        drawPinLocationOnGoogleMap();
                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Returning true keeps the menu displayed.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Cleared before inflating so the menu_map items are not added twice if the menu is
        // created again.
        menu.clear();
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_map, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle press on the action bar menu items
        switch (item.getItemId()) {

            case R.id.action_refresh:
                // Runs an extra fetch at once; the timed cycle keeps its own schedule and is not
                // reset.
                getStaffLocationInServer();
                return(true);

            case R.id.action_close:
                // Finishing passes through onPause, which stops the polling.
                finish();
                return(true);

        }

        return super.onOptionsItemSelected(item);
    }


    // -------------------------------------------------- //
    // ------------------ Form Control ------------------ //
    // -------------------------------------------------- //

    private void drawPinLocationOnGoogleMap() {

        // check
        if(customerLocation == null) {
            // Each missing input returns early without drawing; when that input later arrives, its
            // path calls this method again.
            return;
        }
        if(staffLocation == null) {
            return;
        }
        if(mGoogleMap == null) {
            return;
        }
        // Either location permission is enough to draw.
        if(ActivityCompat.checkSelfPermission(ClaimSpeedMapDetailActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
           ActivityCompat.checkSelfPermission(ClaimSpeedMapDetailActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        MapsInitializer.initialize(ClaimSpeedMapDetailActivity.this);

        // -- Get Bound Location -- //
        LatLng customerLatLng = new LatLng(customerLocation.getLatitude(), customerLocation.getLongitude());

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The four offsets of 5000.0 from the customer, at 0, 90, 180 and 270, build bounds
        // centred on the accident point. The staff location is not part of them, so a distant
        // staff pin can fall outside the first view.
        builder.include(SphericalUtil.computeOffset(customerLatLng, 5000.0, 0));
        builder.include(SphericalUtil.computeOffset(customerLatLng, 5000.0, 90));
        builder.include(SphericalUtil.computeOffset(customerLatLng, 5000.0, 180));
        builder.include(SphericalUtil.computeOffset(customerLatLng, 5000.0, 270));

        final LatLngBounds bounds = builder.build();

        // -- Set Listener First -- //
        mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

                // Draw Pin
                mGoogleMap.clear();
                // The map is cleared first, so each redraw leaves just two markers: this one at
                // the customer fix and the next one at the staff position. Both fields are read
                // when the callback runs, not when it is set.
                mGoogleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(customerLocation.getLatitude(), customerLocation.getLongitude()))
                        .title("จุดเกิดเหตุ")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.misc_icon_pin_car_crash)));
                mGoogleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(staffLocation.getLatitude(), staffLocation.getLongitude()))
                        .title("เจ้าหน้าที่ทำเคลม")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.misc_icon_pin_car_bike)));

                // Apply
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
            }
        });
    }

    /**
     * Starts one fetch of the staff location on an AsyncTask and returns at once; the result
     * reaches the map only through staffLocation and the redraw below.
     */
    private void getStaffLocationInServer() {
        if(progressDialog != null) {
            progressDialog.dismiss(); progressDialog=null;
        }

        AsyncTask<Void, Void, Void> uiUpdater = new AsyncTask<Void, Void, Void>() {

            // A new task is made on each call, so this starts null for every fetch.
            String errorMessage = null;

            @Override
            protected Void doInBackground(Void... arg0) {

                try {

                    // -- Prepare Post -- //
                    HashMap<String, Object> inputParams = new HashMap<String, Object>();
                    inputParams.put("speed_id", new Integer(speedId));

                    // -- Execute Post -- //
                    String result = ConnectionHandler.postExportServiceRequest(sharedDataObject.tokenMessage, "getStaffLocation", inputParams);
                    // A null or empty response counts as a connection failure.
                    if(result != null && !"".equals(result)) {

                        // -- JSON Decode -- //
                        JSONObject myJson = new JSONObject(result);
                        JSONObject dataJson = Utilities.getJSONObjectByAttribute(myJson, "result");
                        // getString throws when status is absent; the catch below then reports a
                        // connection failure.
                        String resultStatus = myJson.getString("status");
                        // Success needs status exactly SUCCESS together with a result object.
                        if(resultStatus != null && dataJson != null && "SUCCESS".equals(resultStatus)) {

                            // GET DATA //
                            JSONObject claimStaffJson = Utilities.getJSONObjectByAttribute(dataJson, "claim_speed_staff_location");
                            if (claimStaffJson != null) {
                                // A missing coordinate becomes 0. Example:
                                // {"status":"SUCCESS","result":{"claim_speed_staff_location":{"latitude":13.75,"longitude":100.5}}}
                                // gives a staff location of 13.75, 100.5; without latitude the
                                // result would be 0, 100.5.
                                double latitude = claimStaffJson.has("latitude") ? claimStaffJson.getDouble("latitude") : 0;
                                double longitude = claimStaffJson.has("longitude") ? claimStaffJson.getDouble("longitude") : 0;

                                Location newStaffLocation = new Location("");
                                newStaffLocation.setLatitude(latitude);
                                newStaffLocation.setLongitude(longitude);
                                // Assigned only after both coordinates are set, so the main thread
                                // never sees a half-filled location.
                                staffLocation = newStaffLocation;

                            } else {
                                errorMessage = Config.TEXT_INSURANCE_NO_DATA_FOUND;
                            }

                        } else if(myJson.has("error_message")) {
                            // A non-success reply shows its own message when it has one; otherwise
                            // the generic connection text is used.
                            errorMessage = myJson.getString("error_message");
                        } else {
                            errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                        }


                    } else {
                        errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                    errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if(errorMessage != null && !"".equals(errorMessage)) {
                    Utilities.messageDialog(ClaimSpeedMapDetailActivity.this, Config.TEXT_TITLE_ERROR, errorMessage, Config.TEXT_BUTTON_CLOSE);
                }

                // If this fetch failed, staffLocation still holds the previous value or null, so a
                // redraw may still run with the last known position.
                if(staffLocation != null) {
                    // Moves to the main thread because map calls must run there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            drawPinLocationOnGoogleMap();
                        }
                    });
                }

                return null;
            }

        };
        uiUpdater.execute();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mGoogleMap = googleMap;

        // mGPSTracker exists only after onResume or the permission result has created it; if the
        // map is ready first, this part is skipped and those paths draw instead.
        if(mGPSTracker != null && mGPSTracker.canGetLocation()) {

            try {

                customerLocation = mGPSTracker.getLocation();

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                try {
                    // Updates stop even if getLocation threw, so a failed fix still stops the
                    // tracker.
                    mGPSTracker.stopUpdatingLocation();
                } catch (Exception e) {
                }
            }
        }

        drawPinLocationOnGoogleMap();
    }

}
