/*
 * Lets a customer look up insurance policies by a typed number, which needs a chosen province when
 * it contains a hyphen, and then pick one returned policy and save it to their account. A button
 * click checks the input and the network, then checkingInsuranceInServer posts the text on a
 * background task and fills tempPolicies. checkingInsuranceInServerDidFinished either offers a
 * call-center dialog when nothing came back or shows a popup list, where a row tap sets
 * selectedTempMod. The popup's add button checks the policy's dates and status, builds
 * selectedInsuranceMod and calls saveInsuranceInServer, which posts it and stores the returned
 * record in a local table. Provinces are loaded from UserDao when the view is created and shown as
 * a context menu whose item order is the list index.
 */
package galnenix.com.smk.speedapp.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.MainActivity;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.activity.BarcodeReader;
import galnenix.com.smk.speedapp.dao.UserDao;
import galnenix.com.smk.speedapp.fragment.adapter.InsuranceAddNewAdapter;
import galnenix.com.smk.speedapp.model.misc.ProvinceModel;
import galnenix.com.smk.speedapp.model.misc.TempPolicyLicenseModel;
import galnenix.com.smk.speedapp.model.user.CustomerInsuranceModel;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its fields are shared between the UI thread and the background tasks: tempPolicies is filled in
 * doInBackground and read by the popup, and each request replaces progressDialog.
 */
public class InsuranceAddNewFragment extends Fragment {

	/**
	 * These views are filled by ButterKnife.bind in onCreateView and stay null before it runs.
	 */
	@BindView(R.id.province_button) ImageView mProvinceButton;
	@BindView(R.id.province_button_dropdown) ImageView mProvinceDropdown;
	@BindView(R.id.checking_example_label) TextView mCheckingExampleText;
	@BindView(R.id.province_label) TextView mProvinceText;
	@BindView(R.id.edittext_addingsource) EditText mEnterText;
	@BindView(R.id.button_checking_policy) ImageView mCheckingButton;
	
	/**
	 * Each onCreateView replaces it with the newly inflated layout.
	 */
	private View contentView;
	/**
	 * The application object holds customerId, tokenMessage, the network state and the
	 * parameter3/parameter5 slots that a popup row tap writes.
	 */
	SharedDataObject sharedDataObject;
	/**
	 * Results of the last lookup. The click handler clears it before each request and the
	 * background task appends to it. The popup adapter gets this same list object, so
	 * notifyDataSetChanged shows its current contents.
	 */
	ArrayList<TempPolicyLicenseModel> tempPolicies;
	/**
	 * Filled once per onCreateView from UserDao. Its index is the order given to each context menu
	 * item.
	 */
	ArrayList<ProvinceModel> provinces;
	CustomerInsuranceModel selectedInsuranceMod;
	/**
	 * The row picked in the popup. Null means no row has been picked, which blocks the add button.
	 */
	TempPolicyLicenseModel selectedTempMod;
	/**
	 * Null until a province menu item is picked. It is required whenever the entered text contains
	 * a hyphen.
	 */
	ProvinceModel selectedProvinceMod;
	/**
	 * Only one is kept at a time: each request dismisses any earlier dialog before showing its
	 * own.
	 */
	ProgressDialog progressDialog;
	/**
	 * Cached here so that onDetach can still reach the drawer toggle.
	 */
	MainActivity mainActivity;
	/**
	 * A new adapter is made for each popup over tempPolicies and this fragment. Row taps notify it
	 * so it can redraw.
	 */
	InsuranceAddNewAdapter insuranceAddNewAdapter;
	
	@Nullable
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Without this, onCreateOptionsMenu is never called and the barcode menu item does not
		// appear.
		setHasOptionsMenu(true);
		contentView = inflater.inflate(R.layout.fragment_insurance_add_new, container, false);
		ButterKnife.bind(this, contentView);
		
        // initializes the shared SqlManager instance used later without a context
        SqlManager.getInstance(getActivity());
        
		// The cast needs the application class to be SharedDataObject, or a ClassCastException is
		// thrown here.
		sharedDataObject = (SharedDataObject)getActivity().getApplicationContext();
		
		// Selections are reset each time the view is rebuilt, so a province picked for an earlier
		// view is not used with a fresh label.
		selectedInsuranceMod = null;
		selectedTempMod = null;
		selectedProvinceMod = null;
		
		tempPolicies = new ArrayList<TempPolicyLicenseModel>();
		
		provinces = new ArrayList<ProvinceModel>();
		// If this returns no provinces, the menu has no items and hyphenated input can never pass
		// the province check.
		ProvinceModel[] modProvinces = UserDao.getProvinces();
		for(ProvinceModel modProvince: modProvinces) {
			provinces.add(modProvince);
		}
	
		// The host must be MainActivity, since its action bar title and drawer are used here and
		// in onResume and onDetach.
		mainActivity = (MainActivity)getActivity();
		mainActivity.setActionBarTitle(getString(R.string.page_insurance_add_new));
        
		return contentView;
	}
	
	/**
	 * The drawer indicator is turned off while this page is shown. onDetach animates the toggle
	 * back.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		((MainActivity)getActivity()).mNavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
	}
	
	/*
	 * Part 2 :: View Manipulation
	 */
	
	@OnClick({
		R.id.province_button,
		R.id.province_button_dropdown,
		R.id.province_label
	})
	public void provinceButtonDidClicked() {
		
		// The keyboard is hidden first so it does not cover the province menu.
		closeAllKeyboards();
		
        // Registering only while openContextMenu runs builds the menu through onCreateContextMenu
        // once. After that, a long press on the label no longer opens it.
        registerForContextMenu(mProvinceText);
        getActivity().openContextMenu(mProvinceText);
        unregisterForContextMenu(mProvinceText);
	}
	
	@OnClick(R.id.button_checking_policy)
	public void checkingPolicyButtonDidClicked() {
		
		// hide all keyboard
		closeAllKeyboards();	
		
		// A hyphen marks the text as a registration number that needs a province. For example,
		// "12-3456" is sent as "12-3456 " followed by the province code, and text without a hyphen
		// is sent as typed.
		String enterText = Utilities.nullToStr(mEnterText.getText().toString());
		boolean isLicenseNoWithAlpha = false;
		if(enterText.contains("-")) {
			isLicenseNoWithAlpha = true;
		}
		
		// At most one warning applies here, because empty text has no hyphen, so the province
		// check cannot overwrite the empty-text message.
		String errorMessage = null;
		if(enterText == null || "".equals(enterText)) {
			String fieldName = "\u0e40\u0e25\u0e02\u0e17\u0e30\u0e40\u0e1a\u0e35\u0e22\u0e19\u0e23\u0e16\u0e22\u0e19\u0e15\u0e4c\u0e2b\u0e23\u0e37\u0e2d\u0e40\u0e25\u0e02\u0e01\u0e23\u0e21\u0e18\u0e23\u0e23\u0e21\u0e4c";
			errorMessage = Config.TEXT_INPUT_FIELD_WARNING(fieldName);
		}
		
		if(isLicenseNoWithAlpha) {
			if(selectedProvinceMod == null) {
				String fieldName = "\u0e08\u0e31\u0e07\u0e2b\u0e27\u0e31\u0e14";
				errorMessage = Config.TEXT_SELECT_FIELD_WARNING(fieldName);
			}
		}
		
		// Pending croutons are cancelled so notices from repeated taps do not stack up.
		Crouton.cancelAllCroutons();
		
		// The network is checked before the validation errors are shown, so an offline user sees
		// only the network notice, even with empty input.
		if(!sharedDataObject.isInternetAvailable()) {
			Crouton.makeText(
			    getActivity(), 
			    Config.TEXT_NOT_CONNECTED_TO_NETWORK_WARNING,
			    Style.ALERT
			).show();
			return;				
		}
		
		if(errorMessage != null && !"".equals(errorMessage)) {
	        new AlertDialog.Builder(getActivity())
		        .setTitle(Config.TEXT_TITLE_ERROR)
		        .setMessage(errorMessage)
		        .setCancelable(false)
			    .setNegativeButton(Config.TEXT_BUTTON_CLOSE, new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int id) {
			            dialog.dismiss();
			          }
			        })
		            .show();
	        
		    return;
		}
		
		// -- clear Data
		tempPolicies.clear();
		
		// selectedProvinceMod cannot be null here, because the hyphen case without a province
		// already returned with an error.
		if(isLicenseNoWithAlpha) {
			String registerNo = enterText + " " + selectedProvinceMod.provinceCode;
			checkingInsuranceInServer(registerNo);
		} else {
			checkingInsuranceInServer(enterText);
		}

	}
	
	/**
	 * Does the lookup for one entered string. The request, the parsing and the error dialog all
	 * happen in doInBackground. Only the success continuation is posted back to the UI thread.
	 */
	private void checkingInsuranceInServer(String enterString) {
		
		// A customerId of 0 is treated as not logged in. The AssertionError is thrown on the
		// calling thread before any request is made.
		if(sharedDataObject.customerId == 0) {
			throw new AssertionError("Invalid customerId is being detected !!");
		}
		
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// An indeterminate dialog with an empty title. It stays up until one of the dismiss calls
		// in doInBackground.
		progressDialog = ProgressDialog.show(getActivity(), "", Config.TEXT_CHECKING_DATA, true);
		
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				
				boolean isSuccessful = false;
				String errorMessage = null;
				
				try {
					
					// The request body has two keys: the entered text and the customer id.
					HashMap<String, Object> dataDict = new HashMap<String, Object>();
					dataDict.put("enter_text", Utilities.nullToStr(enterString));
					dataDict.put("fk_customer_id", new Integer(sharedDataObject.customerId));
					
					String jsonString = ConnectionHandler.postExportServiceRequest(
						sharedDataObject.tokenMessage, 
						"checkInsurance", 
						dataDict);
	
					// A null or empty response is handled the same as a connection failure.
					if(jsonString != null && !"".equals(jsonString)) {
						
						// getJSONObject and getString throw if "result" or "status" is missing.
						// That lands in the catch block and ends with the generic connection
						// message.
						JSONObject jObj = new JSONObject(jsonString);
						JSONObject resultObj = jObj.getJSONObject("result");
						
						String operationStatus = jObj.getString("status");
						if(operationStatus != null && resultObj != null && "SUCCESS".equals(operationStatus)) {
							
							// Each element of "policies" becomes one TempPolicyLicenseModel
							// appended to tempPolicies. An empty array leaves the list empty,
							// which leads to the no-data dialog.
							JSONArray policyJSArray = Utilities.getJSONArrayByAttribute(resultObj, "policies");
							for(int i=0; i<policyJSArray.length(); i++)
							{
								JSONObject policyObj = policyJSArray.getJSONObject(i);
								TempPolicyLicenseModel mod = new TempPolicyLicenseModel(policyObj);
								
								tempPolicies.add(mod);
							}
							
							isSuccessful = true;
							errorMessage = null;
						} else {
							// A message from the server is preferred over the generic connection
							// text.
							if(jObj.has("error_message")) {
								errorMessage = jObj.getString("error_message");							
							} else {
								errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
							}
						}
						
					} else {
						isSuccessful = false;
						errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
					}
					
				} catch(Exception ex) {
					
					// Any exception, including a malformed JSON body, ends as
					// TEXT_CANT_CONNECT_SERVER.
					ex.printStackTrace();
					isSuccessful = false;
					errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
				}
				
				// On any error this returns before the finish callback, so no popup or no-data
				// dialog is shown.
				if(errorMessage != null && !"".equals(errorMessage)) {
					
					if(progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					
					Utilities.messageDialog(getActivity(), 
						Config.TEXT_TITLE_ERROR, 
						errorMessage, 
						Config.TEXT_BUTTON_CLOSE);
					
					return null;
				}
				
				if(progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				// The finish step runs only while the fragment is still attached. getActivity is
				// checked before posting and again when the runnable runs.
				if(isSuccessful) {					
					Activity activity = getActivity();
					if(activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(getActivity() != null) {
									checkingInsuranceInServerDidFinished();
								}
							}
						});
					}
				} 

				return null;
			}
			
		}.execute();
	}
	
	/**
	 * Continues after a successful lookup. With zero policies it offers the call center. Otherwise
	 * it shows the selection popup with one row per policy.
	 */
	private void checkingInsuranceInServerDidFinished() {
		
		if(tempPolicies.size() == 0) {   // NOT FOUND DATA IN SERVER
			
			// This method is already reached through a runnable on the UI thread, so runOnUiThread
			// runs the block at once.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					final Dialog callCenterDialog = new AlertDialog.Builder(getActivity())
				        .setTitle(Config.TEXT_TITLE_NO_DATA_FOUND)
				        .setMessage(Config.TEXT_INSURANCE_NO_DATA_FOUND_WARNING)
				        .setCancelable(false)
				        .setPositiveButton(Config.TEXT_BUTTON_CALL_CENTER, new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog, int id) {
				            dialog.dismiss();
				            // The CALL_PHONE permission is only checked here, never requested.
				            // Without it, a warning is shown instead of dialing.
				            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				            	
				            	String errorMessage = Config.TEXT_CALL_PHONE_NOT_AVAILABLE;
				            	Utilities.messageDialog(
	            					getActivity(),
	            					Config.TEXT_TITLE_WARNING, 
						        	errorMessage, 
						        	Config.TEXT_BUTTON_CLOSE);
				            	
					            return;
				            } else {
				            	// The comma in the tel URI is a dial pause, so the dialer calls
				            	// PHONE_NO_SMK_CALL_CENTER and then sends the digit 2. For a
				            	// number N, the URI is "tel:N,2".
				            	Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Config.PHONE_NO_SMK_CALL_CENTER + "," + "2"));
					            getActivity().startActivity(callIntent);
				            }
				          }
				        })
					    .setNegativeButton(Config.TEXT_BUTTON_CLOSE, new DialogInterface.OnClickListener() {
					          public void onClick(DialogInterface dialog, int id) {
					            dialog.dismiss();
					          }
					    })
					    .show();
					
					// The message view exists only after show(), which is why it is looked up
					// afterwards. setTextSize(22) is in scaled pixels.
					TextView message = (TextView) callCenterDialog.findViewById(android.R.id.message);
					message.setTextSize(22);
					
				}
			});
			
			return;
		}
		
		// A title-less custom popup. A tap outside does not close it, but the back key still can,
		// because setCancelable is left at its default.
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_mypolicy_create);
		dialog.setCanceledOnTouchOutside(false);
		
		ImageView addButton = (ImageView)dialog.findViewById(R.id.add_button);
		ImageView closeButton = (ImageView)dialog.findViewById(R.id.close_button);
		ListView listView = (ListView)dialog.findViewById(R.id.listview_policy_selection);
		
		// Any earlier choice and shared parameter3/parameter5 are cleared so a previous popup's
		// selection is not reused. A tap on a row sets them again.
		selectedInsuranceMod = null;
		selectedTempMod = null;
		sharedDataObject.parameter3 = null;
		sharedDataObject.parameter5 = null;
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Ignores taps at positions beyond the current list, e.g. position 3 when only 3
				// policies are loaded.
				if(tempPolicies == null) return;
				if(tempPolicies.size() <= position) return;
				
				TempPolicyLicenseModel mod = tempPolicies.get(position);
				if(mod != null) {
					
					// The policy number and license number go into the shared object's parameter
					// slots, where other screens can read them.
					sharedDataObject.parameter3 = mod.policyNo;
					sharedDataObject.parameter5 = mod.licenseNo;
					
					selectedTempMod = mod;
					
					if(insuranceAddNewAdapter != null) {
						insuranceAddNewAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		
		insuranceAddNewAdapter = new InsuranceAddNewAdapter(this, tempPolicies);
		listView.setAdapter(insuranceAddNewAdapter);
		
		insuranceAddNewAdapter.notifyDataSetChanged();
		
		// The add button checks the picked row before saving anything.
		addButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
				String errorMessage = null;
				boolean isCallCenterForwarding = false;
				
				if(selectedTempMod == null) {
					
					String fieldName = "\u0e01\u0e23\u0e21\u0e18\u0e23\u0e23\u0e21\u0e4c";
					errorMessage = Config.TEXT_SELECT_FIELD_WARNING(fieldName);
				} else {
					
					// A policy counts as expired when its start date is after now or its end date
					// is before now. A null bound is skipped, so a policy with both dates null
					// passes this check. For example, an effectedToDate of yesterday sets
					// isDateExpired.
					Date currentDate = Calendar.getInstance().getTime();
					boolean isDateExpired = false;
					if(selectedTempMod.effectedFromDate != null && selectedTempMod.effectedFromDate.after(currentDate)) {
						isDateExpired = true;
					}
					if(selectedTempMod.effectedToDate != null && selectedTempMod.effectedToDate.before(currentDate)) {
						isDateExpired = true;
					}
					
					// Expired, canceled and withdrawn policies all get the same warning, along
					// with an offer to call the center.
					if(isDateExpired) {	// EXPIRED DATE
						
						isCallCenterForwarding = true;
						errorMessage = Config.TEXT_INSURANCE_EXPIRED_WARNING;
					}
					
					else if(Config.POLICY_STATUS_CANCELED.equals(selectedTempMod.policyStatus)) {
						
						isCallCenterForwarding = true;
						errorMessage = Config.TEXT_INSURANCE_EXPIRED_WARNING;
					}
					else if(Config.POLICY_STATUS_WITHDAWN.equals(selectedTempMod.policyStatus)) {
						
						isCallCenterForwarding = true;
						errorMessage = Config.TEXT_INSURANCE_EXPIRED_WARNING;
					}
				}
				
				// The plain message branch is reached only when no row was picked, since every
				// other error sets isCallCenterForwarding.
				if(errorMessage != null && !"".equals(errorMessage)) {

					
					if(isCallCenterForwarding) {
						
						final String message = errorMessage;
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
								final Dialog callCenterDialog = new AlertDialog.Builder(getActivity())
							        .setTitle(Config.TEXT_TITLE_WARNING)
							        .setMessage(message)
							        .setCancelable(false)
							        .setPositiveButton(Config.TEXT_BUTTON_CALL_CENTER, new DialogInterface.OnClickListener() {
							          public void onClick(DialogInterface dialog, int id) {
							            dialog.dismiss();
							            
							            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
							            	
							            	String errorMessage = Config.TEXT_CALL_PHONE_NOT_AVAILABLE;
							            	Utilities.messageDialog(
				            					getActivity(),
				            					Config.TEXT_TITLE_WARNING, 
										        errorMessage, 
										        Config.TEXT_BUTTON_CLOSE);
							            	
								            return;
							            } else {
							            	Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Config.PHONE_NO_SMK_CALL_CENTER + "," + "2"));
								            getActivity().startActivity(callIntent);
							            }
							          }
							        })
								    .setNegativeButton(Config.TEXT_BUTTON_CLOSE, new DialogInterface.OnClickListener() {
								          public void onClick(DialogInterface dialog, int id) {
								            dialog.dismiss();
								          }
								    })
								    .show();
								
								TextView message = (TextView) callCenterDialog.findViewById(android.R.id.message);
								message.setTextSize(22);
							}
						});
						
					} else {
				    	Utilities.messageDialog(
		            		getActivity(),
		        			Config.TEXT_TITLE_WARNING, 
		        			errorMessage, 
		        			Config.TEXT_BUTTON_CLOSE);
					}
					
					return;
				}
				
				// Built from the picked row. The insuranceId of -1 marks a record without a local
				// SQL id, and the local table later stores the server's returned version instead.
				selectedInsuranceMod = new CustomerInsuranceModel();
				selectedInsuranceMod.insuranceId = -1;  // None SQL insurance ID
				selectedInsuranceMod.customerId = sharedDataObject.customerId;
				selectedInsuranceMod.registrationNo = selectedTempMod.licenseNo;
				selectedInsuranceMod.policyNo = selectedTempMod.policyNo;
				selectedInsuranceMod.policyStatus = selectedTempMod.policyStatus;
				selectedInsuranceMod.policyExpiredDate = selectedTempMod.effectedToDate;
				selectedInsuranceMod.campaignFlag = selectedTempMod.campaignFlag;
				selectedInsuranceMod.campaignDescription = selectedTempMod.campaignDescription;
				selectedInsuranceMod.recordStatus = Config.RECORD_STATUS_ACTIVE;
				selectedInsuranceMod.recordCreatedDate = new Date();
				selectedInsuranceMod.recordChangedDate = new Date();
				
				// The save runs asynchronously, so the popup closes before the server answers.
				saveInsuranceInServer();
				
				dialog.dismiss();
			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Posts selectedInsuranceMod to the server. It follows the same pattern as the lookup: the
	 * progress dialog, request, parsing and error dialog are handled in doInBackground.
	 */
	private void saveInsuranceInServer() {
		
		if(sharedDataObject.customerId == 0) {
			throw new AssertionError("Invalid customerId is being detected !!");
		}
		
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(getActivity(), "", Config.TEXT_PLEASE_WAITING, true);
		
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				
				boolean isSuccessful = false;
				String errorMessage = null;
				
				try {
					
					// selectedInsuranceMod is read on the background thread. It was fully set by
					// the add button before this task started.
					String jsonString = ConnectionHandler.saveInsuranceServiceRequest(
						sharedDataObject.tokenMessage, 
						"saveInsurance", 
						selectedInsuranceMod.convertToDataDict());
	
					if(jsonString != null && !"".equals(jsonString)) {
						
						JSONObject jObj = new JSONObject(jsonString);
						JSONObject resultObj = jObj.getJSONObject("result");
						
						String operationStatus = jObj.getString("status");
						if(operationStatus != null && resultObj != null && "SUCCESS".equals(operationStatus)) {
							
							// The row written locally is the server's customerInsurance object,
							// not selectedInsuranceMod. If that key is absent, getJSONObject
							// throws and the catch reports a connection error.
							JSONObject insuranceJSObj = resultObj.getJSONObject("customerInsurance");
							if(insuranceJSObj != null) {
								
								CustomerInsuranceModel mod = new CustomerInsuranceModel(insuranceJSObj);
								// Save data to SQL immediately
								SqlManager sqlManager = SqlManager.getInstance();
								sqlManager.saveWithTable("t_customer_insurance", mod.convertToDataDict());
							}
							
							isSuccessful = true;
							errorMessage = null;
						} else {
							if(jObj.has("error_message")) {
								errorMessage = jObj.getString("error_message");							
							} else {
								errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
							}
						}
						
					} else {
						isSuccessful = false;
						errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
					}
					
				} catch(Exception ex) {
					
					ex.printStackTrace();
					isSuccessful = false;
					errorMessage = Config.TEXT_CANT_CONNECT_SERVER;
				}
				
				if(errorMessage != null && !"".equals(errorMessage)) {
					
					if(progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					
					Utilities.messageDialog(getActivity(), 
						Config.TEXT_TITLE_ERROR, 
						errorMessage, 
						Config.TEXT_BUTTON_CLOSE);
					
					return null;
				}
				
				if(progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				// Closing the success dialog goes back to the previous page and refreshes the
				// policy list. Any exception there, such as a null static fragment reference, is
				// caught and printed.
				if(isSuccessful) {					
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							new AlertDialog.Builder(getActivity())
				            .setTitle(Config.TEXT_TITLE_SUCCESSFUL)
				            .setMessage(Config.TEXT_SAVE_INSURANCE_SUCCESSFULLY)
				            .setCancelable(false)
				            .setNegativeButton(Config.TEXT_BUTTON_CLOSE, new DialogInterface.OnClickListener() {
				              public void onClick(DialogInterface dialog, int id) {
				                dialog.dismiss();
				                
				                try {
					        			((MainActivity)getActivity()).onBackPressed();
					        			
					        			// Reload page for updating new data
										MainActivity.policyViewListFragment.refreshView();
				        			} catch(Exception ex) {
				        				ex.printStackTrace();
				        			}
				              }
				            }).show();
						}
					});
				} 

				return null;
			}
			
		}.execute();
	}
	
	/*
	 * Part 3 :: Support Functions 
	 */
	
	private void closeAllKeyboards() {
		
		// The keyboard is hidden through mEnterText's window token. The null check covers calls
		// made before the views are bound.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(mEnterText != null)
			imm.hideSoftInputFromWindow(mEnterText.getWindowToken(), 0);
	}
	
	/*
	 * Part 4 :: Context Menu Interface
	 */
	
	@Override  
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			
			super.onCreateContextMenu(menu, v, menuInfo);
			
			// Only the province label gets a menu, and that happens only while
			// provinceButtonDidClicked has it registered.
			if(v == mProvinceText) {
				
				menu.setHeaderTitle(getString(R.string.select_province));
				
		      	for(int i=0; i<provinces.size(); i++){
		      		 ProvinceModel mod = provinces.get(i);
		      		 // Labels are numbered from 1 while the order stays 0-based. For example,
		      		 // index 0 shows "1. " followed by provinceNameTh and has order 0, which
		      		 // onContextItemSelected turns back into the index.
		      		 String menuItem = ((i + 1) + ". " + Utilities.nullToStr(mod.provinceNameTh));
		      		 menu.add(Menu.NONE, v.getId(), i, menuItem);
		      	}
			}
		}
	
	@Override
		public boolean onContextItemSelected(MenuItem item) {
			if (item.getGroupId() == Menu.NONE) {
				// The item's order is its index in provinces. An index out of range is caught
				// below and leaves the selection unchanged.
				int index = item.getOrder();
				
				try {
					selectedProvinceMod = provinces.get(index);
					// The label shows a fixed prefix followed by the picked provinceNameTh.
					// nullToStr is applied to the name before it is joined.
					String cts = "\u0e08\u0e31\u0e07\u0e2b\u0e27\u0e31\u0e14 : " + Utilities.nullToStr(selectedProvinceMod.provinceNameTh);
			        
			        mProvinceText.setText(cts);
				} catch(Exception ex) {	
					ex.printStackTrace();
				}
			}
			return super.onContextItemSelected(item);
		}
	
	@Override
		public void onPrepareOptionsMenu(Menu menu) {
			super.onPrepareOptionsMenu(menu);
		}
	
	/*
	 * Part 5 :: Action Bar Configuration
	 */
	
	@Override  
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {  
	
			super.onCreateOptionsMenu(menu, inflater);
	        // Clearing first drops items added by the activity or other fragments, so only the
	        // global menu is shown on this page.
	        menu.clear();
	         
	        inflater.inflate(R.menu.global, menu);
		}
	
	@Override  
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {								
				case R.id.read_barcode	:
					// The request code is matched again in onActivityResult.
					startActivityForResult(new Intent(getActivity(), BarcodeReader.class), Config.REQUEST_BARCODE_READER);
					return true;
				default:				
					return super.onOptionsItemSelected(item);
			}
		}
	
	@Override
		public void onDetach() {
			super.onDetach();
			// The toggle is animated back to reverse the state set in onResume. This relies on
			// mainActivity, which is set in onCreateView.
			mainActivity.mNavigationDrawerFragment.animateToggle(false);
		}
	
	@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			
			// Shows the result code as a toast for every result, including cancelled scans.
			Toast.makeText(getActivity(), "resultCode " + resultCode, Toast.LENGTH_LONG).show();
			
			if(resultCode == Activity.RESULT_OK) {
				if(requestCode == Config.REQUEST_BARCODE_READER) {
					// The data extra is read only for RESULT_OK from the barcode request. The
					// scanned text is shown in a toast and is not put into the input field.
					String callBackMsg = data.getStringExtra(Config.BARCODE_READER_RESULT);
					Toast.makeText(getActivity(), "BARCODE " + callBackMsg, Toast.LENGTH_LONG).show();
				}
			}
		}
}
