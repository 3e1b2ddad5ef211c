/*
 * Stand-in for baoyz's SwipeMenuListView library (com.baoyz.swipemenulistview), which cannot be
 * had here: the items of one row's menu, in the order they were added (that order is the index
 * handed to OnMenuItemClickListener).
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
	private List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
