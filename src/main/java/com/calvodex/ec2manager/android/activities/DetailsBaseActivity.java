/*
 * Shows a swiped detail view for one InstanceDetails object and keeps that object refreshed
 * through the Metrics service. onCreate reads the object from the launching intent's "object"
 * extra and installs a SwipeMainFragment. onStart registers a local broadcast receiver and starts
 * the service with that object; onStop unregisters the receiver and stops the service. Each
 * broadcast carries a replacement object plus a load code, which the receiver stores in obj and
 * passes to the fragment, so getData and sendIntent return the latest received copy. Up and home
 * presses pop the fragment back stack before falling back to normal up navigation.
 */
package com.calvodex.ec2manager.android.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.android.Fragments.BaseFragment;
import com.calvodex.ec2manager.android.Fragments.SwipeMainFragment;
import com.calvodex.ec2manager.android.modal.InstanceDetails;

public class DetailsBaseActivity extends ActionBarActivity implements BaseFragment.ActionBarListener {

    static Activity currentActivity = null;

    BaseFragment baseFragment;

    /**
     * Load codes shared with the broadcast and fragment side; this class itself reads only LOAD.
     */
    static final int LOAD = 0, UPDATE = 1, LOAD_DRAWER = 2, REFRESH = 3, SHOW_REFRESH = 10, HIDE_REFRESH = 11;

    private Intent metricsIntent;

    InstanceDetails obj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        getSupportActionBar().setElevation(0);


        setContentView(R.layout.swipe_activity);
        initActionBar();
        metricsIntent = new Intent(getApplicationContext(), Metrics.class);
        // getExtras() must be non-null and hold an InstanceDetails under "object", or this line
        // throws. This copy is what fetchData sends to the service until a broadcast replaces it.
        obj = (InstanceDetails) getIntent().getExtras().getSerializable("object");
        initFragment();
    }

    private void initActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true); // show or hide the default home button
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    private void initFragment() {
        baseFragment = new SwipeMainFragment();
        baseFragment.setActionBarListener(this);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.swipe_content_frame, baseFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered before fetchData starts the service, so broadcasts sent in
        // response reach this activity; local broadcasts stay inside this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(Metrics.BROADCAST_ACTION));
        fetchData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void fetchData() {
            Bundle bundle = new Bundle();
            bundle.putSerializable("object", obj);
            // putExtras merges into the one reused intent, so each call overwrites "object" with
            // the current obj; this path always sends refresh as false.
            metricsIntent.putExtras(bundle);
            metricsIntent.putExtra("refresh", false);
            startService(metricsIntent);
    }

    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "loadInfo" extra reads as LOAD.
            int loadStart = intent.getIntExtra("loadInfo", LOAD);
            // The received object replaces obj, so later fetchData and getData calls use it. The
            // cast of baseFragment holds because initFragment only installs a SwipeMainFragment.
            obj = (InstanceDetails) intent.getExtras().getSerializable("object");
            ((SwipeMainFragment)baseFragment).onReceive(obj , loadStart);
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // onStart calls fetchData again, so the service runs again when the screen comes back.
        stopService(metricsIntent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        boolean result;
        // With back-stack entries a fragment is popped instead of leaving the activity, and the
        // result is true.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            super.onBackPressed();
            result = true;
        } else {
            result = super.onSupportNavigateUp();
        }
        return result;
    }

    public double convertDpToPixels(double dp){
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel: 7 dp at
        // density 1.5 is 10.5, plus 0.5 gives 11.0, stored as 11. The int is then widened to
        // double on return.
        int pixels = (int) (dp * scale + 0.5);
        return pixels;
    }

    /**
     * Returns the same value as getData: the object last received, or the one read at creation.
     */
    public InstanceDetails sendIntent(){
        return obj;
    }

    public void updateFragments(boolean reDraw) {
        ((SwipeMainFragment)baseFragment).updateFragments(reDraw);

    }

    public InstanceDetails getData() {
        return obj;
    }

    @Override
    public void setActionBarTitle(String title, boolean isDrawerIndicatorEnabled, boolean isHomeAsUpEnabled) {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The result of onSupportNavigateUp is ignored, so a home tap is always reported
                // as handled.
                onSupportNavigateUp();
                result = true;
                break;

            default :
                result =super.onOptionsItemSelected(item);
        }
        return result;
    }
}
