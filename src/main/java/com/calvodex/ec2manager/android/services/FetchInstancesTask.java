/*
 * Lists the EC2 instances behind one endpoint on a background thread and summarizes them for one
 * region. onPreExecute builds the client and resets the set and counters, and doInBackground walks
 * each reservation's instances. onPostExecute either reports a status code or wraps the results in
 * an ExListHeader. On success it also stores the region's instance ids on the application observer
 * and calls the callback. Codes are 0 for success, the HTTP status for service errors, 100 for
 * client errors and -1 otherwise.
 */
package com.calvodex.ec2manager.android.services;

import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.DescribeInstancesRequest;
import com.amazonaws.services.ec2.model.DescribeInstancesResult;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.Reservation;
import com.calvodex.ec2manager.android.modal.ExListHeader;
import com.calvodex.ec2manager.android.modal.ExListItem;
import com.calvodex.ec2manager.android.utils.EC2Delegate;
import com.calvodex.ec2manager.android.utils.InstanceFragmentCallback;
import com.calvodex.ec2manager.android.utils.LoginUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Async class to retrieve instances for a particular region
 */
public class FetchInstancesTask extends AsyncTask<String, Void, Integer> {

	final String tag = "FETCHINSTANCESTASK";
	String endPoint;
	String region;
	private InstanceFragmentCallback instanceFragmentCallback;
	List<Reservation> reservations;
	Reservation reservation;
	List<Instance> instances;
	HashSet<String> instancesInRegion;
	DescribeInstancesRequest request;
	DescribeInstancesResult response;
	AmazonEC2Client ec2Client;
	ArrayList<ExListItem> currentInstance;
	int totalInstances;
	int runningInstances;
	/**
	 * Holds the number of reservations, not instances; totalInstances holds the instance count.
	 */
	int numInstances;
	ExListHeader listHeader;
	EC2Delegate myBaseApp;

	public FetchInstancesTask(String endPoint, String region, InstanceFragmentCallback instanceFragmentCallback) {
		this.endPoint = endPoint;
		this.region = region;
		this.instanceFragmentCallback = instanceFragmentCallback;
		myBaseApp = EC2Delegate.getConfig();
	}

	@Override
	protected void onPreExecute() {
		// The client is built when the task starts, so the keys come from LoginUtil at that
		// moment, before doInBackground uses them.
		ec2Client = new AmazonEC2Client(new BasicAWSCredentials(
				LoginUtil.INSTANCE.getAccessKey() , 
				LoginUtil.INSTANCE.getSecretKey()
		));
		currentInstance = new ArrayList<ExListItem>();
		instancesInRegion = new HashSet<String>();
		totalInstances=0;
		runningInstances=0;
	}

	protected Integer doInBackground(String... params) {

		try {
			// The endpoint comes from the caller apart from the region, which only labels the
			// results.
			ec2Client.setEndpoint(endPoint);

			response = ec2Client.describeInstances();
			reservations = response.getReservations();
			numInstances = reservations.size();
			Iterator<Reservation> iter = reservations.iterator();
			while(iter.hasNext()) { 
				reservation = iter.next(); 
				instances = reservation.getInstances();
				for (Instance instance : instances) {
					totalInstances++;
					instancesInRegion.add(instance.getInstanceId());
					currentInstance.add(new ExListItem(instance.getInstanceId(),instance.getState().getCode(),instance.getKeyName(), region ));					
					// Instances with state code 16 add to runningInstances, while every instance
					// goes into currentInstance whatever its state.
					if (instance.getState().getCode()==16) {
						runningInstances++;
					}
				}

			}

		} catch (AmazonServiceException e) {
			Log.e(tag, "Amazon Service Exception " + e.getErrorCode());
			return e.getStatusCode();
		} catch (AmazonClientException e) {
			Log.e(tag, "Amazon Client Exception");
			return 100;
		} catch(Exception e) {
			Log.e(tag, "EXCEPTION");
			return -1;
		}

		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (result != 0) {
			instanceFragmentCallback.onTaskDone(result);
		} else {
			listHeader = new ExListHeader(region, totalInstances, runningInstances, currentInstance);
			// Puts this region's id set into the observer's per-region collection, keyed by the
			// region string.
			EC2Delegate.getConfig().getObserver().getRegionWiseInstances().put(region, instancesInRegion);
			instanceFragmentCallback.onTaskDone(listHeader, instancesInRegion, region);
		}
	}
}
