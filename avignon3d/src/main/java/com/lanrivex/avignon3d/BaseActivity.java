package com.lanrivex.avignon3d;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lanrivex.avignon3d.engine.IzzyStatsTracker;
import com.lanrivex.avignon3d.objects.BaseStat;

/**
 * Toutes les activités de cette application doivent hériter de cette classe
 * générique.
 */
public abstract class BaseActivity extends Activity
{
    protected String _screenName = null;            // Le nom de l'écran courant
    /**
     * Set on every resume, so each visible period is tracked separately.
     */
    protected int _screenStartDate = 0;             // La date d'arrivée de l'utilisateur sur l'écran
    protected RelativeLayout _mainLayout = null;    // Le layout principal pourra être utilisé à volonté par les classes enfant
                                                    // Il faudra ajouter ses propres vues à ce layout principal
    private Context _context = null;
    private boolean _isOnScreen = false;            // True si l'écran est visible et interactif
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cache la status bar de l'appareil
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Ne pas mettre l'écran en veille !
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        _context = this;
        // For example "class com.lanrivex.avignon3d.MediaActivity" gives "Media". Every occurrence of
        // "Activity" in the name is removed.
        _screenName = getClass().toString().replace("Activity", "").replace("class com.lanrivex.avignon3d.", "");
    }

    @Override
    protected void onResume() {
        super.onResume();

        _isOnScreen = true;
        
        // Stats !
        _screenStartDate = IzzyStatsTracker.currentTs();

        ((Application) getApplication()).activityDidResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Izzy STATS
        IzzyStatsTracker izzyStats = IzzyStatsTracker.shared();
        
        // One screen stat per visible period, from the resume timestamp to now.
        if ((null != izzyStats) && (null != _screenName))
        {
            izzyStats.track(BaseStat.screen(_screenName,
                                    _screenStartDate,
                                    IzzyStatsTracker.currentTs()));
        }
        
        _isOnScreen = false;

        ((Application)getApplication()).activityDidPause();
    }
    
    @Override
    protected void onStop() 
    {
        super.onStop();
    }
}
