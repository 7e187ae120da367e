/*
 * Shows the medias of one poi in a grid, plus optional bonus medias, and returns the chosen one to
 * the calling activity. onCreate reads the history ids, the bonus list and the poi from the intent
 * extras. It queries that poi's medias, leaving out the webview type and ordering by uid, and
 * hands all three lists to MediaAdapter. Picking a grid cell or a bonus view ends the activity
 * with RESULT_OK and the media in the result intent, and the bonus path also sets isBonus. The
 * back button finishes without setting a result.
 */
package com.lanrivex.a3d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrivex.a3d.adapters.MediaAdapter;
import com.lanrivex.a3d.engine.CoreData;
import com.lanrivex.a3d.engine.ImageUtils;
import com.lanrivex.a3d.objects.BaseObject;
import com.lanrivex.a3d.objects.Media;
import com.lanrivex.a3d.objects.Poi;
import com.lanrivex.a3d.views.MediaBonusView;
import com.lanrivex.a3d.views.PulseButton;

import java.util.ArrayList;

public class StarMenuActivity extends Activity {
	/**
	 * Stays null without a poi extra; the adapter then receives null, and the grid sizing and
	 * bonus views are skipped.
	 */
	private ArrayList<BaseObject> _mediasList = null;
	private ArrayList<Integer> _historyList = null;
	
	private PulseButton _backButton;
	private GridView _mediasView;

	private View.OnClickListener buttonTouched = new View.OnClickListener() {
		public void onClick(View sender) {
			if(sender == _backButton) {
				finish();
			}
		}
	};
	
	private View.OnClickListener bonusTouched = new View.OnClickListener() {
		public void onClick(View sender) {
			// Only a view whose class is exactly MediaBonusView and that carries a media ends the
			// activity; subclasses fail this check.
			if(sender.getClass() == MediaBonusView.class && ((MediaBonusView)sender).getMedia() != null) {
				Intent endIntent = new Intent();
				if(((MediaBonusView)sender).getMedia() != null)
					endIntent.putExtra("media", ((MediaBonusView)sender).getMedia());
				endIntent.putExtra("isBonus", true);
				setResult(RESULT_OK, endIntent);
				finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.star_menu_activity);
		
		if(getIntent().hasExtra("history"))
			_historyList = getIntent().getIntegerArrayListExtra("history");
		
		ArrayList<Media> bonusList = null;
		if(getIntent().hasExtra("bonus"))
			bonusList = getIntent().getParcelableArrayListExtra("bonus");

		if(getIntent().hasExtra("poi")) {
			Poi poi = getIntent().getParcelableExtra("poi");
			if(poi != null) {
				_mediasList = CoreData.shared(this).searchFor("Media",
															  "medias",
															  "cirId=" + String.valueOf(poi.getCirId()) + " AND mapId=" + String.valueOf(poi.getMapId()) + " AND poiId=" + String.valueOf(poi.getUid()) + " AND type!='webview'",
															  "uid");
			}
		}
		
		ImageView bgView = (ImageView)findViewById(R.id.bgView);
		ImageUtils.shared(this).setImageResource(bgView, R.drawable.bg_game);

		_backButton = (PulseButton)findViewById(R.id.backButton);
		_backButton.setOnClickListener(buttonTouched);
		
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
		_mediasView = (GridView)findViewById(R.id.mediasView);
		_mediasView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past the end of the list are ignored.
				if(_mediasList != null && position < _mediasList.size()) {
					Intent endIntent = new Intent();
					endIntent.putExtra("media", _mediasList.get(position));
					setResult(RESULT_OK, endIntent);
					finish();
				}
			}
		});
		
		_mediasView.setAdapter(new MediaAdapter(this, _mediasList, _historyList, bonusList));

		// update GridView frame height
		if(_mediasList != null && _mediasList.size() > 0) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)_mediasView.getLayoutParams();
			// Rows times cell size, where a cell is the button size plus its margin. Columns are 1
			// when the isIpad string has no text, otherwise 2. Rows round up: 5 medias in 2
			// columns give 3 rows.
			params.height = (int)(Math.ceil(_mediasList.size() / (getString(R.string.isIpad).length() == 0 ? 1f : 2f)) * (getResources().getDimension(R.dimen.buttonSize) + getResources().getDimension(R.dimen.buttonMargin)));
			_mediasView.setLayoutParams(params);
			// Returns the grid to its top after the height change.
			_mediasView.scrollTo(0, 0);
			
			// Bonus views are added after the main layout's existing children, and only when the
			// poi has at least one media.
			if(bonusList != null) {
				for(Media bonus : bonusList) {
					MediaBonusView bonusView = new MediaBonusView(this, bonus);
					bonusView.setOnClickListener(bonusTouched);
					mainLayout.addView(bonusView);
				}
			}
		}
		
	}
}
