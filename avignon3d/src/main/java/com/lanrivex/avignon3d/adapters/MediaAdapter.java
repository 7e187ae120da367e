/*
 * Feeds a list view with one row per media: a round white icon background, an icon drawable looked
 * up by name, and the media name. The name is green when its uid is in the history list and white
 * otherwise. The lists are held by reference rather than copied. Every item is cast to Media in
 * getItemId and getView, so the BaseObject list must contain only Media instances.
 */
package com.lanrivex.avignon3d.adapters;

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

import com.lanrivex.avignon3d.R;
import com.lanrivex.avignon3d.engine.ViewUtils;
import com.lanrivex.avignon3d.objects.BaseObject;
import com.lanrivex.avignon3d.objects.Media;
import com.lanrivex.avignon3d.views.AppTextView;

import java.util.ArrayList;

public class MediaAdapter extends BaseAdapter
{
	/*
	 * Members
	 */
	private Context _context = null;
	private ArrayList<BaseObject> _mediasList = null;
	/**
	 * Uids of medias already seen. A matching uid turns that row's title green.
	 */
	private ArrayList<Integer> _historyList = null;
	private ArrayList<Media> _bonusList = null;
	private LayoutInflater _inflater = null;

	/*
	 * Constructor
	 */
	public MediaAdapter(Context context, ArrayList<BaseObject> mediasList, ArrayList<Integer> historyList, ArrayList<Media> bonusList)
	{
		_context = context;
		_mediasList = mediasList;
		_historyList = historyList;
		_bonusList = bonusList;

		_inflater = LayoutInflater.from(context);
	}

	/*
	 * Custom methods
	 */
	private int listSize()
	{
		// Only the media list counts toward the size, so a null list gives an empty adapter.
		int nb = 0;

		if (_mediasList != null) nb += _mediasList.size();

		return nb;
	}

	/*
	 * Override methods
	 */
	@Override
	public int getCount()
	{
		return listSize();
	}

	@Override
	public Object getItem(int position)
	{
		Object obj = null;
		// A position past the end, or a null list, yields null instead of throwing.
		if (_mediasList != null && position < _mediasList.size()) obj = _mediasList.get(position);

		return obj;
	}

	@Override
	public long getItemId(int position)
	{
		long id = 0;
		// An out-of-range position yields id 0, and an element that is not a Media throws
		// ClassCastException.
		if (_mediasList != null && position < _mediasList.size()) id = ((Media) _mediasList.get(position)).getUid();

		return id;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LinearLayout cell = null;
		// The rounded background is applied only when a cell is freshly inflated. A recycled cell
		// already carries it, so it is not rebuilt on every bind.
		if (convertView == null && _inflater != null)
		{
			// Initialize cell
			cell = (LinearLayout) _inflater.inflate(R.layout.media_cell, parent, false);

			// Set rounded corners for background
			RelativeLayout iconBgView = (RelativeLayout) cell.findViewById(R.id.iconBgView);
			// The radius is half the button size, which turns the square background into a circle;
			// a 48 px button gives a 24 px radius.
			ViewUtils.setRoundedCorners(iconBgView, _context, new Point((int) _context.getResources().getDimension(R.dimen.buttonSize),
					(int) _context.getResources().getDimension(R.dimen.buttonSize)), (int) _context.getResources().getDimension(R.dimen.buttonSize) / 2.0f,
					Color.WHITE);
		}
		else
		{
			cell = (LinearLayout) convertView;
		}

		// Parse data
		ImageView iconView = (ImageView) cell.findViewById(R.id.iconView);
		AppTextView titleLabel = (AppTextView) cell.findViewById(R.id.titleLabel);

		if (_mediasList != null && position < _mediasList.size() && _context != null)
		{
			Media med = (Media) _mediasList.get(position);
			if (med != null)
			{
				// getIdentifier returns 0 when no drawable in this package has the name produced
				// by iconName(false).
				iconView.setImageResource(_context.getResources().getIdentifier(med.iconName(false), "drawable", _context.getPackageName()));

				titleLabel.setText(med.getName());
				if (_historyList != null && _historyList.contains(med.getUid()))
				{
					// The color is set in both branches because a recycled cell keeps the previous
					// row's color.
					titleLabel.setTextColor(_context.getResources().getColor(R.color.green));
				}
				else
				{
					titleLabel.setTextColor(Color.WHITE);
				}
			}
		}

		return cell;
	}
}
