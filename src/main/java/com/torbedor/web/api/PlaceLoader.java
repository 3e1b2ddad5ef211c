/*
 * Unlike most loaders, its method is an instance method, so callers need a PlaceLoader object; the
 * request goes through WebClient.request.
 */
package com.torbedor.web.api;

import com.loopj.android.http.RequestParams;
import com.torbedor.web.modle.Place;
import com.torbedor.web.util.CallBackHandler;

/**
 * GET (Baidu web service), answered as Place.
 */
public class PlaceLoader {

	public void getPlaces(String url, RequestParams params, CallBackHandler<Place> handler) {
		WebClient.request(WebClient.GET, url, params, handler);
	}
}
