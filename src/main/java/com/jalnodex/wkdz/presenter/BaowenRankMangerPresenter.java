/*
 * Sends one ranking request through Volley and hands the parsed T to loadBaowenRankResult;
 * failures go to the errorListener inherited from BasePresenter.
 */
package com.jalnodex.wkdz.presenter;

import android.content.Context;

import com.android.volley.Response;
import com.jalnodex.wkdz.base.BasePresenter;
import com.jalnodex.wkdz.base.VolleyRequest;

import java.util.concurrent.ConcurrentHashMap;

public class BaowenRankMangerPresenter<T> extends BasePresenter<T> {

	private BaowenRankMangerView<T> view;

	public BaowenRankMangerPresenter(BaowenRankMangerView<T> listener,
			Context context) {
		super(listener, context);
		view = listener;
	}

	@SuppressWarnings("unchecked")
	public void getBaowenRank(String url,
			ConcurrentHashMap<String, String> param, Class<T> clazz) {
		// No loading indicator is shown or dismissed here; the view decides how to react to the
		// result.
		VolleyRequest<T> request = new VolleyRequest<T>(url, clazz, param,
				new Response.Listener<T>() {
					@Override
					public void onResponse(T data) {
						view.loadBaowenRankResult(data);
					}
				}, errorListener, false, 15 * 1000);
		queue.add(request);
	}

}
