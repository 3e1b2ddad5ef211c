/*
 * Forwards to WebClient.request; a successful body is parsed into a single Shop for the handler.
 */
package com.torbedor.web.api;

import com.loopj.android.http.RequestParams;
import com.torbedor.web.modle.Shop;
import com.torbedor.web.util.CallBackHandler;

/**
 * GET, answered as Shop.
 */
public class ShopsLoader {

	public static void getShop(String url, RequestParams params, CallBackHandler<Shop> handler) {
		WebClient.request(WebClient.GET, url, params, handler);
	}
}
