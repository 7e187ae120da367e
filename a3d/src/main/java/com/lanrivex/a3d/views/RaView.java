/*
 * Hosts an OpenGL surface drawn by a RaRenderer that the constructor creates and then configures
 * through setupRenderer. Setup gives the renderer the screen width and the available height, asks
 * for an RGBA surface with a depth buffer, and renders only on request. Every touch is consumed
 * and ignored.
 */
package com.lanrivex.a3d.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.lanrivex.a3d.engine.Config;
import com.lanrivex.a3d.renderers.RaRenderer;

/**
 * The Class RaView.
 */
public class RaView extends GLSurfaceView {
	
	/** The renderer. */
	public RaRenderer _renderer = null;

	/**
	 * Instantiates a new ra view.
	 *
	 * @param context the context
	 */
	public RaView(final Context context) {
		super(context);
		
		_renderer = new RaRenderer(context);		
		setupRenderer(context);
	}
	
	/**
	 * Setup renderer.
	 *
	 * @param context the context
	 */
	public void setupRenderer(final Context context) {	
		if (_renderer != null && context != null) {
			setBackgroundColor(Color.TRANSPARENT);
			
			final DisplayMetrics dm = getResources().getDisplayMetrics();

			if (dm != null) {
				_renderer.setScreenWidth(dm.widthPixels);
				_renderer.setScreenHeight(Config.availableHeight(context));
			}
			
			// Eight bits each for red, green, blue and alpha, a 16-bit depth buffer and no
			// stencil; GLSurfaceView needs this before setRenderer.
			setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			getHolder().setFormat(PixelFormat.RGBA_8888);			
			setRenderer(_renderer);
			// Frames are drawn only when a render is requested. This must follow setRenderer.
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
	}

	/* (non-Javadoc)
	 * @see android.opengl.GLSurfaceView#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent e) {
	    // Returning true consumes every touch, so views behind this surface get none.
	    return true;
	}	
}
