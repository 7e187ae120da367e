/*
 * Feeds a pager with one full-page ImageView per slide. instantiateItem serves the bitmap from an
 * in-memory LRU cache keyed by file name. On a miss it starts a BitmapWorker on the slide's image
 * path. The worker reports back through workerDidEnd, which fills the cache so later visits to
 * that page skip decoding.
 */
package com.lanrivex.a3d.adapters;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrivex.a3d.engine.BitmapWorker;
import com.lanrivex.a3d.engine.ContentManager;
import com.lanrivex.a3d.listeners.BitmapWorkerListener;
import com.lanrivex.a3d.objects.BaseObject;
import com.lanrivex.a3d.objects.Diapo;

import java.util.ArrayList;

public class SlideAdapter extends PagerAdapter implements BitmapWorkerListener {

	
	private Context 			_context 		= null;
	private ArrayList<BaseObject> _slidesList  	= null;
	
	private LruCache<String, Bitmap> _bitmapsCache = null;
	
	
	public SlideAdapter(Context context, ArrayList<BaseObject> slides) {
	
		_context 		= context;
		_slidesList  	= slides;
		
		// init bitmap cache (1/8 total app memory)
		final int memClass = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// getMemoryClass gives megabytes, so this is an eighth of the app's heap in bytes; a
		// memory class of 64 gives 8388608 bytes, that is 8 MB.
		final int cacheSize = 1024 * 1024 * memClass / 8;
		_bitmapsCache =  new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				
				// Measuring entries in bytes keeps them in the same unit as cacheSize, so eviction
				// starts once the decoded bitmaps exceed that byte total.
				return bitmap.getByteCount();
			}
		};
	}
	
	
	@Override
	public int getCount() {
		return (_slidesList != null ? _slidesList.size() : 0);
	}
	
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		
		// instantiateItem returns the ImageView itself as the page key, so an identity comparison
		// is enough.
		return view == object;
	}
	
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imgDisplay = null;
		
		if (_slidesList != null && _context != null && position < _slidesList.size()) {
		
			// When the slide is missing or has no file name, no view is added and null is returned
			// as the key, which destroyItem tolerates.
			Diapo diapo = (Diapo)_slidesList.get(position);
			if (diapo != null && diapo.getFilename() != null) {
			
				imgDisplay = new ImageView(_context);
				imgDisplay.setBackgroundColor(Color.BLACK);
				imgDisplay.setScaleType(ImageView.ScaleType.FIT_CENTER);
				container.addView(imgDisplay);
				
				// get bitmap from cache if available
				Bitmap bitmap = (_bitmapsCache != null ? _bitmapsCache.get(diapo.getFilename()) : null);
				if (bitmap != null)
					imgDisplay.setImageBitmap(bitmap);
				else {
					
					// asynchronous decoding (file system and bitmap cache update)
					BitmapWorker worker = new BitmapWorker(_context, imgDisplay, diapo.getFilename(), this);
					// The decoded bitmap reaches both the view and, through workerDidEnd, the
					// cache once the task finishes on the UI thread.
					worker.execute(ContentManager.imgPathFor(diapo.getFilename(), diapo.getCirId()));
				}
			}
		}
		return imgDisplay;
	}
	
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		if (object != null && container != null)
			container.removeView((View)object);
	}

	
	@Override
	public void workerDidEnd(String filename, Bitmap bitmap) {
		
		if (_bitmapsCache != null && filename != null && bitmap != null)
			_bitmapsCache.put(filename, bitmap);
	}
}
