/*
 * Home screen that lists the circuits by language and opens or downloads the chosen one. On
 * creation it wipes stored content after an app update. It then fetches the remote list on a
 * worker thread, or uses the bundled asset list when there is no connection, and passes the result
 * to refreshList on the UI thread. refreshList stores new circuits, builds one button per stored
 * circuit and selects the first. buttonTouched either opens the selected circuit or runs a
 * DownloadManager, whose progress and finish callbacks drive the download panel.
 */
package com.lanrivex.a3d;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrivex.a3d.engine.Config;
import com.lanrivex.a3d.engine.ContentManager;
import com.lanrivex.a3d.engine.CoreData;
import com.lanrivex.a3d.engine.DownloadManager;
import com.lanrivex.a3d.engine.Log;
import com.lanrivex.a3d.engine.XMLCircuitsParser;
import com.lanrivex.a3d.listeners.DownloadManagerListener;
import com.lanrivex.a3d.objects.BaseObject;
import com.lanrivex.a3d.objects.Circuit;
import com.lanrivex.a3d.views.AppButton;
import com.lanrivex.a3d.views.AppTextView;
import com.lanrivex.a3d.views.BorderButton;
import com.lanrivex.a3d.views.MeasureLinearLayout;
import com.lanrivex.a3d.views.PulseButton;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HomeActivity extends Activity implements DownloadManagerListener {	
	
	private MeasureLinearLayout _langsView;
	private View _indicatorView;
	private BorderButton _startButton;
	private RelativeLayout _downloadView;
	private PulseButton _cancelButton;
	private TextView _downloadLabel;
	private LinearLayout _progressBgView;
	private View _progressView;
	
	/**
	 * Circuits read back from the database; each language button's tag is its index into this
	 * list.
	 */
	private ArrayList<BaseObject> _pathsList = null;
	/**
	 * The selected circuit; null until pathSelected runs, and reset to null by every refreshList.
	 */
	private Circuit _currentPath = null;
	/**
	 * Set only while a download runs; the cancel branch detaches its listener and drops it.
	 */
	private DownloadManager _dlManager = null;
	/**
	 * True for two seconds after a first back press; a second press inside that window closes the
	 * activity.
	 */
	private boolean _isWaitingForExit = false;
	
	// Lifecycle

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		
		// Sets up the shared database access and the content data folder before the cleanup below
		// reads them.
		CoreData.shared(this);
		ContentManager.initDataPath(this);
		
		// Clean up on update
		SharedPreferences appPrefs = Config.prefs(this);
		if(appPrefs != null) {
			try {
				// getPackageInfo can throw; the catch below logs it and skips the cleanup.
				int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				// The stored code defaults to 0, so a first install also counts as an update and
				// runs the wipe on empty data.
				int appVersion = appPrefs.getInt("versionCode", 0);
				if(versionCode != appVersion) {
					SharedPreferences.Editor editor = appPrefs.edit();
					editor.putInt("versionCode", versionCode);
					editor.apply();
					// With reload on, the downloaded files and every content table are cleared,
					// the circuits rows included, so the new release's list is loaded afresh.
					if(ContentManager.shouldReloadContent()) {
						File contentFolder = new File(ContentManager.dataPath());
						if(contentFolder.exists()) ContentManager.deleteDirectory(contentFolder);
						
						SQLiteDatabase db = CoreData.shared(this).getDb();
						if(db != null) {
							db.execSQL("DELETE FROM circuits;");
							db.execSQL("DELETE FROM diapos;");
							db.execSQL("DELETE FROM pois;");
							db.execSQL("DELETE FROM maps;");
							db.execSQL("DELETE FROM subelements;");
							db.execSQL("DELETE FROM cubefaces;");
							db.execSQL("DELETE FROM medias;");
							db.execSQL("DELETE FROM markers;");
							db.execSQL("DELETE FROM games;");
							db.execSQL("DELETE FROM pairs;");
							db.execSQL("DELETE FROM settings;");
						}
					}
				}
			} catch (Exception e) { Log.write("WARNING : HomeActivity, " + e.getMessage()); }
		}
		
		_langsView = (MeasureLinearLayout)findViewById(R.id.langsView);
		_indicatorView = findViewById(R.id.indicatorView);
		
		_startButton = (BorderButton)findViewById(R.id.startButton);
		_startButton.setOnClickListener(buttonTouched);
		
		_downloadView = (RelativeLayout)findViewById(R.id.downloadView);
		_cancelButton = (PulseButton)findViewById(R.id.cancelButton);
		_cancelButton.setOnClickListener(buttonTouched);
		_downloadLabel = (TextView)findViewById(R.id.downloadLabel);
		_progressBgView = (LinearLayout)findViewById(R.id.progressBgView);
		_progressView = findViewById(R.id.progressView);
		
		// Network work and parsing stay off the UI thread; every outcome ends in refreshList on
		// the UI thread, where null means the bundled list is used.
		if(Config.hasInternet(this)) new Thread(new Runnable() {
			@Override
			public void run() {
				String listXml = Config.getHttpData(HomeActivity.this, Config.serverAddress() + "list.xml");
				if (listXml != null) {
					try { 
						// Initialize the SAX classes
						SAXParserFactory spf = SAXParserFactory.newInstance();
						spf.setNamespaceAware(true);
						SAXParser sp = spf.newSAXParser();
						XMLReader xr = sp.getXMLReader();		
						// Never resolve external entities from the downloaded list
						xr.setEntityResolver(new EntityResolver() {
							@Override
							public InputSource resolveEntity(String publicId, String systemId) {
								return new InputSource(new StringReader(""));
							}
						});
						final XMLCircuitsParser handler = new XMLCircuitsParser();
						xr.setContentHandler(handler);
						xr.parse(new InputSource(new StringReader(listXml)));
						runOnUiThread(new Runnable() {
							@Override
							public void run() { refreshList(handler.getObjectsList()); }
						});
					}
					catch (Exception e) { // Error Catchers
						runOnUiThread(new Runnable() {
							@Override
							public void run() { refreshList(null); }
						});
						Log.write("WARNING : HomeActivity, " + e.toString() + ", " + e.getLocalizedMessage());
					}
				}
				// A failed download falls back to the bundled assets list too.
				else runOnUiThread(new Runnable() {
					@Override
					public void run() { refreshList(null); }
				});
			}
		}).start();
		else refreshList(null);
	}
	
	// List methods
	
	private void refreshList(ArrayList<Circuit> pathsList) {
		// Null from a failed download or parse falls back to list.xml in the assets; if that fails
		// too, only circuits already in the database are shown.
		if(pathsList == null) pathsList = loadLocalList();
		if(pathsList != null) {
			for(Circuit path : pathsList) {
				// A stored circuit is kept as it is, and a newer version is only logged; unknown
				// circuits are written to the database.
				Circuit dbPath = Circuit.loadById(path.getUid());
				if(dbPath != null) {
					if(path.getVersion() > dbPath.getVersion()) Log.write("update available");
				}
				else path.reflectToDb(true);
			}
		}
		_langsView.removeAllViews();
		_currentPath = null;
		
		// The buttons come from the database, not from the parsed list, so they cover every stored
		// circuit.
		_pathsList = CoreData.shared(this).searchFor("Circuit", "circuits", null, "uid");
		
		if(_pathsList != null) {		
			int pos = 0;
			LinearLayout.LayoutParams lp;
			AppButton button;
			for (BaseObject obj : _pathsList) {
				button = new AppButton(this);
				button.setBackgroundColor(Color.TRANSPARENT);
				button.setTitle(((Circuit)obj).getLang(), AppTextView.FONTTYPE.MUSEO300, getResources().getDimension(R.dimen.font14_22));
			    button.setTitleColor(Color.BLACK);
			    button.setPadding(0, 0, 0, 0);
			    button.setOnClickListener(pathSelected);
			    // pathSelected reads this index to find the button's circuit.
			    button.setTag(pos);
			    button.setGravity(Gravity.LEFT);
			    
			    lp = new LinearLayout.LayoutParams(Config.dpToPx(this, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
			    // Every button after the first gets a top margin.
			    if(pos > 0) lp.setMargins(0, (int)getResources().getDimension(R.dimen.margin10_20), 0, 0);
			    button.setLayoutParams(lp);
			    _langsView.addView(button);
			    pos++;
			}
			
			// Selects the first circuit by default; since _currentPath was just reset, this runs
			// after every refresh, including the one that follows a download.
			if(_langsView.getChildCount() > 0 && _currentPath == null) pathSelected.onClick(_langsView.getChildAt(0));
		}
	}
	
	/**
	 * Parses the bundled list.xml; returns null when the asset can't be opened or parsed, logging
	 * the error, and closes the stream in every case.
	 */
	private ArrayList<Circuit> loadLocalList() {
		ArrayList<Circuit> pathsList = null;
		InputStream localList = null;
		
		try {
			localList = getAssets().open("list.xml");
			if(localList != null) {			
				// Initialize the SAX classes
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();		
				XMLCircuitsParser handler = new XMLCircuitsParser();
				
				if(handler != null) {
					xr.setContentHandler(handler);
					xr.parse(new InputSource(localList));
					pathsList = handler.getObjectsList();
				}
			}
		} catch (Exception e) { Log.write("ERROR : HomeActivity.loadLocalList, " + e.getMessage()); }
		finally {
			try { if(localList != null) localList.close(); } catch (Exception e) {}
		}
		
		return pathsList;
	}
		
	// Listener / callback
	
	private View.OnClickListener pathSelected = new View.OnClickListener()
	{
		@Override
		public void onClick(View sender) {
			// Ignores senders without a usable index tag, such as a tag beyond the end of the
			// list.
			if(_pathsList != null && sender.getTag() != null && (Integer)sender.getTag() < _pathsList.size()) {
				Circuit path = (Circuit)_pathsList.get((Integer)sender.getTag());
				// The language changes even when the same circuit is pressed again.
				Config.changeLang(path.getLangCode());
				if(path != _currentPath) {
					
					// Centres the indicator on the pressed button: with the list at y 200, a
					// button at y 60 with height 40 and an indicator of height 20, it goes to
					// 200+60+20-10 = 270. This is skipped while the list's y is still 0, before
					// layout.
					if(_langsView.getY() > 0) {
						_indicatorView.setY(sender.getY() + _langsView.getY() + (sender.getHeight()/2.0f) - (_indicatorView.getHeight()/2.0f));
						if(_indicatorView.getVisibility() != View.VISIBLE) _indicatorView.setVisibility(View.VISIBLE);
						
					}
					for(int i = 0; i < _langsView.getChildCount(); i++) {
						View subview = _langsView.getChildAt(i);
						if(subview.getClass() == AppButton.class) {
							// The selected language gets the large font size and all the others
							// the small one.
							if(subview.getTag() == sender.getTag()) ((AppButton)subview).setTitleSize(getResources().getDimension(R.dimen.font20_40));
							else ((AppButton)subview).setTitleSize(getResources().getDimension(R.dimen.font16_22));
						}
					}
					
					// Downloaded circuits show the start label and the others the download label.
					if(path.isDownloaded()) _startButton.setTitle(getString(R.string.commencer));
					else _startButton.setTitle(getString(R.string.telecharger));
					
					_currentPath = path;
				}
			}
		}
	};
	
	private View.OnClickListener buttonTouched = new View.OnClickListener()
	{
		@Override
		public void onClick(View sender) {
			// Start is ignored while the download panel is visible, so only one download runs at a
			// time.
			if(sender == _startButton && _currentPath != null && _downloadView.getVisibility() == View.GONE) {
				if(_currentPath.isDownloaded()) {
					Intent pathIntent = new Intent(HomeActivity.this, PathActivity.class);
					pathIntent.putExtra("path", _currentPath);
					startActivity(pathIntent);	
				}
				else {
					_downloadView.setVisibility(View.VISIBLE);
					_dlManager = new DownloadManager();
					// This activity serves as both the Context and the listener; DownloadManager
					// reads both from the first parameter.
					_dlManager.execute(HomeActivity.this, _currentPath);
				}
			}
			else if(sender == _cancelButton && _currentPath != null) {
				// This branch also runs from managerDidFinish, so it handles both a user cancel
				// and the end of a download.
				if(_dlManager != null) {
					_dlManager.cancel(true);
					// With the listener detached, the cancelled task's onCancelled cannot call
					// back into this branch.
					_dlManager.setListener(null);
					_dlManager = null;
				}
				// Rebuilding the list updates the start label to show whether the circuit is now
				// downloaded.
				refreshList(null);
				
				// Resets the panel for the next download: it is hidden, the bar is empty, and the
				// cancel button and label are restored.
				_downloadView.setVisibility(View.GONE);
				_progressBgView.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)_progressView.getLayoutParams();
				lp.width = 0;
				_progressView.setLayoutParams(lp);
				if(_cancelButton.getVisibility() != View.VISIBLE) _cancelButton.setVisibility(View.VISIBLE);
				_downloadLabel.setText(getString(R.string.telechargement));
			}
		}
	};
	
	public void onBackPressed() {
		if(_isWaitingForExit) finish();
		else {
			Toast.makeText(this, R.string.confirmQuitter, Toast.LENGTH_SHORT).show();
			_isWaitingForExit = true;
			// A single tick at 2000 ms, so onFinish closes the exit window after two seconds.
			new CountDownTimer(2000, 2000) {
				public void onTick(long millisUntilFinished) {}
				public void onFinish() { _isWaitingForExit = false; }
			}.start();
		}
	}
	
	// Download manager delegate
	
	@Override
	public void progressChanged(int progressVal) {
		// A value of 100 marks the install phase: the bar and the cancel button are hidden and the
		// label changes.
		if(progressVal == 100) {
			_downloadLabel.setText(getString(R.string.installation));
			_progressBgView.setVisibility(View.INVISIBLE);
			_cancelButton.setVisibility(View.GONE);
		}
		else {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)_progressView.getLayoutParams();
			// The bar width is the percentage of its background's width: 37 on a 400 px background
			// gives 148 px. The result is clamped to between 0 and the background width.
			lp.width = (_progressBgView.getWidth()*progressVal)/100;
			if(lp.width < 0) lp.width = 0;
			else if(lp.width > _progressBgView.getWidth()) lp.width = _progressBgView.getWidth();
			_progressView.setLayoutParams(lp);
		}
	}
	
	@Override
	public void managerDidFinish() {
		// This can be called from the download's worker thread, so the reset is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() { buttonTouched.onClick(_cancelButton); }
		});
	}
}
