package com.lanrivex.a3d.listeners;

/**
 * Listener class for MeasureLinearLayout object
 *
 */

public interface MeasureLinearLayoutListener {
    /**
     * Called once the observed layout has finished measuring.
     */
    public void layoutDidMeasure();
}
