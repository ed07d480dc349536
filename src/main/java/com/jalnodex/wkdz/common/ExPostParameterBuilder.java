/*
 * Collects the parameters of one API call and produces the URL and the signed parameter map that
 * the HTTP layer posts. Callers put parameters, then read getUrl and getSignedMap. Each
 * getSignedMap call takes a fresh timestamp and recomputes the sign over every entry, including
 * service, uid, uuid and timestamp. The static sign method is shared with AppScheme, so web pages
 * and API calls use one signing scheme.
 */
package com.jalnodex.wkdz.common;

import com.jalnodex.wkdz.AppApplication;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One API call: the service (method name such as "haipin.User.login") and its parameters, posted
 * to the host and parsed into respClass.
 */
public class ExPostParameterBuilder {
	private String host;
	private String service;
	private Class respClass;
	private Map<String, String> params = new HashMap<String, String>();

	public ExPostParameterBuilder(String service, Class respClass) {
		this(null, service, respClass);
	}

	public ExPostParameterBuilder(String host, String service, Class respClass) {
		this.host = host;
		this.service = service;
		this.respClass = respClass;
	}

	public void putParam(String key, String value) {
		// Null becomes empty because getSignedMap copies params into a ConcurrentHashMap, which
		// throws on null values.
		params.put(key, value == null ? "" : value);
	}

	public void putParam(String key, int value) {
		params.put(key, String.valueOf(value));
	}

	/**
	 * The given host, else the dynamic host, else the default one, followed by "/".
	 */
	public String getUrl() {
		String url = host;
		if (url == null) {
			url = AppApplication.getDyHostUrl();
		}
		if (url == null) {
			url = AppScheme.DEFAULT_HOST;
		}
		return url + "/";
	}

	/**
	 * The parameters plus service, the stored uid and uuid when not put, timestamp and sign.
	 */
	public ConcurrentHashMap<String, String> getSignedMap() {
		// A copy, so the added service, timestamp and sign never leak back into params and the
		// builder can be signed again later.
		ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>(params);
		map.put("service", service);
		String uid = AppApplication.getUid();
		// A uid or uuid put by the caller wins over the stored one; with neither, the key is left
		// out and so is not signed.
		if (!map.containsKey("uid") && uid != null) {
			map.put("uid", uid);
		}
		String uuid = AppApplication.getUUid();
		if (!map.containsKey("uuid") && uuid != null) {
			map.put("uuid", uuid);
		}
		map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		map.put("sign", sign(map));
		return map;
	}

	public Class getRespClass() {
		return respClass;
	}

	/**
	 * MD5 hex of the key=value pairs sorted by key and joined with "&".
	 */
	static String sign(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		// TreeMap orders keys by their natural String order, so {uid=7, service=a} is hashed as
		// the text service=a&uid=7; values are not escaped.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					sb.toString().getBytes(Charset.forName("UTF-8")));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
