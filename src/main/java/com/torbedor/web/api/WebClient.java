/*
 * The handler's class must be a subclass that names its type argument, such as an anonymous new
 * CallBackHandler<X>() {...}. request reads X through reflection, and a handler without one fails
 * the cast before any request is sent. Each request ends at the handler either in onSuccess with
 * the parsed value or in onFailure with a JSON object.
 */
package com.torbedor.web.api;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torbedor.web.util.CallBackHandler;

import cz.msebera.android.httpclient.Header;

/**
 * The one request path of all loaders: sends the request with one shared AsyncHttpClient and
 * parses a 2xx body with Gson into the type argument of the caller's CallBackHandler. Any other
 * outcome reaches onFailure with a JSON object holding meta.message: the server's error body when
 * it has one, otherwise a built one.
 */
class WebClient {

	/**
	 * Any verb other than POST, PUT or DELETE is sent as GET.
	 */
	static final String GET = "GET", POST = "POST", PUT = "PUT", DELETE = "DELETE";

	/**
	 * One client is shared by every request and kept for the life of the process.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();
	private static final Gson gson = new Gson();

	static <T> void request(String verb, String url, RequestParams params,
			final CallBackHandler<T> handler) {
		final Type type = ((ParameterizedType) handler.getClass()
				.getGenericSuperclass()).getActualTypeArguments()[0];
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				T result;
				try {
					result = gson.fromJson(body == null ? "" : new String(body, "UTF-8"), type);
				} catch (Exception e) {
					// A body that cannot be parsed into the type reports the built network
					// message, since no body is passed to failure.
					handler.onFailure(failure(null));
					return;
				}
				// Kept outside the try, so an exception thrown by the handler's own onSuccess is
				// not turned into a failure.
				handler.onSuccess(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body,
					Throwable error) {
				handler.onFailure(failure(body));
			}
		};
		if (POST.equals(verb)) {
			client.post(url, params, responseHandler);
		} else if (PUT.equals(verb)) {
			client.put(url, params, responseHandler);
		} else if (DELETE.equals(verb)) {
			client.delete(url, params, responseHandler);
		} else {
			client.get(url, params, responseHandler);
		}
	}

	/** The server's error JSON if it holds meta.message, else one built for a failed connection. */
	private static JSONObject failure(byte[] body) {
		try {
			if (body != null) {
				JSONObject json = new JSONObject(new String(body, "UTF-8"));
				// Example: {"meta":{"message":"x"}} is returned as is, while {"error":"x"} or a
				// non-JSON page falls through to the built object.
				if (json.optJSONObject("meta") != null
						&& json.getJSONObject("meta").has("message")) {
					return json;
				}
			}
		} catch (Exception e) {
		}
		try {
			return new JSONObject().put("meta", new JSONObject().put("message", "网络连接失败"));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
