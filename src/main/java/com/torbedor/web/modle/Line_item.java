/*
 * Read-only, serializable order line: item name, float price and integer quantity.
 */
package com.torbedor.web.modle;

import java.io.Serializable;

/**
 * One line of an order.
 */
public class Line_item implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * No line total is stored; price and quantity come separately.
	 */
	private float price;
	private int quantity;

	public String getName() {
		return name;
	}

	public float getPrice() {
		return price;
	}

	public int getQuantity() {
		return quantity;
	}
}
