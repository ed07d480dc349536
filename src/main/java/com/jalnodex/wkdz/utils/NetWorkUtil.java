/*
 * Reports whether the active network is connected, and gives false when there is none. It uses the
 * application context, so callers need no activity.
 */
package com.jalnodex.wkdz.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalnodex.wkdz.AppApplication;

public class NetWorkUtil {

	/** 当前是否有可用的网络连接 */
	public static boolean IsNetWorkEnable() {
		ConnectivityManager manager = (ConnectivityManager) AppApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
