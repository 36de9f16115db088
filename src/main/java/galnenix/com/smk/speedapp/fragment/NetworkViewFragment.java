/*
 * Keeps a local copy of the service network up to date and shows it through a map child or a list
 * child, with a dialog of province, district, branch and name filters. Loading starts in
 * onCreateView: an empty stored network date starts a background import of the bundled seed files,
 * a network date other than today starts a remote update, and each ConnectionHandler success
 * callback starts the next load until DefaultFragmentMap runs. Every error callback also ends in
 * DefaultFragmentMap, so the UI is built with whatever the tables already hold. The dates that
 * decide each step live on the shared application object and are saved after the seed import, the
 * branch update and the province update. Menu and filter changes reach the children through
 * RefreshMarkMap, RefreshRecyclerMap and setTypeValueForNetworkSearch.
 */
package galnenix.com.smk.speedapp.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.android.gms.maps.model.LatLng;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.MainActivity;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.dao.DistrictDao;
import galnenix.com.smk.speedapp.dao.NetworkDao;
import galnenix.com.smk.speedapp.dao.ProvinceDao;
import galnenix.com.smk.speedapp.model.network.DistrictModel;
import galnenix.com.smk.speedapp.model.network.NetworkSmkModel;
import galnenix.com.smk.speedapp.model.network.ProvinceModel;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Unzip;
import galnenix.com.smk.util.Utilities;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Shows the service network either as a map or as a searchable list, swapping two child fragments
 * in R.id.container_fragment. On creation it first updates the local network tables through a
 * chain of callbacks: seed import or network update, then branch update, then amphur and province
 * when stale. The fragments and the filter dialog are installed at the end of that chain, or with
 * the data already stored when a step of it fails.
 */
public class NetworkViewFragment extends Fragment implements
		ConnectionHandler.Get_NetworkSMK.Get_NetWorkSMKResponse,
		ConnectionHandler.Get_Network_Amphur.Get_Network_AmphurResponse,
		ConnectionHandler.Get_Network_Province.Get_Network_ProvinceResponse,
		ConnectionHandler.Get_Network_Branch.Get_Network_BranchResponse,
		NetworkSearchFragment.NetworkSearchFragmentResponse,
		NetworkGoogleMapFragment.NetworkGoogleMapFragmentResponse {

	/**
	 * Child fragment manager on API 17 and later, the parent's manager before that; null until
	 * DefaultFragmentMap assigns it, so the view switch must not run earlier.
	 */
	private FragmentManager fragmentManager = null;
	/**
	 * Both children are recreated by InitializeFragment on each DefaultFragmentMap call, with this
	 * fragment registered as their listener.
	 */
	private NetworkGoogleMapFragment googleMapFragment ;
	private NetworkSearchFragment googleMapFragmentNetworkSearch ;

	/**
	 * Chooses which child fills R.id.container_fragment and which menu onCreateOptionsMenu
	 * inflates; the switch action and ChangeToSearchNetwork flip it.
	 */
	private boolean IsShowMap = true;
	
	//dialog
	private Dialog filterClaimDialog;
	private Spinner spinnerProvince;
	private Spinner spinnerDistrict;
	private Spinner spinnerBranch;
	/**
	 * Name filter in the dialog; non-empty text overrides the province and district filters, both
	 * in the text watcher and in setTypeValueForNetworkSearch.
	 */
	private EditText searchText_name;
	
	//select type id
	private String typeId = NetworkDao.TYPE_00BRANCH;
	//selection values.
	private ArrayList<ProvinceModel> arrayProvince = new ArrayList<ProvinceModel>();
	/**
	 * Rebuilt by refreshSpinnerDistrict on every province selection; as with arrayProvince, index
	 * 0 is the show-all entry, so a spinner's selected position is used directly as an index into
	 * its list.
	 */
	private ArrayList<DistrictModel> arrayDistrict = new ArrayList<DistrictModel>();
	/**
	 * Four fixed entries: show-all at index 0, then three sub-types whose amphur_01id, read from
	 * string resources, is passed as the type argument of RefreshRecyclerMap.
	 */
	private ArrayList<DistrictModel> arrayBranch  = new ArrayList<DistrictModel>();

	/**
	 * Last location reported by the map child through CurrentPostionShare; stays null until that
	 * first call and is forwarded to the list child by setTypeValueForNetworkSearch.
	 */
	private LatLng currentPosition = null;
	/**
	 * Created in LongOperation.onPreExecute and reused by the seed imports for their progress bar.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Replaced with a new SqlManager by LoadNetwork and by each later Load method; the seed
	 * imports write through whichever instance is current.
	 */
	private SqlManager databaseRequest = null;
	/**
	 * Created with this fragment as listener in LoadNetwork, then executed there or, after the
	 * seed import, in updateData.
	 */
	ConnectionHandler.Get_NetworkSMK getNetwork = null;


	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

	}

	/**
	 * Rebuilt whenever invalidateOptionsMenu is called after IsShowMap changes, so the menu
	 * matches the visible child.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first drops items already in the menu, so only one of the two network menus is
		// shown.
		menu.clear();
		if(IsShowMap){
			inflater.inflate(R.menu.menu_network, menu);
		}else{
			inflater.inflate(R.menu.menu_network_search, menu);
		}
	}

	/**
	 * Casts the host to MainActivity, so this fragment only works inside that activity; the drawer
	 * indicator is re-enabled each time the fragment returns to the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).mNavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(true);
		// Without this flag the framework does not call onCreateOptionsMenu or
		// onOptionsItemSelected for this fragment.
		setHasOptionsMenu(true);
	}

	/**
	 * Returns the inflated layout at once; the child fragments and the filter dialog only appear
	 * later, when the load chain started here reaches DefaultFragmentMap.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_network_view, container, false);
		GetSharedDataObjectAndSqlManager();
		// Reads sharedDataObject, so it must follow the line above.
		LoadNetwork();
		return rootView;
	}
	
	/**
	 * Application object holding update_last_network and update_last_province_district;
	 * saveLocalData persists them, and they decide which load step runs.
	 */
	SharedDataObject sharedDataObject;
	
	/**
	 * Requires the application class to be SharedDataObject, or the cast fails. The SqlManager
	 * returned here is not kept; initDefaultAmphur later calls SqlManager.getInstance() without a
	 * context.
	 */
	private void GetSharedDataObjectAndSqlManager(){
		//get sql manager inforamtion
		SqlManager.getInstance(getActivity());
		sharedDataObject = (SharedDataObject) getActivity().getApplicationContext();
	}


	/**
	 * Registers this fragment as listener on both new children, so map and list events come back
	 * to the callbacks at the end of this class.
	 */
	private void InitializeFragment(){
		//map
		googleMapFragment = new NetworkGoogleMapFragment();
		googleMapFragment.addListenerNetworkGoogleMapFragmentResponse(this);

		//search
		googleMapFragmentNetworkSearch = new NetworkSearchFragment();
		googleMapFragmentNetworkSearch.addListenerNetworkSearchFragmentResponse(this);
	}

	/**
	 * Final step of every load path, success or error: picks the fragment manager, installs the
	 * child chosen by IsShowMap and then builds the filter dialog. Each call makes fresh children
	 * and a fresh dialog.
	 */
	private void DefaultFragmentMap(){
		// getChildFragmentManager exists only from API 17, so older devices place the children in
		// the parent's manager instead.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
			fragmentManager = getChildFragmentManager();
		}else{
			fragmentManager = getFragmentManager();
		}

		InitializeFragment();

		// On the first load IsShowMap still holds its initial true, so the map child is installed.
		Fragment fragment = (IsShowMap) ? googleMapFragment: googleMapFragmentNetworkSearch;		
		if (fragment != null) {

			// Remove Stack in that Tab before Launching Another Fragment on it
			while (getFragmentManager().getBackStackEntryCount() > 0)
				getFragmentManager().popBackStackImmediate();

			if (fragment.isDetached())
				fragmentManager.beginTransaction().attach(fragment);
			else if (!fragment.isAdded()) {
				// Runs anything still queued before the replace, so the new transaction is applied
				// after it.
				fragmentManager.executePendingTransactions();
				fragmentManager.beginTransaction().replace(R.id.container_fragment, fragment).commit();
			}
		}
		// The dialog is built here rather than in onCreateView, so searchText_name and the
		// spinners stay null until the load chain finishes; filterShow, CheckTypeRefresh and
		// setTypeValueForNetworkSearch depend on them.
		filterButtonDidClicked();
	}
	//filter claim
	private void filterButtonDidClicked(){
		// custom dialog
		filterClaimDialog = new Dialog(getActivity());
		filterClaimDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		filterClaimDialog.setContentView(R.layout.popup_network_search);
		// Only the close and search buttons dismiss it; a touch outside the window does not.
		filterClaimDialog.setCanceledOnTouchOutside(false);

		spinnerProvince = (Spinner) filterClaimDialog.findViewById(R.id.network_spinner_province);
		spinnerDistrict = (Spinner) filterClaimDialog.findViewById(R.id.network_spinner_district);
		spinnerBranch = (Spinner) filterClaimDialog.findViewById(R.id.network_spinner_branch);
		ImageView searchButton = (ImageView) filterClaimDialog.findViewById(R.id.network_search_button);
		ImageView closeButton = (ImageView) filterClaimDialog.findViewById(R.id.close_button);
		searchText_name = (EditText) filterClaimDialog.findViewById(R.id.network_text_search);

		//initialize
		refreshSpinnerProvince(spinnerProvince);
		// Province and branch spinners are filled before their listeners are set below; the
		// district spinner is filled later, by the province listener.
		refreshSpinnerBranch(spinnerBranch);
		// Pins the branch spinner's layout height to its current height; filterShow later switches
		// it between wrap-content and zero to show or collapse it.
		ViewGroup.LayoutParams param = spinnerBranch.getLayoutParams();
		param.height = spinnerBranch.getHeight();
		spinnerBranch.setLayoutParams(param);
		// Branch filter, where the first argument of RefreshRecyclerMap is the type. With the
		// show-all branch and no province, typeId is kept; with a province chosen, the literal "B"
		// is passed, the prefix initDefaultNetworkBranch puts on branch type ids. A specific
		// branch passes its own amphur_01id as the type.
		spinnerBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(spinnerBranch.getSelectedItemPosition()==0){// == ALL BRANCH.
					if(spinnerProvince.getSelectedItemPosition()==0)
						googleMapFragmentNetworkSearch.RefreshRecyclerMap(typeId,null,null,null);
					else if(spinnerDistrict.getSelectedItemPosition()==0)
						googleMapFragmentNetworkSearch.RefreshRecyclerMap("B",arrayProvince.get(spinnerProvince.getSelectedItemPosition()).province_01id,null,null);
					else
						googleMapFragmentNetworkSearch.RefreshRecyclerMap("B",arrayProvince.get(spinnerProvince.getSelectedItemPosition()).province_01id,arrayDistrict.get(spinnerDistrict.getSelectedItemPosition()).amphur_01id,null);
				}else{
					// Example: branch position 2, province position 5, district position 0 gives
					// RefreshRecyclerMap(arrayBranch.get(2).amphur_01id,
					// arrayProvince.get(5).province_01id, null, null).
					if(spinnerProvince.getSelectedItemPosition()==0)
						googleMapFragmentNetworkSearch.RefreshRecyclerMap(arrayBranch.get(spinnerBranch.getSelectedItemPosition()).amphur_01id,null,null,null);
					else if(spinnerDistrict.getSelectedItemPosition()==0)
						googleMapFragmentNetworkSearch.RefreshRecyclerMap(arrayBranch.get(spinnerBranch.getSelectedItemPosition()).amphur_01id,arrayProvince.get(spinnerProvince.getSelectedItemPosition()).province_01id,null,null);
					else
						googleMapFragmentNetworkSearch.RefreshRecyclerMap(arrayBranch.get(spinnerBranch.getSelectedItemPosition()).amphur_01id,arrayProvince.get(spinnerProvince.getSelectedItemPosition()).province_01id,arrayDistrict.get(spinnerDistrict.getSelectedItemPosition()).amphur_01id,null);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		// Every province change reloads the district spinner for that province and resets it to
		// show-all; for position 0 the lookup uses ProvinceDao.ID_SHOW_ALL.
		spinnerProvince.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				refreshSpinnerDistrict(spinnerDistrict,arrayProvince.get(spinnerProvince.getSelectedItemPosition()).province_01id);
				// Only the show-all province refreshes the list here; a specific province is
				// applied by the district listener below.
				if(spinnerProvince.getSelectedItemPosition()==0){ // == ALL PROVINCE
					googleMapFragmentNetworkSearch.RefreshRecyclerMap(typeId, null, null, null);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		spinnerDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Ignored while the province is show-all, which the province listener already
				// handled.
				if(spinnerProvince.getSelectedItemPosition()!=0){
					// Clearing the name does not start a search, because the text watcher acts
					// only on non-empty text.
					searchText_name.setText("");
					if(spinnerDistrict.getSelectedItemPosition()==0){ // == ALL DISTRICT
						googleMapFragmentNetworkSearch.RefreshRecyclerMap(typeId, arrayProvince.get(spinnerProvince.getSelectedItemPosition()).province_01id, null, null);	
					}else{
						googleMapFragmentNetworkSearch.RefreshRecyclerMap(typeId, arrayProvince.get(spinnerProvince.getSelectedItemPosition()).province_01id,arrayDistrict.get(spinnerDistrict.getSelectedItemPosition()).amphur_01id, null);	
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		// Filters apply as soon as the spinners or the text change, so this button only closes the
		// dialog, like the close button.
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
				filterClaimDialog.dismiss();
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
				filterClaimDialog.dismiss();
			}
		});
		
		
		searchText_name.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,int arg3) {
				// Non-empty text resets the province spinner to show-all and searches by name
				// across all areas; deleting the text to empty leaves the list as it was.
				if(cs.length()!=0){	
					spinnerProvince.setSelection(0); // == ALL PROVINCE
					googleMapFragmentNetworkSearch.RefreshRecyclerMap(typeId, null, null,String.valueOf(cs));
				}
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}
		});
	}

	/**
	 * The branch spinner is shown only for the branch type; for other types its height is set to
	 * zero so it takes no space.
	 */
	private void filterShow() {
		ViewGroup.LayoutParams param = spinnerBranch.getLayoutParams();
		if(NetworkDao.TYPE_00BRANCH.equals(typeId))
			param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		else
			param.height = 0;
		spinnerBranch.setLayoutParams(param);
		filterClaimDialog.show();
	}

	/**
	 * Labels and ids of the three sub-entries come from string resources; the leading entry uses
	 * DistrictDao's show-all id and label.
	 */
	private void refreshSpinnerBranch(Spinner spinner) {
		DistrictModel districtModel;
		// A new list, not a cleared one, so an earlier adapter keeps its own list.
		arrayBranch  = new ArrayList<DistrictModel>();
		
		districtModel = new DistrictModel();
		districtModel.amphur_01id = DistrictDao.ID_SHOW_ALL;
		districtModel.amphur_02name_th = DistrictDao.SHOW_ALL_BRANCH;
		arrayBranch.add(districtModel);
		
		districtModel = new DistrictModel();
		districtModel.amphur_01id = getString(R.string.NETWORK_0SUB_1ID);
		districtModel.amphur_02name_th = getString(R.string.NETWORK_0SUB_1NAME_TH);
		arrayBranch.add(districtModel);
		
		districtModel = new DistrictModel();
		districtModel.amphur_01id = getString(R.string.NETWORK_0SUB_2ID);
		districtModel.amphur_02name_th = getString(R.string.NETWORK_0SUB_2NAME_TH);
		arrayBranch.add(districtModel);
		
		districtModel = new DistrictModel();
		districtModel.amphur_01id = getString(R.string.NETWORK_0SUB_3ID);
		districtModel.amphur_02name_th = getString(R.string.NETWORK_0SUB_3NAME_TH);
		arrayBranch.add(districtModel);
		
		ArrayAdapter arrayAdapter = null;
		// getContext exists on this Fragment class only from API 23; earlier versions use the
		// activity as context.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			arrayAdapter = new ArrayAdapter(getContext(), R.layout.custom_spinner_item,arrayBranch);
		}else{
			arrayAdapter = new ArrayAdapter(getActivity(), R.layout.custom_spinner_item,arrayBranch);
		}
		arrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
		spinner.setAdapter(arrayAdapter);
		spinner.setSelection(0);
	}
	/**
	 * Loads all provinces from ProvinceDao and prepends a show-all entry, so spinner position n
	 * maps to arrayProvince.get(n); with 3 stored provinces the spinner has 4 rows and row 1 is
	 * the first stored province.
	 */
	private void refreshSpinnerProvince(Spinner spinner) {
		final ProvinceModel[] array = ProvinceDao.getProvince();
		arrayProvince = new ArrayList<ProvinceModel>();
		for(int i=0;i<array.length;i++){
			arrayProvince.add(array[i]);
		}

		ProvinceModel obj = new ProvinceModel();
		obj.province_01id = ProvinceDao.ID_SHOW_ALL;
		obj.province_02name = ProvinceDao.SHOW_ALL_PROVINCE;
		arrayProvince.add(0,obj);

		ArrayAdapter arrayAdapter = null;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			arrayAdapter = new ArrayAdapter(getContext(), R.layout.custom_spinner_item,arrayProvince);
		}else{
			arrayAdapter = new ArrayAdapter(getActivity(), R.layout.custom_spinner_item,arrayProvince);
		}
		arrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
		spinner.setAdapter(arrayAdapter);
		spinner.setSelection(0);
	}
	/**
	 * Same pattern for the districts of one province: position 0 is the show-all entry and
	 * position n is entry n-1 of the DistrictDao result.
	 */
	private void refreshSpinnerDistrict(Spinner spinner , String provinceAmphur_Id) {
		final DistrictModel[] array = DistrictDao.getDistrictWithProvinceId(provinceAmphur_Id);
		arrayDistrict = new ArrayList<DistrictModel>();
		for(int i=0;i<array.length;i++){
			arrayDistrict.add(array[i]);
		}
		DistrictModel obj = new DistrictModel();
		obj.amphur_01id = DistrictDao.ID_SHOW_ALL;
		obj.amphur_02name_th = DistrictDao.SHOW_ALL_DISTRICT;
		arrayDistrict.add(0,obj);
		
		ArrayAdapter arrayAdapter = null;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			arrayAdapter = new ArrayAdapter(getContext(), R.layout.custom_spinner_item,arrayDistrict);
		}else{
			arrayAdapter = new ArrayAdapter(getActivity(), R.layout.custom_spinner_item,arrayDistrict);
		}
		arrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
		spinner.setAdapter(arrayAdapter);
		// Resetting to position 0 means any province change drops the previous district choice.
		spinner.setSelection(0);
	}

	/**
	 * Hides the soft keyboard for the window of the activity's currently focused view.
	 */
	public static void hideSoftKeyboard (Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}



	/**
	 * Hands the current filter to the list child together with currentPosition, choosing the
	 * narrowest active filter: name text first, then district with its province, then province
	 * alone, else type only.
	 */
	private void setTypeValueForNetworkSearch(String typeId){
		if(searchText_name.getText().length()!=0){
			googleMapFragmentNetworkSearch.setTypeId(typeId, null, null, String.valueOf(searchText_name.getText()),currentPosition);
		}
		else if(spinnerDistrict.getSelectedItemPosition() > 0)
			googleMapFragmentNetworkSearch.setTypeId(typeId, arrayProvince.get(spinnerProvince.getSelectedItemPosition()).province_01id,arrayDistrict.get(spinnerDistrict.getSelectedItemPosition()).amphur_01id,null,currentPosition);
		else if(spinnerProvince.getSelectedItemPosition() > 0)
			googleMapFragmentNetworkSearch.setTypeId(typeId, arrayProvince.get(spinnerProvince.getSelectedItemPosition()).province_01id,null,null,currentPosition);
		else
			googleMapFragmentNetworkSearch.setTypeId(typeId, null,null,null,currentPosition);
	}

	
	/**
	 * Returns true only when the switch action issues a transaction; every other path falls
	 * through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final Fragment fragment;
		switch ( item.getItemId() ) {
		case R.id.actions_select_network_switch:
			if(IsShowMap){
				IsShowMap = false; 
				// Makes onCreateOptionsMenu inflate the menu for the new view.
				getActivity().invalidateOptionsMenu();
				fragment = googleMapFragmentNetworkSearch;
				// setTypeValueForNetworkSearch runs in both branches, so the list child receives
				// the current filters even when switching back to the map.
				setTypeValueForNetworkSearch(typeId);
			}
			else{
				IsShowMap = true;
				getActivity().invalidateOptionsMenu();
				fragment = googleMapFragment;
				setTypeValueForNetworkSearch(typeId);
			}
			if (fragment != null) {
				// Remove Stack in that Tab before Launching Another Fragment on it
				while (getFragmentManager().getBackStackEntryCount() > 0)
					getFragmentManager().popBackStackImmediate();

				if (fragment.isDetached()) {
					fragmentManager.beginTransaction().attach(fragment);
					return true;
				}
				else if (!fragment.isAdded()) {
					fragmentManager.executePendingTransactions();
					fragmentManager.beginTransaction().replace(R.id.container_fragment, fragment).commit();
					return true;
				}
			}
			// Reached when the target child is already added, which leaves the current view in
			// place.
			break;
		// Each type action stores the type for later filters and refreshes whichever child is
		// visible.
		case R.id.actions_select_network_hospital:
			typeId = NetworkDao.TYPE_01HOSPITAL;
			CheckTypeRefresh(typeId);
			break;
		case R.id.actions_select_network_branch:
			typeId = NetworkDao.TYPE_00BRANCH;
			CheckTypeRefresh(typeId);
			break;
		case R.id.actions_select_network_services:
			typeId = NetworkDao.TYPE_03SERVICE;
			CheckTypeRefresh(typeId);
			break;
		case R.id.actions_select_network_garage:
			typeId = NetworkDao.TYPE_02GARAGE;
			CheckTypeRefresh(typeId);
			break;
		case R.id.actions_select_network_mirror_shop:
			typeId = NetworkDao.TYPE_04GLASS_SHOP;
			CheckTypeRefresh(typeId);
			break;
		// Only opens the dialog; the filters inside apply themselves.
		case R.id.actions_select_network_search:
			filterShow();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Clears the name filter first, which starts no search by itself, then refreshes the map
	 * markers or the list for the new type; the list path keeps the province and district choices.
	 */
	private void CheckTypeRefresh(String typeId){
		searchText_name.setText("");
		if(IsShowMap)
			googleMapFragment.RefreshMarkMap(typeId);
		else
			RemoteRefreshNetworkSearch(typeId);
	}


	/**
	 * Rebuilds the list for typeId from the spinner state: no province gives type only, a province
	 * with show-all district gives type and province, otherwise type, province and district.
	 */
	private void RemoteRefreshNetworkSearch(String typeId){
		if(spinnerProvince.getSelectedItemPosition()!=0){
			if(spinnerDistrict.getSelectedItemPosition()==0)
				googleMapFragmentNetworkSearch.RefreshRecyclerMap(typeId, arrayProvince.get(spinnerProvince.getSelectedItemPosition()).province_01id,null,null);
			else
				googleMapFragmentNetworkSearch.RefreshRecyclerMap(typeId, arrayProvince.get(spinnerProvince.getSelectedItemPosition()).province_01id,arrayDistrict.get(spinnerDistrict.getSelectedItemPosition()).amphur_01id,null);
		}else{
			googleMapFragmentNetworkSearch.RefreshRecyclerMap(typeId, null,null,null);		
		}
	}
	
	/**
	 * Picks the first load step from the stored dates: an empty network date means the bundled
	 * seed import, a network date other than today means a remote update, a current network date
	 * with a province date in this month goes straight to the UI, and anything else starts with
	 * the amphur load.
	 */
	private void LoadNetwork(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			databaseRequest = new SqlManager(getContext());
			getNetwork	= new ConnectionHandler.Get_NetworkSMK(getContext(),databaseRequest);
		}else{
			databaseRequest = new SqlManager(getActivity());
			getNetwork	= new ConnectionHandler.Get_NetworkSMK(getActivity(),databaseRequest);
		}
		getNetwork.addListenerGet_NetworkSMKResponse(this);

		if("".equals(sharedDataObject.update_last_network)){//if = "" init default value of network
			new LongOperation().execute("");
		}else if(0 != Utilities.CompareTwoCalendarFromString(NetworkDao.datetime_format02_yyyy_MM_dd,sharedDataObject.update_last_network,Utilities.getCurrentCalendarToString_yyyy_MM_dd())){
			// The parameter carries the update type and the stored day followed by
			// NetworkDao.datetime_time_default, so the request names a day and a default time of
			// day.
			String parameter[] = {NetworkDao.TYPE_ALLUPDATE,sharedDataObject.update_last_network+NetworkDao.datetime_time_default};
			getNetwork.execute(parameter);
		}else if(!"".equals(sharedDataObject.update_last_province_district)
				&& Utilities.CompareTwoCalendarOfMonthIsEqualFromString(NetworkDao.datetime_format02_yyyy_MM_dd
						,sharedDataObject.update_last_province_district
						,Utilities.getCurrentCalendarToString_yyyy_MM_dd())){
			// Nothing is fetched on this path; both tables are taken as current.
			DefaultFragmentMap();
		}else{
			LoadServiceAmphur();
		}
	}

	/**
	 * Imports the bundled branch file into t_network. Called from LongOperation.doInBackground,
	 * after progressDialog exists.
	 */
	private void initDefaultNetworkBranch(){
		// This runs on the AsyncTask's thread, and a dialog can only be shown on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				progressDialog.show();
			}
		});
		try {	
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			InputStream inputStream = new FileInputStream(Config.DEFAULT_FILE1_GET_BRANCHSMK_XMLFILE);
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(inputStream, null);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// parseResponse re-reads the same stream with its own namespace-aware KXmlParser and
			// closes it; the envelope it fills holds the decoded response.
			parseResponse(envelope, inputStream);
			SoapObject object = (SoapObject) envelope.getResponse();
			// The records sit under property 1 of the response; each child of it is a group and
			// each child of a group one row, hence the two loops.
			SoapObject responseObject = (SoapObject) object.getProperty(1);
			for(int i=0;i<responseObject.getPropertyCount();i++){
				SoapObject objectRep = (SoapObject) responseObject.getProperty(i);
				// The bar is reset per group: its maximum is the row count of the current group
				// and the progress is the row index within it.
				progressDialog.setMax(objectRep.getPropertyCount());
				for(int jj=0;jj<objectRep.getPropertyCount();jj++){
					try{
						progressDialog.setProgress(jj);
						SoapObject obj = (SoapObject) objectRep.getProperty(jj);
						JSONObject jSONObject = new JSONObject();
						// Branch ids and type ids get a "B" prefix, which keeps them apart from
						// the unprefixed values stored by initDefaultNetwork and matches the "B"
						// type used by the branch spinner listener.
						jSONObject.put("network_code", "B" + obj.getProperty("Network_ID").toString().trim());
						jSONObject.put("type_id", "B" + obj.getProperty("NetworkType_ID").toString().trim());
						jSONObject.put("del", obj.getProperty("Network_Del").toString().trim());
						// Coordinates are optional: a missing or non-numeric value only leaves lat
						// and lng out of the JSON, while a failure on any other field skips the
						// whole row through the outer catch.
						try{
							jSONObject.put("lat", Double.valueOf(obj.getProperty("Network_Lat").toString().trim()));
							jSONObject.put("lng", Double.valueOf(obj.getProperty("Network_Lng").toString().trim()));
						}catch(Exception e){Log.w("Warning...", "Not have lat&lng value");}
						jSONObject.put("name", obj.getProperty("Network_Name").toString().trim());
						jSONObject.put("tel", obj.getProperty("Network_Tel").toString().trim());
						jSONObject.put("email", obj.getProperty("Network_Email").toString().trim());
						jSONObject.put("address",obj.getProperty("Network_Addr").toString().trim());
						jSONObject.put("province_code", obj.getProperty("PROVINCE_code").toString().trim());
						jSONObject.put("province_name_th", obj.getProperty("PROVINCE_NAME_TH").toString().trim());
						jSONObject.put("amphur_code", obj.getProperty("AMPHUR_code").toString().trim());
						jSONObject.put("amphur_name_th", obj.getProperty("AMPHUR_NAME_TH").toString().trim());
						Log.e("DEBUG", "initDefaultNetworkBranch");
						NetworkSmkModel model = new NetworkSmkModel(jSONObject);
						// Each row is saved as soon as it is built, so rows before a failing one
						// stay stored.
						databaseRequest.saveWithTable("t_network",model.convertToDataDict());
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			inputStream.close();
			progressDialog.dismiss();

		} catch (XmlPullParserException e) {
			progressDialog.dismiss();
			e.printStackTrace();
		} catch (IOException e) {
			progressDialog.dismiss();
			e.printStackTrace();
		}

	}
	/**
	 * Imports the general network file into t_network the same way as initDefaultNetworkBranch,
	 * but stores the ids without a prefix; LongOperation runs it before the branch import.
	 */
	private void initDefaultNetwork(){
		// This runs on the AsyncTask's thread, and a dialog can only be shown on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				progressDialog.show();
			}
		});
		try {	
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			InputStream inputStream = new FileInputStream(Config.DEFAULT_FILE2_GET_NETWORKSMK_XMLFILE);
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(inputStream, null);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			parseResponse(envelope, inputStream);
			SoapObject object = (SoapObject) envelope.getResponse();
			SoapObject responseObject = (SoapObject) object.getProperty(1);
			for(int i=0;i<responseObject.getPropertyCount();i++){
				SoapObject objectRep = (SoapObject) responseObject.getProperty(i);
				progressDialog.setMax(objectRep.getPropertyCount());
				for(int jj=0;jj<objectRep.getPropertyCount();jj++){
					try{
						progressDialog.setProgress(jj);
						SoapObject obj = (SoapObject) objectRep.getProperty(jj);
						JSONObject jSONObject = new JSONObject();
						jSONObject.put("network_code", obj.getProperty("Network_ID").toString().trim());
						jSONObject.put("type_id", obj.getProperty("NetworkType_ID").toString().trim());
						jSONObject.put("del", obj.getProperty("Network_Del").toString().trim());
						try{
							jSONObject.put("lat", Double.valueOf(obj.getProperty("Network_Lat").toString().trim()));
							jSONObject.put("lng", Double.valueOf(obj.getProperty("Network_Lng").toString().trim()));
						}catch(Exception e){Log.w("Warning...", "Not have lat&lng value");}
						jSONObject.put("name", obj.getProperty("Network_Name").toString().trim());
						jSONObject.put("tel", obj.getProperty("Network_Tel").toString().trim());
						jSONObject.put("email", obj.getProperty("Network_Email").toString().trim());
						jSONObject.put("address",obj.getProperty("Network_Addr").toString().trim());
						jSONObject.put("province_code", obj.getProperty("PROVINCE_code").toString().trim());
						jSONObject.put("province_name_th", obj.getProperty("PROVINCE_NAME_TH").toString().trim());
						jSONObject.put("amphur_code", obj.getProperty("AMPHUR_code").toString().trim());
						jSONObject.put("amphur_name_th", obj.getProperty("AMPHUR_NAME_TH").toString().trim());
						Log.e("DEBUG", "initDefaultNetwork");
						NetworkSmkModel model = new NetworkSmkModel(jSONObject);
						databaseRequest.saveWithTable("t_network",model.convertToDataDict());
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			inputStream.close();
			progressDialog.dismiss();

		} catch (XmlPullParserException e) {
			progressDialog.dismiss();
			e.printStackTrace();
		} catch (IOException e) {
			progressDialog.dismiss();
			e.printStackTrace();
		}

	}
	/**
	 * Imports the amphur file into t_network_amphur through the SqlManager singleton rather than
	 * databaseRequest. It shows progressDialog directly, so it needs the UI thread and an existing
	 * dialog.
	 */
	private void initDefaultAmphur(){
		progressDialog.show();
		try {	
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			InputStream inputStream = new FileInputStream(Config.DEFAULT_FILE4_GET_AMPHUR_XMLFILE);
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(inputStream, null);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			parseResponse(envelope, inputStream);
			SoapObject object = (SoapObject) envelope.getResponse();
			SoapObject responseObject = (SoapObject) object.getProperty(1);
			for(int i=0;i<responseObject.getPropertyCount();i++){
				SoapObject objectRep = (SoapObject) responseObject.getProperty(i);
				progressDialog.setMax(objectRep.getPropertyCount());
				for(int jj=0;jj<objectRep.getPropertyCount();jj++){
					try{
						progressDialog.setProgress(jj);
						SoapObject obj = (SoapObject) objectRep.getProperty(jj);
						JSONObject jSONObject = new JSONObject();
						jSONObject.put("amphur_code", obj.getProperty("AMPHUR_CODE").toString().trim());
						jSONObject.put("name_th", obj.getProperty("AMPHUR_NAME_TH").toString().trim());
						jSONObject.put("name_en", obj.getProperty("AMPHUR_NAME_EN").toString().trim());
						jSONObject.put("province_code", obj.getProperty("PROVINCE_CODE").toString().trim());
						jSONObject.put("province_name_th", obj.getProperty("PROVINCE_NAME_TH").toString().trim());
						DistrictModel model = new DistrictModel(jSONObject);
						SqlManager.getInstance().saveWithTable("t_network_amphur", model.convertToDataDict());
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			inputStream.close();
			progressDialog.dismiss();

		} catch (XmlPullParserException e) {
			progressDialog.dismiss();
			e.printStackTrace();
		} catch (IOException e) {
			progressDialog.dismiss();
			e.printStackTrace();
		}

	}


	/**
	 * Feeds the stream to the envelope through a namespace-aware KXmlParser and closes the stream
	 * afterwards; the callers close it again.
	 */
	protected void parseResponse(SoapEnvelope env,InputStream is) throws XmlPullParserException, IOException {
		XmlPullParser parser=new KXmlParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(is, null);
		env.parse(parser);
		is.close();
	}
	/**
	 * Seed import for the first run: progress dialog on the UI thread, unzip and both t_network
	 * imports in the background, then updateData to fetch changes made since the seed.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
				progressDialog = Utilities.returnProgressDialog(getContext(), "", Config.TEXT_INITIALIZING, 1);
			}else{
				progressDialog = Utilities.returnProgressDialog(getActivity(), "", Config.TEXT_INITIALIZING, 1);
			}
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The archive is unpacked before the two imports read their seed files. An
				// IOException here skips both imports but still returns, so onPostExecute records
				// the seed date anyway.
				Unzip.unpackZip(getActivity().getAssets().open(Config.DEFAULT_NETWORK_DATA_ZIP),Utilities.createAppDirectory());
				initDefaultNetwork();
				initDefaultNetworkBranch();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.cancel();
			updateData();
		}

		@Override
		protected void onProgressUpdate(Void... values) {}
	}

	/**
	 * Marks the network as current to Config.DEFAULT_FILE_NETWORK_DATE and saves it, so the next
	 * LoadNetwork no longer sees an empty date, then asks getNetwork for updates since that day;
	 * success continues in Get_NetworkSMKSuccess.
	 */
	public void updateData(){
		sharedDataObject.update_last_network = Config.DEFAULT_FILE_NETWORK_DATE;
		sharedDataObject.saveLocalData();
		String parameter[] = {NetworkDao.TYPE_ALLUPDATE,sharedDataObject.update_last_network+NetworkDao.datetime_time_default};
		getNetwork.execute(parameter);
	}


	/**
	 * Network update done; the branch table is next.
	 */
	@Override
	public void Get_NetworkSMKSuccess() {
		LoadBranch();
	}

	/**
	 * Uses the same date tests as LoadNetwork. update_last_network has not changed since then, so
	 * the branch request covers the same period as the network request; an empty date asks for
	 * everything up to today.
	 */
	private void LoadBranch(){
		ConnectionHandler.Get_Network_Branch getNetworkBranch;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			databaseRequest = new SqlManager(getContext());
			getNetworkBranch = new ConnectionHandler.Get_Network_Branch(getContext(),databaseRequest);
		}else{
			databaseRequest = new SqlManager(getActivity());
			getNetworkBranch = new ConnectionHandler.Get_Network_Branch(getActivity(),databaseRequest);
		}
		getNetworkBranch.addListenerGet_Network_BranchResponse(this);

		if("".equals(sharedDataObject.update_last_network)){//if = "" init default value of network
			String parameter[] = {NetworkDao.TYPE_ALL,Utilities.getCurrentCalendarToString_yyyy_MM_dd()+NetworkDao.datetime_time_default};
			getNetworkBranch.execute(parameter);
		}else if(0 != Utilities.CompareTwoCalendarFromString(NetworkDao.datetime_format02_yyyy_MM_dd,sharedDataObject.update_last_network,Utilities.getCurrentCalendarToString_yyyy_MM_dd())){
			String parameter[] = {NetworkDao.TYPE_ALLUPDATE,sharedDataObject.update_last_network+NetworkDao.datetime_time_default};
			getNetworkBranch.execute(parameter);
		}else if(!"".equals(sharedDataObject.update_last_province_district)
				&& Utilities.CompareTwoCalendarOfMonthIsEqualFromString(NetworkDao.datetime_format02_yyyy_MM_dd
						,sharedDataObject.update_last_province_district
						,Utilities.getCurrentCalendarToString_yyyy_MM_dd())){
			DefaultFragmentMap();
		}else{
			LoadServiceAmphur();
		}
	}

	/**
	 * Only after the branch update is the network date moved to today and saved, so a failure
	 * earlier in the chain keeps the old date and the update is tried again the next time
	 * LoadNetwork runs.
	 */
	@Override
	public void Get_Network_BranchSuccess() {
		sharedDataObject.update_last_network = Utilities.getCurrentCalendarToString_yyyy_MM_dd();
		sharedDataObject.saveLocalData();
		// Province and district data are fetched at most once per calendar month: a stored date in
		// the current month goes straight to the UI.
		if(!"".equals(sharedDataObject.update_last_province_district)
				&& Utilities.CompareTwoCalendarOfMonthIsEqualFromString(NetworkDao.datetime_format02_yyyy_MM_dd
						,sharedDataObject.update_last_province_district
						,Utilities.getCurrentCalendarToString_yyyy_MM_dd())){
			DefaultFragmentMap();
		}else{
			LoadServiceAmphur();
		}
	}

	/**
	 * Fetches amphur data; success moves on to the province load, an error goes to the UI.
	 */
	private void LoadServiceAmphur(){

		ConnectionHandler.Get_Network_Amphur getNetworkAmphur;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			databaseRequest = new SqlManager(getContext());
			getNetworkAmphur = new ConnectionHandler.Get_Network_Amphur(getContext(),databaseRequest);
		}else{
			databaseRequest = new SqlManager(getActivity());
			getNetworkAmphur = new ConnectionHandler.Get_Network_Amphur(getActivity(),databaseRequest);
		}
		getNetworkAmphur.addListenerGet_Network_AmphurResponse(this);
		getNetworkAmphur.execute();
	}

	@Override
	public void Get_Network_AmphurSuccess() {
		LoadServiceProvince();
	}
	private void LoadServiceProvince(){
		ConnectionHandler.Get_Network_Province getNetworkProvince;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			databaseRequest = new SqlManager(getContext());
			getNetworkProvince = new ConnectionHandler.Get_Network_Province(getContext(),databaseRequest);
		}else{
			databaseRequest = new SqlManager(getActivity());
			getNetworkProvince = new ConnectionHandler.Get_Network_Province(getActivity(),databaseRequest);
		}
		getNetworkProvince.addListenerGet_Network_ProvinceResponse(this);
		getNetworkProvince.execute();
	}

	/**
	 * Last step of the chain: stamps the province and district date with today so later checks
	 * skip these loads for the rest of the month.
	 */
	@Override
	public void Get_ProvinceSuccess() {
		sharedDataObject.update_last_province_district =Utilities.getCurrentCalendarToString_yyyy_MM_dd();
		sharedDataObject.saveLocalData();
		DefaultFragmentMap();
	}

	/**
	 * Each error shows the message and still builds the UI, without touching the stored dates.
	 */
	@Override
	public void Get_NetworkSMKError(String msg) {
		Utilities.messageAlert(getActivity(), msg);
		DefaultFragmentMap();
	}
	@Override
	public void Get_Network_BranchError(String msg) {
		Utilities.messageAlert(getActivity(), msg);
		DefaultFragmentMap();
	}
	@Override
	public void Get_Network_AmphurError(String msg) {
		Utilities.messageAlert(getActivity(), msg);
		DefaultFragmentMap();
	}
	@Override
	public void Get_ProvinceError(String msg) {
		Utilities.messageAlert(getActivity(), msg);		
		DefaultFragmentMap();
	}

	/**
	 * Opens a location in Google Maps. Example: latitude 13.7, longitude 100.5 and name Shop give
	 * geo:13.7,100.5?q=13.7,100.5(Shop), a labelled pin at that point.
	 */
	@Override
	public void NetworkSearchResponse(String latitude, String longitude, String name) {
		Uri gmmIntentUri = Uri.parse("geo:"+latitude+","+longitude+"?q="+latitude+","+longitude+"("+name+")");
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		mapIntent.setPackage("com.google.android.apps.maps");
		// Nothing happens when no installed app in that package handles the intent.
		if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivity(mapIntent);
		}
	}
	/**
	 * Callback from the map child; performs the same switch to the list as the menu action, with
	 * the current filters handed over first.
	 */
	@Override
	public void ChangeToSearchNetwork() {
		IsShowMap = false; 
		getActivity().invalidateOptionsMenu();
		Fragment fragment = googleMapFragmentNetworkSearch;
		setTypeValueForNetworkSearch(typeId);
		if (fragment != null) {
			// Remove Stack in that Tab before Launching Another Fragment on it
			while (getFragmentManager().getBackStackEntryCount() > 0)
				getFragmentManager().popBackStackImmediate();

			if (fragment.isDetached())
				fragmentManager.beginTransaction().attach(fragment);
			else if (!fragment.isAdded()) {
				fragmentManager.executePendingTransactions();
				fragmentManager.beginTransaction().replace(R.id.container_fragment, fragment).commit();
			}
		}
	}
	/**
	 * Stores the map child's reported location for the next setTypeValueForNetworkSearch call.
	 */
	@Override
	public void CurrentPostionShare(LatLng latLng) {
		currentPosition = latLng;
	}

}
