/*
 * Both overloads send the same request through WebClient.request, so callers with or without a
 * context get identical behavior. The parsed CouponsRespondse or the error JSON comes back on the
 * handler.
 */
package com.torbedor.web.api;

import android.content.Context;
import com.loopj.android.http.RequestParams;
import com.torbedor.web.response.CouponsRespondse;
import com.torbedor.web.util.CallBackHandler;

/**
 * GET, answered as CouponsRespondse. The context is not needed for the request.
 */
public class CouponLoader {

	public static void getcoupon(String url, RequestParams params, CallBackHandler<CouponsRespondse> handler) {
		WebClient.request(WebClient.GET, url, params, handler);
	}

	public static void getcoupon(String url, RequestParams params, Context context, CallBackHandler<CouponsRespondse> handler) {
		WebClient.request(WebClient.GET, url, params, handler);
	}
}
