/*
 * Read-only menu section: id, name and its products.
 */
package com.torbedor.web.modle;

import java.util.List;

/**
 * A menu section of a shop with its products.
 */
public class Taxon {

	private String id;
	private String name;
	private List<Product> products;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the field itself, so setCount on one of its products changes it here too.
	 */
	public List<Product> getProducts() {
		return products;
	}
}
