/*
 * Sets up app-wide services at launch and tracks whether the app has gone to the background.
 * Activities report their pauses and resumes here. A pause with no resume within four seconds
 * counts as going to the background: it frees the image cache and saves the stats. The next resume
 * then restores the stats.
 */
package com.lanrivex.avignon3d;

import android.os.CountDownTimer;
import android.provider.Settings;

import com.crashlytics.android.Crashlytics;
import com.lanrivex.avignon3d.engine.Config;
import com.lanrivex.avignon3d.engine.ContentManager;
import com.lanrivex.avignon3d.engine.ImageUtils;
import com.lanrivex.avignon3d.engine.IzzyStatsTracker;

public class Application extends android.app.Application
{
    private boolean _isInBackground = false;
    private CountDownTimer _bgChecker = null;
    
    @Override
    public final void onCreate() 
    {
        super.onCreate();
        
        Crashlytics.start(this);
        
        ContentManager.initDataPath(this);
        ImageUtils.shared(this);
        
        String lang = this.getResources().getConfiguration().locale.getLanguage();
        
        // Any language other than French switches the content language to English.
        if ((null != lang) && (!lang.equalsIgnoreCase("fr")))
            Config.changeLang("en");
        
        IzzyStatsTracker izzyStats = IzzyStatsTracker.shared();
        
        if (null != izzyStats)
        {
            izzyStats.setIsAutoSending(true);
            izzyStats.setContext(this);
            // The stats tracker is tagged with the device's ANDROID_ID before restore loads its
            // saved data.
            izzyStats.setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            izzyStats.restore();
        }
    }
    
    public boolean getIsInBackground()
    {
        return(_isInBackground);
    }
    
    public void setIsInBackground(boolean isInBackground)
    {
        _isInBackground = isInBackground;
    }
    
    public void activityDidPause()
    {
        if (null != _bgChecker)
        {
            _bgChecker.cancel();
            _bgChecker = null;
        }
        
        // Duration and interval are both 4000 ms, making this a one-shot delay. A resume within
        // that time cancels it, so moving between activities does not count as going to the
        // background.
        _bgChecker = new CountDownTimer(4000, 4000) 
        {
            public void onTick(long millisUntilFinished) 
            {
                // Inutilisé
            }
            
            public void onFinish() 
            {
                _isInBackground = true;
                
                ImageUtils.shared(Application.this).freeCache();
                
                IzzyStatsTracker izzyStats = IzzyStatsTracker.shared();
                
                if (null != izzyStats)
    			    izzyStats.save();
            }
        };
        
        _bgChecker.start();
    }
    
    public void activityDidResume()
    {
        if (null != _bgChecker)
        {
            _bgChecker.cancel();
            _bgChecker = null;
        }
        
        // Stats are restored only if the timer actually fired, pairing with the save done there.
        if (_isInBackground)
        {
            IzzyStatsTracker izzyStats = IzzyStatsTracker.shared();
            
            if (null != izzyStats)
                izzyStats.restore();
            
            _isInBackground = false;
        }
    }
}
