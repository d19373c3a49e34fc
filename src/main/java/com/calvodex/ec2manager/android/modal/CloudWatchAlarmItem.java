/*
 * Holds one alarm's details as plain strings, filled through setters, and orders alarms by their
 * last-updated timestamp. Both orderings parse that timestamp with one shared SimpleDateFormat
 * using the pattern yyyy-MM-dd HH:mm:ss, so the stored string must match that pattern exactly.
 * compareTo puts the most recently updated alarm first, while the nested OrderByDate comparator
 * sorts oldest first.
 */
package com.calvodex.ec2manager.android.modal;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class CloudWatchAlarmItem implements Serializable,Comparable<CloudWatchAlarmItem> {
	private String alarmName;
	private String metricName;
	private String threshold;
	private String alarmDescription;
	private String stateReason;
	private String dimensions;
	private String stateValue;
	private String statistic;
	private String unit;
	private String evaluationPeriod;
	private String lastUpdatedTimeStamp;
	private String lastConfiguredTimeStamp;
	private String region;

	/**
	 * Assigns the static formatter shared by every instance and by OrderByDate, so each new item
	 * replaces it; OrderByDate depends on at least one item having been built before it runs.
	 */
	public CloudWatchAlarmItem() {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	public String getAlarmName() {
		return alarmName;
	}

	public void setAlarmName(String alarmName) {
		this.alarmName = alarmName;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getMetricName() {
		return metricName;
	}

	public void setMetricName(String metricName) {
		this.metricName = metricName;
	}

	public String getThreshold() {
		return threshold;
	}

	public void setThreshold(String threshold) {
		this.threshold = threshold;
	}

	public String getAlarmDescription() {
		return alarmDescription;
	}

	public void setAlarmDescription(String alarmDescription) {
		this.alarmDescription = alarmDescription;
	}

	public String getStateReason() {
		return stateReason;
	}

	public void setStateReason(String stateReason) {
		this.stateReason = stateReason;
	}

	public String getDimensions() {
		return dimensions;
	}

	public void setDimensions(String dimensions) {
		this.dimensions = dimensions;
	}

	public String getStateValue() {
		return stateValue;
	}

	public void setStateValue(String stateValue) {
		this.stateValue = stateValue;
	}

	public String getStatistic() {
		return statistic;
	}

	public void setStatistic(String statistic) {
		this.statistic = statistic;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getEvaluationPeriod() {
		return evaluationPeriod;
	}

	public void setEvaluationPeriod(String evaluationPeriod) {
		this.evaluationPeriod = evaluationPeriod;
	}

	public String getLastUpdatedTimeStamp() {
		return lastUpdatedTimeStamp;
	}

	public void setLastUpdatedTimeStamp(String lastUpdatedTimeStamp) {
		this.lastUpdatedTimeStamp = lastUpdatedTimeStamp;
	}

	public String getLastConfiguredTimeStamp() {
		return lastConfiguredTimeStamp;
	}

	public void setLastConfiguredTimeStamp(String lastConfiguredTimeStamp) {
		this.lastConfiguredTimeStamp = lastConfiguredTimeStamp;
	}

	/**
	 * Set only by the constructor, so it stays null until the first item is created.
	 */
	static SimpleDateFormat dateFormat;
	/**
	 * Scratch fields that compareTo overwrites on each call with the two parsed dates; they are
	 * instance state and are serialized with the item.
	 */
	Date date1, date2;

	// Newest first: compares the other item's timestamp against this one's
	@Override
	public int compareTo(CloudWatchAlarmItem another) {
		// Example: if another was updated an hour before this item, date1 is earlier than date2,
		// the result is negative and this item sorts first.
		try {
			date1 = dateFormat.parse(another.lastUpdatedTimeStamp);
			date2 = dateFormat.parse(this.lastUpdatedTimeStamp);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date1.compareTo(date2);
	}

	public static class OrderByDate implements Comparator<CloudWatchAlarmItem> {

		@Override
		public int compare(CloudWatchAlarmItem alarm1, CloudWatchAlarmItem alarm2) {

			int alarmcompare = 0;
			// Compares alarm1 to alarm2 directly, so an earlier-updated alarm1 gives a negative
			// result and sorts first, the reverse of compareTo; if either string fails to parse,
			// the stack trace is printed and 0 is returned, treating the pair as equal.
			try {
				alarmcompare = dateFormat.parse(alarm1.lastUpdatedTimeStamp)
						.compareTo(dateFormat.parse(alarm2.lastUpdatedTimeStamp));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return alarmcompare;
		}

	}
}
