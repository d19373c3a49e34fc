package com.calvodex.ec2manager.android.utils;

import java.util.Observable;

/**
 * Observable that marks itself as changed before notifying its observers
 */
public class FragmentObserver extends Observable{

	/**
	 * Observable only notifies once its changed flag is set, so setting it here makes every call
	 * reach the observers.
	 */
	@Override
	public void notifyObservers() {
		setChanged();
		super.notifyObservers(); 
	}
}
