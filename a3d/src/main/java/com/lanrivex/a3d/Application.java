/*
 * Sets up the shared engine objects (CoreData, the content data path and ImageUtils) with the
 * application context when the process starts, then registers itself to receive every activity's
 * lifecycle callbacks. Only pause and resume do any work: together they keep at most one pending
 * background countdown in _bgChecker and flip _isInBackground. getTracker lazily builds one
 * analytics tracker from the R.xml.g_tracker configuration and caches it for later callers.
 */
package com.lanrivex.a3d;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lanrivex.a3d.engine.ContentManager;
import com.lanrivex.a3d.engine.CoreData;
import com.lanrivex.a3d.engine.ImageUtils;

import java.util.HashMap;

/**
 * The application hears every activity's pause and resume: a pause starts a 4 s timer
 * that frees the image cache, and the next resume cancels it.
 */
public class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks
{
    private boolean _isInBackground = false;
    /**
     * Pending background countdown, or null once a resume has cancelled it.
     */
    private CountDownTimer _bgChecker = null;
    /**
     * Only the APP_TRACKER entry is ever filled, on the first getTracker call.
     */
    private HashMap<TrackerName, Tracker> _trackers = new HashMap<TrackerName, Tracker>();
    
    @Override
    public final void onCreate() 
    {
        super.onCreate();
        
        // Done before any activity exists, so later CoreData.shared(null) calls find an instance
        // already set up.
        CoreData.shared(this);
        ContentManager.initDataPath(this);
        ImageUtils.shared(this);
        
        registerActivityLifecycleCallbacks(this);
    }
    
    /**
     * Synchronized so two first calls at once cannot build two trackers; every call after the
     * first returns the cached one.
     */
    public synchronized Tracker getTracker()
    {
        if (!_trackers.containsKey(TrackerName.APP_TRACKER))
            _trackers.put(TrackerName.APP_TRACKER, GoogleAnalytics.getInstance(this).newTracker(R.xml.g_tracker));
        
        return(_trackers.get(TrackerName.APP_TRACKER));
    }
    
    @Override
    public void onActivityPaused(Activity activity)
    {
        // A pause with no resume in between cancels the earlier countdown, so the 4 s always run
        // from the latest pause.
        if (null != _bgChecker)
            _bgChecker.cancel();
        
        // On finish, sets the background flag and frees the shared image cache.
        _bgChecker = new CountDownTimer(4000, 4000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                _isInBackground = true;
                ImageUtils.shared(Application.this).freeCache();
            }
        };
        _bgChecker.start();
    }
    
    @Override
    public void onActivityResumed(Activity activity)
    {
        if (null != _bgChecker)
        {
            _bgChecker.cancel();
            _bgChecker = null;
        }
        
        // Cleared on every resume, whether or not the countdown had already fired.
        _isInBackground = false;
    }
    
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    
    @Override
    public void onActivityStarted(Activity activity) {}
    
    @Override
    public void onActivityStopped(Activity activity) {}
    
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    
    @Override
    public void onActivityDestroyed(Activity activity) {}
}
