/*
 * One page of advertisements with its paging numbers. Comparing current_page with pages tells a
 * caller whether more pages follow.
 */
package com.torbedor.web.response;

import com.torbedor.web.modle.Advertisement;
import java.util.List;

/**
 * A page of advertisements.
 */
public class AdvertisementRespondse {

	private int current_page;
	private int pages;
	private List<Advertisement> advertisements;

	public int getCurrent_page() {
		return current_page;
	}

	public int getPages() {
		return pages;
	}

	public List<Advertisement> getAdvertisements() {
		return advertisements;
	}
}
