/*
 * Forwards to WebClient.request; the handler later gets the parsed User or a meta.message error
 * JSON.
 */
package com.torbedor.web.api;

import android.content.Context;
import com.loopj.android.http.RequestParams;
import com.torbedor.web.modle.User;
import com.torbedor.web.util.CallBackHandler;

/**
 * GET, answered as User. The context is not needed for the request.
 */
public class UserLoader {

	public static void getInfo(String url, RequestParams params, Context context, CallBackHandler<User> handler) {
		WebClient.request(WebClient.GET, url, params, handler);
	}
}
