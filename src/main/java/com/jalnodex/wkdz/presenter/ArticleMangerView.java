/*
 * Callbacks an article screen implements to receive each ArticleMangerPresenter result, one method
 * per request kind.
 */
package com.jalnodex.wkdz.presenter;

import com.jalnodex.wkdz.base.BaseViewListener;

public interface ArticleMangerView<T> extends BaseViewListener {

	void loadChannelResult(T result);

	void loadChannelListResult(T result);

	void saveChannelResult(T result);

	void searchResult(T data);

	void loadSearchKeyWord(T data);

}
