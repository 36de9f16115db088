/*
 * Shows a screen where a signed-in customer must choose a new password. The two entries are
 * validated on the UI thread, then the customer's email and the new password are posted from a
 * background task to the customer-auth service's force-change-password endpoint. The activity's
 * selectedPassword field carries the validated value from the click handler into
 * userForceChangePasswordInServer, which must only run after that field is set. When the server
 * replies with status SUCCESS and result YES, the local customer row is saved again with its
 * force-change flag set to Config.FLAG_NO, and a non-cancelable dialog then clears the stored
 * login password and closes the page. Any other outcome shows an error dialog and leaves the page
 * open.
 */
package galnenix.com.smk.speedapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.dao.CustomerDao;
import galnenix.com.smk.speedapp.model.user.CustomerModel;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class UserForceChangePasswordActivity extends AppCompatActivity {

    /* Instance variable(s) definition(s) */
    SharedDataObject sharedDataObject;

    /* View(s) reference(s) */
    @BindView(R.id.password_text)
    EditText mPasswordText;
    @BindView(R.id.confirm_password_text)
    EditText mConfirmPasswordText;
    @BindView(R.id.submit_button)
    ImageView mSubmitButton;
    /**
     * Holds the wait dialog shown during the server call; it is dismissed and set to null before a
     * new one is shown and again when the background work ends, so at most one is referenced at a
     * time.
     */
    ProgressDialog progressDialog;

    /* Global variable(s) definition(s) */
    String selectedPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Clean up the unused memory
        Utilities.clearGarbageCollection();

        /* Setup fonts */
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/text.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        /* Initiate view */
        setContentView(R.layout.activity_user_force_change_password);
        // Binding must follow setContentView, because the binder looks up the password fields and
        // the submit button in the inflated layout and wires the click to submitButtonDidClicked.
        ButterKnife.bind(this);

        /* Initiate SharedDataObject */
        sharedDataObject = (SharedDataObject) getApplicationContext();

        /* Initiate SQLite */
        SqlManager.getInstance(getApplicationContext());

        /* Initiate global variable */
        selectedPassword = null;

        // Check internet connection and display status
        if (sharedDataObject.isInternetAvailable() == false) {
            // A missing connection is only reported here; the screen stays usable and the check is
            // repeated on submit.
            Crouton.makeText(this, Config.TEXT_NOT_CONNECTED_TO_NETWORK_WARNING, Style.ALERT).show();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Setup title
        getSupportActionBar().setTitle(getResources().getString(R.string.page_user_force_change_password));
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // Wrapping the base context lets the Calligraphy default font set in onCreate apply to
        // this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPause() {

        // The SQLite connection that onCreate opened through SqlManager is closed whenever the
        // page leaves the foreground.
        super.onPause();

        // Close SQLite connection
        SqlManager.getInstance().close();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        /* Call super option menu */
        super.onPrepareOptionsMenu(menu);

        // Returning true keeps the menu displayable, but onCreateOptionsMenu clears every item, so
        // this page shows no menu actions.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        /* Setup option menu */
        menu.clear();

        // No items are added after clear(), so unlike the forgot-password page there is no close
        // action here.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs on each submit click: hides the keyboard, validates the fields, checks connectivity,
     * and only then stores the password and starts the server call.
     */
    @OnClick(R.id.submit_button)
    public void submitButtonDidClicked() {

        // Close all keyboards
        closeAllKeyboards();

        // Get values
        String password = Utilities.nullToStr(mPasswordText.getText().toString());
        String confirmPassword = Utilities.nullToStr(mConfirmPasswordText.getText().toString());

        // Validate values
        String errorMessage = null;
        // The three checks run in order and a later one overwrites an earlier message, so if both
        // fields are empty the user sees the Confirm password warning. The mismatch check runs
        // only when both fields are non-empty; for example, "abc1" and "abc2" produce the mismatch
        // message.
        if (password == null || "".equals(password)) {
            errorMessage = Config.TEXT_INPUT_FIELD_WARNING("Password");
        }
        if (confirmPassword == null || "".equals(confirmPassword)) {
            errorMessage = Config.TEXT_INPUT_FIELD_WARNING("Confirm password");
        }
        if (password != null && !"".equals(password) && confirmPassword != null && !"".equals(confirmPassword) && !password.equals(confirmPassword)) {
            errorMessage = "ข้อมูล Password และ Confirm Password ไม่ตรงกัน";
        }

        // Cancel all croutons
        Crouton.cancelAllCroutons();

        // Check internet connection
        if (sharedDataObject.isInternetAvailable() == false) {
            // Connectivity is checked before any validation message is shown, so an offline user
            // sees the network warning even when the fields are empty. Croutons from earlier
            // clicks were cancelled just above, so only this warning is visible.
            Crouton.makeText(this, Config.TEXT_NOT_CONNECTED_TO_NETWORK_WARNING, Style.ALERT).show();
            return;
        }

        // Display warning message
        if (errorMessage != null && !"".equals(errorMessage)) {
            // Input errors stop the flow here, before any progress dialog or server call.
            Utilities.messageDialog(this, Config.TEXT_TITLE_ERROR, errorMessage, Config.TEXT_BUTTON_CLOSE);
            return;
        }

        // Update global variable
        selectedPassword = password;

        // Do user force change password in server-side
        userForceChangePasswordInServer();
    }

    /**
     * Hides the soft keyboard using each bound field's window token; a field that is null is
     * skipped.
     */
    private void closeAllKeyboards() {

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mPasswordText != null) {
            imm.hideSoftInputFromWindow(mPasswordText.getWindowToken(), 0);
        }
        if (mConfirmPasswordText != null) {
            imm.hideSoftInputFromWindow(mConfirmPasswordText.getWindowToken(), 0);
        }
    }

    /**
     * Precondition: selectedPassword has been set by submitButtonDidClicked, and the customer for
     * sharedDataObject.customerId exists in the local database. If either is missing, an
     * AssertionError is raised on the UI thread before any network work starts.
     */
    private void userForceChangePasswordInServer() {

        /* Check current selected password */
        if (selectedPassword == null) {
            throw new AssertionError("Invalid selectedPassword is being detected !!");
        }

        /* Get customer model */
        CustomerModel customerMod = CustomerDao.getCustomerByKey(sharedDataObject.customerId);
        if (customerMod == null) {
            throw new AssertionError("Invalid customerMod is being detected !!");
        }

        // Dismisses any leftover wait dialog so that a repeated submit does not stack two dialogs.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // The final argument makes the dialog indeterminate; it stays up until the background task
        // dismisses it.
        progressDialog = ProgressDialog.show(UserForceChangePasswordActivity.this, "", Config.TEXT_PLEASE_WAITING, true);

        // The anonymous task runs the network call and the database save off the UI thread. Its
        // errorMessage and isConnectSuccess fields carry the outcome from the parsing step to the
        // dialog step inside doInBackground.
        new AsyncTask<Void, Void, Void>() {
            private String errorMessage = null;
            private boolean isConnectSuccess = false;

            @Override
            protected Void doInBackground(Void... params) {

                try {

                    /* Setup data attribute(s) */
                    HashMap<String, Object> dataMap = new HashMap<>();
                    // The email comes from the locally stored customer record, not from user
                    // input. The password is sent under both password and confirm_password, since
                    // the two entries were already checked to match.
                    dataMap.put("email", Utilities.nullToStr(customerMod.email));
                    dataMap.put("password", Utilities.nullToStr(selectedPassword));
                    dataMap.put("confirm_password", Utilities.nullToStr(selectedPassword));

                    /* Make connection */
                    String response = ConnectionHandler.postByURL(ConnectionHandler.GET_SERVER_SERVICE_URL_BY_NAME(ConnectionHandler.SERVER_SERVICE_NAME_AS_CUSTOMER_AUTH, "force-change-password"), dataMap);

                    // A null or empty response is treated as a connection failure.
                    if (response != null && !"".equals(response)) {
                        JSONObject responseJSONObj = new JSONObject(response);
                        String result = Utilities.decodeJSONToString(responseJSONObj, "result");
                        String status = Utilities.decodeJSONToString(responseJSONObj, "status");

                        // Connect success
                        if (status != null && result != null && "SUCCESS".equals(status)) {

                            // Result is success
                            if (result != null && "YES".equals(result)) {

                                // Success requires both status SUCCESS and result YES. The
                                // customer is then reloaded and written back to t_customer with
                                // the force-change flag cleared.
                                isConnectSuccess = true;

                                // Get customer model
                                CustomerModel customerMod = CustomerDao.getCustomerByKey(sharedDataObject.customerId);

                                // Update force-change-password
                                customerMod.isForceChangePassword = Config.FLAG_NO;

                                // Save updated model
                                SqlManager.getInstance().saveWithTable("t_customer", customerMod.convertToDataDict());
                            }
                            else {
                                // Status SUCCESS with any other result, for example NO, is
                                // reported with the generic cannot-connect message rather than a
                                // server message.
                                errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                            }
                        }
                        // Error message
                        else {

                            // When status is not SUCCESS, the first entry of the server's
                            // error_message array is shown; an absent or empty array falls back to
                            // the generic message.
                            JSONArray jsonArrayResult = Utilities.getJSONArrayByAttribute(responseJSONObj, "error_message");
                            if (jsonArrayResult != null && jsonArrayResult.length() > 0) {

                                errorMessage = jsonArrayResult.getString(0);
                            }
                            else {
                                errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                            }
                        }
                    }
                    else {
                        errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                    }
                }
                catch (Exception e) {
                    // Any exception, such as a JSONException from a malformed body, ends with the
                    // generic cannot-connect message.
                    e.printStackTrace();
                    errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
                }

                // The wait dialog is dismissed here, before either result dialog is posted.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // Password change did not succeed
                if (isConnectSuccess == false) {

                    // Copied into a final local so the Runnable can capture it.
                    final String mErrorMessage = errorMessage;

                    // The result dialogs are built on the UI thread through runOnUiThread, because
                    // this code runs in doInBackground.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            Utilities.messageDialog(UserForceChangePasswordActivity.this, Config.TEXT_TITLE_ERROR, mErrorMessage, Config.TEXT_BUTTON_CLOSE);
                        }
                    });
                }
                else {

                    // The success dialog is not cancelable, so its Close button is the only way to
                    // dismiss it, and that button's cleanup runs before the page closes.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            /* Display user force change password successful
                             * And close page when user press close button */
                            TextView messageText = new AlertDialog.Builder(UserForceChangePasswordActivity.this)
                                    .setTitle(Config.TEXT_TITLE_SUCCESSFUL)
                                    .setMessage(Config.TEXT_USER_CHANGE_PASSWORD_SUCCESSFULLY)
                                    .setCancelable(false)
                                    .setNegativeButton(Config.TEXT_BUTTON_CLOSE, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            /* Close current context */
                                            sharedDataObject.loginPassword = "";
                                            // The stored login password is blanked and persisted
                                            // before the page closes, so local data no longer
                                            // holds the previous value.
                                            sharedDataObject.saveLocalData();
                                            finishActivity(RESULT_OK);
                                            finish();
                                        }
                                    })
                                    .show()
                                    .findViewById(android.R.id.message);
                            // show() returns the dialog, and its platform message TextView is
                            // enlarged to 22 (scaled pixels by default).
                            messageText.setTextSize(22);
                        }
                    });
                }

                // Every outcome has already been handled above, so the task returns null and
                // defines no onPostExecute.
                return null;
            }
        }.execute();
    }
}
