/*
 * Callbacks that pass a MediaButton when a sight enters it, leaves it or detects it.
 */
package com.lanrivex.a3d.listeners;

import com.lanrivex.a3d.views.MediaButton;

public interface SightViewListener {
    public void sightEntered(MediaButton mb);
    public void sightLeft(MediaButton mb);
    public void sightDetected(MediaButton mb);
}
