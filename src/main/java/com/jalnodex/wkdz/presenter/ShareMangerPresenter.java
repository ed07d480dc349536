/*
 * Sends share and open-packet requests through Volley, delivering each parsed T to shareResult or
 * openPacketResult on the ShareMangerView. Neither method checks the network or shows a loading
 * dialog; failures go to the inherited errorListener.
 */
package com.jalnodex.wkdz.presenter;

import android.content.Context;

import com.android.volley.Response;
import com.jalnodex.wkdz.base.BasePresenter;
import com.jalnodex.wkdz.base.VolleyRequest;

import java.util.concurrent.ConcurrentHashMap;

public class ShareMangerPresenter<T> extends BasePresenter<T> {

	private ShareMangerView<T> view;

	public ShareMangerPresenter(ShareMangerView<T> listener,
			Context context) {
		super(listener, context);
		view = listener;
	}

	@SuppressWarnings("unchecked")
	public void share(String url, ConcurrentHashMap<String, String> params,
			Class<T> clazz) {

		// Both requests pass the same false flag and 15 * 1000 value as every VolleyRequest in
		// these presenters; only URL, parameters and callback differ.
		VolleyRequest<T> request = new VolleyRequest<T>(url, clazz, params,
				new Response.Listener<T>() {
					@Override
					public void onResponse(T result) {
						view.shareResult(result);
					}
				}, errorListener, false, 15 * 1000);
		queue.add(request);
	}

	@SuppressWarnings("unchecked")
	public void openPacket(String url, ConcurrentHashMap<String, String> params,
			Class<T> clazz) {

		VolleyRequest<T> request = new VolleyRequest<T>(url, clazz, params,
				new Response.Listener<T>() {
					@Override
					public void onResponse(T result) {
						view.openPacketResult(result);
					}
				}, errorListener, false, 15 * 1000);
		queue.add(request);
	}
}
