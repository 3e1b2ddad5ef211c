/*
 * Serializable promotion with only a name; Shop holds a list of these.
 */
package com.torbedor.web.modle;

import java.io.Serializable;

/**
 * A shop promotion.
 */
public class Promotion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}
}
