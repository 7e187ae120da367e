/*
 * Holds one textured cube, 2 units across and centred on the origin, which the viewer at the
 * origin sees from inside as a panorama layer. The constructor fills six direct vertex buffers,
 * one quad per face, and one shared texture-coordinate buffer. loadTextures asks the parent
 * RaRenderer to upload six face images into slots offset..offset+5, and draw binds each slot to
 * its quad and draws it as a triangle fan. Several instances share one slot numbering through
 * their offsets, and draw expects the caller to have enabled the vertex and texture-coordinate
 * arrays.
 */
package com.lanrivex.avignon3d.renderers;

import com.lanrivex.avignon3d.objects.BaseObject;
import com.lanrivex.avignon3d.objects.CubeFace;
import com.lanrivex.avignon3d.objects.Subelement;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Modèle de vue 3D
 */
public class ViewModel {
	
	/**
	 * Source of the layer uid and of the ids used to query this cube's faces.
	 */
	private Subelement _subelement = null;
    /**
     * One quad per face: 0 at z=+1, 1 at y=+1, 2 at z=-1, 3 at y=-1, 4 at x=-1, 5 at x=+1.
     */
    private FloatBuffer _verticesBuffer0;
    private FloatBuffer _verticesBuffer1;
    private FloatBuffer _verticesBuffer2;
    private FloatBuffer _verticesBuffer3;
    private FloatBuffer _verticesBuffer4;
    private FloatBuffer _verticesBuffer5;
    /**
     * One set of four texture coordinates reused by every face, in the same corner order as each
     * quad's vertices.
     */
    private FloatBuffer _coordsBuffer;

    /**
     * Sized offset+6, so slots offset..offset+5 belong to this model and lower slots stay 0.
     */
    private int[] _textures = null;									// texture(s) de la vue
    private RaRenderer _renderer;									// référence sur le rendu parent
    private int _offset = 0;

    /**
     * Buffer un model
     * 
     * @param renderer 	= référence sur le rendu parent
     * @param offset 	= décalage dans le tableau des textures
     * @param subelement 	= bloc donnée brute
     */
    public ViewModel(RaRenderer renderer, int offset, Subelement subelement){
    	_renderer = renderer;
    	_subelement = subelement;
    	
        float verticesExtent = 1;
    	float vertices0[] = {
        		-verticesExtent,  verticesExtent,  verticesExtent,
        		-verticesExtent, -verticesExtent,  verticesExtent,
        		 verticesExtent, -verticesExtent,  verticesExtent,
        		 verticesExtent,  verticesExtent,  verticesExtent,
        };
        
        float vertices1[] = {
        		-verticesExtent,  verticesExtent, -verticesExtent,
        		-verticesExtent,  verticesExtent,  verticesExtent,
        		 verticesExtent,  verticesExtent,  verticesExtent,
        		 verticesExtent,  verticesExtent, -verticesExtent,
        };
        
        float vertices2[] = {
        		 verticesExtent,  verticesExtent, -verticesExtent,
        		 verticesExtent, -verticesExtent, -verticesExtent,
        		-verticesExtent, -verticesExtent, -verticesExtent,
        		-verticesExtent,  verticesExtent, -verticesExtent,
        };
        
        float vertices3[] = {
        		-verticesExtent, -verticesExtent,  verticesExtent,
        		-verticesExtent, -verticesExtent, -verticesExtent,
        		 verticesExtent, -verticesExtent, -verticesExtent,
        		 verticesExtent, -verticesExtent,  verticesExtent,
        };
        
        float vertices4[] = {
        		-verticesExtent, -verticesExtent,  verticesExtent,
        		-verticesExtent,  verticesExtent,  verticesExtent,
        		-verticesExtent,  verticesExtent, -verticesExtent,
        		-verticesExtent, -verticesExtent, -verticesExtent,
        };
        
        float vertices5[] = {
        		 verticesExtent, -verticesExtent, -verticesExtent,
        		 verticesExtent,  verticesExtent, -verticesExtent,
        		 verticesExtent,  verticesExtent,  verticesExtent,
        		 verticesExtent, -verticesExtent,  verticesExtent,
        };
        
        // (0,1),(0,0),(1,0),(1,1) pairs with each quad's four corners in order, so the fan
        // triangles 0-1-2 and 0-2-3 cover the whole image.
        float coords[] = {
                0,1,
                0,0,
                1,0,
                1,1,
        };
        
        _offset=offset;
        
        _textures = new int[_offset+6];
        
        // Direct buffers in native byte order, 4 bytes per float, because GL reads vertex data
        // outside the Java heap; position is rewound to 0 after put so GL reads from the first
        // vertex.
        ByteBuffer byteBuffer0 = ByteBuffer.allocateDirect(vertices0.length*4);
        byteBuffer0.order(ByteOrder.nativeOrder());
        _verticesBuffer0 =  byteBuffer0.asFloatBuffer();
        _verticesBuffer0.put(vertices0);
        _verticesBuffer0.position(0);
        
        ByteBuffer byteBuffer1 = ByteBuffer.allocateDirect(vertices1.length*4);
        byteBuffer1.order(ByteOrder.nativeOrder());
        _verticesBuffer1 =  byteBuffer1.asFloatBuffer();
        _verticesBuffer1.put(vertices1);
        _verticesBuffer1.position(0);
        
        ByteBuffer byteBuffer2 = ByteBuffer.allocateDirect(vertices2.length*4);
        byteBuffer2.order(ByteOrder.nativeOrder());
        _verticesBuffer2 =  byteBuffer2.asFloatBuffer();
        _verticesBuffer2.put(vertices2);
        _verticesBuffer2.position(0);
        
        ByteBuffer byteBuffer3 = ByteBuffer.allocateDirect(vertices3.length*4);
        byteBuffer3.order(ByteOrder.nativeOrder());
        _verticesBuffer3 =  byteBuffer3.asFloatBuffer();
        _verticesBuffer3.put(vertices3);
        _verticesBuffer3.position(0);
        
        ByteBuffer byteBuffer4 = ByteBuffer.allocateDirect(vertices4.length*4);
        byteBuffer4.order(ByteOrder.nativeOrder());
        _verticesBuffer4 =  byteBuffer4.asFloatBuffer();
        _verticesBuffer4.put(vertices4);
        _verticesBuffer4.position(0);
        
        ByteBuffer byteBuffer5 = ByteBuffer.allocateDirect(vertices5.length*4);
        byteBuffer5.order(ByteOrder.nativeOrder());
        _verticesBuffer5 =  byteBuffer5.asFloatBuffer();
        _verticesBuffer5.put(vertices5);
        _verticesBuffer5.position(0);
        
        ByteBuffer textureBuff = ByteBuffer.allocateDirect(coords.length*4);
        textureBuff.order(ByteOrder.nativeOrder());
        _coordsBuffer =  textureBuff.asFloatBuffer();
        _coordsBuffer.put(coords);
        _coordsBuffer.position(0);
    }
    
    /**
     * retourne le subelement
     * 
     * @return Subelement = retourne le subelement
     */
    public Subelement getSubelement()
    {
    	return _subelement;
    }
    
    /**
     * charger les textures
     * 
     * @param faces 	= collection de faces à enregistrer
     */
    public void loadTextures(ArrayList<BaseObject> faces){
    	// faces must hold at least six CubeFace entries; entry k goes to slot offset+k, which draw
    	// binds to a quad in a fixed, non-sequential mapping.
    	_textures[_offset+0] =  _renderer.loadTexture((CubeFace)faces.get(0));
    	_textures[_offset+1] =  _renderer.loadTexture((CubeFace)faces.get(1));
    	_textures[_offset+2] =  _renderer.loadTexture((CubeFace)faces.get(2));
    	_textures[_offset+3] =  _renderer.loadTexture((CubeFace)faces.get(3));
    	_textures[_offset+4] =  _renderer.loadTexture((CubeFace)faces.get(4));
    	_textures[_offset+5] =  _renderer.loadTexture((CubeFace)faces.get(5));
    }
    
    /**
     * décharger les textures
     * 
     * @param gl 	= gestionnaire OpenGL
     * 
     */
    public void unloadTextures(GL10 gl)
    {
    	// Deletes the six names starting at _offset, this model's slots only.
    	gl.glDeleteTextures(6, _textures, _offset);
    }
    
    /**
     * dessin
     * 
     * @param gl 	= gestionnaire OpenGL
     */
    public void draw(GL10 gl){
        // One texture-coordinate pointer serves all six draws.
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _coordsBuffer);

        // The 180° turns about Z apply only to the z=+1 and z=-1 quads, flipping their images;
        // each turn is undone right after, so draw leaves the modelview as it found it and the
        // next model drawn is not rotated.
        gl.glRotatef(180f, 0f, 0f, 1f);	// Z, premier
        	// Slot 2 goes on the z=+1 quad; the mapping continues 4 to y=+1, 0 to z=-1, 5 to y=-1,
        	// 3 to x=-1 and 1 to x=+1.
        	gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[_offset+2]);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _verticesBuffer0);
            // Four vertices drawn as a fan form the quad's two triangles.
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
            
        gl.glRotatef(-180f, 0f, 0f, 1f);
        	gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[_offset+4]);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _verticesBuffer1);
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
            
        gl.glRotatef(180f, 0f, 0f, 1f);
        
            gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[_offset+0]);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _verticesBuffer2);
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);

        gl.glRotatef(-180f, 0f, 0f, 1f);
        	gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[_offset+5]);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _verticesBuffer3);
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        
        	gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[_offset+3]);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _verticesBuffer4);
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
            
        	gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[_offset+1]);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _verticesBuffer5);
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
    }
}
