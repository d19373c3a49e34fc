/*
 * Hosts the app's main screen: a navigation drawer whose list picks which fragment fills the
 * content frame, plus the action-bar toggle that opens and closes the drawer. onCreate wires
 * views, toggle, action bar, drawer items and the starting dashboard fragment in a fixed order,
 * then loads favorites from file. Drawer clicks replace the fragment and retitle the bar, and the
 * fragment back stack decides whether the toggle shows the drawer icon or an up arrow. While the
 * stack is non-empty the drawer is locked closed, and back or up unlocks it when the last entry is
 * popped. The static currentActivity is non-null only while this activity is resumed.
 */
package com.calvodex.ec2manager.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.android.Fragments.AboutFragment;
import com.calvodex.ec2manager.android.Fragments.Account;
import com.calvodex.ec2manager.android.Fragments.AlarmFragment;
import com.calvodex.ec2manager.android.Fragments.BaseFragment;
import com.calvodex.ec2manager.android.Fragments.DashboardFragment;
import com.calvodex.ec2manager.android.Fragments.FavoritesFragment;
import com.calvodex.ec2manager.android.Fragments.InstancesFragment;
import com.calvodex.ec2manager.android.Fragments.ShareFragment;
import com.calvodex.ec2manager.android.adapters.NavDrawerListAdapter;
import com.calvodex.ec2manager.android.modal.ListItem;
import com.calvodex.ec2manager.android.utils.FavoriteFileutil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class NavigationBaseActivity extends ActionBarActivity implements Serializable, AdapterView.OnItemClickListener, BaseFragment.ActionBarListener {
    TextView actionBarText;
    public static ArrayList<ListItem> navDrawerItems;
    /**
     * Set in onResume and cleared in onPause, so callers of getInstance get null whenever the
     * activity is paused or not yet resumed.
     */
    static Activity currentActivity = null;
    int index = 0;
    StringBuilder stringBuilder = new StringBuilder();
    boolean exitPressedOnce = false;
    NavDrawerListAdapter navDrawerListAdapter = null;
    BaseFragment baseFragment = null;
    String currentActionBarTitle = null;
    String previousActionBarTitle = null;
    int previousPosition = 0;
    /**
     * Fetch flags live on the activity so they outlast fragment replacement; they are not written
     * to the Bundle, so a recreated activity starts with them false.
     */
    boolean initDataFetched = false;
    boolean initAlarmsFetched = false;
    DrawerLayout drawerLayout;
    private String mNavTitles[];
    ListView listView;
    CustomActionBarToggle actionBarToggle;
    /**
     * Keeps the drawer icon and drawer lock in step with back-stack depth on every push or pop;
     * removed again in onDestroy.
     */
    private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            setActionBarIcon();
        }
    };
    FragmentManager fragmentManager;
    String title, accountId, secretKey;
    TextView textView;
    int titleId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drawer titles are looked up by click position in onItemClick, so this array must follow
        // the same order as the items built in insertData.
        mNavTitles = getResources().getStringArray(R.array.dash_items);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        setContentView(R.layout.ins_list_main);
        currentActionBarTitle = getResources().getString(R.string.nav_dashboard);
        // initViews must run first: initToggle needs drawerLayout, and insertData needs listView.
        initViews();
        initToggle();
        initActionBar();
        insertData();
        initFragment();
        try {
            // A failed read is only logged, so the screen still opens without stored favorites.
            readFavorites();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*Read favorites from file*/
    private void readFavorites() throws IOException {
        FavoriteFileutil favFileUtil = new FavoriteFileutil(this);
        favFileUtil.readFromFile();
    }


    public static Activity getInstance() {
        return currentActivity;
    }

    private void initActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    private void initToggle() {
        // Both content-description strings are the app name, so opening and closing are announced
        // the same way.
        actionBarToggle = new CustomActionBarToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name);
        actionBarToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(actionBarToggle);
        getSupportFragmentManager().addOnBackStackChangedListener(mOnBackStackChangedListener);
    }

    private void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        listView = (ListView) findViewById(R.id.left_drawer);
        listView.setOnItemClickListener(this);
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * The first dashboard is not added to the back stack, so the stack starts empty and the drawer
     * indicator stays enabled.
     */
    private void initFragment() {
        baseFragment = new DashboardFragment();
        baseFragment.setActionBarListener(this);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, baseFragment).commit();
    }

    public static ArrayList<ListItem> getnavDrawerItems() {
        return navDrawerItems;
    }

    @Override
    protected void onPause() {
        super.onPause();
        currentActivity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        getSupportFragmentManager().removeOnBackStackChangedListener(mOnBackStackChangedListener);
        super.onDestroy();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // While the drawer is visible every menu item is hidden. The toggle calls
        // supportInvalidateOptionsMenu on open and close, which re-runs this check.
        hideMenuItems(menu, !drawerLayout.isDrawerVisible(listView));
        return super.onPrepareOptionsMenu(menu);
    }

    private void hideMenuItems(Menu menu, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mnu = menu.getItem(i);
            mnu.setVisible(visible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Lets the toggle consume taps on the home icon so they open or close the drawer; other
        // items fall through to the default handling.
        if (actionBarToggle.onOptionsItemSelected(item)) return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.region_menu, menu);
        restoreActionBar();
        return super.onCreateOptionsMenu(menu);
    }

    private void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    private void insertData() {
        navDrawerItems = new ArrayList<>();
        ArrayList<ListItem> dataList = new ArrayList<>();
        dataList.add(new ListItem(getString(R.string.nav_dashboard), R.drawable.ic_dash_dashboard));
        dataList.add(new ListItem(getString(R.string.nav_monitor_instances), R.drawable.ic_dash_monitor_instances));
        dataList.add(new ListItem(getString(R.string.nav_favorites), R.drawable.ic_dash_favorite));
        dataList.add(new ListItem(getString(R.string.nav_alarms), R.drawable.ic_dash_alarms));
        // Added without an icon; this is position 4, which onItemClick treats as a non-navigating
        // entry.
        dataList.add(new ListItem(getString(R.string.nav_settings)));
        dataList.add(new ListItem(getString(R.string.nav_account), R.drawable.ic_dash_account));
        dataList.add(new ListItem(getString(R.string.nav_rate_us), R.drawable.ic_dash_rate_us));
        dataList.add(new ListItem(getString(R.string.nav_about), R.drawable.ic_dash_about));
        dataList.add(new ListItem(getString(R.string.nav_more), R.drawable.ic_dash_more));
        navDrawerListAdapter = new NavDrawerListAdapter(getApplicationContext(), dataList);
        // Highlights the dashboard row to match the fragment shown by initFragment.
        navDrawerListAdapter.setSelectedItem(0);
        listView.setAdapter(navDrawerListAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Positions follow the order of items added in insertData.
        switch (position) {
            case 0:
                baseFragment = new DashboardFragment();
                break;
            case 1:
                baseFragment = new InstancesFragment();
                break;
            case 2:
                baseFragment = new FavoritesFragment();
                break;
            case 3:
                baseFragment = new AlarmFragment();
                break;
            case 5:
                baseFragment = new Account();
                break;
            case 6:
                // Opens the app's store page in a browser instead of swapping fragments; position
                // 6 is therefore skipped below.
                String url = "https://play.google.com/store/apps/details?id=com.calvodex.ec2manager";
                Uri uriUrl = Uri.parse(url);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
                break;
            case 7:
                baseFragment = new AboutFragment();
                break;
            case 8:
                baseFragment = new ShareFragment();
                break;
            default:
                break;
        }

        navDrawerListAdapter.setSelectedItem(position);


        // Positions 4 and 6 do not swap the fragment or change the title.
        if (position != 4 && position != 6) {
            /*Show the selected fragment and dismiss navigation drawer*/
            switchFragment(baseFragment);
            currentActionBarTitle = mNavTitles[position];
            getSupportActionBar().setTitle(mNavTitles[position]);
            listView.setItemChecked(position, true);
            // Runs the replace committed in switchFragment at once rather than waiting for the
            // next main-thread pass.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    private void switchFragment(BaseFragment fragment) {
        // The replace is not added to the back stack, so drawer navigation keeps the stack count
        // at zero and back from here leaves the task rather than returning to the previous item.
        // commitAllowingStateLoss lets the commit go through even after the state has been saved.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.commitAllowingStateLoss();
        // Registers the activity as the listener so the new fragment can call the three-argument
        // setActionBarTitle.
        fragment.setActionBarListener(this);
        closeDrawer();
    }


    /**
     * Refreshes the menu, hides the title and switches the bar to list navigation mode. In
     * onDrawerClosed, setActionBarTitle runs straight after this and puts the bar back in standard
     * mode with a title.
     */
    private void setActionBarNavigationList() {
        supportInvalidateOptionsMenu();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    }

    /**
     * Called when the drawer opens, so a search field left open in the alarm or dashboard fragment
     * is closed and the keyboard hidden. Other fragment types and a null fragment are left alone.
     */
    private void closeSearchView() {
        if (null != baseFragment) {
            if (baseFragment instanceof AlarmFragment) {
                if (((AlarmFragment) baseFragment).isSearchViewOpened()) {
                    ((AlarmFragment) baseFragment).closeSearchView();
                    ((AlarmFragment) baseFragment).hideSoftInput();
                }
            } else if (baseFragment instanceof DashboardFragment) {
                if (((DashboardFragment) baseFragment).isSearchViewOpened()) {
                    ((DashboardFragment) baseFragment).closeSearchView();
                    ((DashboardFragment) baseFragment).hideSoftInput();
                }
            }
        }
    }


    /**
     * Used by the toggle to put back the current screen title after the drawer closes, or to show
     * the app name while it is open.
     */
    public void setActionBarTitle(String actionBarTitle) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(actionBarTitle);

    }


    private void unLockDrawer() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void setActionBarTitle(String title, boolean isDrawerIndicatorEnabled, boolean isHomeAsUpEnabled) {
        if (actionBarToggle != null) {
            actionBarToggle.setDrawerIndicatorEnabled(isDrawerIndicatorEnabled);
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling depends on stack depth. At zero it first closes an open drawer, then on
        // SDK versions below 14 closes an open search view, and otherwise sends the task to the
        // background instead of finishing the activity.
        int count = fragmentManager.getBackStackEntryCount();
        if (count == 0) {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                if (baseFragment != null && Build.VERSION.SDK_INT < 14) {
                    if (baseFragment instanceof AlarmFragment && ((AlarmFragment) baseFragment).isSearchViewOpened()) {
                        ((AlarmFragment) baseFragment).closeSearchView();
                        return;
                    }
                    if (baseFragment instanceof DashboardFragment && ((DashboardFragment) baseFragment).isSearchViewOpened()) {
                        ((DashboardFragment) baseFragment).closeSearchView();
                        return;
                    }
                }
                moveTaskToBack(true);
            }

        } else {
            // Exactly one entry means this pop empties the stack, so the drawer is unlocked first;
            // deeper stacks stay locked.
            if (count >= 1) {
                if (count == 1) {
                    unLockDrawer();
                }
            }
            super.onBackPressed();

        }
    }

    /**
     * Has the same effect as lockDrawer but is public for outside callers.
     */
    public void hideDrawer() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Closing is posted 60 ms later on a main-thread Handler rather than done at once; the
     * fragment replace committed just before this runs first.
     */
    private void closeDrawer() {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeDrawer(listView);
            }
        }, 60);
    }


    @Override
    public boolean onSupportNavigateUp() {

        boolean result = true;
        // count is read before popping, so a value of 1 means the stack is now empty: the drawer
        // icon comes back and the drawer is unlocked.
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            super.onBackPressed();
            actionBarToggle.setDrawerIndicatorEnabled(count == 1);
            if (count == 1) {
                unLockDrawer();
            }
        } else {
            // With an empty stack, up navigation gets the default behaviour.
            result = super.onSupportNavigateUp();
        }
        return result;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer's open or closed state after the activity has been
        // set up.
        actionBarToggle.syncState();
    }

    /**
     * Shows the drawer icon only when the stack is empty and locks the drawer when it is not.
     * Unlocking happens only in onBackPressed and onSupportNavigateUp.
     */
    private void setActionBarIcon() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        actionBarToggle.setDrawerIndicatorEnabled(count == 0);
        if (count > 0) {
            lockDrawer();
        }
    }

    private void lockDrawer() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }


    /**
     * Converts dp to whole pixels by adding 0.5 before truncating, which rounds half up for
     * positive values. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 pixels. The
     * result is returned as a double even though it holds an int.
     */
    public double convertDpToPixels(double dp) {
        float scale = getResources().getDisplayMetrics().density;
        int pixels = (int) (dp * scale + 0.5f);
        return pixels;
    }

    public boolean isDraweropen() {
        // Assumes drawerLayout is set, which initViews does in onCreate.
        return drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    public boolean isInitDataFetched() {
        return initDataFetched;
    }

    public void setInitDataFetched(boolean dataObtained) {
        this.initDataFetched = dataObtained;
    }

    public boolean isInitAlarmFetched() {
        return initAlarmsFetched;
    }

    public void setInitAlarmFetched(boolean alarmFetched) {
        this.initAlarmsFetched = alarmFetched;
    }


    /*---------------------------------Custom Action bar toggle------------------------------------------*/


    public class CustomActionBarToggle extends ActionBarDrawerToggle {

        public CustomActionBarToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
            // Runs first so that the call after it puts the bar back in standard mode with the
            // title of the current screen.
            setActionBarNavigationList();
            setActionBarTitle(currentActionBarTitle);
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            // The open drawer shows the app's display name. The screen title is kept in
            // currentActionBarTitle and restored on close.
            setActionBarTitle(getResources().getString(R.string.app_display_name));
            supportInvalidateOptionsMenu();
            closeSearchView();
        }
    }


}
