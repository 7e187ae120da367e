/*
 * Callbacks for the end of a download run and for its integer progress.
 */
package com.lanrivex.a3d.listeners;

public interface DownloadManagerListener {
    public void managerDidFinish();
    public void progressChanged(int currentProgress);
}
