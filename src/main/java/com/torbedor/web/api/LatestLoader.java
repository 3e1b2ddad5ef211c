/*
 * Forwards to WebClient.request; a successful body is parsed into Update and handed to the
 * handler.
 */
package com.torbedor.web.api;

import com.loopj.android.http.RequestParams;
import com.torbedor.web.modle.Update;
import com.torbedor.web.util.CallBackHandler;

/**
 * GET, answered as Update.
 */
public class LatestLoader {

	public static void getInfo(String url, RequestParams params, CallBackHandler<Update> handler) {
		WebClient.request(WebClient.GET, url, params, handler);
	}
}
