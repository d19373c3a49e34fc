/*
 * Feeds a list of alarm rows and keeps two copies of them. alarmList is the full set given to
 * setAlarmList. falarmList is the set shown, and getCount, getItem and getView read it. The filter
 * builds a new list from alarmList off the UI thread, and publishResults replaces falarmList with
 * it. notifyDataSetChanged then sorts the shown rows and, if none remain, asks an AlarmFragment
 * callback to show its empty view. setAlarmList does not notify, so callers must call
 * notifyDataSetChanged or run the filter to redraw.
 */
package com.calvodex.ec2manager.android.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.android.Fragments.AlarmFragment;
import com.calvodex.ec2manager.android.modal.CloudWatchAlarmItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlarmListAdapter extends BaseAdapter implements Filterable {

    /**
     * Rows currently shown. This reference is replaced by each filter result.
     */
    private List<CloudWatchAlarmItem> falarmList = new ArrayList<CloudWatchAlarmItem>();
    /**
     * Unfiltered source, written only by setAlarmList. Every filter pass starts from this list, so
     * earlier filters never narrow later ones.
     */
    private List<CloudWatchAlarmItem> alarmList = new ArrayList<CloudWatchAlarmItem>();
    private LayoutInflater mInflater;
    TextView tvAlarmName;
    View view;
    Fragment callBackFragment;


    public AlarmListAdapter(Context context, Fragment callback) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        callBackFragment = callback;
    }

    public void setAlarmList(List<CloudWatchAlarmItem> alarmList) {
        // Both fields get their own list holding the same items. Sorting or replacing falarmList
        // therefore leaves alarmList and the caller's list in their order.
        this.falarmList = new ArrayList<CloudWatchAlarmItem>();
        this.falarmList.addAll(alarmList);
        this.alarmList = new ArrayList<CloudWatchAlarmItem>();
        this.alarmList.addAll(alarmList);
    }

    @Override
    public int getCount() {
        return falarmList.size();
    }

    @Override
    public Object getItem(int position) {
        return falarmList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlarmItemHolder alarmHolder;
        view = convertView;

        // A recycled row already carries its holder in the tag, so findViewById runs only for
        // newly inflated rows.
        if (view == null) {
            alarmHolder = new AlarmItemHolder();
            view = mInflater.inflate(R.layout.alarms_list_item, null);
            alarmHolder.alarmName = (TextView) view.findViewById(R.id.tv_alarm_name);
            alarmHolder.alarmStateReason = (TextView) view.findViewById(R.id.tv_alarm_state_reason);
            alarmHolder.alarmStatusIcon = (ImageView) view.findViewById(R.id.image_alarm_state);
            view.setTag(alarmHolder);

        } else {
            alarmHolder = (AlarmItemHolder) view.getTag();
        }

        // bind the data to views
        alarmHolder.alarmName.setText(falarmList.get(position).getAlarmName());
        alarmHolder.alarmStateReason.setText(falarmList.get(position).getStateReason());
        // The icon is chosen from the alarm's state string on every bind, because a recycled row
        // may hold another alarm's icon.
        alarmHolder.alarmStatusIcon.setImageResource(setAlarmStatusIcon(falarmList.get(position).getStateValue()));

        return view;
    }

    private static class AlarmItemHolder {
        TextView alarmName;
        TextView alarmStateReason;
        ImageView alarmStatusIcon;
    }

    /**
     * Compares the state ignoring case: "ALARM" and "OK" each get their own drawable, and any
     * other value gets the insufficient-data icon. state must not be null.
     */
    private int setAlarmStatusIcon(String state) {
        if (state.equalsIgnoreCase("ALARM")) {
            return R.drawable.ic_alarm_red;
        } else if (state.equalsIgnoreCase("OK")) {
            return R.drawable.ic_alarm_ok;
        } else {
            return R.drawable.ic_alarm_insufficient_data;
        }
    }

    public void notifyDataSetChanged() {
        // Only an AlarmFragment callback gets the empty-view call. Any other fragment type is
        // ignored.
        if (this.falarmList.size() == 0) {
            if (callBackFragment instanceof AlarmFragment)
                ((AlarmFragment) callBackFragment).setEmptyView(0);
        }

        if (!(this.falarmList.size() == 0)) {
        	// Sorts falarmList in place using CloudWatchAlarmItem's compareTo. After
        	// publishResults this is the filter's own list, so alarmList keeps its order.
        	Collections.sort(this.falarmList);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<CloudWatchAlarmItem> newList = new ArrayList<CloudWatchAlarmItem>();

                // A constraint is two space-separated words, a state selection then a name query.
                // For example, "ALARM cpu" keeps alarms whose state is ALARM and whose name
                // contains "cpu", and "ALL NONE" keeps every alarm. A constraint with no space has
                // no second word to read.
                if (constraint != null && constraint.length() != 0) {
                    String[] splittedConstraint = constraint.toString().split(" ");
                    String selectionConstraint = splittedConstraint[0];
                    String queryText = splittedConstraint[1];
                    newList.addAll(select(selectionConstraint));
                    // "NONE" in the query position means no name filter, so the whole state
                    // selection is published.
                    if (queryText.equalsIgnoreCase("NONE") || queryText.length() <= 0) {
                        // no search text, display the whole selection
	                    filterResults.count = newList.size();
	                    filterResults.values = newList;
                    } else {
                        filterResults = filterQuery(queryText, newList);
                    }

                } else {
                    // if nothing is entered in the edit text, display entire
                    // list
                    filterResults.count = alarmList.size();
                    // Publishes a copy so the sort in notifyDataSetChanged cannot reorder
                    // alarmList.
                    filterResults.values = new ArrayList<CloudWatchAlarmItem>(alarmList);
                }

                return filterResults;
            }

            // Keeps items whose name contains the query, ignoring case. For example, "Cpu" matches
            // "high-cpu-alarm". A null, empty or "NONE" query returns localList unchanged.
            private FilterResults filterQuery(String query,
                                              List<CloudWatchAlarmItem> localList) {
                FilterResults filterResults = new FilterResults();
                List<CloudWatchAlarmItem> found = new ArrayList<CloudWatchAlarmItem>();
                if (query != null && !query.equalsIgnoreCase("NONE") && query.length() != 0) {
                    for (CloudWatchAlarmItem alarmItem : localList) {
                        if (alarmItem.getAlarmName().toLowerCase().contains(query.toLowerCase())) {
                            found.add(alarmItem);
                        }

	                }
	                filterResults.count = found.size();
	                filterResults.values = found;
                } else {
                    filterResults.count = localList.size();
                    filterResults.values = localList;
                }
                return filterResults;
            }

            // "ALL" or an empty value selects every alarm. Any other value keeps only alarms whose
            // state equals it, ignoring case. The rows on screen stay as they are until
            // publishResults.
            private List<CloudWatchAlarmItem> select(String selectionConstraint) {
                List<CloudWatchAlarmItem> selected = new ArrayList<CloudWatchAlarmItem>();
                if (selectionConstraint != null && selectionConstraint.length() != 0) {
                    if (selectionConstraint.equalsIgnoreCase("ALL")) {
                        selected.addAll(alarmList);
                        return selected;
                    } else {
                        if (selectionConstraint != null && selectionConstraint.length() > 0) {
                            for (CloudWatchAlarmItem alarmItem : alarmList) {
                                if (alarmItem.getStateValue().equalsIgnoreCase(selectionConstraint)) {
                                    selected.add(alarmItem);
                                }
                            }
                            return selected;
                        } else {
                            return alarmList;
                        }
                    }
                } else {
                    selected.addAll(alarmList);
                    return selected;
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // The filtered rows are swapped in here, on the thread that draws them, and
                // notifyDataSetChanged sorts them.
                falarmList = (List<CloudWatchAlarmItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

}
