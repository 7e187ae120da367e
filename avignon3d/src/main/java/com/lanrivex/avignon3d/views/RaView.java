package com.lanrivex.avignon3d.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.lanrivex.avignon3d.engine.Config;
import com.lanrivex.avignon3d.renderers.RaRenderer;

// The purpose of this class is to offer an interface to communicate correctly
// with the renderer.
public class RaView extends GLSurfaceView
{
  public RaRenderer _renderer;

  public RaView(Context context)
  {
    super(context);
    
    _renderer = new RaRenderer(context);
    setupRenderer(context);
  }
  
  /**
   * setRenderer may be called only once per GLSurfaceView, so this must not run again after the
   * constructor. The config chooser must come before setRenderer and the render mode after it.
   */
  public void setupRenderer(Context context)
  {
    if (_renderer != null && context != null)
    {
      setBackgroundColor(Color.TRANSPARENT);
      DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
      if (displayMetrics != null)
      {
        _renderer.setScreenWidth(displayMetrics.widthPixels);
        _renderer.setScreenHeight(Config.availableHeight(context));
      }
      
      // To use depth test.
      setEGLConfigChooser(8, 8, 8, 8, 16, 0);
      // 8-bit RGBA with a 16-bit depth buffer and no stencil. The alpha channel and this format
      // keep per-pixel transparency.
      getHolder().setFormat(PixelFormat.RGBA_8888);
      setRenderer(_renderer);
   
      // To draw frames only on request.
      setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent e)
  {
    // Consumes every touch so none reach the views behind, but does nothing with it.
    return (true);
  }
}
