/*
 * Single callback that signals that a ruler view is ready.
 */
package com.lanrivex.a3d.listeners;

public interface RulerViewListener {
    public void rulerIsReady();
}
