/*
 * Holds a 3D point. It also maps a pixel on one cube-face tile to a point on the surface of a cube
 * spanning -1 to 1 on each axis.
 */
package com.lanrivex.a3d.engine;

import com.lanrivex.a3d.objects.Media;

public class Coords3D {
	
	private float _x = 0;
	private float _y = 0;
	private float _z = 0;
	
	
	public Coords3D(float x, float y, float z) {
		_x = x;
		_y = y;
		_z = z;
	}
	
	
	public float getX() {
		return _x;
	}
	
	
	public float getY() {
		return _y;
	}
	
	
	public float getZ() {
		return _z;
	}
	
	
	// calculate 3D coordinates according to a 2D point on a given face
	public static Coords3D computeCoords3D(int x, int y, Media.FACES face) {
		Coords3D coords = null;
		
		// center at origin and works with float for accuracy
		float cX = ((float)x - Config.tileSize(null)/2f) / (Config.tileSize(null)/2f);
		// Each pixel coordinate is rescaled to -1..1 around the tile centre; for a tile of 512, x
		// 0 gives -1, 256 gives 0 and 512 gives 1.
		float cY = ((float)y - Config.tileSize(null)/2f) / (Config.tileSize(null)/2f);
		
		// The face fixes one axis at 1 or -1 and places the rescaled pair, sign-flipped as each
		// face needs, on the other two; a face with no case here returns null.
		switch (face) {
			case FACEFRONT:
				coords = new Coords3D(-cX, cY, 1.f);
				break;
			case FACERIGHT:
				coords = new Coords3D(1.f, -cY, cX);
				break;
			case FACEBACK:
				coords = new Coords3D(cX, cY, -1.f);
				break;
			case FACELEFT:
				coords = new Coords3D(-1.f, -cY, -cX);
				break;
			case FACEUP:
				coords = new Coords3D(-cX, 1.f, cY);
				break;
			case FACEDOWN:
				coords = new Coords3D(-cX, -1.f, -cY);
				break;
		}
		return coords;
	}
}
