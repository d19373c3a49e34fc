package com.calvodex.ec2manager.android.utils;

import android.os.AsyncTask;

import com.calvodex.ec2manager.android.modal.CloudWatchAlarmItem;
import com.calvodex.ec2manager.android.services.FetchAlarmsTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * To call the async task to fetch alarms in all the regions and call back the particular methods in the 
 * activities/fragments depending on the completion of the parellel async tasks
 */

public class FetchAlarmsUtil {

	/**
	 * State is shared by all eight tasks. Their callbacks run in onPostExecute on the UI thread.
	 */
	static int countTasks, finishTasks, it;
	static HashMap<String,Integer> alarmPerInstance;
	static ArrayList<CloudWatchAlarmItem> alarmsList;
	static boolean fetchInProgress = false;
	static AlarmFragmentCallback alarmFragmentCallback;
	static String[] regions;

	public static void fetchAlarms(String[] regionList)  {
		// A call made while a fetch is running is ignored.
		if (!fetchInProgress) {
			fetchInProgress = true;
			regions = regionList;
			alarmsList = new ArrayList<CloudWatchAlarmItem>();
			alarmPerInstance = new HashMap<String,Integer>();
			alarmFragmentCallback = new AlarmFragmentCallback() {

				public void onTaskDone(ArrayList<CloudWatchAlarmItem> listInRegion, HashMap<String,Integer> alarmInRegion) {
					// A task left over from an earlier round reports to that round's callback, and
					// no longer counts.
					if (this != alarmFragmentCallback) return;
					alarmsList.addAll(listInRegion);
					// If the same instance id appears in several results, a later count replaces
					// an earlier one.
					alarmPerInstance.putAll(alarmInRegion);
					finishTasks++;
					// Results are published only after all eight tasks have started and reported
					// success.
					if ((countTasks == 8) && (finishTasks == 8)) {
						updateView(0);
						fetchInProgress = false;
					}
				}

				// The first failure publishes its code and clears fetchInProgress, so a new fetch
				// may start.
				public void onTaskDone(Integer result) {
					if (this != alarmFragmentCallback) return;
					it = 8;
					fetchInProgress = false;
					updateView(result);
				}
			};

			countTasks=0;
			finishTasks=0;
			// regionList needs at least eight entries, indexed 0 to 7.
			for (it=0;it<8;it++){
				startFetch(it);
			}
		}
	}

	private static void updateView(int result) {
		if (result == 0) {
			EC2Delegate.getConfig().getObserver().setAlarmList(alarmsList);
			EC2Delegate.getConfig().getObserver().setAlarmsPerInstance(alarmPerInstance);
		} else  {
			EC2Delegate.getConfig().getObserver().setExceptionInAlarms(result); 
		}
	}

	private static void startFetch(int i) {
		countTasks++;
		FetchAlarmsTask fat = new FetchAlarmsTask(regions[i],alarmFragmentCallback);
		fat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
