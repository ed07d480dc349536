/*
 * Saves a bitmap as a JPEG file inside the image loader's disc cache folder, creating the folder
 * first if it is missing.
 */
package com.jalnodex.wkdz.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * Writes the bitmap as JPEG under fileName into the image loader's disc cache folder, the
	 * folder where the avatar flow keeps the picture it then shows and uploads.
	 */
	public static void saveBitmap(Bitmap bm, String fileName) throws IOException {
		File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Quality 90 of 100. A file of the same name is overwritten, and the stream is closed
			// even if compression fails.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
