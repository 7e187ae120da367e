package com.lanrivex.a3d.listeners;

public interface TimeTravelViewListener {
    /**
     * The permanent flag tells whether the new opacity should be kept.
     */
    public void opacityChanged(float newOpacity, boolean permanent);
}
