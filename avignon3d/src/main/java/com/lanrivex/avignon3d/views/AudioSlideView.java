/*
 * Looks up the media's first audio subelement and all its diapos in the shared database. It then
 * wires a ViewPager and a thumbnail strip to the diapos, and a MediaPlayer to the audio. Thumbnail
 * i, pager page i and _diapos entry i are the same slide, and showSlide keeps the selected
 * thumbnail and the legend in step with the page. While a player exists, progressUpdater moves the
 * slider every 500 ms. cleanup is the only code here that stops that loop and releases the player.
 */
package com.lanrivex.avignon3d.views;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrivex.avignon3d.R;
import com.lanrivex.avignon3d.adapters.SlideAdapter;
import com.lanrivex.avignon3d.engine.ContentManager;
import com.lanrivex.avignon3d.engine.CoreData;
import com.lanrivex.avignon3d.engine.Log;
import com.lanrivex.avignon3d.objects.BaseObject;
import com.lanrivex.avignon3d.objects.Diapo;
import com.lanrivex.avignon3d.objects.Media;
import com.lanrivex.avignon3d.objects.Subelement;

import java.util.ArrayList;

/**
 * Plays a media's audio and shows its diapos, with their thumbnails. A music plays unseen.
 * At the end of the audio, the close button is clicked.
 */
public class AudioSlideView extends RelativeLayout {

	/**
	 * Stays null when no audio row is found or no database is available, and cleanup sets it back
	 * to null.
	 */
	private MediaPlayer _player = null;
	private ArrayList<BaseObject> _diapos = new ArrayList<BaseObject>();
	private ViewPager _slidesView = null;
	private LinearLayout _thumbsView = null;
	private TextView _legendLabel = null;
	private ImageView _playButton = null;
	private SeekBar _progressSlider = null;
	private View _closeButton = null;
	
	
	public AudioSlideView(Context context, Media media) {
		super(context);
		
		inflate(context, R.layout.audio_slide_view, this);
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		_slidesView = (ViewPager) findViewById(R.id.slidesView);
		_thumbsView = (LinearLayout) findViewById(R.id.thumbsView);
		_legendLabel = (TextView) findViewById(R.id.legendLabel);
		_playButton = (ImageView) findViewById(R.id.playButton);
		_progressSlider = (SeekBar) findViewById(R.id.progressSlider);
		_closeButton = findViewById(R.id.closeButton);
		((TextView) findViewById(R.id.titleLabel)).setText(media.getName());
		
		// A music plays in the background and lets touches through.
		if (media.mediaType() == Media.MEDIATYPE.MUSIC)
			setVisibility(INVISIBLE);
		
		Subelement audio = null;
		SQLiteDatabase db = CoreData.shared(null).getDb();
		if (db != null) {
			String[] medId = {String.valueOf(media.getUid())};
			// When several audio subelements exist, only the first row (lowest uid) is used, and
			// no row leaves audio null.
			Cursor rows = db.query(Subelement.TABLENAME, null, "medId=? AND type=?", new String[] {medId[0], "audio"}, null, null, "uid");
			if (rows.moveToFirst()) {
				audio = new Subelement();
				audio.parseRow(rows);
			}
			rows.close();
			
			// Diapos come back in uid order, which fixes the page and thumbnail order.
			rows = db.query(Diapo.TABLENAME, null, "medId=?", medId, null, null, "uid");
			while (rows.moveToNext()) {
				Diapo diapo = new Diapo();
				diapo.parseRow(rows);
				_diapos.add(diapo);
			}
			rows.close();
		}
		
		// Runs even with no diapos, which gives an empty pager and an empty strip.
		setupSlides(context);
		
		if (audio != null) {
			try {
				_player = new MediaPlayer();
				_player.setDataSource(audio.dataPath() + audio.getFilename());
				_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer player) {
						// Hands the end of playback to whatever click listener is set on the close
						// button.
						_closeButton.performClick();
					}
				});
				_player.prepare();
				_player.start();
				// Duration and position are both in milliseconds, so the slider value can go
				// straight to seekTo.
				_progressSlider.setMax(_player.getDuration());
				post(progressUpdater);
			} catch (Exception e) { Log.write("WARNING : AudioSlideView, " + e.getMessage()); }
		}
		
		_playButton.setOnClickListener(new OnClickListener() {
			public void onClick(View sender) {
				if (_player != null) {
					if (_player.isPlaying()) _player.pause();
					else _player.start();
					// The icon shows the new state, pause while playing and play while paused.
					_playButton.setImageResource(_player.isPlaying() ? R.drawable.btn_pause_mini : R.drawable.btn_play_mini);
				}
			}
		});
		
		_progressSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The fromUser check keeps progressUpdater's own setProgress calls from seeking
				// the player.
				if (fromUser && _player != null) _player.seekTo(progress);
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
	}
	
	
	private void setupSlides(Context context) {
		
		_slidesView.setAdapter(new SlideAdapter(context, _diapos));
		_slidesView.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				showSlide(position);
			}
		});
		
		int thumbSize = (int) getResources().getDimension(R.dimen.thumbViewSize);
		for (int i = 0; i < _diapos.size(); i++) {
			Diapo diapo = (Diapo) _diapos.get(i);
			ThumbView thumb = new ThumbView(context, ContentManager.imgPathFor(diapo.getFilename(), diapo.getCirId()));
			// A final copy of i, because the click listener captures it.
			final int position = i;
			thumb.setOnClickListener(new OnClickListener() {
				public void onClick(View sender) {
					_slidesView.setCurrentItem(position);
				}
			});
			_thumbsView.addView(thumb, new LinearLayout.LayoutParams(thumbSize, thumbSize));
		}
		// Highlights the first thumbnail and shows its legend at the start.
		if (_diapos.size() > 0) showSlide(0);
	}
	
	
	private void showSlide(int position) {
		
		for (int i = 0; i < _thumbsView.getChildCount(); i++)
			_thumbsView.getChildAt(i).setSelected(i == position);
		// position must be a valid _diapos index, and the pager and the thumbnails only produce
		// such indexes.
		_legendLabel.setText(((Diapo) _diapos.get(position)).getName());
	}
	
	
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if (_player != null) {
				_progressSlider.setProgress(_player.getCurrentPosition());
				// Reposts itself every 500 ms, and once _player is null the loop ends on its next
				// run.
				postDelayed(this, 500);
			}
		}
	};
	
	
	public View getCloseButton() {
		
		return _closeButton;
	}
	
	
	public void cleanup() {
		
		// Removing the callback first stops the loop before the player goes away.
		removeCallbacks(progressUpdater);
		if (_player != null) {
			_player.release();
			_player = null;
		}
	}
}
