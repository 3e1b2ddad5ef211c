/*
 * Serializable shop detail: name, avatar map, money thresholds as floats, counts, and the place
 * both as a Geo and as address text. It also holds description texts, a ratings map, photos,
 * promotions, the delivery method, and the followed and open flags. Only liked can change after
 * the object exists; everything else is read-only.
 */
package com.torbedor.web.modle;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A shop as the shop API and the likes list return it.
 */
public class Shop implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * A string map; the keys it holds are set by the answer, not by this class.
	 */
	private Map<String, String> avatar;
	private float limit_amount;
	private float amount;
	private int orders_count;
	private int product_num;
	private Geo geo;
	private String address;
	private String contact;
	private String description;
	private String announcement;
	private Map<String, String> global_average;
	private List<Photo> photos;
	/**
	 * These are already Promotion objects, unlike Content, which keeps promotions as raw JSON
	 * text.
	 */
	private List<Promotion> promotions;
	private Shipping_method shipping_method;
	private boolean liked;
	private boolean open;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getAvatar() {
		return avatar;
	}

	public float getLimit_amount() {
		return limit_amount;
	}

	public float getAmount() {
		return amount;
	}

	public int getOrders_count() {
		return orders_count;
	}

	public int getProduct_num() {
		return product_num;
	}

	public Geo getGeo() {
		return geo;
	}

	public String getAddress() {
		return address;
	}

	public String getContact() {
		return contact;
	}

	public String getDescription() {
		return description;
	}

	public String getAnnouncement() {
		return announcement;
	}

	public Map<String, String> getGlobal_average() {
		return global_average;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public List<Promotion> getPromotions() {
		return promotions;
	}

	public Shipping_method getShipping_method() {
		return shipping_method;
	}

	public boolean isLiked() {
		return liked;
	}

	/**
	 * Changes only this copy; nothing here tells the server.
	 */
	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public boolean isOpen() {
		return open;
	}
}
