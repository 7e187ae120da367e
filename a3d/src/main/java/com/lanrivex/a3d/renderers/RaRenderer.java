package com.lanrivex.a3d.renderers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import com.lanrivex.a3d.MediaActivity;
import com.lanrivex.a3d.R;
import com.lanrivex.a3d.engine.Config;
import com.lanrivex.a3d.engine.ContentManager;
import com.lanrivex.a3d.engine.Coords3D;
import com.lanrivex.a3d.engine.CoreData;
import com.lanrivex.a3d.engine.DeviceAttitude;
import com.lanrivex.a3d.engine.ImageUtils;
import com.lanrivex.a3d.engine.Log;
import com.lanrivex.a3d.listeners.SightViewListener;
import com.lanrivex.a3d.objects.BaseObject;
import com.lanrivex.a3d.objects.CubeFace;
import com.lanrivex.a3d.objects.Media;
import com.lanrivex.a3d.objects.Subelement;
import com.lanrivex.a3d.views.MediaButton;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/*! \class RaRenderer
 * 
 * OpenGL Rendering Renderer class.
 * It defines the onSurfaceCreated/onDrawFrame/onSurfaceChanged methods.
 * 
 * Renderer for an AR activity
 */
public class RaRenderer implements GLSurfaceView.Renderer {

	//! context needed for resource instantiation
	private Context _currentContext = null;

	//! reference to main activity
	private MediaActivity _parentActivity = null;

	//! latest device attitude, used to orient the view
	private DeviceAttitude _lastAttitude = null;

	//! models to render
    private ViewModel _photoModel = null;
    private ViewModel _front1Model = null;
    private ViewModel _front2Model = null;

    //! fade index: 0 shows only the photo, and each whole unit fades in one more front
    private float _alpha = 0.0F;

    //! OpenGL Graphic Library Interface instance
    private GL10 _gl10 = null;
    
    //! flag
    private boolean _isReady = false;

    //! flag
    private boolean _isMaster = false;

    //! flag
    private boolean _isFiring = false;

    //! reference to sight listener
    private SightViewListener _sightListener = null;

    //! flag
    private boolean _isMasked = false;

    //! current layer id
    private int _activeLayerId = -1;

    //! screen width
    private int _screenWidth;

    //! screen height
    private int _screenHeight;
    
    //! world to screen matrix computed for latest rendering pass (model part)
    private float[] _lastModelMatrix = new float[16];
    
    //! world to screen matrix computed for latest rendering pass (projection part)
    private float[] _lastProjMatrix = new float[16];
    
    //! world to screen matrix computed for latest rendering pass (viewport coordinates)
    private int[] _lastViewport = new int[4];
    
	/*! Constructor
	 * @param context : context needed for resource instantiation
	 */
	public RaRenderer(Context context) {
	
		super();
		
		_currentContext = context;
	}

	/*! Set width of the view
	 * @param value : width of the view
	 */
	public void setScreenWidth(int value) {
		
		_screenWidth = value;
	}

	/*! Set height of the view
	 * @param value : height of the view
	 */
	public void setScreenHeight(int value) {
		
		_screenHeight = value;
	}

	/*! Setter for the attitude
	 * @param attitude : main activity attitude model
	 */
	public void setLastAttitude(DeviceAttitude attitude) {
				
		_lastAttitude = attitude;
	}
	
	/*! Getter for the alpha value
	 * @return alpha value
	 */
	public float getAlpha() {
		
		return _alpha;
	}
	
	/*! Setter for the alpha value
	 * @param value : alpha value
	 */
	public void setAlpha(float value) {
		
		_alpha = value;
	}

	/*! Is master flag
	 * @param value : flag value
	 */
	public void setIsMaster(boolean value) {
		
		_isMaster = value;
	}

	/*! Is firing conditions met flag
	 * @return flag value
	 */
	public boolean getIsFiring() {
		
		return _isFiring;
	}

	/*! Is firing conditions met flag
	 * @param value : flag value
	 */
	public void setIsFiring(boolean value) {
		
		_isFiring = value;
	}

	/*! Setter for the parent activity
	 * @param value : reference to main activity
	 */
	public void setParentActivity(MediaActivity value) {
		
		_parentActivity  = value;
	}

	/*! Setter for the sight listener
	 * @param value : sight listener
	 */
	public void setSightListener(SightViewListener value) {
		
		_sightListener  = value;
	}

	/*! Render the view while it's on screen
	 * Method triggered after onSurfaceChanged(...)
	 */
	@Override
	public void onDrawFrame(GL10 gl10) {	

		gl10.glDisable(GL10.GL_DITHER);
		gl10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl10.glMatrixMode(GL10.GL_MODELVIEW);
		gl10.glLoadIdentity();

		//! rendering dimension
		float ratio = 0.0F;
		float factor = 1.0F;
		// The near plane is at 0.1 and ratio is 0.1 * tan(45°) = 0.1, which gives a 90° vertical
		// field of view. The horizontal bounds follow the aspect ratio: 1080 x 1920 gives left =
		// -0.05625. The screen height must be set to a non-zero value before the first frame.
		float left = -(ratio = ((float) (.1 * Math.tan(Math.PI / 4.0F)))) * (float) _screenWidth / (float) _screenHeight;
		float right = ratio * (float) _screenWidth / (float) _screenHeight;
		float bottom = -ratio;
		float top = ratio;
		float zoomFactor = 0.1F;
		float farView = 1000.0F;
		
		if (_lastAttitude != null) {

			factor = _lastAttitude.getScaleFactor();
		}

		// The frustum goes into the model-view matrix right after the identity load, so it is
		// rebuilt every frame instead of accumulating. The attitude scale factor multiplies all
		// four bounds: 0.5 halves the visible width and height, and 2 doubles them.
		gl10.glFrustumf(factor * left, factor * right, factor * bottom, factor * top, zoomFactor, farView);

		//! moving depending on attitude sensor
		if (_lastAttitude != null) {

			// The view is tilted 90° about x first, then the device rotations are undone in x, y,
			// z order. Rotations do not commute, so reordering these calls changes the view.
			gl10.glRotatef(90.0F, 1.0F, 0.0F, 0.0F);
			gl10.glRotatef(-_lastAttitude.xRotation(), 1.0F, 0.0F, 0.0F);
			gl10.glRotatef(-_lastAttitude.yRotation(), 0.0F, 1.0F, 0.0F);
			gl10.glRotatef(-_lastAttitude.zRotation(), 0.0F, 0.0F, 1.0F);
		}
		
		gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl10.glClientActiveTexture(GL10.GL_TEXTURE0);
  	  	gl10.glActiveTexture(GL10.GL_TEXTURE0);

		//! initial photo 
		if (_photoModel != null) {

			// The photo is drawn in white, so modulation leaves its texture unchanged.
			gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl10.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
			gl10.glEnable(GL10.GL_TEXTURE_2D);
			gl10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

			_photoModel.draw(gl10);
		}
		
		//! front views
		int index = 0;

	    // The photo is excluded and absent models are never listed. Index 0 is therefore the first
	    // existing front model, even when _front1Model is null.
	    for (ViewModel model : availableModels(true)) {
	    	
	    	// A front model shows once alpha exceeds its index and uses alpha - index for all four
	    	// color components. Alpha 1.4 draws the first at 1.4 (clamped to 1) and the second at
	    	// 0.4. Scaling every channel equally matches the blending set in onSurfaceCreated.
	    	if (model != null && (_alpha - (float) index > 0.0F)) {

	    		gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    		gl10.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
	    		gl10.glEnable(GL10.GL_TEXTURE_2D);
	    		gl10.glColor4f(_alpha - (float) index, _alpha - (float) index, _alpha - (float) index, _alpha - (float) index);
	    		
	    		model.draw(gl10);
	    	}
	    	
			++index;
	    }

		gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        
        //! media buttons : projecting their 3D coordinates onto the screen with the current matrices
		if (_isMaster && _parentActivity != null && _parentActivity.getBtnMediasList() != null) {
			
			// The matrices are read after all drawing, so they hold this frame's final transform.
			// screenCoords() keeps using them until the next master pass that has a button list.
			_lastModelMatrix = new float[16];
			_lastProjMatrix = new float[16];
			_lastViewport = new int[4];
			
			((GL11) gl10).glGetFloatv(GL11.GL_MODELVIEW_MATRIX, _lastModelMatrix, 0);
			((GL11) gl10).glGetFloatv(GL11.GL_PROJECTION_MATRIX, _lastProjMatrix, 0);
			((GL11) gl10).glGetIntegerv(GL11.GL_VIEWPORT, _lastViewport, 0);
	        
			//! testing the particular button appearance
			for (final MediaButton medBtn : _parentActivity.getBtnMediasList()) {

				final float[] screenCoords = new float[3];
	        
				// A button with no 3D position, or whose projection fails, gets no update this
				// frame.
				if (medBtn.getCoords3D() != null && GLU.gluProject(medBtn.getCoords3D().getX(),
		        											  medBtn.getCoords3D().getY(),
		        											  medBtn.getCoords3D().getZ(),
		        											  _lastModelMatrix, 0,
		        											  _lastProjMatrix, 0,
		        											  _lastViewport, 0,
		        											  screenCoords, 0) == GL10.GL_TRUE) {

					// View changes must run on the UI thread. This runs later, so the layer test
					// sees the active layer at run time; each button captures its own screenCoords
					// array.
					_parentActivity.runOnUiThread(new Runnable() {
						
					    public void run() {

					    	if (medBtn.getMedia().getLayer() == _activeLayerId) {

								medBtn.setX(screenCoords[0] - medBtn.getWidth() / 2.0F);
								// GL window y grows upward from the bottom while view y grows
								// downward, hence the flip, and the button is centred on the
								// point. Available height 1000, projected y 300 and button height
								// 80 give Y = 660.
								medBtn.setY(Config.availableHeight(_currentContext) - screenCoords[1] - medBtn.getHeight() / 2.0F);
								
								// Visibility is recomputed only while the star menu button shows.
								// Front and back faces count as visible at depth >= 1 and the
								// other faces at depth <= 1, the same rule as screenCoords().
								// Alpha is switched only from exactly 0 or exactly 1, so a button
								// at any other alpha keeps it.
								if (_parentActivity.getStarMenuButton().getAlpha() > 0.0f) {

									switch (medBtn.getMedia().cubeFace()) {

										case FACEFRONT :

											if (screenCoords[2] >= 1.0F && medBtn.getAlpha() == 0.0F) {

												medBtn.setAlpha(1.0F);
											} else if (screenCoords[2] < 1.0F && medBtn.getAlpha() == 1.0F) {

												medBtn.setAlpha(0.0F);
											}

											break;

										case FACERIGHT :

											if (screenCoords[2] <= 1.0F && medBtn.getAlpha() == 0.0F) {

												medBtn.setAlpha(1.0F);
											} else if (screenCoords[2] > 1.0F && medBtn.getAlpha() == 1.0F) {

												medBtn.setAlpha(0.0F);
											}

											break;

										case FACEBACK :

											if (screenCoords[2] >= 1.0F && medBtn.getAlpha() == 0.0F) {

												medBtn.setAlpha(1.0F);
											} else if (screenCoords[2] < 1.0F && medBtn.getAlpha() == 1.0F) {

												medBtn.setAlpha(0.0F);
											}

											break;

										case FACELEFT :

											if (screenCoords[2] <= 1.0F && medBtn.getAlpha() == 0.0F) {

												medBtn.setAlpha(1.0F);
											} else if (screenCoords[2] > 1.0F && medBtn.getAlpha() == 1.0F) {

												medBtn.setAlpha(0.0F);
											}

											break;

										case FACEUP :

											if (screenCoords[2] <= 1.0F && medBtn.getAlpha() == 0.0F) {

												medBtn.setAlpha(1.0F);
											} else if (screenCoords[2] > 1.0F && medBtn.getAlpha() == 1.0F) {

												medBtn.setAlpha(0.0F);
											}

											break;

										case FACEDOWN :

											if (screenCoords[2] <= 1.0F && medBtn.getAlpha() == 0.0F) {

												medBtn.setAlpha(1.0F);
											} else if (screenCoords[2] > 1.0F && medBtn.getAlpha() == 1.0F) {

												medBtn.setAlpha(0.0F);
											}

											break;

										default :

											break;
									}
								}
		
		
								// Sight checks run only for fully shown buttons. Each listener
								// call fires only on a change of state: entered when not yet
								// focused, detected when not yet triggered, left when still
								// focused.
								if (_isFiring && medBtn.getAlpha() == 1.0F && _parentActivity.getSightView() != null) {
		
									switch (_parentActivity.getSightView().check(new RectF(medBtn.getX(),
																							medBtn.getY(),
																							medBtn.getX() + medBtn.getWidth(), 
																							medBtn.getY() + medBtn.getHeight()))) {
		
										case INSIDE :
		
											if (_sightListener != null) {
		
												if (!medBtn.isFocus()) {
		
													_sightListener.sightEntered(medBtn);
												}
											}
		
											break;
		
										case ACTIVE :
		
											if (_sightListener != null) {
		
												if (!medBtn.isTriggered()) {
		
													_sightListener.sightDetected(medBtn);
												}
											}
		
											break;
		
										default :
		
											if (_sightListener != null) {
		
												if (medBtn.isFocus()) {
		
													_sightListener.sightLeft(medBtn);
												}
											}
		
											break;
									}
								}
		
								//! bubble part
								if (medBtn.isTriggered()
									&& medBtn == _parentActivity.getSelectedBtnMedia()
									&& _parentActivity.getBubbleView() != null) {
	
									// The bubble is centred over the button with a 20 dp gap above
									// it. Button x 100, width 80 and bubble width 200 give x = 40.
									_parentActivity.getBubbleView().setX(
										medBtn.getX()
										+ (medBtn.getWidth() / 2.0F)
										- (_parentActivity.getBubbleView().getWidth() / 2.0F)
									);
									_parentActivity.getBubbleView().setY(
										medBtn.getY()
										- _parentActivity.getBubbleView().getHeight()
										- Config.dpToPx(_currentContext, 20)
									);
								}
							} else {

								// A button off the active layer is hidden and its focus and
								// trigger state are cleared. If it was triggered, the bubble view
								// is removed as well.
								medBtn.setAlpha(0.0F);

								if (medBtn.isTriggered()) {

									medBtn.clearAnimation(2);
									medBtn.clearAnimation(1);
									medBtn.setIsTriggered(false);
									medBtn.setIsFocus(false);
									if (_parentActivity.getBubbleView() != null && _parentActivity.getMainLayout() != null) {
									
										_parentActivity.getMainLayout().removeView(_parentActivity.getBubbleView());
										_parentActivity.setBubbleView(null);
									}
								} else if (medBtn.isFocus()) {
									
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

	/*! Defines logic of the projection
	 * @param gl10 : OpenGL Graphic Interface Library
	 * @param width : frame width
	 * @param height : frame height
	 * Redefining the point of view
	 */
	@Override
	public void onSurfaceChanged(GL10 gl10, int width, int height) {

		// Only the viewport uses the new size; the aspect ratio comes from setScreenWidth and
		// setScreenHeight. The projection matrix stays identity because onDrawFrame builds the
		// frustum in the model-view matrix.
		gl10.glViewport(0, 0, width, height);
	  	gl10.glMatrixMode(GL10.GL_PROJECTION);
		gl10.glShadeModel(GL10.GL_SMOOTH);
		gl10.glLoadIdentity();
	}

	/*! Defines appearance logic
	 * @param gl10 : OpenGL Graphic Interface Library
	 * @param config : OpenGL configuration options
	 * Initializing the view 
	 */
	@Override
	public void onSurfaceCreated(GL10 gl10, EGLConfig config) {
		
		gl10.glDisable(GL10.GL_DITHER);
		gl10.glEnable(GL10.GL_TEXTURE_2D);
	  	gl10.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	    gl10.glClearColor(0F, 0F, 0F, 0F);
	    gl10.glEnable(GL10.GL_BLEND);
        // A source factor of GL_ONE expects premultiplied colors, which is why onDrawFrame scales
        // all four color components together.
        gl10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl10.glShadeModel(GL10.GL_SMOOTH);

		// This must be stored before the loop below, because loadTexture makes its GL calls
		// through this field. Textures are therefore created on the GL thread while the surface is
		// set up.
		_gl10 = gl10;

			//! reading the database to obtain the cube faces of each model
	    for (ViewModel model : availableModels(false)) {
	        
			// Faces are sorted by uid, and that order decides which texture slot each face gets. A
			// model with fewer than six faces loads no texture, and faces past the sixth are
			// ignored.
			if (model.getSubelement() != null) {

				ArrayList<BaseObject> facesList = CoreData.shared(null).searchFor("CubeFace", "cubefaces",
				   "cirId=" + String.valueOf(model.getSubelement().getCirId()) + " AND mapId=" + String.valueOf(model.getSubelement().getMapId())
					+ " AND poiId=" + String.valueOf(model.getSubelement().getPoiId())
					+ " AND medId=" + String.valueOf(model.getSubelement().getMedId())
					+ " AND subEleId=" + String.valueOf(model.getSubelement().getUid()),
					"uid");

				if (facesList != null && facesList.size() > 5) {
				
					model.loadTextures(facesList);
				}
			}
	    }

		//! set active map as current rendering layer
	    updateActiveLayer();
	    
	    _isReady = true;

		//! dismissing the loading modal dialog
		if (_parentActivity != null) {

			_parentActivity.dismissLoading();
		}
	}

	/*! OpenGL ES Texture loading and allocation
	 * @param face : cube face whose image is loaded
	 * @return int : OpenGL texture ID
	 */
	public int loadTexture(CubeFace face) {
		
		// With a null face no texture is generated and 0 is returned. A new texture is left bound
		// when the method returns.
		int[] textures = new int[1];

		if (face != null) {
						
			_gl10.glGenTextures(1, textures, 0);
			_gl10.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
			// No mipmaps are built, so the minifying filter must not be a mipmap one or the
			// texture would be incomplete. Clamping keeps edge pixels from wrapping across cube
			// seams.
			_gl10.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
		    _gl10.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
		    _gl10.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
			_gl10.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);

			int subSample = 0;

			//! subsampling the image unless running on a large device
			if (_currentContext != null && _currentContext.getString(R.string.isIpad).length() == 0) {

				subSample = 2;
			}
			
			Bitmap img = ImageUtils.shared(null).loadBitmap(ContentManager.imgPathFor(face.getFilename(), face.getCirId()), subSample);

			if (img != null)	{
			
				// GL keeps its own copy of the pixels after this upload, so the bitmap can be
				// recycled. A GL error is only logged, and the texture id is still returned.
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, img, 0);
				
				int error = _gl10.glGetError();

				if (error != GL10.GL_NO_ERROR)	{

					Log.write("WARNING : RaRenderer.loadTexture, " + String.valueOf(error));
				}

				img.recycle();
			}
		}
		
		return textures[0];
	}

	/*! Model list definition
	* @param models : list of the Subelement(s) (photos + POI medias)
	*/	
	public void setupModels(ArrayList<Subelement> models) {

		if (models != null && models.size() > 0) {

			// Each model reserves six texture slots from its offset: 0 for the photo, 6 and 12 for
			// the front models. A null or empty list leaves the current models in place, and
			// elements past the third are ignored.
			_photoModel = new ViewModel(this, 0, models.get(0));

			int indexAdd = 6;

		    if (models.size() > 1) {

				_front1Model = new ViewModel(this, indexAdd, models.get(1));

				indexAdd = indexAdd + 6;
		    }

		    if (models.size() > 2) {

				_front2Model = new ViewModel(this, indexAdd, models.get(2));
		    }
		}
	}

	/*! Making a cleanup
	 */	
	public void cleanIt() {
		
		if (_gl10 != null) {
		}
	}

	/*! All defined models (optionaly only the front ones)
	 * @param onlyFronts : true leaves the photo out
		 * each model is an aggregation of subelements
	 * @return ArrayList : all rendered views array
	 */
	private ArrayList<ViewModel> availableModels(boolean onlyFronts) {
		
		// The order is photo, first front, second front. Absent models are skipped, so the list
		// holds zero to three entries.
		ArrayList<ViewModel> result = new ArrayList<ViewModel>();

		if (_photoModel != null && !onlyFronts) result.add(_photoModel);
		if (_front1Model != null) result.add(_front1Model);
		if (_front2Model != null) result.add(_front2Model);
		
		return result;
	}

	/*! Effective current layer, based on current alpha value and instanciated layers
	 */	
	public void updateActiveLayer() {

		// Alpha of exactly 2 selects the second front model, 1 or more the first, and exactly 0
		// the photo. Any other value, such as 0.5, gives -1. Alpha 2 with no second front model
		// falls through to the first.
		if (_front2Model != null && _alpha == 2.0f) {
	
			_activeLayerId = _front2Model.getSubelement().getUid();
		
		} else if (_front1Model != null && _alpha >= 1.0f) {
		
			_activeLayerId = _front1Model.getSubelement().getUid();
		
		} else if (_photoModel != null && _alpha == 0.0f) {
		
			_activeLayerId = _photoModel.getSubelement().getUid();

		} else {
		
			_activeLayerId = -1;
		}
	}

	/*! Screen coordinates of a world point, using the matrices of the latest rendering pass
	 * @return x, y, depth and visibility flag (1 or 0), or an empty list
	 */
	public ArrayList<Float> screenCoords(Coords3D worldCoords, Media.FACES face) {

		// The list is empty when worldCoords is null, no surface has been created yet, or the
		// projection fails. Before any master pass the stored matrices are all zero.
		ArrayList<Float> result = new ArrayList<Float>();
		
		if (worldCoords != null && _gl10 != null) {

			float[] screenCoords = new float[3];
			
			if (GLU.gluProject(worldCoords.getX(), worldCoords.getY(), worldCoords.getZ(),
							   _lastModelMatrix, 0,
							   _lastProjMatrix, 0,
        					   _lastViewport, 0,
							   screenCoords, 0) == GL10.GL_TRUE) {
				
	        	result.add(screenCoords[0]);
	        	result.add(screenCoords[1]);
	        	result.add(screenCoords[2]);

				boolean isOnAir = false;

        		switch (face) {
        		
	        		case FACEFRONT:
	        		case FACEBACK:

        				isOnAir = screenCoords[2] >= 1.0F;

	        			break;

	        		case FACERIGHT:
	        		case FACELEFT:
	        		case FACEUP:
	        		case FACEDOWN:

        				isOnAir = screenCoords[2] <= 1.0F;

	        			break;
	        			
        			default : break;
        		}

	        	// The fourth entry is 1 when the point counts as visible for its face, using the
	        	// same depth rule as the buttons in onDrawFrame.
	        	result.add((isOnAir ? 1.0F : 0.0F));
			}
		}
		
		return result;
	}
}
