/*
 * Loads an installed app's icon through PackageManager, converts drawables to bitmaps and bitmaps
 * to PNG bytes. getAppIcon passes its Drawable into toBitmap, and both return null on failure.
 */
package com.fenvarex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * 获取应用的图标
 */
public class IconUtils {

	private static final String TAG = IconUtils.class.getName();

	/**
	 *  获取包名为packageName的应用的图标
	 */
	public static Bitmap getAppIcon(Context context, String packageName) {
		try {
			PackageManager pm = context.getPackageManager();
			if (pm != null) {
				// An unknown package throws NameNotFoundException, which the catch below turns
				// into null.
				Drawable icon = pm.getApplicationIcon(packageName);
				return toBitmap(icon);
			}
		}
		catch (Exception e) {
			// 读取图标失败时返回 null
		}
		return null;
	}

	/**
	 * 将Drawable转换成bitmap
	 * 
	 * @param drawable
	 * @return the bmp of given drawable
	 */
	public static Bitmap toBitmap(Drawable drawable) {
		try {
			if (drawable != null) {
				Bitmap bitmap;

				// A BitmapDrawable's own bitmap is returned as it is, not drawn again.
				if (drawable instanceof BitmapDrawable) {
					return ((BitmapDrawable) drawable).getBitmap();
				}

				// Drawables with no intrinsic size report -1 or 0. Using 1 keeps createBitmap from
				// rejecting the size, so a plain colour drawable becomes a 1x1 bitmap.
				int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
				int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;

				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				// A drawable's bounds start empty, so without this it would draw nothing onto the
				// canvas.
				drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				drawable.draw(canvas);
				return bitmap;
			}
		}
		catch (Exception e) {
			// 转换失败时返回 null
		}
		return null;
	}

	public static byte[] toPngBytes(Bitmap bmp) {
		ByteArrayOutputStream imagebytes = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, imagebytes);

		try {
			// Closing a ByteArrayOutputStream does nothing, and toByteArray still works
			// afterwards.
			imagebytes.close();
		}
		catch (Throwable t) {
			// 关闭失败不影响结果
		}
		return imagebytes.toByteArray();
	}
}
