package com.lanrivex.avignon3d.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Utilities class to simplify View display :
 * - Access to view background (drawable or resource)
 * - Rounded corners generation
 */
public class ViewUtils {

	@SuppressLint("NewApi")
	public static void setBackground(View target, Drawable drawable) {
		if (target != null && drawable != null) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
				target.setBackground(drawable);
			else
				target.setBackgroundDrawable(drawable);
		}
	}

	public static void setBackgroundResource(View target, int resourceId) {
		if (target != null && resourceId > 0)
			setBackground(target, new BitmapDrawable(ImageUtils.shared(null).loadBitmap(resourceId, 0)));
	}

	/**
	 * Sets as background a bitmap of the given size holding a filled circle
	 * of the given radius and color, centred in the bitmap
	 * @param view
	 * @param context
	 * @param size
	 * @param radius
	 * @param color
	 */
	public static void setRoundedCorners(View view, Context context, Point size, float radius, int color) {
		if (view != null && context != null && size != null && size.x > 0 && size.y > 0 && radius > 0) {
			try {
				Bitmap bmp = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
				Canvas temp = new Canvas(bmp);

				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(color);

				temp.drawCircle(bmp.getWidth() / 2f, bmp.getHeight() / 2f, radius, paint);
				setBackground(view, new BitmapDrawable(context.getResources(), bmp));
			} catch (Exception e) {
				Log.write("WARNING : Unable to generate rounded corners bg, " + e.getLocalizedMessage());
			}
		}
	}
}
