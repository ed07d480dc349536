/*
 * Callbacks for the results of ShareMangerPresenter.share and openPacket.
 */
package com.jalnodex.wkdz.presenter;

import com.jalnodex.wkdz.base.BaseViewListener;

public interface ShareMangerView<T> extends BaseViewListener {

	public void shareResult(T result);
	public void openPacketResult(T result);
}
