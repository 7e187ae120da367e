/*
 * Immutable 3D point, plus a mapping from a pixel on one cube-face tile to a point on the surface
 * of a cube spanning -1 to 1 on each axis. computeCoords3D first centres and normalises x and y.
 * It then pins the face's own axis to +1 or -1 and places the two values on the other axes, with
 * sign flips that depend on the face.
 */
package com.lanrivex.avignon3d.engine;

import com.lanrivex.avignon3d.objects.Media;

public class Coords3D
{
	/*
	 * Members
	 */
	private float _x;
	private float _y;
	private float _z;

	/*
	 * Constructor
	 */
	public Coords3D(float x, float y, float z)
	{
		_x = x;
		_y = y;
		_z = z;
	}

	/*
	 * Custom methods
	 */
	public float getX()
	{
		return _x;
	}

	public float getY()
	{
		return _y;
	}

	public float getZ()
	{
		return _z;
	}

	/*
	 * Static methods
	 */
	public static Coords3D computeCoords3D(int x, int y, Media.FACES face)
	{
		Coords3D coords = null;

		// Maps 0..tileSize to -1..1. With a tile size of 512, x = 384 gives (384 - 256) / 256 =
		// 0.5.
		float cX = ((float) x - Config.tileSize(null) / 2.0f) / (Config.tileSize(null) / 2.0f);
		float cY = ((float) y - Config.tileSize(null) / 2.0f) / (Config.tileSize(null) / 2.0f);

		// A null face throws NullPointerException at this switch, and coords stays null for any
		// face not listed below.
		switch (face)
		{
			case FACEFRONT:
				// On the front face, x = 384 with a 512 tile gives cX = 0.5, so the point becomes
				// (-0.5, cY, 1).
				coords = new Coords3D(-cX, cY, 1);
				break;
			case FACERIGHT:
				coords = new Coords3D(1, -cY, cX);
				break;
			case FACEBACK:
				coords = new Coords3D(cX, cY, -1);
				break;
			case FACELEFT:
				coords = new Coords3D(-1, -cY, -cX);
				break;

			case FACEUP:
				coords = new Coords3D(-cX, 1, cY);
				break;
			case FACEDOWN:
				coords = new Coords3D(-cX, -1, -cY);
				break;

		}

		return coords;
	}
}
