/*
 * Builds Universal Image Loader display options, and every call builds a new options object. The
 * placeholder variants share one builder that sets the same drawable for the loading, empty and
 * failed states. Only the banner variant adds exact scaling.
 */
package com.jalnodex.wkdz.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Image options, all cached in memory and on disc. The ones taking a drawable show it while
 * loading, for an empty url and on failure.
 */
public class DisplayOption {

	/** No placeholder; a recycled row is cleared before its new image loads. */
	public static DisplayImageOptions EmptyDefaultOptions() {
		return new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public static DisplayImageOptions getDefaultInstance(int drawableRes) {
		return placeholderBuilder(drawableRes).build();
	}

	public static DisplayImageOptions getDefaultAvatarInstance(int drawableRes) {
		// Returns the same options as getDefaultInstance for the given drawable.
		return getDefaultInstance(drawableRes);
	}

	/** Banners fill their page exactly. */
	public static DisplayImageOptions hotZoneDefaultOptions(int drawableRes) {
		return placeholderBuilder(drawableRes).imageScaleType(ImageScaleType.EXACTLY).build();
	}

	private static DisplayImageOptions.Builder placeholderBuilder(int drawableRes) {
		// RGB_565 uses two bytes per pixel and drops transparency.
		return new DisplayImageOptions.Builder().showImageOnLoading(drawableRes)
				.showImageForEmptyUri(drawableRes).showImageOnFail(drawableRes)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}
