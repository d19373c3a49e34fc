/*
 * Shows the instances of one region as a list. setRegionData copies that region's items, and
 * setinstanceAlarmsData supplies alarm counts keyed by instance name. getView shows each
 * instance's name, key name, status icon, alarm count and favorite star. Whether a row is a
 * favorite is read from the observer's favorite set when the row is bound. That state is kept as a
 * Boolean tag on the star, and the row's click handler flips it while adding the name to the
 * favorites file or removing it. notifyDataSetChanged tells an InstancesFragment to show its empty
 * view whenever the item list is empty.
 */
package com.calvodex.ec2manager.android.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.android.Fragments.InstancesFragment;
import com.calvodex.ec2manager.android.modal.ExListHeader;
import com.calvodex.ec2manager.android.modal.ExListItem;
import com.calvodex.ec2manager.android.utils.EC2Delegate;
import com.calvodex.ec2manager.android.utils.FavoriteFileutil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Adapter related to InstancesFragment

public class InstanceListAdapter extends BaseAdapter{

    /**
     * Starts empty, so getCount and setinstanceAlarmsData work before any region is set.
     */
    private List<ExListItem> instanceList;
    private LayoutInflater mInflater;
    private HashMap<String, Integer> alarmMap;
    private Context context;
    /**
     * Gets setEmptyView(0) when the list is empty, if it is an InstancesFragment.
     */
    private Fragment callbackFragment ;

    /**
     * Copies the region's items, so later changes to that region's list reach the rows only when
     * this is called again. An empty region brings up the empty view.
     */
    public void setRegionData(ExListHeader exMap){        
        instanceList = new ArrayList<ExListItem>();
        instanceList.addAll(exMap.getInstanceList());
        notifyDataSetChanged();
    }

    public void setinstanceAlarmsData(HashMap<String, Integer> mplist){
        alarmMap = new HashMap<String, Integer>();
        alarmMap.putAll(mplist);
        // No redraw while the list is empty; the counts appear on the next bind.
        if(instanceList.size()>0)
            notifyDataSetChanged();
    }

    /**
     * Returns the same item as getItem, already typed as ExListItem.
     */
    public ExListItem getRegionData(int position){
        return instanceList.get(position);
    }

    public InstanceListAdapter(Context contxt , Fragment InstanceFragment){
        callbackFragment = InstanceFragment;
        instanceList = new ArrayList<ExListItem>();
        context = contxt;
        alarmMap = new HashMap<String, Integer>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {   
        return instanceList.size();
    }

    @Override
    public Object getItem(int position) {
        return instanceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class InstanceItemHolder {
        TextView instanceName;
        TextView instanceKeyName;
        TextView numAlarms;
        ImageView alarmStatusIcon;
        ImageView alarmsIcon;
        ImageView favorite_icon;
        RelativeLayout favsLayout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final InstanceItemHolder instanceItemHolder;
        if (convertView == null) {
            instanceItemHolder = new InstanceItemHolder();
            convertView = mInflater.inflate(R.layout.instances_list_item, null);
            instanceItemHolder.instanceName	= (TextView)convertView.findViewById(R.id.tv_instance_name);
            instanceItemHolder.alarmStatusIcon = (ImageView)convertView.findViewById(R.id.instance_status_icon);
            instanceItemHolder.instanceKeyName = (TextView)convertView.findViewById(R.id.tv_instance_keyname);
            instanceItemHolder.numAlarms = (TextView)convertView.findViewById(R.id.tv_instance_alarms);
            instanceItemHolder.favorite_icon = (ImageView) convertView.findViewById(R.id.fav_icon);
            instanceItemHolder.alarmsIcon = (ImageView)convertView.findViewById(R.id.ins_alarm_icon);

            // Tinted once for each inflated row; a recycled row keeps its tint.
            instanceItemHolder.alarmsIcon.setColorFilter(context.getResources().getColor(R.color.alarm_small_icon), PorterDuff.Mode.MULTIPLY);
            instanceItemHolder.favsLayout = (RelativeLayout)convertView.findViewById(R.id.instances_right);           
            convertView.setTag(instanceItemHolder);

        } else {
            instanceItemHolder = (InstanceItemHolder)convertView.getTag();
        }
        instanceItemHolder.instanceName.setText(instanceList.get(position).getInstanceName());
        // Read on every bind, since a recycled view may have shown another instance.
        boolean isFavorite = EC2Delegate.delegate.getObserver().getFavoriteInstances().contains(instanceItemHolder.instanceName.getText());
        // The tag carries this state to the click handler, which flips it without reading the set
        // again.
        instanceItemHolder.favorite_icon.setTag(isFavorite);
        if(isFavorite){
            instanceItemHolder.favorite_icon.setColorFilter(context.getResources().getColor(R.color.fav_selected), PorterDuff.Mode.MULTIPLY);
        }
        else{
            instanceItemHolder.favorite_icon.setColorFilter(EC2Delegate.delegate.getResources().getColor(R.color.fav_not_selected), PorterDuff.Mode.MULTIPLY);
        }
        instanceItemHolder.instanceKeyName.setText(instanceList.get(position).getKeyName());
        // When there is no entry, the icon is GONE and takes no space, and numAlarms is emptied
        // of any count a recycled row showed.
        if(alarmMap.containsKey(instanceItemHolder.instanceName.getText())){
            String numStr = alarmMap.get(instanceItemHolder.instanceName.getText().toString()).toString();
            instanceItemHolder.numAlarms.setText(numStr);
            instanceItemHolder.alarmsIcon.setVisibility(View.VISIBLE);
        }else{
            instanceItemHolder.alarmsIcon.setVisibility(View.GONE);
            instanceItemHolder.numAlarms.setText("");
        }
        // Status icon by instance state code; shutting-down and terminated count as in between,
        // as on the dashboard
        switch(instanceList.get(position).getIcon()){
            case 64 : 
                instanceItemHolder.alarmStatusIcon.setBackgroundResource(R.drawable.status_intermediate_icon);break;
            case 80:
                instanceItemHolder.alarmStatusIcon.setBackgroundResource(R.drawable.status_stopped_icon); break;
            // Codes other than 16, 64 and 80 fall through the default to the in-between icon, the
            // same as 0.
            default:
            case 0 : 
                instanceItemHolder.alarmStatusIcon.setBackgroundResource(R.drawable.status_intermediate_icon); break;
            case 16:
                instanceItemHolder.alarmStatusIcon.setBackgroundResource(R.drawable.status_running_icon);
                break;            
        }
        // Sets a new listener on each bind, replacing the old one; the handler reads the name and
        // the tag from this holder when clicked.
        favIconClick(instanceItemHolder);
        return convertView;
    }
    private void favIconClick(final InstanceItemHolder instanceItemHolder) {
        instanceItemHolder.favsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteFileutil fileUtil = new FavoriteFileutil(context);
                // The tag is set on every bind, so this cast finds a Boolean on any row that has
                // been shown.
                boolean isTrue = (Boolean) instanceItemHolder.favorite_icon.getTag();
                // Not yet a favorite: tint the star as selected, set the tag to true and append
                // the name. The icon and tag change before the file write, so they stay changed if
                // the write throws.
                if(!isTrue){
                    instanceItemHolder.favorite_icon.setColorFilter(EC2Delegate.delegate.getResources().getColor(R.color.fav_selected), PorterDuff.Mode.MULTIPLY);
                    instanceItemHolder.favorite_icon.setTag(true);                   
                    try {
                        fileUtil.appendToFile(instanceItemHolder.instanceName.getText().toString());

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    // Already a favorite: the reverse, and the name is removed from the file.
                    instanceItemHolder.favorite_icon.setColorFilter(EC2Delegate.delegate.getResources().getColor(R.color.fav_not_selected), PorterDuff.Mode.MULTIPLY);
                    instanceItemHolder.favorite_icon.setTag(false);
                    try {
                        fileUtil.removeFromFile(instanceItemHolder.instanceName.getText().toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Runs on every data change, so the empty view also comes up when setRegionData gets a region
     * with no instances.
     */
    @Override
    public void notifyDataSetChanged() {
        if(instanceList.size()==0 && callbackFragment instanceof InstancesFragment){
            InstancesFragment fragment= (InstancesFragment) callbackFragment;  
            fragment.setEmptyView(0);
        }

        super.notifyDataSetChanged();
    }   
}
