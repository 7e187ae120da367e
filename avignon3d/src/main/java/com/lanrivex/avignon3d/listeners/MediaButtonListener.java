/*
 * Single callback that receives the MediaButton that was fired.
 */
package com.lanrivex.avignon3d.listeners;

import com.lanrivex.avignon3d.views.MediaButton;

public interface MediaButtonListener{
	public void mediaButtonFired(MediaButton mb);
}
