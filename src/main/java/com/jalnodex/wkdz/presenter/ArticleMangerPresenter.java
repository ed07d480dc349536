/*
 * Sends channel, article-search and hot-keyword requests through Volley and hands each parsed
 * result of type T to a matching callback on the ArticleMangerView given at construction. Every
 * method builds a VolleyRequest from the caller's URL, parameter map and target class, attaches
 * the inherited errorListener, and adds it to the inherited queue, so results arrive
 * asynchronously. Only getUserChannels and saveUserChannel call dismissLoading on success, and
 * only saveUserChannel opens the waiting dialog itself.
 */
package com.jalnodex.wkdz.presenter;

import android.content.Context;

import com.android.volley.Response;
import com.jalnodex.wkdz.base.BasePresenter;
import com.jalnodex.wkdz.base.VolleyRequest;

import java.util.concurrent.ConcurrentHashMap;

public class ArticleMangerPresenter<T> extends BasePresenter<T> {

	/**
	 * Same listener as the one handed to the superclass, kept under the concrete view type so the
	 * success callbacks can reach the article-specific methods.
	 */
	private ArticleMangerView view = null;
	private final String TAG = ArticleMangerPresenter.class.getSimpleName();

	public ArticleMangerPresenter(ArticleMangerView listener, Context context) {
		super(listener, context);
		view = listener;
	}

	@SuppressWarnings("unchecked")
	public void getUserChannels(String url,
			ConcurrentHashMap<String, String> param, Class<T> clazz) {

		// On success the channel result is delivered before the loading indicator is dismissed;
		// errors go to errorListener instead.
		VolleyRequest<T> request = new VolleyRequest<T>(url, clazz, param,
				new Response.Listener<T>() {
					@Override
					public void onResponse(T result) {
						view.loadChannelResult(result);
						view.dismissLoading();
					}
				}, errorListener, false, 15 * 1000);
		queue.add(request);
	}

	@SuppressWarnings("unchecked")
	public void getChannelDataLists(String url,
			ConcurrentHashMap<String, String> param, Class<T> clazz) {

		VolleyRequest<T> request = new VolleyRequest<T>(url, clazz, param,
				new Response.Listener<T>() {
					@Override
					public void onResponse(T result) {
						view.loadChannelListResult(result);
					}
				}, errorListener, false, 15 * 1000);
		queue.add(request);
	}

	@SuppressWarnings("unchecked")
	public void saveUserChannel(String url,
			ConcurrentHashMap<String, String> param, Class<T> clazz) {
		VolleyRequest<T> request = new VolleyRequest<T>(url, clazz, param,
				new Response.Listener<T>() {
					@Override
					public void onResponse(T result) {
						// Here the dialog is dismissed before the result is delivered, the reverse
						// of getUserChannels.
						view.dismissLoading();
						view.saveChannelResult(result);
					}

				}, errorListener, false, 15 * 1000);
		queue.add(request);
		// The waiting dialog is opened only after the request is queued; dismissLoading in
		// onResponse closes it.
		view.waitingDialog();
	}

	@SuppressWarnings("unchecked")
	public void searchArt(String url, ConcurrentHashMap<String, String> param,
			Class<T> clazz) {
		VolleyRequest<T> request = new VolleyRequest<T>(url, clazz, param,
				new Response.Listener<T>() {
					@Override
					public void onResponse(T data) {
						view.searchResult(data);
					}
				}, errorListener, false, 15 * 1000);
		queue.add(request);
	}

	@SuppressWarnings("unchecked")
	public void getHotKeyWord(String url,
			ConcurrentHashMap<String, String> param, Class<T> clazz) {
		VolleyRequest<T> request = new VolleyRequest<T>(url, clazz, param,
				new Response.Listener<T>() {
					@Override
					public void onResponse(T data) {
						view.loadSearchKeyWord(data);
					}
				}, errorListener, false, 15 * 1000);
		queue.add(request);
	}
}
