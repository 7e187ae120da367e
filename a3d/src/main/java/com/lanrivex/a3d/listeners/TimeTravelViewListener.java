package com.lanrivex.a3d.listeners;

public interface TimeTravelViewListener {
    /**
     * isAnimated is true after a layer button tap, when the listener fades to the new opacity,
     * and false while dragging, when it sets it at once.
     */
    public void opacityChanged(float newOpacity, boolean isAnimated);
}
