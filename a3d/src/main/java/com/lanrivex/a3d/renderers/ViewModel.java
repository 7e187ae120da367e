package com.lanrivex.a3d.renderers;

import com.lanrivex.a3d.objects.BaseObject;
import com.lanrivex.a3d.objects.CubeFace;
import com.lanrivex.a3d.objects.Subelement;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/*! \class ViewModel
 * 
 * Cube model definition class
 */
public class ViewModel {

	//----------------------------- Attributes -----------------------------
	
	//! reference to the OpenGl Renderer
	private RaRenderer _renderer;

	//! array of vertices for face 0 (z = 1)
	private FloatBuffer _verticesBuffer0;

	//! array of vertices for face 1 (y = 1)
	private FloatBuffer _verticesBuffer1;

	//! array of vertices for face 2 (z = -1)
	private FloatBuffer _verticesBuffer2;

	//! array of vertices for face 3 (y = -1)
	private FloatBuffer _verticesBuffer3;

	//! array of vertices for face 4 (x = -1)
	private FloatBuffer _verticesBuffer4;

	//! array of vertices for face 5 (x = 1)
	private FloatBuffer _verticesBuffer5;

	//! array of texture coordinates
	private FloatBuffer _coordsBuffer;
	
	//! array id of textures
	private int[] _textures;

	//! integer for the _textures index
	private int _offset;

	//! Subelement definition
	private Subelement _subelement = null;

	//----------------------------- Constructor -----------------------------
	
	/*! constructor
	 * @param renderer : OpenGl Renderer
	 * @param offset : where texture start from
	 * @param subelement : Subelement definition
	 */
	public ViewModel(RaRenderer renderer, int offset, Subelement subelement) {
		
		// The cube spans -1 to 1 on each axis around the origin. This instance only writes texture
		// slots _offset to _offset + 5, so the lower slots of _textures stay 0.
		_renderer = renderer;
		_subelement = subelement;
		
		//-- Vertices
		float[] vertices0 = { -1,  1, 1,
			        		  	-1, -1, 1,
			        		  	1, -1, 1,
			        		  	1,  1, 1};
		float[] vertices1 = {-1,  1, -1,
							-1,  1,  1,
							1,  1,  1,
							1,  1, -1};
		float[] vertices2 = {1,  1, -1,
							1, -1, -1,
							-1, -1, -1,
							-1,  1, -1};
		float[] vertices3 = {-1,  -1, 1,
				 			-1, -1, -1,
				 			1,  -1, -1,
				 			1,  -1, 1};
		float[] vertices4 = { -1,  -1, 1,
				  			-1,  1, 1,
				  			-1,  1, -1,
				  			-1,  -1, -1};
		float[] vertices5 = {1,  -1, -1,
							1,  1,  -1,
							1,  1, 1,
							1,  -1, 1};
		
		//-- Textures
		float[] texture = {0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f};

		_offset = offset;
		_textures = new int[_offset + 6];
		
		//-- Buffers for vertices
		ByteBuffer vbb0 = ByteBuffer.allocateDirect(vertices0.length * 4);
		vbb0.order(ByteOrder.nativeOrder());
	    _verticesBuffer0 = vbb0.asFloatBuffer();
	    _verticesBuffer0.put(vertices0);
	    _verticesBuffer0.position(0);

	    ByteBuffer vbb1 = ByteBuffer.allocateDirect(vertices1.length * 4);
	    vbb1.order(ByteOrder.nativeOrder());
	    _verticesBuffer1 = vbb1.asFloatBuffer();
	    _verticesBuffer1.put(vertices1);
	    _verticesBuffer1.position(0);

	    ByteBuffer vbb2 = ByteBuffer.allocateDirect(vertices2.length * 4);
	    vbb2.order(ByteOrder.nativeOrder());
	    _verticesBuffer2 = vbb2.asFloatBuffer();
	    _verticesBuffer2.put(vertices2);
	    _verticesBuffer2.position(0);

	    ByteBuffer vbb3 = ByteBuffer.allocateDirect(vertices3.length * 4);
	    vbb3.order(ByteOrder.nativeOrder());
	    _verticesBuffer3 = vbb3.asFloatBuffer();
	    _verticesBuffer3.put(vertices3);
	    _verticesBuffer3.position(0);

	    ByteBuffer vbb4 = ByteBuffer.allocateDirect(vertices4.length * 4);
	    vbb4.order(ByteOrder.nativeOrder());
	    _verticesBuffer4 = vbb4.asFloatBuffer();
	    _verticesBuffer4.put(vertices4);
	    _verticesBuffer4.position(0);

	    ByteBuffer vbb5 = ByteBuffer.allocateDirect(vertices5.length * 4);
	    vbb5.order(ByteOrder.nativeOrder());
	    _verticesBuffer5 = vbb5.asFloatBuffer();
	    _verticesBuffer5.put(vertices5);
	    _verticesBuffer5.position(0);
	    
	    //-- buffer for texture coords
	    ByteBuffer cbb = ByteBuffer.allocateDirect(texture.length * 4);
	    cbb.order(ByteOrder.nativeOrder());
	    _coordsBuffer = cbb.asFloatBuffer();
	    _coordsBuffer.put(texture);
	    _coordsBuffer.position(0);
	}

	//----------------------------- Setters and Getters -----------------------------

	/*! get subelement definition
	 * @return reference to subelement*/		
	public Subelement getSubelement() {

		return _subelement;
	}

	//----------------------------- Methods to load and unload textures -----------------------------
	
	/*! load textures from files
	 * @param facesList : the six cube faces*/	
	public void loadTextures(ArrayList<BaseObject> facesList) {

	  	int idx = 0;

		// The list must hold at least six CubeFace entries, and element i goes to slot _offset +
		// i. A current GL context is needed, as during onSurfaceCreated.
		_textures[_offset + idx++] = _renderer.loadTexture((CubeFace) facesList.get(0));
		_textures[_offset + idx++] = _renderer.loadTexture((CubeFace) facesList.get(1));
		_textures[_offset + idx++] = _renderer.loadTexture((CubeFace) facesList.get(2));
		_textures[_offset + idx++] = _renderer.loadTexture((CubeFace) facesList.get(3));
		_textures[_offset + idx++] = _renderer.loadTexture((CubeFace) facesList.get(4));
		_textures[_offset + idx++] = _renderer.loadTexture((CubeFace) facesList.get(5));
	}

	/*! Unload textures from OpenGL
	 * @param gl10 : OpenGL Graphic Interface Library*/	
	public void unloadTextures(GL10 gl10) {
		  
		  // This deletes the six names from _offset. Slots that were never loaded hold 0, which
		  // glDeleteTextures ignores.
		  gl10.glDeleteTextures(6, _textures, _offset);
	}

	//----------------------------- Methods to draw textures -----------------------------

	/*! Draw textures on faces
	 * @param gl10 : OpenGL Graphic Interface Library*/	
	public void draw(GL10 gl10) {

		// The caller must enable the vertex and texture coordinate arrays. All faces share one set
		// of texture coordinates.
		gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _coordsBuffer);

		//! the first and third faces are drawn rotated by 180 degrees around z
		gl10.glRotatef(180F, 0.0F, 0.0F, 1.0F);
	  	// Faces are not bound to slots in order: z = 1 uses slot 2, y = 1 slot 4, z = -1 slot 0, y
	  	// = -1 slot 5, x = -1 slot 3 and x = 1 slot 1.
	  	gl10.glBindTexture(GL10.GL_TEXTURE_2D, _textures[_offset + 2]);
		gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, _verticesBuffer0);
	    gl10.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
	    
	  	// Each 180° turn is undone right after its face, so the matrix is unchanged on return and
	  	// the next model drawn is not affected.
	  	gl10.glRotatef(-180F, 0.0F, 0.0F, 1.0F);
	  	gl10.glBindTexture(GL10.GL_TEXTURE_2D, _textures[_offset + 4]);
		gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, _verticesBuffer1);
	    gl10.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);

		gl10.glRotatef(180F, 0.0F, 0.0F, 1.0F);
	  	gl10.glBindTexture(GL10.GL_TEXTURE_2D, _textures[_offset + 0]);
		gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, _verticesBuffer2);
	    gl10.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);

	  	gl10.glRotatef(-180F, 0.0F, 0.0F, 1.0F);
	  	gl10.glBindTexture(GL10.GL_TEXTURE_2D, _textures[_offset + 5]);
		gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, _verticesBuffer3);
	    gl10.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);

		gl10.glBindTexture(GL10.GL_TEXTURE_2D, _textures[_offset + 3]);
		gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, _verticesBuffer4);
	    gl10.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
	      
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, _textures[_offset + 1]);
		gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, _verticesBuffer5);
	    gl10.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
	}

}
