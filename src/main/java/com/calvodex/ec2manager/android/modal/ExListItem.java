/*
 * Holds one row of the region list: an instance name with an int icon value, a key name and a
 * region.
 */
package com.calvodex.ec2manager.android.modal;

import java.io.Serializable;

public class ExListItem implements Serializable {

	private String instanceName;
	private int icon;
	private String keyName;
	private String regionName;
	
	public ExListItem(String insName,int icon,String kname,String region) { 
		this.setInstanceName(insName);
		this.setIcon(icon);
		this.setKeyName(kname);
		this.setRegionName(region);
	}

	/**
	 * Name-only form: icon stays 0 and keyName and regionName stay null, so readers of those
	 * fields must handle these defaults.
	 */
	public ExListItem(String insName) { 
		this.setInstanceName(insName);		
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
}
