/*
 * Lists the current customer's insurance policies and sends taps and menu actions to other
 * screens. onCreateView inflates the layout, binds the list view, attaches an adapter to the
 * policyArray list and installs the row click listener. onResume re-enables the drawer indicator,
 * turns on the options menu and calls refreshView. refreshView refills that same list from
 * CustomerDao for the customer id held in the application-wide SharedDataObject. Tapping a row
 * records its insurance id and opens the detail fragment; the add item opens an add-new fragment
 * and the delete item starts InsuranceEditActivity.
 */
package galnenix.com.smk.speedapp.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.InsuranceEditActivity;
import galnenix.com.smk.speedapp.MainActivity;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.dao.CustomerDao;
import galnenix.com.smk.speedapp.fragment.adapter.MyClaimAdapter;
import galnenix.com.smk.speedapp.model.user.CustomerInsuranceModel;
import galnenix.com.smk.util.SqlManager;

import java.util.ArrayList;

public class PolicyViewListFragment extends Fragment {

    SharedDataObject sharedDataObject;
    ProgressDialog progressDialog;

    private View contentView;
    boolean isEditingMode;
    MainActivity mainActivity;
    /**
     * Assigned by ButterKnife.bind in onCreateView and null before that call.
     */
    @BindView(R.id.listview_mypolicy)ListView myPolicyListView;
    MyClaimAdapter.MyPolicyAdapter myPolicyAdapter;
    /**
     * The adapter holds this exact list instance, so refreshView clears and refills it in place;
     * assigning a new list here would leave the adapter showing the old rows.
     */
    ArrayList<CustomerInsuranceModel> policyArray;

    public PolicyViewListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentView = inflater.inflate(R.layout.policy_list_fragment, container, false);
        ButterKnife.bind(this, contentView);


        SqlManager.getInstance(getActivity());
        // The cast only succeeds when the app's Application class is SharedDataObject; the list
        // screen reads customerId from it and writes the selected insurance id to it.
        sharedDataObject = (SharedDataObject) getActivity().getApplicationContext();
        sharedDataObject.loadLocalData();
        mainActivity = (MainActivity) getActivity();
        mainActivity.setActionBarTitle(this.getString(R.string.page_insurance_list));

        policyArray = new ArrayList<CustomerInsuranceModel>();
        isEditingMode = false;
        // The list starts empty; rows first appear when onResume calls refreshView.
        myPolicyAdapter = new MyClaimAdapter.MyPolicyAdapter(this, policyArray);
        myPolicyListView.setAdapter(myPolicyAdapter);
        myPolicyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // These guards ignore a tap whose position no longer maps to an entry, e.g.
                // position 3 when the list holds 3 policies.
                if (policyArray == null) return;
                if (policyArray.size() <= position) return;
                CustomerInsuranceModel obj = policyArray.get(position);
                if (obj == null) return;
                // The selection is stored for the detail screen, which the tap then opens.
                sharedDataObject.selectedInsuranceId = obj.insuranceId;
                // Adding the replace to the back stack lets Back return to this list, whose
                // onResume then reloads the rows.
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_left, R.animator.slide_out_right, R.animator.slide_in_right).replace(R.id.container, new PolicyViewDetailFragment())
                        .addToBackStack("BACK_STACK").commit();
            }
        });

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).mNavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(true);
        // Without this call the fragment would not be asked for its menu, so the add and delete
        // items would not appear.
        this.setHasOptionsMenu(true);

        this.refreshView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first removes items already placed by the activity or other fragments, so only
        // this screen's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_mypolicy, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        MainActivity activity = (MainActivity) getActivity();
        int id = item.getItemId();
        if (id == R.id.action_add) {
            InsuranceAddNewFragment insuranceAddNewFragment = new InsuranceAddNewFragment();
            FragmentManager fm = activity.getFragmentManager();
            fm.beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_left, R.animator.slide_out_right, R.animator.slide_in_right).replace(R.id.container, insuranceAddNewFragment)
                    .addToBackStack("BACK_STACK").commit();
            // Runs the queued replace at once instead of waiting for the main thread to process
            // it.
            getFragmentManager().executePendingTransactions();
            return true;
        }
        if (id == R.id.action_delete) {
            Intent intent = new Intent(activity, InsuranceEditActivity.class);
            activity.startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    public void refreshView() {

        SharedDataObject sharedDataObject = (SharedDataObject) getActivity().getApplicationContext();

        policyArray.clear();

        // The policies are fetched again on every call, so edits made on other screens appear when
        // this screen resumes.
        CustomerInsuranceModel[] items = CustomerDao.getInsurancesByCustomerId(sharedDataObject.customerId);
        for ( int i = 0 ; i < items.length ; i ++ ) {
            CustomerInsuranceModel insuranceModel = items[i];
            policyArray.add(insuranceModel);
        }

        // The adapter is only notified when it exists, because refreshView is public and could run
        // before onCreateView has set it.
        if (myPolicyAdapter != null) {
            myPolicyAdapter.notifyDataSetChanged();
        }
    }




}
