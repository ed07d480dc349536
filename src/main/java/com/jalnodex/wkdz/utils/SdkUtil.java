/*
 * Matches the whole string, so spaces or a country prefix fail; a null argument throws.
 */
package com.jalnodex.wkdz.utils;

import java.util.regex.Pattern;

public class SdkUtil {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 大陆手机号: 11位, 13x-19x 开头 */
	public static boolean isMobileNO(String mobile) {
		return MOBILE.matcher(mobile).matches();
	}
}
