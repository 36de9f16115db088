/*
 * Robolectric tests for the policy pages reached through drawer row 1: listing a customer's
 * policies, adding one found by plate or number, reading a policy number from a barcode photo,
 * removing policies and opening e-policy documents after a citizen-ID check. Each test signs in
 * through Host against a fresh ReplacementServer, then taps views and dialog buttons through the
 * helpers below. Every helper settles the main looper after acting, so each assertion sees the
 * finished result. Requests are checked by counting the server's records before and after a step
 * and reading the latest one. Native graphics mode makes bitmaps hold real pixels, so the barcode
 * reader can decode a picture built with ZXing.
 */
package galnenix.com.smk.speedapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import galnenix.com.smk.Host;
import galnenix.com.smk.server.ReplacementServer;
import galnenix.com.smk.shared.Config;
import galnenix.com.smk.speedapp.activity.BarcodeReader;
import galnenix.com.smk.speedapp.fragment.InsuranceAddNewFragment;
import galnenix.com.smk.speedapp.fragment.PolicyViewDetailFragment;
import galnenix.com.smk.speedapp.fragment.PolicyViewListFragment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Policy jobs from the drawer (issue 5): my policies, add (with the barcode reader), remove, detail and e-policy documents. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PolicyJobsTest {

    /**
     * Province labels as listed in the province context menu; search taps the row whose text
     * equals one of these.
     */
    private static final String CHIANG_MAI = "\u0e40\u0e0a\u0e35\u0e22\u0e07\u0e43\u0e2b\u0e21\u0e48";
    private static final String BANGKOK = "\u0e01\u0e23\u0e38\u0e07\u0e40\u0e17\u0e1e\u0e21\u0e2b\u0e32\u0e19\u0e04\u0e23";

    /**
     * Set in setUp for each test, and read by every assertion on requests.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
    }

    @Test
    public void myPoliciesListsTheCustomersPolicies() {
        MainActivity main = Host.signIn("somchai@example.com", "secret1");
        Host.openDrawerRow(main, 1);

        // Each row shows plate, policy title, number and status, and a cancelled policy is still
        // listed.
        assertTrue(Host.page(main) instanceof PolicyViewListFragment);
        String rows = Host.texts(list(main));
        assertTrue(rows, rows.contains(": 1\u0e01\u0e01-5678\n\u0e01\u0e23\u0e21\u0e18\u0e23\u0e23\u0e21\u0e4c\u0e2a\u0e21\u0e31\u0e04\u0e23\u0e43\u0e08\u0e40\u0e25\u0e02\u0e17\u0e35\u0e48\n: SM5240000103\n: Cancel\n")
                && rows.contains(": SM1240000101\n: Active") && rows.contains("\u0e01\u0e23\u0e21\u0e18\u0e23\u0e23\u0e21\u0e4c \u0e1e\u0e23\u0e1a. \u0e40\u0e25\u0e02\u0e17\u0e35\u0e48\n: SM0240000102"));
    }

    @Test
    public void addAPolicyFoundByPlateAndProvince() throws Exception {
        MainActivity main = addScreen();
        Dialog popup = search(main, "\u0e10\u0e11-5201", CHIANG_MAI);
        // The plate is sent with the chosen province appended after a space as a code; CHIANG_MAI
        // becomes 50.
        assertEquals("\u0e10\u0e11-5201 50", server.lastRequest("checkInsurance").getString("enter_text"));
        // Two of the server's policies match this plate and province.
        assertEquals(2, ((ListView) popup.findViewById(R.id.listview_policy_selection)).getAdapter().getCount());
        Host.tapRow((ListView) popup.findViewById(R.id.listview_policy_selection), "SM1245200001");
        tap(popup.findViewById(R.id.add_button));
        // The save succeeds and its dialog is closed with the negative button.
        assertTrue(Host.dialogTexts().contains(Config.TEXT_SAVE_INSURANCE_SUCCESSFULLY));
        press(android.R.id.button2);

        JSONObject sent = server.lastRequest("saveInsurance").getJSONObject("insurance");
        // A new record goes out with pk_insurance_id -1 and record status A.
        assertEquals("-1 SM1245200001 A", sent.getInt("pk_insurance_id") + " " + sent.getString("policy_no") + " " + sent.getString("record_status"));
        assertTrue(Host.page(main) instanceof PolicyViewListFragment);
        // The add screen returns to the list, which now holds only the added policy.
        assertEquals(": \u0e10\u0e11-5201\n\u0e01\u0e23\u0e21\u0e18\u0e23\u0e23\u0e21\u0e4c\u0e2a\u0e21\u0e31\u0e04\u0e23\u0e43\u0e08\u0e40\u0e25\u0e02\u0e17\u0e35\u0e48\n: SM1245200001\n: Active\n", Host.texts(list(main)));
    }

    @Test
    public void theBarcodeReaderReadsThePhotoForTheAddScreen() throws Exception {
        // A camera app must be present for the reader to take its photo.
        Host.installCamera();
        MainActivity main = addScreen();

        Bitmap blank = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // A white image decodes to nothing; the reader finishes with result code 0 and the add
        // screen toasts that no data was found.
        assertEquals("resultCode 0", readBarcode(main, blank));
        assertTrue(ShadowToast.showedToast(Config.TEXT_NO_DATA_FOUND));

        // Encoded as CODE_128 at 480 by 160 modules, then copied pixel by pixel into a bitmap the
        // reader can decode.
        BitMatrix bars = new MultiFormatWriter().encode("SM1245200001", BarcodeFormat.CODE_128, 480, 160);
        Bitmap picture = Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < bars.getWidth(); x++) {
            for (int y = 0; y < bars.getHeight(); y++) {
                picture.setPixel(x, y, bars.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // A readable barcode comes back with its text, and the add screen stays open.
        assertEquals("BARCODE SM1245200001", readBarcode(main, picture));
        assertTrue(Host.page(main) instanceof InsuranceAddNewFragment);
    }

    @Test
    public void anExpiredOrCancelledPolicyGetsTheWarningWithTheCallCentre() throws Exception {
        MainActivity main = addScreen();
        int saved = server.requests("saveInsurance").size();
        // Each case holds search text, province (null skips the menu) and the row to pick: one
        // found by policy number, one by plate.
        for (String[] found : new String[][] {{"SM5240000103", null, "SM5240000103"}, {"\u0e02\u0e04-9012", BANGKOK, "SM1230000201"}}) {
            Dialog popup = search(main, found[0], found[1]);
            Host.tapRow((ListView) popup.findViewById(R.id.listview_policy_selection), found[2]);
            tap(popup.findViewById(R.id.add_button));
            assertTrue(Host.dialogTexts(), Host.dialogTexts().contains(Config.TEXT_INSURANCE_EXPIRED_WARNING));
            // The positive button of the warning calls the call centre, with ",2" after the
            // number.
            press(android.R.id.button1);
            Intent call = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL + " tel:1596,2", call.getAction() + " " + call.getData());
        }
        // Neither expired nor cancelled policy is saved.
        assertEquals(saved, server.requests("saveInsurance").size());
    }

    @Test
    public void aSearchWithoutProvinceOrWithoutMatchSaysSo() throws Exception {
        MainActivity main = addScreen();
        int checks = server.requests("checkInsurance").size();
        // A plate without a province warns before any request is sent, so the check count stays
        // the same.
        search(main, "\u0e02\u0e04-9012", null);
        assertTrue(Host.dialogTexts().contains(Config.TEXT_SELECT_FIELD_WARNING("\u0e08\u0e31\u0e07\u0e2b\u0e27\u0e31\u0e14")));
        assertEquals(checks, server.requests("checkInsurance").size());
        press(android.R.id.button2);

        // Text shaped like a policy number needs no province, and it is sent unchanged.
        search(main, "XX0000000000", null);
        assertTrue(Host.dialogTexts().contains(Config.TEXT_INSURANCE_NO_DATA_FOUND_WARNING));
        assertEquals("XX0000000000", server.lastRequest("checkInsurance").getString("enter_text"));
    }

    @Test
    public void removePoliciesSendsEachAsSuspendedAndTheyLeaveTheList() throws Exception {
        // This customer has three policies, so removing two leaves one.
        MainActivity main = Host.signIn("kanya@example.com", "secret51");
        Host.openDrawerRow(main, 1);
        int saved = server.requests("saveInsurance").size();
        menu(main, R.id.action_delete);
        // Pausing main by reflection reproduces it going to the background under the edit screen,
        // which Host.follow then takes.
        ReflectionHelpers.callInstanceMethod(main, "performPause");
        InsuranceEditActivity edit = Host.follow(InsuranceEditActivity.class);
        tap(edit.findViewById(R.id.delete_button));
        // Delete with nothing ticked asks for a selection.
        assertTrue(Host.dialogTexts().contains(Config.TEXT_SELECT_FIELD_WARNING("\u0e01\u0e23\u0e21\u0e18\u0e23\u0e23\u0e21\u0e4c\u0e17\u0e35\u0e48\u0e15\u0e49\u0e2d\u0e07\u0e01\u0e32\u0e23\u0e25\u0e1a")));
        press(android.R.id.button2);

        ListView policies = edit.findViewById(R.id.listview_mypolicy_editing);
        Host.tapRow(policies, "SM1245100001");
        Host.tapRow(policies, "SM1245100003");
        tap(edit.findViewById(R.id.delete_button));
        // The positive button confirms the removal.
        press(android.R.id.button1);
        assertTrue(Host.dialogTexts().contains(Config.TEXT_REMOVE_INSURANCE_SUCCESSFULLY));
        press(android.R.id.button2);
        assertTrue(edit.isFinishing());
        // Resumes main as returning from the edit screen, so the page reloads its list.
        ReflectionHelpers.callInstanceMethod(main, "performResume", ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        Host.settle();

        StringBuilder sent = new StringBuilder();
        // Only the two saves from this removal are read; they may arrive in either order, so the
        // pattern accepts both.
        for (JSONObject request : server.requests("saveInsurance").subList(saved, saved + 2)) {
            sent.append(request.getJSONObject("insurance").getString("policy_no")).append(request.getJSONObject("insurance").getString("record_status")).append(' ');
        }
        assertTrue(sent.toString(), sent.toString().matches("(SM1245100001S SM1245100003S |SM1245100003S SM1245100001S )"));
        String rows = Host.texts(list(main));
        // Only the policy left is listed.
        assertEquals(": \u0e0c\u0e0d-5101\n\u0e01\u0e23\u0e21\u0e18\u0e23\u0e23\u0e21\u0e4c \u0e1e\u0e23\u0e1a. \u0e40\u0e25\u0e02\u0e17\u0e35\u0e48\n: SM0245100002\n: Active\n", rows);
    }

    @Test
    public void policyDetailChecksTheCitizenIdAndOpensTheEPolicyDocuments() throws Exception {
        MainActivity main = Host.signIn("somchai@example.com", "secret1");
        Host.openDrawerRow(main, 1);
        Host.tapRow(list(main), "SM1240000101");
        assertTrue(Host.page(main) instanceof PolicyViewDetailFragment);
        String header = Host.texts(Host.page(main).getView());
        assertTrue(header, header.contains(": \u0e01\u0e02-1234") && header.contains(": SM1240000101"));

        // A matching ID triggers the check request and then the e-policy request for the same
        // policy.
        checkCitizenId(main, "1101700203450");
        assertEquals("SM1240000101 1101700203450", server.lastRequest("checkPolicyByCitizenId").getString("policy_no") + " " + server.lastRequest("checkPolicyByCitizenId").getString("citizen_id"));
        assertEquals("SM1240000101", server.lastRequest("getEPolicyPDF").getString("policy_no"));
        String[] buttons = {"\u0e15\u0e32\u0e23\u0e32\u0e07\u0e01\u0e23\u0e21\u0e18\u0e23\u0e23\u0e21\u0e4c\u0e2a\u0e21\u0e31\u0e04\u0e23\u0e43\u0e08",
                "\u0e40\u0e07\u0e37\u0e48\u0e2d\u0e19\u0e44\u0e02\u0e01\u0e23\u0e21\u0e18\u0e23\u0e23\u0e21\u0e4c\u0e2a\u0e21\u0e31\u0e04\u0e23\u0e43\u0e08",
                "\u0e40\u0e2d\u0e01\u0e2a\u0e32\u0e23\u0e0a\u0e48\u0e27\u0e22\u0e40\u0e2b\u0e25\u0e37\u0e2d\u0e09\u0e38\u0e01\u0e40\u0e09\u0e34\u0e19"};
        int[] ids = {R.id.e_policy_document_1_button, R.id.e_policy_document_2_button, R.id.e_policy_document_3_button};
        // All three document buttons show, each with its own label.
        for (int type = 0; type < 3; type++) {
            assertEquals(buttons[type], ((TextView) main.findViewById(ids[type])).getText().toString());
        }
        // The schedule comes as base64, the conditions are downloaded.
        for (int type = 0; type < 2; type++) {
            tap(main.findViewById(ids[type]));
            // The chooser is read from the application's shadow, where the start is recorded.
            Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_VIEW + " application/pdf content://galnenix.com.smk.speedapp.provider/pictures/SM1240000101_" + type,
                    chooser.getAction() + " " + view.getAction() + " " + view.getType() + " " + view.getData());
            try (InputStream served = new URL("https://" + server.hostName() + "/files/epolicy/SM1240000101_" + type + ".pdf").openStream()) {
                // The saved file must match the server's copy byte for byte, whichever way it
                // arrived.
                assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(Config.APP_FILE_DIRECTORY, "SM1240000101_" + type).toPath()));
            }
        }
        // Back returns from the detail page to the list.
        main.onBackPressed();
        Host.settle();
        assertTrue(Host.page(main) instanceof PolicyViewListFragment);
    }

    @Test
    public void aWrongOrMissingCitizenIdOpensNoDocument() throws Exception {
        MainActivity main = Host.signIn("somchai@example.com", "secret1");
        Host.openDrawerRow(main, 1);
        Host.tapRow(list(main), "SM0240000102");
        int checks = server.requests("checkPolicyByCitizenId").size(), documents = server.requests("getEPolicyPDF").size();
        // An empty ID is stopped before any request, with an input warning.
        checkCitizenId(main, "");
        assertTrue(Host.dialogTexts().contains(Config.TEXT_INPUT_FIELD_WARNING("\u0e40\u0e25\u0e02\u0e1a\u0e31\u0e15\u0e23\u0e1b\u0e23\u0e30\u0e0a\u0e32\u0e0a\u0e19")));
        press(android.R.id.button2);
        assertEquals(checks, server.requests("checkPolicyByCitizenId").size());

        checkCitizenId(main, "3100500123458");
        // A mismatch shows the server's message, no document buttons and no e-policy request.
        assertEquals("The citizen ID does not match the policy holder.", ((TextView) main.findViewById(R.id.warning_message_text)).getText().toString());
        assertNull(main.findViewById(R.id.e_policy_document_1_button));
        assertEquals(documents, server.requests("getEPolicyPDF").size());
        tap(main.findViewById(R.id.call_center_button));
        // The call-centre button dials the same number as the expired-policy warning.
        assertEquals("tel:1596,2", shadowOf(main).getNextStartedActivity().getData().toString());
    }

    @Test
    public void aCheckAnsweredWhileTheAppIsInTheBackgroundShowsOnReturn() throws Exception {
        MainActivity main = Host.signIn("somchai@example.com", "secret1");
        Host.openDrawerRow(main, 1);
        Host.tapRow(list(main), "SM0240000102");
        ((TextView) main.findViewById(R.id.citizen_id_text)).setText("3100500123458");
        // The check is sent, and the app goes to the background before the settle lets the answer
        // arrive.
        main.findViewById(R.id.checking_button).performClick();
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnStop(main);
        system.callActivityOnSaveInstanceState(main, new Bundle());
        Host.settle();
        system.callActivityOnRestart(main);
        system.callActivityOnStart(main);
        system.callActivityOnResume(main);
        Host.settle();
        // The answer that came while stopped is shown once the activity resumes.
        assertEquals("The citizen ID does not match the policy holder.", ((TextView) main.findViewById(R.id.warning_message_text)).getText().toString());
    }

    /** Signs in as a customer without policies of his own in the server's records and opens the add screen. */
    private static MainActivity addScreen() {
        // This customer has no policies yet, so the add screen starts from an empty list.
        MainActivity main = Host.signIn("preecha@example.com", "secret52");
        Host.openDrawerRow(main, 1);
        menu(main, R.id.action_add);
        return main;
    }

    /** Types text, picks the province from the context menu when given and presses the check button. */
    private static Dialog search(MainActivity main, String text, String province) {
        ((TextView) main.findViewById(R.id.edittext_addingsource)).setText(text);
        if (province != null) {
            tap(main.findViewById(R.id.province_button));
            // The province button opens a list dialog, and the row whose text equals province is
            // tapped.
            Host.tapRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), province);
        }
        tap(main.findViewById(R.id.button_checking_policy));
        // Returns whatever dialog opened last: the list of matches or a warning.
        return ShadowDialog.getLatestDialog();
    }

    /** Takes the picture with the camera app for the reader the add screen starts; returns the add screen's last toast. */
    private static String readBarcode(MainActivity main, Bitmap picture) throws Exception {
        menu(main, R.id.read_barcode);
        // The request is kept so the reader's result can be handed back to main for it.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        BarcodeReader reader = Host.follow(BarcodeReader.class);
        Host.takePhoto(reader, picture);
        // The reader finishes on its own once the photo is taken, found or not.
        assertTrue(reader.isFinishing());
        // The reader's result code and intent go to main as the system would deliver them.
        shadowOf(main).receiveResult(request.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        Host.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void checkCitizenId(MainActivity main, String citizenId) {
        ((TextView) main.findViewById(R.id.citizen_id_text)).setText(citizenId);
        tap(main.findViewById(R.id.checking_button));
    }

    private static ListView list(MainActivity main) {
        return main.findViewById(R.id.listview_mypolicy);
    }

    private static void menu(MainActivity main, int id) {
        // The option goes to the page currently in the container.
        Host.page(main).onOptionsItemSelected(new RoboMenuItem(id));
        Host.settle();
    }

    private static void press(int button) {
        // In an AlertDialog's buttons, button1 is the positive button and button2 the negative
        // one.
        tap(ShadowDialog.getLatestDialog().findViewById(button));
    }

    private static void tap(View view) {
        view.performClick();
        Host.settle();
    }
}
