/*
 * Shows the selected speed claim to the customer: the policy and licence line, the accident
 * remark, and a map with a pin and a looked-up street address for the claim's coordinates.
 * onCreateView reads the claim id from the application-wide SharedDataObject, loads the claim
 * through ClaimDao, fills the text views, and puts a SupportMapFragment into the place frame,
 * whose map arrives later. Drawing the pin needs both the GoogleMap from onMapReady and a granted
 * location permission. onMapReady and onResume both call drawPinLocationOnGoogleMap, which returns
 * early until both conditions hold, so the later of the two does the drawing.
 */
package galnenix.com.smk.speedapp.fragment.tab;

import android.Manifest;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import galnenix.com.smk.shared.SharedBusHandler;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.MainActivity;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.dao.ClaimDao;
import galnenix.com.smk.speedapp.model.claim.ClaimSpeedModel;
import galnenix.com.smk.util.SphericalUtil;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.util.List;
import java.util.Locale;

public class TabClaimSpeedCustomerDetailFragment extends Fragment implements OnMapReadyCallback {
    View contentView;
    SharedDataObject sharedDataObject;
    MainActivity mainActivity;
    ProgressDialog progressDialog;
    /**
     * Null when ClaimDao has no claim for the id; refreshView and drawPinLocationOnGoogleMap then
     * leave the cleared views as they are.
     */
    ClaimSpeedModel claimSpeedMod;
    int speedId;
    /**
     * Stays null until onMapReady, and the drawing method returns early while it is null.
     */
    GoogleMap mGoogleMap;
    /**
     * Set before the first request so that a denial does not make every later onResume ask again.
     */
    boolean permissionsRequested;


    /**
     * Filled by ButterKnife.bind in onCreateView through the generated binding class, so they must
     * not be read before that call.
     */
    @BindView(R.id.text_policy)
    TextView mPolicyText;
    @BindView(R.id.place_frame_layout)
    FrameLayout mPlaceFrameLayout;
    @BindView(R.id.text_place_description)
    TextView mPlaceText;
    @BindView(R.id.description_accident_view)
    LinearLayout mDescriptionView;
    @BindView(R.id.text_description_accident)
    TextView mDescriptionText;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = inflater.inflate(R.layout.claim_speed_tab_customer_detail, container, false);
        ButterKnife.bind(this, contentView);

        // The return value is not kept; the call comes before the ClaimDao query below.
        SqlManager.getInstance(getActivity());
        // The application object is cast directly, so the app must run with SharedDataObject as
        // its Application class, or this throws ClassCastException.
        sharedDataObject = (SharedDataObject) getActivity().getApplicationContext();
        mainActivity = (MainActivity) getActivity();
        // Cleared first so that the views show nothing rather than layout text when the claim is
        // missing and refreshView returns early.
        mPolicyText.setText("");
        mPlaceText.setText("");
        mDescriptionText.setText("");

        speedId = sharedDataObject.selectedClaimSpeedId;
        claimSpeedMod = ClaimDao.getClaimSpeedByKey(speedId);

        // A new map fragment is made on each onCreateView and replaces whatever is in the place
        // frame. onMapReady is called later, after the transaction has attached it.
        SupportMapFragment supportMapFragment = new SupportMapFragment();
        supportMapFragment.getMapAsync(this);
        // This is a platform Fragment, so the support manager is taken from the host activity,
        // which must be a MainActivity for the cast above.
        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.place_frame_layout, supportMapFragment);
        transaction.commit();

        refreshView();
        return contentView;
    }
    @Override
    public void onResume() {
        super.onResume();

        // On M and later, missing location permissions are requested once. Drawing is retried from
        // a later onResume or from onMapReady, and drawPinLocationOnGoogleMap skips it unless a
        // location permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };

            // Ends true only if every permission is granted, and stops at the first one that is
            // missing.
            boolean hasPermissions = true;
            for (String permission : permissions) {
                hasPermissions = mainActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                if (!hasPermissions) {
                    break;
                }
            }
            // When a request is launched, drawing is skipped for this resume.
            if (!hasPermissions && !permissionsRequested) {
                permissionsRequested = true;
                requestPermissions(permissions, 1);
                return;
            }
        }

        // Any exception from drawing or geocoding is swallowed, so the tab stays open with the map
        // blank.
        try {
        drawPinLocationOnGoogleMap();
        }
        catch (Exception e) {

        }
    }
    @Override
    public void onPause() {
        super.onPause();
        SharedBusHandler.getInstance().unregister(this);

        try {
            // Dismissed and dropped on pause so that a dialog is not left attached to a window
            // that is going away.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        catch (Exception e) {

        }
    }

    private void refreshView() {
        if (claimSpeedMod == null) {
            return;
        }
        mPolicyText.setText(claimSpeedMod.policy + " (" + claimSpeedMod.license + ")");
        // A null or empty remark hides the block with INVISIBLE, which keeps its space in the
        // layout.
        if (claimSpeedMod.remark != null && !"".equals(claimSpeedMod.remark)) {
            mDescriptionView.setVisibility(View.VISIBLE);
            mDescriptionText.setText(Utilities.nullToStr(claimSpeedMod.remark));
        }
        else {
            mDescriptionView.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Sets up the map controls, frames the camera around the claim point, adds the pin once the
     * map has loaded, and writes the first geocoded address into mPlaceText.
     */
    private void drawPinLocationOnGoogleMap() {
        if (mGoogleMap == null) {
            return;
        }

        if (claimSpeedMod == null) {
            return;
        }

        // Returns only when both fine and coarse are denied, so either permission is enough.
        if (ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        this.mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        this.mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        MapsInitializer.initialize(mainActivity);

        final LatLng pinLocation = new LatLng(claimSpeedMod.latitude, claimSpeedMod.longitude);

        // Frame the camera on a box reaching 1000 m from the pin in each direction
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // Bearings 0, 90, 180 and 270 give points 1000 m north, east, south and west, so the
        // bounds are a box about 2000 m on each side centred on the pin.
        builder.include(SphericalUtil.computeOffset(pinLocation, 1000, 0));
        builder.include(SphericalUtil.computeOffset(pinLocation, 1000, 90));
        builder.include(SphericalUtil.computeOffset(pinLocation, 1000, 180));
        builder.include(SphericalUtil.computeOffset(pinLocation, 1000, 270));
        final LatLngBounds bounds = builder.build();

        // The marker and camera wait until the map has loaded, because newLatLngBounds needs the
        // map to have its size. Setting a new callback replaces the previous one, and clear()
        // removes the earlier pin, so repeated calls do not stack markers.
        this.mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mGoogleMap.clear();
                mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(claimSpeedMod.latitude, claimSpeedMod.longitude)).title("จุดเกิดเหตุ").icon(BitmapDescriptorFactory.fromResource(R.drawable.misc_icon_pin)));
                // Padding 0 lets the 2000 m box fill the map view edge to edge.
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
            }
        });

        try {
            // getFromLocation is a blocking lookup, and it runs on whichever thread calls this
            // method, which here is onResume or onMapReady.
            Geocoder geocoder = new Geocoder(mainActivity.getApplicationContext(), Locale.getDefault());
            List<Address> addressList = geocoder.getFromLocation(pinLocation.latitude, pinLocation.longitude, 1);
            // If the list is null, this line throws and the catch below handles it, so mPlaceText
            // keeps its previous text.
            if (addressList.size() > 0) {
                Address address = addressList.get(0);
                String addressText = "";
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) addressText += address.getAddressLine(i) + " ";

                mPlaceText.setText(addressText);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored before drawing so that later onResume calls can also draw.
        this.mGoogleMap = googleMap;
        drawPinLocationOnGoogleMap();
    }
}
