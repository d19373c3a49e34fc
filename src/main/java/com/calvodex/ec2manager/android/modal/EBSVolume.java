/*
 * Carries the details of one storage volume and, in a second group of fields, its attachment to an
 * instance, all as strings set and read through plain accessors.
 */
package com.calvodex.ec2manager.android.modal;

import java.io.Serializable;

/**
 * Every field is a String, including capacity, iops and the times, so numbers and dates arrive
 * already formatted and need parsing before arithmetic or sorting; unset fields stay null. Being
 * Serializable lets InstanceDetails, which keeps a list of these, be serialized.
 */
public class EBSVolume implements Serializable{
	
	private String ebsVolumeId;
	private String ebsCapacity;
	private String ebsDateCreated;
	private String ebsState;
	private String ebsVolumeType;
	private String snapShot;
	private String zone;
	private String iops;
	
	/**
	 * These attachment fields are set independently of the volume fields above; nothing here
	 * requires instanceId to be set when attachTime or device is.
	 */
	private String instanceId;
	private String attachTime;
	private String deleteOnTermination;
	private String device;
	
	public String getEbsVolumeId() {
		return ebsVolumeId;
	}
	public void setEbsVolumeId(String ebsVolumeId) {
		this.ebsVolumeId = ebsVolumeId;
	}
	public String getEbsCapacity() {
		return ebsCapacity;
	}
	public void setEbsCapacity(String ebsCapacity) {
		this.ebsCapacity = ebsCapacity;
	}
	public String getEbsDateCreated() {
		return ebsDateCreated;
	}
	public void setEbsDateCreated(String ebsDateCreated) {
		this.ebsDateCreated = ebsDateCreated;
	}
	public String getEbsState() {
		return ebsState;
	}
	public void setEbsState(String ebsState) {
		this.ebsState = ebsState;
	}
	public String getEbsVolumeType() {
		return ebsVolumeType;
	}
	public void setEbsVolumeType(String ebsVolumeType) {
		this.ebsVolumeType = ebsVolumeType;
	}
	public String getSnapShot() {
		return snapShot;
	}
	public void setSnapShot(String snapShot) {
		this.snapShot = snapShot;
	}
	public String getZone() {
		return zone;
	}
	public void setZone(String zone) {
		this.zone = zone;
	}
	public String getIops() {
		return iops;
	}
	public void setIops(String iops) {
		this.iops = iops;
	}
	public String getInstanceId() {
		return instanceId;
	}
	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}
	public String getAttachTime() {
		return attachTime;
	}
	public void setAttachTime(String attachTime) {
		this.attachTime = attachTime;
	}
	public String getDeleteOnTermination() {
		return deleteOnTermination;
	}
	public void setDeleteOnTermination(String deleteOnTermination) {
		this.deleteOnTermination = deleteOnTermination;
	}
	public String getDevice() {
		return device;
	}
	public void setDevice(String device) {
		this.device = device;
	} 
}
