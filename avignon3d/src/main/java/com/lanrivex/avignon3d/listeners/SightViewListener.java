/*
 * Three callbacks, each passing a MediaButton, for entered, left and detected sight events.
 */
package com.lanrivex.avignon3d.listeners;

import com.lanrivex.avignon3d.views.MediaButton;

public interface SightViewListener{
	public void sightEntered(MediaButton mb);
	public void sightLeft(MediaButton mb);
	public void sightDetected(MediaButton mb);
}
