/*
 * Forwards url and params to WebClient.request; the reply arrives later on the handler, parsed by
 * Gson into the BalancesRespondse type argument.
 */
package com.torbedor.web.api;

import android.content.Context;
import com.loopj.android.http.RequestParams;
import com.torbedor.web.response.BalancesRespondse;
import com.torbedor.web.util.CallBackHandler;

/**
 * GET, answered as BalancesRespondse. The context is not needed for the request.
 */
public class BalancesLoader {

	public static void getbalances(String url, RequestParams params, Context context, CallBackHandler<BalancesRespondse> handler) {
		WebClient.request(WebClient.GET, url, params, handler);
	}
}
