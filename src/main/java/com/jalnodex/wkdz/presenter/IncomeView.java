/*
 * Callbacks for the two IncomePresenter requests, one per endpoint result.
 */
package com.jalnodex.wkdz.presenter;

import com.jalnodex.wkdz.base.BaseViewListener;

public interface IncomeView<T> extends BaseViewListener {

	public void loadIncomeResult(T result);
	
	public void loadPayTributeResult(T result);
	
}
