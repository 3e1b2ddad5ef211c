/*
 * Serializable dish with id, name, description, photos and variants. Setters for id, name,
 * variants and count let code build or adjust one locally.
 */
package com.torbedor.web.modle;

import java.io.Serializable;
import java.util.List;

/**
 * A dish. count is the local cart quantity, not sent by the server.
 */
public class Product implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String description;
	private List<Photo> photos;
	private List<Variant> variants;
	/**
	 * An int that starts at 0 for every parsed product; setCount takes any value, negative
	 * included, without a check.
	 */
	private int count;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public List<Variant> getVariants() {
		return variants;
	}

	public void setVariants(List<Variant> variants) {
		this.variants = variants;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
