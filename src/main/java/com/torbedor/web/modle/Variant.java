/*
 * Serializable variant with id, name and float price; id and price have setters, name does not.
 */
package com.torbedor.web.modle;

import java.io.Serializable;

/**
 * A sellable variant of a product.
 */
public class Variant implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * Stored as is, with no rounding or range check.
	 */
	private float price;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}
}
