/*
 * Shows the favorite instances as a list. It holds the favorite names, and setRegionData picks the
 * matching items out of the region data. Each row shows the instance's region, a status icon and,
 * when setAlarmsData gave one, an alarm count. Tapping a row's right-hand area removes that
 * instance from the favorites file, from the observer's favorite set and from the shown list. The
 * names, the items and the alarm map are each replaced by a fresh copy when set. Every change ends
 * in notifyDataSetChanged, which also tells a FavoritesFragment to show its empty view once no
 * favorites remain.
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
import com.calvodex.ec2manager.android.Fragments.FavoritesFragment;
import com.calvodex.ec2manager.android.modal.ExListHeader;
import com.calvodex.ec2manager.android.modal.ExListItem;
import com.calvodex.ec2manager.android.utils.EC2Delegate;
import com.calvodex.ec2manager.android.utils.FavoriteFileutil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class FavoriteInstancesAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    /**
     * The rows, in favList order; setRegionData rebuilds this list and the remove click shrinks
     * it.
     */
    private List<ExListItem> instanceList;
    private Context context;
    private List<String> favList;
    /**
     * Alarm counts keyed by instance name; a name with no entry gets no alarm icon.
     */
    private HashMap<String, Integer> alarmMap;
    Fragment callbackFragment ;


    /**
     * Copies the entries, so later changes to the caller's map are not seen here. The redraw is
     * skipped while no rows are shown, since no row would display a count.
     */
    public void setAlarmsData(HashMap<String, Integer> mplist){
        alarmMap = new HashMap<String, Integer>();
        alarmMap.putAll(mplist);
        if(instanceList.size()>0)
            notifyDataSetChanged();
    }

    // Set the favorite instance names
    public void setFavList(Set<String> instList){
        // A fresh list each time; setRegionData walks it in this order, so it sets the order of
        // the rows.
        favList = new ArrayList<String>();
        favList.addAll(instList);
        // The constructor calls this before instanceList exists, so this check skips the redraw
        // there.
        if(instanceList!=null)
            notifyDataSetChanged();
    }

    public FavoriteInstancesAdapter(Context contxt, Fragment fragment){
        context = contxt;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts from the observer's current favorites, so setRegionData can filter before anyone
        // calls setFavList.
        setFavList(EC2Delegate.delegate.getObserver().getFavoriteInstances());
        alarmMap = new HashMap<String, Integer>();
        instanceList = new ArrayList<ExListItem>();
        callbackFragment = fragment;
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
    /**
     * Kept on the row through setTag, so a recycled row skips findViewById.
     */
    private static class FavItemHolder {
        TextView instanceName;
        TextView instanceKeyName;
        TextView numAlarms;
        ImageView instanceStatusIcon;
        ImageView alarmIcon;
        ImageView favoriteImage;
        RelativeLayout favsLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FavItemHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.favs_list_item, null);
            holder = new FavItemHolder();

            holder.instanceName	= (TextView)convertView.findViewById(R.id.tv_instance_name);
            holder.instanceStatusIcon = (ImageView)convertView.findViewById(R.id.instance_status_icon);
            holder.instanceKeyName = (TextView)convertView.findViewById(R.id.tv_instance_keyname);
            holder.numAlarms = (TextView)convertView.findViewById(R.id.tv_instance_alarms);
            holder.favoriteImage = (ImageView)convertView.findViewById(R.id.fav_icon);
            holder.favsLayout = (RelativeLayout)convertView.findViewById(R.id.favs_right);
            holder.alarmIcon = (ImageView)convertView.findViewById(R.id.favs_alarm_icon);
            // The tint is applied once, when the row is inflated, because the holder and its
            // ImageView are reused for later rows.
            holder.alarmIcon.setColorFilter(context.getResources().getColor(R.color.alarm_small_icon), PorterDuff.Mode.MULTIPLY);
            convertView.setTag(holder);
        } else {
            holder = (FavItemHolder)convertView.getTag();
        }

        holder.instanceName.setText(instanceList.get(position).getInstanceName());
        holder.instanceKeyName.setText(instanceList.get(position).getRegionName());
        // Status icon by instance state code; shutting-down and terminated count as in between,
        // as on the dashboard
        switch(instanceList.get(position).getIcon()){
            case 64 : 
                holder.instanceStatusIcon.setBackgroundResource(R.drawable.status_intermediate_icon);break;
            case 80:
                holder.instanceStatusIcon.setBackgroundResource(R.drawable.status_stopped_icon); break;
            // Any code other than 16, 64 and 80, including 0, falls into the default and gets the
            // in-between icon.
            default:
            case 0 : 
                holder.instanceStatusIcon.setBackgroundResource(R.drawable.status_intermediate_icon); break;
            case 16:
                holder.instanceStatusIcon.setBackgroundResource(R.drawable.status_running_icon);
                break;            
        }
        // Every row here is a favorite, so the star is always tinted as selected.
        holder.favoriteImage.setColorFilter(context.getResources().getColor(R.color.fav_selected));
        // A new listener replaces the old one on each bind; it reads the name from the holder at
        // click time, so it acts on whatever row the view shows then.
        favIconClick(holder);
        // When the name is missing from alarmMap, the icon is hidden and numAlarms is emptied of
        // any count a recycled row showed. INVISIBLE still reserves the icon's space.
        if(alarmMap.containsKey(instanceList.get(position).getInstanceName())){
            // The holder's text was just set to this item's name, the same key that was checked
            // above.
            String numStr = alarmMap.get(holder.instanceName.getText().toString()).toString();
            holder.numAlarms.setText(numStr);
            holder.alarmIcon.setVisibility(View.VISIBLE);
            
        }else{
            holder.alarmIcon.setVisibility(View.INVISIBLE);
            holder.numAlarms.setText("");
        }
       
        return convertView;
    }

    /**
     * Removal runs in this order: the file first, then the observer's set, then favList and
     * instanceList. If removeFromFile throws IOException, the rest is skipped and the row stays.
     */
    private void favIconClick(final FavItemHolder holder) {
        holder.favsLayout.setOnClickListener(new View.OnClickListener() {          
            @Override
            public void onClick(View v) {                
                FavoriteFileutil fileUtil = new FavoriteFileutil(context);
                try {
                    fileUtil.removeFromFile(holder.instanceName.getText().toString());
                    EC2Delegate.delegate.getObserver().getFavoriteInstances().remove(holder.instanceName.getText().toString());
                    // Copies the shrunken set; when the set is empty, the notify inside setFavList
                    // brings up the fragment's empty view.
                    setFavList(EC2Delegate.delegate.getObserver().getFavoriteInstances());
                    ExListItem removeItem = null;
                    // Only the first item whose name matches is removed; the loop stops there.
                    for(ExListItem eItem: instanceList){
                        if(eItem.getInstanceName().equals(holder.instanceName.getText())){
                            removeItem = eItem;
                            break;
                        }
                    }
                    if(removeItem!=null){
                        instanceList.remove(removeItem);
                    }
                    notifyDataSetChanged();                  
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
            }
        });
        
    }

    // Collects the instances of all regions whose names are in favList
    public void setRegionData(ArrayList<ExListHeader> eList){
        // Example: favList [a, b], where region one holds b and region two holds a, gives rows a
        // then b. A name found in two regions is added once for each match.
        instanceList = new ArrayList<ExListItem>();
        for(String favInstance : favList){
            for(ExListHeader element: eList){
                for(ExListItem subelement: element.getInstanceList()){
                    if(subelement.getInstanceName().equals(favInstance)){
                        instanceList.add(subelement);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Runs for every change here, including setFavList and the remove click. Any exception from
     * the empty-view call is printed and the list still redraws.
     */
    @Override
    public void notifyDataSetChanged() {
        try{
        if(favList.size()==0 && callbackFragment instanceof FavoritesFragment){
            FavoritesFragment fragment= (FavoritesFragment) callbackFragment;  
            fragment.setEmptyView(0);
        }
        }catch(Exception e){
            e.printStackTrace();
        }
        super.notifyDataSetChanged();
    }
}
