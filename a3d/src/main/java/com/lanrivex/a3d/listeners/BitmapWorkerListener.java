/*
 * Callback that receives a file name and the Bitmap loaded for it.
 */
package com.lanrivex.a3d.listeners;

import android.graphics.Bitmap;

public interface BitmapWorkerListener {
    public void workerDidEnd(String fileName, Bitmap loadedBitmap);
}
