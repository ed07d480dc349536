/*
 * Result callbacks for UserMangerPresenter. Each one receives the parsed response of one request
 * type, after the presenter has called dismissLoading.
 */
package com.jalnodex.wkdz.presenter;

import com.jalnodex.wkdz.base.BaseViewListener;

public interface UserMangerView<T> extends BaseViewListener {

	public void loginResult(T bean);
	/**
	 * 注册结果
	 */
	public void registerResult(T bean);
	/**
	 * 注册获取验证码
	 * @param resp
	 */
	public void getCodeResult(T resp);
	/**
	 * 重置密码
	 */
	public void resetPwdResult(T bean);
	/**
	 * 验证手机和验证码
	 */
	public void checkMobileResult(T bean);
	/**
	 * 手机绑定
	 */
	public void bindMobileResult(T bean);
	/**
	 * 单点登录
	 */
	public void SSOLoginResult(T bean);

}
