/*
 * Callbacks for data errors, network failure and showing or hiding progress.
 */
package com.jalnodex.wkdz.view;

public interface BaseViewListener {

	public void dataException(String msg);
	
	public void netWorkError();
	
	public void showProgress();
	
	public void hideProgress();
}
