/*
 * Shows the maps of one circuit passed in the intent, with pan, pinch zoom, POI buttons, a sliding
 * POI preview panel and a GPS locator drawn over the map image. drawMap decodes the chosen map
 * image in 512 px tiles on a worker thread and posts each tile to the UI thread. Its final UI step
 * swaps out the old tiles, sets _currentMap, rebuilds the POIs through refreshPois and only then
 * starts GPS updates, so gps2bmp and refreshPois run once a map is current. Pans scroll
 * _poisLayout, while zoom scales _mapView from its top-left corner and moves every POI button and
 * the locator to match. Tapping a POI shows a bubble, opens a video, or plays audio; map viewing
 * time, audio listening time and locations are sent to the stats tracker.
 */
package com.lanrivex.avignon3d;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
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

import com.lanrivex.avignon3d.engine.Config;
import com.lanrivex.avignon3d.engine.ContentManager;
import com.lanrivex.avignon3d.engine.CoreData;
import com.lanrivex.avignon3d.engine.ImageUtils;
import com.lanrivex.avignon3d.engine.IzzyStatsTracker;
import com.lanrivex.avignon3d.engine.Log;
import com.lanrivex.avignon3d.engine.ViewUtils;
import com.lanrivex.avignon3d.listeners.PoiPreviewViewListener;
import com.lanrivex.avignon3d.objects.BaseObject;
import com.lanrivex.avignon3d.objects.BaseStat;
import com.lanrivex.avignon3d.objects.Circuit;
import com.lanrivex.avignon3d.objects.Map;
import com.lanrivex.avignon3d.objects.Poi;
import com.lanrivex.avignon3d.objects.Subelement;
import com.lanrivex.avignon3d.views.MapButton;
import com.lanrivex.avignon3d.views.PoiBubbleView;
import com.lanrivex.avignon3d.views.PoiPreviewView;
import com.lanrivex.avignon3d.views.PulseButton;

import java.util.ArrayList;

/**
 * Is its own location, pinch and audio-completion listener, and gets poiSelected callbacks from
 * the PoiPreviewView items built in refreshPois.
 */
public class MapActivity extends BaseActivity implements PoiPreviewViewListener, LocationListener, ScaleGestureDetector.OnScaleGestureListener, MediaPlayer.OnCompletionListener {
    /**
     * Shared stats tracker; every use is null-checked before tracking map, POI and location
     * events.
     */
    private IzzyStatsTracker _tracker;

    /**
     * Upper bound for the pinch zoom; the lower bound is _minMapScale, set once the first map is
     * drawn.
     */
    private final float MAXMAPSCALE = 1.5f;
    /**
     * Scale change for each onScale callback, whatever the size of the finger movement.
     */
    private final float MAPSCALESTEP = 0.04f;
    /**
     * Edge of a square decoding tile in source image pixels; edge tiles are clipped to the image
     * size.
     */
    private final int MAPTILESIZE = 512;

    /**
     * Circuit taken from the intent; its uid filters both the map query and the POI query.
     */
    private Circuit _path = null;
    /**
     * POIs of the current map or with mapId 0, ordered by code; each POI button's tag is its index
     * in this list.
     */
    private ArrayList<BaseObject> _poisList = null;
    /**
     * Maps of the circuit ordered by uid; each MapButton's tag is its index in this list.
     */
    private ArrayList<BaseObject> _mapsList = null;

    /**
     * Last bitmap point the locator was placed at; it starts off the map and onScale uses it to
     * place the locator again.
     */
    private Point _lastPos = new Point(-10,-10);
    /**
     * Point the current pan is measured from; null when no single-finger pan is in progress.
     */
    private PointF _lastTouch = null;
    private RelativeLayout _mainLayout;
    private RelativeLayout _poisLayout;
    private RelativeLayout _mapView;
    private ImageView _locatorView;
    private LinearLayout _mapsLayout;
    private PulseButton _backButton;
    private PulseButton _poisButton;
    private RelativeLayout _poisBgView;
    private HorizontalScrollView _poisScrollView;
    private LinearLayout _poisView;
    private LocationManager _gps = null;
    /**
     * Last Location received, kept so poiSelected can tell MediaActivity whether the user is near
     * the POI.
     */
    private Location _lastPosition = null;
    /**
     * Map whose tiles finished loading; gps2bmp reads its reference points and the map stat is
     * tracked for it.
     */
    private Map _currentMap = null;
    // The map last given to drawMap; the tiles and updates of a map asked for before it are dropped.
    private Map _drawingMap = null;
    private Poi _selectedPoi = null;
    private PulseButton _selectedPoiButton = null;
    private PoiBubbleView _bubbleView = null;
    private MediaPlayer _audioPlayer = null;
    /**
     * The value -1 means no map has been drawn yet; drawMap uses it to decide whether to fit the
     * first map to the screen.
     */
    private float _lastMapScale = -1;
    /**
     * Smallest zoom, set to the fit-to-width scale of the first map drawn.
     */
    private float _minMapScale = 1;
    /**
     * Bitmap pixels per degree of longitude, computed in drawMap from the map's two reference
     * points and truncated to a whole number.
     */
    private long _refXFactor;
    /**
     * Bitmap pixels per unit of Mercator latitude, computed the same way from the reference
     * latitudes.
     */
    private long _refYFactor;

    private ScaleGestureDetector _scaleWatcher = null;

    /**
     * Stat timestamps: when the current map was shown and when the current POI audio started.
     */
    private int _mapStartTs = 0;
    private int _poiStartTs = 0;
    /**
     * Decoder sample size shared by all map loads; it only grows, by one after each
     * OutOfMemoryError, and the decoder treats values of 1 or less as full size.
     */
    private int _mapSampleSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);

        _tracker = IzzyStatsTracker.shared();

        // Get path if provided.
        if(getIntent().hasExtra("path")) {
            // Without a path no maps are queried, so nothing is drawn and no POI or GPS setup
            // runs.
            _path = getIntent().getParcelableExtra("path");
        }

        // Instantiate Scale Gesture Detector.
        _scaleWatcher = new ScaleGestureDetector(this, this);

        // Set background image.
        ImageView scrollBgView = (ImageView)findViewById(R.id.poisScrollBgView);
        // Background image of the POI preview panel.
        ImageUtils.shared(this).setImageResource(scrollBgView, R.drawable.bg_coverflow);

        // Retrieve UI element objects.
        _mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
        _poisLayout = (RelativeLayout)findViewById(R.id.poisLayout);
        _mapView = (RelativeLayout)findViewById(R.id.mapView);
        // Zero pivots make scaling grow from the top-left corner, which matches the positions
        // computed as bitmap coordinate times scale from the origin.
        _mapView.setPivotX(0);
        _mapView.setPivotY(0);

        _backButton = (PulseButton)findViewById(R.id.backButton);
        _backButton.setOnClickListener(buttonTouched);
        _poisButton = (PulseButton)findViewById(R.id.poisButton);
        _poisButton.setOnClickListener(updatePoisViewVisibility);
        _poisBgView = (RelativeLayout)findViewById(R.id.poisBgView);
        _poisScrollView = (HorizontalScrollView)findViewById(R.id.poisScrollView);
        _poisView = (LinearLayout)findViewById(R.id.poisView);
        View poisBlackView = findViewById(R.id.poisBlackView);
        poisBlackView.setOnClickListener(updatePoisViewVisibility);
        _mapsLayout = (LinearLayout)findViewById(R.id.mapsLayout);
        _locatorView = (ImageView)findViewById(R.id.locatorView);

        // Set initial screen position.
        Display display = getWindowManager().getDefaultDisplay();
        if(display != null) {
            Point size = new Point();
            display.getSize(size);
            // The POI scroll view starts just past the right edge of the screen;
            // updatePoisViewVisibility slides it in.
            _poisScrollView.setX(size.x);
        }

        // Init Maps.
        if(_path != null) {
            // Maps of this circuit only, ordered by uid, so the first one is drawn at start.
            _mapsList = CoreData.shared(this).searchFor("Map", "maps", "cirId=" + String.valueOf(_path.getUid()), "uid");

            // Load first map.
            if(_mapsList != null && _mapsList.size() > 0) {
                // Tiles load in the background; the buttons below are built at once.
                drawMap((Map)_mapsList.get(0));

                // Build Maps Layout
                int index = 0;
                for(BaseObject map : _mapsList) {
                    MapButton mapButton = new MapButton(this, ContentManager.imgPathFor(((Map)map).getPreview(), ((Map) map).getCirId()), ((Map)map).getTitle());
                    // Tag is the list index read back by mapTouched.
                    mapButton.setTag(index);
                    mapButton.setOnClickListener(mapTouched);

                    // Add button to layout.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.mapButtonSize), (int)getResources().getDimension(R.dimen.mapButtonSize));
                    // Only the first button is unmasked, matching the map drawn first; the others
                    // get a left margin and a mask.
                    if(index > 0) {
                        params.setMargins((int)getResources().getDimension(R.dimen.margin10_20), 0, 0, 0);
                        mapButton.setMasked(true);
                    }
                    _mapsLayout.addView(mapButton, params);

                    index++;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Location updates stopped by onPause start again.
        if(_gps != null) {
            // GPS updates at most every 1000 ms and only after a 5 m move; on the first resume
            // _gps is still null and drawMap registers instead.
            _gps.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 5, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleanup.
        cleanup();

        // No location updates while the map is not shown, however it is left.
        if(_gps != null) {
            // onResume registers again, unless the back button has set _gps to null.
            _gps.removeUpdates(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isConsume = false;

        // Use Scale gesture detector before processing anything else.
        if(_scaleWatcher != null && event.getPointerCount() > 1) {
            isConsume = _scaleWatcher.onTouchEvent(event);
        }

        // Scale gestures not matched. Check other gestures.
        if(!isConsume) {
            // Move event: update position.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Delta from the last position followed (the finger's down, else the oldest sample
                // batched in this event) to the current position, so the content follows the
                // finger. Example: the finger going from x 200 to 180 gives deltaX 20, scrolling
                // 20 px right. The pixels panned are taken off, so a fraction left carries over.
                if (_lastTouch == null)
                    _lastTouch = (event.getHistorySize() > 0) ? new PointF(event.getHistoricalX(0), event.getHistoricalY(0)) : new PointF(event.getX(), event.getY());
                int deltaX = (int) (_lastTouch.x - event.getX());
                int deltaY = (int) (_lastTouch.y - event.getY());
                _lastTouch.offset(-deltaX, -deltaY);
                // The wanted scroll is clamped to the scaled map size before scrolling, so the pan
                // stops at the map edges.
                Point newOffset = ensureInBounds(new Point(_poisLayout.getScrollX() + deltaX, _poisLayout.getScrollY() + deltaY));
                // scrollBy gets the difference between the clamped and current offsets, which is
                // zero once an edge is reached.
                _poisLayout.scrollBy(newOffset.x - _poisLayout.getScrollX(), newOffset.y - _poisLayout.getScrollY());

                isConsume = true;
            }
        }

        // A finger down starts a pan from its position; a pinch or a lift ends it.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            _lastTouch = new PointF(event.getX(), event.getY());
        else if (event.getAction() != MotionEvent.ACTION_MOVE || event.getPointerCount() > 1)
            _lastTouch = null;

        // True only when a pinch or a pan move used the event.
        return isConsume;
    }

    // Cleanup functions.
    private void cleanup() {
        // Clears the POI selection state: bubble, audio, selected POI and pulsing button, then the
        // preview panel.
        if(_bubbleView != null) {
            _poisLayout.removeView(_bubbleView);
            _bubbleView = null;
        }
        // Stopping audio also sends a POI listening stat from _poiStartTs to now, only if a
        // selected POI with a name is still set.
        if(_audioPlayer != null) {
            _audioPlayer.stop();
            _audioPlayer.release();
            _audioPlayer = null;

            // Track event.
            if(_tracker != null && _selectedPoi != null && _selectedPoi.getName() != null) {
                _tracker.track(BaseStat.poi(String.valueOf(_selectedPoi.getUid()), _selectedPoi.getName(), _poiStartTs, IzzyStatsTracker.currentTs()));
            }
        }
        // Must come after the audio stat above, which reads _selectedPoi.
        if(_selectedPoi != null) {
            _selectedPoi = null;
        }
        if(_selectedPoiButton != null) {
            _selectedPoiButton.cancelAll();
            _selectedPoiButton = null;
        }

        // If visible, hide POIs view.
        if(_poisBgView.getAlpha() == 1) {
            updatePoisViewVisibility.onClick(null);
        }
    }

    // Buttons listeners
    private View.OnClickListener buttonTouched = new View.OnClickListener() {
        @Override
        public void onClick(View sender) {
            // Only the back button is wired to this listener.
            if(sender == _backButton) {
                // Location updates are removed here for good, and by onPause until the resume.
                if(_gps != null){
                    _gps.removeUpdates(MapActivity.this);
                    _gps = null;
                }
                finish();
            }
        }
    };
    private View.OnClickListener poiTouched = new View.OnClickListener() {
        @Override
        public void onClick(View sender) {
            // Any previous selection is cleared first, stopping its audio, bubble and pulse, and
            // closing the preview panel.
            cleanup();

            // Tag must be a valid index into _poisList; otherwise the tap does nothing beyond the
            // cleanup.
            if(_poisList != null && sender.getTag() != null && (int)sender.getTag() < _poisList.size()) {
                _selectedPoi = (Poi)_poisList.get((int)sender.getTag());
                _selectedPoiButton = (PulseButton)sender;
                if(_selectedPoi != null) {
                    // 3D Poi
                    if(_selectedPoi.poiType() == Poi.POITYPE.POI3D) {
                        // Build poi bubble view.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.poiBubbleWidth), (int)getResources().getDimension(R.dimen.poiBubbleHeight));
                        // Default placement is centred horizontally over the button and just above
                        // it.
                        float x = sender.getX() + (sender.getWidth() / 2.0f) - (params.width / 2.0f);
                        float y = sender.getY() - params.height;
                        PoiBubbleView.BUBBLEDIRECTION direction = PoiBubbleView.BUBBLEDIRECTION.BUBBLEUP;

                        // Adjust poi bubble view position according poi position.
                        if(y - _poisLayout.getScrollY() < 0) {
                            y = sender.getY() + sender.getHeight();
                            direction = PoiBubbleView.BUBBLEDIRECTION.BUBBLEDOWN;
                        }
                        // If its left edge would be left of the visible area, it goes to the right
                        // of the button, centred vertically. Example: scrollX 100, button x 90 and
                        // width 40, bubble width 200 give x 10, and 10 - 100 < 0, so it goes
                        // right.
                        if(x - _poisLayout.getScrollX() < 0) {
                            y = sender.getY() + (sender.getHeight() / 2.0f) - (params.height / 2.0f);
                            x = sender.getX() + sender.getWidth();
                            direction = PoiBubbleView.BUBBLEDIRECTION.BUBBLERIGHT;
                        }else if(x - _poisLayout.getScrollX() > _mainLayout.getWidth()) {
                            y = sender.getY() + (sender.getHeight() / 2.0f) - (params.height / 2.0f);
                            x = sender.getX() - params.width;
                            direction = PoiBubbleView.BUBBLEDIRECTION.BUBBLELEFT;
                        }

                        // Create view.
                        _bubbleView = new PoiBubbleView(MapActivity.this, _selectedPoi.getName(), direction);
                        _bubbleView.setX(x);
                        _bubbleView.setY(y);
                        _bubbleView.setAlpha(0);
                        // Tapping the bubble opens the POI through startPoiTouched.
                        _bubbleView.setOnClickListener(startPoiTouched);
                        _poisLayout.addView(_bubbleView, params);

                        // Animate bubble view.
                        ObjectAnimator.ofFloat(_bubbleView, "alpha", _bubbleView.getAlpha(), 1).start();
                     }
                    else if(_selectedPoi.poiType() == Poi.POITYPE.POIVIDEO) {
                        // Video POIs open straight away, with no bubble.
                        Intent videoIntent = new Intent(MapActivity.this, VideoActivity.class);
                        videoIntent.putExtra("poi", _selectedPoi);
                        startActivity(videoIntent);
                    }
                    else {
                        // Otherwise animate poi button and play audio file.
                        _selectedPoiButton.autoPulse();

                        // Play media.
                        ArrayList<BaseObject> elements = CoreData.shared(null).searchFor("Subelement", "subelements", "cirId=" + String.valueOf(_selectedPoi.getCirId()) + " AND mapId=" + String.valueOf(_selectedPoi.getMapId()) + " AND poiId=" + String.valueOf(_selectedPoi.getUid()) + " AND medId=0", null);
                        if(elements != null && elements.size() > 0) {
                            Subelement element = (Subelement)elements.get(0);
                            // Plays only when the subelement has a filename and that file exists
                            // under its data path.
                            if(element != null && element.getFilename() != null && ContentManager.fileExists(element.dataPath() + element.getFilename())) {
                                try {
                                    _audioPlayer = new MediaPlayer();
                                    // Completion calls onCompletion, which runs cleanup and so
                                    // sends the listening stat.
                                    _audioPlayer.setOnCompletionListener(MapActivity.this);
                                    _audioPlayer.setDataSource(element.dataPath() + element.getFilename());
                                    _audioPlayer.prepare();
                                    _audioPlayer.start();

                                    // Start time of the listening stat sent by cleanup.
                                    _poiStartTs = IzzyStatsTracker.currentTs();
                                } catch(Exception e) {
                                    // Failures to open or play the file are only logged.
                                    Log.write("WARNING : MapActivity.poiTouched, " + e.getMessage());
                                }
                            }
                        }
                    }
                }
            }
        }
    };
    private View.OnClickListener startPoiTouched = new View.OnClickListener() {
        @Override
        public void onClick(View sender) {
            // Opens the POI shown in the bubble, then clears the selection so a later cleanup does
            // not act on it.
            poiSelected(_selectedPoi);
            _selectedPoi = null;
        }
    };
    private View.OnClickListener mapTouched = new View.OnClickListener() {
        @Override
        public void onClick(View sender) {
            // Tag must be a valid index into _mapsList.
            if(_mapsList != null && sender.getTag() != null && (int)sender.getTag() < _mapsList.size()) {
                Map selected = (Map)_mapsList.get((int)sender.getTag());
                // Load map tiles if needed, that is if the map asked for changed or if none was.
                if(selected != null && (_drawingMap == null || _drawingMap.getUid() != selected.getUid())) {
                    // Update UI maps layout.
                    for(int i = 0; i < _mapsLayout.getChildCount(); i++) {
                        View subview = _mapsLayout.getChildAt(i);
                        if(subview != null) {
                            if(subview == sender) {
                                ((MapButton)subview).setMasked(false);
                            }else {
                                ((MapButton)subview).setMasked(true);
                            }
                        }
                    }
                    // drawMap sets _drawingMap at once, so tiles still loading for the earlier map
                    // are dropped.
                    drawMap(selected);
                }
            }
        }
    };
    private View.OnClickListener updatePoisViewVisibility = new View.OnClickListener() {
        @Override
        public void onClick(View sender) {
            // Toggles when the POI button is tapped; any other sender, such as the dark overlay or
            // cleanup's null, can only hide the panel, and only when it is fully shown.
            if(sender == _poisButton || _poisBgView.getAlpha() == 1) {
                float newAlpha = 1;
                // Alpha 1 means shown, so this hides it and restores the POI icon.
                if(_poisBgView.getAlpha() == 1) {
                    newAlpha = 0;
                    ViewUtils.setBackgroundResource(_poisButton, R.drawable.btn_nav_poi);
                }else {
                    // Make background image visible.
                    _poisBgView.setVisibility(View.VISIBLE);
                    // While shown, the POI button shows a close icon.
                    ViewUtils.setBackgroundResource(_poisButton, R.drawable.btn_close);

                    // Opening the panel clears any POI selection and its audio.
                    cleanup();
                }

                // Animate background image alpha.
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(_poisBgView, "alpha", _poisBgView.getAlpha(), newAlpha);
                alphaAnim.setDuration(200);
                alphaAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(android.animation.Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(android.animation.Animator animator) {
                        // Hidden: the background leaves the layout and the scroll view goes back
                        // past the right edge with zero width, ready to slide in again.
                        if(_poisBgView.getAlpha() == 0) {
                            // Hide poi background image view.
                            _poisBgView.setVisibility(View.GONE);

                            // Move pois scroll view.
                            _poisScrollView.setX(_poisBgView.getWidth());
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _poisScrollView.getLayoutParams();
                            params.width = 0;
                            _poisScrollView.setLayoutParams(params);
                        }else {
                            // Animate scroll view position.
                            AnimatorSet posAnim = new AnimatorSet();

                            // Shown: the scroll view's width grows from 0 to the panel width while
                            // it moves so the list is centred in the panel.
                            ValueAnimator widthAnimator = ValueAnimator.ofInt(0, _poisBgView.getWidth());
                            widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _poisScrollView.getLayoutParams();
                                    params.width = (int)animator.getAnimatedValue();
                                    _poisScrollView.setLayoutParams(params);
                                }
                            });

                            // Target x centres _poisView in the background. Example: 1080 px
                            // background and a 600 px list give 540 - 300 = 240.
                            posAnim.playTogether(ObjectAnimator.ofFloat(_poisScrollView, "x", _poisScrollView.getX(), (_poisBgView.getWidth() / 2.0f) - (_poisView.getWidth() / 2.0f)),
                                    widthAnimator);
                            posAnim.setDuration(200);
                            posAnim.start();
                        }
                    }

                    @Override
                    public void onAnimationCancel(android.animation.Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(android.animation.Animator animator) {

                    }
                });
                alphaAnim.start();
            }
        }
    };

    // Utils.
    private double computeMercator(double latitude) {
        // Mercator y of a latitude, 0.5 ln((1 + sin φ) / (1 - sin φ)), so vertical distances grow
        // with latitude like the map image. Example: 0° gives 0 and 45° gives 0.5 ln(1.7071 /
        // 0.2929) ≈ 0.881.
        return 0.5 * Math.log( ( 1 + Math.sin( Math.toRadians(latitude) ) ) / ( 1 - Math.sin( Math.toRadians(latitude) ) ) );
    }
    /**
     * Converts a GPS fix to bitmap pixels of _currentMap from its first reference point, so a map
     * must be current before it is called.
     */
    private Point gps2bmp(Location position) {
        Point bmpPoint = new Point(0,0);

        // Longitude is linear. Example: ref1 at bitmap x 100 and longitude 4.80, with 50000 px per
        // degree, puts longitude 4.81 at 100 + 0.01 × 50000 = 600.
        bmpPoint.x = (int)(_currentMap.getRef1BmpX() + (position.getLongitude() - Double.parseDouble(_currentMap.getRef1GpsX())) * _refXFactor);
        // Bitmap y grows downwards, so a latitude south of the reference adds the Mercator
        // distance and one north of it subtracts it.
        if(position.getLatitude() < Double.parseDouble(_currentMap.getRef1GpsY())) {
            bmpPoint.y = (int)(_currentMap.getRef1BmpY() + Math.abs(computeMercator(Double.parseDouble(_currentMap.getRef1GpsY())) - computeMercator(position.getLatitude())) * _refYFactor);
        }else {
            bmpPoint.y = (int)(_currentMap.getRef1BmpY() - Math.abs(computeMercator(Double.parseDouble(_currentMap.getRef1GpsY())) - computeMercator(position.getLatitude())) * _refYFactor);
        }

        return bmpPoint;
    }
    /**
     * Centres the locator on a bitmap point, using the same ×2×scale mapping as the POI buttons.
     */
    private void moveTo(Point bmpPoint) {
        if(_locatorView != null) {
            _locatorView.setX(bmpPoint.x * 2 * _mapView.getScaleX() - (_locatorView.getWidth() / 2.0f));
            _locatorView.setY(bmpPoint.y * 2 * _mapView.getScaleY() - (_locatorView.getHeight() / 2.0f));
        }
    }
    /**
     * Starts loading a map: reference factors and clearing run at once, tiles decode on a worker
     * thread, and the old tiles stay until the new ones are in.
     */
    private void drawMap(final Map map) {
        if(map != null) {

            // Compute Ref factors
            _refXFactor = (long)(Math.abs(map.getRef1BmpX() - map.getRef2BmpX()) / Math.abs(Double.parseDouble(map.getRef1GpsX()) - Double.parseDouble(map.getRef2GpsX())));
            // Same as x, but with the Mercator latitudes of the two references.
            _refYFactor = (long)(Math.abs(map.getRef1BmpY() - map.getRef2BmpY()) / Math.abs(computeMercator(Double.parseDouble(map.getRef1GpsY())) - computeMercator(Double.parseDouble(map.getRef2GpsY()))));

            // Remove old views.
            final ArrayList<View> oldMapViews = new ArrayList<View>();
            // Removes the POI buttons, matched by exact class, walking backwards so a removal does
            // not shift children not yet visited.
            for(int i = _poisLayout.getChildCount() - 1; i >= 0; i--) {
                View subview = _poisLayout.getChildAt(i);
                if(subview != null && subview.getClass() == PulseButton.class) {
                    _poisLayout.removeView(subview);
                }
            }
            // Preview panel is refilled by refreshPois once the new map is ready.
            _poisView.removeAllViews();
            System.gc();
            // Snapshot of the current tiles; the final UI step removes exactly these, and the
            // out-of-memory cleanup keeps them.
            for(int i =  0; i < _mapView.getChildCount(); i++) {
                View subview = _mapView.getChildAt(i);
                if(subview != null) {
                    oldMapViews.add(subview);
                }
            }

            // Is this first map drawn ?
            final boolean isFirstMap = _lastMapScale == -1;
            _drawingMap = map;

            // Load map tiles asynchronously.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // One decoder for the whole file, so each tile is decoded on its own
                        // instead of decoding the full image.
                        BitmapRegionDecoder loader = BitmapRegionDecoder.newInstance(map.dataPath() + map.getFilename(), false);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        boolean isLoaded = false;

                        // Decode map and try to load again if any OutOfMemory exception occurs.
                        while(!isLoaded) {
                            try {
                                // Apply sample size to reduce bitmap loaded and avoid memory issues.
                                options.inSampleSize = _mapSampleSize;

                                // Compute tile counts.
                                int xStart = 0;
                                int yStart = 0;
                                // The index of the last tile, as the loop bounds below are
                                // inclusive. Example: width 1300 gives (1300 - 1) / 512 = 2, so
                                // columns 0, 1 and 2 cover 0 to 1536, the last clamped to 1300;
                                // width 1024 gives 1, with no empty column at 1024.
                                int xEnd = (loader.getWidth() - 1) / MAPTILESIZE;
                                int yEnd = (loader.getHeight() - 1) / MAPTILESIZE;

                                // Decode bitmap region.
                                while(xStart <= xEnd && yStart <= yEnd) {
                                    // Tile rectangle in source pixels, clipped below to the image
                                    // size.
                                    final Rect partRect = new Rect(xStart * MAPTILESIZE, yStart * MAPTILESIZE, xStart * MAPTILESIZE + MAPTILESIZE, yStart * MAPTILESIZE + MAPTILESIZE);
                                    if(partRect.right > loader.getWidth()) {
                                        partRect.right = loader.getWidth();
                                    }
                                    if(partRect.bottom > loader.getHeight()) {
                                        partRect.bottom = loader.getHeight();
                                    }

                                    // With inSampleSize above 1 the bitmap is smaller than
                                    // partRect; the view layout stretches it back.
                                    final Bitmap part = loader.decodeRegion(partRect, options);
                                    // Copied into finals for the UI runnable.
                                    final int partX = partRect.left;
                                    final int partY = partRect.top;

                                    // A tile that fails to decode is skipped and leaves a gap.
                                    if(part != null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Tile of a map no longer asked for is dropped.
                                                if(_drawingMap != map) return;
                                                // Build tile view and add to map.
                                                ImageView partView = new ImageView(MapActivity.this);
                                                partView.setImageBitmap(part);
                                                partView.setScaleType(ImageView.ScaleType.FIT_XY);
                                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(partRect.width(), partRect.height());
                                                params.setMargins(partX, partY, 0, 0);
                                                // Each tile goes in at index 0, beneath the previous
                                                // map's tiles, so the old map stays drawn on top
                                                // until the final update removes it. Its layout is
                                                // the tile's source rectangle, at the tile's source
                                                // offset, and FIT_XY stretches a downsampled bitmap
                                                // back to that size, so tile positions do not depend
                                                // on the sample size.
                                                _mapView.addView(partView, 0, params);
                                            }
                                        });
                                    }

                                    // Search next tile to process.
                                    if(xStart >= xEnd) {
                                        xStart = 0;
                                        yStart++;
                                    }else {
                                        xStart++;
                                    }
                                }

                                // Everything as gone well, map is loaded.
                                isLoaded = true;
                            }catch(OutOfMemoryError e){
                                // Remove all views which will be overwritten.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(_drawingMap != map) return;
                                        // Starts one past the last child; getChildAt returns null
                                        // there, which the null check skips.
                                        for(int i = _mapView.getChildCount(); i >= 0; i--) {
                                            View subview = _mapView.getChildAt(i);
                                            // Matches plain ImageView tiles only, by exact class.
                                            if(subview != null && subview.getClass() == ImageView.class && !oldMapViews.contains(subview)) {
                                                _mapView.removeView(subview);
                                            }
                                        }
                                    }
                                });
                                System.gc(); // Try to free memory.

                                // Increase sample size to free memory.
                                _mapSampleSize++;
                            }
                        }

                        // Update the map.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A newer drawMap call owns the view, so this load makes no
                                // changes.
                                if(_drawingMap != map) return;
                                // Remove old map views.
                                for(View subview: oldMapViews) {
                                    _mapView.removeView(subview);
                                }
                                System.gc(); // Try to free memory.

                                // If this is the first map drawn, update map scale.
                                if(isFirstMap) {
                                    // Set map scale.
                                    Point screenSize = new Point();
                                    Display display = getWindowManager().getDefaultDisplay();
                                    display.getSize(screenSize);
                                    // Fits the map width to the screen and makes that the smallest
                                    // zoom. Example: a 1080 px screen and a 4096 px wide map give
                                    // 1080 / 4096 ≈ 0.264.
                                    _lastMapScale = screenSize.x / (float)loader.getWidth();
                                    _minMapScale = _lastMapScale;
                                }
                                // Log map view stat.
                                else if(_tracker != null && _currentMap != null && _currentMap.getFilename() != null) {
                                    _tracker.track(BaseStat.custom("map", String.valueOf(_currentMap.getUid()), _currentMap.getFilename(), _mapStartTs, IzzyStatsTracker.currentTs()));
                                }
                                // Only now does the new map become current, after its tiles are
                                // in.
                                _currentMap = map;
                                _mapStartTs = IzzyStatsTracker.currentTs();

                                // Apply zoom.
                                if(isFirstMap) {
                                    _mapView.setScaleX(_lastMapScale);
                                    _mapView.setScaleY(_lastMapScale);
                                }

                                // Update pois.
                                refreshPois();

                                // If GPS available.
                                if (Config.hasGps(MapActivity.this) && _gps == null) {
                                    _gps = (LocationManager) getSystemService(LOCATION_SERVICE);
                                    if (_gps != null) {
                                        _gps.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 5, MapActivity.this);
                                    }
                                }
                            }
                        });
                    }catch(Exception e) {
                        // Errors, for example if the decoder cannot open the file, are only
                        // logged; no tiles are added and the old map stays.
                        Log.write("ERROR : MapActivity.drawMap, " + e.getLocalizedMessage());
                    }
                }
            }).start();
        }
    }

    /**
     * Rebuilds the POI list for _currentMap: one button over the map for each POI and one preview
     * for each 3D or video POI.
     */
    private void refreshPois() {
        // Remove old POIs.
        _poisView.removeAllViews();

        // Query Map POIs.
        if(_currentMap != null) {
            // _path is set here because _currentMap only comes from maps queried with it; POIs
            // with mapId 0 show on every map.
            _poisList = CoreData.shared(null).searchFor("Poi", "pois", "cirId=" + String.valueOf(_path.getUid()) + " AND (mapId=" + String.valueOf(_currentMap.getUid()) + " OR mapId=0)", "code");

            // POIs found.
            if(_poisList != null && _poisList.size() > 0) {
                // index counts every POI and becomes the button tag; added counts only previews,
                // numbering them from 1 and giving all but the first a left margin.
                int index = 0;
                int added = 0;

                // Build views for POIs.
                for(BaseObject poi : _poisList) {
                    // Build pois button.
                    RelativeLayout.LayoutParams params;
                    // 3D POIs use the map POI size and other types the button size; the same size
                    // is used for centring below.
                    if(((Poi)poi).poiType() == Poi.POITYPE.POI3D) {
                        params = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.mapPoiSize), (int)getResources().getDimension(R.dimen.mapPoiSize));
                    }
                    else {
                        params = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.buttonSize), (int)getResources().getDimension(R.dimen.buttonSize));
                    }
                    PulseButton poiBtn = new PulseButton(this);
                    // Centres the button on its bitmap point ×2×scale, the mapping onScale and
                    // moveTo also use.
                    poiBtn.setX(((Poi)poi).getX() * 2 * _mapView.getScaleX() - (params.width / 2.0f));
                    poiBtn.setY(((Poi)poi).getY() * 2 * _mapView.getScaleY() - (params.height / 2.0f));
                    poiBtn.setTag(index);
                    poiBtn.setOnClickListener(poiTouched);
                    if(((Poi)poi).poiType() == Poi.POITYPE.POI3D) {
                        // 3D POIs show their own marker image from the circuit's content.
                        ViewUtils.setBackground(poiBtn, new BitmapDrawable(ImageUtils.shared(this).loadBitmap(ContentManager.imgPathFor(((Poi) poi).getMarker(), ((Poi) poi).getCirId()), 0, true)));
                    }else {
                        // Video and audio POIs get the same drawable; other types get no
                        // background.
                        switch(((Poi)poi).poiType()) {
                            case POIVIDEO:
                                ViewUtils.setBackgroundResource(poiBtn, R.drawable.ico_bg_media_video);
                                break;
                            case POIAUDIO:
                                ViewUtils.setBackgroundResource(poiBtn, R.drawable.ico_bg_media_video);
                                break;
                        }
                    }
                    // Inserted at index 1, right after the layout's first child and ahead of
                    // earlier buttons.
                    _poisLayout.addView(poiBtn, 1, params);

                    // Build media list : media preview views are only available for POI3D or POIVIDEO.
                    if(((Poi)poi).poiType() == Poi.POITYPE.POI3D || ((Poi)poi).poiType() == Poi.POITYPE.POIVIDEO) {
                        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.poiPreviewWidth), (int)getResources().getDimension(R.dimen.poiPreviewHeight));
                        if(added > 0) {
                            previewParams.setMargins((int)getResources().getDimension(R.dimen.margin10_20), 0, 0, 0);
                        }
                        // Preview callbacks come back to poiSelected.
                        PoiPreviewView poiPreviewView = new PoiPreviewView(this, (Poi) poi, this, added + 1);
                        _poisView.addView(poiPreviewView, previewParams);

                        added++;
                    }

                    index++;
                }
            }
        }
    }
    /**
     * Clamps a scroll offset, in place, to the scaled map size minus the visible size. Example: a
     * 4096 px map at scale 0.5 is 2048 px, and with a 1080 px screen the largest x is 968.
     */
    private Point ensureInBounds(Point offset) {
        Point maxOffset = new Point((int)(_mapView.getWidth() * _mapView.getScaleX() - _mainLayout.getWidth()), (int)(_mapView.getHeight() * _mapView.getScaleY() - _mainLayout.getHeight()));

        // When the scaled map is smaller than the screen, the largest offset is negative and any
        // offset of 0 or more is set to it.
        if(offset.x < 0) {
            offset.x = 0;
        }else if(offset.x > maxOffset.x) {
            offset.x = maxOffset.x;
        }
        if(offset.y < 0) {
            offset.y = 0;
        }else if(offset.y > maxOffset.y) {
            offset.y = maxOffset.y;
        }

        return offset;
    }

    @Override
    public void poiSelected(Poi poi) {
        if(poi != null) {
            Intent mediaIntent = null;

            // Create an intent to present the media object.
            switch (poi.poiType()) {
                case POIVIDEO:
                    mediaIntent = new Intent(this, VideoActivity.class);
                    break;
                case POI3D:
                    mediaIntent = new Intent(this, MediaActivity.class);
                    // isOnSpot is only added once a location has arrived; otherwise the extra is
                    // missing.
                    if(_lastPosition != null) {
                        boolean isOnSpot = poi.isUserAround(_lastPosition);
                        mediaIntent.putExtra("isOnSpot", isOnSpot);
                    }
                    break;
            }

            // Start activity.
            if(mediaIntent != null) {
                mediaIntent.putExtra("poi", poi);
                startActivity(mediaIntent);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Compares object identity, so only a repeat of the same Location object is ignored.
        if(_lastPosition != location) {
            // Only registered after a map is current, so gps2bmp has _currentMap.
            Point bmpPosition = gps2bmp(location);
            // Locator is shown only for points inside the map view's unscaled size and hidden
            // otherwise; _lastPos keeps the last point inside.
            if(bmpPosition.x > 0 && bmpPosition.x < _mapView.getWidth() && bmpPosition.y > 0 && bmpPosition.y < _mapView.getHeight()) {
                moveTo(bmpPosition);
                _lastPos = bmpPosition;
                if(_locatorView.getVisibility() != View.VISIBLE) {
                    _locatorView.setVisibility(View.VISIBLE);
                }
            }else {
                if(_locatorView.getVisibility() == View.VISIBLE) {
                    _locatorView.setVisibility(View.GONE);
                }
            }

            // Track event.
            if(_tracker != null) {
                // Every new location is tracked, including points off the map.
                _tracker.track(BaseStat.location(location.getLatitude(), location.getLongitude()));
            }
        }

        // Update last position.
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

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        boolean scaled = false;

        // Spans that did not change produce no zoom step.
        if(detector.getCurrentSpan() != detector.getPreviousSpan()) {
            // Hide any POI.
            if(_bubbleView != null) {
                // A zoom closes any open bubble, which also stops audio.
                cleanup();
            }

            // Compute new scale and ensure it remains in bounds.
            float scaleFactor = _mapView.getScaleX() + ((detector.getCurrentSpan() > detector.getPreviousSpan()) ? MAPSCALESTEP : -MAPSCALESTEP);
            if(scaleFactor < _minMapScale) {
                scaleFactor = _minMapScale;
            }else if(scaleFactor > MAXMAPSCALE) {
                scaleFactor = MAXMAPSCALE;
            }

            // Previous map sizes.
            PointF previousSize = new PointF(_mapView.getScaleX() * _mapView.getWidth(), _mapView.getScaleY() * _mapView.getHeight());

            // Apply zoom.
            _mapView.setScaleX(scaleFactor);
            _mapView.setScaleY(scaleFactor);

            // Update scroll view position.
            Point verifiedOffset = ensureInBounds(new Point((int)(_poisLayout.getScrollX() + ((_mapView.getScaleX() * _mapView.getWidth()) - previousSize.x) / 2), (int)(_poisLayout.getScrollY() + ((_mapView.getScaleY() * _mapView.getHeight()) - previousSize.y) / 2)));
            _poisLayout.scrollTo(verifiedOffset.x, verifiedOffset.y);

            // Update map view.
            if(_poisLayout.getChildCount() > 0) {
                for (int i = 0; i < _poisLayout.getChildCount(); i++) {
                    View subview = _poisLayout.getChildAt(i);
                    if (subview != null) {
                        // Only POI buttons with a valid tag into _poisList are moved.
                        if (subview.getClass() == PulseButton.class && subview.getTag() != null && _poisList != null && (int) subview.getTag() < _poisList.size()) {
                            Poi current = (Poi) _poisList.get((int) subview.getTag());
                            if (current != null) {
                                subview.setX(current.getX() * 2 * _mapView.getScaleX() - (subview.getWidth() / 2.0f));
                                subview.setY(current.getY() * 2 * _mapView.getScaleY() - (subview.getHeight() / 2.0f));
                            }
                        } else if(subview == _locatorView) {
                            _locatorView.setX(_lastPos.x * 2 * _mapView.getScaleX() - (_locatorView.getWidth() / 2.0f));
                            _locatorView.setY(_lastPos.y * 2 * _mapView.getScaleY() - (_locatorView.getHeight() / 2.0f));
                        }
                    }
                }
            }

            // Scale change was requested and processed.
            scaled = true;
        }

        // Returning false when nothing changed lets the detector keep measuring from the earlier
        // span.
        return scaled;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Accepts every pinch so onScale calls follow.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Audio finished: cleanup releases the player, sends the listening stat and clears the
        // selection.
        cleanup();
    }
}
