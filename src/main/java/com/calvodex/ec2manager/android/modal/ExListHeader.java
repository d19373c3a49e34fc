/*
 * Groups the list items of one region under a header carrying that region's total and running
 * counts, and orders headers for display.
 */
package com.calvodex.ec2manager.android.modal;

import java.io.Serializable;
import java.util.ArrayList;

public class ExListHeader implements Comparable<ExListHeader>,Serializable {

	private String region;
	private int numTotalInstances;
	private int numRunningInstances;
	/**
	 * Created empty for each header; the constructor fills it by copying the caller's elements
	 * rather than keeping the caller's list.
	 */
	private ArrayList<ExListItem> instanceList = new ArrayList<ExListItem>();

	public ExListHeader(String region, int numTotalInstances,int numRunningInstances,ArrayList<ExListItem> instanceList) {
		this.setRegion(region);
		this.setNumTotalInstances(numTotalInstances);
		this.setNumRunningInstances(numRunningInstances);
		this.setInstanceList(instanceList);
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public int getNumTotalInstances() {
		return numTotalInstances;
	}
	public void setNumTotalInstances(int numTotalInstances) {
		this.numTotalInstances = numTotalInstances;
	}
	public int getNumRunningInstances() {
		return numRunningInstances;
	}
	public void setNumRunningInstances(int numRunningInstances) {
		this.numRunningInstances = numRunningInstances;
	}
	/**
	 * Returns the internal list itself; the two counts are stored separately and never recomputed
	 * from its size.
	 */
	public ArrayList<ExListItem> getInstanceList() {
		return instanceList;
	}
	public void setInstanceList(ArrayList<ExListItem> instanceList) {
		// Appends instead of replacing, so a second call adds to the items already held; a null
		// argument throws NullPointerException.
		this.instanceList.addAll(instanceList);
	}
	// Regions with more instances first, then by region name
	@Override
	public int compareTo(ExListHeader another) {		
		// Example: totals 5 and 3 give -1, so the header with 5 sorts first; equal totals fall
		// back to String.compareTo on the region, which throws if this region is null.
		return (this.getNumTotalInstances() > another.getNumTotalInstances()) ? -1 : (this.getNumTotalInstances() < another.getNumTotalInstances()) ? 1 : this.getRegion().compareTo(another.getRegion());		
	}
}
