/*
 * Shows EC2 instances grouped by region in an expandable list, filled from a shared observable
 * held by the application object. onCreate registers the fragment as an observer of it. fetchData
 * starts the instance and alarm fetches, and update later receives integer codes from the
 * observable, copying its region list or alarm keys into the adapter and stopping the spinners.
 * Swipe-to-refresh runs fetchData again. The search action filters the adapter as text changes and
 * keeps the submitted query so a rebuilt menu reopens the search. Tapping an instance starts the
 * details activity with the instance name, region and a monitoring endpoint built from the group's
 * region.
 */
package com.calvodex.ec2manager.android.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.services.cloudwatch.AmazonCloudWatchClient;
import com.amazonaws.services.cloudwatch.model.GetMetricStatisticsRequest;
import com.amazonaws.services.ec2.model.Region;
import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.android.activities.DetailsBaseActivity;
import com.calvodex.ec2manager.android.activities.NavigationBaseActivity;
import com.calvodex.ec2manager.android.adapters.ExpandableListAdapter;
import com.calvodex.ec2manager.android.modal.ExListHeader;
import com.calvodex.ec2manager.android.modal.InstanceDetails;
import com.calvodex.ec2manager.android.modal.ListItem;
import com.calvodex.ec2manager.android.utils.EC2Delegate;
import com.calvodex.ec2manager.android.utils.FetchAlarmsUtil;
import com.calvodex.ec2manager.android.utils.FetchInstancesUtil;
import com.calvodex.ec2manager.android.utils.InstanceFragmentCallback;
import com.calvodex.ec2manager.android.utils.LoginUtil;
import com.calvodex.ec2manager.android.utils.NetworkUtil;
import com.calvodex.ec2manager.android.utils.UIUtil;
import com.calvodex.ec2manager.android.views.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Fragment to display all instances in a listView.
 *
 */
public class DashboardFragment extends BaseFragment
        implements Observer, SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.PullActionListener, MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener {
	/**
	 * ExpandableListView to display all instances
	 */
	ExpandableListView expListView;

	public static ArrayList<ListItem> navDrawerItems;

	public static Activity currentActivity;
	/**
	 * Array list to store entire instance details.
	 */
	public static ArrayList<ExListHeader> exListHeader;

	/**
	 * Interface to share the instances of a region.
	 */
	public interface InstanceListInterface {
		/**
		 * Function to retrieve all data for one region.
		 *
		 * @param regionIndex
		 *            Index to get particular region.
		 * @return Instances.
		 */
		ExListHeader shareInstances(int regionIndex);
	}

	InstanceFragmentCallback instanceFragmentCallback;
	int in = 0;
	StringBuilder sb = new StringBuilder();
	LoginUtil cre = LoginUtil.INSTANCE;
	AmazonCloudWatchClient client = null;
	GetMetricStatisticsRequest request;

	/**
	 * Instance to retrieve details upon clicking an item.
	 */
	InstanceDetails tObj = new InstanceDetails();
	String insIds;
	String aId, sKey;
	String[] endPoints;
	String[] regions;
	List<Region> reg;
	Region temp;
	TextView tv1d;



	HashMap<String, Integer> statusToIcon;
	InstanceDetails obj = new InstanceDetails();
	/**
	 * Last non-empty submitted query, or null after the search collapses; addSearchViewListener
	 * uses it to reopen and resubmit the search when the menu is rebuilt.
	 */
	String searchQuery = null;
	boolean exitPressedOnce = false;
	EC2Delegate myBaseApp;
	static String[] insStrArr;
	String t;

	/**
	 * Created once in onCreate; because the fragment is retained, the same adapter outlives each
	 * view and keeps the header list and alarm set it was given.
	 */
	ExpandableListAdapter listAdapter;
	ActionBar actionBar;
	View view;
	String instanceStop;
	View parentView = null;
	boolean createNew = true;
	/**
	 * Starts disabled in initFragment and is enabled again only by update, setEmptyView or the
	 * scroll listener.
	 */
	MySwipeRefreshLayout mySwipeRefreshLayout = null;
	UIUtil uiUtil = UIUtil.INSTANCE;
	SearchView searchView = null;
	TextView exHeader;
	int countTasks = 0;
	int finishTasks = 0;
	MenuItem menuItem = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object must be an EC2Delegate, or this cast throws.
		myBaseApp = (EC2Delegate) getActivity().getApplication();
		myBaseApp.getObserver().addObserver(this);
		endPoints = getResources().getStringArray(R.array.ec2_endpoints);
		regions = getResources().getStringArray(R.array.ec2_regions);
		// A retained fragment is not destroyed on a configuration change, so onCreate does not run
		// again and the view, adapter and search query carry over.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		// Built here rather than in onCreateView so every view the retained fragment returns
		// shares one adapter.
		listAdapter = new ExpandableListAdapter(getActivity().getApplicationContext(), this);
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate, so a screen that is gone gets no more updates.
		myBaseApp.getObserver().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// A retained view that still belongs to its old container must be removed from it before it
		// is returned, because a View can have only one parent; after a configuration change it has
		// none.
		if (view == null) {
			view = inflater.inflate(
					R.layout.ins_list_fragment, null);
				// initFragment must run before fetchData, which reads mySwipeRefreshLayout.
				initFragment();
				initActionBar();
			// The activity flag is set by the code-5 branch of update. Once it is set, the list is
			// filled straight from the observable with no new network calls.
			if(!((NavigationBaseActivity) getActivity()).isInitDataFetched()){
				view.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
					fetchData();
				} else {
				view.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
				listAdapter.setHeaderList(myBaseApp.getObserver().getRegionList());
				listAdapter.setInstancesInAlarm(myBaseApp.getObserver().getAlarmsPerInstance().keySet());
			}
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// Set on every call, replacing any earlier listener on the reused list.
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if(!NetworkUtil.checkNetworkConnectivity()){
					Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				} else {
					// A region with no instances is skipped, so childPosition is only used to
					// index a list that has entries. The group comes from the adapter, which
					// holds the filtered list the user sees.
					ExListHeader group = (ExListHeader) listAdapter.getGroup(groupPosition);
					if (group.getInstanceList() != null && group.getInstanceList().size() != 0) {
						tObj = new InstanceDetails(group.getInstanceList().get(childPosition).getInstanceName());
						tObj.setRegionName(group.getInstanceList().get(childPosition).getRegionName());
						Intent i = new Intent(getActivity(), DetailsBaseActivity.class);
						i.putExtra("object", tObj);
						i.putExtra("endpoint", "https://monitoring." + group.getRegion() + ".amazonaws.com");
						startActivity(i);
					}
				}
				// Returning false leaves the click unconsumed.
				return false;
			}
		});
		return view;
	}

	/**
	 * Acts only for a count of zero or less, and only while attached with a view; a positive count
	 * leaves the screen unchanged. It picks the no-network or no-data message and stops and
	 * re-enables the swipe so the user can retry.
	 */
	public void setEmptyView(int count){
		if(isAdded() && view != null){
			if(count <=0){
				view.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
				View emptyView = view.findViewById(R.id.emptyView);
				int stringId;
				if(!NetworkUtil.checkNetworkConnectivity()){
					stringId = R.string.no_network;
				} else {
					stringId = R.string.no_data_found;
				}

				TextView textView = (TextView) emptyView.findViewById(R.id.emptyMessage);
				textView.setText(getString(stringId));
				// The list shows this view only while its adapter has no rows.
				expListView.setEmptyView(emptyView);
				mySwipeRefreshLayout.setRefreshing(false);
				mySwipeRefreshLayout.setEnabled(true);
			}
		}
	}

	/**
	 * Swipe starts disabled so no refresh can begin before the first result or empty view
	 * re-enables it.
	 */
	private void initFragment(){
		expListView = (ExpandableListView) view.findViewById(R.id.list);
		mySwipeRefreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		uiUtil.setColorSchemeResources(mySwipeRefreshLayout);
		mySwipeRefreshLayout.setOnRefreshListener(this);
		mySwipeRefreshLayout.setPullActionListener(this);
		mySwipeRefreshLayout.setEnabled(false);
	}

	/**
	 * Rounds to the nearest pixel; for example, 16 dp at density 1.5 gives 16 * 1.5 + 0.5 = 24.5,
	 * cast to 24.
	 */
	public int getPixelValue(int dp) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * When offline it shows a toast and the no-network empty view. When online it starts both
	 * fetches. The list itself is filled later in update, not here.
	 */
	private void fetchData(){
		if(!NetworkUtil.checkNetworkConnectivity()){

			Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
			mySwipeRefreshLayout.setRefreshing(false);
			setEmptyView(0);
		} else {
			// A pull already shows the swipe spinner, so the full-screen loading panel is hidden
			// to avoid two indicators.
			if(mySwipeRefreshLayout.isRefreshing()){
				view.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			}
			FetchInstancesUtil.fetchInstances(endPoints, regions);
			FetchAlarmsUtil.fetchAlarms(getActivity().getResources().getStringArray(R.array.ec2_regions));
		}
	}

	private void initActionBar() {
		// The action bar is looked up once and cached; the host must be a NavigationBaseActivity.
		if(actionBar ==null) {
			actionBar = ((NavigationBaseActivity) getActivity()).getSupportActionBar();
		}
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.nav_dashboard));
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so expListView is already set.
		expListView.setAdapter(listAdapter);
		expListView.setBackgroundColor(Color.TRANSPARENT);
		expListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The top of the first visible row is 0 or more only when the list is scrolled to
				// its top; an empty list counts as 0. Otherwise a downward drag scrolls the list
				// instead of refreshing.
				int topRowVerticalPosition =
						(expListView == null || expListView.getChildCount() == 0) ?
								0 : expListView.getChildAt(0).getTop();
				mySwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.dashboard_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.action_instance_search);
		addSearchViewListener(searchItem);
	}

	/**
	 * Stores the item for closeSearchView and expandSearchView. A saved query is resubmitted with
	 * submit set to true, which calls onQueryTextSubmit again with the same text.
	 */
	private void addSearchViewListener(MenuItem searchItem) {
		if (searchItem != null) {
			menuItem = searchItem;
			searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
			searchView.setQueryHint(getResources().getString(R.string.search_instances_hint));
			MenuItemCompat.setOnActionExpandListener(searchItem, this);
			if (searchQuery != null) {
				MenuItemCompat.expandActionView(searchItem);
				searchView.setQuery(searchQuery, true);
			}
			searchView.setOnQueryTextListener(this);

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("CreateNew", false);
	}

	/*
	 * Called when observable notifyobservers get invoked. (non-Javadoc)
	 *
	 * @see java.util.Observer#update(java.util.Observable,
	 * java.lang.Object)
	 */
	@Override
	public void update(Observable observable, Object data) {
		// data must be an Integer: any other type throws ClassCastException, and null throws
		// NullPointerException.
		int result = ((Integer) data).intValue();
		switch(result) {
			// Marks initial data as fetched and hides the loading panel. It then stores the
			// observable's region list in the static field read by getInstancesInRegion, ends the
			// refresh and gives the list to the adapter.
			case 5: {
				if(isAdded()){
					((NavigationBaseActivity) getActivity()).setInitDataFetched(true);
				}
				view.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
				exListHeader = myBaseApp.getObserver().getRegionList();
				mySwipeRefreshLayout.setRefreshing(false);
				mySwipeRefreshLayout.setEnabled(true);
				listAdapter.setHeaderList(exListHeader);
				listAdapter.notifyDataSetChanged();
				break;
			}
			// Only the keys of the alarm map reach the adapter, as the set of instances in alarm;
			// a null map leaves the previous set in place.
			case 2: {
				if(myBaseApp.getObserver().getAlarmsPerInstance() != null){
				listAdapter.setInstancesInAlarm(myBaseApp.getObserver().getAlarmsPerInstance().keySet());}

				break;
			}
			// Only sets the activity's alarm flag; the list is not touched.
			case 1:{
				if(isAdded()){
					((NavigationBaseActivity) getActivity()).setInitAlarmFetched(true);
				}
				break;
			}
			// Any other code is shown as an error via showToastError, and the spinners stop so the
			// user can pull again; nothing happens while detached.
			default: {

				if (isAdded()) {
					view.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
					mySwipeRefreshLayout.setRefreshing(false);
					mySwipeRefreshLayout.setEnabled(true);
					uiUtil.showToastError(myBaseApp, result);

				}
			}
		}
	}

	/*
	 * SwipeRefresh Listener OnRefresh method to refresh the data.
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.widget.SwipeRefreshLayout.
	 * OnRefreshListener #onRefresh()
	 */
	@Override
	public void onRefresh() {
		// Disabled until update or setEmptyView enables it, so a second pull cannot start another
		// fetch meanwhile.
		mySwipeRefreshLayout.setEnabled(false);
		fetchData();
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
	public boolean onQueryTextChange(String newText) {
		// Filters on every keystroke; the adapter's Filter decides what matches.
		if(newText!=null && listAdapter != null){
			listAdapter.getFilter().filter(newText);
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// An empty submission keeps the previous query.
		if(query.length() > 0) {
			searchQuery = query;
		}
		return false;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		// Clears the stored query and filters with null so the adapter shows its full list.
		// Returning true lets the collapse proceed.
		searchQuery = null;
		searchView.setQuery(null, true);
		listAdapter.getFilter().filter(searchQuery);
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		return true;
	}


	/*
	 * Returns the instance data of one region.
	 */
	public static ExListHeader getInstancesInRegion(int regionIndex) {
		// Reads the list stored by the latest code-5 update; regionIndex must be within its size.
		return exListHeader.get(regionIndex);
	}

	/**
	 * False before onCreateOptionsMenu has created the search view.
	 */
	public boolean isSearchViewOpened(){
		if (searchView == null) return false;
		return searchView.isShown();
	}

	/**
	 * Both this and expandSearchView do nothing until the menu item has been stored by
	 * addSearchViewListener.
	 */
	public void closeSearchView(){
		if(menuItem !=null){
			MenuItemCompat.collapseActionView(menuItem);
		}
	}
	public void expandSearchView(){
		if(menuItem != null){
			MenuItemCompat.expandActionView(menuItem);
		}
	}

}
