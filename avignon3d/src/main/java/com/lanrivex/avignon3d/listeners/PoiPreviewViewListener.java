/*
 * Single callback that hands over the Poi that was selected.
 */
package com.lanrivex.avignon3d.listeners;

import com.lanrivex.avignon3d.objects.Poi;

public interface PoiPreviewViewListener{
	public void poiSelected(Poi poiSelected);
}
