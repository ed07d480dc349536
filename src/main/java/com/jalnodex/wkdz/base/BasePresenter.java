/*
 * Base for presenters: it builds a Volley request queue from the given context, shares one Gson,
 * and prepares an error listener that closes the view's loading dialog. Subclasses attach that
 * listener to their requests and can check connectivity through NetWorkStatus.
 */
package com.jalnodex.wkdz.base;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.jalnodex.wkdz.utils.NetWorkUtil;

/**
 * Shared parts of the presenters: their request queue, Gson, and the error listener every request
 * uses, which closes the view's waiting dialog.
 */
public class BasePresenter<T> {
	protected RequestQueue queue;
	protected Gson gson = new Gson();
	protected Response.ErrorListener errorListener;

	public BasePresenter(final BaseViewListener listener, Context context) {
		// Each presenter instance creates its own queue.
		queue = Volley.newRequestQueue(context);
		errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network or parse error the view only has its dialog closed; no message is
				// shown and no result callback runs.
				listener.dismissLoading();
			}
		};
	}

	protected boolean NetWorkStatus() {
		return NetWorkUtil.IsNetWorkEnable();
	}
}
