package com.lanrivex.avignon3d.views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivex.avignon3d.R;

/**
 * Bubble naming the hotspot under the sight. It sizes itself, so it is added without params.
 */
public class BubbleView extends RelativeLayout {

	public BubbleView(Context context, String title) {
		super(context);
		
		inflate(context, R.layout.bubble_view, this);
		((TextView) findViewById(R.id.titleLabel)).setText(title);
		
		setLayoutParams(new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.bubbleWidth), (int) getResources().getDimension(R.dimen.bubbleHeight)));
	}
}
