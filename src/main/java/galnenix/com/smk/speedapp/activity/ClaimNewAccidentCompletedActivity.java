/*
 * Shows the report number of the claim selected in the shared data object, and its back-to-main
 * button clears that selection and finishes the screen. onCreate binds the label, sets the default
 * font and opens the SqlManager singleton. It then looks the claim up by its key through ClaimDao.
 * onResume titles the action bar with no up arrow, and onPause closes SqlManager again.
 */
package galnenix.com.smk.speedapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.dao.ClaimDao;
import galnenix.com.smk.speedapp.model.claim.ClaimModel;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ClaimNewAccidentCompletedActivity extends AppCompatActivity {

    SharedDataObject sharedDataObject;

    @BindView(R.id.report_no_label)
    TextView mReportNoLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_claim_new_accident_completed);
        ButterKnife.bind(this);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/text.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Assumes the application class is SharedDataObject; with any other class this cast
        // throws.
        sharedDataObject = (SharedDataObject) getApplicationContext();
        SqlManager.getInstance(getApplicationContext());

        // The lookup runs after SqlManager.getInstance(context) above, using whatever id the
        // shared object holds, including 0 after a reset.
        ClaimModel claimModel = ClaimDao.getClaimByKey(sharedDataObject.selectedClaimId);

        // If no claim is found, the label keeps whatever text the layout gave it.
        if(claimModel != null) {
            // reportNo goes through nullToStr before being appended to the fixed prefix literal.
            mReportNoLabel.setText("เลขรับแจ้งเคลม. " + Utilities.nullToStr(claimModel.reportNo));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // getSupportActionBar is null when the theme has no action bar, so this line depends on
        // the theme providing one.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.page_claim_save_completed));
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font attribute to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPause() {
        super.onPause();
        SqlManager.getInstance().close();
    }

    @OnClick(R.id.back_to_main_button)
    public void backToMainButtonDidClicked(){
        // Clears the same shared selection as the edit-completed screen, so the next screen starts
        // with no claim, photo header or photo position chosen.
        sharedDataObject.selectedClaimId = 0;
        sharedDataObject.selectedClaimPhotoHeaderId = 0;
        sharedDataObject.selectedPhotoItemPosition = 0;
        sharedDataObject.hParameter.clear();

        finish();
    }
}
