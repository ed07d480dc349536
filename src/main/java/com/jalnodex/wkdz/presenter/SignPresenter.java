/*
 * Sends sign and open-sign-packet requests through Volley, each after the inherited NetWorkStatus
 * call, and hands each parsed T to the matching SignView callback.
 */
package com.jalnodex.wkdz.presenter;

import android.content.Context;

import com.android.volley.Response;
import com.jalnodex.wkdz.base.BasePresenter;
import com.jalnodex.wkdz.base.VolleyRequest;

import java.util.concurrent.ConcurrentHashMap;

public class SignPresenter<T> extends BasePresenter<T> {

	private SignView<T> view = null;

	public SignPresenter(SignView<T> listener, Context context) {
		super(listener, context);
		view = listener;
	}

	@SuppressWarnings("unchecked")
	public void sign(String url, ConcurrentHashMap<String, String> params,
			Class<T> clazz) {
		NetWorkStatus();
		// The waiting dialog opens before queuing; onResponse dismisses it before delivering the
		// result, while an error goes to errorListener.
		view.waitingDialog();
		VolleyRequest<T> request = new VolleyRequest<T>(url, clazz, params,
				new Response.Listener<T>() {
					@Override
					public void onResponse(T data) {
						view.dismissLoading();
						view.signResult(data);
					}
				}, errorListener, false, 15 * 1000);
		queue.add(request);
	}

	@SuppressWarnings("unchecked")
	public void openSignPacket(String url,
			ConcurrentHashMap<String, String> params, Class<T> clazz) {
		NetWorkStatus();
		// openSignPacket opens no dialog, so its callback has nothing to dismiss.
		VolleyRequest<T> request = new VolleyRequest<T>(url, clazz, params,
				new Response.Listener<T>() {
					@Override
					public void onResponse(T data) {
						view.openSignPacketResult(data);
					}
				}, errorListener, false, 15 * 1000);
		queue.add(request);
	}

}
