package galnenix.com.smk.speedapp;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.model.misc.AppSetupModel;
import galnenix.com.smk.util.SpeedAppUtil;
import galnenix.com.smk.util.Utilities;

import java.util.ArrayList;

/**
 * The drawer menu of MainActivity. Each row passes its position in MainActivity's switch to
 * onNavigationDrawerItemSelected (see getMenuItems).
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the host activity, which shows the page for a tapped row.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /** New claim opens an activity and log out a dialog instead of a page, so neither stays selected. */
    private static final int POSITION_NEW_CLAIM = 2;
    private static final int POSITION_LOG_OUT = 6;

    private NavigationDrawerCallbacks mCallbacks;
    public ActionBarDrawerToggle mDrawerToggle;
    DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    private String[] mMenuItems;
    private int[] mPositions;
    private int mCurrentSelectedPosition = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        mMenuItems = getMenuItems();
        setHasOptionsMenu(true);
        // Shows the policy list, or the page selected before the activity was recreated; when the
        // app setup hides that row, the first row that shows a page.
        for (int row = 0; rowOf(mCurrentSelectedPosition) < 0; row++) {
            if (showsPage(mPositions[row])) {
                mCurrentSelectedPosition = mPositions[row];
            }
        }
        selectItem(mCurrentSelectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(mPositions[position]);
            }
        });
        mDrawerListView.setAdapter(new DrawerListAdapter(getActivity(), R.layout.navigation_drawer_list_item, mMenuItems));
        mDrawerListView.setItemChecked(rowOf(mCurrentSelectedPosition), true);
        return mDrawerListView;
    }

    /**
     * The rows, top to bottom, and in mPositions the position each passes to
     * MainActivity.onNavigationDrawerItemSelected; a new row needs its case there. Row 0 is the
     * signed-in user and the last row is log out. The customer's app setup hides my policies (1),
     * new claim (2), my claims (3), repair orders (4), the renewal row (7) and the car inspection
     * rows (8 to 10) only when it says Config.FLAG_NO.
     */
    private String[] getMenuItems() {
        SharedDataObject sharedDataObject = (SharedDataObject) getActivity().getApplicationContext();
        String userName = (Utilities.nullToStr(sharedDataObject.firstName) + " " + Utilities.nullToStr(sharedDataObject.lastName)).trim();
        if ("".equals(userName)) {
            userName = Utilities.nullToStr(sharedDataObject.loginUsername);
        }
        String[] items = {
            userName,
            SpeedAppUtil.getMenuDescByCode(Config.MENU_MY_INSURANCE_ID),
            SpeedAppUtil.getMenuDescByCode(Config.MENU_NEW_CLAIM_ACCIDENT_ID),
            SpeedAppUtil.getMenuDescByCode(Config.MENU_VIEW_CLAIM_ACCIDENT_ID),
            SpeedAppUtil.getMenuDescByCode(Config.MENU_DAMAGE_LIST_ID),
            getString(R.string.page_network_search),
            SpeedAppUtil.getMenuDescByCode(Config.MENU_POLICY_RENEWAL_ID),
            SpeedAppUtil.getMenuDescByCode(Config.MENU_CAR_INSPECTION_ID),
            getString(R.string.page_car_check_search_notification),
            getString(R.string.page_car_check_view),
            SpeedAppUtil.getMenuDescByCode(Config.MENU_LOGOUT_ID)
        };
        int[] positions = {0, 1, 2, 3, 4, 5, 7, 8, 9, 10, POSITION_LOG_OUT};
        AppSetupModel setup = sharedDataObject.appSetupMod;
        String[] flags = {"", setup.menuMyInsurance, setup.menuNewClaim, setup.menuViewClaim, setup.menuViewDamage, "",
            setup.menuRenewalInsurance, setup.menuCarChecking, setup.menuCarChecking, setup.menuCarChecking, ""};
        ArrayList<String> rows = new ArrayList<>();
        mPositions = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            if (!Config.FLAG_NO.equals(flags[i])) {
                mPositions[rows.size()] = positions[i];
                rows.add(items[i]);
            }
        }
        return rows.toArray(new String[0]);
    }

    /** The row that passes position, or -1 when the app setup hides it. */
    private int rowOf(int position) {
        for (int row = 0; row < mMenuItems.length; row++) {
            if (mPositions[row] == position) {
                return row;
            }
        }
        return -1;
    }

    private static boolean showsPage(int position) {
        return position != 0 && position != POSITION_NEW_CLAIM && position != POSITION_LOG_OUT;
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (isAdded()) {
                    getActivity().invalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (isAdded()) {
                    getActivity().invalidateOptionsMenu();
                }
            }
        };

        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    /**
     * Animates the toggle icon to the back arrow (true) or to the drawer icon (false).
     */
    public void animateToggle(boolean toArrow) {
        if (mDrawerToggle == null) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(mDrawerToggle.getDrawerArrowDrawable().getProgress(), toArrow ? 1f : 0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mDrawerToggle.onDrawerSlide(mDrawerLayout, (Float) animation.getAnimatedValue());
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Closes the drawer and calls back with position. Only rows that show a page stay selected,
     * also across recreation.
     */
    private void selectItem(int position) {
        if (showsPage(position)) {
            mCurrentSelectedPosition = position;
        }
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(rowOf(mCurrentSelectedPosition), true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    /**
     * Home toggles the drawer; while a page turns the drawer indicator off it goes back instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home && mDrawerToggle != null && !mDrawerToggle.isDrawerIndicatorEnabled()) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
