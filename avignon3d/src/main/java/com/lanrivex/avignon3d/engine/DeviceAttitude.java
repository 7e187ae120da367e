package com.lanrivex.avignon3d.engine;

import android.graphics.PointF;
import android.hardware.SensorManager;
import android.opengl.Matrix;

/**
 *The device attitude is the rotation made by the phone that the user
 *later replicate in the 3D view. It is composed by a rotation matrix and
 *a touchPoint representing the angle made by the user on the screen
 */
public class DeviceAttitude {

	private float [] _matrix = new float[16];
	private PointF _touch = new PointF(0, 0);
	private float _scaleFactor = 1;
	
	/**
	 * Default Constructor
	 */
	public DeviceAttitude()
	{
		Matrix.setIdentityM(_matrix, 0);
	}
	
	/**
	 * 
	 * @return this attitude's matrix
	 */
	public float[] getMatrix() {
		return _matrix;
	}
	
	/**
	 * Set the attitude matrix
	 * @param mat
	 */
	public void setMatrix(float[] mat) {
		_matrix = mat;
	}
	
	/**
	 * 
	 * @return the touch vector
	 */
	public PointF getTouch() {
		
		return _touch;
	}
	
	/**
	 * 
	 * @return the touch x
	 */
	public float getX() {
		
		return _touch.x;
	}
	
	/**
	 * 
	 * @return the touch y
	 */
	public float getY() {
		
		return _touch.y;
	}
	
	public void setTouch(PointF touch) {
		
		_touch = touch;
	}
	
	/**
	 * 
	 * @return the scale factor
	 */
	public float getScaleFactor() {
	
		return _scaleFactor;
	}
	
	public void setScaleFactor(float scale) {
	
		_scaleFactor = scale;
	}
	
	/**
	 * reset the touch vector
	 */
	public void resetTouch() {
		_touch = new PointF(0, 0);
	}
	
	/**
	 * 
	 * @return the angles for this attitude
	 */
	private float[] components() {
		float[] comp = new float[16];
		SensorManager.getOrientation(_matrix, comp);
		return comp;
	}
	
	/**
	 * 
	 * @return the x rotation for this matrix
	 */
	public float xRotation() {
		return (float) (-Math.toDegrees(components()[2]) + _touch.y);
	}
	
	/**
	 * 
	 * @return the y rotation for this matrix
	 */
	public float yRotation() {
		return (float) (-Math.toDegrees(components()[0]) + _touch.x);
	}
	
	/**
	 * 
	 * @return the z rotation for this matrix
	 */
	public float zRotation() {
		return (float) Math.toDegrees(components()[1]);
	}
	
}
