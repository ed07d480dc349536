/*
 * Fetches a user's info with a VolleyRequest and updates it with a multipart upload of fields plus
 * one file, passing each parsed T to UserInfoView. Both methods call the inherited NetWorkStatus
 * first.
 */
package com.jalnodex.wkdz.presenter;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.jalnodex.wkdz.base.BasePresenter;
import com.jalnodex.wkdz.base.VolleyRequest;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UseInfoPresenter<T> extends BasePresenter<T> {

	private UserInfoView<T> view;

	public UseInfoPresenter(UserInfoView<T> listener, Context context) {
		super(listener, context);
		view = listener;
	}

	@SuppressWarnings("unchecked")
	public void getUserInfo(String url, ConcurrentHashMap<String, String> params,
			Class<T> clazz) {
		
		NetWorkStatus();

		VolleyRequest<T> request = new VolleyRequest<T>(url, clazz, params,
				new Response.Listener<T>() {
					@Override
					public void onResponse(T result) {
						view.loadUserInfoResult(result);
					}
				}, errorListener, false, 15 * 1000);
		queue.add(request);
	}

	@SuppressWarnings("unchecked")
	public void updateUserInfo(String url, Map<String, String> params,
			File file, String filePartName, Class<T> clazz) {
		
		NetWorkStatus();
		
		view.waitingDialog();

		// Unlike the fetch, this request yields the raw response string, which is logged and
		// parsed here with the inherited gson into clazz; dismissLoading runs on every response,
		// but a null string skips the update callback.
		MultipartRequest request = new MultipartRequest<>(url, clazz,
				errorListener, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						view.dismissLoading();
						Log.e("更新个人资料回调:", String.valueOf(result));
						if (result != null) {
							view.updateUserInfoResult(gson.fromJson(result,
									clazz));
						}
					}
				}, filePartName, file, params);
		queue.add(request);
	}

}
