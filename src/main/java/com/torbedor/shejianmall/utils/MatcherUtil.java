/*
 * Checks mobile numbers against one precompiled pattern.
 */
package com.torbedor.shejianmall.utils;

import java.util.regex.Pattern;

public class MatcherUtil {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * Mainland mobile number: 11 digits, starting with 1 and a second digit 3 to 9.
	 */
	public static boolean isMobileNO(String mobiles) {
		// Surrounding spaces are trimmed, so " 13800138000 " passes, while "12800138000" fails on
		// its second digit.
		return mobiles != null && MOBILE.matcher(mobiles.trim()).matches();
	}
}
