/*
 * Read-only id and name of a sub-category; with no setters, only reflection can fill them.
 */
package com.torbedor.web.modle;

/**
 * A sub-category.
 */
public class Children {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
