/*
 * Receives the ranking response parsed by UserRankMangerPresenter.getUserRank.
 */
package com.jalnodex.wkdz.presenter;

import com.jalnodex.wkdz.base.BaseViewListener;

public interface UserRankMangerView<T> extends BaseViewListener {

	public void loadUserRankResult(T bean);
}
