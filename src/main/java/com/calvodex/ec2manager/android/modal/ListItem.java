package com.calvodex.ec2manager.android.modal;

import java.io.Serializable;

/**
 * One row of the navigation drawer: a menu row with a name and an icon, or a header row with a
 * title only.
 */
public class ListItem implements Serializable {

	private String title;
	private String itemName;
	private int icon;

	public ListItem(String itemName, int icon) {
		this.itemName = itemName;
		this.icon = icon;
	}

	public ListItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public String getItemName() {
		return itemName;
	}

	public int getIcon() {
		return icon;
	}
}
