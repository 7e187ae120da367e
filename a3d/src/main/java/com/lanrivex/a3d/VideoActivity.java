/*
 * Plays one video chosen by a "poi" or "media" intent extra. The matching Subelement rows are
 * fetched from the database, and the first row's file is played from its circuit's videos folder.
 * Once the video is prepared, the slider maximum becomes the duration in milliseconds and playback
 * starts through the play button's handler, which also swaps the icon. startPlayProgressUpdater
 * then copies the position into the slider every 500 ms, and dragging the slider seeks. Tapping
 * the video fades the back button and controls in or out, and the back button or the end of the
 * video closes the activity.
 */
package com.lanrivex.a3d;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.lanrivex.a3d.engine.ContentManager;
import com.lanrivex.a3d.engine.CoreData;
import com.lanrivex.a3d.engine.Log;
import com.lanrivex.a3d.objects.BaseObject;
import com.lanrivex.a3d.objects.Media;
import com.lanrivex.a3d.objects.Poi;
import com.lanrivex.a3d.objects.Subelement;
import com.lanrivex.a3d.views.PulseButton;

import java.util.ArrayList;

/**
 * Acts as the video view's completion listener, but it is only registered when a subelement with a
 * filename was found.
 */
public class VideoActivity extends Activity implements MediaPlayer.OnCompletionListener {
	private PulseButton _backButton, _playButton;
	private RelativeLayout _controlsLayout;
	private VideoView _videoView;	
	private SeekBar _progressSlider;
	
	private View.OnClickListener updateControlsVisibility = new View.OnClickListener() {
		public void onClick(View sender) {
			// Toggle: only a fully hidden layout is shown again; any other alpha, even mid-fade,
			// goes to 0.
			float alpha = _controlsLayout.getAlpha() == 0.0f ? 1.0f : 0.0f;
			AnimatorSet alphaAnim = new AnimatorSet();
			alphaAnim.setDuration(200);
			alphaAnim.playTogether(ObjectAnimator.ofFloat(_backButton, "alpha", new float[] { _backButton.getAlpha(), alpha }),
								   ObjectAnimator.ofFloat(_controlsLayout, "alpha", new float[] { _controlsLayout.getAlpha(), alpha }));
			alphaAnim.start();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_activity);
		
		ArrayList<BaseObject> elts = null;
		
		if(getIntent().hasExtra("poi")) {
			Poi poi = getIntent().getParcelableExtra("poi");
			// medId=0 selects the poi's own subelements rather than a media's; with cirId 3, mapId
			// 1 and uid 7 the predicate reads cirId=3 AND mapId=1 AND poiId=7 AND medId=0.
			if(poi != null)
				elts = CoreData.shared(this).searchFor("Subelement",
													   "subelements",
													   "cirId=" + String.valueOf(poi.getCirId()) + " AND mapId=" + String.valueOf(poi.getMapId()) + " AND poiId=" + String.valueOf(poi.getUid()) + " AND medId=0",
													   null);
		}
		// When both extras are present, the media lookup replaces the poi result.
		if(getIntent().hasExtra("media")) {
			Media media = getIntent().getParcelableExtra("media");
			if(media != null)
				elts = CoreData.shared(this).searchFor("Subelement",
													   "subelements",
													   "cirId=" + String.valueOf(media.getCirId()) + " AND mapId=" + String.valueOf(media.getMapId()) + " AND poiId=" + String.valueOf(media.getPoiId()) + " AND medId=" + String.valueOf(media.getUid()),
													   null);
		}
		
		
		_backButton = (PulseButton)findViewById(R.id.backButton);
		_backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		_controlsLayout = (RelativeLayout)findViewById(R.id.controlsLayout);
		
		_videoView = (VideoView)findViewById(R.id.videoView);
		_videoView.setOnClickListener(updateControlsVisibility);
		
		_playButton = (PulseButton)findViewById(R.id.playButton);
		_playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View sender) {
				// A video that is playing but cannot pause matches neither branch, so the click
				// then does nothing.
				if(_videoView != null && _videoView.isPlaying() && _videoView.canPause()){
					_videoView.pause();
					_playButton.setBackgroundResource(R.drawable.btn_play_mini);
				} else if(_videoView != null && !_videoView.isPlaying()){
					// startPlayProgressUpdater starts playback itself before polling, so no
					// separate start call is needed here.
					startPlayProgressUpdater();
					_playButton.setBackgroundResource(R.drawable.btn_pause_mini);
				}
			}
		});
		
		_progressSlider = (SeekBar)findViewById(R.id.progressSlider);
		_progressSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// not used
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(_videoView != null) {
					// Playback is paused during the seek and resumed afterwards only if it was
					// running before.
					boolean isPlaying = _videoView.isPlaying();
					if(isPlaying) 
						_videoView.pause();
					// Progress is in milliseconds, since the slider maximum is set to the video
					// duration.
					_videoView.seekTo(seekBar.getProgress());
					if(isPlaying) 
						startPlayProgressUpdater();
					else {
						// Not playing, so the play button handler starts playback and switches the
						// icon to pause.
						_playButton.performClick();
					}
				}
			}
		});
		
		// Without a matching row or filename no path or listeners are set, so nothing ever plays
		// and the slider stays at zero.
		if(elts != null && elts.size() > 0) {
			// Only the first matching row is played; any further rows are ignored.
			Subelement elt = (Subelement)elts.get(0);
			if(elt != null && elt.getFilename() != null) {
				_videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						_progressSlider.setMax(mp.getDuration());
						// Autoplay once prepared, through the button handler so the icon and
						// progress polling start together.
						_playButton.performClick();
					}
				});
				// The system MediaController is attached in addition to the custom play button and
				// slider.
				_videoView.setMediaController(new MediaController(this));
				_videoView.setVideoPath(ContentManager.videosPathFor(elt.getFilename(), elt.getCirId()));
				_videoView.setOnCompletionListener(this);
			}
		}
	}
	
	/**
	 * Starts playback if needed, then polls every 500 ms. Each tick re-arms itself only while
	 * playing, so pausing ends the chain.
	 */
	private void startPlayProgressUpdater() {
		if(_videoView != null && !_videoView.isPlaying()) 
			_videoView.start();
		_videoView.postDelayed(new Runnable() {
			public void run() {
				try{
					if(_videoView != null && _videoView.isPlaying()) {
						// Both the slider maximum and the position are in milliseconds, so the
						// position is copied without scaling.
						_progressSlider.setProgress(_videoView.getCurrentPosition());
						startPlayProgressUpdater();
					}
				} catch (Exception e){
					// A failure is only logged; since no new tick is posted, progress polling
					// stops until the next start.
					Log.write("ERROR : VideoActivity.startPlayProgressUpdater, " + e.getMessage());
				}
			}
		}, 500);
	}


	@Override
	public void onCompletion(MediaPlayer mp) {
		// The activity closes as soon as the video ends.
		finish();
	}
}
