/*
 * Holds only a display name, which TabViewTwo's list rows and show text read through getName.
 */
package com.torbedor.views.expantabview;

/**
 * One entry of a TabViewTwo list: the text shown (the caller's number is not kept).
 */
public class MenuItem {
	private String name;

	public MenuItem(int id, String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
