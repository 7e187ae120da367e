/*
 * Single callback signalling that a layout has finished its measuring.
 */
package com.lanrivex.avignon3d.listeners;

public interface MeasureLinearLayoutListener{
	public void layoutDidMeasure();
}
