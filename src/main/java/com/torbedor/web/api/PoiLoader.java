/*
 * Its method is an instance method, so a PoiLoader must be created before calling; url and params
 * pass unchanged to WebClient.request.
 */
package com.torbedor.web.api;

import com.loopj.android.http.RequestParams;
import com.torbedor.web.response.NearlyShopRespondse;
import com.torbedor.web.util.CallBackHandler;

/**
 * GET (Baidu web service), answered as NearlyShopRespondse.
 */
public class PoiLoader {

	public void getPois(String url, RequestParams params, CallBackHandler<NearlyShopRespondse> handler) {
		WebClient.request(WebClient.GET, url, params, handler);
	}
}
