package com.lanrivex.avignon3d;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lanrivex.avignon3d.engine.ContentManager;
import com.lanrivex.avignon3d.engine.CoreData;
import com.lanrivex.avignon3d.objects.BaseObject;
import com.lanrivex.avignon3d.objects.Media;
import com.lanrivex.avignon3d.objects.Subelement;
import com.lanrivex.avignon3d.views.PulseButton;

import java.io.File;
import java.util.ArrayList;

public class WebviewActivity extends BaseActivity
{
	/*
	 * Members
	 */
	private WebView _webview;

	/*
	 * Override methods
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);

		// Parse media or about boolean/cir uid
		Media med = null;
		boolean about = false;
		// -1 stands for no circuit, and the about branch below requires cirId >= 0, so a missing
		// or negative id leaves the page blank.
		int cirId = -1;
		if (getIntent().hasExtra("media"))
		{
			med = getIntent().getParcelableExtra("media");
		}
		else if (getIntent().hasExtra("isAbout") && getIntent().hasExtra("cirId"))
		{
			about = getIntent().getBooleanExtra("isAbout", false);
			cirId = getIntent().getIntExtra("cirId", -1);
		}

		// Parse layout
		PulseButton backButton = (PulseButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		_webview = (WebView) findViewById(R.id.webview);

		// Load webviews
		if (med != null)
		{
			// Search subelement
			ArrayList<BaseObject> list = CoreData.shared(this).searchFor("Subelement", "subelements", "cirId=" + String.valueOf(med.getCirId())
					+ " AND mapId=" + String.valueOf(med.getMapId()) + " AND poiId=" + String.valueOf(med.getPoiId())
					+ " AND medId=" + String.valueOf(med.getUid()), null);
			// searchFor returns an empty list when the query fails, so this size check is what
			// skips loading. Only the first matching row is used, and with no match the WebView
			// stays empty.
			if (list != null && list.size() > 0)
			{
				// Display URL
				Subelement sub = (Subelement) list.get(0);
				if (sub != null && sub.getFilename() != null)
				{
					_webview.loadUrl("file://" + sub.dataPath() + File.separator + sub.getFilename());
				}
			}
		}
		else if (about == true && cirId >= 0)
		{
			// Display about
			_webview.loadUrl("file://" + ContentManager.pathPathFor(cirId) + File.separator + "webviews" + File.separator + "about.html");
		}
	}
}
