/*
 * Holds the app's fixed server addresses and builds the query string that identifies the user to
 * web pages, signed the same way as API calls.
 */
package com.jalnodex.wkdz.common;

import com.jalnodex.wkdz.AppApplication;

import java.util.HashMap;
import java.util.Map;

public class AppScheme {
	public static final String DEFAULT_HOST = "http://api.app-host.example";

	/** 收徒邀请页,分享时带上 ?ref=用户uuid **/
	public static final String SHOUTU_SHARE_URI = "http://a.app-host.example/shoutu/index.html";

	/**
	 * Query string (without "?") that tells the web pages who the user is: uid, uuid and their
	 * sign. Unset values are sent empty.
	 */
	public static String getWebEncode() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", AppApplication.getUid() == null ? "" : AppApplication.getUid());
		map.put("uuid", AppApplication.getUUid() == null ? "" : AppApplication.getUUid());
		// The sign covers only uid and uuid, taken from the same map whose values go into the
		// string, so an unset id is both sent and signed as empty.
		return "uid=" + map.get("uid") + "&uuid=" + map.get("uuid") + "&sign="
				+ ExPostParameterBuilder.sign(map);
	}
}
