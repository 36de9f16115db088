/*
 * Shows the customer's accident claims as one sectioned list and keeps a local database in step
 * with the server. On creation, on refresh and after the edit activity returns OK, it starts two
 * server fetches, getClaimInServer and getClaimSpeedInServer, which save their results through
 * SqlManager. The flags claimRid and claimSpeedRid mark each fetch as running, so only the fetch
 * that completes last either follows a pending notification or calls refreshView to rebuild the
 * list from ClaimDao. Tapping a normal claim fetches its photos and downloads missing image files,
 * then getClaimPhotoInServerDidFinished opens the edit activity or the detail fragment; tapping a
 * speed claim opens its detail fragment directly. The current selection, the filter and
 * notification data are passed through the shared application object.
 */
package galnenix.com.smk.speedapp.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.MainActivity;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.activity.ClaimEditAccidentActivity;
import galnenix.com.smk.speedapp.dao.ClaimDao;
import galnenix.com.smk.speedapp.fragment.adapter.MyClaimAdapter;
import galnenix.com.smk.speedapp.model.BaseModel;
import galnenix.com.smk.speedapp.model.claim.ClaimFilterModel;
import galnenix.com.smk.speedapp.model.claim.ClaimModel;
import galnenix.com.smk.speedapp.model.claim.ClaimPhotoDetailModel;
import galnenix.com.smk.speedapp.model.claim.ClaimPhotoHeaderModel;
import galnenix.com.smk.speedapp.model.claim.ClaimSpeedModel;
import galnenix.com.smk.speedapp.model.misc.SectionModel;
import galnenix.com.smk.speedapp.model.user.CustomerInsuranceModel;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.FileDownloader;
import galnenix.com.smk.util.SpeedAppUtil;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClaimViewAccidentFragment extends Fragment {

	/**
	 * Request code given to startActivityForResult in gotoClaimEditAccidentActivity and matched
	 * again in onActivityResult.
	 */
	public static int ACTIVITY_CLAIM_EDIT_ACCIDENT_ID 	= 1;
	
	/**
	 * Values stored in requestMethod by the background half of each fetch: both list fetches store
	 * 1 and the photo fetch stores 2.
	 */
	public static int kRequestMethodAsRefreshItems	   	= 1;
	public static int kRequestMethodAsClaimPhoto   	= 2;
	
	/**
	 * Null until ButterKnife.bind runs in onCreateView.
	 */
	@BindView(R.id.listview_myclaim) ListView myClaimListView;
	
	/**
	 * Adapter rows in display order: a SectionModel header, then that section's claims. For
	 * example, two normal claims and one speed claim give [header, claim, claim, header, speed],
	 * and claimSectionSet then holds {0, 3}.
	 */
	ArrayList<BaseModel> claimArray;
	/**
	 * Per-type buffers that refreshView fills from ClaimDao and then copies into claimArray behind
	 * their section header.
	 */
	ArrayList<ClaimModel> claimNormalArray;
	ArrayList<ClaimSpeedModel> claimSpeedArray;
	TreeSet<Integer> claimSectionSet;
	
	int requestMethod;
	/**
	 * Fetch-in-progress flags: 1 while a request is running, -1 once its onPostExecute has run.
	 * The list is rebuilt only when both are -1.
	 */
	int claimRid;
	int claimSpeedRid;
	
	/**
	 * The photo fetch counts files to fetch in totalDownloader and files done (downloaded, failed
	 * or already on disk) in totalFinished. When the two are equal the photo step is complete.
	 */
	int totalFinished, totalDownloader;
	/**
	 * Set when any photo download fails; it stops the navigation that would otherwise follow the
	 * last download.
	 */
	boolean responseError;
	
	MyClaimAdapter myClaimAdapter;
	/**
	 * Application context cast to the shared object that carries customer id, token, selected ids,
	 * filter and notification fields between screens.
	 */
	SharedDataObject sharedDataObject;
	ProgressDialog progressDialog;
	/**
	 * Current list filter, passed to both ClaimDao queries in refreshView.
	 */
	ClaimFilterModel claimFilterMod;
	MainActivity mainActivity;
	private View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Load view layout & Init ButterKnife injection library
        contentView = inflater.inflate(R.layout.fragment_claim_view_accident, container, false);
        ButterKnife.bind(this, contentView);
        
        // Called with the activity before the no-argument getInstance() calls that the fetch
        // callbacks and gotoClaimEditAccidentActivity make.
        SqlManager.getInstance(getActivity());
        sharedDataObject = (SharedDataObject) getActivity().getApplicationContext();
        mainActivity = (MainActivity) getActivity();
        
        claimFilterMod = sharedDataObject.claimFilterMod;
        // With no saved filter a default one is used; it is written back to sharedDataObject only
        // when the filter dialog is applied.
        if(claimFilterMod == null) 
        	claimFilterMod = new ClaimFilterModel();
        
        // The collections must exist before the fetches start, because refreshView clears them and
        // reads from them.
        claimSectionSet = new TreeSet<Integer>();
		claimArray = new ArrayList<BaseModel>();
		claimNormalArray = new ArrayList<ClaimModel>();
		claimSpeedArray = new ArrayList<ClaimSpeedModel>();
		
		// Guards getClaimPhotoInServerDidFinished against running twice for one tap; it is reset
		// here and on every tap.
		isPageFinished = false;
		claimRid = claimSpeedRid = -1;
		
        // Init main view
        // ---------------------------------------------------------------
        setHasOptionsMenu(true);
        
        // Each fetch dismisses any open progress dialog and shows its own, so the second call
        // replaces the first call's dialog. Whichever onPostExecute runs last triggers the list
        // rebuild or the notification redirect.
        getClaimInServer();
        getClaimSpeedInServer();
        
        // Handle listview 
        myClaimListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        		
        		// Position indexes claimArray directly. Section header rows are SectionModel,
        		// match neither instanceof check below, and so do nothing when tapped.
        		if(claimArray == null) return;
        		if(claimArray.size() <= position) return;
        		
        		isPageFinished = false;
        		
        		ClaimModel mClaimMod = null;
        		ClaimSpeedModel mClaimSpeedMod = null;
        		
        		BaseModel baseMod = claimArray.get(position);
        		if(baseMod instanceof ClaimModel) {
        			
        			mClaimMod = (ClaimModel) baseMod;
        			
        			/**
        			 * Set current claim status
        			 */
        			if(Config.SEND_DATA_STATUS_AS_FAILED.equals(mClaimMod.sendDataStatus)) {
        				actionMode = kActionModeAsEdit;
        			}
        			else if(Config.CLAIM_STATUS_AS_NEW.equals(mClaimMod.claimStatus) || 
        					Config.CLAIM_STATUS_AS_WAITING_PHOTO.equals(mClaimMod.claimStatus)) {
        				actionMode = kActionModeAsEdit;
        			}
        			else {
        				actionMode = kActionModeAsView;
        			}
        			
        			/**
        			 * Set selected claim information in global variable
        			 */
        			sharedDataObject.selectedClaimId = mClaimMod.claimId;
        			
        			// A claim whose send failed skips the server photo fetch and uses whatever
        			// photo headers are already in the local database.
        			if(Config.SEND_DATA_STATUS_AS_FAILED.equals(mClaimMod.sendDataStatus)) {
        				getClaimPhotoInServerDidFinished();
        			} else {
        				getClaimPhotoInServer();
        			}
        			
        		} else if(baseMod instanceof ClaimSpeedModel) {
        			
        			mClaimSpeedMod = (ClaimSpeedModel) baseMod;
        			
        			/**
        			 * Set selected claim speed information in global variable
        			 */
        			sharedDataObject.selectedClaimSpeedId = mClaimSpeedMod.speedId;
        			
        			/**
        			 * Goto next page
        			 */
        			Fragment fragment = new ClaimSpeedDetailAccidentFragment();
    	    		getFragmentManager().beginTransaction()
	    				.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_left, R.animator.slide_out_right, R.animator.slide_in_right)
	    				.replace(R.id.container, fragment).addToBackStack("BACK_STACK").commit();
        		}
        	}
        });
        
        return contentView;
    }
	
	/**
	 * Runs each time the fragment becomes visible, including on return from the back stack, so the
	 * title and drawer indicator are reset after child screens change them.
	 */
	@Override 
	public void onResume() {
		super.onResume();
		
		// Set Custom Actionbar Layout
		// --------------------------------------------------------
		MainActivity mActivity = (MainActivity) getActivity();
		mActivity.setActionBarTitle(getString(R.string.page_claim_view_accident));
		mActivity.mNavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(true);
	}
	
	@Override
    public void onPause() {
        super.onPause();
        try {
	        if(progressDialog != null){
        		if(progressDialog.isShowing()) {
        			progressDialog.dismiss();
        			progressDialog = null;
        		}
	        }
        } catch(Exception e) {}
    }
	
	@Override  
	public void onPrepareOptionsMenu (Menu menu) {
	  super.onPrepareOptionsMenu(menu);	  
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		menu.clear();
		inflater.inflate(R.menu.menu_myclaim, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int actionId = item.getItemId();
		// Refresh reruns both server fetches. Filter only opens the dialog, and applying it
		// re-reads local data without going to the server.
		switch(actionId) {
		case R.id.action_refresh:
			
			getClaimInServer();
			getClaimSpeedInServer();
			
			return true;
			
		case R.id.action_filter:

			filterButtonDidClicked();
			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK from the edit activity reloads from the server; a cancelled edit leaves
		// the list as it was.
		switch (resultCode) {
		case Activity.RESULT_OK:
			
			if(requestCode == ACTIVITY_CLAIM_EDIT_ACCIDENT_ID) {
				getClaimInServer();
				getClaimSpeedInServer();
			}
		}
	}
	
	/**
	 * Returns true only when a "CLAIM_SPEED" notification is pending and its value is the id of a
	 * speed claim stored locally with a nonzero speedId. A non-numeric value makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private boolean isHasNotificationAction() {
		
		if(sharedDataObject == null) return false;
		if(sharedDataObject.notificationAction == null || "".equals(sharedDataObject.notificationAction)) return false;
		if(sharedDataObject.notificationValue == null || "".equals(sharedDataObject.notificationValue)) return false;

		String action = Utilities.nullToStr(sharedDataObject.notificationAction);
		if("CLAIM_SPEED".equals(action)) {
			
			int speedId = Integer.parseInt(sharedDataObject.notificationValue);
			ClaimSpeedModel mClaimSpeedMod = ClaimDao.getClaimSpeedByKey(speedId);
			if(mClaimSpeedMod != null && mClaimSpeedMod.speedId != 0) 
				return true;
		}
		
		return false;
	}
	
	/**
	 * The notification fields are cleared before navigating, so the redirect happens once and
	 * later fetch completions rebuild the list instead.
	 */
	private void redirectPageFromNotification() {
		
		String action = Utilities.nullToStr(sharedDataObject.notificationAction);
		String value = Utilities.nullToStr(sharedDataObject.notificationValue);

		sharedDataObject.notificationAction = null;
		sharedDataObject.notificationValue = null;
		
		Fragment fragment;
		
		if("CLAIM_SPEED".equals(action)) {
			/**
			 * Set selected claim speed information in global variable
			 */
			sharedDataObject.selectedClaimSpeedId = Integer.parseInt(value);
			
			/**
			 * Goto next screen
			 */
			fragment = new ClaimSpeedDetailAccidentFragment();
    		getFragmentManager().beginTransaction()
				.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_left, R.animator.slide_out_right, R.animator.slide_in_right)
				.replace(R.id.container, fragment).addToBackStack("BACK_STACK").commit();
    		
		}
	}
	
	/**
	 * Rebuilds the list from the local database only; no network call is made here. The normal
	 * section is always added before the speed section.
	 */
	private void refreshView() {
	
		if(progressDialog != null){
    		if(progressDialog.isShowing()) {
    			progressDialog.dismiss();
    			progressDialog = null;
    		}
        }
		
		claimArray.clear();
		claimNormalArray.clear();
		claimSpeedArray.clear();
		claimSectionSet.clear();
		
		int index;
		ClaimModel mClaimMod;
		ClaimSpeedModel mClaimSpeedMod;

		/**
		 * Load claim (Normal Mode)
		 */
		ClaimModel[] mClaimModelArray = ClaimDao.getClaimsByCustomerId(sharedDataObject.customerId, claimFilterMod);
		for(index = 0; index < mClaimModelArray.length; index++) {
			mClaimMod = mClaimModelArray[index];

			claimNormalArray.add(mClaimMod);
		}

		/**
		 * Load claim (Speed Mode)
		 */
		ClaimSpeedModel[] mClaimSpeedArray = ClaimDao.getClaimSpeedsByCustomerId(sharedDataObject.customerId, claimFilterMod);
		for(index = 0; index < mClaimSpeedArray.length; index++) {
			mClaimSpeedMod = mClaimSpeedArray[index];

			claimSpeedArray.add(mClaimSpeedMod);
		}
		
		/**
		 * Group & Display claims
		 */
		if(claimNormalArray != null && claimNormalArray.size() > 0) {
			SectionModel mSectionMod = new SectionModel();
			mSectionMod.sectionName = SpeedAppUtil.getClaimTypeDescByCode(Config.CLAIM_TYPE_NORMAL);
			mSectionMod.tag = 2;
			claimArray.add(mSectionMod);
			
			// size() - 1 is the index of the header just added. For example, with no normal claims
			// the speed header lands at index 0.
			claimSectionSet.add(claimArray.size() - 1);
			claimArray.addAll(claimNormalArray);
		}
		
		if(claimSpeedArray != null && claimSpeedArray.size() > 0) {
			SectionModel mSectionMod = new SectionModel();
			mSectionMod.sectionName = SpeedAppUtil.getClaimTypeDescByCode(Config.CLAIM_TYPE_SPEED);
			claimArray.add(mSectionMod);
			claimSectionSet.add(claimArray.size() - 1);
			claimArray.addAll(claimSpeedArray);
		}
		
		// An empty result shows a warning dialog, but an empty adapter is still attached below so
		// stale rows disappear.
		if(claimArray.size() == 0) {
			Utilities.messageDialog(getActivity(), Config.TEXT_TITLE_WARNING, Config.TEXT_NO_DATA_FOUND, Config.TEXT_BUTTON_CLOSE);
		}
	
		/**
		 * Refresh UI
		 */
		try {
			// A new adapter is built on every refresh. If the fragment is detached, getActivity()
			// returns null and the resulting exception is caught below.
			getActivity().runOnUiThread(new Runnable() { 
				public void run() {
					myClaimAdapter = new MyClaimAdapter(ClaimViewAccidentFragment.this, claimSectionSet, claimArray);
					myClaimListView.setAdapter(myClaimAdapter);
					myClaimAdapter.notifyDataSetChanged();
				}
			});
		} catch(Exception e) {
			e.printStackTrace();	
		}
	}
	
	/**
	 * Copies the selected claim's photo header and its photo details that have a filename into
	 * temporary rows under Config.KEY_TEMP_PHOTO_HEADER_ID, so the edit activity works on a copy.
	 * It then records the claim and header in hParameter and starts the activity.
	 */
	private void gotoClaimEditAccidentActivity(ClaimModel claimMod) {
		
		if(claimMod == null) return;
		
		/**
		 * Clear temp data in claim table
		 */
		ClaimDao.deleteClaimByKey(Config.KEY_TEMP_CLAIM_ID);
		ClaimDao.deleteClaimPhotoHeaderByKey(Config.KEY_TEMP_PHOTO_HEADER_ID);
		
		/**
		 * Set current image element 
		 */
		ClaimPhotoHeaderModel photoHeaderMod = ClaimDao.getClaimPhotoHeaderByKey(sharedDataObject.selectedClaimPhotoHeaderId);
		ArrayList<ClaimPhotoDetailModel> photoDetailArray = new ArrayList<ClaimPhotoDetailModel>();
		for(ClaimPhotoDetailModel photoDetailMod : ClaimDao.getClaimPhotoDetailsByPhotoHeaderId(sharedDataObject.selectedClaimPhotoHeaderId)) {
			if(photoDetailMod.photoFilename == null || "".equals(photoDetailMod.photoFilename)) continue;
			photoDetailArray.add(photoDetailMod);
		}
		
		/**
		 * Set for save to t_claim_photo_header
		 */
		// A claim with no photos here yet has no header to copy; the edit screen builds a new one
		// under the temp id.
		if(photoHeaderMod != null) {
			photoHeaderMod.claimPhotoHeaderId = Config.KEY_TEMP_PHOTO_HEADER_ID;
			photoHeaderMod.claimPhotoCreatedDate = new Date();
			photoHeaderMod.sendDataStatus = Config.SEND_DATA_STATUS_AS_NEW;
			photoHeaderMod.recordCreatedDate = new Date();
			photoHeaderMod.recordChangedDate = new Date();
			SqlManager.getInstance().saveWithTable("t_claim_photo_header", photoHeaderMod.convertToDataDict());
		}
		
		/**
		 * Set for save to t_claim_photo_detail (loop save)
		 */
		if(photoDetailArray.size() > 0) {
			// Copied details get ids counting down from the value ClaimDao returns. For example, a
			// next id of 10 and three photos give ids 10, 9 and 8.
			int temp_claim_photo_detail_id = ClaimDao.getNextClaimPhotoDetailId();
			for(ClaimPhotoDetailModel photoDetailMod : photoDetailArray) {
				photoDetailMod.claimPhotoHeaderId = Config.KEY_TEMP_PHOTO_HEADER_ID;
				photoDetailMod.claimPhotoDetailId = temp_claim_photo_detail_id;
				photoDetailMod.recordCreatedDate = new Date();
				photoDetailMod.recordChangedDate = new Date();
				SqlManager.getInstance().saveWithTable("t_claim_photo_detail", photoDetailMod.convertToDataDict());
				
				temp_claim_photo_detail_id--;
			}
		}
		
		/**
		 * Save config to sharedDataObject
		 */
		HashMap<String, Object> config = sharedDataObject.hParameter;
		// The shared map is reused but cleared, so keys left by earlier screens are dropped.
		// isEditing is stored as the string "true", not as a Boolean.
		if(config == null) config = new HashMap<String, Object>();
		config.clear();
		config.put("claimMod", claimMod);
		config.put("photoHeaderMod", photoHeaderMod);
		config.put("isEditing", String.valueOf(true));
		sharedDataObject.hParameter = config;
		sharedDataObject.selectedClaimId = claimMod.claimId;
		// From here on the selected header is the temporary copy, starting at the first photo.
		sharedDataObject.selectedClaimPhotoHeaderId = Config.KEY_TEMP_PHOTO_HEADER_ID;
		sharedDataObject.selectedPhotoItemPosition = 0;
		
		/**
		 * Goto Next Page
		 */
		MainActivity mActivity = (MainActivity) getActivity();
		Intent intent = new Intent(mActivity, ClaimEditAccidentActivity.class);
		// The result arrives in onActivityResult under this request code.
		startActivityForResult(intent, ACTIVITY_CLAIM_EDIT_ACCIDENT_ID);
	}
	
	/**
	 * Posts fk_customer_id and quantity to "getClaim". On success it saves each claim with a
	 * positive id to t_claim and replaces the customer's t_customer_insurance rows with the
	 * server's list.
	 */
	private void getClaimInServer() {
		if(progressDialog != null){
    		if(progressDialog.isShowing()) {
    			progressDialog.dismiss();
    			progressDialog = null;
    		}
        }
    	progressDialog = ProgressDialog.show(contentView.getContext(), "", Config.TEXT_PLEASE_WAITING, true);
		
		final String urlPath = "getClaim";
    	new AsyncTask <String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
            	String responseBody = null;
				
				try {

					// Both values are written on the background thread; claimRid = 1 marks this
					// fetch as running until onPostExecute resets it.
					requestMethod = kRequestMethodAsRefreshItems;
					claimRid = 1;
				
					HashMap<String, Object> requestBody = new HashMap<String, Object>();
					requestBody.put("fk_customer_id", new Integer(sharedDataObject.customerId));
					requestBody.put("quantity", new Integer(Config.DEFAULT_NO_OF_QUANTITY));
					responseBody = ConnectionHandler.postExportServiceRequest(sharedDataObject.tokenMessage, urlPath, requestBody);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
            	return responseBody;
            }
            @Override
            protected void onPostExecute(String result) {	

        		/**
        		 * Set error message if result is empty or invalid
        		 */
        		String errorMessage = null;
        		try {
	    		    // A null result, which doInBackground returns when the request throws, and an
	    		    // empty result are both reported as a connection failure.
	    		    if (result != null && !"".equals(result)) {
	    		    	
	    				JSONObject mJSONObj = new JSONObject(result);
	    				JSONObject resultObj = Utilities.getJSONObjectByAttribute(mJSONObj, "result");
    					String statusValue = Utilities.decodeJSONToString(mJSONObj, "status");

    					// Any status other than exactly "SUCCESS", including a missing one, is
    					// treated as a connection failure.
    					if(statusValue == null || !"SUCCESS".equals(statusValue)) {
	    					errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
	    				} else {
	    					/**
	    					 * Observe Claim
	    					 */
	    					JSONArray claimArray = Utilities.getJSONArrayByAttribute(resultObj, "claim");
	    					for (int i = 0; i < claimArray.length(); i++) {
	    						JSONObject obj = claimArray.getJSONObject(i);
	    						
	    						ClaimModel claimMod = new ClaimModel(obj);
	    						// Claims whose id is 0 or less are not saved.
	    						if(claimMod.claimId > 0) {
	    							SqlManager.getInstance().saveWithTable("t_claim", claimMod.convertToDataDict());
	    						}
	    					}

	    					/**
	    					 * Observe Customer Insurance
	    					 */
	    					HashMap<String, Object> sqlLocalAndOperators = new HashMap<String, Object>();
	    					sqlLocalAndOperators.put("fk_customer_id", new Integer(sharedDataObject.customerId));
	    					// Every insurance row of this customer is deleted before the server
	    					// list is inserted, so rows no longer sent by the server disappear
	    					// locally.
	    					SqlManager.getInstance().deleteWithTable("t_customer_insurance", sqlLocalAndOperators);

	    					JSONArray customerInsuranceArray = Utilities.getJSONArrayByAttribute(resultObj, "customerInsurance");
	    					for (int i = 0; i < customerInsuranceArray.length(); i++) {
	    						JSONObject obj = customerInsuranceArray.getJSONObject(i);
	    						
	    						CustomerInsuranceModel customerInsuranceMod = new CustomerInsuranceModel(obj);
	    						if(customerInsuranceMod.insuranceId > 0) {
	    							SqlManager.getInstance().saveWithTable("t_customer_insurance", customerInsuranceMod.convertToDataDict());
	    						}
	    					}
	    					
	    					errorMessage = null;
	    				}
	    		    	
	    		    } else {
	    		    	errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
	    		    }
    		    
        		} catch (Exception e) {
        			errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
        		}
        		
        		/**
        		 * Error catch 
        		 */
        		claimRid = - 1;
        		if(errorMessage != null && !"".equals(errorMessage)) {
        			
        			if(progressDialog != null) {
        				progressDialog.dismiss();
        				progressDialog = null;
        			}
    	    		
    	    		Utilities.messageDialog(getActivity(), Config.TEXT_TITLE_ERROR, errorMessage, Config.TEXT_BUTTON_CLOSE);
    	    		return;
        		}

    			// Only the later of the two fetches passes this test; if the other flag is still
    			// 1, that fetch will do the rebuild when it completes.
    			if(claimRid == -1 && claimSpeedRid == -1) {
        			if(isHasNotificationAction())
    					redirectPageFromNotification();
    				else
    					refreshView();
    			}
    			
            }
    	}.execute();
	}
	
	/**
	 * Same flow as getClaimInServer for speed alerts, except the customer key is "customer_id" and
	 * no local rows are deleted first.
	 */
	private void getClaimSpeedInServer() {
		
		if(progressDialog != null){
    		if(progressDialog.isShowing()) {
    			progressDialog.dismiss();
    			progressDialog = null;
    		}
        }
    	progressDialog = ProgressDialog.show(contentView.getContext(), "", Config.TEXT_PLEASE_WAITING, true);
		
		final String urlPath = "getClaimSpeedAlert";
    	new AsyncTask <String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
            	String responseBody = null;
				
				try {

					requestMethod = kRequestMethodAsRefreshItems;
					claimSpeedRid = 1;
					
					HashMap<String, Object> requestBody = new HashMap<String, Object>();
					requestBody.put("customer_id", new Integer(sharedDataObject.customerId));
					requestBody.put("quantity", new Integer(Config.DEFAULT_NO_OF_QUANTITY));
					responseBody = ConnectionHandler.postExportServiceRequest(sharedDataObject.tokenMessage, urlPath, requestBody);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
            	return responseBody;
            }
            @Override
            protected void onPostExecute(String result) {	

        		/**
        		 * Set error message if result is empty or invalid
        		 */
        		String errorMessage = null;
        		try {
	    		    if (result != null && !"".equals(result)) {
	    		    	
	    				JSONObject mJSONObj = new JSONObject(result);
	    				JSONObject resultObj = Utilities.getJSONObjectByAttribute(mJSONObj, "result");
    					String statusValue = Utilities.decodeJSONToString(mJSONObj, "status");

    					if(statusValue == null || !"SUCCESS".equals(statusValue)) {
	    					errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
	    				} else {
	    					/**
	    					 * Observe Claim Speed Alert
	    					 */
	    					JSONArray claimArray = Utilities.getJSONArrayByAttribute(resultObj, "claim_speed_alert");
	    					for (int i = 0; i < claimArray.length() ; i++) {
	    						JSONObject obj = claimArray.getJSONObject(i);
								ClaimSpeedModel claimSpeedMod = new ClaimSpeedModel(obj);
								// Unlike claims, every speed alert is saved whatever its id.
								SqlManager.getInstance().saveWithTable("t_claim_speed", claimSpeedMod.convertToDataDict());
	    					}
	    					
	    					errorMessage = null;
	    				}
	    		    	
	    		    } else {
	    		    	errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
	    		    }
    		    
        		} catch (Exception e) {
        			errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
        		}
        		
        		/**
        		 * Error catch 
        		 */
        		claimSpeedRid = - 1;
        		if(errorMessage != null && !"".equals(errorMessage)) {
        			
        			if(progressDialog != null) {
        				progressDialog.dismiss();
        				progressDialog = null;
        			}
    	    		
    	    		Utilities.messageDialog(getActivity(), Config.TEXT_TITLE_ERROR, errorMessage, Config.TEXT_BUTTON_CLOSE);
    	    		return;
        		}

    			if(claimRid == -1 && claimSpeedRid == -1) {
        			if(isHasNotificationAction())
    					redirectPageFromNotification();
    				else
    					refreshView();
    			}
    			
            }
    	}.execute();
	}
	
	/**
	 * Posts selectedClaimId as fk_claim_id to "getClaimPhoto", saves headers and details,
	 * downloads image files missing from the app directory, and calls
	 * getClaimPhotoInServerDidFinished once every file is accounted for and none failed.
	 */
	private void getClaimPhotoInServer() {
		if(progressDialog != null) {
    		progressDialog.dismiss();
    		progressDialog = null;
    	}
    	progressDialog = ProgressDialog.show(getActivity(), "", Config.TEXT_PLEASE_WAITING, true);
    	
    	// Counters and the error flag are reset so totals from an earlier tap do not carry over.
    	totalDownloader = totalFinished = 0;
    	responseError = false;
    	
    	final String urlPath = "getClaimPhoto";
    	new AsyncTask <String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
            	String responseBody = null;
				
				try {
					
					requestMethod = kRequestMethodAsClaimPhoto;
				
					HashMap<String, Object> requestBody = new HashMap<String, Object>();
					requestBody.put("fk_claim_id", new Integer(sharedDataObject.selectedClaimId));
					responseBody = ConnectionHandler.postExportServiceRequest(sharedDataObject.tokenMessage, urlPath, requestBody);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
            	return responseBody;
            }
            @Override
            protected void onPostExecute(String result) {	

        		/**
        		 * Set error message if result is empty or invalid
        		 */
        		String errorMessage = null;
        		
        		ClaimPhotoHeaderModel claimPhotoHeaderModel;
        		ClaimPhotoDetailModel claimPhotoDetailModel;
        		
        		try {
	    		    if (result != null && !"".equals(result)) {
	    		    	
	    				JSONObject mJSONObj = new JSONObject(result);
	    				JSONObject resultObj;
	    				// getString throws JSONException when status is missing; the catch below
	    				// then reports a connection failure.
	    				String statusValue = mJSONObj.getString("status");
	    				
	    				if(statusValue == null || !"SUCCESS".equals(statusValue)) {
	    					errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
	    				} else {
	    					
	    					JSONArray mJsonArray = Utilities.getJSONArrayByAttribute(mJSONObj, "result");
	    					// With no result array nothing is counted, so the check after the try
	    					// block finds 0 == 0 and goes on to navigation.
	    					if(mJsonArray != null) {
	    						
	    						// Each successful download adds one to totalFinished. The download
	    						// that makes it equal to totalDownloader closes the dialog and
	    						// navigates, unless a failure has been recorded.
	    						FileDownloader.FileDownloaderListener mFileListener = new FileDownloader.FileDownloaderListener() {
									
									@Override
									public void fileDownloaderDidFinished(String path, String filename) {
										
										totalFinished++;
										if(totalDownloader == totalFinished) {
											
											if(progressDialog != null) {
												progressDialog.dismiss();
												progressDialog = null;
											}
											
											if(responseError) {
												return;
											}
											else
												getClaimPhotoInServerDidFinished();
										}
									}
									
									@Override
									public void fileDownloaderDidFailed(String exceptionMessage) {
										
										/**
										 * Set common global view hide flag
										 */
										if(progressDialog != null) {
											progressDialog.dismiss();
											progressDialog = null;
										}
			
										/**
										 * Display message
										 */
										Utilities.messageAlert(getActivity(), exceptionMessage);
										totalFinished++;
										responseError = true;
									}
									
								};
	    						
	    						boolean isFileExisted;
	    						String sourcePath;
	    						String fileURL;
	    						
	    						// Index of the last header, the only one whose details are
	    						// processed.
	    						int endInd = mJsonArray.length() - 1;
	    						
	    						for (int i = 0; i < mJsonArray.length(); i++) {
	    							resultObj = mJsonArray.getJSONObject(i);

	    							/**
	    							 * Observe Photo Header
	    							 */
	    							claimPhotoHeaderModel = new ClaimPhotoHeaderModel(resultObj);
	    							claimPhotoHeaderModel.sendDataStatus = Config.SEND_DATA_STATUS_AS_COMPLETED;
	    							
	    							// Headers without a positive id are skipped together with
	    							// their details.
	    							if(claimPhotoHeaderModel.claimPhotoHeaderId > 0) {
	    								SqlManager.getInstance().saveWithTable("t_claim_photo_header", claimPhotoHeaderModel.convertToDataDict());
	    							} else {
	    								continue;
	    							}
	    								
	    							/**
	    							 * Observe Photo Detail (only the last header's details are kept)
	    							 */
	    							JSONArray photoDetailArray = Utilities.getJSONArrayByAttribute(resultObj, "photo_detail");
	    							if(photoDetailArray != null) {
	    								
	    								for(int x = 0; x < photoDetailArray.length(); x++) {
	    									
	    									resultObj = photoDetailArray.getJSONObject(x);
	    									claimPhotoDetailModel = new ClaimPhotoDetailModel(resultObj);
		    								// Details whose id is 0 or less are neither saved nor
		    								// downloaded.
		    								if(claimPhotoDetailModel.claimPhotoDetailId > 0 && i == endInd)
		    								{
		    									SqlManager.getInstance().saveWithTable("t_claim_photo_detail", claimPhotoDetailModel.convertToDataDict());
		    									
		    									// A file is handled only when it has an image URL
		    									// and its filename resolves inside the app file
		    									// directory.
		    									if(claimPhotoDetailModel.photoImageURL != null && !"".equals(claimPhotoDetailModel.photoImageURL)
		    											&& isInAppFileDirectory(claimPhotoDetailModel.photoFilename)) {
		    										/**
		    										 * Download the image unless it already exists locally
		    										 */
		    										totalDownloader++;
		    										
		    										fileURL = (claimPhotoDetailModel.photoImageURL == null || "".equals(claimPhotoDetailModel.photoImageURL)) ? ConnectionHandler.GET_SERVER_FILE_URL(claimPhotoDetailModel.photoFilepath, claimPhotoDetailModel.photoFilename) : claimPhotoDetailModel.photoImageURL;
		    										isFileExisted = false;
		    										try {
		    											// This is the same path that isInAppFileDirectory
		    											// checked.
		    											sourcePath = Config.APP_FILE_DIRECTORY + claimPhotoDetailModel.photoFilename;
		    											File tempFile = new File(sourcePath);
		    											isFileExisted = tempFile.exists();
		    										} catch(Exception e) {
		    											e.printStackTrace();
		    										}
		    										
		    										// If building the File threw, isFileExisted stays
		    										// false and the file is downloaded.
		    										if(isFileExisted == false)
		    											new FileDownloader(getActivity(), fileURL, claimPhotoDetailModel.photoFilename, null, mFileListener).execute();
		    										else
		    											totalFinished++;
		    									}
		    								}
	    								}
		    								
	    							}
	    						}
	    						
	    						// When no download was started the totals already match here. When
	    						// downloads were started, their callbacks do the final step.
	    						if(totalDownloader == totalFinished) {
	    							
	    							if(progressDialog != null) {
										progressDialog.dismiss();
										progressDialog = null;
									}
	    							
	    							if(responseError) {
										return;
									}
	    							else
										getClaimPhotoInServerDidFinished();
	    						}
	    						
	    					}
	    				}
	    				
	    		    } else {
	    		    	errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
	    		    }

        		} catch (Exception e) {
        			errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
        		}
        		
        		/**
        		 * Error catch 
        		 */
        		if(errorMessage != null && !"".equals(errorMessage)) {
        			
        			if(progressDialog != null) {
        				progressDialog.dismiss();
        				progressDialog = null;
        			}
    	    		
    	    		Utilities.messageDialog(getActivity(), Config.TEXT_TITLE_ERROR, errorMessage, Config.TEXT_BUTTON_CLOSE);
    	    		return;
        		}

    			// The same check runs again after the one inside the try block. A second call to
    			// getClaimPhotoInServerDidFinished returns at once because isPageFinished is
    			// already set.
    			if(totalDownloader == totalFinished) {
					if(progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					if(responseError)
						return;
					getClaimPhotoInServerDidFinished();
    			}
    			
            }
    	}.execute();
	}
	
	/**
	 * Both paths are canonicalised, which resolves ".." and symbolic links, and the file must lie
	 * under the base directory. For example, "a.jpg" passes, while "../a.jpg" resolves outside the
	 * base and gives false. An IOException also gives false.
	 */
	private static boolean isInAppFileDirectory(String filename) {
		try {
			String basePath = new File(Config.APP_FILE_DIRECTORY).getCanonicalPath();
			String filePath = new File(Config.APP_FILE_DIRECTORY + filename).getCanonicalPath();
			// The trailing separator stops a sibling directory that shares the base's name prefix
			// from passing, for example base "/files" against "/files2/a.jpg".
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch(IOException e) {
			return false;
		}
	}
	
	/**
	 * Throws AssertionError when no claim is selected. It points selectedClaimPhotoHeaderId at the
	 * claim's first local photo header, or at the temporary id when there is none, then navigates
	 * on the UI thread.
	 */
	private void getClaimPhotoInServerDidFinished() {
		
		if(sharedDataObject.selectedClaimId == 0)
			throw new AssertionError("Invalid selectedClaimId is being detected !!");
		
		if(this.isPageFinished) return;
		this.isPageFinished = true;
		
		/**
		 * Set selectedPhotoHeaderId
		 */
		int photoHeaderId = Config.KEY_TEMP_PHOTO_HEADER_ID;
		// "First" is the first element ClaimDao returns; which header that is depends on the DAO's
		// query order.
		ClaimPhotoHeaderModel[] claimPhotoHeaderArray = ClaimDao.getClaimPhotoHeadersByClaimId(sharedDataObject.selectedClaimId);
		if(claimPhotoHeaderArray != null && claimPhotoHeaderArray.length > 0) {
			photoHeaderId = claimPhotoHeaderArray[0].claimPhotoHeaderId;
		}
		sharedDataObject.selectedClaimPhotoHeaderId = photoHeaderId;
		
		// Both modes set in onItemClick pass this check; any other value skips navigation.
		if(actionMode == kActionModeAsView || actionMode == kActionModeAsEdit) {
			
			try {
				getActivity().runOnUiThread(new Runnable() { 
				    public void run() {
				
				    	ClaimModel claimMod = ClaimDao.getClaimByKey(sharedDataObject.selectedClaimId);
				    	// Only a claim waiting for photos goes to the edit activity. New claims
				    	// and claims whose send failed are also in edit mode, but they open the
				    	// detail fragment.
				    	if(claimMod != null && claimMod.claimStatus.equals(Config.CLAIM_STATUS_AS_WAITING_PHOTO)) {
							gotoClaimEditAccidentActivity(claimMod); // Goto Next Screen
						} else {
							Fragment fragment = new ClaimDetailAccidentFragment();
					    	getFragmentManager().beginTransaction()
							.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_left, R.animator.slide_out_right, R.animator.slide_in_right)
							.replace(R.id.container, fragment).addToBackStack("BACK_STACK").commit();
						}
				     }
				});
			} catch(Exception e) {
				e.printStackTrace();	
			} 
		}
	}

	/**
	 * Declared here and used throughout: the once-only navigation guard and the mode chosen on
	 * tap.
	 */
	boolean isPageFinished;
	int actionMode;
	/**
	 * The two actionMode values assigned in onItemClick.
	 */
	public static int kActionModeAsView = 1;
	public static int kActionModeAsEdit = 2;
	/**
	 * Filter dialog. Choices are staged in parameter2 and parameter5 and only written to
	 * claimFilterMod when the filter button is pressed.
	 */
	private void filterButtonDidClicked() {
		
		final Dialog filterClaimDialog = new Dialog(getActivity());
		filterClaimDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		filterClaimDialog.setContentView(R.layout.popup_myclaim_filter);
		filterClaimDialog.setCanceledOnTouchOutside(false);
        
        // Init all buttons
		final ImageView filterButton = (ImageView) filterClaimDialog.findViewById(R.id.filter_button);
		final ImageView closeButton = (ImageView) filterClaimDialog.findViewById(R.id.close_button);
		final Button mClaimStatusAllButton = (Button) filterClaimDialog.findViewById(R.id.claim_status_button_all);
		final Button mClaimStatusNewButton = (Button) filterClaimDialog.findViewById(R.id.claim_status_button_new);
		final Button claimStatusWaitingPhotoButton = (Button) filterClaimDialog.findViewById(R.id.claim_status_button_waiting_photo);
		final Button claimStatusVerifyButton = (Button) filterClaimDialog.findViewById(R.id.claim_status_button_verify);
		final Button mClaimStatusClosedButton = (Button) filterClaimDialog.findViewById(R.id.claim_status_button_closed);
		
		final ImageView filterRadioLimit1 = (ImageView) filterClaimDialog.findViewById(R.id.filter_radio_limit_1);
		final Button filterRadioLimit1Button = (Button) filterClaimDialog.findViewById(R.id.filter_radio_limit_1_button);
		final ImageView filterRadioLimit2 = (ImageView) filterClaimDialog.findViewById(R.id.filter_radio_limit_2);
		final Button filterRadioLimit2Button = (Button) filterClaimDialog.findViewById(R.id.filter_radio_limit_2_button);
		final ImageView filterRadioLimit3 = (ImageView) filterClaimDialog.findViewById(R.id.filter_radio_limit_3);
		final Button filterRadioLimit3Button = (Button) filterClaimDialog.findViewById(R.id.filter_radio_limit_3_button);
		
		// Set defaults
		switch(claimFilterMod.claimStatus) {
		case 1:
			mClaimStatusAllButton.setTextColor(Color.DKGRAY);
			mClaimStatusNewButton.setTextColor(Color.BLUE);
			claimStatusWaitingPhotoButton.setTextColor(Color.DKGRAY);
			claimStatusVerifyButton.setTextColor(Color.DKGRAY);
			mClaimStatusClosedButton.setTextColor(Color.DKGRAY);
			break;
		case 2:
			mClaimStatusAllButton.setTextColor(Color.DKGRAY);
			mClaimStatusNewButton.setTextColor(Color.DKGRAY);
			claimStatusWaitingPhotoButton.setTextColor(Color.BLUE);
			claimStatusVerifyButton.setTextColor(Color.DKGRAY);
			mClaimStatusClosedButton.setTextColor(Color.DKGRAY);
			break;
		case 3:
			mClaimStatusAllButton.setTextColor(Color.DKGRAY);
			mClaimStatusNewButton.setTextColor(Color.DKGRAY);
			claimStatusWaitingPhotoButton.setTextColor(Color.DKGRAY);
			claimStatusVerifyButton.setTextColor(Color.BLUE);
			mClaimStatusClosedButton.setTextColor(Color.DKGRAY);
			break;
		case 4:
			mClaimStatusAllButton.setTextColor(Color.DKGRAY);
			mClaimStatusNewButton.setTextColor(Color.DKGRAY);
			claimStatusWaitingPhotoButton.setTextColor(Color.DKGRAY);
			claimStatusVerifyButton.setTextColor(Color.DKGRAY);
			mClaimStatusClosedButton.setTextColor(Color.BLUE);
			break;
		default: // All
			mClaimStatusAllButton.setTextColor(Color.BLUE);
			mClaimStatusNewButton.setTextColor(Color.DKGRAY);
			claimStatusWaitingPhotoButton.setTextColor(Color.DKGRAY);
			claimStatusVerifyButton.setTextColor(Color.DKGRAY);
			mClaimStatusClosedButton.setTextColor(Color.DKGRAY);
			break;
		}
		
		// filterItems 1 selects the second option and 2 the third; any other value, including 0,
		// selects the first.
		switch(claimFilterMod.filterItems) {
		case 1:
			filterRadioLimit1.setImageResource(R.drawable.misc_radio_unselected);
			filterRadioLimit1Button.setTextColor(Color.DKGRAY);
			filterRadioLimit2.setImageResource(R.drawable.misc_radio_selected);
			filterRadioLimit2Button.setTextColor(Color.BLUE);
			filterRadioLimit3.setImageResource(R.drawable.misc_radio_unselected);
			filterRadioLimit3Button.setTextColor(Color.DKGRAY);
			break;
		case 2:
			filterRadioLimit1.setImageResource(R.drawable.misc_radio_unselected);
			filterRadioLimit1Button.setTextColor(Color.DKGRAY);
			filterRadioLimit2.setImageResource(R.drawable.misc_radio_unselected);
			filterRadioLimit2Button.setTextColor(Color.DKGRAY);
			filterRadioLimit3.setImageResource(R.drawable.misc_radio_selected);
			filterRadioLimit3Button.setTextColor(Color.BLUE);
			break;
		default:
			filterRadioLimit1.setImageResource(R.drawable.misc_radio_selected);
			filterRadioLimit1Button.setTextColor(Color.BLUE);
			filterRadioLimit2.setImageResource(R.drawable.misc_radio_unselected);
			filterRadioLimit2Button.setTextColor(Color.DKGRAY);
			filterRadioLimit3.setImageResource(R.drawable.misc_radio_unselected);
			filterRadioLimit3Button.setTextColor(Color.DKGRAY);
			break;
		}
		
		// Staged values start from the current filter, so pressing the filter button with no
		// changes applies the same filter again.
		sharedDataObject.parameter2 = new Integer(claimFilterMod.claimStatus);
		sharedDataObject.parameter5 = new Integer(claimFilterMod.filterItems);
		
		/**
		 * Set up events & config values
		 */
		
		final Button mClaimStatusAllButton_f = mClaimStatusAllButton;
		final Button mClaimStatusNewButton_f = mClaimStatusNewButton;
		final Button mClaimStatusClosedButton_f = mClaimStatusClosedButton;
		int mIndex;
		
		Button buttons[] = {mClaimStatusAllButton, mClaimStatusNewButton, claimStatusWaitingPhotoButton, claimStatusVerifyButton, mClaimStatusClosedButton};
		Button filterLimitButtons[] = {filterRadioLimit1Button, filterRadioLimit2Button, filterRadioLimit3Button};
		ImageView filterLimitImages[] = {filterRadioLimit1, filterRadioLimit2, filterRadioLimit3};
		
		// Bind event filterStatus
		for(mIndex = 0; mIndex < buttons.length; mIndex++) {
			
			final Button mClaimStatusButton_f = buttons[mIndex];
			
			// The code stored on press comes from the button's layout tag, not from its position
			// in the array. A missing or non-numeric tag makes this line throw.
			final int pTag = Integer.parseInt((String)mClaimStatusButton_f.getTag());
			final Button claimStatusWaitingPhotoButton_f = claimStatusWaitingPhotoButton;
			final Button claimStatusVerifyButton_f = claimStatusVerifyButton;
			
			mClaimStatusButton_f.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					mClaimStatusAllButton_f.setTextColor(Color.DKGRAY);
					mClaimStatusNewButton_f.setTextColor(Color.DKGRAY);
					claimStatusWaitingPhotoButton_f.setTextColor(Color.DKGRAY);
					claimStatusVerifyButton_f.setTextColor(Color.DKGRAY);
					mClaimStatusClosedButton_f.setTextColor(Color.DKGRAY);
					
					mClaimStatusButton_f.setTextColor(Color.BLUE);
					
					sharedDataObject.parameter2 = new Integer(pTag);
				}
			});
		}
		
		// Bind event filterLimit
		for(mIndex = 0; mIndex < filterLimitButtons.length; mIndex++) {
			
			final Button mFilterLimitButton_f = filterLimitButtons[mIndex];
			final ImageView mFilterLimitImage_f = filterLimitImages[mIndex];
			
			// As with the status buttons, the staged value is the button's layout tag parsed as an
			// integer.
			final int pTag = Integer.parseInt((String)mFilterLimitButton_f.getTag());
			final ImageView filterRadioLimit1_f = filterRadioLimit1;
			final Button filterRadioLimit1Button_f = filterRadioLimit1Button;
			final ImageView filterRadioLimit2_f = filterRadioLimit2;
			final Button filterRadioLimit2Button_f = filterRadioLimit2Button;
			final ImageView filterRadioLimit3_f = filterRadioLimit3;
			final Button filterRadioLimit3Button_f = filterRadioLimit3Button;
			
			mFilterLimitButton_f.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					filterRadioLimit1_f.setImageResource(R.drawable.misc_radio_unselected);
					filterRadioLimit1Button_f.setTextColor(Color.DKGRAY);
					filterRadioLimit2_f.setImageResource(R.drawable.misc_radio_unselected);
					filterRadioLimit2Button_f.setTextColor(Color.DKGRAY);
					filterRadioLimit3_f.setImageResource(R.drawable.misc_radio_unselected);
					filterRadioLimit3Button_f.setTextColor(Color.DKGRAY);
					
					mFilterLimitImage_f.setImageResource(R.drawable.misc_radio_selected);
					mFilterLimitButton_f.setTextColor(Color.BLUE);
					
					sharedDataObject.parameter5 = new Integer(pTag);
				}
			});
		}
		
		// Handle event listener
		// ------------------------------------------------------------------------
		
		/**
		 * Apply filter and refresh list
		 */
		filterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The staged values are unboxed into the filter, and saveLocalData persists it so
				// later screens and restarts see the same filter.
				claimFilterMod.claimStatus = (Integer) sharedDataObject.parameter2;
				claimFilterMod.filterItems = (Integer) sharedDataObject.parameter5;
				sharedDataObject.claimFilterMod = claimFilterMod;
				sharedDataObject.saveLocalData();
				
				if(progressDialog != null){
            		progressDialog.dismiss();
            		progressDialog = null;
		        }
            	// refreshView queries local data only and dismisses this dialog itself at its
            	// start.
            	progressDialog = ProgressDialog.show(contentView.getContext(), "", Config.TEXT_PLEASE_WAITING, true);
				
				refreshView();
				filterClaimDialog.dismiss();
			}
		});
		
		/**
		 * Change event listener to close button 
		 */
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Closing discards the staged choices; they are overwritten the next time the
					// dialog opens.
					filterClaimDialog.dismiss();
			}
		});
		
		filterClaimDialog.show();
	}
}
