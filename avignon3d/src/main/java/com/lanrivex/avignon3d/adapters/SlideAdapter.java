/*
 * Pager adapter that shows each slide as an ImageView, centred on black. Decoded bitmaps are kept
 * in an LRU cache keyed by the slide's file name. A page whose bitmap is cached shows it at once.
 * Otherwise a BitmapWorker decodes the image off the main thread, sets it on the view and calls
 * workerDidEnd, which stores it in the cache. The ImageView itself is the key object handed back
 * to the pager, and isViewFromObject and destroyItem rely on that.
 */
package com.lanrivex.avignon3d.adapters;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrivex.avignon3d.engine.BitmapWorker;
import com.lanrivex.avignon3d.engine.ContentManager;
import com.lanrivex.avignon3d.listeners.BitmapWorkerListener;
import com.lanrivex.avignon3d.objects.BaseObject;
import com.lanrivex.avignon3d.objects.Diapo;

import java.util.ArrayList;

public class SlideAdapter extends PagerAdapter implements BitmapWorkerListener
{
	/*
	 * Members
	 */
	private Context _context = null;
	private ArrayList<BaseObject> _slidesList = null;

	private LruCache<String, Bitmap> _bitmapsCache;

	/*
	 * Constructor
	 */
	public SlideAdapter(Context context, ArrayList<BaseObject> slidesList)
	{
		_context = context;
		_slidesList = slidesList;

		// Compute max image cache
		final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// The budget is one eighth of the app's memory class, in bytes; a 64 MB class gives
		// 1024*1024*64/8 = 8,388,608 bytes.
		final int limit = 1024 * 1024 * memClass / 8;

		// Initialize LRU cache (sized by bitmap bytes)
		_bitmapsCache = new LruCache<String, Bitmap>(limit)
		{
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				// Measuring entries in bytes makes the limit above a byte budget rather than an
				// item count.
				return bitmap.getByteCount();
			}
		};
	}

	/*
	 * Override methods
	 */
	@Override
	public int getCount()
	{
		return (_slidesList != null) ? _slidesList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		ImageView imgView = null;
		// For an out-of-range position, or a slide without a file name, no view is added and null
		// is returned for that page.
		if (_slidesList != null && _context != null && position < _slidesList.size())
		{
			// Parse slide
			Diapo dia = (Diapo) _slidesList.get(position);
			if (dia != null && dia.getFilename() != null)
			{
				imgView = new ImageView(_context);
				imgView.setBackgroundColor(Color.BLACK);
				imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				container.addView(imgView);

				// Try to find bitmap in cache
				Bitmap bmp = null;
				// The key is the bare file name; the circuit id only enters the load path below.
				if (_bitmapsCache != null) bmp = _bitmapsCache.get(dia.getFilename());

				if (bmp != null)
				{
					// Bitmap found in cache
					imgView.setImageBitmap(bmp);
				}
				else
				{
					// Bitmap not yet in cache, create new thread
					BitmapWorker worker = new BitmapWorker(_context, imgView, dia.getFilename(), this);
					// The worker reads only this path, while the file name given to its
					// constructor is what returns to workerDidEnd as the cache key.
					worker.execute(ContentManager.imgPathFor(dia.getFilename(), dia.getCirId()));
				}
			}
		}

		return imgView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// object is the ImageView returned by instantiateItem for this position.
		if (object != null && container != null) container.removeView((View) object);
	}

	/*
	 * Bitmap worker listener
	 */
	@Override
	public void workerDidEnd(String filename, Bitmap bitmap)
	{
		// Save image in cache
		if (_bitmapsCache != null && filename != null && bitmap != null) _bitmapsCache.put(filename, bitmap);
	}
}
