/*
 * Stand-in for baoyz's SwipeMenuListView library (com.baoyz.swipemenulistview), which cannot be
 * had here: fills the menu of each row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
