/*
 * Static accessors over two private SharedPreferences files, one for the signed-in user and one
 * for the install. Every write goes through apply(), so it lands in memory at once and on disk in
 * the background. Per-way keys are built by appending the login way to a prefix. Getters return
 * null, false, -1, 0 or an empty string when nothing is stored, as each one states.
 */
package com.jalnodex.wkdz.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's data lives in one file that cleanPreference empties; the install's unique
 * code and device id live in another and survive a sign-out. Nickname, avatar, platform, openid
 * and binding are kept per login way ("mobile", "QQ", "wechat").
 */
public class AppPreference {
	/**
	 * The user file is the one cleanPreference empties, and the app file keeps the unique code and
	 * device id.
	 */
	private static final String USER_FILE = "xw_user";
	private static final String APP_FILE = "xw_app";

	private static final String UID = "uid";
	private static final String UUID = "uuid";
	private static final String REF = "ref";
	private static final String UNIQUE_CODE = "unique_code";
	private static final String DEVICE_ID = "device_id";
	private static final String MOBILE = "mobile";
	private static final String LOGIN_WAY = "login_way";
	/**
	 * Prefixes that take the login way as a suffix, e.g. NICKNAME with "mobile" gives the key
	 * "nickname_mobile"; each way keeps its own value.
	 */
	private static final String PLATFORM = "platform_";
	private static final String OPENID = "openid_";
	private static final String NICKNAME = "nickname_";
	private static final String AVATAR = "avatar_";
	private static final String BINDING = "binding_";
	private static final String SEX = "sex";
	private static final String AGE = "age";
	private static final String SERVICE_TIME = "service_time";
	private static final String LIMIT_TIME = "limit_time";
	private static final String SIGN_MONEY = "sign_money";
	private static final String SIGN_DAY = "sign_day";

	private static SharedPreferences user(Context context) {
		return context.getSharedPreferences(USER_FILE, Context.MODE_PRIVATE);
	}

	private static SharedPreferences app(Context context) {
		return context.getSharedPreferences(APP_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * Writes strings only to the user file; app-file values use their own editor calls.
	 */
	private static void putString(Context context, String key, String value) {
		user(context).edit().putString(key, value).apply();
	}

	/**
	 * Null until a uid has been stored, and null again after cleanPreference.
	 */
	public static String getUserId(Context context) {
		return user(context).getString(UID, null);
	}

	public static void setUserId(Context context, String uid) {
		putString(context, UID, uid);
	}

	public static String getUUID(Context context) {
		return user(context).getString(UUID, null);
	}

	public static void setUUID(Context context, String uuid) {
		putString(context, UUID, uuid);
	}

	public static String getRef(Context context) {
		return user(context).getString(REF, null);
	}

	public static void setRef(Context context, String ref) {
		putString(context, REF, ref);
	}

	/**
	 * Read from the app file, so it survives sign-out.
	 */
	public static String getUNIQUE_CODE(Context context) {
		return app(context).getString(UNIQUE_CODE, null);
	}

	public static void setUNIQUE_CODE(Context context, String code) {
		app(context).edit().putString(UNIQUE_CODE, code).apply();
	}

	/** Empty when not yet stored. */
	public static String getDeviceId(Context context) {
		return app(context).getString(DEVICE_ID, "");
	}

	public static void setDeviceId(Context context, String deviceId) {
		app(context).edit().putString(DEVICE_ID, deviceId).apply();
	}

	public static String getUserMobile(Context context) {
		return user(context).getString(MOBILE, null);
	}

	public static void setUserMobile(Context context, String mobile) {
		putString(context, MOBILE, mobile);
	}

	public static String getUserLoginWay(Context context) {
		return user(context).getString(LOGIN_WAY, null);
	}

	public static void setUserLoginWay(Context context, String loginWay) {
		putString(context, LOGIN_WAY, loginWay);
	}

	/**
	 * The stored key is PLATFORM plus loginWay.
	 */
	public static void setUserPlatform(Context context, String loginWay, String platform) {
		putString(context, PLATFORM + loginWay, platform);
	}

	public static void setUserOpenId(Context context, String loginWay, String openid) {
		putString(context, OPENID + loginWay, openid);
	}

	public static String getUserNickname(Context context, String loginWay) {
		return user(context).getString(NICKNAME + loginWay, null);
	}

	public static void setUserNickname(Context context, String loginWay, String nickname) {
		putString(context, NICKNAME + loginWay, nickname);
	}

	public static String getUserAvatar(Context context, String loginWay) {
		return user(context).getString(AVATAR + loginWay, null);
	}

	public static void setUserAvatar(Context context, String loginWay, String url) {
		putString(context, AVATAR + loginWay, url);
	}

	/**
	 * False for any way never recorded.
	 */
	public static boolean getBinding(Context context, String way) {
		return user(context).getBoolean(BINDING + way, false);
	}

	public static void setBinding(Context context, String way, boolean binding) {
		user(context).edit().putBoolean(BINDING + way, binding).apply();
	}

	/** -1 not chosen, 1 male, 2 female. */
	public static int getUserSex(Context context) {
		return user(context).getInt(SEX, -1);
	}

	public static void setUserSex(Context context, int sex) {
		user(context).edit().putInt(SEX, sex).apply();
	}

	public static String getUserAge(Context context) {
		return user(context).getString(AGE, null);
	}

	public static void setUserAge(Context context, String age) {
		putString(context, AGE, age);
	}

	/**
	 * Both times default to 0 when unset; their unit is whatever the caller stored.
	 */
	public static long getServiceTime(Context context) {
		return user(context).getLong(SERVICE_TIME, 0);
	}

	public static void setServiceTime(Context context, long time) {
		user(context).edit().putLong(SERVICE_TIME, time).apply();
	}

	public static long getLimitTime(Context context) {
		return user(context).getLong(LIMIT_TIME, 0);
	}

	public static void setLimitTime(Context context, long time) {
		user(context).edit().putLong(LIMIT_TIME, time).apply();
	}

	public static String getSignMoney(Context context) {
		return user(context).getString(SIGN_MONEY, null);
	}

	public static void setSignMoney(Context context, String money) {
		putString(context, SIGN_MONEY, money);
	}

	/**
	 * Defaults to 0 days when unset.
	 */
	public static int getSignDay(Context context) {
		return user(context).getInt(SIGN_DAY, 0);
	}

	public static void setSignDay(Context context, int day) {
		user(context).edit().putInt(SIGN_DAY, day).apply();
	}

	/** 退出登录: 清除用户的全部数据 */
	public static void cleanPreference(Context context) {
		// Only the user file is cleared; the unique code and device id remain.
		user(context).edit().clear().apply();
	}
}
