/*
 * Wraps the list of place suggestions; no other field of the answer is kept.
 */
package com.torbedor.web.modle;

import java.util.List;

/**
 * Answer of the place search.
 */
public class Place {

	private List<Result> results;

	public List<Result> getResults() {
		return results;
	}
}
