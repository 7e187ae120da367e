/*
 * Shows a local HTML file in a WebView: either the first subelement file of a media passed in the
 * intent, or a cir's about page when isAbout and cirId are passed instead. A media extra takes
 * precedence over the about extras. With neither, nothing is loaded, and the back button, which
 * finishes the activity, is the only control that acts.
 */
package com.lanrivex.a3d;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lanrivex.a3d.engine.ContentManager;
import com.lanrivex.a3d.engine.CoreData;
import com.lanrivex.a3d.objects.BaseObject;
import com.lanrivex.a3d.objects.Media;
import com.lanrivex.a3d.objects.Subelement;
import com.lanrivex.a3d.views.PulseButton;

import java.io.File;
import java.util.ArrayList;

public class WebviewActivity  extends Activity {	
	private WebView _webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);

		Media media = null;
		boolean isAbout = false;
		// -1 marks that no cir id was given; the about page loads only for a cirId of 0 or more.
		int cirId = -1;
		
		if(getIntent().hasExtra("media")) 
			media = getIntent().getParcelableExtra("media");
		else if(getIntent().hasExtra("isAbout") && getIntent().hasExtra("cirId")){
			isAbout = getIntent().getBooleanExtra("isAbout", false);
			cirId = getIntent().getIntExtra("cirId", -1);
		}
		
		PulseButton backButton = (PulseButton)findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		_webview = (WebView)findViewById(R.id.webview);
			
		if(media != null) {
			// Only the first subelement matching the media's four ids is loaded, read from that
			// subelement's dataPath directory.
			ArrayList<BaseObject> elts = CoreData.shared(this).searchFor("Subelement",
																		 "subelements",
																		 "cirId=" + String.valueOf(media.getCirId()) + " AND mapId=" + String.valueOf(media.getMapId()) + " AND poiId=" + String.valueOf(media.getPoiId()) + " AND medId=" + String.valueOf(media.getUid()),
																		 null);
			if(elts != null && elts.size() > 0) {
				Subelement elt = (Subelement)elts.get(0);
				if(elt != null && elt.getFilename() != null)
					_webview.loadUrl("file://" + elt.dataPath() + File.separator + elt.getFilename());
			}
		} else if(isAbout && cirId >= 0) {
			// The path is the cir's content directory followed by webviews/about.html.
			_webview.loadUrl("file://" + ContentManager.pathPathFor(cirId) + File.separator + "webviews" + File.separator + "about.html");
		}
	}
}
