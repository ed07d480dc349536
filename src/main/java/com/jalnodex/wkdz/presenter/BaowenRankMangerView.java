/*
 * Callback receiving the parsed result of BaowenRankMangerPresenter.getBaowenRank.
 */
package com.jalnodex.wkdz.presenter;

import com.jalnodex.wkdz.base.BaseViewListener;

public interface BaowenRankMangerView<T> extends BaseViewListener {

	void loadBaowenRankResult(T data);

}
