/*
 * Shows a read-only view of one stored accident claim: on view creation it loads the customer's
 * insurances, the claim selected in the shared application object and that claim's photo header
 * and photos, then refreshView fills the text fields, the policy label and the photo list and
 * disables input. The shared application object carries selected ids in and out of this screen.
 * editButtonDidClicked copies the header and photos under the temporary keys, puts the models in
 * the shared parameter map and starts the edit activity for a result. A successful result makes
 * the main activity navigate to the accident claim view menu item, and openPhotoAtPosition hands
 * the current selection to the gallery activity.
 */
package galnenix.com.smk.speedapp.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.MainActivity;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.activity.ClaimEditAccidentActivity;
import galnenix.com.smk.speedapp.dao.ClaimDao;
import galnenix.com.smk.speedapp.dao.CustomerDao;
import galnenix.com.smk.speedapp.fragment.adapter.NewClaimPhotoListAdapter;
import galnenix.com.smk.speedapp.gallery.GalleryActivity;
import galnenix.com.smk.speedapp.model.claim.ClaimModel;
import galnenix.com.smk.speedapp.model.claim.ClaimPhotoDetailModel;
import galnenix.com.smk.speedapp.model.claim.ClaimPhotoHeaderModel;
import galnenix.com.smk.speedapp.model.claim.NewClaimPhotoModel;
import galnenix.com.smk.speedapp.model.user.CustomerInsuranceModel;
import galnenix.com.smk.util.SpeedAppUtil;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Most fields are reset on each onCreateView call; contentView is the exception, inflated once and
 * kept across view recreations.
 */
public class ClaimDetailAccidentFragment extends Fragment {

  SharedDataObject sharedDataObject;

  private View contentView;

  ProgressDialog progressDialog;

  ArrayList<NewClaimPhotoModel> photoDetailArray;
  NewClaimPhotoListAdapter newClaimPhotoAdapter;

  ArrayList<CustomerInsuranceModel> insuranceMods;

  ClaimModel claimMod;
  ClaimPhotoHeaderModel photoHeaderMod;
  ArrayList<ClaimPhotoDetailModel> photoDetailMods;
  CustomerInsuranceModel selectedInsuranceMod;

  /**
   * Request code passed to startActivityForResult and matched in onActivityResult; it is public,
   * static and not final, so changing it changes both sides.
   */
  public static int ACTIVITY_CLAIM_EDIT_ACCIDENT_ID = 1;

  @BindView(R.id.photolist) ListView mPhotoList;
  @BindView(R.id.claimbutton) ImageView mEditButton;
  @BindView(R.id.textview_select_policy) TextView mSelectPolicyText;
  @BindView(R.id.imageview_select_policy) ImageView mSelectPolicyImage;
  @BindView(R.id.textview_description) EditText mDescriptionText;
  @BindView(R.id.textview_location) EditText mPlaceText;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Reuse the existing view, detaching it from its previous parent
    if (contentView != null) {
      ViewGroup parent = (ViewGroup)contentView.getParent();
      if (parent != null)
        parent.removeView(contentView);
    } else {
      try {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        contentView = inflater.inflate(R.layout.fragment_claim_detail_accident, container, false);
      } catch (InflateException e) {
        e.printStackTrace();
      }
    }

    // Binding runs on every call, even for a reused view, so the bound fields point at
    // contentView's children.
    ButterKnife.bind(this, contentView);
    // Called with the activity before the DAO calls below and before the argument-less getInstance
    // used in editButtonDidClicked; its return value is unused.
    SqlManager.getInstance(getActivity());
    // The application object must be a SharedDataObject; it holds the customer id, the selected
    // ids and hParameter shared with other screens.
    sharedDataObject = (SharedDataObject)getActivity().getApplicationContext();

    // Loaded state is cleared first so a recreated view does not keep models from an earlier
    // claim.
    selectedInsuranceMod = null;
    claimMod = null;
    photoHeaderMod = null;
    photoDetailMods = new ArrayList<ClaimPhotoDetailModel>();
    insuranceMods = new ArrayList<CustomerInsuranceModel>();
    photoDetailArray = new ArrayList<NewClaimPhotoModel>();

    setHasOptionsMenu(true);

    // Every returned insurance is copied into insuranceMods so the claim's policy can be matched
    // below.
    CustomerInsuranceModel[] mods = CustomerDao.getInsurancesByCustomerId(sharedDataObject.customerId, null);
    for (CustomerInsuranceModel item : mods)
      insuranceMods.add(item);

    claimMod = ClaimDao.getClaimByKey(sharedDataObject.selectedClaimId);

    // A positive header id means photos already exist; details with a null or empty file name are
    // skipped, so the numbering in refreshView counts only photos that have a file. Otherwise a
    // new header is built under the temporary key and no details are loaded.
    if (sharedDataObject.selectedClaimPhotoHeaderId > 0) {
      photoHeaderMod = ClaimDao.getClaimPhotoHeaderByKey(sharedDataObject.selectedClaimPhotoHeaderId);

      photoDetailMods.clear();
      ClaimPhotoDetailModel[] details = ClaimDao.getClaimPhotoDetailsByPhotoHeaderId(photoHeaderMod.claimPhotoHeaderId);
      for (int i=0; i<details.length; i++) {
        if (details[i].photoFilename == null || "".equals(details[i].photoFilename)) continue;
        photoDetailMods.add(details[i]);
      }
    } else {
      preparePhotoHeaderData();
    }

    // Linear search for the insurance whose id equals the claim's; with no match
    // selectedInsuranceMod stays null and refreshView leaves the policy label unchanged.
    for (CustomerInsuranceModel item : insuranceMods) {
      if (item.insuranceId == claimMod.insuranceId) {
        selectedInsuranceMod = item;
        break;
      }
    }

    // The title is set here and again in onResume by the same rule, which also supplies a default
    // title when the claim number is empty.
    if (claimMod != null && claimMod.claimNo != null && !"".equals(claimMod.claimNo)) {
      MainActivity mainActivity = (MainActivity) getActivity();
      mainActivity.setActionBarTitle("เลขเคลม : " + claimMod.claimNo);
    }

    refreshView();



    return contentView;
  }
  @Override
  public void onResume() {
    super.onResume();

    MainActivity mainActivity = (MainActivity) getActivity();
    if (claimMod != null && claimMod.claimNo != null && !"".equals(claimMod.claimNo)) {
      mainActivity.setActionBarTitle("เลขเคลม : " + claimMod.claimNo);
    } else {
      mainActivity.setActionBarTitle(getString(R.string.page_claim_view_detail_accident));
    }
    // The drawer indicator is turned off each time this screen resumes.
    mainActivity.mNavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
  }
  @Override
  public void onPause() {
    super.onPause();

    // Any exception from dismissing the dialog is swallowed so onPause always finishes.
    try {
      if ((progressDialog != null) && progressDialog.isShowing()) {
        progressDialog.dismiss();
        progressDialog = null;
      }
    } catch (final Exception e) {
    }
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
  }
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Clears items added earlier by the activity or other fragments, so only menu_create_claim
    // items show.
    menu.clear();
    inflater.inflate(R.menu.menu_create_claim, menu);
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the info action is handled here; other items go to the superclass.
    switch (item.getItemId()) {
      case R.id.action_info:
        infoButtonDidClicked();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A cancelled edit leaves this screen as it is; an accepted one goes through the main
    // activity's drawer handler with the accident claim view menu id.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == ACTIVITY_CLAIM_EDIT_ACCIDENT_ID) {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.onNavigationDrawerItemSelected(Config.MENU_VIEW_CLAIM_ACCIDENT_ID);
      }
    }
  }

  public void refreshView() {
    mDescriptionText.setText(Utilities.nullToStr(claimMod.claimDescription));
    mPlaceText.setText(Utilities.nullToStr(claimMod.claimPlace));

    if (selectedInsuranceMod != null) {
      mSelectPolicyText.setText("กรมธรรม์ : " + selectedInsuranceMod.policyNo + " (" + selectedInsuranceMod.registrationNo + ")");
    }

    photoDetailArray.clear();
    // Each stored photo becomes a row titled with its 1-based position and photo type description;
    // for example the third detail gets "3. " followed by its type description.
    for (int i=0; i<photoDetailMods.size(); i++) {
      ClaimPhotoDetailModel item = photoDetailMods.get(i);

      String photoTypeDesc = SpeedAppUtil.getPhototypeDescByCode(item.photoType);
      String title = (i+1) + ". " + photoTypeDesc;

      NewClaimPhotoModel mod = new NewClaimPhotoModel();
      mod.title = title;
      mod.photoNote = Utilities.nullToStr(item.photoNote);
      mod.userInteractionEnabled = true;
      mod.photoFileName = Utilities.nullToStr(item.photoFilename);
      mod.policyNo = "";

      photoDetailArray.add(mod);
    }
    // A new adapter is built on every refresh from this fragment and the rebuilt row list.
    newClaimPhotoAdapter = new NewClaimPhotoListAdapter(ClaimDetailAccidentFragment.this, photoDetailArray);
    mPhotoList.setAdapter(newClaimPhotoAdapter);

    // The list height is adjusted to fit its rows only when there is at least one row.
    if (mPhotoList.getCount() > 0) {
      Utilities.justifyListViewHeightBasedOnChildren(mPhotoList);
    }

    // All input fields are disabled because this screen only displays the claim; changes are made
    // in the edit activity.
    mSelectPolicyText.setEnabled(false);
    mSelectPolicyImage.setEnabled(false);
    mDescriptionText.setEnabled(false);
    mPlaceText.setEnabled(false);



    // Verifying and closed claims cannot be edited, so the edit button is disabled and hidden; any
    // other status enables it.
    if (Config.CLAIM_STATUS_AS_VERIFYING.equals(claimMod.claimStatus) || Config.CLAIM_STATUS_AS_CLOSED.equals(claimMod.claimStatus)) {

      mEditButton.setEnabled(false);
      mEditButton.setVisibility(View.INVISIBLE);

    } else {

      mEditButton.setEnabled(true);
    }
  }

  public void infoButtonDidClicked() {

    final Dialog infoClaimDialog = new Dialog(getActivity());
    // The no-title feature has to be requested before setContentView, which Android requires for
    // window features.
    infoClaimDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    infoClaimDialog.setContentView(R.layout.popup_myclaim_info);
    // Outside touches are ignored, leaving the close button as the way to dismiss inside the
    // layout.
    infoClaimDialog.setCanceledOnTouchOutside(false);

    ImageView closeButton = (ImageView)infoClaimDialog.findViewById(R.id.close_button);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        infoClaimDialog.dismiss();
      }
    });
    infoClaimDialog.show();
  }

  @OnClick(R.id.claimbutton)
  public void editButtonDidClicked() {
    // Keyboards are hidden before leaving this screen.
    closeAllKeyboards();

    // Step.1 : Clear all temporary claim/photo data
    ClaimDao.deleteClaimByKey(Config.KEY_TEMP_CLAIM_ID);
    // Both temporary records are removed so no copies from an earlier edit remain.
    ClaimDao.deleteClaimPhotoHeaderByKey(Config.KEY_TEMP_PHOTO_HEADER_ID);

    // Step.2 : Create temporary claim/photo
    photoHeaderMod.claimPhotoHeaderId = Config.KEY_TEMP_PHOTO_HEADER_ID;
    // The loaded header is itself rewritten to the temporary id and saved as a new record, so
    // photoHeaderMod no longer holds its original id after this.
    photoHeaderMod.claimPhotoCreatedDate = new Date();
    photoHeaderMod.sendDataStatus = Config.SEND_DATA_STATUS_AS_NEW;
    photoHeaderMod.recordCreatedDate = new Date();
    photoHeaderMod.recordChangedDate = new Date();
    SqlManager.getInstance().saveWithTable("t_claim_photo_header", photoHeaderMod.convertToDataDict());

    if (photoDetailMods != null && photoDetailMods.size() > 0) {
      // Detail ids count down from the next id: starting at N, three photos get N, N-1 and N-2,
      // and each detail is pointed at the temporary header.
      int nextPhotoDetailId = ClaimDao.getNextClaimPhotoDetailId();
      for (ClaimPhotoDetailModel item : photoDetailMods) {
        item.claimPhotoHeaderId = Config.KEY_TEMP_PHOTO_HEADER_ID;
        item.claimPhotoDetailId = nextPhotoDetailId;
        item.recordCreatedDate = new Date();
        item.recordChangedDate = new Date();

        SqlManager.getInstance().saveWithTable("t_claim_photo_detail", item.convertToDataDict());
        nextPhotoDetailId--;
      }
    }

    // Step.3 : Navigate to the edit page
    HashMap<String, Object> hParameter = sharedDataObject.hParameter;
    // An existing map is reused but cleared, so stale keys from other screens do not reach the
    // edit activity.
    if (hParameter == null) {
      hParameter = new HashMap<String, Object>();
    }

    hParameter.clear();
    hParameter.put("claimMod", claimMod);
    hParameter.put("photoHeaderMod", photoHeaderMod);
    // isEditing is stored as the string "true", not as a Boolean.
    hParameter.put("isEditing", String.valueOf(true));
    sharedDataObject.hParameter = hParameter;

    sharedDataObject.selectedClaimId = claimMod.claimId;
    // The selection now points at the temporary header, matching the copies saved above.
    sharedDataObject.selectedClaimPhotoHeaderId = photoHeaderMod.claimPhotoHeaderId;
    sharedDataObject.selectedPhotoItemPosition = 0;

    MainActivity mainActivity = (MainActivity) getActivity();
    Intent intent = new Intent(mainActivity, ClaimEditAccidentActivity.class);
    startActivityForResult(intent, ACTIVITY_CLAIM_EDIT_ACCIDENT_ID);
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // Reset the framework's private child fragment manager via reflection
    try {
      // A renamed or missing field becomes a RuntimeException thrown from onDetach.
      Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
      childFragmentManager.setAccessible(true);
      childFragmentManager.set(this, null);

    } catch (NoSuchFieldException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  // ---------------------------------------------------------------------------------------------
  // PUBLICS
  // ---------------------------------------------------------------------------------------------

  public void openPhotoAtPosition(int position) {

    // The page code, claim, header and tapped position are stored in the shared object and saved
    // before the gallery starts.
    Utilities.clearGarbageCollection();

    sharedDataObject.selectedPageCode = Config.PAGE_CODE_AS_CLAIM_VIEW;
    sharedDataObject.selectedClaimId = claimMod.claimId;
    sharedDataObject.selectedClaimPhotoHeaderId = photoHeaderMod.claimPhotoHeaderId;
    sharedDataObject.selectedPhotoItemPosition = position;
    sharedDataObject.saveLocalData();

    MainActivity mainActivity = (MainActivity) getActivity();
    Intent intent = new Intent(mainActivity, GalleryActivity.class);
    startActivity(intent);
  }

  private void preparePhotoHeaderData() {
    // A customer id of 0 is treated as invalid; AssertionError is thrown directly, whether or not
    // assertions are enabled.
    if (sharedDataObject.customerId == 0)
      throw new AssertionError("Invalid customerId is being detected !!");

    // Photo header
    photoHeaderMod = new ClaimPhotoHeaderModel();
    // Uses the temporary header key; sendDataStatus and recordChangedDate are set later in
    // editButtonDidClicked.
    photoHeaderMod.claimPhotoHeaderId = Config.KEY_TEMP_PHOTO_HEADER_ID;
    photoHeaderMod.claimId = claimMod.claimId;
    photoHeaderMod.claimPhotoNote = "";
    photoHeaderMod.recordStatus = Config.RECORD_STATUS_ACTIVE;
    photoHeaderMod.recordCreatedDate = new Date();
  }

  private void closeAllKeyboards() {
    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    // Each field's window token is used, and null checks skip any field that is not bound.
    if (mDescriptionText != null) inputManager.hideSoftInputFromWindow(mDescriptionText.getWindowToken(), 0);
    if (mPlaceText != null) inputManager.hideSoftInputFromWindow(mPlaceText.getWindowToken(), 0);
  }
}
