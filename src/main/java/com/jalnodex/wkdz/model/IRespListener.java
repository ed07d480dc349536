package com.jalnodex.wkdz.model;

/**
 * For each sent request, onSuccess or onFailure runs; dropped calls get neither.
 */
public interface IRespListener<T> {

	/**
	 * 请求成功后的回调
	 * @param resp
	 */
	void onSuccess(T resp);

	/**
	 * 请求失败后的回调
	 * @param errMsg
	 * @param error
	 */
	void onFailure(String errMsg, Exception error);
}
