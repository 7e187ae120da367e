/*
 * Builds the home screen, where each stored circuit appears as a language button and the start
 * button either opens the selected circuit in PathActivity or downloads it through DownloadManager
 * while a progress bar is shown. On create it compares the installed versionCode with the one
 * saved in preferences and, when ContentManager asks for it, wipes the content directory and the
 * database rows. It then lists circuits from the bundled list.xml and, if online, from the
 * server's list.xml parsed on a background thread. refreshList records circuits whose uid is not
 * yet in the database and rebuilds the buttons from the database. The visibility of _downloadView
 * acts as the shared "download running" flag: it blocks selection and restarts, keeps _currentPath
 * through list rebuilds, and is reset by the cancel handling that managerDidFinish also reuses.
 */
package com.lanrivex.avignon3d;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrivex.avignon3d.engine.Config;
import com.lanrivex.avignon3d.engine.ContentManager;
import com.lanrivex.avignon3d.engine.CoreData;
import com.lanrivex.avignon3d.engine.DownloadManager;
import com.lanrivex.avignon3d.engine.IzzyStatsTracker;
import com.lanrivex.avignon3d.engine.Log;
import com.lanrivex.avignon3d.engine.ViewUtils;
import com.lanrivex.avignon3d.engine.XMLCircuitsParser;
import com.lanrivex.avignon3d.listeners.DownloadManagerListener;
import com.lanrivex.avignon3d.objects.BaseObject;
import com.lanrivex.avignon3d.objects.Circuit;
import com.lanrivex.avignon3d.views.AppButton;
import com.lanrivex.avignon3d.views.AppTextView;
import com.lanrivex.avignon3d.views.BorderButton;
import com.lanrivex.avignon3d.views.MeasureLinearLayout;
import com.lanrivex.avignon3d.views.PulseButton;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HomeActivity extends BaseActivity implements DownloadManagerListener {

    private MeasureLinearLayout _langsView;
    private View _indicatorView;
    private BorderButton _startButton;
    private RelativeLayout _downloadView;
    private PulseButton	_cancelButton;
    private TextView _downloadLabel;
    private LinearLayout _progressBgView;
    private View _progressView;

    /**
     * Circuits read back from the database in refreshList; each button's Integer tag is an index
     * into this list.
     */
    private ArrayList<BaseObject> _pathsList = null;
    /**
     * Selected circuit, null until a button is selected; handed to PathActivity or to the
     * download.
     */
    private Circuit	_currentPath = null;

    /**
     * Download in progress, or null; dropped on cancel and on completion.
     */
    private DownloadManager _dlManager = null;
    /**
     * Set by a first back press and cleared 2 seconds later, so only a second press inside that
     * window finishes the activity.
     */
    private boolean _isWaitingForExit = false;

    /// Custom methods
    private OnClickListener buttonTouched = new OnClickListener() {
        @Override
        public void onClick(View sender) {
            // Acts only when a circuit is selected and no download view is shown, so a second tap
            // during a download cannot start another one.
            if (sender == _startButton) {		// Start button
                if (_currentPath != null && _downloadView.getVisibility() == View.GONE) {
                    // If circuit exists in local DB, launch the activity directly
                    if (_currentPath.isDownloaded()) {
                        // A stats session is opened only when a tracker exists and the circuit has
                        // a language code.
                        IzzyStatsTracker tracker = IzzyStatsTracker.shared();
                        if (tracker != null && _currentPath.getLangCode() != null)
                            tracker.newSession( _currentPath.getLangCode());

                        Intent pathIntent = new Intent(HomeActivity.this, PathActivity.class);
                        pathIntent.putExtra("path", _currentPath);
                        startActivity(pathIntent);

                        // Download the circuit before
                    } else {
                        // Showing the download view also locks path selection and makes
                        // refreshList keep _currentPath, so the running download stays tied to
                        // this circuit.
                        _downloadView.setVisibility(View.VISIBLE);
                        _dlManager = new DownloadManager();
                        // The activity is passed along with the circuit; its progressChanged and
                        // managerDidFinish drive the view below.
                        _dlManager.execute(HomeActivity.this, _currentPath);
                    }
                }

            } else if (sender == _cancelButton) {
                // Also the completion path: managerDidFinish routes here to reset the screen after
                // a download.
                if (_currentPath != null){

                    // Stop the async task
                    if (_dlManager != null) {
                        // The listener is detached after cancelling so a cancelled task cannot
                        // keep updating this activity's views.
                        _dlManager.cancel(true);
                        _dlManager.setListener(null);
                        _dlManager = null;
                    }

                    // Hiding the view before refreshList lets it clear _currentPath and reselect
                    // the first button, which also relabels the start button now that the circuit
                    // may be downloaded.
                    _downloadView.setVisibility(View.GONE);
                    refreshList(null);

                    // Reset progress
                    _progressBgView.setVisibility(View.VISIBLE);
                    LayoutParams params = (LayoutParams) _progressView.getLayoutParams();
                    params.width = 0;
                    _progressView.setLayoutParams(params);

                    if (_cancelButton.getVisibility() != View.VISIBLE)
                        _cancelButton.setVisibility(View.VISIBLE);

                    _downloadLabel.setText(getString(R.string.telechargement));
                }
            }
        }
    };

    private OnClickListener pathSelected = new OnClickListener() {
        @Override
        public void onClick(View sender) {
            // Ignored while a download runs; the tag must be a valid index, since the list may
            // have been rebuilt.
            if (_downloadView.getVisibility() == View.GONE && _pathsList != null &&
                    sender.getTag() != null && (Integer) sender.getTag() < _pathsList.size()) {

                // Switch the language to the selected path's one
                Circuit selected = (Circuit) _pathsList.get((Integer) sender.getTag());
                // The language changes even when the already selected circuit is tapped again.
                Config.changeLang(selected.getLangCode());

                // Reference comparison: after refreshList reloads _pathsList from the database the
                // objects are new, so tapping the same entry redoes the update.
                if (selected != _currentPath) {

                    // Move the indicator
                    if (_langsView.getY() > 0.0f) {
                        // Centers the indicator on the button, only once the list has a positive
                        // Y; e.g. list Y 100, button Y 40 and height 60 give a center of 170, so a
                        // 20 px indicator goes to 160.
                        _indicatorView.setY(_langsView.getY() + sender.getY() + sender.getHeight() / 2.0f
                                - _indicatorView.getHeight() / 2.0f);

                        if (_indicatorView.getVisibility() != View.VISIBLE)
                            _indicatorView.setVisibility(View.VISIBLE);
                    }

                    // Enlarge the selected button's title, shrink the others
                    for (int i=0; i<_langsView.getChildCount(); i++) {
                        View subview = _langsView.getChildAt(i);
                        if (subview.getClass() == AppButton.class) {

                            if (subview.getTag() == sender.getTag())
                                ((AppButton) subview).setTitleSize( getResources().getDimension(R.dimen.font20_40));
                            else
                                ((AppButton) subview).setTitleSize( getResources().getDimension(R.dimen.font16_22));
                        }
                    }

                    // Label the start button according to whether the circuit is downloaded
                    if (selected.isDownloaded())
                        _startButton.setTitle( getString(R.string.commencer));
                    else
                        _startButton.setTitle( getString(R.string.telecharger));

                    // Stored last so the comparison above uses the previous selection.
                    _currentPath = selected;
                }
            }
        }
    };

    /// Overriden methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        // Sets up the shared data store with this context before the database is used below.
        CoreData.shared(this);

        SharedPreferences prefs = Config.prefs(this);
        if (prefs != null) {
            try {
                int actual = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                // Defaults to 0 when nothing is saved, so a first launch with a nonzero
                // versionCode counts as a version change.
                int stored = prefs.getInt("versionCode", 0);
                if (actual != stored) {

                    // Store versionCode value
                    Editor editor = prefs.edit();
                    // Saved before any reload, so the wipe runs once per version change, not on
                    // every launch.
                    editor.putInt("versionCode", actual);
                    editor.apply();

                    // Reload all content if necessary
                    if (ContentManager.shouldReloadContent()) {

                        // Clear all content : data path and coredata
                        File contentPath = new File(ContentManager.dataPath());
                        if (contentPath.exists())
                            ContentManager.deleteDirectory(contentPath);

                        SQLiteDatabase db = CoreData.shared(this).getDb();
                        if (db != null) {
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
            } catch (Exception e) {
                // Any failure here, including the package info lookup, is only logged and the
                // screen is still built.
                Log.write("WARNING : HomeActivity, " + e.getMessage());
            }
        }

        _langsView = (MeasureLinearLayout) findViewById(R.id.langsView);
        _indicatorView = findViewById(R.id.indicatorView);
        _startButton = (BorderButton) findViewById(R.id.startButton);
        _startButton.setOnClickListener(buttonTouched);
        _downloadView = (RelativeLayout) findViewById(R.id.downloadView);
        _cancelButton = (PulseButton) findViewById(R.id.cancelButton);
        _cancelButton.setOnClickListener(buttonTouched);
        _downloadLabel = (TextView) findViewById(R.id.downloadLabel);
        _progressBgView = (LinearLayout) findViewById(R.id.progressBgView);
        _progressView = findViewById(R.id.progressView);

        ViewUtils.setBackgroundResource((RelativeLayout)findViewById(R.id.mainLayout), R.drawable.bg_grey);
        // Shows the local list at once; an online list, if fetched, rebuilds it later.
        refreshList(null);

        // If device has Internet => in a thread get the online list
        if (Config.hasInternet(this)) {
            // Network and parsing run off the UI thread; refreshList touches views, so its calls
            // are posted back with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String list = Config.getHttpData(HomeActivity.this, Config.serverAddress() + "list.xml");
                    // With no response nothing more happens and the list from onCreate stays.
                    if (list != null) {

                        try {
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            spf.setNamespaceAware(true);
                            SAXParser sp = spf.newSAXParser();
                            XMLReader xr = sp.getXMLReader();
                            final XMLCircuitsParser handler = new XMLCircuitsParser();
                            xr.setContentHandler(handler);

                            xr.parse(new InputSource(new StringReader(list)));

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The parsed circuits only seed the database; the buttons are
                                    // rebuilt from the database.
                                    refreshList(handler.getObjectsList());
                                }
                            });

                        } catch (Exception e) {
                            // Fall back to the local list
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshList(null);
                                }
                            });
                            Log.write("WARNING : HomeActivity, " + e.toString() + ", " + e.getLocalizedMessage());
                        }
                    }
                }
            }).start();

        } else
            refreshList(null);
    }

    /**
     * For each circuit, an existing uid with a higher incoming version is only logged; unknown
     * uids are written with reflectToDb.
     */
    private void refreshList(final ArrayList<Circuit> list) {

        // Without a given list (no online list or fetching error),
        // pull the list locally instead
        ArrayList<Circuit> items = list;
        if (items == null)
            items = loadLocalList();

        if (items != null) {

            // Loop through the circuit list
            for (Circuit path : items) {

                // If circuit already exists locally, only report a newer version
                Circuit fromDb = Circuit.loadById(path.getUid());
                if (fromDb != null) {
                    if (path.getVersion() > fromDb.getVersion()) {
                        Log.write("update available");
                    }

                    // Else create it locally
                } else {
                    path.reflectToDb(true);
                }
            }
        }

        // Create the buttons. A running download keeps its circuit selected, so its cancel and
        // completion still reset the download view.
        _langsView.removeAllViews();
        if (_downloadView.getVisibility() == View.GONE)
            _currentPath = null;

        // The buttons come from the "circuits" table through CoreData, not from items, so
        // previously stored circuits are listed as well.
        _pathsList = CoreData.shared(this).searchFor("Circuit", "circuits", null, "uid");
        if (_pathsList != null) {

            int pos = 0;
            for (BaseObject path : _pathsList) {

                AppButton button = new AppButton(this);
                button.setBackgroundColor(Color.TRANSPARENT);
                button.setTitle(((Circuit) path).getLang(), AppTextView.FONTTYPE.MUSEO300,
                        getResources().getDimension(R.dimen.offset25_50));
                button.setTitleColor(Color.BLACK);
                button.setPadding(0,0,0,0);
                button.setOnClickListener(pathSelected);
                // Position tag, read back by pathSelected as the index into _pathsList.
                button.setTag(pos);
                button.setGravity(Gravity.LEFT);

                // Fixed 300 dp width; every button after the first gets a top margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Config.dpToPx(this, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
                if (pos > 0)
                    params.setMargins(0, (int) getResources().getDimension(R.dimen.margin10_20), 0, 0);
                button.setLayoutParams(params);

                _langsView.addView(button);
                pos++;
            }

            // Select the first element
            if (_langsView.getChildCount() > 0 && _currentPath == null)
                pathSelected.onClick( _langsView.getChildAt(0));
        }
    }

    /**
     * Parses the bundled assets list.xml and returns null on any failure, in which case
     * refreshList skips the seeding step.
     */
    private ArrayList<Circuit> loadLocalList() {
        ArrayList<Circuit> items = null;
        InputStream is = null;

        try {
            is = getAssets().open("list.xml");
            if (is != null) {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                spf.setNamespaceAware(true);
                SAXParser parser = spf.newSAXParser();
                XMLReader xmlReader = parser.getXMLReader();

                XMLCircuitsParser handler = new XMLCircuitsParser();
                if (handler != null) {
                    xmlReader.setContentHandler(handler);
                    xmlReader.parse(new InputSource(is));
                    items = handler.getObjectsList();
                }
            }

        } catch (Exception e) {
            Log.write("ERROR : HomeActivity.loadLocalList, " + e.getMessage());
        } finally {
            try {
                // Closed in finally whether parsing failed or not; an error while closing is
                // ignored.
                if (is != null)
                    is.close();
            } catch (Exception e) {
            }
        }

        return items;
    }

    @Override
    public void onBackPressed() {

        // Two back presses within 2 seconds finish the activity; the first only shows a toast.
        if (_isWaitingForExit)
            finish();
        else {
            Toast.makeText(this, R.string.confirmQuitter, Toast.LENGTH_SHORT).show();
            _isWaitingForExit = true;
            (new CountDownTimer(2000, 2000) {

                public void onTick(long millisUntilFinished) {
                }

                // CountDownTimer(2000, 2000) calls onFinish 2 seconds after start, ending the exit
                // window.
                public void onFinish() {
                    _isWaitingForExit = false;
                }

            }).start();
        }
    }

    /// DownLoadManagerListener methods
    @Override
    public void progressChanged(int value){

        // At 100 the screen switches to the install state and the bar is hidden, so cancelling is
        // no longer offered.
        if (value == 100) {
            _downloadLabel.setText(getString(R.string.installation));

            // Once the progress reaches 100, the cancel button is hidden.
            _progressBgView.setVisibility(View.INVISIBLE);
            _cancelButton.setVisibility(View.GONE);

        } else {
            LayoutParams params = (LayoutParams) _progressView.getLayoutParams();
            // Multiplying before dividing keeps integer precision: a 400 px background at 37 gives
            // 148 px; the result is clamped to 0..background width.
            params.width = _progressBgView.getWidth() * value / 100;

            if (params.width < 0)
                params.width = 0;
            else if (params.width > _progressBgView.getWidth())
                params.width = _progressBgView.getWidth();

            _progressView.setLayoutParams(params);
        }
    }

    @Override
    public void managerDidFinish(){

        // Posted to the UI thread so the view reset runs there whichever thread reports
        // completion.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reuses the cancel handling: the download is dropped, the view hidden, the list
                // rebuilt with the first circuit selected and the progress bar reset.
                buttonTouched.onClick(_cancelButton);
            }
        });
    }
}
