package com.calvodex.ec2manager.android.utils;

import com.calvodex.ec2manager.android.modal.CloudWatchAlarmItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Callback methods invoked when an alarm fetch task completes
 */
public interface AlarmFragmentCallback {

	/**
	 * Called with one region's alarms and its per-instance ALARM counts.
	 */
	public void onTaskDone(ArrayList<CloudWatchAlarmItem> alarmsList, HashMap<String,Integer> alarmPerInstance);
	/**
	 * Called with a nonzero error code.
	 */
	public void onTaskDone(Integer result);

}
