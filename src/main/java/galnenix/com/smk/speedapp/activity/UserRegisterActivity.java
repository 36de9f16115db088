/*
 * Runs the sign-up screen: onCreate sets fonts, inflates the layout, binds the views and warns if
 * offline, and the birthday button opens a spinner date picker seeded from the field's text. The
 * sign-up button checks the fields in a fixed order, builds a CustomerModel into the shared
 * customerMod field and calls userRegisterInServer. That method shows a progress dialog and posts
 * the form from an AsyncTask. The reply is shown in a success dialog that closes the screen or in
 * an error dialog. Clicks reach the two handlers only after ButterKnife.bind in onCreate has
 * filled the view fields.
 */
package galnenix.com.smk.speedapp.activity;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.Button;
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
import galnenix.com.smk.speedapp.model.user.CustomerModel;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.SpeedAppUtil;
import galnenix.com.smk.util.SpinnerDatePicker;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class UserRegisterActivity extends AppCompatActivity {

    /**
     * Declared but not read or written anywhere in this class.
     */
    Dialog birthdayDialog;

    @BindView(R.id.first_name_text)
    EditText mFirstNameText;

    @BindView(R.id.last_name_text)
    EditText mLastNameText;

    @BindView(R.id.email_text)
    EditText mEmailText;

    @BindView(R.id.mobile_text)
    EditText mMobileText;

    @BindView(R.id.citizen_id_text)
    EditText mCitizenIdText;

    @BindView(R.id.birthday_id_text)
    EditText mBirthdayText;

    @BindView(R.id.password_text)
    EditText mPasswordText;

    @BindView(R.id.confirm_password_text)
    EditText mConfirmPasswordText;

    @BindView(R.id.birthday_id_button)
    Button mBirthdayButton;

    @BindView(R.id.signup_button)
    ImageView mSignupButton;

    SharedDataObject sharedDataObject;

    ProgressDialog progressDialog;

    /**
     * Filled by signupButtonDidClicked just before userRegisterInServer runs, then read from the
     * background thread; reset to null in onCreate so no earlier form carries over.
     */
    CustomerModel customerMod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The Calligraphy default font must be set before setContentView so that the inflated
        // views pick up the text.ttf font through the wrapped context from attachBaseContext.
        Utilities.clearGarbageCollection();
        //Set Custom Fonts
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/text.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        setContentView(R.layout.activity_user_register);

        // Fills every @BindView field and wires the two @OnClick handlers; until this runs, the
        // view fields are null.
        ButterKnife.bind(this);

        // The cast only succeeds if the app's Application class is SharedDataObject; otherwise it
        // throws ClassCastException at startup.
        sharedDataObject = (SharedDataObject)getApplicationContext();

        // Called with a context here, while onPause uses the no-argument getInstance(), so this
        // call comes first in the lifecycle.
        SqlManager.getInstance(getApplicationContext());

        customerMod = null;

        // Only a warning: the screen stays usable, and the same connectivity check is repeated
        // when sign-up is pressed.
        if(!sharedDataObject.isInternetAvailable()){
            Crouton.makeText(this, Config.TEXT_NOT_CONNECTED_TO_NETWORK_WARNING, Style.ALERT).show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset on every resume so the action bar title always shows the register page name.
        getSupportActionBar().setTitle(this.getResources().getString(R.string.page_user_register));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what lets Calligraphy swap fonts into every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Closes the database each time the screen leaves the foreground.
        SqlManager.getInstance().close();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        return true;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Cleared first so that inflating the close menu again never leaves duplicate items.
        menu.clear();


        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_close, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_close:

                goBackToPreviousPage();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Seeds the picker from the birthday text parsed as dd/MM/yyyy, or from today's date when the
     * field is empty. Calendar.MONTH is zero-based, so "15/03/1990" gives year 1990, month 2 and
     * day 15.
     */
    @OnClick(R.id.birthday_id_button)
    public void birthdayButtonDidClicked() {

        closeAllKeyboards();

        String birthdayString = Utilities.nullToStr( mBirthdayText.getText().toString() );

        Calendar calendar = Calendar.getInstance();
        if( birthdayString != null && !"".equals(birthdayString) )
            calendar.setTime( Utilities.getDateFromDateString(birthdayString, "dd/MM/yyyy") );
        else
            calendar.setTime( new Date() );

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        SpinnerDatePicker customSpinnerDatePicker = new SpinnerDatePicker();

        customSpinnerDatePicker.showDatePicker(
                this
                , year
                , month
                , day
                , 1
                , mBirthdayText
        );
    }

    /**
     * Only the first failing check sets errorMessage, so the user sees one problem at a time. For
     * example, an empty first name and a bad email report only the first name. Checks run in
     * screen order: names, email presence then format, mobile, citizen id presence then format,
     * birthday, both passwords, then whether they match. Each value is trimmed first, so input
     * made only of spaces counts as empty.
     */
    @OnClick(R.id.signup_button)
    public void signupButtonDidClicked() {

        closeAllKeyboards();

        String firstName = Utilities.nullToStr(mFirstNameText.getText().toString().trim());
        String lastName = Utilities.nullToStr(mLastNameText.getText().toString().trim());
        String email = Utilities.nullToStr(mEmailText.getText().toString().trim());
        String mobile = Utilities.nullToStr(mMobileText.getText().toString().trim());
        String citizenId = Utilities.nullToStr(mCitizenIdText.getText().toString().trim());
        String birthday = Utilities.nullToStr(mBirthdayText.getText().toString().trim());
        String password = Utilities.nullToStr(mPasswordText.getText().toString().trim());
        String confirmPassword = Utilities.nullToStr(mConfirmPasswordText.getText().toString().trim());

        String errorMessage = null;
        if(firstName == null || "".equals(firstName)) {
            errorMessage = Config.TEXT_INPUT_FIELD_WARNING("ชื่อ");
        }
        else if(lastName == null || "".equals(lastName)) {
            errorMessage = Config.TEXT_INPUT_FIELD_WARNING("นามสกุล");
        }
        else if(email == null || "".equals(email)) {
            errorMessage = Config.TEXT_INPUT_FIELD_WARNING("E-mail");
        }
        else if (!email.equals("") && !Utilities.isValidEmail(email)) {
            errorMessage = "อีเมลล์ไม่ถูกต้อง !!";
        }
        else if(mobile == null || "".equals(mobile)) {
            errorMessage = Config.TEXT_INPUT_FIELD_WARNING("เบอร์โทรศัพท์");
        }
        else if(citizenId == null || "".equals(citizenId)) {
            errorMessage = Config.TEXT_INPUT_FIELD_WARNING("เลขบัตรประจำตัวประชาชน");
        }
        else if(citizenId != null && !SpeedAppUtil.isCitizenId(citizenId)) {
            errorMessage = "กรุณาใส่ข้อมูล เลขบัตรประจำตัวประชาชน ให้ถูกต้อง !!";
        }
        else if(birthday == null || "".equals(birthday)) {
            errorMessage = Config.TEXT_INPUT_FIELD_WARNING("วัน/เดือน/ปี เกิด");
        }
        else if(password == null || "".equals(password)) {
            errorMessage = Config.TEXT_INPUT_FIELD_WARNING("Password");
        }
        else if(confirmPassword == null || "".equals(confirmPassword)) {
            errorMessage = Config.TEXT_INPUT_FIELD_WARNING("Confirm Password");
        }
        else if((password != null && !"".equals(password) && confirmPassword != null && !"".equals(confirmPassword)) && !password.equals(confirmPassword)) {
            errorMessage = "ข้อมูล Password และ Confirm Password ไม่ตรงกัน";
        }

        // Removes earlier alerts so that a stale warning doesn't stay over the new result.
        Crouton.cancelAllCroutons();
        // The network check runs before the validation result is shown, so when offline the user
        // sees only the connection warning, even if fields are also invalid.
        if(!sharedDataObject.isInternetAvailable()){
            Crouton.makeText(this, Config.TEXT_NOT_CONNECTED_TO_NETWORK_WARNING, Style.ALERT).show();
            return;
        }

        if(errorMessage != null && !"".equals(errorMessage)){
            Utilities.messageDialog(this, Config.TEXT_TITLE_ERROR, errorMessage, Config.TEXT_BUTTON_CLOSE);
            return;
        }

        // customerId is set to -1 for a customer who has no server id yet. Validation has already
        // rejected an empty birthday, so the date is always parsed here.
        customerMod = new CustomerModel();
        customerMod.customerId = -1;
        customerMod.loginPassword = password;
        customerMod.firstName = firstName;
        customerMod.lastName = lastName;
        customerMod.email = email;
        customerMod.mobile = mobile;
        customerMod.citizenId = citizenId;
        if(!birthday.equals("")){
            customerMod.birthday = Utilities.getDateFromDateString(birthday, "dd/MM/yyyy");
        }

        userRegisterInServer();

    }

    /**
     * finishActivity(0) finishes any activity this one started with request code 0, then finish()
     * closes this screen.
     */
    public void goBackToPreviousPage() {
        finishActivity(0);
        finish();
    }

    /**
     * Asks the input method to hide the soft keyboard for each bound text field's window. Null
     * checks skip fields that are not bound.
     */
    private void closeAllKeyboards(){

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if(mFirstNameText != null) {
            inputMethodManager.hideSoftInputFromWindow(mFirstNameText.getWindowToken(), 0);
        }
        if(mLastNameText != null) {
            inputMethodManager.hideSoftInputFromWindow(mLastNameText.getWindowToken(), 0);
        }
        if(mEmailText != null) {
            inputMethodManager.hideSoftInputFromWindow(mEmailText.getWindowToken(), 0);
        }
        if(mMobileText != null) {
            inputMethodManager.hideSoftInputFromWindow(mMobileText.getWindowToken(), 0);
        }
        if(mCitizenIdText != null) {
            inputMethodManager.hideSoftInputFromWindow(mCitizenIdText.getWindowToken(), 0);
        }
        if(mPasswordText != null) {
            inputMethodManager.hideSoftInputFromWindow(mPasswordText.getWindowToken(), 0);
        }
        if(mConfirmPasswordText != null) {
            inputMethodManager.hideSoftInputFromWindow(mConfirmPasswordText.getWindowToken(), 0);
        }

    }

    /**
     * Precondition: customerMod must already hold the form data, otherwise an AssertionError is
     * thrown.
     */
    private void userRegisterInServer(){

        if(customerMod == null) { throw new AssertionError("Invalid customerMod is being detected !!"); }

        // Dismisses any dialog left from an earlier tap before a new one is shown, so that two
        // progress dialogs never stack.
        if( progressDialog != null ) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Indeterminate progress dialog; it is dismissed again inside doInBackground once the
        // request ends, whatever the outcome.
        progressDialog = ProgressDialog.show(this, "", Config.TEXT_CHECKING_DATA, true);

        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                boolean isSuccessful = false;
                String message = null;
                try {

                    HashMap<String, Object> postValues = new HashMap<String, Object>();
                    postValues.put("first_name", Utilities.nullToStr(customerMod.firstName));
                    postValues.put("last_name", Utilities.nullToStr(customerMod.lastName));
                    postValues.put("email", Utilities.nullToStr(customerMod.email));
                    postValues.put("mobile", Utilities.nullToStr(customerMod.mobile));
                    postValues.put("citizen_id", Utilities.nullToStr(customerMod.citizenId));
                    postValues.put("password", Utilities.nullToStr(customerMod.loginPassword));
                    // The confirm field is sent the same password, because the two inputs were
                    // already checked to match.
                    postValues.put("confirm_password", Utilities.nullToStr(customerMod.loginPassword));
                    if(customerMod.birthday != null) {
                        // The birthday is sent as yyyy-MM-dd, so a date entered as "15/03/1990"
                        // goes out as "1990-03-15".
                        postValues.put("birthday", Utilities.getDateStringFormatFromDate(customerMod.birthday, "yyyy-MM-dd"));
                    }

                    String requestUrl = ConnectionHandler.GET_SERVER_SERVICE_URL_BY_NAME(ConnectionHandler.SERVER_SERVICE_NAME_AS_CUSTOMER_AUTH, "signup");

                    String output = ConnectionHandler.postByURL(requestUrl, postValues);

                    Log.e("DEBUG", output);

                    if(output != null && !"".equals(output)) {
                        JSONObject outputJson = new JSONObject(output);

                        String resultCode = Utilities.decodeJSONToString(outputJson, "result");
                        String resultStatus = Utilities.decodeJSONToString(outputJson, "status");

                        // Success needs status equal to "SUCCESS" and a result key present. Any
                        // other reply falls to the error branch.
                        if( resultStatus != null && resultCode != null && "SUCCESS".equals(resultStatus) )
                        {
                            isSuccessful = true;
                        }
                        else
                        {
                            // Shows the server's first error_message entry. With no such array, or
                            // an empty one, a generic "can't connect" text is shown instead.
                            JSONArray errorJsonArr = Utilities.getJSONArrayByAttribute(outputJson, "error_message");
                            if(errorJsonArr != null && errorJsonArr.length() > 0) {
                                message = errorJsonArr.getString(0);
                            }
                            else
                            {
                                message = Config.TEXT_CANT_CONNECT_SERVER;
                            }
                        }
                    }
                    else
                    {
                        message = Config.TEXT_CANT_CONNECT_SERVER;
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();

                    message = Config.TEXT_CANT_CONNECT_SERVER;
                }

                if( progressDialog != null ) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if(isSuccessful)
                {
                    // Dialogs must be built on the UI thread, so both outcomes are posted with
                    // runOnUiThread from the background task.
                    runOnUiThread(
                            new Runnable() {
                                public void run() {

                                    AlertDialog alertDialogBox = null;
                                    alertDialogBox = new AlertDialog.Builder(UserRegisterActivity.this)
                                            .setTitle(Config.TEXT_TITLE_SUCCESSFUL)
                                            .setMessage(Config.TEXT_USER_REGISTER_SUCCESSFULLY)
                                            .setCancelable(false)
                                            .setNegativeButton(Config.TEXT_BUTTON_CLOSE, new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    dialog.dismiss();
                                                    finishActivity(Activity.RESULT_OK);
                                                    finish();
                                                }

                                            }).show();

                                    // The message TextView only exists once show() has built the
                                    // dialog, so its size is changed afterwards.
                                    TextView textView = (TextView) alertDialogBox.findViewById(android.R.id.message);
                                    textView.setTextSize(22.0f);

                                }
                            }
                    );
                }
                else
                {
                    // message is reassigned above, so it is copied into a final local before the
                    // anonymous Runnable captures it.
                    final String mErrorMessage = message;
                    runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    Utilities.messageDialog(UserRegisterActivity.this, Config.TEXT_TITLE_ERROR, mErrorMessage, Config.TEXT_BUTTON_CLOSE);
                                }
                            }
                    );
                }

                return null;
            }
        };

        asyncTask.execute();
    }
}
