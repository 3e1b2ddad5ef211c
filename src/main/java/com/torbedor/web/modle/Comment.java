/*
 * Read-only shape of one shop comment: the text, an integer rate, the creation time kept as a
 * string, and the commenting user as a string map.
 */
package com.torbedor.web.modle;

import java.util.Map;

/**
 * A comment on a shop.
 */
public class Comment {

	private String comment;
	private int rate;
	private String created_at;
	private Map<String, String> user;

	public String getComment() {
		return comment;
	}

	public int getRate() {
		return rate;
	}

	public String getCreated_at() {
		return created_at;
	}

	public Map<String, String> getUser() {
		return user;
	}
}
