/*
 * Lets a user request a password reset by entering an email and a mobile number. Both are trimmed
 * and checked for emptiness on the UI thread, then posted from a background task to the
 * customer-auth service's forgot endpoint. The click handler stores the accepted values in
 * selectedEmail and selectedMobile, which userForgotPasswordInServer requires to be non-null. A
 * reply with status SUCCESS shows a non-cancelable success dialog whose Close button ends the page
 * without changing local data; any other reply shows an error dialog and leaves the form open.
 */
package galnenix.com.smk.speedapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class UserForgotPasswordActivity extends AppCompatActivity {

    /* Instance variable(s) definition(s) */
    SharedDataObject sharedDataObject;

    /* View(s) reference(s) */
    @BindView(R.id.email_text)
    EditText mEmailText;
    @BindView(R.id.mobile_text)
    EditText mMobileText;
    @BindView(R.id.send_data_button)
    ImageView mSendDataButton;
    /**
     * Holds the wait dialog for the server call; it is dismissed and set to null before a new one
     * is shown and again when the task finishes.
     */
    ProgressDialog progressDialog;

    /* Global variable(s) definition(s) */
    String selectedEmail;
    String selectedMobile;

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
        setContentView(R.layout.activity_user_forgot_password);
        // Must follow setContentView so the email field, the mobile field and the send button are
        // found in the inflated layout, with the click wired to sendDataButtonDidClicked.
        ButterKnife.bind(this);

        /* Initiate SharedDataObject */
        sharedDataObject = (SharedDataObject) getApplicationContext();

        /* Initiate SQLite */
        SqlManager.getInstance(getApplicationContext());

        /* Initiate global variable */
        selectedEmail = null;
        selectedMobile = null;

        // Check internet connection and display status
        if (sharedDataObject.isInternetAvailable() == false) {
            // A missing connection is only reported here; the form stays usable and the check is
            // repeated on send.
            Crouton.makeText(this, Config.TEXT_NOT_CONNECTED_TO_NETWORK_WARNING, Style.ALERT).show();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Setup title
        getSupportActionBar().setTitle(getResources().getString(R.string.page_user_forgot_password));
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

        // Returning true keeps the menu built in onCreateOptionsMenu visible.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        /* Setup option menu */
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        // Unlike the force-change page, this page inflates a close action, which
        // onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_close, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        /* Define variable(s) */
        int id = item.getItemId();

        switch (id) {

            // The close action leaves through goBackToPreviousPage; every other item goes to the
            // default handling below.
            case R.id.action_close:
                goBackToPreviousPage();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on each send click: hides the keyboard, validates both fields, checks connectivity,
     * then stores the values and starts the server call.
     */
    @OnClick(R.id.send_data_button)
    public void sendDataButtonDidClicked() {

        // Close all keyboards
        closeAllKeyboards();

        // Get values
        String email = Utilities.nullToStr(mEmailText.getText().toString().trim());
        // Both fields are trimmed, so input made only of spaces counts as empty.
        String mobile = Utilities.nullToStr(mMobileText.getText().toString().trim());

        // Validate values
        String errorMessage = null;
        // The else-if reports only the first missing field; for example, if both are empty the
        // E-mail warning is shown. Neither value is checked for format.
        if (email == null || "".equals(email)) {
            errorMessage = Config.TEXT_INPUT_FIELD_WARNING("E-mail");
        }
        else if (mobile == null || "".equals(mobile)) {
            errorMessage = Config.TEXT_INPUT_FIELD_WARNING("เบอร์โทรศัพท์");
        }

        // Cancel all croutons
        Crouton.cancelAllCroutons();

        // Check internet connection
        if (sharedDataObject.isInternetAvailable() == false) {
            // Connectivity is checked before any validation message, so an offline user sees only
            // the network warning.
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
        selectedEmail = email;
        // Both values are stored only after every check passes, and the server call then reads
        // them.
        selectedMobile = mobile;

        // Do user forgot password in server-side
        userForgotPasswordInServer();
    }

    /**
     * Closes the page without contacting the server; the menu's close action uses it.
     */
    public void goBackToPreviousPage() {

        finishActivity(RESULT_CANCELED);
        finish();
    }

    /**
     * Hides the soft keyboard using each bound field's window token; a field that is null is
     * skipped.
     */
    private void closeAllKeyboards() {

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mEmailText != null) {
            imm.hideSoftInputFromWindow(mEmailText.getWindowToken(), 0);
        }
        if (mMobileText != null) {
            imm.hideSoftInputFromWindow(mMobileText.getWindowToken(), 0);
        }
    }

    /**
     * Precondition: selectedEmail and selectedMobile have been set by sendDataButtonDidClicked; if
     * either is null, an AssertionError is raised on the UI thread before any network work.
     */
    private void userForgotPasswordInServer() {

        /* Check current selected email and mobile */
        if (selectedEmail == null) {
            throw new AssertionError("Invalid selectedEmail is being detected !!");
        }
        if (selectedMobile == null) {
            throw new AssertionError("Invalid selectedMobile is being detected !!");
        }

        // Dismisses any leftover wait dialog so that repeated sends do not stack dialogs.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // The dialog is indeterminate and stays up until the background task dismisses it.
        progressDialog = ProgressDialog.show(UserForgotPasswordActivity.this, "", Config.TEXT_CHECKING_DATA, true);

        // The anonymous task runs the request off the UI thread. Its errorMessage and
        // isConnectSuccess fields pass the outcome from parsing to the dialog step inside
        // doInBackground.
        new AsyncTask<Void, Void, Void>() {
            private String errorMessage = null;
            private boolean isConnectSuccess = false;

            @Override
            protected Void doInBackground(Void... params) {

                try {

                    /* Setup data attribute(s) */
                    HashMap<String, Object> dataMap = new HashMap<>();
                    // Only the two trimmed form values are sent; nothing is read from the local
                    // database.
                    dataMap.put("email", Utilities.nullToStr(selectedEmail));
                    dataMap.put("mobile", Utilities.nullToStr(selectedMobile));

                    /* Make connection */
                    String response = ConnectionHandler.postByURL(ConnectionHandler.GET_SERVER_SERVICE_URL_BY_NAME(ConnectionHandler.SERVER_SERVICE_NAME_AS_CUSTOMER_AUTH, "forgot"), dataMap);

                    // The raw response is written to the error log under the DEBUG tag.
                    Log.e("DEBUG", response);

                    // A null or empty response is treated as a connection failure.
                    if (response != null && !"".equals(response)) {
                        JSONObject responseJSONObj = new JSONObject(response);
                        String result = Utilities.decodeJSONToString(responseJSONObj, "result");
                        String status = Utilities.decodeJSONToString(responseJSONObj, "status");

                        // Connect success
                        if (status != null && result != null && "SUCCESS".equals(status)) {

                            // Only status is compared here, and result merely has to be present.
                            // For example, status SUCCESS with result NO still counts as success.
                            isConnectSuccess = true;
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

                // Request did not succeed
                if (isConnectSuccess == false) {

                    // Copied into a final local so the Runnable can capture it.
                    final String mErrorMessage = errorMessage;

                    // The result dialogs are built on the UI thread through runOnUiThread, because
                    // this code runs in doInBackground.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            Utilities.messageDialog(UserForgotPasswordActivity.this, Config.TEXT_TITLE_ERROR, mErrorMessage, Config.TEXT_BUTTON_CLOSE);
                        }
                    });
                }
                else {

                    // The success dialog is not cancelable, so its Close button is the only way to
                    // dismiss it. That button closes the page and, unlike the force-change page,
                    // changes no local data.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            /* Display user forgot password successful
                             * Close this page when user press close button */
                            TextView messageText = new AlertDialog.Builder(UserForgotPasswordActivity.this)
                                    .setTitle(Config.TEXT_TITLE_SUCCESSFUL)
                                    .setMessage(Config.TEXT_USER_FORGOT_PASSWORD_SUCCESSFULLY)
                                    .setCancelable(false)
                                    .setNegativeButton(Config.TEXT_BUTTON_CLOSE, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                            /* Close current context */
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
