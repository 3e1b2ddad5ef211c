/*
 * Abstract callback pair that a requester subclasses, typed by the parsed body T it expects.
 */
package com.torbedor.web.util;

import org.json.JSONObject;

/**
 * Answer of one request: onSuccess gets the parsed body, onFailure a JSON object that always holds
 * meta.message (the server's error body, or a built one when there was no usable answer).
 */
public abstract class CallBackHandler<T> {

	public abstract void onSuccess(T t);

	/**
	 * The error is an org.json JSONObject, so getJSONObject("meta").getString("message") reads its
	 * text.
	 */
	public abstract void onFailure(JSONObject errorResponse);
}
