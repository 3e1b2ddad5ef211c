/*
 * Forwards to WebClient.request, which parses a 2xx body into AdvertisementRespondse and passes
 * any error JSON to the handler's onFailure.
 */
package com.torbedor.web.api;

import com.loopj.android.http.RequestParams;
import com.torbedor.web.response.AdvertisementRespondse;
import com.torbedor.web.util.CallBackHandler;

/**
 * GET, answered as AdvertisementRespondse.
 */
public class AdvertisementsLoader {

	public static void getAdvertisements(String url, RequestParams params, CallBackHandler<AdvertisementRespondse> handler) {
		WebClient.request(WebClient.GET, url, params, handler);
	}
}
