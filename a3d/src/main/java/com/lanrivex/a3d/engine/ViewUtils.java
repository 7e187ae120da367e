/*
 * Sets view backgrounds from a drawable, a resource bitmap or a filled circle drawn on a new
 * bitmap, choosing the background setter by platform level.
 */
package com.lanrivex.a3d.engine;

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

public class ViewUtils {
	
	@SuppressLint("NewApi")
	public static void setBackground(View view, Drawable drawable){
		if(view!=null && drawable!=null){
			// API 17 and up use setBackground; 16 and below keep setBackgroundDrawable.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
				view.setBackground(drawable);
			}else{
				view.setBackgroundDrawable(drawable);
			}
		}
		
	}
	
	public static void setBackgroundResource(View view, int resourceId){
		if(view!=null && resourceId>0){
			// shared(null) reuses the existing instance, so that instance must already have been
			// created with a context for the resource to load.
			setBackground(view, new BitmapDrawable(ImageUtils.shared(null).loadBitmap(resourceId, 0)));
		}
	}
	
	public static void setRoundedCorners(View view, Context context, Point size, float radius, int fillColor){
		if(view!=null && context!=null && size!=null && size.x>0 && size.y>0 && radius>0){
			Bitmap output = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fillColor);
			// The circle is centred in the bitmap, and a radius over half a side is clipped at the
			// edges: size 100x60 with radius 40 loses its top and bottom.
			canvas.drawCircle(output.getWidth()/2.0f, output.getHeight()/2.0f, radius, paint);
			setBackground(view, new BitmapDrawable(context.getResources(),output));
		}
	}
}
