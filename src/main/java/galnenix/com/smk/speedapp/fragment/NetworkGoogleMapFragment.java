/*
 * Shows the network locations nearest to the device's last known position on a map. onCreateView
 * attaches or reuses a child map fragment, requests the map asynchronously and checks the
 * fine-location permission. When the permission is granted, a location-services client is built
 * and connected. onMapReady and onConnected can arrive in either order, so each checks for the
 * other. Only when both the map and the client are ready does onConnected read the last location,
 * share it with the listener and move the camera, then call RefreshMarkMap after a three-second
 * timer. RefreshMarkMap loads records of the selected type, sorts them by great-circle distance
 * and draws markers for up to ten of the nearest.
 */
package galnenix.com.smk.speedapp.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.dao.NetworkDao;
import galnenix.com.smk.speedapp.model.network.NetworkSmkDistanceModel;
import galnenix.com.smk.speedapp.model.network.NetworkSmkModel;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

/**
 * Acts as the callback for map readiness, client connection, and marker and info-window clicks. A
 * listener must be registered through addListenerNetworkGoogleMapFragmentResponse before a
 * location arrives or a dialog button is pressed, because onConnected and
 * navigationToSearchNetwork call it without a null check.
 */
public class NetworkGoogleMapFragment extends Fragment implements OnMapReadyCallback,
GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener,
GoogleMap.OnMyLocationButtonClickListener,
GoogleMap.OnInfoWindowClickListener,
GoogleMap.OnMarkerClickListener {



    /**
     * Static, so one inflated layout is shared by every instance; cleared when the view is
     * destroyed.
     */
    private static View view;

    /**
     * Built only after the permission check passes. Until then it stays null, which onMapReady and
     * onDestroyView test for.
     */
    private GoogleApiClient mGoogleApiClient;
    private MapFragment mapFragment;
    private Location mLastLocation;
    /**
     * Set in onMapReady. RefreshMarkMap can only get past its currentPosition check after
     * onConnected has run with a non-null map, so drawing never starts before this is assigned.
     */
    private GoogleMap mMap;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static int PERMISSION_LOCATION = 1;

    /**
     * RefreshMarkMap sets this from its argument, and getMarkerIcon then overwrites it with each
     * drawn record's type. After a refresh that draws markers, it holds the type of the last
     * marker drawn.
     */
    private String type_id = NetworkDao.TYPE_00BRANCH;
    /**
     * Null until onConnected obtains a last known location. While it is null, RefreshMarkMap only
     * stores the type and returns.
     */
    private LatLng currentPosition = null;

    private NetworkGoogleMapFragmentResponse getListener;

    /**
     * ChangeToSearchNetwork is called when the user chooses the search screen in a permission
     * dialog. CurrentPostionShare receives the position each time onConnected obtains one.
     */
    public interface NetworkGoogleMapFragmentResponse{
        void ChangeToSearchNetwork();
        void CurrentPostionShare(LatLng LatLng);
    }

    public void addListenerNetworkGoogleMapFragmentResponse(NetworkGoogleMapFragmentResponse listener){
        this.getListener = listener;
    }



    /**
     * A View can have only one parent, so the shared static view is detached from its old parent
     * before reuse. The map fragment is looked up under R.id.map_container in the activity's
     * fragment manager and created only if it is absent; getMapAsync is requested on every call.
     * If inflation throws InflateException, the previous static view is returned unchanged. The
     * permission check runs on every view creation.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        mapFragment = (MapFragment) fragmentManager.findFragmentById(R.id.map_container);

        if (mapFragment == null ){
            mapFragment = MapFragment.newInstance();
            fragmentManager.beginTransaction().replace(R.id.map_container,mapFragment).commit();
        }

        mapFragment.getMapAsync(this);

        try {
            view = inflater.inflate(R.layout.fragment_network_google_map, container, false);
            ButterKnife.bind(this, view);
        } catch (InflateException e) {
            /* map is already there, just return view as it is */
            e.printStackTrace();
        }

        CheckUserHasPermissionFindLocation();

        return view;
    }

    /**
     * Reacts only to PERMISSION_LOCATION and calls SettingGoogleMap once for each granted entry.
     * With the single permission requested here, that is at most once. A cancelled request with an
     * empty grantResults does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_LOCATION) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults.length >= 1 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    SettingGoogleMap();
                }
            }
        }
    }

    /**
     * Creates a client for LocationServices.API with this fragment handling both connection and
     * failure. Fragment.getContext() exists on the framework Fragment only from API 23, so older
     * devices pass the activity instead.
     */
    private synchronized void buildGoogleApiClient() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
        } else {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
        }

    }

    /**
     * Hands control to the host to switch to the search screen.
     */
    private void navigationToSearchNetwork() {
        getListener.ChangeToSearchNetwork();
    }

    /**
     * Each call replaces mGoogleApiClient with a new client. onConnected follows asynchronously
     * when the connection succeeds.
     */
    private void SettingGoogleMap() {
        buildGoogleApiClient();
        mGoogleApiClient.connect();

    }

    /**
     * Below API 21 the map path is not offered, and a non-cancellable dialog only leads to the
     * search screen. From API 21, a missing permission brings up a dialog whose yes button goes to
     * search and whose no button requests the permission. Otherwise setup starts directly. On API
     * 21 and 22, checkFindLocationPermission returns true, so setup runs without a dialog.
     */
    private void CheckUserHasPermissionFindLocation() {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.string_not_have_permission_of_android))
                    .setMessage(getString(R.string.string_not_have_permission_of_android_change_to_search))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.text_button_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            navigationToSearchNetwork();
                            dialog.dismiss();
                        }
                    }).show();
        } else {

            if (!checkFindLocationPermission()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(getString(R.string.string_not_have_permission_fine_location))
                            .setMessage(getString(R.string.string_not_have_permission_fine_location_change_to_search))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.text_button_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    navigationToSearchNetwork();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(getString(R.string.text_button_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // On API 23 and above this shows the system prompt, whose
                                    // answer arrives in onRequestPermissionsResult.
                                    RequestUserPermission();
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.string_not_have_permission_fine_location))
                            .setMessage(getString(R.string.string_not_have_permission_fine_location_change_to_search))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.text_button_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    navigationToSearchNetwork();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(getString(R.string.text_button_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RequestUserPermission();
                                    dialog.dismiss();
                                }
                            }).show();
                }

            } else {
                SettingGoogleMap();
            }
        }
    }

    /**
     * Does nothing below API 23, where permissions are granted at install time.
     */
    private void RequestUserPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_LOCATION);
        }
    }

    /**
     * Haversine great-circle distance in kilometres on a sphere of radius 6371 km. Worked example:
     * two points on the same meridian one degree of latitude apart give dLat ≈ 0.017453 rad and a
     * = sin²(0.0087266) ≈ 7.615e-5. That makes c ≈ 0.017453, so the returned value is about 111.19
     * km. Only valueResult is returned.
     */
    public static double CalculationByDistance(LatLng StartP, LatLng EndP) {
        int Radius = 6371;// radius of earth in Km
        double lat1 = StartP.latitude;
        double lat2 = EndP.latitude;
        double lon1 = StartP.longitude;
        double lon2 = EndP.longitude;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        double valueResult = Radius * c;
        double km = valueResult / 1;
        DecimalFormat newFormat = new DecimalFormat("####");
        int kmInDec = Integer.valueOf(newFormat.format(km));
        double meter = valueResult % 1000;
        int meterInDec = Integer.valueOf(newFormat.format(meter));

        return valueResult;
    }

    /**
     * Loads records for the type and drops any with a zero latitude or longitude. It measures each
     * remaining record from currentPosition, sorts them ascending, clears the map and draws the
     * first min(10, size). For example, 25 usable records give the 10 nearest markers, and 4 give
     * all 4. onConnected's timer calls this with TYPE_00BRANCH.
     */
    public void RefreshMarkMap(String type_id) {
        this.type_id = type_id;

        if (currentPosition == null) return;

        ArrayList<NetworkSmkModel> networkSmkModelArrayList = new ArrayList<>();

        NetworkSmkModel Arraydata[];
        // Objects.equals needs API 19, so older devices compare through the constant's own equals.
        // Both branches pick the same query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Objects.equals(this.type_id, NetworkDao.TYPE_00BRANCH)) {
                Log.e("Network Id : ", "Branch");
                // Branch records come from getBranch with the fixed code "B". Every other type
                // goes to getNetwork with the type id.
                Arraydata = NetworkDao.getBranch("B", null, null, null);
            } else {
                Log.e("Network Id : ", "Non Branch");
                Arraydata = NetworkDao.getNetwork(this.type_id, null, null, null);
            }
        } else {
            if (NetworkDao.TYPE_00BRANCH.equals(this.type_id)) {
                Log.e("Network Id : ", "Branch");
                Arraydata = NetworkDao.getBranch("B", null, null, null);
            } else {
                Log.e("Network Id : ", "Non Branch");
                Arraydata = NetworkDao.getNetwork(this.type_id, null, null, null);
            }
        }


        ArrayList<NetworkSmkDistanceModel> networkSmkDistanceArrayList = new ArrayList<>();
        for (NetworkSmkModel networkSmkModel : Arraydata) {
            networkSmkModelArrayList.add(networkSmkModel);
        }

        Log.e("Count All Show", "" + networkSmkModelArrayList.size());
        for (int i = 0; i < networkSmkModelArrayList.size(); i++) {
            double lat = networkSmkModelArrayList.get(i).network_04lat;
            double lng = networkSmkModelArrayList.get(i).network_05lng;

            // A zero latitude or longitude counts as missing coordinates, so the record is
            // excluded before any distance is computed.
            if (lat == 0 || lng == 0) continue;

            LatLng mLatLng = new LatLng(lat, lng);
            double distance = CalculationByDistance(currentPosition, mLatLng);

            NetworkSmkDistanceModel NetworkSmkDistanceModel = new NetworkSmkDistanceModel();
            NetworkSmkDistanceModel.setDistance_Distance(distance);
            NetworkSmkDistanceModel.setDistance_SMKObject(networkSmkModelArrayList.get(i));
            networkSmkDistanceArrayList.add(NetworkSmkDistanceModel);
        }

        // Double.compare gives ascending order, so index 0 is the nearest record.
        Collections.sort(networkSmkDistanceArrayList, new Comparator<NetworkSmkDistanceModel>() {
            @Override
            public int compare(NetworkSmkDistanceModel obj1, NetworkSmkDistanceModel obj2) {
                return Double.compare(obj1.getDistance_Distance(), obj2.getDistance_Distance());
            }
        });

        // Caps the markers at ten. Fewer usable records lower the cap to the list size, including
        // zero, in which case nothing is drawn after the map is cleared.
        int count = 10;
        if (networkSmkDistanceArrayList.size() < 10) {
            count = networkSmkDistanceArrayList.size();
        }

        for (int i = 0; i < count; i++) {
            Log.e("Distance ", networkSmkDistanceArrayList.get(i).getDistance_Distance() + " km. / status : " + networkSmkDistanceArrayList.get(i).getDistance_SMKObject().network_03del);
        }

        // Removes the previous markers before drawing. If clearing throws, the failure is logged
        // and drawing still proceeds.
        try {
            mMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < count; i++) {
            // Each marker has its own try, so a failing record only skips its own marker.
            try {
                NetworkSmkModel networkSmkModel = networkSmkDistanceArrayList.get(i).distance_SMKObject;
                if (networkSmkModel.network_04lat == 0 || networkSmkModel.network_05lng == 0) continue;

                LatLng LatLng = new LatLng(networkSmkModel.network_04lat, networkSmkModel.network_05lng);

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(LatLng);
                // The title is the name, then the distance to two decimals, then the Thai
                // abbreviation for kilometres. For example, 3.456 becomes "3.46" under a locale
                // that uses a dot separator, since String.format follows the default locale.
                markerOptions.title(networkSmkModel.network_06name + " ≈ " + String.format("%.2f", networkSmkDistanceArrayList.get(i).distance_Distance) + " กม.");
                Bitmap markerIcons = getMarkerIcon(networkSmkModel.network_02type_id);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerIcons));
                // The snippet is the address and phone number on two lines. Both the info window
                // and the tap dialog display this text.
                markerOptions.snippet(networkSmkModel.network_09address + "\n" + networkSmkModel.network_07tel);
                placeMarkerOnMap(markerOptions);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Protected, so a subclass can override how each marker is added.
     */
    protected void placeMarkerOnMap(MarkerOptions markerOptions) {
        mMap.addMarker(markerOptions);
    }

    /**
     * Maps each of five type constants to its own drawable and any other value to ic_smk. A new
     * Bitmap is decoded on every call, and the type is also written into the type_id field.
     */
    private Bitmap getMarkerIcon(String type_id) {
        this.type_id = type_id;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Objects.equals(type_id, NetworkDao.TYPE_01HOSPITAL)) {
                return BitmapFactory.decodeResource(getResources(), R.drawable.ic_smk1);
            } else if (Objects.equals(type_id, NetworkDao.TYPE_02GARAGE)) {
                return BitmapFactory.decodeResource(getResources(), R.drawable.ic_smk2);
            } else if (Objects.equals(type_id, NetworkDao.TYPE_03SERVICE)) {
                return BitmapFactory.decodeResource(getResources(), R.drawable.ic_smk3);
            } else if (Objects.equals(type_id, NetworkDao.TYPE_04GLASS_SHOP)) {
                return BitmapFactory.decodeResource(getResources(), R.drawable.ic_smk4);
            } else if (Objects.equals(type_id, NetworkDao.TYPE_05BIKE_SHOP)) {
                return BitmapFactory.decodeResource(getResources(), R.drawable.ic_smk5);
            } else {
                return BitmapFactory.decodeResource(getResources(), R.drawable.ic_smk);
            }
        } else {
            if (NetworkDao.TYPE_01HOSPITAL.equals(type_id)) {
                return BitmapFactory.decodeResource(getResources(), R.drawable.ic_smk1);
            } else if (NetworkDao.TYPE_02GARAGE.equals(type_id)) {
                return BitmapFactory.decodeResource(getResources(), R.drawable.ic_smk2);
            } else if (NetworkDao.TYPE_03SERVICE.equals(type_id)) {
                return BitmapFactory.decodeResource(getResources(), R.drawable.ic_smk3);
            } else if (NetworkDao.TYPE_04GLASS_SHOP.equals(type_id)) {
                return BitmapFactory.decodeResource(getResources(), R.drawable.ic_smk4);
            } else if (NetworkDao.TYPE_05BIKE_SHOP.equals(type_id)) {
                return BitmapFactory.decodeResource(getResources(), R.drawable.ic_smk5);
            } else {
                return BitmapFactory.decodeResource(getResources(), R.drawable.ic_smk);
            }
        }
    }

    /**
     * Draws the bitmap onto a same-size ARGB_4444 canvas through an SRC_ATOP color filter. The
     * color replaces the visible pixels while transparent pixels stay transparent. Each channel
     * keeps only 4 bits, and the input bitmap is left as is.
     */
    public static Bitmap tintImage(Bitmap bitmap, int color) {
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmapResult);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return bitmapResult;
    }

    /**
     * res starts at 0, which equals PackageManager.PERMISSION_GRANTED, so below API 23 this
     * returns true without checking. From API 23 it reports the runtime grant.
     */
    @SuppressLint("WrongConstant")
    private boolean checkFindLocationPermission() {
        int res = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            res = getContext().checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Stores the map and installs the custom info window and click listeners. If the client
     * connected before the map was ready, the earlier onConnected returned early, so it is
     * replayed here with a null bundle.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mMap.setInfoWindowAdapter(new NetworkGoogle_Map_InfoWindowCustom(getContext()));
        } else {
            mMap.setInfoWindowAdapter(new NetworkGoogle_Map_InfoWindowCustom(getActivity()));
        }

        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnMarkerClickListener(this);

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            onConnected(null);
        }
    }

    /**
     * Closes the floating info window and shows the same title and snippet in a dialog built from
     * popup_custom. Inflating with a null parent works here because the dialog hosts the view.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        marker.hideInfoWindow();
        AlertDialog.Builder mBuilder;
        LayoutInflater inflater;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBuilder = new AlertDialog.Builder(getContext());
            inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }else{
            mBuilder = new AlertDialog.Builder(getActivity());
            inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        View mView = inflater.inflate(R.layout.popup_custom, null);
        TextView tvTitle = mView.findViewById(R.id.popup_custom_tv_title);
        TextView tvAddress = mView.findViewById(R.id.popup_custom_tv_address);
        tvTitle.setText(marker.getTitle());
        tvAddress.setText(marker.getSnippet());
        mBuilder.setView(mView);

        AlertDialog mAlertDialog = mBuilder.create();
        mAlertDialog.show();
    }

    /**
     * The anchor (0.5, 0.8) puts the info window's tip at the horizontal center, 80% down the
     * icon. Returning false also lets the map run its default marker handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.setInfoWindowAnchor(0.5f, 0.8f);
        marker.showInfoWindow();
        return false;
    }

    /**
     * Disconnects the client, clears the shared view and removes the map fragment from the
     * activity's fragment manager. Any exception during the removal is only logged.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        // Clearing the static view makes the next onCreateView inflate a fresh layout instead of
        // reusing this one.
        view = null;

        try {
            FragmentManager fm = getActivity().getFragmentManager();
            Fragment f = fm.findFragmentById(R.id.map_container);
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(f);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * After detaching, sets the framework Fragment's private mChildFragmentManager to null by
     * reflection. If the field does not exist on the running platform, a RuntimeException is
     * thrown.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Connection failures are ignored, so no position is shared and no markers appear.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Enables the my-location layer and map controls, then reads the fused last location. If no
     * location is available, nothing further happens until a later connection.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Runs again from onMapReady once the map is available.
        if (mMap == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && checkFindLocationPermission()) {
            if (!checkFindLocationPermission()) {
                mMap.setMyLocationEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                mMap.getUiSettings().setMapToolbarEnabled(false);
                mMap.getUiSettings().setZoomControlsEnabled(false);
                return;
            }
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            mMap.getUiSettings().setMapToolbarEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.setOnMyLocationButtonClickListener(this);
        } else {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            mMap.getUiSettings().setMapToolbarEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.setOnMyLocationButtonClickListener(this);
        }

        // Returns the most recent cached fix, which can be null when the device has none.
        Location mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLocation != null) {
            mLastLocation = mLocation;

            double current_latitude = mLastLocation.getLatitude();
            double current_longitude = mLastLocation.getLongitude();
            currentPosition = new LatLng(current_latitude, current_longitude);

            getListener.CurrentPostionShare(currentPosition);

            // Zoom level 11 frames the area around the user.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 11));
            // Load the nearest branches shortly after the camera starts moving
            new CountDownTimer(3000, 1000) {
                // Ticks every second do nothing; only the finish after three seconds matters.
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // Every connection resets the selection to branches, replacing any type chosen
                    // earlier.
                    type_id = NetworkDao.TYPE_00BRANCH;
                    RefreshMarkMap(type_id);
                }
            }.start();
        }

    }

    /**
     * Suspension is ignored; the client reconnects on its own, and onConnected runs again.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Returning false keeps the map's default of moving the camera to the user's location.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }


}
