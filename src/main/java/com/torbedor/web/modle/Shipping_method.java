/*
 * Read-only, serializable delivery name and float price; both Shop and Order hold one.
 */
package com.torbedor.web.modle;

import java.io.Serializable;

/**
 * How a shop delivers: name and delivery price.
 */
public class Shipping_method implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Stays 0.0 when never filled.
	 */
	private float price;

	public String getName() {
		return name;
	}

	public float getPrice() {
		return price;
	}
}
