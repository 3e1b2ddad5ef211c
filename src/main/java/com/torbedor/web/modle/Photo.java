/*
 * Serializable picture reference holding only its URL text, with no setter.
 */
package com.torbedor.web.modle;

import java.io.Serializable;

/**
 * One picture of a shop or product.
 */
public class Photo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	public String getUrl() {
		return url;
	}
}
