/*
 * Supplies list cells for a list of media objects. getView inflates or recycles a media_cell
 * layout and shows the drawable named by the media's icon name along with the media's name. The
 * name is green when the media's uid is in the history list and white otherwise. getCount, getItem
 * and getItemId all read the same media list. They fall back to zero or null when that list is
 * null or the position is out of range.
 */
package com.lanrivex.a3d.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanrivex.a3d.R;
import com.lanrivex.a3d.engine.ViewUtils;
import com.lanrivex.a3d.objects.BaseObject;
import com.lanrivex.a3d.objects.Media;
import com.lanrivex.a3d.views.AppTextView;

import java.util.ArrayList;

public class MediaAdapter extends BaseAdapter {

	
	private Context 			_context 		= null;
	private ArrayList<BaseObject> _mediasList  	= null;
	private ArrayList<Integer> _historyList = null;
	private ArrayList<Media> _bonusList = null;
	private LayoutInflater 		_inflater 		= null;
	
	
	public MediaAdapter(Context context, ArrayList<BaseObject> medias, ArrayList<Integer> history, ArrayList<Media> bonus) {
	
		_context 		= context;
		_mediasList  	= medias;
		_historyList = history;
		_bonusList = bonus;
		_inflater 		= LayoutInflater.from(context);
	}
	
	
	private int listSize() {
		int size = 0;
		
		if (_mediasList != null) 
			size += _mediasList.size();
		return size;
	}
	
	
	@Override
	public int getCount() {
		return listSize();
	}

	
	@Override
	public Object getItem(int position) {
		return (_mediasList != null && position < _mediasList.size() ? _mediasList.get(position) : null);
	}

	
	@Override
	public long getItemId(int position) {
		// Items are cast to Media here and in getView, so the list given to the constructor must
		// hold Media objects.
		return (_mediasList != null && position < _mediasList.size() ? ((Media)_mediasList.get(position)).getUid() : 0);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout v = null;
	    
		
		// layout creation or reuse
	    if (convertView == null && _inflater != null) {
	    	
	        v = (LinearLayout) _inflater.inflate(R.layout.media_cell, parent, false);
	        
	        RelativeLayout iconBgView = (RelativeLayout)v.findViewById(R.id.iconBgView);
			// Only freshly inflated cells get this background, because recycled cells already
			// carry it. It is a white square buttonSize on each side with a corner radius of half
			// that size, so 48 by 48 with radius 24 draws a circle.
			ViewUtils.setRoundedCorners(iconBgView, _context, new Point((int)_context.getResources().getDimension(R.dimen.buttonSize), (int)_context.getResources().getDimension(R.dimen.buttonSize)), ((int)_context.getResources().getDimension(R.dimen.buttonSize)/2f), Color.WHITE);
	    
	    } else {
	    	
	        v = (LinearLayout) convertView;
	    }
	    
	    
	    ImageView iconView = (ImageView)v.findViewById(R.id.iconView);
	    AppTextView titleLabel = (AppTextView)v.findViewById(R.id.titleLabel);
	    
	    if (_mediasList != null && position < _mediasList.size() && _context != null) {
	    	Media media = (Media)_mediasList.get(position);
	    	if (media != null) {
	    		// getIdentifier resolves the drawable by name at run time and returns 0 when no
	    		// drawable of that name exists.
	    		int resId = _context.getResources().getIdentifier(media.iconName(false), "drawable", _context.getPackageName());
				iconView.setImageResource(resId);

	    		titleLabel.setText(media.getName());
	    		
	    		// The colour is set in both branches because a recycled cell may still show the
	    		// colour of the media it displayed before.
	    		if (_historyList != null && _historyList.contains(media.getUid()))
	    			titleLabel.setTextColor(_context.getResources().getColor(R.color.green));
	    		else 
	    			titleLabel.setTextColor(Color.WHITE);
	    	}
	    }
	    return v;
	} 
}
