package com.lanrivex.avignon3d.listeners;

import android.graphics.Bitmap;

/**
 * Receives the decoded bitmap together with the file name it was loaded for.
 */
public interface BitmapWorkerListener{
	public void workerDidEnd(String filename, Bitmap result);
}
