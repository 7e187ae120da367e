// Stand-in for the GPU: the GL10/GL11 context a renderer is handed (see GLHost). It draws nothing;
// it hands out texture names, reports no error, and keeps the matrices and the viewport that the
// renderer reads back. Every other call does nothing.
package com.lanrivex.stubs;

import android.opengl.Matrix;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Calls on the proxy from create reach invoke, which switches on the method name alone;
 * glMatrixMode picks which of the two matrices later calls change.
 */
public class GLStandIn implements InvocationHandler {
    private final float[] _modelView = new float[16];
    private final float[] _projection = new float[16];
    private float[] _matrix = _modelView;
    private final int[] _viewport = new int[4];
    private int _lastTexture = 0;

    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class, GL11.class }, new GLStandIn());
    }

    private GLStandIn() {
        Matrix.setIdentityM(_modelView, 0);
        Matrix.setIdentityM(_projection, 0);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] a) {
        switch (method.getName()) {
            case "glMatrixMode":
                // Other modes, such as GL_TEXTURE, change the modelview matrix in this stub,
                // unlike GL, which keeps a separate texture matrix.
                _matrix = (Integer) a[0] == GL10.GL_PROJECTION ? _projection : _modelView;
                break;
            case "glLoadIdentity":
                Matrix.setIdentityM(_matrix, 0);
                break;
            case "glFrustumf":
                float[] frustum = new float[16];
                Matrix.frustumM(frustum, 0, (Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3], (Float) a[4], (Float) a[5]);
                Matrix.multiplyMM(_matrix, 0, _matrix.clone(), 0, frustum, 0);
                break;
            case "glRotatef":
                Matrix.rotateM(_matrix, 0, (Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3]);
                break;
            case "glViewport":
                for (int i = 0; i < 4; i++) _viewport[i] = (Integer) a[i];
                break;
            case "glGenTextures":
                for (int i = 0; i < (Integer) a[0]; i++) ((int[]) a[1])[(Integer) a[2] + i] = ++_lastTexture;
                break;
            case "glGetFloatv":
                System.arraycopy((Integer) a[0] == GL11.GL_PROJECTION_MATRIX ? _projection : _modelView, 0, (float[]) a[1], (Integer) a[2], 16);
                break;
            case "glGetIntegerv":
                if ((Integer) a[0] == GL11.GL_VIEWPORT) System.arraycopy(_viewport, 0, (int[]) a[1], (Integer) a[2], 4);
                break;
        }
        // glGetError answers 0, GL_NO_ERROR.
        return method.getReturnType() == int.class ? (Object) 0 : method.getReturnType() == boolean.class ? (Object) false : null;
    }
}
