// Stand-in for the GPU's side of GLSurfaceView (a Robolectric shadow): no GL thread is started.
// renderPending() does that thread's part on the calling thread, with a GLStandIn as the GL.
package com.lanrivex.stubs;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.microedition.khronos.opengles.GL10;

@Implements(GLSurfaceView.class)
public class GLHost extends ShadowGLSurfaceView {
    private static final Set<GLHost> _surfaces = Collections.newSetFromMap(new WeakHashMap<GLHost, Boolean>());

    @RealObject
    private GLSurfaceView _view;
    private GLSurfaceView.Renderer _renderer;
    private int _renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean _pending = false;
    private GL10 _gl = null;
    private int _width = 0;
    private int _height = 0;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        _renderer = renderer;
        _pending = true;
        _surfaces.add(this);
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        _renderMode = renderMode;
    }

    @Implementation
    protected int getRenderMode() {
        return _renderMode;
    }

    @Implementation
    protected void requestRender() {
        _pending = true;
    }

    // For each surface shown in a window: onSurfaceCreated once, onSurfaceChanged when its size
    // changes, then onDrawFrame when a render is pending (always, when rendering continuously).
    public static void renderPending() {
        for (GLHost surface : new ArrayList<GLHost>(_surfaces)) {
            surface.render();
        }
    }

    private void render() {
        if (!_view.isShown()) return;
        DisplayMetrics dm = _view.getResources().getDisplayMetrics();
        int width = _view.getWidth() > 0 ? _view.getWidth() : dm.widthPixels;
        int height = _view.getHeight() > 0 ? _view.getHeight() : dm.heightPixels;
        if (_gl == null) {
            _gl = GLStandIn.create();
            _renderer.onSurfaceCreated(_gl, null);
        }
        if (width != _width || height != _height) {
            _width = width;
            _height = height;
            _renderer.onSurfaceChanged(_gl, width, height);
            _pending = true;
        }
        if (_pending || _renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            _pending = false;
            _renderer.onDrawFrame(_gl);
        }
    }
}
