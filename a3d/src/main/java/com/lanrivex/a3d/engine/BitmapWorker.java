/*
 * Decodes one image file off the UI thread. doInBackground loads the bitmap for the first path
 * argument through ImageUtils. onPostExecute then puts it into the target view and hands it to the
 * listener, together with the file name given at construction.
 */
package com.lanrivex.a3d.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.lanrivex.a3d.listeners.BitmapWorkerListener;


public class BitmapWorker extends AsyncTask<String, Integer, Bitmap> {

	private Context _context = null;
	private ImageView _imgView = null;
	private String _filename = null;
	private BitmapWorkerListener _listener = null;
	
	
	public BitmapWorker(Context context, ImageView imgView, String filename, BitmapWorkerListener listener) {
		
		_context = context;
		_imgView = imgView;
		_filename = filename;
		_listener = listener;
	}
	
	
	public void setListener(BitmapWorkerListener listener) {
		
		_listener = listener;
	}


	@Override
	protected Bitmap doInBackground(String... params) {

		Bitmap bitmap = null;
		
		// Only the first argument is read; a null path yields a null bitmap, which onPostExecute
		// ignores for both the view and the listener.
		if (params[0] != null) {
			
			bitmap = ImageUtils.shared(_context).loadBitmap(params[0], 0);
		}
		return bitmap;
	}
	

	@Override
	protected void onPostExecute(Bitmap bmp) {

		// UI update
		if (_imgView != null && bmp != null)
			_imgView.setImageBitmap(bmp);
		
		// update listener (can be used to update bitmap cache)
		if (bmp != null && _filename != null && _listener != null)
			_listener.workerDidEnd(_filename, bmp);
	}
}
