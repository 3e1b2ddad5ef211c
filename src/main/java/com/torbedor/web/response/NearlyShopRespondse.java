/*
 * The total count and this answer's shops as light Content records.
 */
package com.torbedor.web.response;

import com.torbedor.web.modle.Content;
import java.util.List;

/**
 * Answer of the geosearch (Baidu LBS cloud) nearby call.
 */
public class NearlyShopRespondse {

	/**
	 * Separate from contents, so it need not equal contents.size().
	 */
	private int total;
	private List<Content> contents;

	public int getTotal() {
		return total;
	}

	public List<Content> getContents() {
		return contents;
	}
}
