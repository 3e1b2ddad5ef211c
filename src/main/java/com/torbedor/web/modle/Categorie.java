/*
 * Only getters; children holds the nested Children entries in list order.
 */
package com.torbedor.web.modle;

import java.util.List;

/**
 * A category with its sub-categories.
 */
public class Categorie {

	private String name;
	private List<Children> children;

	public String getName() {
		return name;
	}

	public List<Children> getChildren() {
		return children;
	}
}
