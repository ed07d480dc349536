/*
 * Volley request that POSTs its params as form fields and turns the response body into clazz with
 * a shared Gson. A parsed object goes to the success listener; any failure while reading or
 * parsing becomes a ParseError and reaches the error listener.
 */
package com.jalnodex.wkdz.base;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.util.Map;

/**
 * POSTs params as form fields and parses the JSON answer with Gson into clazz.
 */
public class VolleyRequest<T> extends Request<T> {
	/**
	 * One static Gson serves every instance.
	 */
	private static final Gson gson = new Gson();
	private final Class<T> clazz;
	private final Map<String, String> params;
	private final Response.Listener<T> listener;

	/**
	 * @param shouldCache every request goes to the same url, so callers pass false
	 * @param timeoutMs socket timeout of one attempt
	 */
	public VolleyRequest(String url, Class<T> clazz, Map<String, String> params,
			Response.Listener<T> listener, Response.ErrorListener errorListener,
			boolean shouldCache, long timeoutMs) {
		super(Method.POST, url, errorListener);
		this.clazz = clazz;
		this.params = params;
		this.listener = listener;
		setShouldCache(shouldCache);
		// timeoutMs sets each attempt's socket timeout; the retry count and backoff multiplier
		// keep Volley's defaults.
		setRetryPolicy(new DefaultRetryPolicy((int) timeoutMs,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	protected Map<String, String> getParams() {
		// Volley form-encodes these pairs as the POST body.
		return params;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the response headers, with UTF-8 when none is declared.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// Any exception, including malformed JSON, becomes a ParseError, which sends the
			// request to its error listener instead of deliverResponse.
			return Response.success(gson.fromJson(json, clazz),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
}
