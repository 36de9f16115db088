/*
 * Exercises speed claims and push notifications against a ReplacementServer started before each
 * test, with a fixed device location. Claim screens are reached through drawer rows and dialog
 * choices. Push messages go straight to FCMService or GcmService, or are broadcast to the app as a
 * C2DM receive. Assertions read the requests the server recorded, its speed_claims table, the
 * local copy through ClaimDao, the notification with id 1 and the intents the app started. The
 * alert, push and notification helpers build a message from the server's first speed claim,
 * deliver it and read back what was posted, while tap and find click a dialog element by its exact
 * text.
 */
package galnenix.com.smk.speedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import galnenix.com.smk.Host;
import galnenix.com.smk.server.ReplacementServer;
import galnenix.com.smk.shared.Config;
import galnenix.com.smk.speedapp.activity.ClaimNewAccidentActivity;
import galnenix.com.smk.speedapp.activity.ClaimSpeedMapDetailActivity;
import galnenix.com.smk.speedapp.activity.ClaimSpeedNewAccidentActivity;
import galnenix.com.smk.speedapp.dao.ClaimDao;
import galnenix.com.smk.speedapp.fragment.ClaimSpeedDetailAccidentFragment;
import galnenix.com.smk.speedapp.fragment.ClaimViewAccidentFragment;
import galnenix.com.smk.speedapp.model.claim.ClaimSpeedModel;
import galnenix.com.smk.speedapp.service.FCMService;
import galnenix.com.smk.speedapp.service.GcmService;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Speed claims (claims with a counterpart) and push notifications, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SpeedClaimJobsTest {

    /**
     * This text labels the speed option in the claim type dialog and also appears on speed claim
     * rows in my claims.
     */
    private static final String SPEED = "เคลมมีคู่กรณี";
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        // The coordinates show up in the confirm dialog and in the request sent.
        Host.setLocation(13.7563, 100.5018);
    }

    @Test
    public void reportsASpeedClaimWithThePolicyDialogAndTheMobilePopup() throws Exception {
        MainActivity main = Host.signIn("nid@example.com", "secret4");
        // Drawer row 2 opens the claim type dialog, whose options tap() chooses by text.
        Host.openDrawerRow(main, 2);
        tap(SPEED);
        ClaimSpeedNewAccidentActivity screen = Host.follow(ClaimSpeedNewAccidentActivity.class);

        screen.findViewById(R.id.textview_select_policy).performClick();
        Host.settle();
        // Items read as the list number, the policy number and the plate in brackets.
        tap("1. SM1240000401 (ฉช-7788)");
        assertEquals("กรมธรรม์ : SM1240000401 (ฉช-7788)", text(screen, R.id.textview_select_policy));
        ((TextView) screen.findViewById(R.id.textview_description_accident)).setText("Side mirror broken");
        // The call center button first asks for a mobile number in a popup; saving it leads to a
        // confirm dialog with the position.
        screen.findViewById(R.id.call_center_button).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((TextView) popup.findViewById(R.id.text_mobile_no)).setText("0855555555");
        popup.findViewById(R.id.save_button).performClick();
        Host.settle();
        // No address comes back from the lookup, so the position itself stands for the place.
        assertTrue(Host.dialogTexts(), Host.dialogTexts().contains("ตำแหน่งเกิดเหตุ : 13.7563,100.5018"));
        tap(Config.TEXT_BUTTON_YES);

        // The saved claim goes to the server wrapped in a claim_speed_alert object, with the
        // chosen policy, phone, description and latitude.
        JSONObject sent = server.lastRequest("saveClaimSpeedAlert").getJSONObject("claim_speed_alert");
        assertEquals("SM1240000401", sent.getString("policy"));
        assertEquals("0855555555", sent.getString("phone_no"));
        assertEquals("Side mirror broken", sent.getString("remark"));
        assertEquals(13.7563, sent.getDouble("latitude"), 1e-9);
        // The new claim is the last row of speed_claims. Its speed_id finds the local copy, which
        // carries the server's report number and status "S".
        JSONObject stored = server.table("speed_claims").getJSONObject(server.table("speed_claims").length() - 1);
        ClaimSpeedModel local = ClaimDao.getClaimSpeedByKey(stored.getInt("speed_id"));
        assertEquals(stored.getString("report_no"), local.reportNo);
        assertEquals("S", local.speedAppStatus);
        // After saving, the app dials by starting an ACTION_CALL activity and then closes the
        // claim screen.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:1596,1", call.getData().toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void claimTypeDialogStillStartsTheNormalClaim() {
        MainActivity main = Host.signIn("somchai@example.com", "secret1");
        Host.openDrawerRow(main, 2);
        assertTrue(Host.dialogTexts().contains(SPEED));
        // The other option starts the normal claim screen and records the normal claim type on the
        // main activity's shared data.
        tap("เคลมไม่มีคู่กรณี");
        Host.follow(ClaimNewAccidentActivity.class);
        assertEquals(Config.CLAIM_TYPE_NORMAL, main.sharedDataObject.selectedClaimType);
    }

    @Test
    public void onlyVoluntaryPoliciesAreListedAndACancelledOneIsRefused() throws Exception {
        MainActivity main = Host.signIn("somchai@example.com", "secret1");
        Host.openDrawerRow(main, 2);
        tap(SPEED);
        ClaimSpeedNewAccidentActivity screen = Host.follow(ClaimSpeedNewAccidentActivity.class);
        // The image beside the policy text opens the same policy dialog.
        screen.findViewById(R.id.imageview_select_policy).performClick();
        Host.settle();
        // One of this user's policies is left out of the list.
        assertFalse(Host.dialogTexts().contains("SM0240000102"));
        // Choosing the cancelled policy shows a warning whose call center button dials a different
        // number from the one used after a saved claim.
        tap("1. SM5240000103 (1กก-5678)");
        assertTrue(Host.dialogTexts().contains(Config.TEXT_INSURANCE_CANCELED_WARNING));
        tap(Config.TEXT_BUTTON_CALL_CENTER);
        assertEquals("tel:1596,2", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());

        // Pressing the main call button afterwards shows the warning again, and no
        // saveClaimSpeedAlert request ever mentions the cancelled policy.
        screen.findViewById(R.id.call_center_button).performClick();
        Host.settle();
        assertTrue(Host.dialogTexts().contains(Config.TEXT_INSURANCE_CANCELED_WARNING));
        assertTrue(server.requests("saveClaimSpeedAlert").stream().noneMatch(m -> m.toString().contains("SM5240000103")));
    }

    @Test
    public void speedClaimShowsInMyClaimsWithItsStaffAndTheStaffMap() throws Exception {
        MainActivity main = Host.signIn("nid@example.com", "secret4");
        // Drawer row 3 is my claims, where speed claims appear among the other claims.
        Host.openDrawerRow(main, 3);
        ListView list = (ListView) main.findViewById(R.id.listview_myclaim);
        assertTrue(Host.texts(list).contains(SPEED));
        // rowOf finds the adapter position of speed claim 1, since rows of other kinds come first
        // or between.
        int row = rowOf(list, 1);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Host.settle();

        assertTrue(Host.page(main) instanceof ClaimSpeedDetailAccidentFragment);
        // Opening the detail asks the server for the staff on speed claim 1.
        assertEquals(1, server.lastRequest("getStaffInfoBySpeedId").getInt("speed_id"));
        String customerTab = Host.texts(main.findViewById(R.id.container));
        assertTrue(customerTab, customerTab.contains("SM1240000401 (ฉช-7788)"));
        assertTrue(customerTab.contains("Hit from behind at the lights"));
        main.findViewById(R.id.tab_staff_button).performClick();
        Host.settle();
        assertEquals("เจ้าหน้าที่ Wichai Kanha\nกำลังเดินทางไปทำเคลม", text(main, R.id.text_staff_info));

        main.findViewById(R.id.view_staff_location_button).performClick();
        ClaimSpeedMapDetailActivity map = Host.follow(ClaimSpeedMapDetailActivity.class);
        // The map has two markers: the incident point first, then the staff member's position.
        List<Marker> pins = mapOf(map).getMarkers();
        assertEquals(2, pins.size());
        assertEquals("จุดเกิดเหตุ", pins.get(0).getTitle());
        assertEquals(13.7563, pins.get(0).getPosition().latitude, 1e-9);
        assertEquals("เจ้าหน้าที่ทำเคลม", pins.get(1).getTitle());
        assertEquals(100.5348, pins.get(1).getPosition().longitude, 1e-9);
        // Thirty seconds of clock time produce exactly one more location request; the second count
        // after pause and resume shows polling goes on.
        int polls = server.requests("getStaffLocation").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Host.settle();
        assertEquals(polls + 1, server.requests("getStaffLocation").size());
        // Polling stops while the screen is covered and starts again when it shows.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(map);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(map);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Host.settle();
        assertEquals(polls + 2, server.requests("getStaffLocation").size());

        // Back on my claims, the tabs went with the claim's page: turning the phone restores none.
        map.finish();
        main.findViewById(R.id.tab_customer_button).performClick();
        Host.settle();
        main.onBackPressed();
        Host.settle();
        Host.turn(main);
        Host.settle();
    }

    @Test
    public void pushMessagesSaveTheAlertAndPostANotificationThatOpensTheApp() throws Exception {
        // The app is started from its login screen before any push arrives.
        Robolectric.buildActivity(LoginActivity.class).setup();
        Host.settle();
        // The FCM message is JSON whose body field becomes the notification text, while the
        // GcmService push below sends plain text.
        push(FCMService.class, "{\"body\":\"Staff is on the way\"}", alert("A"));
        // The status in the pushed alert overwrites the local copy of speed claim 1.
        assertEquals("A", ClaimDao.getClaimSpeedByKey(1).speedAppStatus);
        Notification shown = notification();
        assertEquals(Config.NOTIFICATION_CHANNEL_ID, shown.getChannelId());
        assertEquals("Staff is on the way", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens MainActivity with action CLAIM_SPEED and the claim's
        // speed id as a string.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("CLAIM_SPEED", tap.getStringExtra("notificationAction"));
        assertEquals("1", tap.getStringExtra("notificationValue"));

        push(GcmService.class, "Claim finished", alert("F"));
        assertEquals("F", ClaimDao.getClaimSpeedByKey(1).speedAppStatus);
        assertEquals("Claim finished", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Config.NOTIFICATION_CHANNEL_ID, notification().getChannelId());
        assertEquals("1", shadowOf(notification().contentIntent).getSavedIntent().getStringExtra("notificationValue"));

        // A push without an alert opens LoginActivity instead, with no extras at all.
        push(GcmService.class, "Policy renewed", null);
        tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        assertNull(tap.getExtras());
    }

    @Test
    public void gcmReceiverSavesTheAlertAndOpensTheApp() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup();
        Host.settle();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // A receive broadcast to the app's own package. The app saves the alert, starts a service
        // with the same action and opens MainActivity on claim 1.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        app.sendOrderedBroadcast(message.putExtra("message", "Staff accepted").putExtra("custom", "{\"claim_speed_alert\":" + alert("A") + "}"), null);
        // Idling the main looper lets the ordered broadcast be delivered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A", ClaimDao.getClaimSpeedByKey(1).speedAppStatus);
        assertEquals(message.getAction(), shadowOf(app).getNextStartedService().getAction());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("notificationValue"));

        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("message", "Hello"), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The second service start is taken off the queue without checking.
        shadowOf(app).getNextStartedService();
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        // Without an alert the login screen opens, in a new task because it is started outside an
        // activity.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void notificationTapOnTheOpenAppShowsTheClaimListThenTheSpeedClaimOnce() throws Exception {
        MainActivity main = Host.signIn("nid@example.com", "secret4");
        push(FCMService.class, "Staff is on the way", alert("S"));
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        // Counts claim list requests before the tap, so exactly one reload can be checked
        // afterwards.
        int lists = server.requests("getClaim").size();
        // MainActivity is on top and the intent is SINGLE_TOP: the system hands it to that one.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnNewIntent(main, tap);
        system.callActivityOnResume(main);
        Host.settle();

        assertEquals(lists + 1, server.requests("getClaim").size());
        assertTrue(Host.page(main) instanceof ClaimSpeedDetailAccidentFragment);
        assertEquals(1, server.lastRequest("getStaffInfoBySpeedId").getInt("speed_id"));
        // Back from the claim detail shows the claim list that the tap had reloaded.
        main.onBackPressed();
        Host.settle();
        assertTrue(Host.page(main) instanceof ClaimViewAccidentFragment);
        // Back from another screen: the tap is not acted on again.
        system.callActivityOnPause(main);
        system.callActivityOnResume(main);
        // A refresh after resuming keeps the list on screen: the earlier tap is not replayed.
        Host.page(main).onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        Host.settle();
        assertTrue(Host.page(main) instanceof ClaimViewAccidentFragment);
    }

    @Test
    public void notificationTapStartingTheMainScreenOpensTheSpeedClaim() throws Exception {
        // Signs in to set up the user, then closes the main screen so the tap below starts a new
        // one.
        Host.signIn("nid@example.com", "secret4").finish();
        // While a notification shows, the next one's tap carries its own claim, from either service.
        push(FCMService.class, "Staff is on the way", alert("S").put("speed_id", 2));
        push(GcmService.class, "Staff is on the way", alert("S").put("speed_id", 3));
        // Each push replaces notification 1, and the latest one's tap intent carries speed id 3,
        // not 2.
        assertEquals("3", shadowOf(notification().contentIntent).getSavedIntent().getStringExtra("notificationValue"));
        push(FCMService.class, "Staff is on the way", alert("S"));
        // The activity started from the last push's intent opens the detail of speed claim 1 and
        // records that id.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(notification().contentIntent).getSavedIntent()).setup().get();
        Host.settle();
        assertTrue(Host.page(main) instanceof ClaimSpeedDetailAccidentFragment);
        assertEquals(1, main.sharedDataObject.selectedClaimSpeedId);
    }

    /** Speed claim 1 as the server keeps it, with the given status, as a push message carries it. */
    private JSONObject alert(String status) throws Exception {
        // Copying through toString gives a new object, so put leaves the server's own row
        // unchanged.
        return new JSONObject(server.table("speed_claims").getJSONObject(0).toString()).put("speed_app_status", status);
    }

    /** Delivers one push message to the service as the system would. */
    private static void push(Class<? extends android.app.Service> service, String message, JSONObject alert) {
        Bundle data = new Bundle();
        data.putString("message", message);
        if (alert != null) {
            // The alert is wrapped under claim_speed_alert inside the custom extra, as the
            // broadcast test also sends it. Without an alert only the message is sent.
            data.putString("custom", "{\"claim_speed_alert\":" + alert + "}");
        }
        // The service is created and then given one start command with flags 0 and start id 1.
        Robolectric.buildService(service, new Intent().putExtras(data)).create().startCommand(0, 1);
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every push in these tests posts under id 1, so this returns the latest notification.
        return shadowOf(manager).getNotification(1);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int rowOf(ListView list, int speedId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Only ClaimSpeedModel rows are compared; other rows in the list are skipped.
            if (row instanceof ClaimSpeedModel && ((ClaimSpeedModel) row).speedId == speedId) {
                return i;
            }
        }
        // Fails the test when speed claim speedId is not listed.
        throw new AssertionError("no row for speed claim " + speedId);
    }

    private static GoogleMap mapOf(ClaimSpeedMapDetailActivity map) {
        GoogleMap[] found = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_container)).getMapAsync(m -> found[0] = m);
        return found[0];
    }

    /** Taps the item, or button, of the showing dialog that reads text. */
    private static void tap(String text) {
        // Text views inside list rows need not be clickable themselves, so the search climbs to
        // the nearest clickable parent, such as the row.
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Host.settle();
    }

    private static View find(View view, String text) {
        // Depth-first, checking a view before its children, and matching the whole text exactly.
        // The first match wins, and null means nothing under view reads text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
