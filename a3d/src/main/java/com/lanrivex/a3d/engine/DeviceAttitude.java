/*
 * Combines a 4x4 rotation matrix with a user touch offset and a scale factor to give rotation
 * angles, in degrees, about each axis. Each angle call recomputes azimuth, pitch and roll from the
 * matrix with SensorManager.getOrientation.
 */
package com.lanrivex.a3d.engine;

import android.graphics.PointF;
import android.hardware.SensorManager;
import android.opengl.Matrix;

public class DeviceAttitude {

	/**
	 * Starts as identity; setMatrix replaces it with the caller's array itself, so the caller and
	 * this object share it.
	 */
	private float[] _matrix = new float[16]; 
	private PointF _touch = new PointF(0.f, 0.f);
	private float _scaleFactor = 1.f;
	
	
	public DeviceAttitude() {
		
		// identity matrix
		Matrix.setIdentityM(_matrix, 0);
	}
	
	
	public float[] getMatrix() {
		return _matrix;
	}

	
	public void setMatrix(float[] matrix) {
		this._matrix = matrix;
	}
	
	
	public PointF getTouch() {
		return _touch;
	}

	
	public float getX() {
		return _touch.x;
	}
	
	
	public float getY() {
		return _touch.y;
	}
	
	
	public void setTouch(PointF touch) {
		_touch  = touch;
	}
	
	
	public float getScaleFactor() {
		return _scaleFactor;
	}


	public void setScaleFactor(float scaleFactor) {
		this._scaleFactor = scaleFactor;
	}

	
	public void resetTouch() {
		_touch = new PointF(0.f, 0.f);
	}
	
	
	private float[] components() {
		float components[] = new float[16];
		
		SensorManager.getOrientation(_matrix, components);
		
		return components;
	}
	
	
	public float xRotation() {
		
		// Index 2 is roll in radians; a roll of 0.5 rad gives -28.6 degrees, to which the vertical
		// touch offset is added.
		return (float) (-Math.toDegrees(components()[2]) + _touch.y);
	}

	
	public float yRotation() {
		
		// Index 0 is azimuth; the horizontal touch offset is added to its negated value in
		// degrees.
		return (float) (-Math.toDegrees(components()[0]) + _touch.x);
	}
	
	
	public float zRotation() {
		
		return (float) Math.toDegrees(components()[1]);
	}
}
