package com.lanrivex.avignon3d.listeners;

import android.graphics.Bitmap;

/**
 * Receives the decoded bitmap together with the file path it came from.
 */
public interface BitmapWorkerListener{
	public void workerDidEnd(String filepath, Bitmap result);
}
