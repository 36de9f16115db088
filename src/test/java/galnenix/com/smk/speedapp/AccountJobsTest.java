/*
 * Drives the account screens end to end against the ReplacementServer that Host.start() returns,
 * covering sign-in, registration, the forgotten-password request, forced password change, log-out,
 * session timeout and the storage permission request. Each test builds real activities in
 * Robolectric, clicks their views and then calls Host.settle before it checks anything. Results
 * are read from three places: the shown dialogs through Host.dialogTexts, the local SQLite tables
 * through SqlManager, and the JSON bodies the server recorded through server.requests. State
 * shared between screens is read from the SharedDataObject application through sdo().
 */
package galnenix.com.smk.speedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import galnenix.com.smk.Host;
import galnenix.com.smk.server.ReplacementServer;
import galnenix.com.smk.shared.Config;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.activity.UserForceChangePasswordActivity;
import galnenix.com.smk.speedapp.activity.UserForgotPasswordActivity;
import galnenix.com.smk.speedapp.activity.UserRegisterActivity;
import galnenix.com.smk.speedapp.fragment.ClaimViewAccidentFragment;
import galnenix.com.smk.speedapp.fragment.InsuranceAddNewFragment;
import galnenix.com.smk.speedapp.fragment.PolicyViewListFragment;
import galnenix.com.smk.util.SqlManager;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import androidx.test.platform.app.InstrumentationRegistry;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * A fresh server is started before every test, so request lists and tables begin from the
     * server's own seed data and no test sees another test's calls.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
    }

    @Test
    public void signInSavesTheCustomerRegistersThePushTokenAndShowsThePolicies() throws Exception {
        // Host.signIn returns the MainActivity reached after a successful sign-in; the checks
        // below then cover the UI, the local database and the server in that order.
        MainActivity main = Host.signIn("somchai@example.com", "secret1");

        ListView drawer = (ListView) main.mNavigationDrawerFragment.getView();
        // Row 0 of the drawer adapter shows the signed-in customer's name.
        assertTrue(Host.texts(drawer.getAdapter().getView(0, null, drawer)).contains("Somchai"));
        assertTrue(Host.texts(main.findViewById(R.id.container)).contains("SM1240000101"));
        // The mobile number comes from the server's customer record and is stored locally in
        // t_customer, although the sign-in used the e-mail address.
        assertEquals("0811111111", SqlManager.getInstance().selectWithSql("SELECT mobile FROM t_customer").get(0).get("mobile"));
        assertEquals(1, SqlManager.getInstance().selectWithSql("SELECT * FROM t_app_customer_setup").size());
        JSONObject registration = server.requests("registerPushNotification").get(0);
        // The token sent for push registration must be non-empty and must equal the
        // tokenNotification kept on the application, which the log-out test later expects in the
        // unregister request.
        assertFalse(registration.getString("device_token").isEmpty());
        assertEquals(registration.getString("device_token"), sdo().tokenNotification);
    }

    @Test
    public void signInWarnsOfEmptyFieldsAndShowsTheServersErrorForAWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.usernameEditText.setText("somchai@example.com");
        login.loginButton.performClick();
        // Only the username is filled, so the first click must stop at the empty-password warning.
        Host.settle();
        assertTrue(Host.dialogTexts().contains(Config.TEXT_INPUT_FIELD_WARNING("Password")));
        closeDialog();

        login.passwordEditText.setText("wrong");
        login.loginButton.performClick();
        Host.settle();
        // With a wrong password the dialog shows the server's own error text, and no next activity
        // is started.
        assertTrue(Host.dialogTexts().contains("The user credentials were incorrect."));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void rememberMeKeepsTheUsernameForTheNextStart() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Remember-me is switched on before signing in; a second LoginActivity built afterwards
        // must prefill the same username.
        login.rememberUserButton.performClick();
        Host.settle();
        login.usernameEditText.setText("0811111111");
        login.passwordEditText.setText("secret1");
        login.loginButton.performClick();
        Host.settle();
        // Following to MainActivity confirms that the sign-in completed before the next login
        // screen is built.
        Host.follow(MainActivity.class);

        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("0811111111", next.usernameEditText.getText().toString());
    }

    @Test
    public void aRefusedPushRegistrationStillOpensTheMainScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Host.settle();
        sdo().parameter4 = null; // the push token has not come yet, so an empty one is sent
        login.usernameEditText.setText("somchai@example.com");
        login.passwordEditText.setText("secret1");
        login.loginButton.performClick();
        Host.settle();

        // Exactly one registration request is still sent, and the main screen opens even though
        // that registration does not succeed.
        assertEquals(1, server.requests("registerPushNotification").size());
        assertNotNull(Host.follow(MainActivity.class));
    }

    @Test
    public void aSecondSignInAfterTheClaimFilterAndAddingAPolicyRegistersThePushToken() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Host.settle();
        login.usernameEditText.setText("anan@example.com");
        login.passwordEditText.setText("secret3");
        login.loginButton.performClick();
        Host.settle();
        MainActivity main = Host.follow(MainActivity.class);

        // Drawer row 3 opens the claims list; picking the "new" status in its filter dialog runs a
        // claim search before the policy is added.
        Host.openDrawerRow(main, 3);
        ClaimViewAccidentFragment claims = (ClaimViewAccidentFragment) main.getFragmentManager().findFragmentById(R.id.container);
        claims.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.claim_status_button_new).performClick();
        filter.findViewById(R.id.filter_button).performClick();
        Host.settle();

        // Drawer row 1 is the policy list, whose add action replaces the container with
        // InsuranceAddNewFragment.
        Host.openDrawerRow(main, 1);
        ((PolicyViewListFragment) main.getFragmentManager().findFragmentById(R.id.container)).onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Host.settle();
        InsuranceAddNewFragment add = (InsuranceAddNewFragment) main.getFragmentManager().findFragmentById(R.id.container);
        ((TextView) add.getView().findViewById(R.id.edittext_addingsource)).setText("SM1240000301");
        add.getView().findViewById(R.id.button_checking_policy).performClick();
        Host.settle();
        Dialog choose = ShadowDialog.getLatestDialog();
        ListView policies = (ListView) choose.findViewById(R.id.listview_policy_selection);
        // The first policy the check returns is selected and added, which must produce exactly one
        // saveInsurance request.
        policies.performItemClick(policies.getAdapter().getView(0, null, policies), 0, 0);
        choose.findViewById(R.id.add_button).performClick();
        Host.settle();
        assertEquals(1, server.requests("saveInsurance").size());

        // The confirmed log-out finishes MainActivity, while the same LoginActivity instance is
        // used again for the second sign-in.
        Host.openDrawerRow(main, lastRow(main)); // log out
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertTrue(main.isFinishing());

        login.usernameEditText.setText("anan@example.com");
        login.passwordEditText.setText("secret3");
        login.loginButton.performClick();
        Host.settle();
        Host.follow(MainActivity.class);
        List<JSONObject> registrations = server.requests("registerPushNotification");
        assertEquals(2, registrations.size());
        // Both sign-ins register, and both send the same device token.
        assertEquals(registrations.get(0).getString("device_token"), registrations.get(1).getString("device_token"));
    }

    @Test
    public void registerWithABirthdayFromThePickerThenSignIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.signUpButton.performClick();
        UserRegisterActivity register = Host.follow(UserRegisterActivity.class);
        type(register, R.id.first_name_text, "Pim");
        type(register, R.id.last_name_text, "Dee");
        type(register, R.id.email_text, "pim@example.com");
        type(register, R.id.mobile_text, "0844444444");
        type(register, R.id.citizen_id_text, "1101700203451");
        type(register, R.id.password_text, "newpass1");
        type(register, R.id.confirm_password_text, "newpass1");
        register.findViewById(R.id.birthday_id_button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 2 is March: the screen shows 05/03/1990
        // (day/month/year) and the signup request later sends 1990-03-05.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("05/03/1990", ((TextView) register.findViewById(R.id.birthday_id_text)).getText().toString());

        register.findViewById(R.id.signup_button).performClick();
        Host.settle();
        // With citizen ID 1101700203451 the dialog names the citizen ID field and no signup
        // request is sent; changing only the last digit to 0 lets registration pass.
        assertTrue(Host.dialogTexts(), Host.dialogTexts().contains("เลขบัตรประจำตัวประชาชน"));
        assertEquals(0, server.requests("signup").size());
        closeDialog();

        type(register, R.id.citizen_id_text, "1101700203450");
        register.findViewById(R.id.signup_button).performClick();
        Host.settle();
        assertTrue(Host.dialogTexts().contains(Config.TEXT_USER_REGISTER_SUCCESSFULLY));
        assertEquals("1990-03-05", server.requests("signup").get(0).getString("birthday"));
        // The account created by signup can sign in at once with its mobile number and the new
        // password.
        assertNotNull(Host.signIn("0844444444", "newpass1"));
    }

    @Test
    public void forgotPasswordSendsTheRequestAndShowsTheServersErrorForAnUnknownCustomer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.forgotPasswordButton.performClick();
        UserForgotPasswordActivity forgot = Host.follow(UserForgotPasswordActivity.class);
        TextView email = forgot.findViewById(R.id.email_text);
        TextView mobile = forgot.findViewById(R.id.mobile_text);
        email.setText("nobody@example.com");
        mobile.setText("0800000000");
        forgot.findViewById(R.id.send_data_button).performClick();
        Host.settle();
        // For the unknown customer the dialog text is neither the success message nor the
        // cannot-connect message, so it must be an error the server returned.
        String error = Host.dialogTexts();
        assertFalse(error.contains(Config.TEXT_USER_FORGOT_PASSWORD_SUCCESSFULLY));
        assertFalse(error.contains(Config.TEXT_CANT_CONNECT_SERVER));
        closeDialog();

        email.setText("somchai@example.com");
        mobile.setText("0811111111");
        forgot.findViewById(R.id.send_data_button).performClick();
        Host.settle();
        assertTrue(Host.dialogTexts().contains(Config.TEXT_USER_FORGOT_PASSWORD_SUCCESSFULLY));
    }

    @Test
    public void aForcedPasswordChangeSetsTheNewPasswordAndStartsTheSessionTimer() throws Exception {
        // This customer has the forced-change flag, so sign-in leads on to
        // UserForceChangePasswordActivity.
        MainActivity main = Host.signIn("malee@example.com", "temp1234");
        UserForceChangePasswordActivity change = Host.follow(UserForceChangePasswordActivity.class);
        ((TextView) change.findViewById(R.id.password_text)).setText("changed9");
        ((TextView) change.findViewById(R.id.confirm_password_text)).setText("changed9");
        change.findViewById(R.id.submit_button).performClick();
        Host.settle();
        assertTrue(Host.dialogTexts().contains(Config.TEXT_USER_CHANGE_PASSWORD_SUCCESSFULLY));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertTrue(change.isFinishing());
        assertEquals(Config.FLAG_NO, SqlManager.getInstance().selectWithSql(
                "SELECT is_force_change_password FROM t_customer").get(0).get("is_force_change_password"));

        // Robolectric does not deliver the closed screen's result by itself, so RESULT_OK is
        // handed to MainActivity here; idling sessionExpire seconds afterwards must bring up the
        // timeout dialog, whose text gets sessionExpire / 60.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(sdo().sessionExpire));
        assertTrue(Host.dialogTexts().contains(Config.TEXT_USER_SESSION_TIMEOUT(sdo().sessionExpire / 60)));
        assertNotNull(Host.signIn("malee@example.com", "changed9"));
    }

    @Test
    public void policyConditionsOpenInTheWebView() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.policyConditionButton.performClick();
        OpenWebViewActivity page = Host.follow(OpenWebViewActivity.class);
        WebView webView = page.findViewById(R.id.content_webview);
        assertEquals(Config.WEB_SMK_POLICY_CONDITION_URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void logOutUnregistersTheDeviceAndResetsTheLocalData() throws Exception {
        MainActivity main = Host.signIn("somchai@example.com", "secret1");
        // The first session's timeout instant is taken in uptime milliseconds; the multiplier is
        // 1000L so the product is computed as a long.
        long firstExpiry = SystemClock.uptimeMillis() + sdo().sessionExpire * 1000L;
        String token = sdo().tokenNotification;
        Host.openDrawerRow(main, lastRow(main)); // log out
        assertTrue(Host.dialogTexts().contains(Config.TEXT_CONFIRM_LOGOUT));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();

        // The unregister request carries the same token that sign-in stored, the server's devices
        // table is left empty and customerId is reset to 0.
        assertEquals(token, server.requests("unregisterPushNotification").get(0).getString("device_token"));
        assertEquals(0, server.table("devices").length());
        assertEquals(0, sdo().customerId);
        assertTrue(main.isFinishing());

        // The system destroys the finished screen; its idle timer does not reach the next session.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        Host.signIn("somchai@example.com", "secret1");
        // The looper idles up to the first session's timeout instant; no dialog may appear and the
        // new session keeps customerId 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(firstExpiry - SystemClock.uptimeMillis()));
        assertEquals("", Host.dialogTexts());
        assertEquals(1, sdo().customerId);
    }

    @Test
    public void sessionTimesOutAfterIdleTimeAndOnResumeOnlyOnceTheTokenHasExpired() throws Exception {
        MainActivity main = Host.signIn("somchai@example.com", "secret1");
        // A pause and resume right after sign-in must not show the timeout dialog.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals("", Host.dialogTexts());

        // Moving lastLoginDate one second into the past is enough for the next resume to show the
        // timeout dialog.
        sdo().lastLoginDate = new Date(System.currentTimeMillis() - 1000);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertTrue(Host.dialogTexts().contains(Config.TEXT_USER_SESSION_TIMEOUT(sdo().sessionExpire / 60)));

        MainActivity idle = Host.signIn("somchai@example.com", "secret1");
        // A fresh sign-in left idle for sessionExpire seconds shows the timeout dialog; its
        // negative button finishes the screen and leaves no dialog showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(sdo().sessionExpire));
        AlertDialog timeout = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(timeout.getWindow().getDecorView()).contains(Config.TEXT_USER_SESSION_TIMEOUT(60)));
        timeout.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertTrue(idle.isFinishing());
        assertEquals("", Host.dialogTexts());
    }

    @Test
    public void aDeniedStoragePermissionIsAskedForOnceNotOnEveryReturnToTheMainScreen() {
        // Both storage permissions are denied before sign-in, so MainActivity asks for them and
        // puts WRITE_EXTERNAL_STORAGE first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        MainActivity main = Host.signIn("somchai@example.com", "secret1");
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", asked.requestedPermissions[0]);
        // A permanent refusal answers at once, and the screen resumes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // After the resume the last request is still the same object, so returning to the screen
        // did not ask again.
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
    }

    /**
     * The last drawer row is the one the tests use to log out.
     */
    private static int lastRow(MainActivity main) {
        return ((ListView) main.mNavigationDrawerFragment.getView()).getCount() - 1;
    }

    /**
     * The application object is the SharedDataObject that holds the session values read here:
     * tokenNotification, sessionExpire, lastLoginDate, customerId and parameter4.
     */
    private static SharedDataObject sdo() {
        return (SharedDataObject) RuntimeEnvironment.getApplication();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Dismisses the dialog on top and settles, so the next Host.dialogTexts call does not read the
     * old message.
     */
    private static void closeDialog() {
        ShadowDialog.getLatestDialog().dismiss();
        Host.settle();
    }
}
