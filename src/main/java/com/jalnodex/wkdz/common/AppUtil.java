/*
 * Device and process helpers: whether this app has a running task, a device id, and the total byte
 * size of a cache directory tree.
 */
package com.jalnodex.wkdz.common;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class AppUtil {

	/**
	 * True while one of this app's tasks exists, i.e. some of its activities are running.
	 */
	public static boolean isLaunch(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans every task the system reports, not just the top one, so a task whose base activity
		// is in this package counts even when it is in the background.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
		if (tasks != null) {
			for (ActivityManager.RunningTaskInfo task : tasks) {
				if (task.baseActivity != null
						&& context.getPackageName().equals(task.baseActivity.getPackageName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * ANDROID_ID, or a random id on devices that have none.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			id = UUID.randomUUID().toString();
		}
		return id;
	}

	/** 目录及其子目录下所有文件的字节数 */
	public static long getDiskCacheSize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		// listFiles returns null for a plain file or an unreadable directory; the method then
		// reports the entry's own length, so it also works when called on a single file.
		if (files == null) {
			return dir.length();
		}
		for (File file : files) {
			size += file.isDirectory() ? getDiskCacheSize(file) : file.length();
		}
		return size;
	}
}
