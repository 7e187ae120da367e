/*
 * Shows the maps of one circuit and the POIs placed on them, with panning, pinch zoom, a POI
 * preview strip and per-POI actions. Maps come from CoreData ordered by uid, and the first is
 * drawn at once; drawMap decodes the chosen map on a worker thread, then on the UI thread sets its
 * scale and calls refreshPois to rebuild the POI buttons and previews. POI positions depend on
 * shared state (_lastSampleSize and the map view's scale), so every scale change repositions the
 * buttons. Panning scrolls _poisLayout inside bounds from ensureInBounds, and cleanup resets any
 * bubble, audio and open strip before new interactions. GPS fixes are converted to bitmap pixels
 * using two reference points per map and a Mercator latitude scale.
 */
package com.lanrivex.a3d;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanrivex.a3d.engine.Config;
import com.lanrivex.a3d.engine.ContentManager;
import com.lanrivex.a3d.engine.CoreData;
import com.lanrivex.a3d.engine.ImageUtils;
import com.lanrivex.a3d.engine.Log;
import com.lanrivex.a3d.engine.ViewUtils;
import com.lanrivex.a3d.listeners.PoiPreviewViewListener;
import com.lanrivex.a3d.objects.BaseObject;
import com.lanrivex.a3d.objects.Circuit;
import com.lanrivex.a3d.objects.Map;
import com.lanrivex.a3d.objects.Poi;
import com.lanrivex.a3d.objects.Subelement;
import com.lanrivex.a3d.views.MapButton;
import com.lanrivex.a3d.views.MapImageView;
import com.lanrivex.a3d.views.PoiBubbleView;
import com.lanrivex.a3d.views.PoiPreviewView;
import com.lanrivex.a3d.views.PulseButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * Display a path map, and render related POI's
 */

public class MapActivity extends Activity implements PoiPreviewViewListener, LocationListener, ScaleGestureDetector.OnScaleGestureListener, MediaPlayer.OnCompletionListener {
    /**
     * Upper bound of the pinch zoom; onScale clamps to it.
     */
    private final float MAXMAPSCALE = 1.5f;
    /**
     * Fixed change per onScale call, whatever the finger movement: spreading from 1.00 gives 1.04,
     * pinching gives 0.96.
     */
    private final float MAPSCALESTEP = 0.04f;

    /**
     * When it is null no maps are loaded, so refreshPois, which reads it without a check, is never
     * reached.
     */
    private Circuit _path = null;

    private RelativeLayout _mainLayout;
    /**
     * Scrolled container for panning; POI buttons and the bubble are added to it, so their x and y
     * are in map space before scrolling.
     */
    private RelativeLayout _poisLayout;
    private MapImageView _mapView;
    private PulseButton _backButton;
    private PulseButton _poisButton;
    /**
     * An alpha of exactly 1 is used as the "strip is open" state by cleanup and the toggle
     * listener.
     */
    private RelativeLayout _poisBgView;
    private HorizontalScrollView _poisScrollView;
    private LinearLayout _poisView;
    private LinearLayout _mapsLayout;
    private ImageView _locatorView;

    /**
     * POI buttons carry their index in this list as tag; it is rebuilt by each refreshPois.
     */
    private ArrayList<BaseObject> _poisList = null;
    /**
     * Map buttons carry their index in this list as tag.
     */
    private ArrayList<BaseObject> _mapsList = null;

    /**
     * Last bitmap position of a GPS fix; it starts off the map at (-10, -10).
     */
    private Point _lastPos = new Point(-10, -10);
    /**
     * Point the current pan measures from; null between gestures.
     */
    private PointF _lastTouch = null;
    private LocationManager _gps = null;
    /**
     * Compared by reference in onLocationChanged.
     */
    private Location _lastPosition = null;

    private Tracker _gaTracker;

    private Map _currentMap = null;
    private Poi _selectedPoi = null;
    private PulseButton _selectedPoiButton = null;
    private PoiBubbleView _bubbleView = null;

    private MediaPlayer _audioPlayer = null;

    /**
     * -1 until the first map is decoded; it is then set once and not recomputed for later maps.
     */
    private float _lastMapScale = -1.0f;

    /**
     * Decoded bitmap width over the file's full width: a 2000 px file decoded to 1000 px gives
     * 0.5.
     */
    private float _lastSampleSize = 1.0f;

    /**
     * Lowest pinch scale, equal to the fit-to-width scale of the first decoded map.
     */
    private float _minMapScale = 1.0f;

    /**
     * Pixels per degree of longitude and pixels per Mercator unit, set by drawMap from the current
     * map's two reference points.
     */
    private long _refXFactor, _refYFactor;

    private ScaleGestureDetector _scaleWatcher = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_activity);

        // getApplication() must return this app's Application class, or the cast throws.
        _gaTracker = ((Application) getApplication()).getTracker();

        // init internal properties

        if (getIntent().hasExtra("path")) {
            _path = getIntent().getParcelableExtra("path");
        }

        // This activity is its own scale listener, so onScale below receives the pinch.
        _scaleWatcher = new ScaleGestureDetector(this, this);


        // link internal views

        ImageView scrollBgView = (ImageView) findViewById(R.id.poisScrollBgView);
        ImageUtils.shared(this).setImageResource(scrollBgView, R.drawable.bg_coverflow);

        _mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

        _poisLayout = (RelativeLayout) findViewById(R.id.poisLayout);

        _mapView = (MapImageView) findViewById(R.id.mapView);
        // Pivot at the top-left so scaling grows the map right and down from the origin, which
        // matches POI positions computed as coordinate times scale.
        _mapView.setPivotX(0.0f);
        _mapView.setPivotY(0.0f);

        _backButton = (PulseButton) findViewById(R.id.backButton);
        _backButton.setOnClickListener(buttonTouched);

        _poisButton = (PulseButton) findViewById(R.id.poisButton);
        _poisButton.setOnClickListener(updatePoisViewVisibility);

        _poisBgView = (RelativeLayout) findViewById(R.id.poisBgView);
        _poisScrollView = (HorizontalScrollView) findViewById(R.id.poisScrollView);
        _poisView = (LinearLayout) findViewById(R.id.poisView);
        View poisBlackView = findViewById(R.id.poisBlackView);
        poisBlackView.setOnClickListener(updatePoisViewVisibility);

        _mapsLayout = (LinearLayout) findViewById(R.id.mapsLayout);

        _locatorView = (ImageView) findViewById(R.id.locatorView);


        Display display = getWindowManager().getDefaultDisplay();
        if (display != null) {
            Point size = new Point();
            display.getSize(size);

            // The strip starts just past the right screen edge, and the open animation slides it
            // in from there.
            _poisScrollView.setX((float) size.x);
        }


        // build the maps list

        if (_path != null) {
            // Maps ordered by uid; the first one becomes the current map.
            _mapsList = CoreData.shared(this).searchFor("Map", "maps", "cirId=" + String.valueOf(_path.getUid()), "uid");

            if (_mapsList != null && _mapsList.size() > 0) {

                _currentMap = (Map) _mapsList.get(0);
                if (_currentMap != null) {
                    drawMap();
                }


                int index = 0;
                for (BaseObject current : _mapsList) {
                    MapButton newButton = new MapButton(this,
                            ContentManager.imgPathFor(((Map) current).getPreview(), ((Map) current).getCirId()),
                            ((Map) current).getTitle());
                    // The tag is the index into _mapsList that mapTouched reads.
                    newButton.setTag(index);
                    newButton.setOnClickListener(mapTouched);

                    LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.mapButtonSize),
                            (int) getResources().getDimension(R.dimen.mapButtonSize));

                    if (index > 0) {
                        buttonLayout.setMargins((int) getResources().getDimension(R.dimen.margin10_20), 0, 0, 0);
                        // Every button but the first is masked, marking the first map as selected.
                        newButton.setMasked(true);
                    }

                    _mapsLayout.addView(newButton, buttonLayout);

                    index++;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen stops audio, removes the bubble and closes the strip.
        cleanup();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;

        // Only multi-finger events go to the scale detector; if it consumes the event, no pan is
        // applied.
        if (_scaleWatcher != null && event.getPointerCount() > 1) {
            consumed = _scaleWatcher.onTouchEvent(event);
        }

        if (!consumed) {

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Delta from the last position followed (the finger's down, else the oldest sample
                // batched in this event) to the current position; the pixels panned are taken off,
                // so a fraction left carries over.
                if (_lastTouch == null)
                    _lastTouch = (event.getHistorySize() > 0) ? new PointF(event.getHistoricalX(0), event.getHistoricalY(0)) : new PointF(event.getX(), event.getY());
                int deltaX = (int) (_lastTouch.x - event.getX());
                int deltaY = (int) (_lastTouch.y - event.getY());
                _lastTouch.offset(-deltaX, -deltaY);

                // New scroll is current plus delta, clamped: scroll 100 with delta 30 gives 130,
                // and with a maximum of 120 it becomes 120.
                Point newOffset = ensureInBounds(new Point(_poisLayout.getScrollX() + deltaX, _poisLayout.getScrollY() + deltaY));

                // Scrolls by the difference so the final scroll equals the clamped offset exactly.
                _poisLayout.scrollBy(newOffset.x - _poisLayout.getScrollX(), newOffset.y - _poisLayout.getScrollY());

                consumed = true;
            }
        }

        // A finger down starts a pan from its position; a pinch or a lift ends it.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            _lastTouch = new PointF(event.getX(), event.getY());
        else if (event.getAction() != MotionEvent.ACTION_MOVE || event.getPointerCount() > 1)
            _lastTouch = null;

        return consumed;
    }

    /**
     * Runs before each POI tap and each zoom step, so at most one bubble, one audio player and one
     * pulsing button exist at a time.
     */
    private void cleanup() {
        if (_bubbleView != null) {
            _poisLayout.removeView(_bubbleView);
            _bubbleView = null;
        }

        if (_audioPlayer != null) {
            _audioPlayer.stop();
            _audioPlayer.release();
            _audioPlayer = null;
        }

        if (_selectedPoi != null) {
            _selectedPoi = null;
        }

        if (_selectedPoiButton != null) {
            _selectedPoiButton.cancelAll();
            _selectedPoiButton = null;
        }

        // hide poi scroll
        if (_poisBgView.getAlpha() == 1.0f) {
            // Passing null works because the toggle also closes the strip for any sender while its
            // alpha is 1.
            updatePoisViewVisibility.onClick(null);
        }
    }

    //------- MERCATOR & GPS INTEROP ---------- ///////////////////////////////////////////////////

    private double computeMercator(double latitude) {
        // Mercator y = 0.5·ln((1+sin φ)/(1−sin φ)): latitude 0 gives 0, and 45° gives
        // 0.5·ln(1.7071/0.2929) ≈ 0.881.
        return 0.5 * Math.log((1.0 + Math.sin(Math.toRadians(latitude))) / (1.0 - Math.sin(Math.toRadians(latitude))));
    }

    /**
     * x is linear in longitude from reference 1; y adds the Mercator distance from reference 1
     * times the y factor. For example, ref x 100 at longitude 2.0 with a factor of 5000 and a fix
     * at 2.01 gives 150.
     */
    private Point gps2bmp(Location position) {
        Point bmpPoint = new Point(0, 0);

        // Reference GPS values are strings parsed on every call; a non-numeric value makes
        // Double.parseDouble throw NumberFormatException.
        bmpPoint.x = (int) (_currentMap.getRef1BmpX() + (position.getLongitude() - Double.parseDouble(_currentMap.getRef1GpsX())) * _refXFactor);

        // South of reference 1 means further down the image, so the distance is added to y;
        // otherwise it is subtracted.
        if (position.getLatitude() < Double.parseDouble(_currentMap.getRef1GpsY())) {
            bmpPoint.y = (int) (_currentMap.getRef1BmpY() + Math.abs(computeMercator(Double.parseDouble(_currentMap.getRef1GpsY())) - computeMercator(position.getLatitude())) * _refYFactor);
        } else {
            bmpPoint.y = (int) (_currentMap.getRef1BmpY() - Math.abs(computeMercator(Double.parseDouble(_currentMap.getRef1GpsY())) - computeMercator(position.getLatitude())) * _refYFactor);
        }

        return bmpPoint;
    }

    private void moveTo(Point bmpPoint){

    }

    //-------- SYSTEM TOOLS ---------- /////////////////////////////////////////////////////////////

    private void drawMap() {

        if (_currentMap != null) {

            // TODO : Do it only once in viewDidLoad!
            _refXFactor = (long) (Math.abs(_currentMap.getRef1BmpX() - _currentMap.getRef2BmpX()) / Math.abs(Double.parseDouble(_currentMap.getRef1GpsX()) - Double.parseDouble(_currentMap.getRef2GpsX())));
            // Bitmap pixels between the references divided by their Mercator distance; the long
            // cast drops any fraction.
            _refYFactor = (long) (Math.abs(_currentMap.getRef1BmpY() - _currentMap.getRef2BmpY()) / Math.abs(computeMercator(Double.parseDouble(_currentMap.getRef1GpsY())) - computeMercator(Double.parseDouble(_currentMap.getRef2GpsY()))));

            Point scrollOffset = new Point(_mapView.getScrollX(), _mapView.getScrollY());

            for (int current = 0; current < _mapsLayout.getChildCount(); current++) {
                // TODO Uncheck all childrens
            }

            // TODO : see if clearing all maps should be here or in the bg task!
            ArrayList<View> oldMapViews = new ArrayList<View>();

            // Only PulseButton children, the previous map's POI buttons, are collected; the bubble
            // and other children stay. They are removed in a second loop so indices do not shift
            // during the scan.
            for (int current = 0; current < _poisLayout.getChildCount(); current++) {
                View subView = _poisLayout.getChildAt(current);
                if (subView != null && subView.getClass() == PulseButton.class) {
                    oldMapViews.add(subView);
                }
            }

            for (View currentView : oldMapViews) {
                _poisLayout.removeView(currentView);
            }

            // Each decode keeps the map it was started for, shown only while that map is chosen.
            final Map map = _currentMap;
            // Decoding runs off the UI thread; views are touched only inside runOnUiThread below.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final BitmapFactory.Options options = new BitmapFactory.Options();

                    // A bounds-only decode reads the file's dimensions without pixels, giving
                    // outWidth for the sample ratio.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(map.dataPath() + map.getFilename(), options);

                    final Bitmap mapBmp = ImageUtils.shared(MapActivity.this).loadBitmap(map.dataPath() + map.getFilename(), 2);

                    Display display = getWindowManager().getDefaultDisplay();

                    if (mapBmp != null) {

                        // Written from the worker thread and read later on the UI thread by
                        // refreshPois and onScale.
                        _lastSampleSize = (float) (mapBmp.getWidth()) / options.outWidth;

                        if(_lastMapScale == -1.0f){
                            Point size = new Point();
                            display.getSize(size);

                            // Fit-to-width: a 1080 px screen and a 1000 px bitmap give 1.08.
                            _lastMapScale = (float)(size.x) / mapBmp.getWidth();

                            _minMapScale = _lastMapScale;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (map != _currentMap) return;
                                // Each shown map starts at the minimum scale; refreshPois runs
                                // after the scale is set because POI positions use it.
                                _mapView.setImageBitmap(mapBmp);
                                _mapView.setScaleX(_minMapScale);
                                _mapView.setScaleY(_minMapScale);

                                // refresh POI's
                                refreshPois();

                                if(Config.hasGps(MapActivity.this)){
                                    // TODO : init gps here
                                    if(_gps == null){

                                    }
                                }
                            }
                        });
                    }
                }
            }).start();


            // Sent for every drawMap call with a titled map and a tracker, before the decode
            // finishes.
            if (_gaTracker != null && _currentMap.getTitle() != null) {
                // Google analytics : Maps
                _gaTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("carte")
                        .setAction("affichage")
                        .setLabel(_currentMap.getTitle())
                        .build());
            }
        }
    }

    private void refreshPois() {
        // Only the preview strip is cleared here; drawMap removes the old POI buttons.
        _poisView.removeAllViews();

        if (_currentMap != null) {

            // POIs of this circuit on this map plus those with mapId 0, which therefore appear on
            // every map, ordered by code.
            _poisList = CoreData.shared(null).searchFor("Poi", "pois",
                    "cirId=" + String.valueOf(_path.getUid()) + " AND (mapId=" + String.valueOf(_currentMap.getUid()) + " OR mapId=0)", "code");

            if (_poisList != null && _poisList.size() > 0) {

                // poiNum indexes every POI and becomes the button tag; activePoiNum counts only 3D
                // and video POIs, which get previews.
                int poiNum = 0;
                int activePoiNum = 0;
                for (BaseObject current : _poisList) {
                    RelativeLayout.LayoutParams poiLayout;
                    PulseButton poiBtn;

                    // 3D POIs use the mapPoiSize dimension; other types use buttonSize.
                    if (((Poi) current).poiType() == Poi.POITYPE.POI3D) {
                        poiLayout = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.mapPoiSize), (int) getResources().getDimension(R.dimen.mapPoiSize));
                    } else {
                        poiLayout = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.buttonSize), (int) getResources().getDimension(R.dimen.buttonSize));
                    }

                    poiBtn = new PulseButton(this);
                    // Map coordinate ×2 × sample ratio × scale, minus half the button so it is
                    // centred. With x 300, ratio 0.5, scale 1.08 and a 60 px button: 324 − 30 =
                    // 294.
                    poiBtn.setX(((Poi) current).getX() * 2 * _lastSampleSize * _mapView.getScaleX() - poiLayout.width / 2.0f);
                    poiBtn.setY(((Poi) current).getY() * 2 * _lastSampleSize * _mapView.getScaleY() - poiLayout.height / 2.0f);
                    poiBtn.setTag(poiNum);
                    poiBtn.setOnClickListener(poiTouched);

                    if (((Poi) current).poiType() == Poi.POITYPE.POI3D) {
                        // 3D POIs show their own marker image from the circuit's image path.
                        ViewUtils.setBackground(poiBtn, new BitmapDrawable(ImageUtils.shared(this).loadBitmap(ContentManager.imgPathFor(((Poi) current).getMarker(), ((Poi) current).getCirId()), 0)));
                    } else {
                        // Video and audio POIs get a drawable background; other non-3D types get
                        // none.
                        switch (((Poi) current).poiType()) {
                            case POIVIDEO:
                                ViewUtils.setBackgroundResource(poiBtn, R.drawable.ico_bg_media_video);
                                break;
                            case POIAUDIO:
                                ViewUtils.setBackgroundResource(poiBtn, R.drawable.ico_bg_media_video);
                                break;
                        }
                    }

                    // Inserted at index 1, after the layout's first child, which requires at least
                    // one child already present; later buttons go before earlier ones in drawing
                    // order.
                    _poisLayout.addView(poiBtn, 1, poiLayout);

                    // only 3D and video poi's get a preview in the poi scroll
                    if (((Poi) current).poiType() == Poi.POITYPE.POI3D || ((Poi) current).poiType() == Poi.POITYPE.POIVIDEO) {
                        LinearLayout.LayoutParams previewLayout = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.poiPreviewWidth),
                                (int) getResources().getDimension(R.dimen.poiPreviewHeight));

                        if (activePoiNum > 0) {
                            previewLayout.setMargins((int) getResources().getDimension(R.dimen.margin10_20), 0, 0, 0);
                        }

                        // The last argument is the 1-based position among previews.
                        PoiPreviewView previewView = new PoiPreviewView(this, (Poi) current, this, activePoiNum + 1);
                        _poisView.addView(previewView, previewLayout);

                        activePoiNum++;
                    }

                    poiNum++;
                }
            }
        }
    }

    /**
     * Clamps the given Point in place and returns that same object. The maximum is the scaled map
     * size minus the layout size: 1000 × 1.5 − 1080 = 420. When the scaled map is smaller than the
     * layout the maximum is negative, and any non-negative offset is set to it.
     */
    private Point ensureInBounds(Point offset) {
        Point maxOffset = new Point((int) (_mapView.getWidth() * _mapView.getScaleX() - _mainLayout.getWidth()), (int) (_mapView.getHeight() * _mapView.getScaleY() - _mainLayout.getHeight()));

        if (offset.x < 0) {
            offset.x = 0;
        } else if (offset.x > maxOffset.x) {
            offset.x = maxOffset.x;
        }

        if (offset.y < 0) {
            offset.y = 0;
        } else if (offset.y > maxOffset.y) {
            offset.y = maxOffset.y;
        }

        return offset;
    }

    //------ PRIVATE CALLBACKS -------- /////////////////////////////////////////////////////////////


    /**
     * PoiPreviewViewListener implementation
     * @param poi selected poi
     */

    @Override
    public void poiSelected(Poi poi) {
        // Null is ignored; types other than video and 3D launch nothing.
        if(poi != null){
            Intent mediaIntent = null;

            switch (poi.poiType()){
                case POIVIDEO:
                    mediaIntent = new Intent(this, VideoActivity.class);
                    break;

                case POI3D:
                    mediaIntent = new Intent(this, MediaActivity.class);
                    break;
            }

            if(mediaIntent != null){
                mediaIntent.putExtra("poi", poi);
                startActivity(mediaIntent);
            }
        }
    }

    /**
     * Location manager delegate
     * @param location : the new received location
     */

    @Override
    public void onLocationChanged(Location location) {
        // Only a different Location object is processed; _lastPosition is updated either way.
        if(_lastPosition != location) {
            Point bmpPosition = gps2bmp(location);

            // Only positions strictly inside the map view's unscaled size show the locator; others
            // hide it if it was visible.
            if(bmpPosition.x > 0 && bmpPosition.x < _mapView.getWidth() && bmpPosition.y > 0 && bmpPosition.y < _mapView.getHeight() ){
                moveTo(bmpPosition);
                _lastPos = bmpPosition;

                if(_locatorView.getVisibility() != View.VISIBLE){
                    // TODO : Do whatever we should when entering in the map!
                }

                _locatorView.setVisibility(View.VISIBLE);
            }
            else if(_locatorView.getVisibility() == View.VISIBLE){
                // TODO : And when leaving too...

                _locatorView.setVisibility(View.GONE);
            }
        }

        _lastPosition = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Scale gesture detector implementation : pinch to zoom
     * @param scaleGestureDetector
     * @return
     */

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        boolean updated = false;

        // Calls where the span did not change leave the scale as it is and report no update.
        if(scaleGestureDetector.getCurrentSpan() != scaleGestureDetector.getPreviousSpan()){

            // Dismissed before zooming because the bubble is not moved with the buttons.
            if(_bubbleView != null){
                cleanup();
            }

            // Only the direction counts: 1.08 spreading gives 1.12, then it is clamped to the
            // range from _minMapScale to MAXMAPSCALE.
            float scaleFactor = _mapView.getScaleX() +  (scaleGestureDetector.getCurrentSpan() > scaleGestureDetector.getPreviousSpan()?MAPSCALESTEP:-MAPSCALESTEP);

            if(scaleFactor < _minMapScale){
                scaleFactor = _minMapScale;
            }
            else if(scaleFactor > MAXMAPSCALE){
                scaleFactor = MAXMAPSCALE;
            }

            _mapView.setScaleX(scaleFactor);
            _mapView.setScaleY(scaleFactor);


            Point currentOffset = new Point(_poisLayout.getScrollX(), _poisLayout.getScrollY());
            Point verifiedOffset = ensureInBounds(currentOffset);

            // ensureInBounds returned the same clamped point, so the scroll is always reset to a
            // position valid for the new scale.
            if(verifiedOffset.equals(currentOffset)){
                _poisLayout.scrollTo(verifiedOffset.x, verifiedOffset.y);
            }


            // Repositioned with the same formula as refreshPois, now using each button's laid-out
            // size.
            if(_poisLayout.getChildCount() > 0){

                for(int current = 0; current < _poisLayout.getChildCount(); current++){
                    View subView = _poisLayout.getChildAt(current);
                    if(subView != null && subView.getClass() == PulseButton.class && subView.getTag() != null){

                        if(_poisList != null && (Integer) subView.getTag() < _poisList.size()){
                            Poi poiRef = (Poi)_poisList.get((Integer)subView.getTag());

                            if(poiRef != null){
                                subView.setX(poiRef.getX() * 2 * _lastSampleSize * _mapView.getScaleX() - subView.getWidth() / 2.0f);
                                subView.setY(poiRef.getY() * 2 * _lastSampleSize * _mapView.getScaleY() - subView.getHeight() / 2.0f);
                            }
                        }
                    }
                }
            }

            updated = true;
        }

        return updated;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // Returning true lets the detector go on to deliver onScale calls.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

    }

    /**
     * Media player implementation
     * @param mediaPlayer
     */

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Audio completion releases the player and stops the pulse through cleanup.
        cleanup();
    }


    //---------- USER ACTIONS ------------ //////////////////////////////////////////////////////////

    private View.OnClickListener buttonTouched = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == _backButton) {
                finish();
            }
        }
    };


    private View.OnClickListener poiTouched = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Clears the previous bubble, audio and selection before handling the new tap.
            cleanup();

            if (_poisList != null && view.getTag() != null && (Integer) view.getTag() < _poisList.size()) {
                _selectedPoi = (Poi) _poisList.get((Integer) view.getTag());
                _selectedPoiButton = (PulseButton) view;

                if (_selectedPoi != null) {
                    // check poi type
                    if(_selectedPoi.poiType() == Poi.POITYPE.POI3D){
                        RelativeLayout.LayoutParams bubbleLayout = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.poiBubbleWidth),
                                (int)getResources().getDimension(R.dimen.poiBubbleHeight));

                        // The bubble starts centred above the button; the checks below move it
                        // when that would leave the visible area.
                        float xCoord = view.getX() + view.getWidth() / 2.0f - bubbleLayout.width / 2.0f;
                        float yCoord = view.getY() - bubbleLayout.height;

                        PoiBubbleView.BUBBLEDIRECTION bubbleDirection = PoiBubbleView.BUBBLEDIRECTION.BUBBLEUP;

                        // If the bubble would start above the visible top, counting scroll, it
                        // goes below the button and points down.
                        if(yCoord - _poisLayout.getScrollY() < 0){
                            yCoord = view.getY() + view.getHeight();
                            bubbleDirection = PoiBubbleView.BUBBLEDIRECTION.BUBBLEDOWN;
                        }

                        // Past the left edge it moves to the right of the button, vertically
                        // centred; past the right edge it moves to the left. These checks override
                        // the vertical choice above.
                        if(xCoord - _poisLayout.getScrollX() < 0){
                            yCoord = view.getY() + view.getHeight() / 2.0f - bubbleLayout.height / 2.0f;
                            xCoord = view.getX() + view.getWidth();

                            bubbleDirection = PoiBubbleView.BUBBLEDIRECTION.BUBBLERIGHT;
                        }
                        else if(xCoord - _poisLayout.getScrollX() > _mainLayout.getWidth()){
                            yCoord = view.getY() + view.getHeight() / 2.0f - bubbleLayout.height / 2.0f;
                            xCoord = view.getX() - bubbleLayout.width;

                            bubbleDirection = PoiBubbleView.BUBBLEDIRECTION.BUBBLELEFT;
                        }

                        _bubbleView = new PoiBubbleView(MapActivity.this, _selectedPoi.getName(), bubbleDirection);
                        _bubbleView.setX(xCoord);
                        _bubbleView.setY(yCoord);
                        // Starts transparent and fades in with the animator's default duration.
                        _bubbleView.setAlpha(0.0f);
                        // Tapping the bubble opens the POI's media through startPoiTouched.
                        _bubbleView.setOnClickListener(startPoiTouched);
                        _poisLayout.addView(_bubbleView, bubbleLayout);

                        ObjectAnimator bubbleFadeIn = ObjectAnimator.ofFloat(_bubbleView,"alpha",
                                new float[]{_bubbleView.getAlpha(), 1.0f});

                        bubbleFadeIn.start();

                    }
                    else if(_selectedPoi.poiType() == Poi.POITYPE.POIVIDEO){
                        Intent videoIntent = new Intent(MapActivity.this, VideoActivity.class);
                        videoIntent.putExtra("poi", _selectedPoi);
                        startActivity(videoIntent);
                    }
                    else{
                        // simply play the audio file
                        _selectedPoiButton.autoPulse();

                        // The audio file comes from the first subelement with medId 0 for this
                        // POI.
                        ArrayList<BaseObject> subelements = CoreData.shared(null).searchFor("Subelement", "subelements",
                                "cirId=" + String.valueOf(_selectedPoi.getCirId()) + " AND mapId="
                                        + String.valueOf(_selectedPoi.getMapId()) + " AND poiId="
                                        + String.valueOf(_selectedPoi.getUid()) + " AND medId=0", null);

                        if (subelements != null && subelements.size() > 0) {
                            Subelement currentElement = (Subelement) subelements.get(0);
                            if (currentElement != null && currentElement.getFilename() != null) {
                                // Plays only when the file exists; prepare runs synchronously, and
                                // any failure is logged.
                                if(ContentManager.fileExists(currentElement.dataPath() + currentElement.getFilename())){
                                    try {
                                        _audioPlayer = new MediaPlayer();
                                        _audioPlayer.setOnCompletionListener(MapActivity.this);
                                        _audioPlayer.setDataSource(currentElement.dataPath() + currentElement.getFilename());
                                        _audioPlayer.prepare();
                                        _audioPlayer.start();
                                    } catch (Exception e) {
                                        Log.write("WARNING : MapActivity.poiTouched, " + e.getMessage());
                                    }
                                }
                            }
                        }


                        // Google analytics : Poi
                        if (_gaTracker != null && _selectedPoi.getName() != null) {
                            // Only audio POIs send this event; 3D and video POIs send none here.
                            _gaTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("poi")
                                    .setAction("lecture")
                                    .setLabel(_selectedPoi.getName())
                                    .build());
                        }

                    }
                }
            }
        }
    };


    private View.OnClickListener startPoiTouched = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The bubble stays on screen until the next cleanup; only the selection is cleared.
            poiSelected(_selectedPoi);
            _selectedPoi = null;
        }
    };

    private View.OnClickListener mapTouched = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (_mapsList != null && view.getTag() != null && (Integer) view.getTag() < _mapsList.size()) {
                Map selectedMap = (Map) _mapsList.get((Integer) view.getTag());

                if (selectedMap != null) {
                    // Tapping the map already shown does nothing.
                    if (_currentMap == null || _currentMap.getUid() != selectedMap.getUid()) {

                        for (int current = 0; current < _mapsLayout.getChildCount(); current++) {
                            View subView = _mapsLayout.getChildAt(current);
                            if (subView != null) {
                                // Every child of _mapsLayout was added in onCreate as a MapButton,
                                // so the cast holds.
                                if (subView == view) {
                                    ((MapButton) subView).setMasked(false);
                                } else {
                                    ((MapButton) subView).setMasked(true);
                                }
                            }
                        }

                        // Set before drawMap, which reads _currentMap.
                        _currentMap = selectedMap;
                        drawMap();
                    }
                }
            }
        }
    };


    private View.OnClickListener updatePoisViewVisibility = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The POI button always toggles; other senders, such as the black backdrop or
            // cleanup's null, only close an open strip.
            if (view == _poisButton || _poisBgView.getAlpha() == 1.0f) {

                float targetAlpha = 1.0f;

                if (_poisBgView.getAlpha() == 1.0f) {
                    targetAlpha = 0.0f;
                    ViewUtils.setBackgroundResource(_poisButton, R.drawable.btn_nav_poi);
                } else {
                    _poisBgView.setVisibility(View.VISIBLE);
                    // Opening calls cleanup, whose own close check does not fire because the alpha
                    // is not yet 1.
                    ViewUtils.setBackgroundResource(_poisButton, R.drawable.btn_close);

                    // hide all bubbles
                    cleanup(); // TODO : Be sure that on enter, bubble is always cancelled
                }


                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(_poisBgView, "alpha",
                        new float[]{_poisBgView.getAlpha(), targetAlpha});

                // Both opening and closing fade over 200 ms.
                alphaAnim.setDuration(200);

                alphaAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // After a fade-out the strip is collapsed: hidden, moved to the right edge
                        // and set to zero width, ready to slide in again.
                        if (_poisBgView.getAlpha() == 0) {
                            _poisBgView.setVisibility(View.GONE);

                            _poisScrollView.setX(_poisBgView.getWidth());
                            RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) _poisScrollView.getLayoutParams();
                            scrollParams.width = 0;
                            _poisScrollView.setLayoutParams(scrollParams);
                        } else {
                            AnimatorSet animSet = new AnimatorSet();
                            // After a fade-in the width grows from 0 to the backdrop width while x
                            // slides to centre _poisView: a 1080 px backdrop and an 800 px view
                            // give x 140.
                            ValueAnimator valueAnim = ValueAnimator.ofInt(0, _poisBgView.getWidth());
                            valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) _poisScrollView.getLayoutParams();
                                    scrollParams.width = (int) valueAnimator.getAnimatedValue();
                                    _poisScrollView.setLayoutParams(scrollParams);
                                }
                            });


                            animSet.playTogether(ObjectAnimator.ofFloat(_poisScrollView, "x",
                                    new float[]{_poisScrollView.getX(),
                                            _poisBgView.getWidth() / 2.0f - _poisView.getWidth() / 2.0f}),
                                    valueAnim);
                            animSet.setDuration(200);
                            animSet.start();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                alphaAnim.start();
            }
        }
    };


}
