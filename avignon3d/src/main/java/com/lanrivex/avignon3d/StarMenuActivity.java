/*
 * Shows the media attached to one point of interest in a grid and returns the user's pick to the
 * calling activity. onCreate reads three optional intent extras: an integer history list, a list
 * of bonus media and the poi. It loads that poi's media, leaving out webview ones, and hands all
 * three lists to a MediaAdapter. Picking a grid item or a bonus view sets RESULT_OK with the
 * chosen media under "media" and finishes; bonus picks also set "isBonus". The back button
 * finishes without setting a result.
 */
package com.lanrivex.avignon3d;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrivex.avignon3d.adapters.MediaAdapter;
import com.lanrivex.avignon3d.engine.CoreData;
import com.lanrivex.avignon3d.engine.ImageUtils;
import com.lanrivex.avignon3d.objects.BaseObject;
import com.lanrivex.avignon3d.objects.Media;
import com.lanrivex.avignon3d.objects.Poi;
import com.lanrivex.avignon3d.views.MediaBonusView;
import com.lanrivex.avignon3d.views.PulseButton;

import java.util.ArrayList;

/**
 * 
 * List of POI's related medias.
 *
 */
public class StarMenuActivity extends BaseActivity {
	
	/**
	 * Stays null without a poi extra; the adapter and the item handler then receive null.
	 */
	private ArrayList<BaseObject> _mediasList;
	private ArrayList<Integer> _historyList;
	private PulseButton _backButton;
    private GridView _mediasView;

	public StarMenuActivity() {
		super();
		
		_mediasList = null;
		_historyList = null;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.star_menu_activity);
        
        if (getIntent().hasExtra("history")) {
        	_historyList = getIntent().getIntegerArrayListExtra("history");
        }
        
        ArrayList<Media> bonusList = null;	// Bonus media(s)
        if (getIntent().hasExtra("bonus")) {
        	bonusList = getIntent().getParcelableArrayListExtra("bonus");
        }
        
        if (getIntent().hasExtra("poi")) {
        	Poi poi = getIntent().getParcelableExtra("poi");
        	if (poi != null) {
        		// The query matches the poi's cirId, mapId and uid and drops media whose type is
        		// 'webview'.
        		_mediasList = CoreData.shared(this).searchFor(
        				"Media", "medias", 
        				"cirId=" + String.valueOf(poi.getCirId()) +
        				" AND mapId=" + String.valueOf(poi.getMapId()) +
        				" AND poiId=" + String.valueOf(poi.getUid()) +
        				" AND type!='webview'", 
        				"uid");
        	}
        }
		
        ImageView bgView = (ImageView) findViewById(R.id.bgView);
    	ImageUtils.shared(this).setImageResource(bgView, R.drawable.bg_game);
    	
        _backButton = (PulseButton) findViewById(R.id.backButton);
		_backButton.setOnClickListener(buttonTouched);
		
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		
        _mediasView = (GridView) findViewById(R.id.mediasView);
        _mediasView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                    android.view.View v, int position, long id) {
                // The position is checked against the list, so a click with no matching media does
                // nothing.
                if (_mediasList != null && position < _mediasList.size()) {
                	Intent endIntent = new Intent();
                	
            		endIntent.putExtra("media", _mediasList.get(position));
                	
                	setResult(RESULT_OK, endIntent);
                	StarMenuActivity.this.finish();
                }
            }
        });
        _mediasView.setAdapter(new MediaAdapter(this, _mediasList, _historyList, bonusList));
        
        // Gives the grid a fixed height with room for every row. With 5 media in two columns that
        // is ceil(2.5) = 3 rows of buttonSize plus buttonMargin. The column count is 1 when the
        // isIpad string is empty and 2 otherwise.
        if (_mediasList != null && _mediasList.size() > 0) {
        	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _mediasView.getLayoutParams();
        	params.height = (int) (Math.ceil(_mediasList.size() / (getString(R.string.isIpad).length() == 0 ? 1f : 2f)) * (getResources().getDimension(R.dimen.buttonSize) + getResources().getDimension(R.dimen.buttonMargin)));
        	_mediasView.setLayoutParams(params);
        	_mediasView.scrollTo(0, 0);
        	
        	// Bonus views are appended to the end of the main layout, but only when the poi has
        	// media of its own.
        	if (bonusList != null) {
        		for (Media bonus : bonusList) {
        			MediaBonusView bonusView = new MediaBonusView(this, bonus);
        			bonusView.setOnClickListener(bonusTouched);
        			mainLayout.addView(bonusView);
        		}
        	}
        }
    }

    private View.OnClickListener buttonTouched = new View.OnClickListener() {
        public void onClick(View sender) {
			if (sender == _backButton) {
    			StarMenuActivity.this.finish();
			}
        }
    };
    
    private View.OnClickListener bonusTouched = new View.OnClickListener() {
        public void onClick(View sender) {
        	// The exact class comparison handles only MediaBonusView itself, not subclasses, and
        	// nothing happens when the view carries no media.
        	if (sender.getClass() == MediaBonusView.class) {
        		if (((MediaBonusView) sender).getMedia() != null) {
        			Intent endIntent = new Intent();
        			
        			if (((MediaBonusView) sender).getMedia() != null) {
        				endIntent.putExtra("media", ((MediaBonusView) sender).getMedia());
        			}
        			
    				endIntent.putExtra("isBonus", true);
    				
        			setResult(RESULT_OK, endIntent);
        			StarMenuActivity.this.finish();
        		}
        	}
        }
    };
}
