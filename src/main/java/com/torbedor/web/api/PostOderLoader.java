/*
 * Passes url and params straight to WebClient.request; the reply comes back later on the handler
 * as a parsed Order or as error JSON.
 */
package com.torbedor.web.api;

import android.content.Context;
import com.loopj.android.http.RequestParams;
import com.torbedor.web.modle.Order;
import com.torbedor.web.util.CallBackHandler;

/**
 * POST, answered as Order. The context is not needed for the request.
 */
public class PostOderLoader {

	public static void postOder(String url, RequestParams params, Context context, CallBackHandler<Order> handler) {
		WebClient.request(WebClient.POST, url, params, handler);
	}
}
