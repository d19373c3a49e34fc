/*
 * Fetches every CloudWatch alarm in one region on a background thread, turns each into a
 * CloudWatchAlarmItem, and counts, per instance id, the alarms currently in the ALARM state.
 * doInBackground fills the task's list and map and returns a status code. onPostExecute then runs
 * on the UI thread and passes either that code or the filled list and map to the callback. Zero
 * means success, a service error yields its HTTP status, a client error yields 100 and any other
 * exception yields -1.
 */
package com.calvodex.ec2manager.android.services;

import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.cloudwatch.AmazonCloudWatchClient;
import com.amazonaws.services.cloudwatch.model.DescribeAlarmsRequest;
import com.amazonaws.services.cloudwatch.model.DescribeAlarmsResult;
import com.amazonaws.services.cloudwatch.model.Dimension;
import com.amazonaws.services.cloudwatch.model.MetricAlarm;
import com.calvodex.ec2manager.android.modal.CloudWatchAlarmItem;
import com.calvodex.ec2manager.android.utils.AlarmFragmentCallback;
import com.calvodex.ec2manager.android.utils.EC2Delegate;
import com.calvodex.ec2manager.android.utils.LoginUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Async class to retrieve alarms for a particular region
 */
public class FetchAlarmsTask extends AsyncTask<String, Void, Integer> {

	final String tag = "FetchAlarmsTask";
	private AlarmFragmentCallback alarmFragmentCallback;

	ArrayList<CloudWatchAlarmItem> alarmsList;
	String region;
	List<String> alarmActions;
	SimpleDateFormat dateFormat;
	/**
	 * Maps an InstanceId dimension value to the number of this region's alarms on that instance
	 * that are in the ALARM state; an instance with no firing alarm has no entry.
	 */
	HashMap<String,Integer> alarmPerInstance;
	EC2Delegate myBaseApp;

	public FetchAlarmsTask(String region, AlarmFragmentCallback alarmFragmentCallback) {		
		this.alarmFragmentCallback = alarmFragmentCallback;
		// Both alarm timestamps become text of the form year-month-day hour:minute:second in the
		// device's default time zone.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		alarmActions = new ArrayList<String>();
		alarmPerInstance = new HashMap<String,Integer>();
		alarmsList = new ArrayList<CloudWatchAlarmItem>();
		myBaseApp = EC2Delegate.getConfig();
		this.region = region;
	}

	protected Integer doInBackground(String... params) {

		try {
			// The keys are read from LoginUtil when doInBackground runs, so whatever keys are set
			// at that moment are the ones used.
			AmazonCloudWatchClient cloudWatchClient = new AmazonCloudWatchClient(
					new BasicAWSCredentials(LoginUtil.INSTANCE.getAccessKey(),
							LoginUtil.INSTANCE.getSecretKey()
					)
			);
			String endPoint="https://monitoring."+region+".amazonaws.com";
			cloudWatchClient.setEndpoint(endPoint);

			DescribeAlarmsResult result = cloudWatchClient.describeAlarms();
			List<MetricAlarm> metricAlarms = result.getMetricAlarms();
			// The alarms come a page at a time; each page names the next one until the last.
			while (result.getNextToken() != null) {
				result = cloudWatchClient.describeAlarms(new DescribeAlarmsRequest().withNextToken(result.getNextToken()));
				metricAlarms.addAll(result.getMetricAlarms());
			}
			for (MetricAlarm alarm : metricAlarms) {
				CloudWatchAlarmItem tempMetricAlarm = new CloudWatchAlarmItem();
				tempMetricAlarm.setAlarmName(alarm.getAlarmName());
				tempMetricAlarm.setRegion(region);
				tempMetricAlarm.setAlarmDescription(alarm.getAlarmDescription());
				tempMetricAlarm.setEvaluationPeriod(String.valueOf(alarm.getPeriod()));
				tempMetricAlarm.setMetricName(alarm.getMetricName());
				tempMetricAlarm.setStateReason(alarm.getStateReason());
				tempMetricAlarm.setStateValue(alarm.getStateValue());
				tempMetricAlarm.setStatistic(alarm.getStatistic());
				tempMetricAlarm.setThreshold(String.valueOf(alarm.getThreshold()));
				tempMetricAlarm.setLastUpdatedTimeStamp(dateFormat.format(alarm.getStateUpdatedTimestamp()));
				tempMetricAlarm.setLastConfiguredTimeStamp(dateFormat.format(alarm.getAlarmConfigurationUpdatedTimestamp()));
				tempMetricAlarm.setUnit(alarm.getUnit());
				List<Dimension> dimensions = alarm.getDimensions();
				// Only dimensions named InstanceId, in any letter case, are used; if an alarm has
				// several, setDimensions keeps the last, and each one adds to alarmPerInstance.
				for (Dimension dimension : dimensions) {
					if (dimension.getName().equalsIgnoreCase("InstanceId")) {
						tempMetricAlarm.setDimensions(dimension.getValue());
						if (alarm.getStateValue().equalsIgnoreCase("ALARM")) {
							if (alarmPerInstance.containsKey(dimension.getValue())) {
								// The count grows by one per firing alarm, so two alarms in the
								// ALARM state on one instance leave a value of 2.
								int temp = alarmPerInstance.get(dimension.getValue());
								alarmPerInstance.put(dimension.getValue(), ++temp);
							} else {
								alarmPerInstance.put(dimension.getValue(), 1);
							}
						}
					}

				}
				alarmsList.add(tempMetricAlarm);
			}

		} catch (AmazonServiceException e) {
			Log.e(tag, "Amazon Service Exception");
			// The returned value becomes the code passed to onTaskDone(Integer); for example, a
			// 403 response from the service returns 403.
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
		// Any non-zero code means the list may be partial, so only the code is reported.
		if (result != 0) {
			alarmFragmentCallback.onTaskDone(result);
		} else {
			alarmFragmentCallback.onTaskDone(alarmsList, alarmPerInstance);
		}
	}
}
