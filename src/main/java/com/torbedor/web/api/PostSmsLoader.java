/*
 * Forwards to WebClient.request; a successful body is parsed into Data for the handler.
 */
package com.torbedor.web.api;

import com.loopj.android.http.RequestParams;
import com.torbedor.web.modle.Data;
import com.torbedor.web.util.CallBackHandler;

/**
 * POST, answered as Data.
 */
public class PostSmsLoader {

	public static void postSms(String url, RequestParams params, CallBackHandler<Data> handler) {
		WebClient.request(WebClient.POST, url, params, handler);
	}
}
