/*
 * Background task that decodes one bitmap from a file path. On the main thread it then sets the
 * bitmap on the given ImageView and passes it to the listener together with the file name the
 * worker was built with. Only the first execute argument is read.
 */
package com.lanrivex.avignon3d.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.lanrivex.avignon3d.listeners.BitmapWorkerListener;


public class BitmapWorker extends AsyncTask<String, Integer, Bitmap>
{
	/*
	 * Members
	 */
	private Context _context = null;
	private ImageView _imgView = null;
	private String _filename = null;

	private BitmapWorkerListener _listener = null;

	/*
	 * Constructor
	 */
	public BitmapWorker(Context context, ImageView view, String filename, BitmapWorkerListener listener)
	{
		_context = context;
		_imgView = view;
		_filename = filename;

		_listener = listener;
	}

	/**
	 * Replaces the listener; whichever listener is set when onPostExecute runs receives the
	 * result.
	 */
	public void setListener(BitmapWorkerListener listener)
	{
		_listener = listener;
	}

	@Override
	protected Bitmap doInBackground(String... params)
	{
		// Loading bitmap from path
		Bitmap bmp = null;
		if (params[0] != null)
		{
			bmp = ImageUtils.shared(_context).loadBitmap(params[0], 0, false);
		}

		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap bmp)
	{
		// Update imgView
		if (_imgView != null && bmp != null) _imgView.setImageBitmap(bmp);

		// Update image cache with a listener (only if bmp checked)
		if (bmp != null && _filename != null && _listener != null)
		{
			_listener.workerDidEnd(_filename, bmp);
		}
	}
}
