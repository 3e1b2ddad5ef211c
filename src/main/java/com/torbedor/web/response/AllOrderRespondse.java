/*
 * One page of orders; current_page and pages come beside the list, which holds only this page.
 */
package com.torbedor.web.response;

import com.torbedor.web.modle.Order;
import java.util.List;

/**
 * A page of orders.
 */
public class AllOrderRespondse {

	private int current_page;
	private int pages;
	private List<Order> orders;

	public int getCurrent_page() {
		return current_page;
	}

	public int getPages() {
		return pages;
	}

	public List<Order> getOrders() {
		return orders;
	}
}
