package com.torbedor.views.expantabview;

/**
 * One entry of a TabViewTwo list: a number and the text shown.
 */
public class MenuItem {
	private int id;
	private String name;

	public MenuItem(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
