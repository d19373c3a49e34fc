/*
 * Lists favorite instances through a FavoriteInstancesAdapter fed from the same shared observable
 * as the dashboard. onCreate registers the fragment as an observer. onCreateView then fills the
 * adapter from data that was already fetched, or shows a progress bar until update delivers it.
 * Tapping a row opens the details activity for that instance. The fragment is retained, so its
 * adapter and view survive configuration changes.
 */
package com.calvodex.ec2manager.android.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.android.activities.DetailsBaseActivity;
import com.calvodex.ec2manager.android.activities.NavigationBaseActivity;
import com.calvodex.ec2manager.android.adapters.FavoriteInstancesAdapter;
import com.calvodex.ec2manager.android.modal.ExListItem;
import com.calvodex.ec2manager.android.modal.InstanceDetails;
import com.calvodex.ec2manager.android.utils.EC2Delegate;
import com.calvodex.ec2manager.android.utils.NetworkUtil;
import com.calvodex.ec2manager.android.utils.UIUtil;

import java.util.Observable;
import java.util.Observer;

public class FavoritesFragment extends BaseFragment implements AdapterView.OnItemClickListener, Observer {
    /**
     * Favorites listView declaration;
     */
    ListView favslistView;
    /**
     * Shown until region data arrives in update or setEmptyView hides it.
     */
    ProgressBar loadProgress;

    private FavoriteInstancesAdapter favoriteInstancesAdapter = null;
    EC2Delegate myBaseApp;
    UIUtil uiUtil = UIUtil.INSTANCE;
    View view;
    /**
     * Set in the constructor so every instance is retained and adds menu items.
     */
    public FavoritesFragment() {
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myBaseApp = (EC2Delegate) getActivity().getApplication();
        myBaseApp.getObserver().addObserver(this);
        // The null check keeps the retained fragment on its first adapter.
        if (favoriteInstancesAdapter == null) {
            favoriteInstancesAdapter = new FavoriteInstancesAdapter(getActivity(), this);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so a screen that is gone gets no more updates.
        myBaseApp.getObserver().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fav_fragment, null);
            favslistView = (ListView) view.findViewById(R.id.favs_list_view);
            loadProgress = (ProgressBar) view.findViewById(R.id.progressBar_favs);
            // The same activity flag as the dashboard, so a code-5 update on either screen lets
            // this one read the data directly.
            if(!((NavigationBaseActivity) getActivity()).isInitDataFetched()){
                loadProgress.setVisibility(View.VISIBLE);
            } else {
                loadProgress.setVisibility(View.GONE);
                favoriteInstancesAdapter.setRegionData(myBaseApp.getObserver().getRegionList());
                // The whole alarm map is passed here, whereas the dashboard passes only its keys.
                favoriteInstancesAdapter.setAlarmsData(myBaseApp.getObserver().getAlarmsPerInstance());
            }
        } else {
            // On reuse, removeAllViews removes every child of the old parent, which also detaches
            // this view.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeAllViews();
        }
        favslistView.setOnItemClickListener(this);
        favslistView.setAdapter(favoriteInstancesAdapter);

        // Checked each time a view is returned; an offline start shows a toast and the no-network
        // message.
        if(!NetworkUtil.checkNetworkConnectivity()){
            Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
            setEmptyView(-1);
        }
        return view;
    }


    /**
     * Acts only for a count of zero or less while a view exists. The message is "no favorites"
     * unless the device is offline.
     */
    public void setEmptyView(int count){
        if(view!=null &&  count<=0){
            loadProgress.setVisibility(View.GONE);
            View emptyView = view.findViewById(R.id.emptyView);

             int stringId = R.string.no_favorites;
            if(!NetworkUtil.checkNetworkConnectivity()){
                stringId = R.string.no_network;
            }
            TextView textView = (TextView) emptyView.findViewById(R.id.emptyMessage);
            textView.setTextColor(getResources().getColor(R.color.main_black));
            textView.setText(getString(stringId));
            // The list shows this view only while the adapter has no items.
            favslistView.setEmptyView(emptyView);

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(!NetworkUtil.checkNetworkConnectivity()){
            Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else {
            // Rows are ExListItem objects; only the name and region go into the details object,
            // and no endpoint extra is added.
            InstanceDetails obj = new InstanceDetails(((ExListItem) favoriteInstancesAdapter.getItem(position)).getInstanceName());
            obj.setRegionName(((ExListItem) favoriteInstancesAdapter.getItem(position)).getRegionName());
            Intent i = new Intent(getActivity(), DetailsBaseActivity.class);
            i.putExtra("object", obj);
            startActivity(i);
        }

    }

    @Override
    public void update(Observable observable, Object data) {
        // Uses the same codes as the dashboard. On 5 it hands over the region list and sets the
        // data flag, on 2 the alarm map, and on 1 only the alarm flag; any other code is shown as
        // an error toast while attached.
        int result = ((Integer) data).intValue();
        switch (result) {
            case 5: {
                loadProgress.setVisibility(View.GONE);
                favoriteInstancesAdapter.setRegionData(myBaseApp.getObserver().getRegionList());
                if(isAdded()){
                    ((NavigationBaseActivity) getActivity()).setInitDataFetched(true);
                }
                break;
            }
            case 2:{
                favoriteInstancesAdapter.setAlarmsData(myBaseApp.getObserver().getAlarmsPerInstance());
                break;
            }
            case 1:{
                if(isAdded()){
                    ((NavigationBaseActivity) getActivity()).setInitAlarmFetched(true);
                }
                break;
            }
            default: {
                if (isAdded()) {
                    loadProgress.setVisibility(View.GONE);
                    uiUtil.showToastError(myBaseApp, result);
                }
            }
        }
    }
}
