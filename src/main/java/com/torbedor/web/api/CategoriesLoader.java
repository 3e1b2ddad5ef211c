/*
 * Sends an empty RequestParams, so the url alone defines the query; the parsed reply goes to the
 * handler.
 */
package com.torbedor.web.api;

import com.loopj.android.http.RequestParams;
import com.torbedor.web.response.CategoriesRespondse;
import com.torbedor.web.util.CallBackHandler;

/**
 * GET, answered as CategoriesRespondse.
 */
public class CategoriesLoader {

	public static void getCategories(String url, CallBackHandler<CategoriesRespondse> handler) {
		WebClient.request(WebClient.GET, url, new RequestParams(), handler);
	}
}
