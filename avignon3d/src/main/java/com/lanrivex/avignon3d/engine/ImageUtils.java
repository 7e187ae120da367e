package com.lanrivex.avignon3d.engine;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ImageUtils {

	private static ImageUtils _instance = null;
	private Context _context = null;
	private Set<SoftReference<Bitmap>> _reusableList = null;
	private LruCache<String, Bitmap> _cacheManager = null;

	public ImageUtils(Context context) {
		_context = context;

		if (context != null) {
			_reusableList = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
			// The cache uses an eighth of the memory available to the app
			_cacheManager = new LruCache<String, Bitmap>((((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
					.getMemoryClass() * 1024 * 1024) / 8) {

				@Override
				protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
					if (_reusableList != null)
						_reusableList.add(new SoftReference<Bitmap>(oldValue));
				}

				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
		}
	}

	public static ImageUtils shared(Context context) {
		if (_instance == null)
			_instance = new ImageUtils(context);
		return _instance;
	}

	public void setImage(ImageView imageView, String filepath) {
		if (imageView != null && filepath != null) {
			// Load Image to ImageView
			Bitmap bm = null;
			if (_cacheManager != null)
				bm = _cacheManager.get(filepath);

			if (bm == null) {
				bm = loadBitmap(filepath, 0, false);
				if (bm != null && _cacheManager != null)
					_cacheManager.put(filepath, bm);
			}
			if (bm != null)
				imageView.setImageBitmap(bm);
		}
	}

	public void setImageResource(ImageView imageView, int resourceId) {
		if (imageView != null && resourceId > 0)
			imageView.setImageBitmap(loadBitmap(resourceId, 0));
	}

	/**
	 * Loads a bitmap from a file, retrying with a bigger sample size when out of memory
	 * @param filepath
	 * @param sampleSize the sample size
	 * @param useCache whether the cache is read and filled
	 * @return the bitmap, or null if it could not be loaded
	 */
	public Bitmap loadBitmap(String filepath, int sampleSize, boolean useCache) {
		Bitmap bm = null;

		if (useCache && _cacheManager != null)
			bm = _cacheManager.get(filepath);

		if (bm == null) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = sampleSize;
				bm = BitmapFactory.decodeFile(filepath, options);

				if (useCache && _cacheManager != null)
					_cacheManager.put(filepath, bm);
			} catch (OutOfMemoryError e) {
				bm = loadBitmap(filepath, sampleSize + 1, useCache);
			} catch (Exception e) {
				Log.write("INFO : ImageUtils.loadBitmap, " + e.getLocalizedMessage());
			}
		}

		return bm;
	}

	/**
	 * Loads a bitmap from a resource, retrying with a bigger sample size when out of memory
	 * @param resourceId
	 * @param sampleSize the sample size
	 * @return the bitmap, or null if it could not be loaded
	 */
	public Bitmap loadBitmap(int resourceId, int sampleSize) {
		Bitmap bm = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			bm = BitmapFactory.decodeResource(_context.getResources(), resourceId, options);
		} catch (OutOfMemoryError e) {
			bm = loadBitmap(resourceId, sampleSize + 1);
		} catch (Exception e) {
			Log.write("INFO : ImageUtils.loadBitmap, " + e.getLocalizedMessage());
		}

		return bm;
	}

	public void freeCache() {
		if (_cacheManager != null)
			_cacheManager.evictAll();
	}
}
