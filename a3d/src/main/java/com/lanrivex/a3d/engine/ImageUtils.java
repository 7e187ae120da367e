/*
 * Loads bitmaps from files or app resources into image views, caching file images in memory by
 * path. shared hands out one instance whose context is set by the first call. setImage checks the
 * cache, falls back to loadBitmap and stores the result. loadBitmap retries at a larger sample
 * size after running out of memory.
 */
package com.lanrivex.a3d.engine;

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
	
	public ImageUtils(Context context){
		_context = context;
		
		if(_context!=null){
			_reusableList = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>> ());
			// The limit is one eighth of the app's memory class, in bytes to match sizeOf; a
			// memory class of 64 gives 8388608 bytes.
			_cacheManager = new LruCache<String,Bitmap>(((ActivityManager)_context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass()*1024*1024/8){
				// Runs on eviction, on replacement and on evictAll, and keeps each removed bitmap
				// only softly reachable in the set.
				@Override protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
					if(_reusableList!=null){
						_reusableList.add(new SoftReference<Bitmap>(oldValue));
					}
				}

				@Override
			    protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount();
			    }
			};
		}
	}
	
	public static ImageUtils shared(Context context){
		// This check is not synchronized, and the context given on later calls is ignored.
		if(_instance==null){
			_instance = new ImageUtils(context);
		}
		return _instance;
	}
	
	public void setImage(ImageView view, String path){
		if(view!=null && path!=null){
			Bitmap bmp = null;
			
			if(_cacheManager!=null){
				bmp = _cacheManager.get(path);
			}
			
			if(bmp==null){
				bmp = loadBitmap(path, 0);
				if(bmp!=null && _cacheManager!=null){
					_cacheManager.put(path, bmp);
				}
			}
			if(bmp!=null){
				view.setImageBitmap(bmp);
			}
		}
	}
	
	public void setImageResource(ImageView view, int resourceId){
		if(view!=null && resourceId >0){
			// Resource images skip the cache and are decoded again on every call.
			view.setImageBitmap(loadBitmap(resourceId, 0));
		}
	}
	
	public Bitmap loadBitmap(String path, int factor){
		Bitmap bmp = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = factor;
			bmp = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			// BitmapFactory treats factors below one as one, so 0 retries once more at full size
			// before 2 halves each side.
			bmp = loadBitmap(path, factor+1);
		} catch(Exception e){
			Log.write("INFO : ImageUtils.loadBitmap, "+e.getLocalizedMessage());
		}
		return bmp;
	}
	
	public Bitmap loadBitmap(int resourceId, int factor){
		Bitmap bmp = null;
		
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = factor;
			bmp = BitmapFactory.decodeResource(_context.getResources(), resourceId, options);
		} catch (OutOfMemoryError e) {
			bmp = loadBitmap(resourceId, factor+1);
		} catch(Exception e){
			Log.write("INFO : ImageUtils.loadBitmap, "+e.getLocalizedMessage());
		}
		
		return bmp;
	}
	
	public void freeCache(){
		if(_cacheManager!=null){
			_cacheManager.evictAll();
		}
	}
}
