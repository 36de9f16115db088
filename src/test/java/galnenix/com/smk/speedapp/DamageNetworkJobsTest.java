/*
 * Robolectric tests that drive MainActivity through the repair-order page and the service-network
 * page against the ReplacementServer that Host starts. They check what that server recorded, along
 * with views, dialogs, toasts and started intents. Each test signs in, opens a drawer row and then
 * uses the helpers at the bottom. Those helpers count SOAP calls before and after a step, reach
 * the network page's child fragment, report Play services as connected, and answer permission
 * requests. The FusedLocation shadow makes the place set in setUp the origin of every distance
 * shown. The update dates kept in the app's shared preferences are shared between starts, and
 * tests rewrite them to steer what the next start requests.
 */
package galnenix.com.smk.speedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

import galnenix.com.smk.Host;
import galnenix.com.smk.server.ReplacementServer;
import galnenix.com.smk.shared.Config;
import galnenix.com.smk.speedapp.fragment.NetworkGoogleMapFragment;
import galnenix.com.smk.speedapp.fragment.NetworkSearchFragment;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.Utilities;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The location package must be instrumented so that the FusedLocation shadow can replace a method
 * of a class that is not part of the Android SDK.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = "com.google.android.gms.internal.location", shadows = DamageNetworkJobsTest.FusedLocation.class)
public class DamageNetworkJobsTest {

    /**
     * The fused location of Play services, which the host has not: the phone's last known place
     * (Host.setLocation), as Play services gives it once its client has connected.
     */
    @Implements(className = "com.google.android.gms.internal.location.zzq", isInAndroidSdk = false)
    public static class FusedLocation {
        /**
         * Play services would answer from its own provider; this answer comes from the platform
         * LocationManager instead.
         */
        @Implementation
        protected Location getLastLocation(GoogleApiClient client) {
            // Only the GPS provider is read, so the place has to be set there, or null is
            // returned.
            LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
    }

    /**
     * The order of these names is the order of the counts in soapCounts and of the expected
     * numbers passed to assertSoapCalls.
     */
    private static final String[] SOAP = {"Get_NetWorkSMK", "Get_BranchSMK", "Get_NetWork_Amphur", "Get_NetWork_Provice"};

    /**
     * A fresh server comes from Host.start before each test; every request assertion reads its
     * records.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        // Bangkok city-centre coordinates: each "≈ n กม." in the marker and dialog titles is
        // measured from here, e.g. 0.46 km to the nearest branch.
        Host.setLocation(13.7563, 100.5018);
        // a Thai phone: its numbers are read as Thai ones
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("th");
    }

    @Test
    public void repairOrdersListTheCustomersOrdersAndOpenTheDownloadedPdf() throws Exception {
        MainActivity main = Host.signIn("somchai@example.com", "secret1");
        // Sign-in may already have asked for damage data, so the index of the next request is
        // taken first and get(asked) is the one the drawer row sends.
        int asked = server.requests("getDamage").size();
        Host.openDrawerRow(main, 4);

        // The drawer's repair-order page filters by the signed-in customer, whose id here is 1.
        assertEquals(1, server.requests("getDamage").get(asked).getInt("fk_customer_id"));
        ListView list = (ListView) main.findViewById(R.id.listview_dmglist);
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Each row begins with the plate and then the claim number, each on its own line.
        assertTrue(Host.texts(row), Host.texts(row).startsWith(": กข-1234\n: CL2024000001\n"));

        list.performItemClick(row, 0, 0);
        // Settling lets the PDF download finish before the chooser is looked for.
        Host.settle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        // The provider's pictures path maps onto Config.APP_FILE_DIRECTORY, which is why the same
        // file name is opened from disk below.
        assertEquals("content://galnenix.com.smk.speedapp.provider/pictures/RO2024000001.pdf", view.getData().toString());
        try (InputStream in = new FileInputStream(Config.APP_FILE_DIRECTORY + "RO2024000001.pdf")) {
            // ISO-8859-1 maps every byte to one char, so PDF markers can be searched in binary
            // content without decoding errors.
            String pdf = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(pdf.startsWith("%PDF") && pdf.contains("(Repair order 1)") && pdf.contains("(Claim no CL2024000001)"));
        }
    }

    @Test
    public void serviceNetworkShowsThePlacesOfATypeOnTheMapAndInTheFilteredList() throws Exception {
        // Counted before sign-in so that all calls sign-in and the page make fall inside the
        // delta.
        int[] before = soapCounts();
        MainActivity main = Host.signIn("somchai@example.com", "secret1");
        Fragment page = openNetwork(main);

        // the seed data first (the garage 105 is only there), then the changes since its date
        assertSoapCalls(before, 1, 1, 1, 1);
        JSONObject network = server.lastRequest("Get_NetWorkSMK");
        // With no stored date, ALLUPDATE goes out with the seed's date plus T00:00:00.
        assertEquals("ALLUPDATE", network.getString("pv_type"));
        assertEquals("2018-10-30T00:00:00", network.getString("_lastupdate"));
        // The branch request carries exactly the same fields as the network request.
        assertEquals(network.toString(), server.lastRequest("Get_BranchSMK").toString());
        assertEquals("ALL", server.lastRequest("Get_NetWork_Provice").getString("prv_code"));

        NetworkGoogleMapFragment map = (NetworkGoogleMapFragment) child(page);
        // Default type is branches; the list holds the markers in the order the map added them.
        List<Marker> markers = connectPlayServices(main, map);
        // Titles run nearest first, each with its distance to two decimals.
        assertEquals("[สาขาพระนคร ≈ 0.46 กม., สาขาตัวอย่าง 3 ≈ 582.80 กม., สาขาเชียงใหม่ ≈ 583.03 กม.]", titles(markers));

        page.onOptionsItemSelected(new RoboMenuItem(R.id.actions_select_network_garage));
        // Choosing the garage type replaces the markers, so the same list now holds the two
        // garages, 0.94 and 2.55 km away.
        assertEquals("[อู่ซ่อมรถตัวอย่าง 3 ≈ 0.94 กม., อู่ดุสิตการช่าง ≈ 2.55 กม.]", titles(markers));
        Marker garage = markers.get(1);
        // The detail dialog needs the marker selected first and then its info window clicked; it
        // lists title, address and phone.
        map.onMarkerClick(garage);
        map.onInfoWindowClick(garage);
        Host.settle();
        assertEquals("อู่ดุสิตการช่าง ≈ 2.55 กม.\n45 ถนนสามเสน\n021110102\n", Host.dialogTexts());
        ShadowDialog.getLatestDialog().dismiss();

        page.onOptionsItemSelected(new RoboMenuItem(R.id.actions_select_network_switch));
        Host.settle();
        NetworkSearchFragment search = (NetworkSearchFragment) child(page);
        // The switch action swaps the map for the search list, which holds the same two garages.
        assertEquals("อู่ดุสิตการช่าง|อู่ซ่อมรถตัวอย่าง 3|", rows(search));

        page.onOptionsItemSelected(new RoboMenuItem(R.id.actions_select_network_search));
        Host.settle();
        // FilterDialog grabs the latest dialog when constructed, so it must be built right after
        // the search action opens the filter.
        FilterDialog filter = new FilterDialog();
        // Choosing a province reloads the district spinner, so the settle must come before its
        // items are read.
        filter.spinner(R.id.network_spinner_province).setSelection(1);   // กรุงเทพมหานคร
        Host.settle();
        Spinner district = filter.spinner(R.id.network_spinner_district);
        assertEquals("ดุสิต", district.getItemAtPosition(2).toString());
        // Picking the third district narrows the list to the one garage there.
        district.setSelection(2);
        Host.settle();
        assertEquals("อู่ดุสิตการช่าง|", rows(search));
        // One character per step, settling after each, so every text change runs as typing on a
        // device would.
        for (char c : "ตัวอย่าง".toCharArray()) {
            ((EditText) filter.view(R.id.network_text_search)).append(String.valueOf(c));
            Host.settle();
        }
        assertEquals("อู่ซ่อมรถตัวอย่าง 3|", rows(search));
        filter.view(R.id.network_search_button).performClick();

        View row = recycler(search).getChildAt(0);
        TextView tel = (TextView) row.findViewById(R.id.cv_tv_tel);
        ((Spanned) tel.getText()).getSpans(0, tel.length(), ClickableSpan.class)[0].onClick(tel);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " tel:020000105", call.getAction() + " " + call.getData());

        // Without an activity that accepts geo intents, the navigation button would have no maps
        // app to target.
        installMapsApp();
        row.findViewById(R.id.cv_ib_navigation).performClick();
        Intent navigate = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", navigate.getPackage());
        // The geo URI centres on the place and pins it again with its name as the label.
        assertEquals("geo:13.7628,100.4962?q=13.7628,100.4962(อู่ซ่อมรถตัวอย่าง 3)", navigate.getData().toString());
    }

    @Test
    public void aNewStartAsksOnlyForWhatChangedSinceTheStoredDateAndShowsThePage() throws Exception {
        // A first successful load stores today's date under both keys.
        openNetwork(Host.signIn("somchai@example.com", "secret1"));
        SharedPreferences prefs = prefs();
        String today = Utilities.getCurrentCalendarToString_yyyy_MM_dd();
        assertEquals(today, prefs.getString("network_update", null));
        assertEquals(today, prefs.getString("network_update_province_district", null));

        // the last update was on an earlier day
        prefs.edit().putString("network_update", "2019-03-02").commit();
        int[] before = soapCounts();
        Fragment page = openNetwork(Host.signIn("somchai@example.com", "secret1"));

        // Only the network and branch lists are fetched; provinces and districts still carry
        // today's date.
        assertSoapCalls(before, 1, 1, 0, 0);
        // The stored yyyy-MM-dd date is sent with T00:00:00 appended, for both requests.
        assertEquals("2019-03-02T00:00:00", server.lastRequest("Get_NetWorkSMK").getString("_lastupdate"));
        assertEquals("2019-03-02T00:00:00", server.lastRequest("Get_BranchSMK").getString("_lastupdate"));
        assertTrue(child(page) instanceof NetworkGoogleMapFragment);
        // A successful update moves the stored date forward to today.
        assertEquals(today, prefs.getString("network_update", null));
    }

    @Test
    public void whenTheServerFailsThePageShowsTheSeedDataAndItsMenuWorks() throws Exception {
        // Pointing the service URL at a path the server does not serve makes every SOAP call fail.
        Host.setStatic(ConnectionHandler.class, "URLWSDL", server.soapUrl().replace("Service.asmx", "Missing.asmx"));
        MainActivity main = Host.signIn("somchai@example.com", "secret1");
        Fragment page = openNetwork(main);

        // The failure is reported in a toast, and the page still opens on the map.
        assertEquals("Can't Connect Server, Please try again... 1", ShadowToast.getTextOfLatestToast());
        assertTrue(child(page) instanceof NetworkGoogleMapFragment);
        // Hospitals come from the seed data alone, since nothing was fetched.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.actions_select_network_hospital));
        page.onOptionsItemSelected(new RoboMenuItem(R.id.actions_select_network_switch));
        Host.settle();
        assertEquals("โรงพยาบาลตัวอย่าง 1|โรงพยาบาลตัวอย่าง 2|", rows((NetworkSearchFragment) child(page)));
        // the next start asks again from the seed's date
        assertEquals("2018-10-30", prefs().getString("network_update", null));
    }

    @Test
    public void emptyDatesReadBackInANewProcessStillCountAsNotLoaded() throws Exception {
        // Signing in and opening nothing else still leaves dates in preferences, which readBack
        // then overwrites with empty strings.
        Host.signIn("somchai@example.com", "secret1");
        readBack("network_update", "");
        readBack("network_update_province_district", "");
        int[] before = soapCounts();
        // restoreMain builds a new activity, as a fresh process would; an empty date must behave
        // like no date.
        Fragment page = openNetwork(restoreMain());
        assertSoapCalls(before, 1, 1, 1, 1);
        // An empty date falls back to the seed's date, exactly as a missing one does.
        assertEquals("2018-10-30T00:00:00", server.lastRequest("Get_NetWorkSMK").getString("_lastupdate"));
        assertTrue(child(page) instanceof NetworkGoogleMapFragment);

        // network data of today, provinces and districts never loaded
        readBack("network_update_province_district", "");
        before = soapCounts();
        openNetwork(restoreMain());
        // The network date is today again, so only the province and district calls go out.
        assertSoapCalls(before, 0, 0, 1, 1);
    }

    @Test
    public void grantingTheLocationRequestStopsTheNoPermissionDialog() throws Exception {
        // Both location permissions start denied, so the app has to ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Host.signIn("somchai@example.com", "secret1");
        // Sign-in's own request is answered with a denial, and the network page then shows the
        // no-permission dialog.
        answerPermissions(main, false);
        openNetwork(main);
        String noPermission = main.getString(R.string.string_not_have_permission_fine_location);
        assertTrue(Host.dialogTexts(), Host.dialogTexts().startsWith(noPermission));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();
        // Only fine location is requested the second time.
        assertEquals("[android.permission.ACCESS_FINE_LOCATION]", Arrays.toString(answerPermissions(main, true)));

        openNetwork(main);
        // With the permission granted, reopening the page no longer shows the dialog.
        assertFalse(Host.dialogTexts().startsWith(noPermission));
    }

    // ------------------------------------------------------------------ helpers

    /** The filter dialog the page shows. */
    private static final class FilterDialog {
        /**
         * Captured once at construction; later dialogs are not followed.
         */
        final android.app.Dialog dialog = ShadowDialog.getLatestDialog();

        View view(int id) {
            return dialog.findViewById(id);
        }

        Spinner spinner(int id) {
            return (Spinner) view(id);
        }
    }

    /**
     * Drawer row 5 is the service-network page, which replaces the fragment in the activity's
     * container.
     */
    private static Fragment openNetwork(MainActivity main) {
        Host.openDrawerRow(main, 5);
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The page keeps its map or search fragment in its own child container, so this returns
     * whichever is shown now.
     */
    private static Fragment child(Fragment page) {
        return page.getChildFragmentManager().findFragmentById(R.id.container_fragment);
    }

    /** The system brings the app back in a new process at its main screen. */
    private static MainActivity restoreMain() {
        // setup runs create, start and resume on a new MainActivity, and the settle lets its
        // start-up work finish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        return main;
    }

    /**
     * Play services reports the map's client connected: the page takes the phone's place and,
     * after its 3 s delay, pins the nearest places. Returns the map's markers.
     */
    private static List<Marker> connectPlayServices(MainActivity main, NetworkGoogleMapFragment map) {
        // A one-element array holds the map, since the anonymous callback can only write to an
        // effectively final variable.
        final GoogleMap[] googleMap = new GoogleMap[1];
        ((MapFragment) main.getFragmentManager().findFragmentById(R.id.map_container)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap ready) {
                googleMap[0] = ready;
            }
        });
        // Called directly with no connection hint, as Play services would call it on connecting.
        map.onConnected(null);
        // Four seconds of main-looper time covers the page's 3 s delay and runs any callback still
        // pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return googleMap[0].getMarkers();
    }

    private static String titles(List<Marker> markers) {
        StringBuilder out = new StringBuilder("[");
        for (Marker marker : markers) {
            // After "[" the builder has length 1, so a separator is added before every title
            // except the first.
            out.append(out.length() > 1 ? ", " : "").append(marker.getTitle());
        }
        return out.append("]").toString();
    }

    private static RecyclerView recycler(NetworkSearchFragment search) {
        return (RecyclerView) search.getView().findViewById(R.id.network_search_recyclerview);
    }

    /** The titles of the list's rows, each followed by "|". */
    private static String rows(NetworkSearchFragment search) {
        // Only the rows laid out as children are read, which covers every row as long as the list
        // fits on the screen.
        RecyclerView recycler = recycler(search);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            out.append(((TextView) recycler.getChildAt(i).findViewById(R.id.cv_tv_title)).getText()).append('|');
        }
        return out.toString();
    }

    /** Google Maps, which the navigate action hands a place to. */
    private static void installMapsApp() {
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit ACTION_VIEW intents carry the DEFAULT category, so the filter must have it to
        // match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("geo");
        // The activity is added first so that the filter attaches to a registered component.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, filter);
    }

    /** Answers the activity's next permission request in the system's dialog, allowing all or none. */
    private static String[] answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.IntentForResult request;
        // Other results-requests queued before are skipped; a permission request must be queued,
        // or request becomes null and the loop throws.
        do {
            request = shadowOf(activity).getNextStartedActivityForResult();
        } while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction()));
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        // Results are read back through checkSelfPermission, so denied names report
        // PERMISSION_DENIED even when allow is true.
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = activity.checkSelfPermission(names[i]);
        }
        // Delivered as the system's permission dialog would, with the names and results extras,
        // then settled so the app can react.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        Host.settle();
        return names;
    }

    /** Stores value as a new process reads it back from the preferences file: as a new string. */
    private static void readBack(String key, String value) {
        // Removing first and then storing a new String makes the stored object distinct from the
        // literal, so only an equals comparison treats it as that value.
        prefs().edit().remove(key).commit();
        prefs().edit().putString(key, new String(value)).commit();
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; this is the preferences file that holds the network update
        // dates.
        return RuntimeEnvironment.getApplication().getSharedPreferences("storage_sharedDataObject", 0);
    }

    private int[] soapCounts() {
        // counts[i] is the number of requests recorded so far for SOAP[i].
        int[] counts = new int[SOAP.length];
        for (int i = 0; i < SOAP.length; i++) {
            counts[i] = server.requests(SOAP[i]).size();
        }
        return counts;
    }

    /**
     * calls gives the expected new requests per method in SOAP order; each failure message names
     * the method.
     */
    private void assertSoapCalls(int[] before, int... calls) {
        int[] now = soapCounts();
        for (int i = 0; i < SOAP.length; i++) {
            assertEquals(SOAP[i], calls[i], now[i] - before[i]);
        }
    }

}
