package com.lanrivex.avignon3d.listeners;

/**
 * Reports the new opacity and whether the change happened in replay mode.
 */
public interface TimeTravelViewListener{
	public void opacityChanged(float opacity, boolean replayMode);
}
