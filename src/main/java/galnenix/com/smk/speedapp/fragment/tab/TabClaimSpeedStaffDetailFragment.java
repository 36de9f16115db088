/*
 * Shows the assigned staff member's status for the selected speed claim, with a button that opens
 * the map detail screen and a button that phones the call centre. The claim is loaded from
 * SharedDataObject's selected id in the same way as the customer tab, but the staff name comes
 * from SharedDataObject rather than from the claim. onResume asks for CALL_PHONE once,
 * onRequestPermissionsResult shows a toast on denial, and the call button checks the permission
 * again at the moment it is clicked.
 */
package galnenix.com.smk.speedapp.fragment.tab;

import android.Manifest;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.MainActivity;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.activity.ClaimSpeedMapDetailActivity;
import galnenix.com.smk.speedapp.dao.ClaimDao;
import galnenix.com.smk.speedapp.model.claim.ClaimSpeedModel;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

public class TabClaimSpeedStaffDetailFragment extends Fragment {
    View contentView;
    SharedDataObject sharedDataObject;
    MainActivity mainActivity;
    ProgressDialog progressDialog;
    ClaimSpeedModel claimSpeedMod;
    int speedId;
    /**
     * Keeps the CALL_PHONE request to one per fragment instance, so a denial does not bring the
     * dialog back on each resume.
     */
    boolean permissionsRequested;

    /**
     * Assigned, and clicks wired, by the generated binding class when ButterKnife.bind runs.
     */
    @BindView(R.id.staff_profile_image)
    ImageView mStaffProfileImage;
    @BindView(R.id.text_staff_info)
    TextView mStaffInfoText;
    @BindView(R.id.view_staff_location_button)
    ImageView mViewStaffLocationButton;
    @BindView(R.id.call_center_button)
    ImageView mCallCenterButton;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = inflater.inflate(R.layout.claim_speed_tab_staff_detail, container, false);
        ButterKnife.bind(this, contentView);

        SqlManager.getInstance(getActivity());
        sharedDataObject = (SharedDataObject) getActivity().getApplicationContext();
        mainActivity = (MainActivity) getActivity();
        mStaffInfoText.setText("");

        // Read once at view creation, so a change to the selected claim shows only when the view
        // is rebuilt.
        speedId = sharedDataObject.selectedClaimSpeedId;
        claimSpeedMod = ClaimDao.getClaimSpeedByKey(speedId);
        refreshView();

        return contentView;
    }

    @OnClick(R.id.view_staff_location_button)
    public void viewStaffLocationButtonDidClicked() {
        // No extras are put on the intent.
        Intent intent = new Intent(mainActivity, ClaimSpeedMapDetailActivity.class);
        mainActivity.startActivity(intent);
    }
    @OnClick(R.id.call_center_button)
    public void callCenterButtonDidClicked() {
        // The permission is checked on each click because the user may have denied or revoked it.
        // An ACTION_CALL without it would throw a SecurityException.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Utilities.messageDialog(getActivity(), Config.TEXT_TITLE_ERROR, Config.TEXT_CALL_PHONE_NOT_AVAILABLE, Config.TEXT_BUTTON_CLOSE);
            return;
        }
        // ",1" pauses after the call connects and then dials 1
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Config.PHONE_NO_SMK_CALL_CENTER + ",1"));
        // The fragment's own startActivity is used here, while the location button starts its
        // activity through mainActivity.
        startActivity(intent);

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Dismissed and dropped on pause so that no dialog outlives the visible page.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks for CALL_PHONE once per page while it is not granted. Request code 1 is the one
        // handled in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    Manifest.permission.CALL_PHONE
            };

            // Ends true only if every listed permission is granted, and breaks at the first one
            // that is missing.
            boolean hasPermissions = true;
            for (String permission : permissions) {
                hasPermissions = getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                if (!hasPermissions) {
                    break;
                }
            }
            if (!hasPermissions && !permissionsRequested) {
                permissionsRequested = true;
                requestPermissions(permissions, Config.REQUEST_CODE_ASK_PERMISSION);
                return;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only REQUEST_CODE_ASK_PERMISSION is handled here; any other code goes to the superclass.
        switch (requestCode) {
            case Config.REQUEST_CODE_ASK_PERMISSION: {
                // An empty result means the request was cancelled
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Permission denied !!", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds one of three status lines from the staff name and the claim status, and does nothing
     * when the claim is missing.
     */
    private void refreshView() {
        if (claimSpeedMod == null) {
            return;
        }
        String staffName = Utilities.nullToStr(sharedDataObject.staffName);
        String infoText = "";

        // An empty name, including a null one turned into "" by nullToStr, selects the
        // not-yet-assigned message.
        if (staffName != null && !"".equals(staffName)) {
            // The constant is on the left, so a null speedAppStatus safely selects the else
            // branch. For example, a null status with staff name "Somchai" gives the in-progress
            // message.
            if (Config.CLAIM_SPEED_STATUS_AS_FINISH.equals(claimSpeedMod.speedAppStatus)) {
                infoText = "เจ้าหน้าที่ " + staffName + "\nจบงานแล้ว";
            }
            else {
                infoText = "เจ้าหน้าที่ " + staffName + "\nกำลังเดินทางไปทำเคลม";
            }
        }
        else {
            infoText = "กำลังดำเนินการมอบหมายงานให้กับเจ้าหน้าที่ทำเคลมอยู่";
        }
        mStaffInfoText.setText(infoText);
    }
}
