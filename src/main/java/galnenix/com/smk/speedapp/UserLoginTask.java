/*
 * Signs the stored user in against the customer login URL on a background thread and records the
 * returned access token and session length on the shared object of the given MainActivity. A token
 * yields an expiry time of now plus expires_in seconds, kept as lastLoginDate for onResume to
 * compare with the clock, and sessionExpire, which drives the inactivity timeout. On success, the
 * task asks the activity to route any pending notification on the UI thread. On failure, it shows
 * the server's error description or a generic login-failed message.
 */
package galnenix.com.smk.speedapp;

import android.os.AsyncTask;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.Utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Needs a MainActivity whose sharedDataObject holds loginUsername and loginPassword before
 * execute.
 */
class UserLoginTask extends AsyncTask<Void, Void, Void> {
	
	final MainActivity mainActivity;
	
	UserLoginTask(MainActivity mainActivity) {		
		this.mainActivity = mainActivity; 
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		String errorMessage = null;
		
    	try {
    		
			String loginUsername = mainActivity.sharedDataObject.loginUsername;
			
			// When SERVICE_USER_LOGIN is 1, the user name is sent with the customer type prefix
			// and separator in front.
			if (Config.SERVICE_USER_LOGIN == 1) {
				loginUsername = Config.SERVICE_USER_TYPE_AS_CUSTOMER + Config.SERVICE_USER_TYPE_SEPARATE + loginUsername;
			}
    		
			HashMap<String, Object> postParameter = new HashMap<String, Object>();  			
			// Form fields of the OAuth 2.0 resource owner password grant, with the app's client id
			// and secret.
			postParameter.put("grant_type", "password");
			postParameter.put("username", loginUsername);
			postParameter.put("password", mainActivity.sharedDataObject.loginPassword);
			postParameter.put("client_id", Config.APP_CODE);
			postParameter.put("client_secret", Config.APP_SECRET_CODE);
			
			String result = ConnectionHandler.postByURL(ConnectionHandler.GET_SERVER_CUSTOMER_LOGIN_URL(), postParameter);
			
			if (result != null && !"".equals(result)) {
			
				JSONObject responseObj = new JSONObject(result);
				
				String accessToken = null;
				if (responseObj.has("access_token")) {
					accessToken = responseObj.getString("access_token");
				}				
				
				// Lifetime in seconds, 3600 when the response has no expires_in.
				int expiredAt = 3600;
				if (responseObj.has("expires_in")) {
					expiredAt = responseObj.getInt("expires_in");
				}
				
				if (accessToken != null && !"".equals(accessToken)) {
					
					// Expiry moment: a login at 10:00 with expires_in 3600 stores 11:00 as
					// lastLoginDate. sessionExpire 3600 then gives a one-hour inactivity timeout
					// and a 60-minute timeout message.
					Calendar tempDate = Calendar.getInstance();  
					tempDate.add(Calendar.SECOND, expiredAt);
					
					mainActivity.sharedDataObject.tokenMessage = accessToken;
					mainActivity.sharedDataObject.lastLoginDate = new Date(tempDate.getTime().getTime());
					mainActivity.sharedDataObject.sessionExpire = expiredAt;
					
					// Persists token and expiry so loadLocalData can restore them in a later
					// onCreate.
					mainActivity.sharedDataObject.saveLocalData();
					
				} else {					
					
					errorMessage = null;
					
					// No token: uses error_description when present and non-empty, else the
					// generic login-failed text.
					if (responseObj.has("error_description")) {									
						errorMessage = Utilities.nullToStr(responseObj.getString("error_description"));
					}					
					
					if (errorMessage == null || "".equals(errorMessage)) {
						errorMessage = Config.TEXT_USER_LOGIN_FAILED;
					}			
					
				}
				
			} else {
				errorMessage = Config.TEXT_USER_LOGIN_FAILED;				
			}
    		
		} catch (Exception e) {
			e.printStackTrace();
			// Network or JSON failures end with the same generic message.
			errorMessage = Config.TEXT_USER_LOGIN_FAILED;
		}
    	
    	// Only success leads to the notification redirect; a failure shows its message.
    	if (errorMessage == null || "".equals(errorMessage)) {
    		
    		mainActivity.runOnUiThread(new Runnable() {
    			
				@Override
				public void run() {  
					
					mainActivity.redirectPageFromNotification();
					
				}
			});			
    	} else {
    		Utilities.messageDialog(mainActivity, Config.TEXT_TITLE_ERROR, errorMessage, Config.TEXT_BUTTON_CLOSE);
    	}
    	
		return null;
	}	
}
