/*
 * Forwards to WebClient.request; a successful body is parsed into OauthToken for the handler.
 */
package com.torbedor.web.api;

import com.loopj.android.http.RequestParams;
import com.torbedor.web.modle.OauthToken;
import com.torbedor.web.util.CallBackHandler;

/**
 * POST, answered as OauthToken.
 */
public class UserLogin {

	public static void login(String url, RequestParams params, CallBackHandler<OauthToken> handler) {
		WebClient.request(WebClient.POST, url, params, handler);
	}
}
