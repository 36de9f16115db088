/*
 * Shows a completion layout whose back-to-main button clears the claim selection held in the
 * shared data object and then finishes the screen. onCreate binds the layout, sets the default
 * font and opens the SqlManager singleton. onResume titles the action bar without an up arrow, and
 * onPause closes SqlManager again.
 */
package galnenix.com.smk.speedapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.util.SqlManager;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ClaimEditAccidentCompletedActivity extends AppCompatActivity {

    SharedDataObject sharedDataObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_claim_edit_accident_completed);
        ButterKnife.bind(this);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/text.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Assumes the application class is SharedDataObject; with any other class this cast
        // throws.
        sharedDataObject = (SharedDataObject)getApplicationContext();
        SqlManager.getInstance(getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // getSupportActionBar returns null when the theme has no action bar, which would make the
        // next line throw.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.page_claim_edit_completed));
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPause() {
        super.onPause();
        SqlManager.getInstance().close();
    }

    @OnClick(R.id.back_to_main_button)
    public void backToMainButtonDidClicked(){
        // Zeroing the selected claim, photo header and photo position and emptying hParameter
        // leaves no claim selection for whatever reads the shared object next.
        sharedDataObject.selectedClaimId = 0;
        sharedDataObject.selectedClaimPhotoHeaderId = 0;
        sharedDataObject.selectedPhotoItemPosition = 0;
        sharedDataObject.hParameter.clear();

        finish();
    }

}
