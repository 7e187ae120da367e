/*
 * Single callback with no arguments, signalling that the ruler is ready.
 */
package com.lanrivex.avignon3d.listeners;

public interface RulerViewListener{
	public void rulerIsReady();
}
