/*
 * Requests ranking data through Volley and passes the parsed response to a UserRankMangerView.
 */
package com.jalnodex.wkdz.presenter;

import android.content.Context;

import com.android.volley.Response;
import com.jalnodex.wkdz.base.BasePresenter;
import com.jalnodex.wkdz.base.VolleyRequest;

import java.util.concurrent.ConcurrentHashMap;

public class UserRankMangerPresenter<T> extends BasePresenter<T>{

	private UserRankMangerView<T> view;
	
	public UserRankMangerPresenter(UserRankMangerView<T> listener,Context context){
		super(listener, context);
		this.view = listener;
	}
	/**
	 * 排行榜
	 * @param targetUrl
	 * @param param
	 * @param clazz
	 */
	public void getUserRank(String targetUrl,ConcurrentHashMap<String, String> param,Class<T> clazz){
		// Unlike the account requests in UserMangerPresenter, this one shows no waiting dialog.
		// The response goes straight to loadUserRankResult and errors go to the inherited
		// errorListener.
		VolleyRequest request = new VolleyRequest<T>(targetUrl, clazz, param, 
			new Response.Listener<T>() {
				@Override
				public void onResponse(T t) {
					view.loadUserRankResult(t);
				}
			} , errorListener, false, 15*1000);
		queue.add(request);
	}
}
