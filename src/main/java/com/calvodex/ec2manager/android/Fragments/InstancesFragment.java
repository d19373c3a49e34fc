/*
 * Shows the EC2 instances of one region in a list, with an action-bar dropdown to choose the
 * region, pull-to-refresh to fetch again, and a tap that opens a details screen. The data lives in
 * the application's shared observer object. The fragment registers with it in onCreate, copies its
 * region list and per-instance alarm map into InstanceListAdapter, and reacts in update to the
 * integer states it is notified with after fetches. selectedPosition keeps the dropdown, the
 * adapter's region data and item clicks on the same index into that region list. The inflated view
 * is cached, so onCreateView does first-time setup once and afterwards detaches and reuses the
 * same view.
 */
package com.calvodex.ec2manager.android.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.android.activities.DetailsBaseActivity;
import com.calvodex.ec2manager.android.activities.NavigationBaseActivity;
import com.calvodex.ec2manager.android.adapters.AlarmActionBarAdapter;
import com.calvodex.ec2manager.android.adapters.InstanceListAdapter;
import com.calvodex.ec2manager.android.modal.ExListHeader;
import com.calvodex.ec2manager.android.modal.ExListItem;
import com.calvodex.ec2manager.android.modal.InstanceDetails;
import com.calvodex.ec2manager.android.utils.EC2Delegate;
import com.calvodex.ec2manager.android.utils.FetchAlarmsUtil;
import com.calvodex.ec2manager.android.utils.FetchInstancesUtil;
import com.calvodex.ec2manager.android.utils.NetworkUtil;
import com.calvodex.ec2manager.android.utils.UIUtil;
import com.calvodex.ec2manager.android.views.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class InstancesFragment extends BaseFragment implements AdapterView.OnItemClickListener,Observer,SwipeRefreshLayout.OnRefreshListener,MySwipeRefreshLayout.PullActionListener{
	
	/**
	 * The root view is cached across back-stack returns; progressBar is looked up inside it by
	 * initRefresh.
	 */
	View view,progressBar;
	ActionBar actionBar;
	EC2Delegate myBaseApp;
	ExListHeader exListHeader = null;
	MySwipeRefreshLayout mySwipeRefreshLayout = null;
	ListView instancesListView;
	ImageView favImage;
	ArrayList<ExListHeader> exList;
	UIUtil uiUtil = UIUtil.INSTANCE;
    InstanceListAdapter instanceListAdapter = null;
    AlarmActionBarAdapter dropdownAdapter =null;
    ActionBar.OnNavigationListener navigationListener = null;
    ArrayList<String> regions = new ArrayList<String>();
    /**
     * Index of the chosen region, used both in the dropdown and in the observer's region list; it
     * survives view recreation, so setListNavigation and onCreateView restore the same region.
     */
    int selectedPosition = 0;
    HashMap<String, Integer> alarmsList;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        myBaseApp = (EC2Delegate)getActivity().getApplication();
        // Registration is what makes update get called; onDestroy removes it.
        myBaseApp.getObserver().addObserver(this);
        alarmsList= new HashMap<String, Integer>();
        // When the observer has no regions yet, getRegions gives an empty list; update refills the
        // dropdown once state 5 arrives.
        dropdownAdapter = new AlarmActionBarAdapter(getActivity(),getRegions());
        if(instanceListAdapter == null){
            instanceListAdapter = new InstanceListAdapter(getActivity(),this);
        }
        navigationListener = new ActionBar.OnNavigationListener() {
        	@Override
            public boolean onNavigationItemSelected(int position, long arg1) {
        		// Keeps the dropdown highlight, selectedPosition and list contents in step; before
        		// the first fetch the region list is empty, so only the position is recorded.
        		dropdownAdapter.setCurrentCategory(position);
        		selectedPosition = position;
        		if(instanceListAdapter != null){
        			//if observer has regionList
        			if(myBaseApp.getObserver().getRegionList().size()>0 ){
        				instanceListAdapter.setRegionData(myBaseApp.getObserver().getRegionList().get(position));
        				instanceListAdapter.setinstanceAlarmsData(myBaseApp.getObserver().getAlarmsPerInstance());
        			}
        		}
        		return false;
            }
        };
    }
	
  
    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so a screen that is gone gets no more updates.
        myBaseApp.getObserver().deleteObserver(this);
        super.onDestroy();
    }

	@Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
		//this view will have an Option menu
		setHasOptionsMenu(true);
		
    	// A null view means first creation; otherwise the fragment is coming back from the back
    	// stack with its view already built.
    	if(view == null){
            view = inflater.inflate(R.layout.instances_fragment, null);
            //this method will configure the actionbar in standard mode with the instances title.
            initActionBar();
            //all refresh part ui initilizations are done
            initRefresh();
            //progress bar view visible to align with empty view and the status should be handled based on the init data has fetched
            if(!((NavigationBaseActivity)getActivity()).isInitDataFetched()) {
                progressBar.setVisibility(View.VISIBLE);
            }
            else{
                progressBar.setVisibility(View.GONE);
                /**
                 * Initialization of data
                 */
                regions = getRegions();
                // The size check is needed because get(selectedPosition) on an empty list would
                // throw.
                if(myBaseApp.getObserver().getRegionList().size()>0 ){
    				instanceListAdapter.setRegionData(myBaseApp.getObserver().getRegionList().get(selectedPosition));
    			}
                instanceListAdapter.setinstanceAlarmsData(myBaseApp.getObserver().getAlarmsPerInstance());
            }
    	}
    	else{
            // Rebuilding the options menu runs onCreateOptionsMenu, which switches the bar back to
            // list mode.
            getActivity().supportInvalidateOptionsMenu();
    		//actionbar mode change
            changeActionBarMode();
            //parent view check and removal for navigation backstack
            ViewGroup parent = (ViewGroup) view.getParent();
    		// The cached view may still be attached to its previous container and must be detached
    		// before the new container can take it.
    		if (parent != null) {
    	        parent.removeAllViews();
    	    }
    	}

        instancesListView = (ListView)view.findViewById(R.id.list_instances);
        instancesListView.setAdapter(instanceListAdapter);
        instancesListView.setOnItemClickListener(this);

        // When offline, a toast is shown, the spinner stops and the no-network empty view appears;
        // the scroll listener below is attached only when a connection exists.
        if(!NetworkUtil.checkNetworkConnectivity()){
            Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
            mySwipeRefreshLayout.setRefreshing(false);
            setEmptyView(-1);
        }else{
            // pull to refresh is enabled only while the list is scrolled to the top
            instancesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Swipe is enabled only when the first row's top is at or below zero, that is,
                    // when the list is scrolled to the top; after scrolling so that the top row
                    // sits at -40 px, swipe is disabled and the gesture scrolls the list. An empty
                    // list leaves swipe enabled.
                    if (instancesListView != null && instancesListView.getChildCount() != 0) {
                        int top = instancesListView.getChildAt(0).getTop();
                        mySwipeRefreshLayout.setEnabled(top >= 0);
                    } else {
                        mySwipeRefreshLayout.setEnabled(true);
                    }

                }
            });
        }

        return view;
    }

    /**
     * change the action bar based on the drawer position
     */
    private void changeActionBarMode() {
    	// While the drawer is open the bar is left as it is.
    	if(!(isDrawerOpen())){
            if(actionBar==null)
    			actionBar = ((NavigationBaseActivity)getActivity()).getSupportActionBar();
    		actionBar.setDisplayShowTitleEnabled(false);
    		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    	}
    }

    /**
     *
     * @return true if drawer is open else false.
     */
    private boolean isDrawerOpen(){
        // With no activity attached this counts as open, so changeActionBarMode then does nothing.
        return getActivity() == null? true: ((NavigationBaseActivity)getActivity()).isDraweropen();
    }

    /**
     * A msg of -1 shows the no-network text, any other value at or below zero shows the
     * no-instances text, and positive values do nothing; the call is also ignored when the
     * fragment is not added or has no view.
     */
    public void setEmptyView(int msg){
        if(isAdded()){
            if(view != null){
                if(msg <=0 ) {
                    progressBar.setVisibility(View.GONE);
                    View emptyView = view.findViewById(R.id.emptyView);
                    int stringId = R.string.no_instances;
                    if (msg == -1) {
                        stringId = R.string.no_network;
                    }
                    TextView textView = (TextView)emptyView.findViewById(R.id.emptyMessage);
                    textView.setText(getString(stringId));
                    // The ListView shows this view only while the adapter has no rows; swipe is
                    // re-enabled so the user can retry.
                    instancesListView.setEmptyView(emptyView);
                    mySwipeRefreshLayout.setRefreshing(false);
                    mySwipeRefreshLayout.setEnabled(true);
                }
            }
        }
    }
    
    /**
     * Used only on first inflation; onActivityCreated then switches the same bar to list
     * navigation.
     */
    private void initActionBar() {
        actionBar = ((NavigationBaseActivity)getActivity()).getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.tv_instances));
		}
    
  //init all refresh related ui elements

    private void initRefresh() {
        // Must run before onCreateView touches progressBar or mySwipeRefreshLayout.
        progressBar = view.findViewById(R.id.progressBar_instances);
        mySwipeRefreshLayout = (MySwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
        mySwipeRefreshLayout.setOnRefreshListener(this);
        mySwipeRefreshLayout.setPullActionListener(this);
        uiUtil.setColorSchemeResources(mySwipeRefreshLayout);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so list navigation replaces the standard title mode set by
		// initActionBar.
		actionBar = ((NavigationBaseActivity) getActivity()).getSupportActionBar();
		setListNavigation(actionBar);
	}
    
    private void setListNavigation(ActionBar actionBar) {
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    	actionBar.setDisplayShowTitleEnabled(false);
    	actionBar.setDisplayShowCustomEnabled(true);
		// Callbacks are installed first and selectedPosition is reselected afterwards, which
		// restores the last chosen region in the dropdown.
		actionBar.setListNavigationCallbacks(dropdownAdapter, navigationListener);
		actionBar.setSelectedNavigationItem(selectedPosition);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.main, menu);
        changeActionBarMode();
	}
    
   /* 
    * ListView Implementaion
	* (non-Javadoc)
	* @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        if(!NetworkUtil.checkNetworkConnectivity()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }else{
        	 ExListItem exListItem;
        	 //getting selection item 
      		 exListItem = myBaseApp.getObserver().getRegionList().get(selectedPosition).getInstanceList().get(position);
   		  	
   		  	 /** Common intent to the DetailsBaseActivity
   		  	  * and set values into a serializable object
   		  	  * */ 
   			InstanceDetails tObj = new InstanceDetails(exListItem.getInstanceName());
	
			tObj.setRegionName(myBaseApp.getObserver().getRegionList().get(selectedPosition).getRegion());
			
			Intent i = new Intent(getActivity(), DetailsBaseActivity.class);
			i.putExtra("object", tObj);
			startActivity(i);
        }
    }
    
    
    
    // observer class receives the update call whenever there is any intermediate action got processed.
 	// mainly for updating list data 
 	@Override
 	public void update(Observable arg0, Object result) {
         
         // Observers must be notified with an Integer, because the argument is cast directly.
         int state = (Integer)result;

         // For state 5 the dropdown is rebuilt only while the bar is in list mode, the activity's
         // init-data flag is set, the refresh indicator stops, the selected region is bound and
         // the spinner is hidden.
         if(state == 5){
        	 if(dropdownAdapter != null && actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST){
    				dropdownAdapter.clear();
     				dropdownAdapter.setRegions(getRegions());
     				dropdownAdapter.notifyDataSetChanged();
    			}
        	 
        	 	if(isAdded()){
	         		((NavigationBaseActivity)getActivity()).setInitDataFetched(true);
	         	}
         		mySwipeRefreshLayout.setRefreshing(false);
         		mySwipeRefreshLayout.setEnabled(true);
   	     		instanceListAdapter.setRegionData(myBaseApp.getObserver().getRegionList().get(selectedPosition));
		 		progressBar.setVisibility(View.GONE);
		 		
         }
         
         else if(state == 2){
    		
        	 // For state 2 the alarm map is pushed to the adapter, and the adapter is created
        	 // first if it is missing.
        	 if(instanceListAdapter == null && getActivity()!= null){
        		 instanceListAdapter = new InstanceListAdapter(getActivity(),this);
        	 }
        	 instanceListAdapter.setinstanceAlarmsData(myBaseApp.getObserver().getAlarmsPerInstance());
        	 
    	}
         else if(state == 1){
             if(isAdded()){
                 ((NavigationBaseActivity)getActivity()).setInitAlarmFetched(true);
             }
         }
         else{
             // Any other state is passed to showToastError, and the refresh UI is reset so the
             // user can try again.
             if(isAdded()){
                 mySwipeRefreshLayout.setRefreshing(false);
                 mySwipeRefreshLayout.setEnabled(true);
                 progressBar.setVisibility(View.GONE);
                 uiUtil.showToastError(myBaseApp, state);
             }
 		}
 	}
 	

 	//SwipeRefreshLayout calls this method on pull to refresh
	@Override
	public void onRefresh() {
		if (!NetworkUtil.checkNetworkConnectivity()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
            mySwipeRefreshLayout.setRefreshing(false);
            setEmptyView(-1);
        }
		else{
			// Both fetches are started with the endpoint and region arrays from resources; their
			// results arrive later through update, which re-enables swipe, turned off here until
			// then.
			FetchInstancesUtil.fetchInstances(getResources().getStringArray(R.array.ec2_endpoints), getResources().getStringArray(R.array.ec2_regions));
	    	FetchAlarmsUtil.fetchAlarms(getActivity().getResources().getStringArray(R.array.ec2_regions));
            mySwipeRefreshLayout.setEnabled(false);
            mySwipeRefreshLayout.setRefreshing(true);
		}
	}

	

	// invokes on scroll up
	@Override
	public boolean onPullUpAction() {
		// Pull gestures get no extra handling; both callbacks return false.
		return false;
	}

	//.invokes on scroll down.
	@Override
	public boolean onPullDownAction() {
		return false;
	}
	 /**Method to get the resions from the observer list
	  * Returns a region list
	  */
	private ArrayList<String> getRegions() {
		ArrayList<String> tempRegions;
		// The application is looked up lazily in case this runs while the field is still null.
		if(myBaseApp == null)
			myBaseApp = (EC2Delegate)getActivity().getApplication();
		// With no fetched regions the dropdown gets an empty list.
		if(myBaseApp.getObserver().getRegionList().size() == 0){
			tempRegions = new ArrayList<String>();
		}else{
			tempRegions = new ArrayList<String>();
			for(int i=0;i<8;i++)
				tempRegions.add(myBaseApp.getObserver().getRegionList().get(i).getRegion());
		}
		return tempRegions;
	}
}
