package com.lanrivex.avignon3d.listeners;

/**
 * Reports the new opacity and whether the change is animated (true after a layer button tap,
 * false while dragging).
 */
public interface TimeTravelViewListener{
	public void opacityChanged(float opacity, boolean isAnimated);
}
