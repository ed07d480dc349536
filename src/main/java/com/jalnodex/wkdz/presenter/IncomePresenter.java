/*
 * Requests income data and tribute-payment data through Volley and passes each parsed T to the
 * matching IncomeView callback. Each method calls the inherited NetWorkStatus first, then queues a
 * VolleyRequest with the inherited errorListener.
 */
package com.jalnodex.wkdz.presenter;

import android.content.Context;

import com.android.volley.Response;
import com.jalnodex.wkdz.base.BasePresenter;
import com.jalnodex.wkdz.base.VolleyRequest;

import java.util.concurrent.ConcurrentHashMap;

public class IncomePresenter<T> extends BasePresenter<T> {

	private IncomeView<T> view;

	public IncomePresenter(IncomeView<T> listener, Context context) {
		super(listener, context);
		view = listener;
	}

	@SuppressWarnings("unchecked")
	public void getIncomeService(String url,
			ConcurrentHashMap<String, String> params, Class<T> clazz) {
		NetWorkStatus();
		// Neither method shows or dismisses a loading indicator; the view handles that in its
		// callbacks if needed.
		VolleyRequest<T> request = new VolleyRequest<T>(url, clazz, params,
				new Response.Listener<T>() {
					@Override
					public void onResponse(T data) {
						view.loadIncomeResult(data);
					}
				}, errorListener, false, 15 * 1000);
		queue.add(request);
	}

	@SuppressWarnings("unchecked")
	public void getPayTribute(String url,
			ConcurrentHashMap<String, String> params, Class<T> clazz) {
		NetWorkStatus();
		VolleyRequest<T> request = new VolleyRequest<T>(url, clazz, params,
				new Response.Listener<T>() {
					@Override
					public void onResponse(T data) {
						view.loadPayTributeResult(data);
					}
				}, errorListener, false, 15 * 1000);
		queue.add(request);
	}
}
