/*
 * Passes url and params straight to WebClient.request; the call returns at once, and the parsed
 * Order arrives on the handler later.
 */
package com.torbedor.web.api;

import android.content.Context;
import com.loopj.android.http.RequestParams;
import com.torbedor.web.modle.Order;
import com.torbedor.web.util.CallBackHandler;

/**
 * PUT, answered as Order. The context is not needed for the request.
 */
public class CheckOrderLoader {

	public static void putOrder(String url, RequestParams params, Context context, CallBackHandler<Order> handler) {
		WebClient.request(WebClient.PUT, url, params, handler);
	}
}
