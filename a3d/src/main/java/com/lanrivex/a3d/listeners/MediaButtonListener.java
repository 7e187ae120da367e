/*
 * Callback that receives the MediaButton that fired an event.
 */
package com.lanrivex.a3d.listeners;

import com.lanrivex.a3d.views.MediaButton;

public interface MediaButtonListener {
    public void mediaButtonFired(MediaButton mb);
}
