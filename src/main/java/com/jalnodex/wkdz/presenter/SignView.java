/*
 * Callbacks for the results of SignPresenter.sign and openSignPacket.
 */
package com.jalnodex.wkdz.presenter;

import com.jalnodex.wkdz.base.BaseViewListener;

public interface SignView<T> extends BaseViewListener {

	public void signResult(T result);
	public void openSignPacketResult(T result);
}
