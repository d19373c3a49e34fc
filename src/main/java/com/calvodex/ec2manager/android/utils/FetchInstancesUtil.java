package com.calvodex.ec2manager.android.utils;

import android.os.AsyncTask;

import com.calvodex.ec2manager.android.modal.ExListHeader;
import com.calvodex.ec2manager.android.services.FetchInstancesTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * To call the async task to fetch instances in all the regions and call back the particular methods in the 
 * activities/fragments depending on the corresponding completion of async tasks
 */
public class FetchInstancesUtil {

	/**
	 * Public so that other classes can check whether a fetch is running.
	 */
	public static boolean fetchInProgress = false;
	static int countTasks, finishTasks, it;
	static ArrayList<ExListHeader> exListHeader;
	static String[] endPoints, regions;
	static InstanceFragmentCallback instanceFragmentCallback;

	public static void fetchInstances(String[] endPointList, String[] regionList)  {

		if (!fetchInProgress) {
			fetchInProgress = true;
			endPoints = endPointList;
			regions = regionList;
			instanceFragmentCallback = new InstanceFragmentCallback() {

				public void onTaskDone(ExListHeader listHeader, HashSet<String> insInReg,
						String region) { 
					// A task left over from an earlier round reports to that round's callback, and
					// no longer counts.
					if (this != instanceFragmentCallback) return;
					exListHeader.add(listHeader);
					finishTasks++;
					// All eight tasks must succeed. A failure resets the list, so its size keeps
					// the count of eight in check.
					if ((countTasks == 8) && (finishTasks == 8) && (exListHeader.size() == 8)) {
						updateView(0);
						fetchInProgress = false;
					}
				}

				public void onTaskDone(Integer result) {
					if (this != instanceFragmentCallback) return;
					it=8;
					// A failure discards any headers already collected.
					exListHeader = new ArrayList<ExListHeader>();
					updateView(result);
					fetchInProgress = false;
				}
			};

			exListHeader = new ArrayList<ExListHeader>();
			countTasks=0;
			finishTasks=0;
			for (it=0;it<8;it++) {
				startFetch(it);
			}
		}
	}

	private static void updateView(int result) {
		if (result == 0) {
			// Sorted in ExListHeader's natural order before being handed to the observer.
			Collections.sort(exListHeader);
			EC2Delegate.getConfig().getObserver().setRegionList(exListHeader);
		} else  {
			EC2Delegate.getConfig().getObserver().setExceptionInInstances(result);  
		}
	}

	private static void startFetch(int i) {
		countTasks++;
		// endPoints and regions are paired by index. Both need at least eight entries.
		FetchInstancesTask fit = new FetchInstancesTask(endPoints[i],regions[i], instanceFragmentCallback);
		fit.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
