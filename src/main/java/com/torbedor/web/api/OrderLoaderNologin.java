/*
 * Identical in code to OrderLoader: the url and params given decide what is fetched, and the reply
 * is parsed into AllOrderRespondse.
 */
package com.torbedor.web.api;

import android.content.Context;
import com.loopj.android.http.RequestParams;
import com.torbedor.web.response.AllOrderRespondse;
import com.torbedor.web.util.CallBackHandler;

/**
 * GET, answered as AllOrderRespondse. The context is not needed for the request.
 */
public class OrderLoaderNologin {

	public static void getOrder(String url, RequestParams params, Context context, CallBackHandler<AllOrderRespondse> handler) {
		WebClient.request(WebClient.GET, url, params, handler);
	}
}
