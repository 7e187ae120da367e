/*
 * Callbacks for download progress as a percent and for completion.
 */
package com.lanrivex.avignon3d.listeners;

public interface DownloadManagerListener{
	public void progressChanged(int percent);
	public void managerDidFinish();
}
