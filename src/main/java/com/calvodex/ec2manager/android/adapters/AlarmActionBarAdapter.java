/*
 * Provides the rows for an action-bar dropdown of string entries. getView draws the closed bar
 * with the entry at the given position. getDropDownView draws each row of the open list and shows
 * a highlight only on the row whose index equals the value last passed to setCurrentCategory.
 * Count, items and row text all come from actionBarList, so after setRegions every later call
 * reads the list it passed in.
 */
package com.calvodex.ec2manager.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvodex.ec2manager.R;

import java.util.ArrayList;

public class AlarmActionBarAdapter extends ArrayAdapter<String> {
	
	Context context;
	ArrayList<String> actionBarList;
	/**
	 * Index of the highlighted dropdown row. It starts at 0, so the first entry is highlighted
	 * until setCurrentCategory is called.
	 */
	private int currentCategory;
	
	public AlarmActionBarAdapter(Context context,
			ArrayList<String> actionBarList) {
		super(context, R.layout.alarm_action_bar_list, actionBarList);
		this.context = context;
		this.actionBarList = actionBarList;
	}
	
	public void setRegions(ArrayList<String> regions) {
		this.clear();
		this.actionBarList = regions;
	}
	
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no recycled state
		// carries over between rows.
		View v = LayoutInflater.from(context).inflate(
				R.layout.alarm_action_dropdown_item, null, false);
		TextView filterName = (TextView) v
				.findViewById(R.id.alarm_action_filter_name);
		View highLightView = v.findViewById(R.id.dropdown_selector);
		filterName.setText(actionBarList.get(position));
		if (currentCategory == position) 			
			highLightView.setVisibility(View.VISIBLE);
		else
			highLightView.setVisibility(View.INVISIBLE);
		return v;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.alarm_action_bar_list, null);

		TextView filterName = (TextView) v.findViewById(R.id.tv_action_filter);
		filterName.setText(actionBarList.get(position));
		return v;
	}
	
	public void setCurrentCategory(int currentCategory) {
		this.currentCategory = currentCategory;
	}

	@Override
	public int getCount() {
		// Reads actionBarList rather than the list ArrayAdapter holds, so the count follows
		// whatever setRegions last stored.
		return actionBarList.size();
	}

	@Override
	public String getItem(int position) {
		return actionBarList.get(position);
	}

	@Override
    public long getItemId(int position) {
        return position;
    }
}
