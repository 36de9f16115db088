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
import galnenix.com.smk.util.SpeedAppUtil;
import galnenix.com.smk.util.Utilities;

/**
 * The drawer menu of MainActivity. A row's position is the number passed to
 * onNavigationDrawerItemSelected, so the rows follow MainActivity's switch (see getMenuItems).
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the host activity, which shows the page for a tapped row.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /** Opens an activity instead of a page, so it is not kept as the selected row. */
    private static final int POSITION_NEW_CLAIM = 2;

    private NavigationDrawerCallbacks mCallbacks;
    public ActionBarDrawerToggle mDrawerToggle;
    DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    private String[] mMenuItems;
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
        // Shows the policy list, or the page selected before the activity was recreated.
        selectItem(mCurrentSelectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        mDrawerListView.setAdapter(new DrawerListAdapter(getActivity(), R.layout.navigation_drawer_list_item, mMenuItems));
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return mDrawerListView;
    }

    /**
     * The rows in MainActivity.onNavigationDrawerItemSelected order: the index is the position it
     * receives. Row 0 is the signed-in user and the last row is log out; a new row needs its case
     * there.
     */
    private String[] getMenuItems() {
        SharedDataObject sharedDataObject = (SharedDataObject) getActivity().getApplicationContext();
        String userName = (Utilities.nullToStr(sharedDataObject.firstName) + " " + Utilities.nullToStr(sharedDataObject.lastName)).trim();
        if ("".equals(userName)) {
            userName = Utilities.nullToStr(sharedDataObject.loginUsername);
        }
        return new String[] {
            userName,
            SpeedAppUtil.getMenuDescByCode(Config.MENU_MY_INSURANCE_ID),
            SpeedAppUtil.getMenuDescByCode(Config.MENU_NEW_CLAIM_ACCIDENT_ID),
            SpeedAppUtil.getMenuDescByCode(Config.MENU_VIEW_CLAIM_ACCIDENT_ID),
            SpeedAppUtil.getMenuDescByCode(Config.MENU_DAMAGE_LIST_ID),
            getString(R.string.page_network_search),
            SpeedAppUtil.getMenuDescByCode(Config.MENU_LOGOUT_ID)
        };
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
        if (position != 0 && position != POSITION_NEW_CLAIM && position != mMenuItems.length - 1) {
            mCurrentSelectedPosition = position;
        }
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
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
