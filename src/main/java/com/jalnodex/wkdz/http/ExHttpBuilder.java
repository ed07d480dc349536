/*
 * Sends one API call described by an ExPostParameterBuilder through a Volley queue, either as a
 * plain signed post with deliver or as a multipart upload with upload. The parameter and both
 * listeners must be set before either call, because they are read when the request is built. Each
 * instance creates its own queue on first use and keeps it.
 */
package com.jalnodex.wkdz.http;

import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.jalnodex.wkdz.AppApplication;
import com.jalnodex.wkdz.base.VolleyRequest;
import com.jalnodex.wkdz.presenter.MultipartRequest;

import java.io.File;

/**
 * Sends the parameter's call and hands the answer, parsed into its response class, to exactly one
 * of the two listeners.
 */
public class ExHttpBuilder<T> {
	private static final long TIMEOUT = 15 * 1000;
	private ExPostParameterBuilder parameter;
	private Response.ErrorListener errorListener;
	private Response.Listener<T> responseListener;
	private RequestQueue queue;

	public void setParameter(ExPostParameterBuilder parameter) {
		this.parameter = parameter;
	}

	public void setErrorListener(Response.ErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	public void setResponseListener(Response.Listener<T> responseListener) {
		this.responseListener = responseListener;
	}

	@SuppressWarnings("unchecked")
	public void deliver() {
		VolleyRequest<T> request = new VolleyRequest<T>(parameter.getUrl(),
				(Class<T>) parameter.getRespClass(), parameter.getSignedMap(),
				responseListener, errorListener, false, TIMEOUT);
		getQueue().add(request);
	}

	/**
	 * Multipart post of the parameters with the file as part key; a null file sends no file part.
	 */
	@SuppressWarnings("unchecked")
	public void upload(String key, File file) {
		final Class<T> clazz = (Class<T>) parameter.getRespClass();
		// Copied into finals so the anonymous listener uses the values set at upload time, even if
		// the setters are called again afterwards.
		final Response.ErrorListener onError = errorListener;
		final Response.Listener<T> onResponse = responseListener;
		MultipartRequest<T> request = new MultipartRequest<T>(parameter.getUrl(), clazz,
				onError, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						T result;
						// Any Gson failure, including a response that is not JSON, is reported to
						// the error listener as a ParseError, and the response listener is then
						// not called.
						try {
							result = new Gson().fromJson(response, clazz);
						} catch (Exception e) {
							onError.onErrorResponse(new ParseError(e));
							return;
						}
						onResponse.onResponse(result);
					}
				}, key, file, parameter.getSignedMap());
		getQueue().add(request);
	}

	private RequestQueue getQueue() {
		if (queue == null) {
			queue = Volley.newRequestQueue(AppApplication.getAppContext());
		}
		return queue;
	}
}
