/*
 * Renders a textured cube panorama plus up to two overlay cube models with OpenGL ES 1.x, and
 * keeps on-screen media buttons aligned with 3D points. setupModels builds ViewModel instances
 * from subelements. onSurfaceCreated then loads their six face textures through loadTexture.
 * onDrawFrame orients the scene from the last DeviceAttitude and cross-fades the fronts by _alpha.
 * When marked master, each frame it also captures the GL matrices, projects every media button's
 * 3D point to the screen, and posts layout, visibility and reticle hit-testing to the UI thread;
 * _alpha also picks the active layer in updateActiveLayer, which decides which buttons may show.
 */
package com.lanrivex.avignon3d.renderers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import com.lanrivex.avignon3d.MediaActivity;
import com.lanrivex.avignon3d.R;
import com.lanrivex.avignon3d.engine.Config;
import com.lanrivex.avignon3d.engine.ContentManager;
import com.lanrivex.avignon3d.engine.Coords3D;
import com.lanrivex.avignon3d.engine.CoreData;
import com.lanrivex.avignon3d.engine.DeviceAttitude;
import com.lanrivex.avignon3d.engine.ImageUtils;
import com.lanrivex.avignon3d.engine.Log;
import com.lanrivex.avignon3d.listeners.SightViewListener;
import com.lanrivex.avignon3d.objects.BaseObject;
import com.lanrivex.avignon3d.objects.CubeFace;
import com.lanrivex.avignon3d.objects.Media;
import com.lanrivex.avignon3d.objects.Subelement;
import com.lanrivex.avignon3d.views.MediaButton;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Classe rendu OpenGL ES
 */
public class RaRenderer implements GLSurfaceView.Renderer
{
    private Context _currentContext = null;								// application courante
    
    /**
     * Screen size in pixels, set by the owner; the width/height ratio sets the frustum width, so
     * both must be set before the first frame, and a zero height gives an infinite ratio.
     */
    private int _screenWidth;											// largeur écran
    private int _screenHeight;											// hauteur écran
    
    /**
     * Null until the first attitude arrives; while null, frames draw with no rotation and a scale
     * factor of 1.
     */
    private DeviceAttitude _lastAttitude = null;						// dernière orientation de l'appareil
    
    // référence sur l'activité
    private MediaActivity _parentActivity = null;
    
    // modèles OpenGL
    private ViewModel _photoModel = null;								// viewModel prise de vue actuelle
    /**
     * Fades in as _alpha goes from 0 to 1; its textures use slots from offset 6.
     */
    private ViewModel _front1Model = null;								// viewModel N°1 front 1
    /**
     * Fades in as _alpha goes from 1 to 2; its textures use slots from offset 12.
     */
    private ViewModel _front2Model = null;								// viewModel N°2 front 2
    
    /**
     * Runs from 0 (panorama only) to 2 (second front at full weight); e.g. 1.5 shows the first
     * front fully and the second at half. onDrawFrame and updateActiveLayer both read it.
     */
    private float _alpha = 0.0f;										// indice de transition entre les modèles

    // GL renderer
    private GL10 _gl10 = null;
    private boolean _isReady = false;									// moteur GL prêt à l'emploi
    /**
     * Only a master renderer projects media buttons and stores the matrices that screenCoords
     * reads.
     */
    private boolean _isMaster = false;									// rendu principal de la hiérarchie
    /**
     * While true, visible buttons are hit-tested against the reticle on each frame.
     */
    private boolean _isFiring = false;									// la cible est traquée par le réticule 
    
    // listeners
    private SightViewListener _sightListener = null;					// écouteur événement cible chasse
    
    private boolean _isMasked = false;									// vue masquée, en rendu diféré au profil d'un fade out
    /**
     * Subelement uid of the layer whose buttons may show; -1 while _alpha sits between layers.
     */
    private int _activeLayerId = -1;									// identifiant couche active
    
	/**
	 * Matrices and viewport captured by the last master frame; screenCoords projects with them, so
	 * its output reflects only a master renderer's most recent frame.
	 */
	private float[] _lastModelMatrix = new float[16]; 
	private float[] _lastProjMatrix = new float[16]; 
	private int[] _lastViewport = new int[4]; 

    /** 
     * Constructeur
     * 
     * @param context 	= contexte de l'application
     */
    public RaRenderer(Context context)
    {
    	_currentContext = context;
    }
    
    public void setScreenWidth(int screenWidth)
    {
    	_screenWidth = screenWidth;
    }
    
    public void setScreenHeight(int screenHeight)
    {
    	_screenHeight = screenHeight;
    }
    
    public void setLastAttitude(DeviceAttitude lastAttitude)
    {
    	_lastAttitude = lastAttitude;
    }
    
    public float getAlpha()
    {
    	return _alpha;
    }
    
    public void setAlpha(float alpha)
    {
    	_alpha = alpha;
    }
    
    public void setIsMaster(boolean isMaster)
    {
    	_isMaster = isMaster;
    }
    
    public boolean getIsFiring()
    {
    	return _isFiring;
    }
    
    public void setIsFiring(boolean isFiring)
    {
    	_isFiring = isFiring;
    }
    
    public void setParentActivity(MediaActivity parentActivity)
    {
    	_parentActivity = parentActivity;
    }
    
    public void setSightListener(SightViewListener sightListener)
    {
    	_sightListener = sightListener;
    }
    
    /**
     * Runs on the GL thread for every frame: clears, builds the view from the attitude, draws the
     * panorama at full colour and then each front faded by _alpha, and for a master projects the
     * media buttons.
     */
    public void onDrawFrame(GL10 gl){
        ArrayList<ViewModel> frontsList = null;
        
        // désactivation du tramage
        gl.glDisable(GL10.GL_DITHER);
        
        // clear screen and depth buffers
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        // use the model view matrix
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        
        // The frustum and attitude rotations below are multiplied into the modelview matrix, since
        // that is the current mode; the projection matrix stays the identity loaded in
        // onSurfaceChanged, and gluProject later combines both.
        gl.glLoadIdentity();
        
        float rapport=(float)_screenWidth/(float)_screenHeight;
        // theNear is 0.1 × tan(45°) = 0.1, equal to the near plane, so the half-height is 0.1 at
        // distance 0.1, a 90° vertical field of view; e.g. a 1080×1920 screen gives rapport 0.5625
        // and horizontal bounds ±0.05625.
        float theNear=(float) (0.1*Math.tan(Math.PI/4.0));
	        float bottom=-theNear;
	        float left=bottom*rapport;
        float right=theNear*rapport;
        float top=theNear;
        
        float scaleFactor=1.0f;
        if(_lastAttitude!=null){scaleFactor=_lastAttitude.getScaleFactor();}
        
        // scaleFactor scales all four bounds together, zooming while keeping the aspect; e.g. 2
        // doubles the visible extent at the near plane.
        gl.glFrustumf(left*scaleFactor,right*scaleFactor,bottom*scaleFactor,top*scaleFactor,0.1f,1000f);
        if(_lastAttitude!=null)
        {
        	gl.glRotatef(90, 1f, 0f, 0f); // au préalable on bascule le décor, le telephone est considéré perpendiculaire au sol, "vertical"
	        // Inverse device angles turn the scene opposite to the device; GL multiplies on the
	        // right, so vertices get the Z rotation first, then Y, then X, then the 90° tilt.
	        gl.glRotatef(-_lastAttitude.xRotation(), 1f, 0f, 0f);
	        gl.glRotatef(-_lastAttitude.yRotation(), 0f, 1f, 0f);
	        gl.glRotatef(-_lastAttitude.zRotation(), 0f, 0f, 1f);
        }
        
        // enable client states
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Texture unit 0 serves both the client coordinate array and sampling, matching
        // ViewModel's single texture per face.
        gl.glClientActiveTexture(GL10.GL_TEXTURE0);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        
        // draw pano
        if(_photoModel!=null)
        {
        	gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	        // GL_MODULATE multiplies texels by the current colour, so colour 1 shows the panorama
	        // unchanged while the fronts below are scaled by their fade factor.
	        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
	        gl.glEnable(GL10.GL_TEXTURE_2D);
	        gl.glColor4f(1 , 1, 1, 1);
	        _photoModel.draw(gl);
        }
        
        // draw front(s) model(s)
        frontsList = availableModels(true);
        // pos counts non-null fronts in draw order, so the first front fades in over _alpha 0..1
        // and the second over 1..2; with _alpha 1.5 the factors are 1.5 and 0.5, and a front whose
        // factor is 0 or less is skipped.
        int pos = 0;
        for(ViewModel curModel : frontsList){
        		if(curModel!=null && _alpha-pos>0)
                {
                	gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                	gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
                	gl.glEnable(GL10.GL_TEXTURE_2D);
                	// All four channels get the same factor because the blend set in
                	// onSurfaceCreated, GL_ONE / GL_ONE_MINUS_SRC_ALPHA, expects colour already
                	// multiplied by alpha.
                	gl.glColor4f(_alpha-pos, _alpha-pos, _alpha-pos, _alpha-pos);
                	curModel.draw(gl);
                }
                pos++;
        }
        
        // disable client states
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        
        // Needs the full master setup and a button list; otherwise the frame ends after drawing
        // and the stored matrices keep their previous values.
        if(_isMaster && _parentActivity!=null && _parentActivity.getBtnMediasList()!=null)
        {	
     		// The matrices are read after drawing; ViewModel.draw leaves the modelview as it found
     		// it, so they hold this frame's frustum plus attitude rotation.
     		_lastModelMatrix = new float[16];
     		_lastProjMatrix = new float[16];
     		_lastViewport = new int[4];
     		((GL11)gl).glGetFloatv(GL11.GL_MODELVIEW_MATRIX, _lastModelMatrix, 0);
            ((GL11)gl).glGetFloatv(GL11.GL_PROJECTION_MATRIX, _lastProjMatrix, 0);
            ((GL11)gl).glGetIntegerv(GL11.GL_VIEWPORT, _lastViewport, 0); 
             
            for(final MediaButton medBtn : _parentActivity.getBtnMediasList()) 
            {
            	// A new array per button, because each posted Runnable reads its own result later
            	// on the UI thread.
            	final float[] screenCoords = new float[3]; 
            	
            	// gluProject maps the button's 3D point to window coordinates with a bottom-left
            	// origin, with depth in index 2; buttons without coordinates, or whose projection
            	// fails, get no update this frame.
            	if(medBtn.getCoords3D()!=null && GLU.gluProject(medBtn.getCoords3D().getX(), medBtn.getCoords3D().getY(), medBtn.getCoords3D().getZ(), 
            			_lastModelMatrix, 0, _lastProjMatrix, 0, _lastViewport, 0, screenCoords, 0)==GL10.GL_TRUE)
            	{
            		// View changes must happen on the UI thread, so each button's update is posted
            		// there; it runs after this frame and reads _activeLayerId and _isFiring as
            		// they are at that moment.
            		_parentActivity.runOnUiThread(new Runnable() {
	    		    	public void run()
	    		    	{
	                    	// Only buttons of the active layer are placed and can show; all others
	                    	// take the else branch.
	                    	if(medBtn.getMedia().getLayer()==_activeLayerId)
	                    	{
				    			// Centres the button on the projected point, flipping Y from GL's
				    			// bottom-left origin; e.g. with availableHeight 1800, winY 600 and
				    			// a 100-px button, the top edge lands at 1150.
				    			medBtn.setX(screenCoords[0]-medBtn.getWidth()/2f);
				    			medBtn.setY(Config.availableHeight(_currentContext)-screenCoords[1]-medBtn.getHeight()/2f);
				    		    
			                    // Visibility changes only while the star menu button shows; each
			                    // face picks which side of depth 1 counts as facing the viewer,
			                    // and only buttons at alpha exactly 0 or 1 switch, so buttons
			                    // mid-animation are left alone.
			                    if(_parentActivity.getStarMenuButton().getAlpha()>0)
				    	    	{
				    	    		switch(medBtn.getMedia().cubeFace())
				    	    		{
				    	    			case FACEFRONT:
				    	    				if(screenCoords[2]>=1 && medBtn.getAlpha()==0)
				    	    				{ 
				    	    					medBtn.setAlpha(1); 
				    	    				}
						    				else if(screenCoords[2]<1 && medBtn.getAlpha()==1)
						    				{ 
						    					medBtn.setAlpha(0); 
						    				}
				    	    			break;
				    	    			// Right, left, up and down faces use the opposite test to
				    	    			// front and back: the button shows when depth is at most
				    	    			// 1.
				    	    			case FACERIGHT:
				    	    				if(screenCoords[2]<=1 && medBtn.getAlpha()==0)
						    				{
						    					medBtn.setAlpha(1); 
				    	    				}
				    	    				else if(screenCoords[2]>1 && medBtn.getAlpha()==1)
				    	    				{ 
				    	    					medBtn.setAlpha(0); 
				    	    				}
				    	    			break;
				    	    			case FACEBACK:
				    	    				if(screenCoords[2]>=1 && medBtn.getAlpha()==0)
						    				{
						    					medBtn.setAlpha(1); 
				    	    				}
				    	    				else if(screenCoords[2]<1 && medBtn.getAlpha()==1)
						    				{ 
						    					medBtn.setAlpha(0); 
						    				}
				    	    			break;
				    	    			case FACELEFT:
				    	    				if(screenCoords[2]<=1 && medBtn.getAlpha()==0)
				    	    				{ 
				    	    					medBtn.setAlpha(1); 
				    	    				}
				    	    				else if(screenCoords[2]>1 && medBtn.getAlpha()==1)
				    	    				{ 
				    	    					medBtn.setAlpha(0); 
				    	    				}
				    	    			break;
				    	    			case FACEUP:
				    	    				if(screenCoords[2]<=1 && medBtn.getAlpha()==0)
				    	    				{ 
				    	    					medBtn.setAlpha(1); 
				    	    				}
				    	    				else if(screenCoords[2]>1 && medBtn.getAlpha()==1)
				    	    				{ 
				    	    					medBtn.setAlpha(0); 
				    	    				}
				    	    			break;
				    	    			case FACEDOWN:
				    	    			if(screenCoords[2]<=1 && medBtn.getAlpha()==0)
				    	    			{ 
				    	    				medBtn.setAlpha(1); 
				    	    			}
				    	    			else if(screenCoords[2]>1 && medBtn.getAlpha()==1)
				    	    			{ 
				    	    				medBtn.setAlpha(0); 
				    	    			}
				    	    			break;
				    	    		}
				    	    	}
				    	    	// il est peut-être temps de voir si il est atteint par le réticule ...
				    		    if(_isFiring && medBtn.getAlpha()==1 && _parentActivity.getSightView()!=null)
				    		    {
				    		    	// calcul zone réactive
				    			    switch(_parentActivity.getSightView().check(new RectF(medBtn.getX(), medBtn.getY(), medBtn.getX()+medBtn.getWidth(), medBtn.getY()+medBtn.getHeight())))
				    			    {
				    			    	// ACTIVE calls sightDetected only while the button is not
				    			    	// yet triggered, so the call is not repeated every frame.
				    			    	case ACTIVE :
				    			    		if(_sightListener!=null && !medBtn.isTriggered()){_sightListener.sightDetected(medBtn);}
				    			    	break;
				    			    	case INSIDE :
				    			    		// INSIDE reports entry only for a button that is not
				    			    		// yet focused.
				    			    		if(_sightListener!=null && !medBtn.isFocus()){_sightListener.sightEntered(medBtn);}
				    			    	break;
				    			    	default :
				    			    		// Any other result reports leaving only for a focused
				    			    		// button, so each entry is paired with one exit.
				    			    		if(_sightListener!=null && medBtn.isFocus()){_sightListener.sightLeft(medBtn);}
				    			    	break;
				    			    }
				    		    }
				    		    
				    		    // on repositionne les superviews selon les vues tiltées en conséquence ...
				    			if(medBtn.isTriggered() && medBtn==_parentActivity.getSelectedBtnMedia() && _parentActivity.getBubbleView()!=null)
				    			{
				    				// Keeps the bubble of the selected, triggered button centred
				    				// horizontally over it and 20 dp above its top edge as the
				    				// view tilts.
				    				_parentActivity.getBubbleView().setX(medBtn.getX()+medBtn.getWidth()/2f-_parentActivity.getBubbleView().getWidth()/2f);
				    				_parentActivity.getBubbleView().setY(medBtn.getY()-_parentActivity.getBubbleView().getHeight()-Config.dpToPx(_currentContext,20));
				    			}
	                    	}
	                    	else
	                    	{
	                    		medBtn.setAlpha(0); // on ne peut pas avoir les mêmes boutons in et off !
				    			// Leaving the active layer resets a triggered button fully: both
				    			// animations stop and the shared bubble view is removed from the
				    			// layout.
				    			if(medBtn.isTriggered())
				    			{
					    			medBtn.clearAnimation(2);
					    			medBtn.clearAnimation(1);
					    			medBtn.setIsTriggered(false);
					    			medBtn.setIsFocus(false);
					    			if(_parentActivity.getBubbleView()!=null && _parentActivity.getMainLayout()!=null)
					    			{
					    				_parentActivity.getMainLayout().removeView(_parentActivity.getBubbleView());
					    				_parentActivity.setBubbleView(null);
					    			}
				    			}
				    			else if(medBtn.isFocus())
				    			{
				    				// A button that is only focused just loses its focus
				    				// animation.
				    				medBtn.clearAnimation(1);
				    				medBtn.setIsFocus(false);
				    			}
	                    	}
				    	}
            		});
            	}
            }
        }
    }

    /** 
     * Surface changed
     */
    public void onSurfaceChanged(GL10 gl, int w, int h) 
    {
        // The viewport tracks the new surface size; the projection is left as identity because
        // onDrawFrame builds the whole transform in modelview.
        gl.glViewport(0, 0, w, h);   
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glLoadIdentity();
    }
 
    /** 
     * Surface created
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
    	ArrayList<BaseObject> facesList = null;
        ArrayList<ViewModel> locModels = null;
        
    	gl.glDisable(GL10.GL_DITHER);							// dithering plus rapide
    	
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glClearColor(0, 0, 0, 0);
        // Premultiplied-alpha blending; onDrawFrame fades the fronts by scaling all four colour
        // channels to match.
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        
        gl.glShadeModel(GL10.GL_SMOOTH); 						//Enable Smooth Shading
        
    	// Kept for loadTexture, which needs this surface's GL context.
    	_gl10 = gl;
    	
    	// initialisation textures
        locModels = availableModels(false);
    	// Models must already exist from setupModels. Each one with a subelement queries its cube
    	// faces by the five ids, ordered by uid, and loads textures only when at least six come
    	// back; that uid order sets the slot order that ViewModel.draw binds.
    	for(ViewModel viewItem : locModels){
    		if(viewItem.getSubelement()!=null)
    		{
		    	facesList = CoreData.shared(null).searchFor("CubeFace", "cubefaces", "cirId=" + String.valueOf(viewItem.getSubelement().getCirId()) + " AND mapId=" + String.valueOf(viewItem.getSubelement().getMapId()) + " AND poiId=" + String.valueOf(viewItem.getSubelement().getPoiId()) + " AND medId=" + String.valueOf(viewItem.getSubelement().getMedId()) +" AND subEleId=" + String.valueOf(viewItem.getSubelement().getUid()), "uid");
			    if(facesList!=null && facesList.size()>5){
			    	viewItem.loadTextures(facesList); 
			    }
    		}
    	}
    	
    	// The active layer depends on _alpha and the models, so it is set before the first frame
    	// places any buttons.
    	updateActiveLayer();
    	
    	_isReady = true;
    	
    	// Removes the loading indicator once all textures are uploaded.
    	if(_parentActivity!=null){_parentActivity.dismissLoading();}
    }

    /** 
     * charger une texture
     * 
     * @param face 						= face du cube à charger
     * @return int						= identifiant de la texture
     */
    public int loadTexture(CubeFace face)
    {
        // Returns texture name 0 when face is null; a face whose bitmap fails to load still
        // returns a generated but empty texture.
        int[] textures = { 0 };
        Bitmap bitmap = null;
        
        if(face!=null)
        {
			_gl10.glGenTextures(1,textures,0);
			_gl10.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
			// Nearest minification and linear magnification with no mipmaps; clamping to the edge
			// keeps texels from wrapping across the cube's seams.
			_gl10.glTexParameterf(GL10.GL_TEXTURE_2D, 
					GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			_gl10.glTexParameterf(GL10.GL_TEXTURE_2D, 
					GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			_gl10.glTexParameterf(GL10.GL_TEXTURE_2D, 
					GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			_gl10.glTexParameterf(GL10.GL_TEXTURE_2D, 
					GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			
			// sous-échantillonnage par 2 lorsque la ressource isIpad est vide
	    	int subSample = 0;
	    	if(_currentContext!=null){if(_currentContext.getString(R.string.isIpad).length()==0){subSample=2;}}
			bitmap =  ImageUtils.shared(null).loadBitmap(ContentManager.imgPathFor(face.getFilename(), face.getCirId()), subSample, false);
			if(bitmap!=null){
				// Uploads level 0 in the bitmap's own format; GL keeps its own copy of the pixels,
				// so recycling the bitmap afterwards frees its memory without affecting the
				// texture.
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
				// Upload errors are logged, but the texture name is still returned.
				int error = _gl10.glGetError();
				if (error != GL10.GL_NO_ERROR) {
					Log.write("WARNING : RaRenderer.loadTexture, " + String.valueOf(error));
				}
				bitmap.recycle();
			}
        }
        
        return textures[0];
    }
    
    /** 
     * préparation des models
     * 
     * @param subElements 				= modèle à initialiser
     */
    public void setupModels(ArrayList<Subelement> subElements)
    {
    	// Each model owns six texture slots: the panorama uses 0-5, the first front 6-11 and the
    	// second 12-17.
    	int offset = 6;
    	
    	// Null or empty input leaves any existing models unchanged; subelements beyond the third
    	// are ignored.
    	if(subElements!=null && subElements.size()>0)
    	{
            if(subElements.size()>0)
            {	// modèle de facades 1. pano
            	_photoModel = new ViewModel(this, 0, subElements.get(0));
            }
            if(subElements.size()>1)
            {
            	_front1Model = new ViewModel(this, offset, subElements.get(1));
            	offset += 6;
            }
            if(subElements.size()>2)
            {
            	_front2Model = new ViewModel(this, offset, subElements.get(2));
            }
    	}
    }
    
    /** 
     * nettoyage
     */
    public void cleanIt()
    {
    	if(_gl10!=null)
		{
		}
    }
    
    /** 
     * modèles disponibles
     */
    private ArrayList<ViewModel> availableModels(boolean onlyFronts){
        // The order is panorama, first front, second front, which sets pos in onDrawFrame;
        // onlyFronts drops the panorama.
        ArrayList<ViewModel> ret = new ArrayList<ViewModel>();
        
        if(_photoModel!=null && !onlyFronts)
        {
        	ret.add(_photoModel);
        }
        if(_front1Model!=null)
        {
        	ret.add(_front1Model);
        }
        if(_front2Model!=null)
        {
        	ret.add(_front2Model);
        }
        
        return ret;
    }
    
    /** 
     * couche active
     */
    public void updateActiveLayer()
    {
    	// Maps _alpha to a layer only at rest points: exactly 2 picks the second front; 1 up to 2
    	// (or 2 with no second front) picks the first; exactly 0 picks the panorama. E.g. 0.5
    	// gives -1, which hides every button.
    	if(_front2Model!=null && _alpha==2f)
    	{
    		_activeLayerId =  _front2Model.getSubelement().getUid();
    	}
    	else if(_front1Model!=null && _alpha>=1f)
    	{
    		_activeLayerId =  _front1Model.getSubelement().getUid();
    	}
    	else if(_photoModel!=null && _alpha==0)	// pano
    	{
    		_activeLayerId =  _photoModel.getSubelement().getUid();
    	}
    	else
    	{
    		_activeLayerId = -1;
    	}
    }
    
    /**
     * position 2D
     * 
     * @param coord						= valeur d'entrée 3D
     * @param face						= face servant de plan de projection
     * @return ArrayList<Float>			= valeur de retour
     */
    public ArrayList<Float> screenCoords(Coords3D coord, Media.FACES face)
    {
    	// Returns [x, y, depth, flag], with flag 1 when the point faces the viewer for that face,
    	// or an empty list when coord is null, no surface exists yet or the projection fails; face
    	// must not be null.
    	ArrayList<Float> ret = new ArrayList<Float>(); 
    	
    	if(coord!=null && _gl10!=null)
    	{	
       		float[] screenCoords = new float[3]; 
    		boolean isOnAir = false;
        	
        	// Uses the matrices saved by the last master frame, so the result matches what was
        	// last drawn.
        	if(GLU.gluProject(coord.getX(), coord.getY(), coord.getZ(), _lastModelMatrix, 0, _lastProjMatrix, 0, _lastViewport, 0, screenCoords, 0)==GL10.GL_TRUE)
        	{	// on rapatrie ainsi les coordonnées de cette position 3D dans l'espace d'écran
        		ret.add(screenCoords[0]);
        		ret.add(screenCoords[1]);
        		ret.add(screenCoords[2]);	// atténuation, pour déterminer si de dos ou de face
        		
            	switch(face)
    			{
    			    case FACEFRONT:	
    			    case FACEBACK:		
	    		    		// Same depth rule as the button visibility in onDrawFrame: front and
	    		    		// back need depth of at least 1, the other four faces at most 1.
	    		    		isOnAir = screenCoords[2]>=1;
    			    break;
    			    case FACERIGHT:	
    			    case FACELEFT:
    			    case FACEUP:		
    			    case FACEDOWN:
	    		    		isOnAir = screenCoords[2]<=1;
    			    break;
    			}
            	ret.add(isOnAir ? 1f : 0f);	// vrai si point en sortie vers nous selon la face considérée, faux si de dos
        	}
    	}
        
        return ret;
    }
}
