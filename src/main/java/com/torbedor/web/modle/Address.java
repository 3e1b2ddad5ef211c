/*
 * Parsed by Gson in WebClient for address replies; the field names match the JSON keys and are
 * read only through getters.
 */
package com.torbedor.web.modle;

import java.io.Serializable;

/**
 * A ship address of the user.
 */
public class Address implements Serializable {

	/**
	 * A fixed value keeps serialized copies readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String phone;
	private String city;
	private String address;
	private Geo geo;
	private boolean is_default;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}

	public Geo getGeo() {
		return geo;
	}

	public boolean getIs_default() {
		return is_default;
	}
}
