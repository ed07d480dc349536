/*
 * Sends account requests (login, registration, verification code, password reset, mobile check,
 * mobile binding and single sign-on) through Volley and hands each parsed response back to a
 * UserMangerView. Every public method follows the same sequence: show the waiting dialog, build a
 * VolleyRequest from the caller's URL, parameters and response class, and add it to the queue
 * inherited from BasePresenter. On success the listener closes the dialog and then calls the
 * matching result method. Failures go to the inherited errorListener.
 */
package com.jalnodex.wkdz.presenter;

import android.content.Context;

import com.android.volley.Response;
import com.jalnodex.wkdz.base.BasePresenter;
import com.jalnodex.wkdz.base.VolleyRequest;

import java.util.concurrent.ConcurrentHashMap;

public class UserMangerPresenter<T> extends BasePresenter<T> {

	/**
	 * Typed reference to the same listener passed to the superclass, needed to reach the result
	 * methods declared on UserMangerView.
	 */
	private UserMangerView<T> view;
	
	public UserMangerPresenter(UserMangerView<T> listener,Context context){
		super(listener, context);
		this.view = listener;
	}
	
	/**
	 * 登录
	 * @param targetUrl
	 * @param param
	 * @param clazz
	 */
	public void login(String targetUrl,ConcurrentHashMap<String, String> param,Class<T> clazz){
		// Shown before the request is queued, so the dialog is already up when any response
		// arrives.
		view.waitingDialog();
		VolleyRequest request = new VolleyRequest<T>(targetUrl, clazz, param, 
			new Response.Listener<T>() {
				@Override
				public void onResponse(T t) {
					// The dialog is closed before loginResult runs, so the view handles the result
					// with loading already dismissed.
					view.dismissLoading();
					view.loginResult(t);	
				}
			} , errorListener, false, 15*1000);
		queue.add(request);
	}
	/**
	 * 注册
	 * @param targetUrl
	 * @param param
	 * @param clazz
	 */
	public void register(String targetUrl,ConcurrentHashMap<String, String> param,Class<T> clazz){
		view.waitingDialog();
		VolleyRequest request = new VolleyRequest<T>(targetUrl, clazz, param, 
			new Response.Listener<T>() {
				@Override
				public void onResponse(T t) {
					view.dismissLoading();
					view.registerResult(t);
				}
			} , errorListener, false, 15*1000);
		queue.add(request);
	}
	/**
	 * 注册获取验证码
	 * @param targetUrl
	 * @param param
	 * @param clazz
	 */
	public void getCode(String targetUrl,ConcurrentHashMap<String, String> param,Class<T> clazz){
		view.waitingDialog();
		VolleyRequest request = new VolleyRequest<T>(targetUrl, clazz, param, 
			new Response.Listener<T>() {
				@Override
				public void onResponse(T t) {
					view.dismissLoading();
					view.getCodeResult(t);
				}
			} , errorListener, false, 15*1000);
		queue.add(request);
	}
	/**
	 * 重置密码
	 * @param targetUrl
	 * @param param
	 * @param clazz
	 */
	public void resetPwd(String targetUrl,ConcurrentHashMap<String, String> param,Class<T> clazz){
		view.waitingDialog();
		VolleyRequest request = new VolleyRequest<T>(targetUrl, clazz, param, 
			new Response.Listener<T>() {
				@Override
				public void onResponse(T t) {
					view.dismissLoading();
					view.resetPwdResult(t);
				}
			} , errorListener, false, 15*1000);
		queue.add(request);
	}
	/**
	 * 验证手机和验证码
	 * @param targetUrl
	 * @param param
	 * @param clazz
	 */
	public void checkMobileAndCode(String targetUrl,ConcurrentHashMap<String, String> param,Class<T> clazz){
		view.waitingDialog();
		VolleyRequest request = new VolleyRequest<T>(targetUrl, clazz, param, 
			new Response.Listener<T>() {
				@Override
				public void onResponse(T t) {
					view.dismissLoading();
					view.checkMobileResult(t);
				}
			} , errorListener, false, 15*1000);
		queue.add(request);
	}
	/**
	 * 手机绑定
	 * @param targetUrl
	 * @param param
	 * @param clazz
	 */
	public void bindMobile(String targetUrl,ConcurrentHashMap<String, String> param,Class<T> clazz){
		view.waitingDialog();
		VolleyRequest request = new VolleyRequest<T>(targetUrl, clazz, param, 
			new Response.Listener<T>() {
				@Override
				public void onResponse(T t) {
					view.dismissLoading();
					view.bindMobileResult(t);
				}
			} , errorListener, false, 15*1000);
		queue.add(request);
	}
	/**
	 * 单点登录
	 * @param targetUrl
	 * @param param
	 * @param clazz
	 */
	public void SSOLogin(String targetUrl,ConcurrentHashMap<String, String> param,Class<T> clazz){
		// Same as login except that the response goes to SSOLoginResult.
		view.waitingDialog();
		VolleyRequest request = new VolleyRequest<T>(targetUrl, clazz, param, 
			new Response.Listener<T>() {
				@Override
				public void onResponse(T t) {
					view.dismissLoading();
					view.SSOLoginResult(t);
				}
			} , errorListener, false, 15*1000);
		queue.add(request);
	}
}
