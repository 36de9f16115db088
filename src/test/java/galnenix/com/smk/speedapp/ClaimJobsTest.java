/*
 * Runs the claim screens reached from the drawer against the ReplacementServer: reporting a new
 * claim, the my-claims list with refresh and filter, a claim's detail and gallery, and editing a
 * waiting claim. setUp installs a fake camera and fixes the location, so every photo the tests
 * take carries known coordinates and a known colour. Helpers tap rows and photos through real list
 * adapters, and takePhoto hands Host a solid-colour bitmap for each row. Results are checked in
 * the dialogs, the list views, the JSON bodies the server recorded and the server's tables read
 * through last().
 */
package galnenix.com.smk.speedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import galnenix.com.smk.Host;
import galnenix.com.smk.server.ReplacementServer;
import galnenix.com.smk.shared.Config;
import galnenix.com.smk.speedapp.activity.ClaimEditAccidentActivity;
import galnenix.com.smk.speedapp.activity.ClaimEditAccidentCompletedActivity;
import galnenix.com.smk.speedapp.activity.ClaimNewAccidentActivity;
import galnenix.com.smk.speedapp.activity.ClaimNewAccidentCompletedActivity;
import galnenix.com.smk.speedapp.fragment.ClaimDetailAccidentFragment;
import galnenix.com.smk.speedapp.gallery.GalleryActivity;
import galnenix.com.smk.speedapp.model.claim.ClaimModel;
import galnenix.com.smk.speedapp.model.claim.NewClaimPhotoModel;
import galnenix.com.smk.util.SqlManager;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Claim jobs from the drawer: report a claim with photos, my claims, a claim's detail and gallery, edit and resend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClaimJobsTest {

    /**
     * Read by last() and the assertions to see both recorded requests and stored rows.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // The camera and location are set after the server starts and before any sign-in, so every
        // claim screen in a test sees them.
        server = Host.start();
        Host.installCamera();
        // Later asserted as photo_latitude and photo_longitude, with a tolerance of 1e-6, on every
        // uploaded photo item.
        Host.setLocation(13.7563, 100.5018);
    }

    @Test
    public void reportClaimWithPhotos() throws Exception {
        MainActivity main = Host.signIn("somchai@example.com", "secret1");
        ClaimNewAccidentActivity claim = newClaim(main);
        assertTrue(Host.texts(claim.findViewById(R.id.textview_select_policy)).contains("SM1240000101"));
        ((TextView) claim.findViewById(R.id.textview_description)).setText("Hit a pole while parking");
        ((TextView) claim.findViewById(R.id.textview_location)).setText("Soi 5, Sukhumvit");
        for (int row = 0; row < 3; row++) {
            takePhoto(claim, row);
        }
        claim.findViewById(R.id.claimbutton).performClick();
        Host.settle();
        // The confirm dialog states how many photos will be sent.
        assertTrue(Host.dialogTexts().contains("3 รูป"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        JSONObject saved = last("claims");
        int claimId = saved.getInt("pk_claim_id");
        ClaimNewAccidentCompletedActivity done = Host.follow(ClaimNewAccidentCompletedActivity.class);
        assertTrue(Host.texts(done.getWindow().getDecorView()).contains(saved.getString("report_no")));
        assertEquals("SM1240000101", server.lastRequest("checkInsurance").getString("enter_text"));
        // A new claim is sent with pk_claim_id -99999, and the id the server stores is then used
        // as fk_claim_id of the photo group.
        assertEquals(-99999, server.lastRequest("saveClaim").getInt("pk_claim_id"));
        assertEquals("Soi 5, Sukhumvit", saved.getString("claim_place"));
        JSONObject group = server.lastRequest("saveClaimPhotoGroup").getJSONObject("claim_photo_group");
        assertEquals(claimId, group.getInt("fk_claim_id"));
        assertEquals("A", group.getString("record_status"));
        int groupId = last("claim_photo_groups").getInt("pk_claim_photo_header_id");
        // The last three recorded photo items and the last three stored photo rows are paired by
        // counting back with the same i.
        List<JSONObject> items = server.requests("saveClaimPhotoItem");
        JSONArray photos = server.table("claim_photos");
        Set<Integer> shades = new TreeSet<>();
        for (int i = 1; i <= 3; i++) {
            JSONObject item = items.get(items.size() - i).getJSONObject("claim_photo");
            assertEquals(groupId, item.getInt("fk_claim_photo_header_id"));
            assertEquals(13.7563, item.getDouble("photo_latitude"), 1e-6);
            assertEquals(100.5018, item.getDouble("photo_longitude"), 1e-6);
            try (ImageInputStream in = ImageIO.createImageInputStream(new URL(photos.getJSONObject(photos.length() - i).getString("photo_image_url")).openStream())) {
                ImageReader jpeg = ImageIO.getImageReaders(in).next();
                jpeg.setInput(in);
                assertEquals("JPEG 480x360", jpeg.getFormatName() + " " + jpeg.getWidth(0) + "x" + jpeg.getHeight(0));
                // The 800x600 pictures arrive as 480x360 JPEGs, so (240, 180) is the centre. Rows
                // 0, 1 and 2 were filled with reds of 48, 96 and 144, which divide by 48 to 1, 2
                // and 3; rounding absorbs JPEG error.
                shades.add(Math.round((jpeg.read(0).getRGB(240, 180) >> 16 & 0xFF) / 48f));   // the red of the camera's picture
            }
        }
        assertEquals("[1, 2, 3]", shades.toString());
        // Once saved, neither t_claim nor t_claim_photo_header may keep a row with a negative id.
        assertTrue(SqlManager.getInstance().selectWithSql("select pk_claim_id from t_claim where pk_claim_id < 0"
                + " union select pk_claim_photo_header_id from t_claim_photo_header where pk_claim_photo_header_id < 0").isEmpty());

        done.findViewById(R.id.back_to_main_button).performClick();
        Host.openDrawerRow(main, 3);
        // Refreshing makes the newly saved claim appear in my claims before it is tapped.
        main.getFragmentManager().findFragmentById(R.id.container).onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        Host.settle();
        ClaimDetailAccidentFragment detail = (ClaimDetailAccidentFragment) tapClaim(main, saved.getString("report_no"));
        assertEquals(3, photoList(detail.getView()).getCount());
        assertTrue(Host.texts(detail.getView()).contains("Hit a pole while parking"));

        detail.getView().findViewById(R.id.claimbutton).performClick();
        ClaimEditAccidentActivity edit = Host.follow(ClaimEditAccidentActivity.class);
        // The edit screen opened from the detail lists all three photos taken at report time.
        assertEquals(3, photoNames(edit).size());
    }

    @Test
    public void claimNeedsThreePhotosAndAPlace() throws Exception {
        // Counted before sign-in, so the final equality proves that neither rejected attempt sent
        // a checkInsurance request.
        int checks = server.requests("checkInsurance").size();
        MainActivity main = Host.signIn("somchai@example.com", "secret1");
        ClaimNewAccidentActivity claim = newClaim(main);
        ((TextView) claim.findViewById(R.id.textview_description)).setText("Scratched door");
        ((TextView) claim.findViewById(R.id.textview_location)).setText("Home");
        takePhoto(claim, 0);
        takePhoto(claim, 1);
        claim.findViewById(R.id.claimbutton).performClick();
        Host.settle();
        // Two photos are not enough; the warning asks for at least three.
        assertTrue(Host.dialogTexts().contains(Config.TEXT_INPUT_FIELD_WARNING("รูปภาพอย่างน้อย 3 รูป")));
        clickDialog(DialogInterface.BUTTON_NEGATIVE);

        takePhoto(claim, 2);
        ((TextView) claim.findViewById(R.id.textview_location)).setText("");
        claim.findViewById(R.id.claimbutton).performClick();
        Host.settle();
        assertTrue(Host.dialogTexts().contains(Config.TEXT_INPUT_FIELD_WARNING("รายละเอียดสถานที่เกิดเหตุ")));
        assertEquals(checks, server.requests("checkInsurance").size());
    }

    @Test
    public void myClaimsRefreshAndFilter() throws Exception {
        MainActivity main = Host.signIn("wanida@example.com", "secret6");
        Host.openDrawerRow(main, 3);
        String list = Host.texts(claimList(main));
        assertTrue(list, list.contains("RN2024066101") && list.contains("RN2024066102") && list.contains("RN2024066103"));
        // Each row shows its status after a colon, and both statuses asserted here are present
        // among the three claims.
        assertTrue(list.contains(": รอตรวจสอบ") && list.contains(": ออกใบสั่งซ่อมแล้ว"));

        Fragment claims = main.getFragmentManager().findFragmentById(R.id.container);
        int fetches = server.requests("getClaim").size();
        claims.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        Host.settle();
        assertEquals(fetches + 1, server.requests("getClaim").size());
        // The list holds one row more than its three claims.
        assertEquals(3, claimList(main).getCount() - 1);

        claims.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.claim_status_button_closed).performClick();
        filter.findViewById(R.id.filter_button).performClick();
        Host.settle();
        list = Host.texts(claimList(main));
        // Filtering on closed leaves only RN2024066103 listed, and the filter dialog closes
        // itself.
        assertTrue(list, list.contains("RN2024066103") && !list.contains("RN2024066101") && !list.contains("RN2024066102"));
        assertFalse(filter.isShowing());
    }

    @Test
    public void claimDetailDownloadsPhotosAndOpensGallery() throws Exception {
        MainActivity main = Host.signIn("wanida@example.com", "secret6");
        Host.openDrawerRow(main, 3);
        ClaimDetailAccidentFragment detail = (ClaimDetailAccidentFragment) tapClaim(main, "RN2024066101");
        ListView photos = photoList(detail.getView());
        assertEquals(3, photos.getCount());
        // Opening the detail downloads each photo as CLAIM_<id>.jpg into APP_FILE_DIRECTORY.
        for (int id = 6101; id <= 6103; id++) {
            assertTrue(new File(Config.APP_FILE_DIRECTORY + "CLAIM_" + id + ".jpg").length() > 0);
        }
        // The edit button of this claim is not shown.
        assertEquals(View.INVISIBLE, detail.getView().findViewById(R.id.claimbutton).getVisibility());

        photos.getAdapter().getView(1, null, photos).findViewById(R.id.photo).performClick();
        GalleryActivity gallery = Host.follow(GalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Tapping the second photo opens the gallery on page index 1, showing that photo's note.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(Host.texts(pager).contains(((NewClaimPhotoModel) photos.getAdapter().getItem(1)).photoNote));
    }

    @Test
    public void editWaitingClaimResendsItsPhotos() throws Exception {
        MainActivity main = Host.signIn("wanida@example.com", "secret6");
        Host.openDrawerRow(main, 3);
        tapClaim(main, "RN2024066102");
        ClaimEditAccidentActivity edit = Host.follow(ClaimEditAccidentActivity.class);
        assertEquals(3, photoNames(edit).size());
        // Row 3 is the first empty row, so this adds a fourth photo to the three already there.
        takePhoto(edit, 3);
        edit.findViewById(R.id.claimbutton).performClick();
        Host.settle();
        assertTrue(Host.dialogTexts().contains("4 รูป"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        Host.follow(ClaimEditAccidentCompletedActivity.class).findViewById(R.id.back_to_main_button).performClick();
        // The edit resends the existing id 6102, not a new-claim id, and all four photo items
        // point at the newly stored group.
        assertEquals(6102, server.lastRequest("saveClaim").getInt("pk_claim_id"));
        assertEquals(6102, server.lastRequest("saveClaimPhotoGroup").getJSONObject("claim_photo_group").getInt("fk_claim_id"));
        int groupId = last("claim_photo_groups").getInt("pk_claim_photo_header_id");
        List<JSONObject> items = server.requests("saveClaimPhotoItem");
        for (int i = 1; i <= 4; i++) {
            assertEquals(groupId, items.get(items.size() - i).getJSONObject("claim_photo").getInt("fk_claim_photo_header_id"));
        }
        assertTrue(edit.isFinishing());
        // The finished edit screen's own result code and intent are delivered to MainActivity by
        // hand, which then refreshes the list.
        shadowOf(main).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        Host.settle();
        ListView list = claimList(main);
        // After the resend the claim's row still ends with the waiting status, and its detail
        // shows four photos.
        assertTrue(Host.texts(list.getAdapter().getView(claimRow(list, "RN2024066102"), null, list)).endsWith(": รอตรวจสอบ\n"));
        ClaimDetailAccidentFragment detail = (ClaimDetailAccidentFragment) tapClaim(main, "RN2024066102");
        assertEquals(4, photoList(detail.getView()).getCount());
    }

    @Test
    public void aWaitingClaimWithNoPhotosYetOpensTheEditScreenToTakeThem() throws Exception {
        // ploy's claim waits for photos, and the insurer has none of it yet; her main screen is my claims.
        MainActivity main = Host.signIn("ploy@example.com", "secret7");
        // Tapping this claim leads straight to the edit screen instead of a detail page.
        tapClaim(main, "RN2024077101");
        ClaimEditAccidentActivity edit = Host.follow(ClaimEditAccidentActivity.class);
        // No row of the edit list has a photo file name yet, so the first taken photo makes the
        // count 1.
        assertTrue(photoNames(edit).isEmpty());
        takePhoto(edit, 0);
        assertEquals(1, photoNames(edit).size());
    }

    /** Drawer row 2, then the claim without counterpart, the first type its dialog offers. */
    private static ClaimNewAccidentActivity newClaim(MainActivity main) {
        Host.openDrawerRow(main, 2);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        // Settling lets the tap on the dialog's first type start ClaimNewAccidentActivity before
        // it is followed.
        Host.settle();
        return Host.follow(ClaimNewAccidentActivity.class);
    }

    /**
     * Returns the most recently stored row of the named server table.
     */
    private JSONObject last(String table) throws Exception {
        JSONArray rows = server.table(table);
        return rows.getJSONObject(rows.length() - 1);
    }

    private static ListView claimList(MainActivity main) {
        return main.findViewById(R.id.listview_myclaim);
    }

    private static ListView photoList(View screen) {
        return screen.findViewById(R.id.photolist);
    }

    /**
     * Returns the position of the first ClaimModel row with this report number; rows that are not
     * ClaimModel are skipped, and a missing claim fails the test.
     */
    private static int claimRow(ListView list, String reportNo) {
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof ClaimModel && reportNo.equals(((ClaimModel) row).reportNo)) {
                return i;
            }
        }
        throw new AssertionError(reportNo + " is not listed");
    }

    /** Taps the claim with reportNo in my claims and returns the page it leads to. */
    private static Fragment tapClaim(MainActivity main, String reportNo) {
        ListView list = claimList(main);
        int i = claimRow(list, reportNo);
        // Position and id are both passed as i.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        Host.settle();
        // Host.page gives what the tap left in the main screen, used as
        // ClaimDetailAccidentFragment by the callers that cast it.
        return Host.page(main);
    }

    /**
     * Rows with an empty photoFileName are slots with no photo, so the list size counts only
     * photos taken or downloaded.
     */
    private static List<String> photoNames(Activity screen) {
        List<String> names = new ArrayList<>();
        ListView list = photoList(screen.getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            String name = ((NewClaimPhotoModel) list.getItemAtPosition(i)).photoFileName;
            if (!name.isEmpty()) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Clicks a button of the top AlertDialog and settles so its action runs before the next check.
     */
    private static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        Host.settle();
    }

    /** Taps the photo of a row and lets the camera app take an 800x600 picture. */
    private static void takePhoto(Activity screen, int row) throws Exception {
        ListView list = photoList(screen.getWindow().getDecorView());
        list.getAdapter().getView(row, null, list).findViewById(R.id.photo).performClick();
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        // The fill colour grows with the row: row 0 gives 0xFF304050, row 1 0xFF6080A0 and row 3
        // 0xFFC10140, whose reds of 48, 96 and 193 let a test tell the pictures apart after
        // upload.
        picture.eraseColor(0xFF000000 | (row + 1) * 0x304050);
        Host.takePhoto(screen, picture);
    }
}
