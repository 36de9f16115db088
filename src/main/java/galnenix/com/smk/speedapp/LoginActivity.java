/*
 * Runs the customer sign-in screen. On creation it restores the application-wide SharedDataObject,
 * prepares and migrates the local database, records the camera package and the file directory,
 * requests runtime permissions and stores the Firebase instance token in parameter4. The login
 * button checks the fields and then starts one background task that posts a password grant. On
 * success it chains getCustomerInServer, getAppCustomerInServer and
 * registerPushNotificationInServer, and each step calls the next only when it succeeds. All these
 * steps share the single progressDialog field and the shared object's session fields, and the
 * chain ends by opening MainActivity.
 */
package galnenix.com.smk.speedapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.activity.UserForgotPasswordActivity;
import galnenix.com.smk.speedapp.activity.UserRegisterActivity;
import galnenix.com.smk.speedapp.model.misc.AppSetupModel;
import galnenix.com.smk.speedapp.model.user.CustomerInsuranceModel;
import galnenix.com.smk.speedapp.model.user.CustomerModel;
import galnenix.com.smk.speedapp.model.user.DeviceNotificationModel;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.GPSTracker;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Most state written here (token, username, rememberFlag) lives in the shared application object,
 * not in this activity, so it outlives the screen once saveLocalData is called.
 */
public class LoginActivity extends Activity {

	// Constrain
	public static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	// Data
	SharedDataObject sharedDataObject;
	/**
	 * One modal dialog serves the login task and all three chained server calls; each path that
	 * finishes dismisses it and sets it to null, and onPause does the same.
	 */
	ProgressDialog progressDialog;

	// UI
	@BindView(R.id.textfield_username) EditText usernameEditText;
	@BindView(R.id.textfield_password) EditText passwordEditText;
	/**
	 * The image shows sharedDataObject.rememberFlag: the checked box for 1, the unchecked box for
	 * any other value.
	 */
	@BindView(R.id.button_remember_checkbox) ImageView rememberUserButton;
	@BindView(R.id.text_remember_user) TextView rememberUserText;
	@BindView(R.id.button_policy_condition) Button policyConditionButton;
	@BindView(R.id.button_login) ImageView loginButton;
	@BindView(R.id.button_signup) ImageView signUpButton;
	@BindView(R.id.button_forgotpassword) ImageView forgotPasswordButton;
	@BindView(R.id.text_app_version) TextView appVersionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utilities.clearGarbageCollection();
		// The font config is set before setContentView, so the views inflated there get the
		// default font through the wrapper installed in attachBaseContext.
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/text.ttf")
				.setFontAttrId(R.attr.fontPath)
				.build());

		setContentView(R.layout.activity_login);
		// The @BindView fields stay null until this bind, so it must follow setContentView and
		// come before any field use below.
		ButterKnife.bind(this);

		// Application config parameters
		sharedDataObject = (SharedDataObject) getApplicationContext();
		// The cast needs the application class to be SharedDataObject, or it throws
		// ClassCastException; loadLocalData restores the persisted fields read further down, such
		// as rememberFlag and loginUsername.
		sharedDataObject.loadLocalData();
		// The singleton gets the application context here, before any of the no-argument
		// getInstance calls used across this class.
		SqlManager.getInstance(getApplicationContext());
		SqlManager.getInstance().createDataBase();

		// Camera Application Package Name
		try {
			String packageName = Utilities.getDefaultCameraPackage(this);
			// Only a non-empty package name is stored; a null or empty result, or an exception,
			// keeps the previously saved value.
			if(packageName != null && !"".equals(packageName)){
				sharedDataObject.cameraPackageName = packageName;
				sharedDataObject.saveLocalData();
			}
		} catch (Exception e){
			e.printStackTrace();
		}

		try {
			// The last applied version is passed in and the returned version is saved, so the next
			// launch migrates from there; if migration throws, the stored version stays unchanged.
			int version = SqlManager.getInstance().migrateDatabase(sharedDataObject.databaseUpdateVersion);
			sharedDataObject.databaseUpdateVersion = version;
			sharedDataObject.saveLocalData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// getExternalFilesDir can return null when storage is unavailable; the
			// NullPointerException is caught, which leaves APP_FILE_DIRECTORY unset and skips the
			// permission and directory setup. The trailing separator lets file names be appended
			// directly.
			Config.APP_FILE_DIRECTORY = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + File.separator;
			ensureApplicationEnvironment(); // Environment File for Application
		} catch(Exception e){
			e.printStackTrace();
		}

		// For Notification
		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(LoginActivity.this,
				new OnSuccessListener<InstanceIdResult>() {
					@Override
					public void onSuccess(InstanceIdResult instanceIdResult) {
						String mToken = instanceIdResult.getToken();
						Log.e("deviceToken", mToken);

						sharedDataObject.parameter4 = mToken;
						sharedDataObject.saveLocalData();
					}
				});

		// Checking internet available
		if(!sharedDataObject.isInternetAvailable()){
			// This is only a warning and the screen stays usable; the login button checks
			// connectivity again before it sends anything.
			Crouton.makeText(this, Config.TEXT_NOT_CONNECTED_TO_NETWORK_WARNING, Style.ALERT).show();
		}

		appVersionText.setText("Version "+Config.APP_VERSION);
		// The username is prefilled only when remember is on and a non-empty name is stored; the
		// password field is always blank.
		if(sharedDataObject.rememberFlag == 1 && sharedDataObject.loginUsername != null && !"".equals(sharedDataObject.loginUsername)){
			usernameEditText.setText(sharedDataObject.loginUsername);
			passwordEditText.setText("");
		} // Fill data //

		// When location is available, the tracker is stopped right away, so here it only probes
		// for location and prompts for settings when it is off.
		GPSTracker gpsTracker = new GPSTracker(getApplicationContext(), this);
		if(gpsTracker.canGetLocation()==false){
			gpsTracker.showLocationSettingsAlert();
		} else {
			gpsTracker.stopUpdatingLocation();
		}
	} // Layout Initialization

	@Override
	protected void onResume() {
		super.onResume();
		// The checkbox image is refreshed from rememberFlag each time the screen becomes visible.
		if(sharedDataObject.rememberFlag == 1) {
			rememberUserButton.setImageResource(R.drawable.misc_icon_box_checked);
		} else {
			rememberUserButton.setImageResource(R.drawable.misc_icon_box_unchecked);
		}
	} // Layout Initialization

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The stored access token is blanked and saved when the activity is destroyed; the check
		// skips the save when the token is already null or empty.
		if(sharedDataObject != null && sharedDataObject.tokenMessage != null && !"".equals(sharedDataObject.tokenMessage)){
			sharedDataObject.tokenMessage = "";
			sharedDataObject.saveLocalData();
		} // Clear the session token
	} // Closed Activity

	@Override
	protected void onPause() {
		super.onPause();
		// The username field is reset to the stored loginUsername and the password is always
		// cleared, so typed input does not survive a pause.
		SqlManager.getInstance().close();
		usernameEditText.setText(Utilities.nullToStr(sharedDataObject.loginUsername));
		passwordEditText.setText("");
		try {
			// dismiss can throw once the window is gone; the exception is ignored because the
			// dialog is being dropped anyway.
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e){

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode){
			case Config.REQUEST_CODE_ASK_PERMISSION : {
				// Only the first grant result is checked. If it is granted,
				// ensureApplicationEnvironment runs again, rechecks all three permissions and asks
				// again if any is still missing; on denial the directory is not created.
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					ensureApplicationEnvironment();
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The wrapped context is what lets Calligraphy apply the configured font as views are
		// inflated.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	// ****************************************
	// UI Action
	// ****************************************

	@OnClick({R.id.button_remember_checkbox,R.id.text_remember_user})
	protected void rememberUserButtonDidClicked(){
		// Lock Keyboard
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden for both fields, since either may hold focus.
		inputMethodManager.hideSoftInputFromWindow(usernameEditText.getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);

		// Check or Uncheck Remember-User
		if(sharedDataObject.rememberFlag == 1) {
			sharedDataObject.rememberFlag = 0;
		} else {
			sharedDataObject.rememberFlag = 1;
		}
		if(sharedDataObject.rememberFlag == 1) {
			rememberUserButton.setImageResource(R.drawable.misc_icon_box_checked);
		} else {
			rememberUserButton.setImageResource(R.drawable.misc_icon_box_unchecked);
		}
	} // Checked

	@OnClick(R.id.button_login)
	protected void loginButtonDidClicked(){
		// Lock Keyboard
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(usernameEditText.getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);

		// Data
		final String username = Utilities.nullToStr(usernameEditText.getText().toString());
		final String password = Utilities.nullToStr(passwordEditText.getText().toString());
		String warningMessage = "";

		// Message Dialog
		if(username == null || "".equals(username)){
			warningMessage = Config.TEXT_INPUT_FIELD_WARNING("E-mail \u0e2b\u0e23\u0e37\u0e2d Mobile");
		} 
		
		if(password == null || "".equals(password)){
			warningMessage = Config.TEXT_INPUT_FIELD_WARNING("Password");
		}

		// Connectivity is checked before the field warnings, so offline users see the network
		// alert even with empty fields.
		if(!sharedDataObject.isInternetAvailable()){
			Crouton.makeText(this, Config.TEXT_NOT_CONNECTED_TO_NETWORK_WARNING, Style.ALERT).show();
			return; // Require Internet
		}

		// For Warning
		if(warningMessage != null && !"".equals(warningMessage)){
			Utilities.messageDialog(this, Config.TEXT_TITLE_ERROR, warningMessage, Config.TEXT_BUTTON_CLOSE);
		} else {
			// Any earlier dialog is dismissed first, so at most one is on screen.
			if(progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = ProgressDialog.show(this, "", Config.TEXT_PLEASE_WAITING, true);

			// The whole chain runs inside doInBackground: token request, customer fetch, app setup
			// and push registration.
			AsyncTask<Void, Void, Void> loginTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					String resultMessage = null;
					try {
						String sending_username = username;
						// When SERVICE_USER_LOGIN is 1, the username sent becomes the customer
						// type, then the separator, then the typed name; loginUsername later keeps
						// the unprefixed name.
						if(Config.SERVICE_USER_LOGIN == 1){
							sending_username = Config.SERVICE_USER_TYPE_AS_CUSTOMER + Config.SERVICE_USER_TYPE_SEPARATE + sending_username;
						}

						HashMap<String, Object> parameters = new HashMap<String, Object>();
						// These are the OAuth 2.0 resource owner password credentials fields:
						// grant type, user credentials and client id/secret.
						parameters.put("grant_type", "password"); // Check Grant Type
						parameters.put("username", sending_username);
						parameters.put("password", password);
						parameters.put("client_id", Config.APP_CODE);
						parameters.put("client_secret", Config.APP_SECRET_CODE);

						String serverURL = ConnectionHandler.GET_SERVER_CUSTOMER_LOGIN_URL();
						String result = ConnectionHandler.postByURL(serverURL,parameters);

						if(result != null && !"".equals(result)) {
							// The token lifetime defaults to 3600 seconds when the response has no
							// expires_in.
							int expire = 3600; // 1 hours
							JSONObject resultObject = new JSONObject(result);

							String access_token = null;
							if(resultObject.has("access_token")){
								access_token = resultObject.getString("access_token");
							} // Access Token for Generate Data
							if(resultObject.has("expires_in")){
								expire = resultObject.getInt("expires_in");
							} // Expire for Cache (seconds)

							if(access_token != null && !"".equals(access_token)){
								// lastLoginDate holds the moment the token expires, that is now
								// plus expire seconds; with expires_in 7200 at 10:00 it becomes
								// 12:00.
								Calendar cal = Calendar.getInstance();
								cal.add(Calendar.SECOND, expire);

								sharedDataObject.tokenMessage = access_token;
								sharedDataObject.loginUsername = username;
								// The password is not kept; only the username and the token are
								// stored.
								sharedDataObject.loginPassword = "";
								sharedDataObject.lastLoginDate = new Date(cal.getTime().getTime());
								sharedDataObject.sessionExpire = expire;

								sharedDataObject.userCode = username;
								sharedDataObject.userType = Config.AGENT_TYPE_AS_CS;
								sharedDataObject.saveLocalData();

								// The next step runs synchronously on the same background thread,
								// so the dialog stays up until the chain ends.
								getCustomerInServer(); // Getting Data from server
							} else {
								// The server's error_description is preferred; when it is missing
								// or empty, the generic failure text is used.
								if(resultObject.has("error_description")){
									resultMessage = Utilities.nullToStr(resultObject.getString("error_description"));
								}

								if(resultMessage == null || "".equals(resultMessage)){
									resultMessage = Config.TEXT_USER_LOGIN_FAILED;
								}
							}
						} else {
							resultMessage = Config.TEXT_USER_LOGIN_FAILED;
						}
					} catch (Exception e){
						e.printStackTrace();
						resultMessage = Config.TEXT_USER_LOGIN_FAILED;
					}

					// A message appears only on failure; on success resultMessage stays null and
					// the chained methods handle the dialog.
					if(resultMessage != null && !"".equals(resultMessage)){
						// A local copy is taken so the null check and the dismiss act on the same
						// instance.
						ProgressDialog dialog = progressDialog;
						if(dialog != null){
							dialog.dismiss();
							progressDialog = null;
						}

						Utilities.messageDialog(LoginActivity.this, Config.TEXT_TITLE_ERROR, resultMessage, Config.TEXT_BUTTON_CLOSE);
					}
					return null;
				}
			};
			loginTask.execute();
		}
	} // Resource must connect to server for correct data

	@OnClick(R.id.button_signup)
	public void signupButtonDidClicked(){
		startActivity(new Intent(this, UserRegisterActivity.class));
	}

	@OnClick(R.id.button_forgotpassword)
	public void forgotPasswordDidClicked(){
		startActivity(new Intent(this, UserForgotPasswordActivity.class));
	}

	@OnClick(R.id.button_policy_condition)
	public void policyConditionButtonDidClicked(){
		// The URL travels in the shared object's parameter1 rather than in the Intent, so it must
		// be set before startActivity.
		sharedDataObject.parameter1 = Config.WEB_SMK_POLICY_CONDITION_URL;
		startActivity(new Intent(this, OpenWebViewActivity.class));
	}

	// ****************************************
	// Network Action
	// ****************************************

	private void getCustomerInServer(){
		// errorMessage stays null on success; any non-null value dismisses the dialog and shows
		// the error.
		String errorMessage = null;
		try {
			String serverResult = ConnectionHandler.postExportServiceRequest(sharedDataObject.tokenMessage
					, "getCustomer"
					, new HashMap<String, Object>());
			if(serverResult != null && !"".equals(serverResult)){
				JSONObject jsonObject = new JSONObject(serverResult);
				// result is read before status is checked, so a missing result key throws and ends
				// as the cannot-connect message.
				JSONObject resultObject = jsonObject.getJSONObject("result");
				String responseMessage = jsonObject.getString("status");

				// Check Success //
				if(responseMessage != null && "SUCCESS".equals(responseMessage)){
					JSONObject customerObject = resultObject.getJSONObject("customer");
					CustomerModel customerMod = new CustomerModel(customerObject);
					// The customer row is saved, then its insurance rows are deleted by
					// fk_customer_id and inserted again from the response, so the local list
					// matches the server; an empty array leaves none.
					SqlManager.getInstance().saveWithTable("t_customer", customerMod.convertToDataDict());

					HashMap<String, Object> condition = new HashMap<String, Object>();
					condition.put("fk_customer_id", new Integer(customerMod.customerId));
					SqlManager.getInstance().deleteWithTable("t_customer_insurance", condition);

					JSONArray customerInsuranceArray = customerObject.getJSONArray("customerInsurance");
					for (int i = 0; i < customerInsuranceArray.length(); i++){
						JSONObject temp = customerInsuranceArray.getJSONObject(i);
						CustomerInsuranceModel customerInsuranceMod = new CustomerInsuranceModel(temp);
						SqlManager.getInstance().saveWithTable("t_customer_insurance", customerInsuranceMod.convertToDataDict());
					}

					sharedDataObject.customerId = customerMod.customerId;
					sharedDataObject.firstName = customerMod.firstName;
					sharedDataObject.lastName = customerMod.lastName;
					sharedDataObject.mobileNo = customerMod.mobile;

					// The Firebase token is copied only if it has arrived; otherwise
					// tokenNotification keeps its earlier value.
					if(sharedDataObject.parameter4 != null){
						sharedDataObject.tokenNotification = (String) sharedDataObject.parameter4;
					}

					sharedDataObject.saveLocalData();
					// App setup is fetched only after the customer data has been saved.
					getAppCustomerInServer();
				} else {
					errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
				}
			} else{
				errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
			}
		} catch (Exception e){
			e.printStackTrace();
			errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
		}

		if(errorMessage != null && !"".equals(errorMessage)){
			if(progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
			Utilities.messageDialog(this, Config.TEXT_TITLE_ERROR, errorMessage, Config.TEXT_BUTTON_CLOSE);
		}
	}

	private void getAppCustomerInServer(){
		String errorMessage = null;
		try {
			String serverResult = ConnectionHandler.postExportServiceRequest(sharedDataObject.tokenMessage
					, "getCustomerAppSetup"
					, new HashMap<String, Object>());
			if(serverResult != null && !"".equals(serverResult)){
				JSONObject jsonObject = new JSONObject(serverResult);
				JSONObject resultObject = jsonObject.getJSONObject("result");
				String responseMessage = jsonObject.getString("status");

				// Check Success //
				if(responseMessage != null && "SUCCESS".equals(responseMessage)){
					JSONArray appSetupArray = resultObject.getJSONArray("customerAppSetup");
					JSONObject appSetupObject = new JSONObject();
					// An empty or missing first entry leaves an empty JSONObject, so AppSetupModel
					// is still built and saved.
					if(appSetupArray != null && appSetupArray.length() > 0){
						appSetupObject = appSetupArray.getJSONObject(0);
					}

					AppSetupModel appSetupMod = new AppSetupModel(appSetupObject);
					SqlManager.getInstance().saveWithTable("t_app_customer_setup", appSetupMod.convertToDataDict());
					sharedDataObject.appSetupMod = appSetupMod;
					sharedDataObject.saveLocalData();
					registerPushNotificationInServer();
				} else {
					errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
				}
			} else{
				errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
			}
		} catch (Exception e){
			e.printStackTrace();
			errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
		}

		if(errorMessage != null && !"".equals(errorMessage)){
			if(progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
			Utilities.messageDialog(this, Config.TEXT_TITLE_ERROR, errorMessage, Config.TEXT_BUTTON_CLOSE);
		}
	}

	private void registerPushNotificationInServer(){
		String errorMessage = null;
		try {
			// Registration is skipped when there is no positive customerId or no device token, and
			// the flow goes straight to MainActivity.
			if(sharedDataObject.customerId > 0 && sharedDataObject.tokenNotification != null) {
				HashMap<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("user_type", "C");
				parameters.put("user_id", new Integer(sharedDataObject.customerId));
				parameters.put("device_token", sharedDataObject.tokenNotification);
				parameters.put("device_type", "Android");
				String serverResult = ConnectionHandler.postImportServiceRequest(sharedDataObject.tokenMessage
						, "registerPushNotification"
						, parameters);

				if (serverResult != null && !"".equals(serverResult)) {
					JSONObject jsonObject = new JSONObject(serverResult);
					JSONObject resultObject = jsonObject.getJSONObject("result");
					String responseMessage = jsonObject.getString("status");

					// Check Success //
					if (responseMessage != null && "SUCCESS".equals(responseMessage)) {
						JSONObject deviceObject = resultObject.getJSONObject("device_notification");
						DeviceNotificationModel deviceNotificationMod = new DeviceNotificationModel(deviceObject);
						// The token the server returns replaces the local copy.
						sharedDataObject.tokenNotification = deviceNotificationMod.deviceToken;
						sharedDataObject.saveLocalData();

						if(progressDialog != null){
							progressDialog.dismiss();
							progressDialog = null;
						}
						startActivity(new Intent(this, MainActivity.class));
					} else {
						errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
					}
				} else {
					errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
				}
			} else {
				if(progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}

				startActivity(new Intent(this, MainActivity.class));
			}
		} catch (Exception e){
			e.printStackTrace();
			errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
		}

		// A failed registration does not block sign-in: the dialog is dismissed and MainActivity
		// opens with no error shown.
		if(errorMessage != null && !"".equals(errorMessage)){
			if(progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
			startActivity(new Intent(this, MainActivity.class));
		}
	}

	private void ensureApplicationEnvironment(){
		// For List Permission
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] permissions = new String[]{
					"android.permission.WRITE_EXTERNAL_STORAGE",
					"android.permission.READ_EXTERNAL_STORAGE",
					"android.permission.ACCESS_FINE_LOCATION"
			};

			boolean checkingFlag = true;
			// The loop stops at the first missing permission, then all three are requested
			// together; the answer arrives in onRequestPermissionsResult under
			// REQUEST_CODE_ASK_PERMISSION.
			for(String permission : permissions){
				if(checkSelfPermission(permission)
						!= PackageManager.PERMISSION_GRANTED){
					checkingFlag = false; break;
				}
			}

			if(!checkingFlag){
				requestPermissions(permissions, Config.REQUEST_CODE_ASK_PERMISSION);
				return;
			}
		}

		// Ensured Environment
		try {
			File file = new File(Config.APP_FILE_DIRECTORY);
			if(!file.exists()){
				// mkdir creates only the last path segment and its boolean result is ignored.
				file.mkdir();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
