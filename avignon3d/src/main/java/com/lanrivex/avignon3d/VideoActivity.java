/*
 * Plays the video attached to a poi or a media, with a play/pause button, a seek slider and
 * controls toggled by touch, and finishes when playback ends. onCreate takes the entity from the
 * intent, looks up its subelements and sets the first one's file path on the VideoView. Once the
 * player is prepared, the slider's max becomes the duration. A simulated play click then starts
 * playback through startPlayProgressUpdater, which moves the slider every 500 ms while the video
 * plays. onStop reports the time on screen as a poi or a media stat, depending on the entity's
 * class.
 */
package com.lanrivex.avignon3d;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.lanrivex.avignon3d.engine.ContentManager;
import com.lanrivex.avignon3d.engine.CoreData;
import com.lanrivex.avignon3d.engine.IzzyStatsTracker;
import com.lanrivex.avignon3d.engine.Log;
import com.lanrivex.avignon3d.objects.BaseObject;
import com.lanrivex.avignon3d.objects.BaseStat;
import com.lanrivex.avignon3d.objects.Media;
import com.lanrivex.avignon3d.objects.Poi;
import com.lanrivex.avignon3d.objects.Subelement;
import com.lanrivex.avignon3d.views.PulseButton;

import java.util.ArrayList;

/**
 * 
 * Display a video with ready-to-use controls (play/pause, progression slider).
 *
 */
public class VideoActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {
	
	private VideoView _videoView;
	private PulseButton _playButton;
	private RelativeLayout _controlsLayout;
	private SeekBar _progressSlider;
	/**
	 * Holds either a Poi or a Media, depending on which intent extra was read; onStop and the
	 * queries rely on its exact class.
	 */
	private BaseObject _entity;
	private PulseButton _backButton;
	
	public VideoActivity() {
		super();
		
		_entity = null;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity);
		
        ArrayList<BaseObject> elts = null;
        
		if (getIntent().hasExtra("poi")) {
			_entity = getIntent().getParcelableExtra("poi");
			
			if (_entity != null) {
				elts = CoreData.shared(this).searchFor(
        				"Subelement", "subelements", 
        				"cirId=" + String.valueOf(((Poi) _entity).getCirId()) +
        				" AND mapId=" + String.valueOf(((Poi) _entity).getMapId()) +
        				" AND poiId=" + String.valueOf(((Poi) _entity).getUid()) +
        				" AND medId=0", 
        				null
        				);
			}
		}
		
		// This extra is read after the poi extra, so a media wins when both are present. Its query
		// uses the media's uid as medId, whereas the poi query requires medId=0.
		if (getIntent().hasExtra("media")) {
			_entity = getIntent().getParcelableExtra("media");
			if (_entity != null) {
				elts = CoreData.shared(this).searchFor(
        				"Subelement", "subelements", 
        				"cirId=" + String.valueOf(((Media) _entity).getCirId()) +
        				" AND mapId=" + String.valueOf(((Media) _entity).getMapId()) +
        				" AND poiId=" + String.valueOf(((Media) _entity).getPoiId()) +
        				" AND medId=" + String.valueOf(((Media) _entity).getUid()), 
        				null
        				);
			}
		}
        
        _backButton = (PulseButton) findViewById(R.id.backButton);
        _backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VideoActivity.this.finish();
			}
		});
        
        _controlsLayout = (RelativeLayout) findViewById(R.id.controlsLayout);
        
        _videoView = (VideoView) findViewById(R.id.videoView);
        _videoView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch on the video is consumed, but only a press toggles the controls.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					updateControlsVisibility();
				}
				
				return true;
			}
		});
        
        _playButton = (PulseButton) findViewById(R.id.playButton);
        _playButton.setOnClickListener(new View.OnClickListener() {
			
        	public void onClick(View sender) {
        		// Pauses only if the player allows it. When the video is stopped, playback resumes
        		// with progress updates and the icon switches to pause.
        		if (_videoView != null && _videoView.isPlaying() && _videoView.canPause()) {
        			_videoView.pause();
        			_playButton.setBackgroundResource(R.drawable.btn_play_mini);
        		} else if (_videoView != null && !_videoView.isPlaying()) {
        			startPlayProgressUpdater();
        			_playButton.setBackgroundResource(R.drawable.btn_pause_mini);
        		}
        	}
		});
        
        _progressSlider = (SeekBar) findViewById(R.id.progressSlider);
        _progressSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The player is paused around the seek and restarted afterwards. The slider's
				// progress is in milliseconds, because its max is the duration.
				if (_videoView != null) {
					boolean isPlaying = _videoView.isPlaying();
					
					if (isPlaying) {
						_videoView.pause();
					}
					
					_videoView.seekTo(seekBar.getProgress());
					
					if (isPlaying) {
						startPlayProgressUpdater();
					} else {
						// Seeking while paused goes through performClick, which starts playback
						// and switches the icon.
						_playButton.performClick();
					}
				}
			}
		});
        
        // Without a subelement or a file name, no path is set, so the prepared callback and the
        // completion listener are not installed here.
        if (elts != null && elts.size() > 0) {
        	Subelement elt = (Subelement) elts.get(0);
        	
        	if (elt != null && elt.getFilename() != null) {
        		_videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	                public void onPrepared(MediaPlayer mp) {
	                    // The duration is in milliseconds, which matches the getCurrentPosition
	                    // values used to move the slider.
	                    _progressSlider.setMax(mp.getDuration());
	                    _playButton.performClick();
	                }
        		});
        		
        		_videoView.setMediaController(new MediaController(this));
        		_videoView.setVideoPath(ContentManager.videosPathFor(elt.getFilename(), elt.getCirId()));
        		
        		_videoView.setOnCompletionListener(this);
        	}
        }
	}
	
	@Override
	protected void onStop() {
	
		super.onStop();
	
		IzzyStatsTracker tracker = IzzyStatsTracker.shared();
		
		// Stats are sent only when the entity's name is present, and for a media only when its
		// type is present too.
		if (tracker != null && _entity != null) {
			if (_entity.getClass() == Poi.class && ((Poi) _entity).getName() != null) {
				tracker.track(
						BaseStat.poi(
								String.valueOf(((Poi) _entity).getUid()), 
								((Poi) _entity).getName(), 
								_screenStartDate, 
								IzzyStatsTracker.currentTs()));
			} else if (_entity.getClass() == Media.class && ((Media) _entity).getName() != null && ((Media) _entity).getType() != null) {
				tracker.track(
						BaseStat.media(
								String.valueOf(((Media) _entity).getUid()), 
								((Media) _entity).getName(), 
								((Media) _entity).getType(), 
								String.valueOf(((Media) _entity).getPoiId()), 
								_screenStartDate, 
								IzzyStatsTracker.currentTs()));
			}
		}
	}
	
	/**
	 * Toggle controls visibility.
	 */
	private void updateControlsVisibility() {
		// Fades the back button and the controls in when they are fully hidden and out otherwise,
		// starting from their current alpha so an interrupted fade carries on.
		float alpha = 0;
		
		if (_controlsLayout.getAlpha() == 0) {
			alpha = 1;
		}
		
		AnimatorSet alphaAnim = new AnimatorSet();
		alphaAnim.setDuration(200);
		alphaAnim.playTogether(
				ObjectAnimator.ofFloat(_backButton, "alpha", _backButton.getAlpha(), alpha),
				ObjectAnimator.ofFloat(_controlsLayout, "alpha", _controlsLayout.getAlpha(), alpha)
				);
		alphaAnim.start();
	}
	
	/**
	 * Start the video play (and the progression slider refresh).
	 */
	private void startPlayProgressUpdater() {
		// Starts the player if needed, then schedules a tick 500 ms later. Each tick moves the
		// slider and calls this method again, so the chain ends on the first tick after playback
		// stops.
		if (_videoView != null && !_videoView.isPlaying()) {
			_videoView.start();
		}

		_videoView.postDelayed(new Runnable() {
            public void run() {
            	try {
	                if (_videoView != null && _videoView.isPlaying()) {
	                	_progressSlider.setProgress(_videoView.getCurrentPosition());
	                	startPlayProgressUpdater();
	            	}
            	} catch(Exception ex) {
            		Log.write("ERROR : VideoActivity.startPlayProgressUpdater, " + ex.getMessage());
            	}
            }
        }, 500);
    }

	/**
	 * Closes the screen as soon as the video reaches its end.
	 */
	public void onCompletion(MediaPlayer mp) {
		finish();
	}
}
