/*
 * Hosts the app's main screen: a navigation drawer whose positions swap page fragments into a
 * container or start actions such as a new claim or logout, plus a login-session timeout. onCreate
 * restores shared state from the application object and builds the cached page fragments and the
 * drawer. When online, it either sends a customer flagged for a forced password change to that
 * screen or starts an inactivity timer that user interaction pushes back. When the timer fires, or
 * onResume finds the stored expiry passed without notification extras, a dialog resets and saves
 * local data and closes the activity. onResume also routes notification taps and asks for storage
 * permission before creating the picture directory, and logout unregisters the device token on a
 * background task before finishing.
 */
package galnenix.com.smk.speedapp;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.activity.ClaimNewAccidentActivity;
import galnenix.com.smk.speedapp.activity.ClaimSpeedNewAccidentActivity;
import galnenix.com.smk.speedapp.activity.UserForceChangePasswordActivity;
import galnenix.com.smk.speedapp.dao.ClaimDao;
import galnenix.com.smk.speedapp.dao.CustomerDao;
import galnenix.com.smk.speedapp.fragment.CarCheckFragment;
import galnenix.com.smk.speedapp.fragment.CarCheckSearchNotificationFragment;
import galnenix.com.smk.speedapp.fragment.CarCheckViewFragment;
import galnenix.com.smk.speedapp.fragment.ClaimViewAccidentFragment;
import galnenix.com.smk.speedapp.fragment.DamageViewOrderFragment;
import galnenix.com.smk.speedapp.fragment.NetworkViewFragment;
import galnenix.com.smk.speedapp.fragment.PolicyViewListFragment;
import galnenix.com.smk.speedapp.fragment.RenewPolicyCompletedFragment;
import galnenix.com.smk.speedapp.fragment.RenewPolicyFragment;
import galnenix.com.smk.speedapp.model.user.CustomerModel;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.SpeedAppUtil;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Drawer taps arrive through the NavigationDrawerCallbacks interface at
 * onNavigationDrawerItemSelected; page fragments go through the framework FragmentManager, while
 * the drawer itself lives in the support one.
 */
public class MainActivity extends AppCompatActivity
	implements NavigationDrawerFragment.NavigationDrawerCallbacks  {
	
	/**
	 * The application object, cast to SharedDataObject in onCreate; it carries login, session,
	 * token and selection fields shared with other screens and the login task, and saveLocalData
	 * persists them.
	 */
	SharedDataObject sharedDataObject;  
	
	/**
	 * Page fragments cached in static fields: initializeFragment replaces all of them on each
	 * onCreate, and drawer selections reuse these instances so a page keeps its state between
	 * visits within one activity.
	 */
	public static DamageViewOrderFragment damageViewOrderFragment;
	public static ClaimViewAccidentFragment claimViewAccidentFragment;
	public static PolicyViewListFragment policyViewListFragment;
	public static CarCheckFragment carCheckFragment;
	public static CarCheckViewFragment carCheckViewFragment;
	public static RenewPolicyFragment renewPolicyFragment;
	public static NetworkViewFragment networkViewFragment;

    /**
     * Request code for the forced password screen; onActivityResult restarts the session timer on
     * any result with this code, whatever the result code.
     */
    public static int ACTIVITY_USER_FORCE_CHANGE_PASSWORD_ID = 0x01;
    
	/**
	 * Claim type codes; the index of each matches the item index in the new-claim dialog, which
	 * maps the tapped row back to a code.
	 */
	ArrayList<String> claimTypeArray;    	
	MaterialDialog claimTypeSelectionDialog;
	/**
	 * At most one progress dialog at a time: logout dismisses any earlier one before showing its
	 * own, and the background task clears it when done.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Public so onBackPressed can reach its drawer layout; it is looked up in onCreate after
	 * setContentView.
	 */
	public NavigationDrawerFragment mNavigationDrawerFragment;
	/**
	 * Title text held for restoreActionBar; set by onSectionAttached or setActionBarTitle.
	 */
	private CharSequence mTitle;
	
	/**
	 * True while the inactivity timeout is armed. It turns false when the timeout fires and stays
	 * false after an offline start, so onUserInteraction then schedules nothing.
	 */
	private boolean isCheckingUserSession;
	private Handler userSessionHandler;
	private Runnable userSessionCallback;
	/**
	 * Keeps the storage permission request to one per activity instance, even if the user denies
	 * it.
	 */
	private boolean isStoragePermissionRequested;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utilities.clearGarbageCollection();		
		
		// Default font for Calligraphy; set before setContentView so that views inflated through
		// the context wrapped in attachBaseContext use it.
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
			.setDefaultFontPath("fonts/text.ttf")
			.setFontAttrId(R.attr.fontPath)
			.build());	
		
		// The cast relies on the application class being SharedDataObject; loadLocalData restores
		// persisted fields before anything below reads them.
		sharedDataObject = (SharedDataObject) getApplicationContext();
		sharedDataObject.loadLocalData();	
		
		// Called with a context before the no-argument getInstance used in onPause.
		SqlManager.getInstance(getApplicationContext());
		
		try {
			
			// A failed or blank lookup keeps the previously saved camera package; only a non-empty
			// name is stored and persisted.
			String cameraPackageName = Utilities.getDefaultCameraPackage(this);
			
			if (cameraPackageName != null && !"".equals(cameraPackageName)) {				
				sharedDataObject.cameraPackageName = cameraPackageName;				
				sharedDataObject.saveLocalData();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {			
			// getExternalFilesDir returns null when external storage is unavailable; the resulting
			// exception is caught and APP_FILE_DIRECTORY keeps its prior value.
			Config.APP_FILE_DIRECTORY = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + File.separator;			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Order matters: drawer item 2 lists the claim types in this order, normal first.
		claimTypeArray = new ArrayList<String>();  		
		claimTypeArray.add(Config.CLAIM_TYPE_NORMAL);  
		claimTypeArray.add(Config.CLAIM_TYPE_SPEED);
		
    	// Creates a fresh set of cached page fragments for this instance.
    	initializeFragment();
    	
		setContentView(R.layout.activity_main);
		
		// The drawer is a support fragment declared in the layout, so it can only be found after
		// setContentView.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		
		mTitle = getTitle();
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
		
		// Crouton = toast.................................................
		if (!sharedDataObject.isInternetAvailable()) {
			Crouton.makeText(this, Config.TEXT_NOT_CONNECTED_TO_NETWORK_WARNING, Style.ALERT).show();
			// Offline, the method stops here: mainActivity is not set, userSessionHandler stays
			// null and isCheckingUserSession stays false, so no timeout runs for this instance.
			return;
		}
		
		// Registers this activity on the shared object; onDestroy clears it again.
		sharedDataObject.mainActivity = this;
		isCheckingUserSession = true;
		userSessionHandler = new Handler();
		// Runs after sessionExpire seconds without interaction. Clearing the flag first stops
		// onUserInteraction from rearming the timer behind the dialog.
		userSessionCallback = new Runnable() {
			@Override
			public void run() {				
				userSessionHandler.removeCallbacks(userSessionCallback);				
				isCheckingUserSession = false;				
				alertUserSessionTimeout();
			}
		};	
		    		
		// ตรวจสอบการ force change password
	    CustomerModel customerModel = CustomerDao.getCustomerByKey(sharedDataObject.customerId);
	    
	    // A customer flagged for a forced password change goes to that screen, and the timer is
	    // not armed here; onActivityResult arms it when the screen returns. No customer row counts
	    // as not flagged.
	    if (customerModel != null && Config.FLAG_YES.equals(customerModel.isForceChangePassword)) {	    	
	    	openForceChangePassword();
	    } else if (isCheckingUserSession) {
			// Removing first leaves at most one pending timeout; sessionExpire is in seconds, so
			// 3600 gives a 3,600,000 ms delay.
			userSessionHandler.removeCallbacks(userSessionCallback);
			userSessionHandler.postDelayed(userSessionCallback, (sharedDataObject.sessionExpire * 1000));
	    }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		// The session timer ends with this activity; it is null when the activity started offline.
		if (userSessionHandler != null) {
			userSessionHandler.removeCallbacks(userSessionCallback);
		}
		// Clears the shared reference only while it still points here, so a newer MainActivity
		// that already registered itself is not unset.
		if (sharedDataObject.mainActivity == this) {
			sharedDataObject.mainActivity = null;
		}
		Utilities.clearGarbageCollection();
	}	
	
	@Override
	protected void onPause() {		
		super.onPause();
		
		// The shared database handle is closed on every pause of this screen.
		SqlManager.getInstance().close();
	}
	
	@Override
    public void onResume() {
        super.onResume();

        boolean userSessionIsActive = true;
        
        // Without a stored login name, the session check and notification routing are skipped;
        // only the permission and directory steps run.
        if (sharedDataObject.loginUsername == null || "".equals(sharedDataObject.loginUsername)) {
        	userSessionIsActive = false;
        } else {
        	
        	userSessionIsActive = false;
        	
        	Date currentDate = Utilities.getSystemDate();
    		        	
        	String action = null;
        	String value = null;
        	// Reads the current intent, which onNewIntent replaces, so a notification tapped while
        	// this activity exists is seen here.
        	Bundle extras = getIntent().getExtras();
        	
        	if (extras != null) {
				try {
					
					if (extras.containsKey("notificationAction")) {					
						action = Utilities.nullToStr(extras.getString("notificationAction")); 					
					}				
					
					if (extras.containsKey("notificationValue")) {					
						value = Utilities.nullToStr(extras.getString("notificationValue")); 					
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        	
        	// The session counts as active when both notification extras are non-empty, or when
        	// now is before lastLoginDate, which login stores as an expiry time. Logging in at
        	// 10:00 with expires_in 3600 sets 11:00, so a resume at 10:30 passes and one at 11:05
        	// does not.
        	if (((action != null && !"".equals(action)) && (value != null && !"".equals(value))) ||
        			(sharedDataObject.lastLoginDate != null && currentDate.before(sharedDataObject.lastLoginDate))) {
        		userSessionIsActive = true;  		
        	}
        	
        	if (!userSessionIsActive) {
        		
        		// Reaching this alert requires lastLoginDate to be null or already passed, since a
        		// date still ahead of now marked the session active above.
        		if (sharedDataObject.lastLoginDate == null || (
		        		sharedDataObject.lastLoginDate != null && currentDate.after(sharedDataObject.lastLoginDate))) {	        		
		        		// Returning skips notification routing and the storage steps; the dialog's
		        		// button wipes the session and closes the activity.
		        		alertUserSessionTimeout();
		        		return;	        		
	        	}
        	}
	        
        	// A notification's tap opens its page once: the extra is dropped after routing it.
        	if (action != null) {
        		// redirectPageFromNotification reads the extras again itself and acts only on the
        		// CLAIM_SPEED action.
        		redirectPageFromNotification();
        		getIntent().removeExtra("notificationAction");
        	}
        }        
        
		// On API 23+ a missing storage permission triggers one request per activity instance and
		// returns. The directory is then created on a later onResume, granted or not.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			String[] permissions = {
				"android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_EXTERNAL_STORAGE"
			};

			boolean isAllow = true;

			// Stops at the first permission not granted; one missing permission is enough to ask
			// for both.
			for (String p : permissions) {

				int result = checkSelfPermission(p);

				if (result != PackageManager.PERMISSION_GRANTED) {
					isAllow = false;
					break;
				}

			}

			if (!isAllow && !isStoragePermissionRequested) {
				isStoragePermissionRequested = true;

				requestPermissions(permissions, Config.REQUEST_CODE_ASK_PERMISSION);

				return;

			}

		}

		try {
			
			// mkdir creates only the last path segment, and its result is not checked; any
			// exception here is only logged.
			File appFileDirectory = new File(Config.APP_FILE_DIRECTORY);
			
			if (!appFileDirectory.exists()) {
				appFileDirectory.mkdir();
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}

    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume runs after onNewIntent, so storing the new intent lets it read this
		// notification's extras rather than those of the launch intent.
		setIntent(intent);
	}
	
	@Override
    public void onUserInteraction() {
		// While the flag is set, each touch or key press pushes the timeout a full sessionExpire
		// later.
		if (isCheckingUserSession) {
			// reset the inactivity timer
			userSessionHandler.removeCallbacks(userSessionCallback);
			userSessionHandler.postDelayed(userSessionCallback, (sharedDataObject.sessionExpire * 1000));
		}
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {    	
		super.onActivityResult(requestCode, resultCode, data);		
		
		// Re-arms checking whatever the result code, so returning from the password screen by any
		// path starts the timer.
		if (requestCode == ACTIVITY_USER_FORCE_CHANGE_PASSWORD_ID) {			
			isCheckingUserSession = true;
			userSessionHandler.removeCallbacks(userSessionCallback);
			userSessionHandler.postDelayed(userSessionCallback, sharedDataObject.sessionExpire * 1000);
		}
	}

	/**
	 * Positions: 1 policies, 2 new claim (opens an activity), 3 claim list, 4 damage orders, 5
	 * network, 6 logout, 7 policy renewal, 8 car inspection, 9 car inspection by notification
	 * number, 10 my car inspections. Other positions change nothing.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		
		// Stores the title first; it is shown when invalidateOptionsMenu below leads to
		// onCreateOptionsMenu and restoreActionBar.
		onSectionAttached(position);
		
		// The framework FragmentManager holds the page fragments, separate from the support
		// manager that holds the drawer.
		FragmentManager fragmentManager = getFragmentManager();
		
		Fragment fragment = null;
		
		switch(position) {
			
			case 1 :
				fragment = MainActivity.policyViewListFragment;
				break;
				
			case 3 :
				fragment = MainActivity.claimViewAccidentFragment;
				break;
				
			case 4 :
				fragment = MainActivity.damageViewOrderFragment;
				break;
				
			case 5 :
				fragment = MainActivity.networkViewFragment;
				break;				

			case 6 :
				
				// Logout only asks for confirmation here; fragment stays null, so the page does
				// not change.
				onLogOutButtonPressed();
				
				break;
				
			case 7 :
				fragment = MainActivity.renewPolicyFragment;
				break;
				
			case 8 :
				fragment = MainActivity.carCheckFragment;
				break;
				
			case 9 :
				// A new instance on each selection, so it is never added or detached when checked
				// below and is always placed with replace.
				fragment = new CarCheckSearchNotificationFragment();
				break;
				
			case 10 :
				fragment = MainActivity.carCheckViewFragment;
				break;
				
			default :
			break;
		}		
		
		// New claim leaves fragment null, clears the temporary claim rows and selection state so
		// the claim screens start empty, then asks for the claim type.
		if (position == 2) {  
			
			ClaimDao.deleteClaimByKey(Config.KEY_TEMP_CLAIM_ID);  
			ClaimDao.deleteClaimPhotoHeaderByKey(Config.KEY_TEMP_PHOTO_HEADER_ID);
			
			sharedDataObject.selectedClaimId = Config.KEY_TEMP_CLAIM_ID; 
			sharedDataObject.selectedClaimPhotoHeaderId = Config.KEY_TEMP_PHOTO_HEADER_ID;  
			sharedDataObject.selectedClaimSpeedId = -1;  
			sharedDataObject.selectedPhotoItemPosition = 0; 
			sharedDataObject.hParameter.clear();
			// Clearing first leaves isAddNew as the only entry in hParameter.
			sharedDataObject.hParameter.put("isAddNew", String.valueOf(true));  			
			claimTypeSelectionDialog = new MaterialDialog.Builder(this)
				.title(getString(R.string.page_claim_new_accident))
				.items(SpeedAppUtil.getClaimTypeDescByCode(claimTypeArray.get(0)), SpeedAppUtil.getClaimTypeDescByCode(claimTypeArray.get(1)))
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
						// which is the tapped row index, mapped back through claimTypeArray: row 1
						// is the speed type and opens ClaimSpeedNewAccidentActivity, while row 0
						// opens ClaimNewAccidentActivity.
						sharedDataObject.selectedClaimType = claimTypeArray.get(which);
						startActivity(new Intent(MainActivity.this, Config.CLAIM_TYPE_SPEED.equals(sharedDataObject.selectedClaimType) ? ClaimSpeedNewAccidentActivity.class : ClaimNewAccidentActivity.class));
					}
				}).show();
        }  		
		
		if (fragment != null) {
		
			// Pops every back stack entry synchronously so the new page starts with an empty back
			// stack, for example leaving a renewal sub-page behind.
			while(getFragmentManager().getBackStackEntryCount() > 0) {
				getFragmentManager().popBackStackImmediate(); 
			}
			
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			invalidateOptionsMenu();
	    	
	    	// A detached cached page is reattached, and one already added is left alone, so
	    	// selecting the current page again changes nothing. Only a page not yet added replaces
	    	// the container contents.
	    	if(fragment.isDetached()) {
	    	    fragmentManager.beginTransaction().attach(fragment).commit();	    		
	    	} else if (!fragment.isAdded()) {    		
	    		// Flushes queued transactions before the replace is committed.
	    		fragmentManager.executePendingTransactions();
	    		fragmentManager
				.beginTransaction()
				.replace(R.id.container, fragment)  // Replace that frame by a fragment
				.commit();
	    	}
	    	
		}
	}

	@Override
	public void onBackPressed() {		
		
		// With entries on the back stack, back pops them. With none, it opens the closed drawer,
		// and with the drawer already open it does nothing, so this method never finishes the
		// activity.
		if (getFragmentManager().getBackStackEntryCount() > 0) {			
			
			RenewPolicyCompletedFragment renewPolicyCompletedFragment = (RenewPolicyCompletedFragment)getFragmentManager().
					findFragmentByTag("RENEW_POLICY_COMPLETED_PAGE");
			
			// From the visible renewal completed page, back pops up to and including the first
			// entry named RENEW_POLICY_PAGE, searching from the bottom of the stack, so the user
			// leaves the renewal flow instead of returning to its form. If no such entry exists,
			// nothing is popped.
			if (renewPolicyCompletedFragment != null && renewPolicyCompletedFragment.isVisible()){
								
				for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
					
					FragmentManager.BackStackEntry backStackEntry = getFragmentManager().getBackStackEntryAt(i);
					
					if ("RENEW_POLICY_PAGE".equals(backStackEntry.getName())) {
						getFragmentManager().popBackStack(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
						break;
					}
				}
				
			} else {						
				// Any other page pops just the top entry.
				getFragmentManager().popBackStack();
			}
			
		} else if (mNavigationDrawerFragment != null && mNavigationDrawerFragment.mDrawerLayout != null && 
				!mNavigationDrawerFragment.mDrawerLayout.isDrawerOpen(findViewById(R.id.navigation_drawer))) {
			mNavigationDrawerFragment.mDrawerLayout.openDrawer(findViewById(R.id.navigation_drawer));
		}
	}
	
	/**
	 * Only stores the title; restoreActionBar shows it. Positions outside 1–5 and 7–10 keep the
	 * previous title.
	 */
	public void onSectionAttached(int number) {
		
		switch (number) {
			
			case 1 :
				mTitle = getString(R.string.page_insurance_list);
				break;
				
			case 2 :
				mTitle = getString(R.string.page_claim_new_accident);
				break;
				
			case 3 :
				mTitle = getString(R.string.page_claim_view_accident);
				break;
				
			case 4 :
				mTitle = getString(R.string.page_damage_view_order);
				break;
				
			case 5 :
				mTitle = getString(R.string.page_network_search);
				break;
				
			case 7 :
				mTitle = getString(R.string.page_renew_policy);
				break;
				
			case 8 :
				mTitle = getString(R.string.page_car_check);
				break;
				
			case 9 :
				mTitle = getString(R.string.page_car_check_search_notification);
				break;
				
			case 10 :
				mTitle = getString(R.string.page_car_check_view);
				break;
				
			default :
				break;
		}
	}
	
	public void onLogOutButtonPressed() {
		
    	// Not cancelable, so the user must choose; Yes starts the unregister request, and No only
    	// closes the dialog.
    	new AlertDialog.Builder(this)
		.setTitle(Config.TEXT_TITLE_CONFIRM)
		.setMessage(Config.TEXT_CONFIRM_LOGOUT)
		.setCancelable(false)
		.setPositiveButton(Config.TEXT_BUTTON_YES, new DialogInterface.OnClickListener() {      			
		
			@Override  
			public void onClick(DialogInterface dialog, int which) {
				
				unregisterPushNotificationInServer();
				
				dialog.dismiss();
			
			}
		
		})		
		.setNegativeButton(Config.TEXT_BUTTON_NO, null)
		.show();		
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// While the drawer is closed, the title is restored and true is returned without inflating
		// a menu; while it is open, the default handling applies.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			restoreActionBar();

			return true;
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {		
		// Wraps the base context so Calligraphy can apply the configured font to views inflated by
		// this activity.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
	
	public void initializeFragment() {		
		// Replaces every cached page fragment with a new instance; earlier instances are no longer
		// reachable from these fields.
		MainActivity.damageViewOrderFragment = new DamageViewOrderFragment();
		MainActivity.claimViewAccidentFragment = new ClaimViewAccidentFragment();		
		MainActivity.policyViewListFragment = new PolicyViewListFragment();
		MainActivity.carCheckFragment = new CarCheckFragment();
		MainActivity.carCheckViewFragment = new CarCheckViewFragment();
		MainActivity.renewPolicyFragment = new RenewPolicyFragment();
		MainActivity.networkViewFragment = new NetworkViewFragment();	
	}
	
	/**
	 * Shows mTitle in the support action bar with standard navigation.
	 */
	public void restoreActionBar() {		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}
	
	public void setActionBarTitle(String value) {
		
		// Updating mTitle too keeps this title when restoreActionBar later runs.
		mTitle = Utilities.nullToStr(value); 
		
		getSupportActionBar().setTitle(mTitle);
		
	}
	
	public void openForceChangePassword() {
		// Started for a result so onActivityResult can arm the session timer on return.
		startActivityForResult(new Intent(this, UserForceChangePasswordActivity.class), ACTIVITY_USER_FORCE_CHANGE_PASSWORD_ID);
	}
	
	public void alertUserSessionTimeout() {		
		// Minutes in the message use integer division of sessionExpire: 3600 seconds gives 60, and
		// 90 gives 1. The dialog is not cancelable, and its button resets and persists local data,
		// then finishes the activity.
		new AlertDialog.Builder(this)
		.setTitle(Config.TEXT_TITLE_NOTIFY)
		.setMessage(Config.TEXT_USER_SESSION_TIMEOUT((sharedDataObject.sessionExpire / 60)))
		.setCancelable(false)
		.setNegativeButton(Config.TEXT_BUTTON_CLOSE, new DialogInterface.OnClickListener() {      			
			
			@Override  
			public void onClick(DialogInterface dialog, int which) {
				
				sharedDataObject.resetLocalData();	
				sharedDataObject.saveLocalData();
				dialog.dismiss();
				MainActivity.this.finish();
			}
		
		})				
		.show();					
	}
	
	public void redirectPageFromNotification() {
		
		String action = null;
		String value = null;
		// Extras are read without a null check; if there are none, the exception is logged, action
		// stays null and the method returns.
		Bundle extras = getIntent().getExtras();
		
		try {					
			action = Utilities.nullToStr(extras.getString("notificationAction"));					
			value = Utilities.nullToStr(extras.getString("notificationValue")); 					
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (action == null) {
			return;
		}
		
		if (value == null) {
			return;
		}
		
		// Only the CLAIM_SPEED action is handled: action and value are kept on the shared object
		// and the claim list drawer position is opened.
		if ("CLAIM_SPEED".equals(action)) {
			
			sharedDataObject.notificationAction = action;
			sharedDataObject.notificationValue = value;
			
			onNavigationDrawerItemSelected(Config.MENU_VIEW_CLAIM_ACCIDENT_ID);
		}
		
	}
	
	private void unregisterPushNotificationInServer() {
		
		// Dismisses a dialog left from an earlier attempt before showing a new one.
		if (progressDialog != null) {
			progressDialog.dismiss();   			
			progressDialog = null;
		}
		
		progressDialog = ProgressDialog.show(this, "", Config.TEXT_PLEASE_WAITING, true);
		
		new AsyncTask<Void, Void, Void>() {
	         
			String errorMessage = null;
			
			@Override
			protected Void doInBackground(Void... params) {
		    	
		    	try {
		    		
		    		// With no customer id or push token, no request is sent, errorMessage stays
		    		// null and the activity finishes without resetting local data.
		    		if (sharedDataObject.customerId > 0 && sharedDataObject.tokenNotification != null) {
		    			
		    			HashMap<String, Object> postParameter = new HashMap<String, Object>();  
		    			postParameter.put("user_id", new Integer(sharedDataObject.customerId));   			
		    			postParameter.put("user_type", sharedDataObject.userType);  
		    			postParameter.put("device_token", sharedDataObject.tokenNotification);
		    			postParameter.put("device_type", "Android");	
		    			
		    			// Authenticated with the access token stored by the login task.
		    			String result = ConnectionHandler.postImportServiceRequest(sharedDataObject.tokenMessage, "unregisterPushNotification", postParameter);
		    			
		    			// An empty or missing response becomes the cannot-connect message.
		    			if (result == null || "".equals(result)) {
		    				errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
		    			}
		    			
		    			if (result != null && !"".equals(result)) {
		    				

							JSONObject responseObj = new JSONObject(result);		    				
							JSONObject importObj = Utilities.getJSONObjectByAttribute(responseObj, "result");
							String status = Utilities.decodeJSONToString(responseObj, "status");
							
							// On SUCCESS, the local session data is reset and saved; any other
							// status takes the server's error_message.
							if (status != null && "SUCCESS".equals(status)) {							
								
								// getJSONObject and getString throw when a key is absent, and the
								// catch turns that into the cannot-connect message, so a success
								// response must include device_notification.message.
								JSONObject notificationObj = importObj.getJSONObject("device_notification"); 
								
								notificationObj.getString("message");
								
								sharedDataObject.resetLocalData();  
								sharedDataObject.saveLocalData();
								
							} else {
								
								errorMessage = Utilities.decodeJSONToString(responseObj, "error_message");								
							}
		    				
		    			}
		    			
		    		} 
		    		
				} catch (Exception e) {
					e.printStackTrace();
					errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
				}
				
				if (progressDialog != null) {
					progressDialog.dismiss();   			
					progressDialog = null;
				}
				
				// Success finishes the activity on the UI thread; a failure shows the message and
				// leaves the user on this screen.
				if (errorMessage == null || "".equals(errorMessage)) {
					
					MainActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							MainActivity.this.finish(); 
						}
					});	
					
				} else {

					Utilities.messageDialog(MainActivity.this,
							Config.TEXT_TITLE_ERROR,
							errorMessage,
							Config.TEXT_BUTTON_CLOSE);
					
				}	
				
				return null;
	        }
		}.execute((Void[]) null);	
		
	}
	
}
