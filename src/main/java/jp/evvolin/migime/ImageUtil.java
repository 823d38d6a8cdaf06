/*
 * Prepares pictures for sharing. getBitmapFromPath decodes a local file at a power-of-two
 * reduction that calculateInSampleSize picks from the screen size. createFileFromUrl copies a
 * remote picture into the app's cache folder, so the picture can then be handled like a local
 * file.
 */
package jp.evvolin.migime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Picture helpers for the share flow.
 */
public class ImageUtil {

	/**
	 * The largest power of two that still leaves the picture at least as large as the screen in
	 * both directions. Bounds not yet known (zero or less) give 1.
	 */
	public static int calculateInSampleSize(Context context, BitmapFactory.Options options) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int inSampleSize = 1;
		if (options.outWidth > 0 && options.outHeight > 0) {
			// Halving stops before either side would fall below the screen's size, and the
			// division rounds down. For example, 4320x7680 on a 1080x1920 screen: 2160x3840
			// passes, 1080x1920 passes and 540x960 fails, so the result is 4.
			while (options.outWidth / (inSampleSize * 2) >= dm.widthPixels
					&& options.outHeight / (inSampleSize * 2) >= dm.heightPixels) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Decodes the file, sampled to the screen. Null for a null or empty path or an unreadable
	 * file.
	 */
	public static Bitmap getBitmapFromPath(Context context, String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass only fills outWidth and outHeight, so its null result is ignored.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(context, options);
		// This must be reset, or the second decode would again return no pixels.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Downloads the picture into a new file in the cache folder and returns its path. The caller
	 * posts that file at once, so when the download fails no file is left there and posting it
	 * fails with the error.
	 */
	public static String createFileFromUrl(Context context, String url) {
		// nanoTime in the name keeps repeated downloads from overwriting each other.
		File temp = new File(context.getCacheDir(), "twitter" + System.nanoTime() + ".jpg");
		try {
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			temp.delete();
		}
		return temp.getAbsolutePath();
	}
}
