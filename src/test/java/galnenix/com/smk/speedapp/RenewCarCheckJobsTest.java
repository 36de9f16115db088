/*
 * Drives the signed-in main screen through its navigation drawer to cover policy renewal and
 * pre-insurance car inspection. It checks both what the screens show and the rows the
 * ReplacementServer, started in setUp before each test, has stored. Each test signs in through
 * Host, opens a drawer row by index, then taps list rows and buttons. The private helpers do the
 * repeated steps: search fills the notification-number field, photograph and send take three
 * pictures and submit them, confirm accepts the latest dialog, and rows filters one server table
 * by one key. The main field holds the activity from the latest sign-in or Host.turn, so tearDown
 * can remove its page.
 */
package galnenix.com.smk.speedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import galnenix.com.smk.Host;
import galnenix.com.smk.server.ReplacementServer;
import galnenix.com.smk.shared.Config;
import galnenix.com.smk.speedapp.activity.CarCheckTakePhotoDetailActivity;
import galnenix.com.smk.speedapp.gallery.GalleryActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics backs the Bitmaps that photograph creates and colors.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenewCarCheckJobsTest {

    /**
     * Drawer adapter positions, with the header row at 0, as in the full drawer asserted by the
     * first test, where 10 is the last row. They hold only for users whose setup shows every row.
     */
    private static final int ROW_RENEWAL = 6, ROW_CAR_CHECK = 7, ROW_SEARCH = 8, ROW_MY_CHECKS = 9;

    /**
     * Replaced in each setUp; rows reads its tables to check what the screens sent.
     */
    private ReplacementServer server;
    /**
     * Reassigned on every sign-in and after Host.turn, so tearDown sees the activity that is
     * current.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server starts first, and then the camera and a fixed location are set up.
        // inspectCarWithPhotos expects these same coordinates on every stored photo.
        server = Host.start();
        Host.installCamera();
        Host.setLocation(13.7563, 100.5018);
    }

    /** Pauses the page, so it leaves the app's shared event bus as it does when the user leaves. */
    @After
    public void tearDown() {
        // main stays null if a test fails before signing in, and a page may not be showing.
        if (main != null && Host.page(main) != null) {
            // commitNow removes the page at once rather than later on the looper.
            main.getFragmentManager().beginTransaction().remove(Host.page(main)).commitNow();
        }
    }

    @Test
    public void drawerShowsTheRowsTheAppSetupAllowsWithLogOutLast() {
        main = Host.signIn("somchai@example.com", "secret1");
        // drawerRows lists the adapter items in order, so this pins both which rows show and where
        // each one sits.
        assertEquals("[Somchai Jaidee, กรมธรรม์ของฉัน, สร้างเคลมใหม่, ดูรายการเคลม, ดูรายการใบสั่งซ่อม, เครือข่ายบริการ,"
                + " ต่ออายุกรมธรรม์, ตรวจสภาพรถก่อนทำประกัน, ค้นหาเลขรับแจ้ง, รายการตรวจสภาพรถ, ออกจากระบบ]", drawerRows());
        // Position 10 is the last of the eleven rows, so tapping it asks to log out.
        Host.openDrawerRow(main, 10);
        assertTrue(Host.dialogTexts().contains("คุณต้องการจะออกจากโปรแกรมใช่หรือไม่ ?"));
        // Closed so the next user's sign-in does not find this dialog still open.
        ShadowDialog.getLatestDialog().dismiss();

        // anan's setup: renewal "" (shown), car checking "N" (hidden)
        main = Host.signIn("anan@example.com", "secret3");
        assertEquals("[Anan Rakdee, กรมธรรม์ของฉัน, สร้างเคลมใหม่, ดูรายการเคลม, ดูรายการใบสั่งซ่อม, เครือข่ายบริการ,"
                + " ต่ออายุกรมธรรม์, ออกจากระบบ]", drawerRows());
        // With the three car-check rows hidden, log-out moves up from 10 to 7.
        Host.openDrawerRow(main, 7);
        assertTrue(Host.dialogTexts().contains("คุณต้องการจะออกจากโปรแกรมใช่หรือไม่ ?"));
        ShadowDialog.getLatestDialog().dismiss();

        // ploy's setup: my policies and repair orders "N"; the main screen opens on my claims instead
        main = Host.signIn("ploy@example.com", "secret7");
        assertEquals("[Ploy Sangdao, สร้างเคลมใหม่, ดูรายการเคลม, เครือข่ายบริการ, ต่ออายุกรมธรรม์, ตรวจสภาพรถก่อนทำประกัน,"
                + " ค้นหาเลขรับแจ้ง, รายการตรวจสภาพรถ, ออกจากระบบ]", drawerRows());
        // With my policies hidden, the page shown after sign-in is the claim list fragment.
        assertEquals(MainActivity.claimViewAccidentFragment, Host.page(main));
    }

    @Test
    public void renewPolicy() throws Exception {
        main = Host.signIn("somchai@example.com", "secret1");
        Host.openDrawerRow(main, ROW_RENEWAL);
        assertEquals("ต่ออายุกรมธรรม์", main.getSupportActionBar().getTitle());
        String list = Host.texts(Host.page(main).getView());
        assertTrue(list, list.contains("SM1230000111") && list.contains("SM1230000112"));

        // Tapping the policy's row replaces the list with its detail page.
        Host.tapRow((ListView) Host.page(main).getView().findViewById(R.id.renew_policy_list_view), "SM1230000111");
        assertTrue(Host.texts(Host.page(main).getView()).contains("เลขกรมธรรม์ : SM1230000111"));
        Host.page(main).getView().findViewById(R.id.renew_button).performClick();
        Host.settle();
        assertTrue(Host.dialogTexts().contains("กรุณายืนยัน เพื่อต่ออายุกรมธรรม์แบบ"));
        // The positive button sends the renewal; the page then shows the renewed policy number.
        confirm();
        assertEquals("No. SM1230000111", ((TextView) Host.page(main).getView().findViewById(R.id.policy_no_label)).getText().toString());
        // The server's renews row records the type chosen and the signed-in user's id as the
        // string "1", and the policy's renewal status becomes "W".
        JSONObject renew = rows("renews", "fk_policy_no", "SM1230000111").get(0);
        assertEquals(1, renew.getInt("renew_type"));
        assertEquals("1", renew.getString("renew_by_user_id"));
        assertEquals("W", rows("renew_policies", "pk_policy_no", "SM1230000111").get(0).getString("renew_status"));

        Host.page(main).getView().findViewById(R.id.back_to_main_button).performClick();
        Host.settle();
        // Going back to main clears the back stack and shows the renewal list again, where the
        // row's texts, joined by newlines, now end in the waiting status.
        assertEquals(0, main.getFragmentManager().getBackStackEntryCount());
        assertEquals(MainActivity.renewPolicyFragment, Host.page(main));
        assertTrue(Host.texts(Host.page(main).getView()).contains("SM1230000111\nกข-1234\nSomchai Jaidee\nWaiting"));
    }

    @Test
    public void expiredPolicyShowsTheCodesTextAndCannotBeRenewed() {
        // The same account as the other tests, but signed in by phone number instead of email.
        main = Host.signIn("0811111111", "secret1");
        Host.openDrawerRow(main, ROW_RENEWAL);
        Host.tapRow((ListView) Host.page(main).getView().findViewById(R.id.renew_policy_list_view), "SM1230000112");
        View detail = Host.page(main).getView();
        assertTrue(Host.texts(detail).contains("กรมธรรม์หมายเลข SM1230000112 หมดอายุแล้ว"));
        // The expired policy's detail hides the whole group of renew buttons.
        assertEquals(View.GONE, detail.findViewById(R.id.renew_button_group_view).getVisibility());
    }

    @Test
    public void renewalAndInspectionListsSayWhenTheCustomerHasNone() {
        main = Host.signIn("kanya@example.com", "secret51");
        // This user has no renewals or inspections, so each of the three rows shows the no-data
        // dialog instead of a list. The assertion message names the row that failed.
        for (int row : new int[] {ROW_RENEWAL, ROW_CAR_CHECK, ROW_MY_CHECKS}) {
            Host.openDrawerRow(main, row);
            assertTrue(row + ": " + Host.dialogTexts(), Host.dialogTexts().contains(Config.TEXT_NO_DATA_FOUND));
            // Each dialog is closed so the next check reads the new one.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void inspectCarWithPhotos() throws Exception {
        main = Host.signIn("somchai@example.com", "secret1");
        Host.openDrawerRow(main, ROW_CAR_CHECK);
        Host.tapRow((ListView) Host.page(main).getView().findViewById(R.id.car_check_list_view), "CHK240001");
        // Tapping a pending inspection leaves the main screen for the photo activity.
        CarCheckTakePhotoDetailActivity photos = Host.follow(CarCheckTakePhotoDetailActivity.class);
        assertTrue(Host.texts(photos.getWindow().getDecorView()).contains("เลขรับแจ้ง : CHK240001"));

        send(photos);

        JSONObject check = rows("car_checks", "pk_report_no", "CHK240001").get(0);
        assertEquals("1", check.getString("login_id"));
        assertEquals("W", check.getString("check_status"));
        // Photos hang off a group: the group row is found by report number, and its
        // pk_photo_group_id then selects the three photos, one per picture taken.
        int group = rows("car_check_groups", "fk_car_check_report_no", "CHK240001").get(0).getInt("pk_photo_group_id");
        List<JSONObject> stored = rows("car_check_photos", "fk_photo_group_id", group);
        assertEquals(3, stored.size());
        for (JSONObject photo : stored) {
            // Each photo carries the location set in setUp, to within 1e-6 degrees.
            assertEquals(13.7563, photo.getDouble("photo_latitude"), 1e-6);
            assertEquals(100.5018, photo.getDouble("photo_longitude"), 1e-6);
        }
        assertTrue(photos.isFinishing());
    }

    @Test
    public void findInspectionByNotificationNumber() {
        main = Host.signIn("somchai@example.com", "secret1");
        Host.openDrawerRow(main, ROW_SEARCH);
        assertEquals("ค้นหาเลขรับแจ้ง", main.getSupportActionBar().getTitle());
        // An exact notification number goes straight to the photo screen, with no choice dialog.
        search("CHK240101");
        CarCheckTakePhotoDetailActivity photos = Host.follow(CarCheckTakePhotoDetailActivity.class);
        String shown = Host.texts(photos.getWindow().getDecorView());
        assertTrue(shown, shown.contains("เลขรับแจ้ง : CHK240101") && shown.contains("ฉช-1111"));
    }

    @Test
    public void notificationSearchOffersAMenuForSeveralMatchesAndSaysWhenNone() throws Exception {
        main = Host.signIn("somchai@example.com", "secret1");
        Host.openDrawerRow(main, ROW_SEARCH);
        // An empty field shows a prompt; an unmatched number shows a no-data dialog.
        search("");
        assertTrue(Host.dialogTexts().contains("กรุณาใส่ข้อมูล เลขรับแจ้ง !!"));
        search("CHK999");
        assertTrue(Host.dialogTexts().contains("ไม่มีข้อมูล"));

        // A prefix matching two inspections lists both in a dialog. Position 1 is CHK240102, as
        // the assertion below confirms.
        search("CHK2401");
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, items.getCount());
        // performItemClick needs a row view, so the adapter builds the one for position 1.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        Host.settle();
        CarCheckTakePhotoDetailActivity photos = Host.follow(CarCheckTakePhotoDetailActivity.class);
        assertTrue(Host.texts(photos.getWindow().getDecorView()).contains("เลขรับแจ้ง : CHK240102"));
    }

    @Test
    public void myInspections() throws Exception {
        main = Host.signIn("somchai@example.com", "secret1");
        Host.openDrawerRow(main, ROW_SEARCH);
        search("CHK240003");
        // The inspection is found by search and sent, so that it appears under my inspections.
        send(Host.follow(CarCheckTakePhotoDetailActivity.class));

        Host.openDrawerRow(main, ROW_MY_CHECKS);
        assertEquals("รายการตรวจสภาพรถ", main.getSupportActionBar().getTitle());
        String list = Host.texts(Host.page(main).getView());
        // Text holding the number once, with text after it, splits into exactly two pieces; a
        // second occurrence in the middle would give three.
        assertEquals(list, 2, list.split("CHK240003").length);
        Host.tapRow((ListView) Host.page(main).getView().findViewById(R.id.car_check_list_view), "CHK240003");
        View detail = Host.page(main).getView();
        assertTrue(Host.texts(detail).contains("เลขรับแจ้ง : CHK240003"));
        ListView photos = detail.findViewById(R.id.photo_list_view);
        assertEquals(3, photos.getCount());
        // The retry button stays hidden for an inspection whose photos were sent.
        assertEquals(View.GONE, detail.findViewById(R.id.retry_send_data_button).getVisibility());
        // Tapping the first photo opens a gallery with one page per photo.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.photo_image).performClick();
        GalleryActivity gallery = Host.follow(GalleryActivity.class);
        assertEquals(3, ((ViewPager) gallery.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void inspectionLeftUnsentIsInMyInspectionsAndSendsAgain() throws Exception {
        main = Host.signIn("somchai@example.com", "secret1");
        Host.openDrawerRow(main, ROW_SEARCH);
        search("CHK240004");
        CarCheckTakePhotoDetailActivity photos = Host.follow(CarCheckTakePhotoDetailActivity.class);
        // Pictures are taken but never sent; going back leaves the inspection stored unsent.
        photograph(photos);
        photos.onBackPressed();
        Host.settle();

        Host.openDrawerRow(main, ROW_MY_CHECKS);
        Host.tapRow((ListView) Host.page(main).getView().findViewById(R.id.car_check_list_view), "CHK240004");
        View retry = Host.page(main).getView().findViewById(R.id.retry_send_data_button);
        // For the unsent inspection the detail page shows the retry button, and confirming the
        // resend hides it and stores the three photos on the server.
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        confirm();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(3, ((ListView) Host.page(main).getView().findViewById(R.id.photo_list_view)).getCount());
        int group = rows("car_check_groups", "fk_car_check_report_no", "CHK240004").get(0).getInt("pk_photo_group_id");
        assertEquals(3, rows("car_check_photos", "fk_photo_group_id", group).size());
        assertEquals("1", rows("car_checks", "pk_report_no", "CHK240004").get(0).getString("login_id"));
    }

    @Test
    public void aLookupThatEndsAfterTheScreenTurnedOpensNothing() {
        main = Host.signIn("somchai@example.com", "secret1");
        Host.openDrawerRow(main, ROW_CAR_CHECK);
        ListView list = Host.page(main).getView().findViewById(R.id.car_check_list_view);
        // A null row view is enough to start the lookup for position 1, which is still pending
        // when the activity is turned.
        list.performItemClick(null, 1, 1);
        // Host.turn returns the activity that replaces the old one, so main must be reassigned
        // before the drawer is used again.
        main = Host.turn(main);
        Host.settle();

        Host.openDrawerRow(main, ROW_SEARCH);
        ((TextView) Host.page(main).getView().findViewById(R.id.text_notification_no)).setText("CHK240101");
        Host.page(main).getView().findViewById(R.id.search_button).performClick();
        main = Host.turn(main);
        Host.settle();
        // Neither the list tap nor the search, both finishing after a turn, started any activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private String drawerRows() {
        // Items are read from the drawer's adapter rather than from its visible child views, so
        // rows beyond the screen still count. List.toString then gives the bracketed,
        // comma-separated form the first test compares.
        ListView drawer = (ListView) main.mNavigationDrawerFragment.getView();
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            rows.add(drawer.getAdapter().getItem(i));
        }
        return rows.toString();
    }

    private void search(String notificationNo) {
        ((TextView) Host.page(main).getView().findViewById(R.id.text_notification_no)).setText(notificationNo);
        Host.page(main).getView().findViewById(R.id.search_button).performClick();
        Host.settle();
    }

    /** Takes the three pictures the screen needs; after the first it opens the camera itself. */
    private static void photograph(Activity photos) throws Exception {
        ListView list = photos.findViewById(R.id.photo_list_view);
        // Only the first photo cell is tapped; each Host.takePhoto call then supplies one picture.
        list.getAdapter().getView(0, null, list).findViewById(R.id.photo_image).performClick();
        for (int i = 0; i < 3; i++) {
            Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
            // Each picture's color int is offset by i * 40, so all three differ; for i = 2 it is
            // Color.BLUE + 80.
            picture.eraseColor(Color.BLUE + i * 40);
            Host.takePhoto(photos, picture);
        }
    }

    private static void send(Activity photos) throws Exception {
        photograph(photos);
        // Used only once the three pictures are in; confirm then answers the dialog this click
        // opens.
        photos.findViewById(R.id.send_data_button).performClick();
        confirm();
    }

    /** Says yes to the confirm dialog and waits out the app's delays after the sending. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // Advances the main looper three seconds of clock time so delayed tasks posted after the
        // send run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Collects every row of the named server table whose key, read as a string, equals value, in
     * table order. An int such as a group id therefore matches a stored number. The list is empty
     * when nothing matches, so callers' get(0) assumes at least one row.
     */
    private List<JSONObject> rows(String table, String key, Object value) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = server.table(table);
        for (int i = 0; i < all.length(); i++) {
            if (String.valueOf(value).equals(all.getJSONObject(i).optString(key))) {
                found.add(all.getJSONObject(i));
            }
        }
        return found;
    }
}
