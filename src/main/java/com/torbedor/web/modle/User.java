/*
 * Serializable account holding the server fields (id, name, login, gender, avatar map, balance,
 * coupon count) plus local edit state. Every field has a setter except id and avatar.
 */
package com.torbedor.web.modle;

import java.io.Serializable;
import java.util.Map;

/**
 * The account. The three *Chaged flags and headerUrl are local edit state, not sent by the server.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String login;
	private String gender;
	private Map<String, String> avatar;
	/**
	 * A float balance with a setter, so local code can update it without fetching the account
	 * again.
	 */
	private float balances_amount;
	private int user_coupons_count;
	/**
	 * Text kept beside avatar; unlike avatar, it has a setter.
	 */
	private String headerUrl;
	/**
	 * Boxed Boolean, like the next two flags: each starts null rather than false, so a caller
	 * unboxing it into a boolean must handle null or get a NullPointerException.
	 */
	private Boolean nameChaged;
	private Boolean genderChaged;
	private Boolean avatarChaged;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public Map<String, String> getAvatar() {
		return avatar;
	}

	public float getBalances_amount() {
		return balances_amount;
	}

	public void setBalances_amount(float balances_amount) {
		this.balances_amount = balances_amount;
	}

	public int getUser_coupons_count() {
		return user_coupons_count;
	}

	public void setUser_coupons_count(int user_coupons_count) {
		this.user_coupons_count = user_coupons_count;
	}

	public String getHeaderUrl() {
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	public Boolean getNameChaged() {
		return nameChaged;
	}

	public void setNameChaged(Boolean nameChaged) {
		this.nameChaged = nameChaged;
	}

	public Boolean getGenderChaged() {
		return genderChaged;
	}

	public void setGenderChaged(Boolean genderChaged) {
		this.genderChaged = genderChaged;
	}

	public Boolean getAvatarChaged() {
		return avatarChaged;
	}

	public void setAvatarChaged(Boolean avatarChaged) {
		this.avatarChaged = avatarChaged;
	}
}
