/*
 * Loads an image from a file path in two passes: the first reads only the bounds, and the second
 * reads the pixels at the chosen sample size. The stream is reopened between the passes because
 * the first decode consumes it.
 */
package com.jalnodex.wkdz.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Bimp {
	private static final int MAX_SIZE = 1000;

	/**
	 * Decodes the image scaled down by a power of two until neither side exceeds 1000 px.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int sample = 1;
		// Example: 3000 x 2000 gives 1500 at a sample of 2, then 750 and 500 at 4, so the sample
		// is 4. Integer division means a side of 2001 at 2 yields 1000, which passes.
		while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		in = new BufferedInputStream(new FileInputStream(path));
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		if (bitmap == null) {
			throw new IOException("无法解析图片: " + path);
		}
		return bitmap;
	}
}
