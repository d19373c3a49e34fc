/*
 * Shows the account's CloudWatch alarms in a list that can be narrowed by alarm state, picked from
 * the action bar's list-navigation dropdown, and by text typed into the action bar search view.
 * Both choices are folded into one string, the state keyword, a space, then the search text or a
 * no-search marker, which is handed to the list adapter's Filter. Alarm data comes from the
 * application's shared observer: pull-to-refresh starts a fetch through FetchAlarmsUtil, and
 * update() receives an integer result code and refreshes the list. The instance is retained and
 * its inflated view is cached, so a re-created screen reuses the same views, adapter and selected
 * category.
 */
package com.calvodex.ec2manager.android.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.services.cloudwatch.model.AlarmHistoryItem;
import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.android.activities.NavigationBaseActivity;
import com.calvodex.ec2manager.android.adapters.AlarmActionBarAdapter;
import com.calvodex.ec2manager.android.adapters.AlarmListAdapter;
import com.calvodex.ec2manager.android.modal.CloudWatchAlarmItem;
import com.calvodex.ec2manager.android.utils.EC2Delegate;
import com.calvodex.ec2manager.android.utils.FetchAlarmsUtil;
import com.calvodex.ec2manager.android.utils.NetworkUtil;
import com.calvodex.ec2manager.android.utils.UIUtil;
import com.calvodex.ec2manager.android.views.MySwipeRefreshLayout;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the listener for search expand and collapse, query text, swipe refresh and pulls, and as
 * an Observer of fetch results, so all of these callbacks end up in this one object.
 */
public class AlarmFragment extends BaseFragment implements MenuItemCompat.OnActionExpandListener,
        SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.PullActionListener, Observer {

    /**
     * Inflated once in onCreateView and reused afterwards; null until the first inflation.
     */
    View view = null;
    SearchView searchView = null;
    MenuItem menuItem = null;
    ListView alarmsListView;
    ProgressBar loadProgress;

    /**
     * Last text typed in the search view. It is put back into the view when the menu is rebuilt
     * and set to null when the search collapses.
     */
    String searchQuery = null;
    MySwipeRefreshLayout mySwipeRefreshLayout = null;
    List<CloudWatchAlarmItem> alarmsList;
    EC2Delegate delegate;
    public boolean firstHit;
    ArrayList<String> alarmActions;
    String[] alarmCategories;
    AlarmListAdapter alarmAdapter;
    TextView tvAlarms;
    ActionBar.OnNavigationListener navigationListener;
    ActionBar actionBar;
    AlarmHistoryItem alarmHistoryItem;
    WeakReference<Fragment> weakReference = null;
    private MenuItem mSpinnerItem = null;
    AlarmActionBarAdapter dropDownAdapter = null;
    /**
     * Index of the chosen state category (0 to 3, see setFilter). update() builds its filter from
     * this value rather than from the action bar.
     */
    private int listNavPosition = 0;

    UIUtil uiUtil = UIUtil.INSTANCE;
    boolean isDataReceived = false;
    boolean swipeRefreshEnabled = false;

    /**
     * With retained instance on, the fields survive configuration changes, which the cached view
     * and listNavPosition depend on.
     */
    public AlarmFragment() {
        super();
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Needs actionBar to be set already; initActionBar in onCreateView assigns it.
        outState.putInt("alarmFilter", actionBar.getSelectedNavigationIndex());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Application object must be an EC2Delegate. Its observer holds the fetched alarm list
        // and notifies this fragment.
        delegate = (EC2Delegate) getActivity().getApplication();
        delegate.getObserver().addObserver(this);

        alarmActions = new ArrayList<String>();
        alarmCategories = getResources().getStringArray(R.array.spinner_alarm_data);
        if (alarmAdapter == null)
            alarmAdapter = new AlarmListAdapter(getActivity().getApplicationContext(), this);
        // The dropdown entries are taken in array order, so their positions must match the case
        // numbers in setFilter.
        for (int i = 0; i < alarmCategories.length; i++) {
            alarmActions.add(alarmCategories[i]);
        }
        dropDownAdapter = new AlarmActionBarAdapter(getActivity(), alarmActions);

        navigationListener = new ActionBar.OnNavigationListener() {

            private String filter;

            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {

                filter = null;
                if (alarmAdapter != null) {

                    // Example: position 2 gives "ALARM " followed by the none string, so only the
                    // state filters the list and any typed search text is dropped.
                    filter = setFilter(itemPosition) + " " + getResources().getString(R.string.none);
                    alarmAdapter.getFilter().filter(filter);
                    dropDownAdapter.setCurrentCategory(itemPosition);
                    listNavPosition = itemPosition;
                }
                return false;
            }

        };
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so a screen that is gone gets no more updates.
        delegate.getObserver().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        actionBar = ((NavigationBaseActivity) getActivity()).getSupportActionBar();

        alarmsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe refresh stays enabled only while the first visible row's top is not above
                // the list's top edge. An empty list yields 0 and so keeps refresh enabled.
                int listTop = ((alarmsListView != null) && (alarmsListView.getChildCount() != 0)) ? alarmsListView.getChildAt(0).getTop() : 0;
                mySwipeRefreshLayout.setEnabled((listTop >= 0));
            }
        });

        setListNavigation(actionBar);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        // The first call inflates and wires the views. Later calls reuse the cached view and only
        // switch the action bar back to list mode.
        if (view == null) {

            view = inflater.inflate(R.layout.alarms_list_main, null, false);
            initFragment();
            initActionBar();

            // Before the first alarm fetch the progress bar stays up until update() gets result 1.
            // After it, the delegate's stored list is shown at once.
            if (!((NavigationBaseActivity) getActivity()).isInitAlarmFetched()) {
                loadProgress.setVisibility(View.VISIBLE);
            } else {
                alarmAdapter.setAlarmList(delegate.getObserver().getAlarmList());
                loadProgress.setVisibility(View.GONE);
            }

        } else {
            // The cached view may still be attached to its old container. Android throws if a view
            // that already has a parent is returned, so it is detached first; after a
            // configuration change it has none.
            swipeRefreshEnabled = false;
            getActivity().supportInvalidateOptionsMenu();
            changeActionBarMode();
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
        }

        // Runs on both paths so the reused list view is tied to the retained adapter again.
        alarmsListView.setAdapter(alarmAdapter);
        firstHit = true;
        return view;
    }

    private void changeActionBarMode() {

        // isDrawerOpen() returns true when there is no activity, so nothing changes while
        // detached.
        if (!isDrawerOpen()) {
            if (actionBar == null) {
                actionBar = ((NavigationBaseActivity) getActivity())
                        .getSupportActionBar();
            }
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        }

    }

    /**
     * Must run right after inflation because every lookup goes through view. It also makes this
     * fragment the refresh and pull listener.
     */
    private void initFragment() {

        loadProgress = (ProgressBar) view.findViewById(R.id.progressBar_alarms);
        mySwipeRefreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        uiUtil.setColorSchemeResources(mySwipeRefreshLayout);
        alarmsListView = (ListView) view.findViewById(R.id.list_alarms);
        mySwipeRefreshLayout.setOnRefreshListener(this);
        mySwipeRefreshLayout.setPullActionListener(this);

    }

    /**
     * Shows a plain title at first. List navigation mode is turned on later by setListNavigation
     * and changeActionBarMode.
     */
    private void initActionBar() {

        actionBar = ((NavigationBaseActivity) getActivity()).getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getString(R.string.alarms_actionbar_title));

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        alarmsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switchToDetailsFragment(position);

            }

            private void switchToDetailsFragment(int position) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                // The adapter item has to be Serializable or this cast throws. The details
                // fragment gets it under "alarmObject".
                b.putSerializable("alarmObject", (Serializable) alarmAdapter.getItem(position));
                intent.putExtras(b);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                // add, not replace, leaves this list under the details screen, and the back stack
                // entry lets Back remove the details again.
                transaction.add(R.id.content_frame, new AlarmDetailsFragment(intent));
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.alarm_list_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        addSearchViewListener(searchItem);
        if (!isDrawerOpen()) {
            changeActionBarMode();
        }
    }

    private boolean isDrawerOpen() {
        // A missing activity counts as an open drawer, so callers skip touching the action bar.
        return ((getActivity() == null) ? true : ((NavigationBaseActivity) getActivity()).isDraweropen());
    }

    private void setListNavigation(ActionBar actionBar) {

        if (actionBar == null) {
            actionBar = ((NavigationBaseActivity) getActivity()).getSupportActionBar();
        }
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setDisplayShowTitleEnabled(false);
        // Connects the dropdown to the category listener and then brings back the category last
        // chosen, which the retained instance kept.
        actionBar.setListNavigationCallbacks(dropDownAdapter, navigationListener);
        actionBar.setSelectedNavigationItem(listNavPosition);
        if (mSpinnerItem != null) {
            setUpSpinner(mSpinnerItem);
        }
    }

    private void setUpSpinner(MenuItem item) {

    }

    /**
     * Maps a dropdown position to the state keyword at the start of every filter string. Example:
     * 3 gives "INSUFFICIENT_DATA", and any unknown position falls back to "ALL".
     */
    public String setFilter(int value) {
        String filter = null;
        switch (value) {
            case 0:
                filter = "ALL";
                break;

            case 1:
                filter = "OK";
                break;
            case 2:
                filter = "ALARM";
                break;
            case 3:
                filter = "INSUFFICIENT_DATA";
                break;
            default:
                filter = "ALL";
        }
        return filter;
    }

    private void addSearchViewListener(MenuItem searchItem) {

        if (searchItem != null) {
            menuItem = searchItem;
            searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            searchView.setQueryHint(getResources().getString(R.string.search_alarms_hint));
            MenuItemCompat.setOnActionExpandListener(searchItem, this);
            // Passes true so the restored query is also submitted.
            if (searchQuery != null) {
                searchView.setQuery(searchQuery, true);
            }
            searchView.setOnQueryTextListener(this);
        }
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Clearing the query and refiltering with the current category brings back the full list
        // for that state.
        searchQuery = null;
        if (alarmAdapter != null) {
            searchView.setQuery(null, true);
            alarmAdapter.getFilter().filter(setFilter(actionBar.getSelectedNavigationIndex()) + " NONE");
        }
        changeActionBarMode();
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        searchQuery = newText;
        // Empty text filters by state only. Otherwise, for example, category 1 with "cpu" becomes
        // "OK cpu".
        if (newText.length() == 0) {

            if (alarmAdapter != null) {
                alarmAdapter.getFilter().filter(setFilter(actionBar.getSelectedNavigationIndex()) + " NONE");
            }
        } else if (newText.length() > 0) {
            alarmAdapter.getFilter().filter(setFilter(actionBar.getSelectedNavigationIndex()) + " " + newText);
        }
        return false;
    }

    public boolean isSearchViewOpened() {

        // Reports whether the search view is on screen; false before the menu has created it.
        return (searchView == null) ? false : searchView.isShown();

    }

    public void closeSearchView() {

        if (menuItem != null) {
            MenuItemCompat.collapseActionView(menuItem);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happened in onQueryTextChange. This keeps a non-empty query and hides
        // the keyboard, and returning false leaves default handling in place.
        if (query.length() > 0) {
            searchQuery = query;
        }
        hideSoftInput();
        return false;
    }

    @Override
    public void onRefresh() {

        mySwipeRefreshLayout.setRefreshing(true);
        hideSoftInput();
        // With no connection the spinner stops and a toast appears. Otherwise refresh is disabled
        // until update() turns it back on, and alarms are fetched for every entry in the
        // ec2_regions array.
        if (!NetworkUtil.checkNetworkConnectivity()) {
            mySwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), getActivity().getResources()
                    .getString(R.string.no_network),
                    Toast.LENGTH_SHORT).show();
        } else {
            mySwipeRefreshLayout.setEnabled(false);
            FetchAlarmsUtil.fetchAlarms(getActivity().getResources().getStringArray(R.array.ec2_regions));
        }
    }

    @Override
    public boolean onPullDownAction() {
        return false;
    }

    @Override
    public boolean onPullUpAction() {
        return false;
    }

    @Override
    public void update(Observable observable, Object data) {

        // data must be an Integer or this cast throws. 1 means a new alarm list is ready, 2 or 5
        // only mark data as fetched, and any other value goes to showToastError as an error code.
        int result = (Integer) data;
        if (result == 1) {

            loadProgress.setVisibility(View.GONE);
            // Only an attached fragment has an activity to record the first fetch on.
            if (isAdded()) {
                ((NavigationBaseActivity) getActivity()).setInitAlarmFetched(true);
            }
            mySwipeRefreshLayout.setRefreshing(false);

            if (alarmAdapter == null) {
                alarmAdapter = new AlarmListAdapter(getActivity().getApplicationContext(), this);
            }
            alarmAdapter.setAlarmList(delegate.getObserver().getAlarmList());

            String filter;
            // The search text is used again only if it is non-empty and the menu exists, so a
            // refresh keeps both the category and the search.
            if ((searchQuery != null) && (menuItem != null) && (searchQuery.length() > 0)) {
                filter = setFilter(listNavPosition) + " " + searchQuery;
            } else {
                filter = setFilter(listNavPosition) + " NONE";
            }

            alarmAdapter.getFilter().filter(filter);

            isDataReceived = true;
            // Re-enables the refresh that onRefresh turned off while the fetch ran.
            mySwipeRefreshLayout.setEnabled(true);
        } else if ((result == 2) || (result == 5)) {
            if (isAdded()) {
                ((NavigationBaseActivity) getActivity()).setInitDataFetched(true);
            }

        } else {

            // Only an attached fragment updates its views and shows an error toast.
            if (isAdded()) {
                loadProgress.setVisibility(View.GONE);
                mySwipeRefreshLayout.setRefreshing(false);
                mySwipeRefreshLayout.setEnabled(true);
                uiUtil.showToastError(getActivity(), result);

            }

        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the keyboard each time the menu is prepared, for example when the drawer opens or
        // the menu is invalidated.
        hideSoftInput();
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Acts only when the reported length is zero or less. The empty message then depends on
     * whether the network is reachable right now.
     */
    public void setEmptyView(int listLength) {
        if (isAdded()) {
            if ((view != null) && (listLength <= 0)) {
                loadProgress.setVisibility(View.GONE);
                View emptyView = view.findViewById(R.id.emptyView);
                int textId = (NetworkUtil.checkNetworkConnectivity()) ? R.string.no_alarms : R.string.no_network;
                TextView tv = (TextView) emptyView.findViewById(R.id.emptyMessage);
                tv.setText(getString(textId));
                // From then on the list view shows emptyView on its own while the adapter has no
                // rows.
                alarmsListView.setEmptyView(emptyView);
            }
        }
    }

}
