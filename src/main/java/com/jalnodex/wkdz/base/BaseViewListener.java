/*
 * Requests driven by a presenter show the waiting dialog before sending and dismiss it when the
 * answer or the error arrives.
 */
package com.jalnodex.wkdz.base;

/**
 * Views driven by a BasePresenter: the presenter shows the waiting dialog before a request and
 * dismisses it when the answer or the error arrives.
 */
public interface BaseViewListener {

	void waitingDialog();

	void dismissLoading();
}
