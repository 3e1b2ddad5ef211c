/*
 * Pulls the meta message text out of a server response by turning the JSON object into a string
 * and parsing it with Gson into MetaRespondse.
 */
package com.torbedor.shejianmall.utils;

import com.google.gson.Gson;
import com.torbedor.web.response.MetaRespondse;

import org.json.JSONObject;

public class GetMessage {
	public static String getMessage(JSONObject message) {
		Gson gson = new Gson();
		String temp = message.toString();
		MetaRespondse data = gson.fromJson(temp, MetaRespondse.class);
		return data.getMeta().getMessage();
	}

}
