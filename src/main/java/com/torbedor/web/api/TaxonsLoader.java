/*
 * Passes url and params unchanged to WebClient.request; the handler receives TaxonsRespondse or
 * the error JSON.
 */
package com.torbedor.web.api;

import com.loopj.android.http.RequestParams;
import com.torbedor.web.response.TaxonsRespondse;
import com.torbedor.web.util.CallBackHandler;

/**
 * GET, answered as TaxonsRespondse.
 */
public class TaxonsLoader {

	public static void getTaxon(String url, RequestParams params, CallBackHandler<TaxonsRespondse> handler) {
		WebClient.request(WebClient.GET, url, params, handler);
	}
}
