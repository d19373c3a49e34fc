/*
 * Backs a two-level list with regions as groups and their instances as children. setHeaderList
 * stores the regions twice: originalList is what the filter reads, and headerList is what is
 * shown. publishResults replaces headerList with headers that hold only the matching instances.
 * Each group row shows the region, its total and running counts, and an alarm badge. The badge is
 * worked out from instancesInAlarm and the region's instance set, which is fetched from
 * EC2Delegate's observer. A region with no instances shows one disabled placeholder child.
 */
package com.calvodex.ec2manager.android.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.android.Fragments.DashboardFragment;
import com.calvodex.ec2manager.android.modal.ExListHeader;
import com.calvodex.ec2manager.android.modal.ExListItem;
import com.calvodex.ec2manager.android.utils.EC2Delegate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ExpandableListAdapter extends BaseExpandableListAdapter implements Filterable{

    private Context context;
    /**
     * Null until setInstancesInAlarm is called. getGroupView treats null as no alarms and hides
     * the badge.
     */
    Set<String> instancesInAlarm;
    /**
     * Overwritten on each getGroupView call with the set for the region being drawn.
     */
    Set<String> instancesInRegion;
    ExpandableListView mExpandableListView;
    private ArrayList<ExListHeader> originalList = new ArrayList<ExListHeader>();
    private ArrayList<ExListHeader> headerList = new ArrayList<ExListHeader>();
    private Fragment callbackFragment;


    public ExpandableListAdapter(Context context, Fragment callbackFragment) {
        this.context = context;
	    this.callbackFragment = callbackFragment;
    }

    public void setHeaderList(ArrayList<ExListHeader> headerList) {
        this.headerList = new ArrayList<ExListHeader>();
        this.headerList.addAll(headerList);
        originalList = new ArrayList<ExListHeader>();
        originalList.addAll(headerList);
        notifyDataSetChanged();
    }

    public void setInstancesInAlarm(Set<String> instancesInAlarm) {
        // Kept as a private copy so changes to the caller's set do not alter the badges. The
        // redraw is skipped while no regions are loaded, since there are no group rows to update.
        this.instancesInAlarm = new HashSet<String>();
        this.instancesInAlarm.addAll(instancesInAlarm);
        if (originalList.size() > 0)
            notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Reads headerList, not originalList, so positions refer to the filtered groups currently
        // shown.
        ArrayList<ExListItem> instanceList = headerList.get(groupPosition).getInstanceList();
        return instanceList.get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.ex_list_item, null);
        }

        TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);
        View childImage = convertView.findViewById(R.id.image);
        // An empty instance list means this is the single placeholder child that getChildrenCount
        // adds. It shows the no-instances text, a transparent image, and a disabled row.
        if (headerList.size() > 0 && headerList.get(groupPosition).getInstanceList() == null || headerList.get(groupPosition).getInstanceList().size() == 0) {

            txtListChild.setText(context.getResources().getString(R.string.no_instances));
            childImage.setBackgroundResource(R.color.transparent);
            convertView.setClickable(false);
            convertView.setFocusable(false);
            convertView.setEnabled(false);

        } else {
            ExListItem instanceItem = (ExListItem) getChild(groupPosition, childPosition);
            try {
                // Icon values 16 and 80 each pick their own drawable. Any other value gets the
                // intermediate icon.
                if (instanceItem.getIcon() == 16) {
                    childImage.setBackgroundResource(R.drawable.status_running_icon);
                } else if (instanceItem.getIcon() == 80) {
                    childImage.setBackgroundResource(R.drawable.status_stopped_icon);

                } else {
                    childImage.setBackgroundResource(R.drawable.status_intermediate_icon);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            txtListChild.setText(instanceItem.getInstanceName());
            // The row may be a recycled placeholder, which was disabled.
            convertView.setEnabled(true);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns at least 1, so an empty region still expands to show its placeholder. For
        // example, 0 instances gives 1 and 3 instances give 3. getInstanceList must not return
        // null here.
        int count = headerList.get(groupPosition).getInstanceList().size();
        if (count == 0) {
            count = 1;
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headerList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return headerList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // The cast requires the parent to be an ExpandableListView.
        mExpandableListView = (ExpandableListView) parent;
        ExListHeader exListHeader = headerList.get(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.ex_list_group, null);
        }
        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        TextView lblListDetails1 = (TextView) convertView.findViewById(R.id.lblListHeaderDetail1);
        TextView lblListDetails2 = (TextView) convertView.findViewById(R.id.lblListHeaderDetail2);
        TextView alarmCount = (TextView) convertView.findViewById(R.id.alarm_count);
        ImageView alarmIcon = (ImageView) convertView.findViewById(R.id.dash_alarms_icon);
        alarmIcon.setColorFilter(context.getResources().getColor(R.color.alarm_small_icon), PorterDuff.Mode.MULTIPLY);
        lblListHeader.setText(exListHeader.getRegion());
        // Concatenating with "" passes text to setText. An int argument would be taken as a string
        // resource ID.
        lblListDetails1.setText("" + exListHeader.getNumTotalInstances());
        lblListDetails2.setText("" + exListHeader.getNumRunningInstances());
        // The badge is the size of the intersection of instancesInAlarm and this region's instance
        // set. For example, {a,b,c} and {b,c,d} give 2. The copy keeps retainAll from changing
        // instancesInAlarm.
        instancesInRegion = EC2Delegate.getConfig().getObserver().getRegionWiseInstances().get(exListHeader.getRegion());
        // The badge is shown only when both sets exist and are non-empty. Otherwise the text is
        // cleared and the icon removed from layout, which also resets recycled group rows.
        if (instancesInAlarm != null && instancesInRegion != null && instancesInRegion.size() > 0 && instancesInAlarm.size() > 0) {
        	Set<String> tempInstancesInAlarm = new HashSet<String>(instancesInAlarm);
        	tempInstancesInAlarm.retainAll(instancesInRegion);
            alarmCount.setText(String.valueOf(tempInstancesInAlarm.size()));
            alarmIcon.setVisibility(View.VISIBLE);

        } else {
            alarmCount.setText("");
            alarmIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, and filtering changes which group sits at each position.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports selectable. The placeholder row is kept from acting through
        // setEnabled(false) in getChildView.
        return true;
    }

    @Override
    public Filter getFilter() {
        return new Filter()
        {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // The filtered regions are swapped in here, on the thread that draws them.
                headerList = (ArrayList<ExListHeader>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults filterResults = new FilterResults();
                // A new list is built here, off the UI thread; headerList stays as shown until
                // publishResults.
                ArrayList<ExListHeader> filteredList = new ArrayList<ExListHeader>();
                // Matches instance names by substring, ignoring case, and drops regions with no
                // match. For example, "web" on a region holding web-1 and db-1 yields a header
                // holding only web-1.
                if(constraint != null && constraint.length() != 0)  {
                    for (ExListHeader region : originalList) {
                        ArrayList<ExListItem> instanceList = region.getInstanceList();
                        ArrayList<ExListItem> newInstanceList = new ArrayList<ExListItem>();
                        for (ExListItem instance : instanceList) {

                            if (instance.getInstanceName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                newInstanceList.add(instance);

                            }
                        }
                        if (newInstanceList.size() > 0) {
                            // Total and running counts are copied from the unfiltered region, so
                            // the group row still shows the region's full numbers.
                            ExListHeader xHeader = new ExListHeader(region.getRegion(), region.getNumTotalInstances(), region.getNumRunningInstances(), newInstanceList);
                            filteredList.add(xHeader);
                        }
                    }
	                filterResults.count = filteredList.size();
	                filterResults.values = filteredList;
                } else {
                    // An empty or null constraint publishes a new list holding all original
                    // regions.
                    filteredList.addAll(originalList);
	                filterResults.count = originalList.size();
	                filterResults.values = filteredList;
                }

                return filterResults;
            }

        };
    }


    public void notifyDataSetChanged() {
        // Checks originalList rather than headerList, so a filter that matches nothing does not
        // trigger the empty view. Only a load with no regions does, and only a DashboardFragment
        // callback receives it.
        if(originalList != null && this.originalList.size() == 0) {
	        if(callbackFragment instanceof DashboardFragment)
	            ((DashboardFragment) callbackFragment).setEmptyView(0);
        }
        super.notifyDataSetChanged();
    }

}
