/*
 * One page of followed shops as full Shop objects, with paging numbers.
 */
package com.torbedor.web.response;

import com.torbedor.web.modle.Shop;
import java.util.List;

/**
 * A page of followed shops.
 */
public class LikesRespondse {

	private int current_page;
	private int pages;
	/**
	 * Kept apart from the list, so it need not equal shops.size().
	 */
	private int total_count;
	private List<Shop> shops;

	public int getCurrent_page() {
		return current_page;
	}

	public int getPages() {
		return pages;
	}

	public int getTotal_count() {
		return total_count;
	}

	public List<Shop> getShops() {
		return shops;
	}
}
