/*
 * Reports whether the device has an active Wi-Fi or mobile network; any other active network type,
 * or no network at all, yields false. It reaches the system service through the application object
 * from EC2Delegate.
 */
package com.calvodex.ec2manager.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Utility class to check for the internet connection 
 */
public class NetworkUtil {

	public static boolean checkNetworkConnectivity() {
		boolean isNetwork = false;

		ConnectivityManager cm =
				(ConnectivityManager)EC2Delegate.getConfig().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		
		if (netInfo != null && (netInfo.getType() == ConnectivityManager.TYPE_WIFI || netInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
			isNetwork = true;
		}

		return isNetwork;
	}
}
