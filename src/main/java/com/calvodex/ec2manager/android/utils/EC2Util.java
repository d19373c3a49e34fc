/*
 * A single-constant enum with no fields or methods of its own.
 */
package com.calvodex.ec2manager.android.utils;

public enum EC2Util {

	INSTANCE
	
}
