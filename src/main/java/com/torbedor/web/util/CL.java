/*
 * Central URL table. Two base URLs come from system properties at class load, alongside OAuth
 * client values and relative paths that callers join to BASEURL. Everything is static, so a change
 * to a non-final field affects the whole process.
 */
package com.torbedor.web.util;

/**
 * Server addresses and paths. In whole URLs the callers replace the text "id" and "number" with
 * the real value, so those words appear only as placeholders. BASEURL and BAIDU are settings
 * (system properties) so runs and tests can point the app at their own server.
 */
public class CL {

	/**
	 * Non-final so tests can overwrite it after load, as AppTest.use does.
	 */
	public static String BASEURL = System.getProperty("shejian.baseurl", "http://localhost:8086/");
	/** Base URL of Baidu's map web services. */
	public static String BAIDU = System.getProperty("shejian.baidu", "http://localhost:8086/map/");

	/**
	 * AppTest.login sends CLIENTID and CLIENTSECTET as client_id and client_secret in the
	 * oauth/token form.
	 */
	public static final String CLIENTID = "shejianmall-android";
	public static final String CLIENTSECTET = "shejianmall-secret";
	public static final String AK = "shejianmall-ak";

	public static final String OAUTH = "oauth/token";
	public static final String SMS = "sms";
	public static final String VERRIFY = "sms/verify";
	public static final String ACCOUNT = "account";
	public static final String RESETPASSWORD = "account/password";
	/**
	 * With a real id such as 42, this becomes "account/addresses/42".
	 */
	public static final String ADDRESS = "account/addresses/id";
	public static final String LIKE = "account/likes";
	public static final String ACCOUNTCOUPONS = "account/coupons";
	public static final String BALANCES = "account/balances";
	public static final String GIFTCARD = "gift_cards";
	public static final String CATEGEORIES = "categories";
	public static final String SHOP = "shops/id";
	public static final String TAXONS = "shops/id/taxons";
	public static final String ALLCOMMENTS = "shops/id/comments";
	public static final String PRODUCT = "products";
	public static final String ORDERS = "orders";
	public static final String ORDERDTAIL = "orders/number";
	/**
	 * Only the word number is replaced: for order R1 this gives "orders/R1/checkout".
	 */
	public static final String CHECKOUT = "orders/number/checkout";
	public static final String RECEIVE = "orders/number/receive";
	public static final String USEABLECOUPONS = "orders/number/coupons";
	public static final String COMMENT = "orders/number/comment";
	public static final String ADVERTISEMENTS = "advertisement_groups/id/advertisements";
	/**
	 * Built once from BASEURL at class load, so a later BASEURL change does not reach it; that is
	 * why AppTest.use rebuilds it.
	 */
	public static String UPDATE = BASEURL + "latest?t=";
}
