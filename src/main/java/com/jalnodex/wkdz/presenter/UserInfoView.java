/*
 * Callbacks for the fetch and update results of UseInfoPresenter.
 */
package com.jalnodex.wkdz.presenter;

import com.jalnodex.wkdz.base.BaseViewListener;

public interface UserInfoView<T> extends BaseViewListener {
	
	public void loadUserInfoResult(T result);
	
	public void updateUserInfoResult(T result);
}
