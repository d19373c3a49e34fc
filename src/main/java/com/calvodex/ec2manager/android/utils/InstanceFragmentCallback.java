package com.calvodex.ec2manager.android.utils;

import com.calvodex.ec2manager.android.modal.ExListHeader;

import java.util.HashSet;

/**
 * Callback methods invoked when an instance fetch task completes
 */
public interface InstanceFragmentCallback {

	/**
	 * Called with a region's header, its instance ids and the region name.
	 */
	public void onTaskDone(ExListHeader listHeader, HashSet<String> instanceInReg, String region);
	/**
	 * Called with a nonzero error code.
	 */
	public void onTaskDone(Integer result);

}
