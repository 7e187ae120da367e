package com.lanrivex.a3d.listeners;

import com.lanrivex.a3d.objects.Poi;

/**
 * Listener class for poi selection in a preview view
 *
 */

public interface PoiPreviewViewListener {
    /**
     * Receives the Poi chosen in the preview view.
     */
    public void poiSelected(Poi aPoi);
}
