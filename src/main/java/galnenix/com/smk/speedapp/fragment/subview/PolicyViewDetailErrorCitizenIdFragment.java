/*
 * Shows a warning about a citizen ID mismatch, with a button that phones the call center. A caller
 * may pass the text through setWarningMessage before or after the view exists. onCreateView shows
 * the stored text, or a built-in Thai default when none is stored. On API 23 and later, onResume
 * asks for the CALL_PHONE runtime permission at most once per instance. The call button checks the
 * permission again on each click and shows an error dialog instead of dialing when it is denied.
 */
package galnenix.com.smk.speedapp.fragment.subview;

import android.Manifest;
import android.app.Fragment;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.MainActivity;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

public class PolicyViewDetailErrorCitizenIdFragment extends Fragment
{

	View contentView;
	
    MainActivity mainActivity;
    SharedDataObject sharedDataObject;

    @BindView(R.id.warning_message_text)
    TextView mWarningMessageText;

    @BindView(R.id.call_center_button)
    ImageView mCallCenterButton;


    /**
     * Lets text set before onCreateView, or before the view is rebuilt, be applied when the view
     * is created.
     */
    String warningMessage;

    /**
     * Starts false and is not saved in a bundle, so a recreated fragment instance asks again.
     */
    boolean callPermissionRequested;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
    	contentView = inflater.inflate(R.layout.policy_view_detail_error_citizen_id_fragment, container, false);

        // Must run after inflation so mWarningMessageText and the click handler exist before the
        // text is set below.
        ButterKnife.bind(this, contentView);

        SqlManager.getInstance(getActivity());

        sharedDataObject = (SharedDataObject)getActivity().getApplicationContext();

        mainActivity = (MainActivity)getActivity();

        // The default covers both never-set and empty text: setWarningMessage("") stores an empty
        // string, so the next created view shows the default rather than a blank label.
        if (warningMessage != null && !"".equals(warningMessage)) {
            mWarningMessageText.setText(Utilities.nullToStr(warningMessage));
        }
        else {
            mWarningMessageText.setText("เลขบัตรประชาชนที่ระบุต้องตรงกับเลขบัตร\nประชาชนที่แจ้งไว้กับบริษัทฯ หากมีข้อ\nสงสัยกรุณา โทร. 0000 กด 2");
        }


        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Below API 23 the permission is granted at install, so there is nothing to request at
        // runtime.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = {
                    Manifest.permission.CALL_PHONE,
            };
            boolean setGranted = true;

            for (String permission : permissions) {
                if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    setGranted = false;
                    break;
                }
            }

            if (!setGranted && !callPermissionRequested) {
                // Asked once per fragment instance while still denied. Request code 1 matches the
                // case in onRequestPermissionsResult.
                callPermissionRequested = true;
                requestPermissions(permissions, Config.REQUEST_CODE_ASK_PERMISSION);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Config.REQUEST_CODE_ASK_PERMISSION:
                // the call button checks the permission again before dialing
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }


    @OnClick(R.id.call_center_button)
    public void callCenterButtonDidClicked() {
        // Checked on every click because the user may have denied the earlier request or revoked
        // the permission in settings.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Utilities.messageDialog(getActivity(), Config.TEXT_TITLE_ERROR,  Config.TEXT_CALL_PHONE_NOT_AVAILABLE, Config.TEXT_BUTTON_CLOSE);
        }
        else {
            // The ",2" after the number makes the dialer pause and then send the digit 2, matching
            // the digit named in the default warning text.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Config.PHONE_NO_SMK_CALL_CENTER + ",2"));
            getActivity().startActivity(intent);
        }
    }

    /**
     * Updates the label at once when it is bound and also stores the text, so the message survives
     * view recreation.
     */
    public void setWarningMessage(String message) {
        if (mWarningMessageText != null) {
            mWarningMessageText.setText(Utilities.nullToStr(message));
        }

        this.warningMessage = Utilities.nullToStr(message);
    }


}
