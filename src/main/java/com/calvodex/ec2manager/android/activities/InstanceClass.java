/*
 * Main screen with a left navigation drawer whose entries swap fragments in the content frame.
 * onCreate sets up the views, the drawer toggle, the drawer list and the first DashboardFragment
 * in that order, then loads favorites from file. A drawer click picks a fragment by list position,
 * replaces the content with animation, updates the title and closes the drawer after a short
 * delay. The fragment back stack controls the drawer: while the stack has entries, the drawer is
 * locked closed and the toggle shows up navigation, and popping the last entry unlocks it again.
 * The static currentActivity points to this activity only while it is resumed.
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

public class InstanceClass extends ActionBarActivity implements Serializable, AdapterView.OnItemClickListener, BaseFragment.ActionBarListener {

    /**
     * Set in onResume and cleared in onPause, so getInstance returns null whenever this activity
     * is not in the foreground.
     */
    static Activity currentActivity = null;
    public static ArrayList<ListItem> navDrawerItems;
    String accountId, sKey;
    String t;
    int in = 0, titleId;
    StringBuilder sb = new StringBuilder();
    ListView listView;
    TextView titleView, actionBarText;
    boolean exitPressedOnce = false;
    CustomActionBarToggle actionBarToggle;
    FragmentManager fragmentManager;
    DrawerLayout drawerLayout;
    private String[] mNavTitles;
    NavDrawerListAdapter navDrawerListAdapter = null;


    BaseFragment baseFragment = null;
    /**
     * currentActionBarTitle is the title restored when the drawer closes. It starts as the
     * dashboard string and is updated on each fragment switch.
     */
    String currentActionBarTitle = null, previousActionBarTitle = null;
    int previousPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavTitles = getResources().getStringArray(R.array.dash_items);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        setContentView(R.layout.ins_list_main);
        currentActionBarTitle = getResources().getString(R.string.nav_dashboard);
        // initViews must run before initToggle and insertData, which use drawerLayout and
        // listView.
        initViews();            //initializes Views

        initToggle();
        initActionBar();
        insertData();
        initFragment();

        // A failed favorites read is only printed; the screen still opens.
        try {
            readFavorites();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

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
        mActionBar.setDisplayHomeAsUpEnabled(true); // show or hide the default home button
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    private void initToggle() {
        actionBarToggle = new CustomActionBarToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name);
        actionBarToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(actionBarToggle);
        // This listener updates the drawer indicator and lock on every back-stack change;
        // onDestroy removes it.
        getSupportFragmentManager().addOnBackStackChangedListener(mOnBackStackChangedListener);
    }

    private void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        listView = (ListView) findViewById(R.id.left_drawer);
        listView.setOnItemClickListener(this);
        fragmentManager = getSupportFragmentManager();
    }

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
        // drawerOpen is true when the drawer list is not visible, so menu items show only while
        // the drawer is hidden.
        boolean drawerOpen = !drawerLayout.isDrawerVisible(listView);
        hideMenuItems(menu, drawerOpen);
        return super.onPrepareOptionsMenu(menu);
    }

    private void hideMenuItems(Menu menu, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            menuItem.setVisible(visible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home tap to open or close the drawer; other items fall through
        // to the default handling.
        if (actionBarToggle.onOptionsItemSelected(item)) {
            return true;
        }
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
        // navDrawerItems is set to a new empty list; the entries that are shown go into dataList
        // and the adapter.
        navDrawerItems = new ArrayList<ListItem>();
        // Insertion order fixes the positions onItemClick switches on: 0 dashboard, 1 monitor
        // instances, 2 favorites, 3 alarms, 4 settings, 5 account, 6 rate us, 7 more.
        ArrayList<ListItem> dataList = new ArrayList<ListItem>();
        dataList.add(new ListItem(getString(R.string.nav_dashboard), R.drawable.ic_dash_dashboard));
        dataList.add(new ListItem(getString(R.string.nav_monitor_instances), R.drawable.ic_dash_monitor_instances));
        dataList.add(new ListItem(getString(R.string.nav_favorites), R.drawable.ic_dash_favorite));
        dataList.add(new ListItem(getString(R.string.nav_alarms), R.drawable.ic_dash_alarms));
        // The settings entry is built without an icon.
        dataList.add(new ListItem(getString(R.string.nav_settings)));
        dataList.add(new ListItem(getString(R.string.nav_account), R.drawable.ic_dash_account));
        dataList.add(new ListItem(getString(R.string.nav_rate_us), R.drawable.ic_dash_rate_us));
        dataList.add(new ListItem(getString(R.string.nav_more), R.drawable.ic_dash_more));

        navDrawerListAdapter = new NavDrawerListAdapter(getApplicationContext(), dataList);
        // Row 0 is highlighted first to match the DashboardFragment that initFragment installs.
        navDrawerListAdapter.setSelectedItem(0);
        listView.setAdapter(navDrawerListAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 4 leaves baseFragment unchanged. Position 6 opens a store page in a browser
        // through ACTION_VIEW and creates no fragment.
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
                String url = "https://play.google.com/store/apps/details?id=com.calvodex.ec2.android";
                Uri uriUrl = Uri.parse(url);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
                break;
            case 7:
                baseFragment = new ShareFragment();
                break;
        }

        // The selection is marked even for positions 4 and 6, which then skip the switch below.
        navDrawerListAdapter.setSelectedItem(position);

        // For example, position 2 installs FavoritesFragment, sets the title to dash_items[2] and
        // checks row 2, so dash_items needs an entry at each index that is switched.
        if(position != 4 && position != 6){
            switchFragment(baseFragment);
            currentActionBarTitle = mNavTitles[position];
            getSupportActionBar().setTitle(mNavTitles[position]);
            listView.setItemChecked(position, true);
            // Runs the committed replace now instead of on a later pass of the main loop.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    private void switchFragment(BaseFragment baseFragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.slide_enter, R.anim.slide_exit);
        ft.replace(R.id.content_frame, baseFragment);
        // commitAllowingStateLoss lets the replace proceed even after state is saved, and the
        // change is lost if the activity is later restored. The listener is set before
        // onItemClick's executePendingTransactions runs the transaction.
        ft.commitAllowingStateLoss();
        baseFragment.setActionBarListener(this);
        closeDrawer();
    }

    /**
     * Switches to list navigation with the title hidden and rebuilds the menu. onDrawerClosed then
     * calls setActionBarTitle, which puts standard mode and the title back.
     */
    private void setActionBarNavigationList() {
        supportInvalidateOptionsMenu();
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    }

    private void closeSearchView() {
        //Close opened searchviews
        if (baseFragment != null) {
            // Only AlarmFragment and DashboardFragment search views are handled; any other
            // fragment type is left alone.
            if (baseFragment instanceof AlarmFragment && ((AlarmFragment) baseFragment).isSearchViewOpened()) {
                ((AlarmFragment) baseFragment).closeSearchView();
                ((AlarmFragment) baseFragment).hideSoftInput();
            } else if (baseFragment instanceof DashboardFragment && ((DashboardFragment) baseFragment).isSearchViewOpened()) {
                ((DashboardFragment) baseFragment).closeSearchView();
                ((DashboardFragment) baseFragment).hideSoftInput();
            }
        }
    }

    /**
     * Standard navigation and a visible title are restored before the text is set, which undoes
     * setActionBarNavigationList.
     */
    public void setActionBarTitle(String t) {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(t);
    }

    public class CustomActionBarToggle extends ActionBarDrawerToggle {

        public CustomActionBarToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            // The order matters: setActionBarTitle runs after setActionBarNavigationList and
            // resets the mode to standard, so the result is the stored title in standard mode.
            setActionBarNavigationList();
            setActionBarTitle(currentActionBarTitle);
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            // While the drawer is open, the bar shows the app name and the menu is rebuilt, so
            // onPrepareOptionsMenu hides its items. Any open search view is closed along with the
            // keyboard.
            setActionBarTitle(getResources().getString(R.string.app_display_name));
            supportInvalidateOptionsMenu();
           closeSearchView();
        }
    }

    private void unLockDrawer() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void setActionBarTitle(String title, boolean isDrawerIndicatorEnabled, boolean isHomeAsUpEnabled) {
        // Only the drawer indicator flag is applied; the title and home-as-up arguments are not
        // read. The null check covers calls made before initToggle.
        if (actionBarToggle != null) {
            actionBarToggle.setDrawerIndicatorEnabled(isDrawerIndicatorEnabled);
       }
    }

    @Override
    public void onBackPressed() {
        // With an empty back stack, an open drawer is closed first. Otherwise, below API 14, an
        // open search view is closed instead. Otherwise the task goes to the background.
        int count = fragmentManager.getBackStackEntryCount();
        if (count == 0) {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
            else {
                if (baseFragment != null && Build.VERSION.SDK_INT < 14) {
                    if (baseFragment instanceof AlarmFragment && ((AlarmFragment) baseFragment).isSearchViewOpened()) {
                        ((AlarmFragment) baseFragment).closeSearchView();
                        return;
                    } else if (baseFragment instanceof DashboardFragment && ((DashboardFragment) baseFragment).isSearchViewOpened()) {
                        ((DashboardFragment) baseFragment).closeSearchView();
                        return;
                    }
                }
                // moveTaskToBack(true) sends the task behind other apps without finishing this
                // activity.
                moveTaskToBack(true);
            }
        } else {
            if (count >= 1) {
                // Exactly one entry means super.onBackPressed will empty the stack, so the drawer
                // is unlocked ahead of the pop.
                if (count == 1) {
                    unLockDrawer();
                }
            }
            super.onBackPressed();
        }
    }

    /**
     * Locks the drawer closed, the same as lockDrawer but callable from outside. It cannot be
     * swiped open until something unlocks it.
     */
    public void hideDrawer() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private void closeDrawer() {
        // The Handler binds to the calling thread's looper, and the drawer closes 60 ms after the
        // click.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeDrawer(listView);
            }
        }, 60);
    }

    private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            setActionBarIcon();
        }
    };

    @Override
    public boolean onSupportNavigateUp() {
        boolean result = true;
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            super.onBackPressed();
            // count is read before the pop, so count == 1 means the stack is now empty and the
            // drawer indicator comes back; larger counts keep the up arrow.
            actionBarToggle.setDrawerIndicatorEnabled(count == 1);
            if (count == 1) {
                unLockDrawer();
            }
        } else {
            result =  super.onSupportNavigateUp();
        }
        return result;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs after restore so the indicator matches whether the drawer is open.
        actionBarToggle.syncState();
    }

    private void setActionBarIcon() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // The indicator shows only when the stack is empty, and any entry locks the drawer closed.
        // Unlocking is not done here but in onBackPressed and onSupportNavigateUp.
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

    public double convertDpToPixels(double dp) {
        float scale = getResources().getDisplayMetrics().density;
        // Same rounding: 3 dp at density 2.75 is 8.25, plus 0.5 gives 8.75, truncated to 8.
        int pixels = (int) (dp * scale + 0.5);
        return pixels;
    }

    public boolean isDraweropen(){
        // Requires initViews to have run, since drawerLayout is used without a null check.
        return drawerLayout.isDrawerOpen(Gravity.LEFT);
    }
}
