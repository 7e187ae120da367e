/*
 * Screen for a single circuit received through the intent's "path" extra, offering back, about and
 * start actions and a bottom panel of point-of-interest previews. onCreate wires the buttons and
 * parks the panel so that only a strip POIVIEWSMALLHEIGHT dp high shows. It then fills a
 * horizontal row with one PoiPreviewView for each 3D or video POI of the circuit, loaded through
 * CoreData and ordered by code. The panel toggle animates between the parked position and y = 0,
 * then slides the preview row in or hides it. Choosing a preview opens the media or video screen,
 * depending on the POI's type.
 */
package com.lanrivex.a3d;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivex.a3d.engine.Config;
import com.lanrivex.a3d.engine.CoreData;
import com.lanrivex.a3d.listeners.PoiPreviewViewListener;
import com.lanrivex.a3d.objects.BaseObject;
import com.lanrivex.a3d.objects.Circuit;
import com.lanrivex.a3d.objects.Poi;
import com.lanrivex.a3d.views.AppButton;
import com.lanrivex.a3d.views.PoiPreviewView;
import com.lanrivex.a3d.views.PulseButton;

import java.util.ArrayList;

public class PathActivity extends Activity implements PoiPreviewViewListener
{
    /**
     * Height in dp of the strip left showing when the panel is collapsed. The collapsed y is the
     * available height minus this value in pixels; for example, 1800 px available and 50 dp at
     * density 3 gives 1650.
     */
    private final int POIVIEWSMALLHEIGHT = 50;

    private PulseButton       _backButton;

    private TextView          _backLabel;

    private PulseButton       _aboutButton;

    private TextView          _aboutLabel;

    private AppButton         _startButton;

    private Circuit           _path          = null;

    private RelativeLayout    _poisMainView;

    /**
     * Backdrop whose alpha follows the panel state: 0.9 when open and 0 when closed.
     */
    private View              _poisBgView;

    private ImageView         _arrowIndicator;

    private Button            _poisButton;

    /**
     * Holds _poisView. Its x and width are animated to show the previews or set to hide them.
     */
    private HorizontalScrollView     _poisScrollView;

    private LinearLayout      _poisView;

    /**
     * Each icon and its label share this handler, so a tap on either one triggers the same action.
     */
    private View.OnClickListener buttonTouched = new View.OnClickListener()
                                               {
                                                   @Override
                                                   public void onClick(View sender)
                                                   {
                                                       // Taps are ignored while the POI list is expanded
                                                       if(!(_poisMainView == null || _poisMainView.getY() != 0))
                                                           return;

                                                       if (sender == _startButton)
                                                       {
                                                           Intent intent = new Intent(PathActivity.this, MapActivity.class);

                                                           // The circuit is forwarded only when one was
                                                           // received; without it, MapActivity starts with no
                                                           // "path" extra.
                                                           if (_path != null)
                                                           {
                                                               intent.putExtra("path", _path);
                                                           }

                                                           startActivity(intent);
                                                       } else if (sender == _backButton || sender == _backLabel)
                                                       {
                                                           finish();
                                                       } else if (sender == _aboutButton || sender == _aboutLabel)
                                                       {
                                                           // The about page receives the circuit uid as cirId,
                                                           // when a circuit is present, and isAbout set to
                                                           // true.
                                                           Intent intent = new Intent(PathActivity.this, WebviewActivity.class);

                                                           if (_path != null)
                                                           {
                                                               intent.putExtra("cirId", _path.getUid());
                                                           }

                                                           intent.putExtra("isAbout", true);

                                                           startActivity(intent);
                                                       }
                                                   }
                                               };


    /**
     * Toggles the POI panel. When it sits at y = 0 it returns to the collapsed position; at any
     * other y it rises to 0. The target is therefore always one of those two values.
     */
    private View.OnClickListener updatePoisViewVisibility = new View.OnClickListener()
                                                          {
                                                              @Override
                                                              public void onClick(View sender)
                                                              {
                                                                  float newY = 0.0f;

                                                                  // Collapsed position in pixels: the available height
                                                                  // minus the strip height converted from dp, the same
                                                                  // value onCreate uses.
                                                                  if(_poisMainView.getY() == newY)
                                                                      newY = Config.availableHeight(PathActivity.this) - Config.dpToPx(PathActivity.this, POIVIEWSMALLHEIGHT);

                                                                  AnimatorSet set = new AnimatorSet();

                                                                  // Panel position and backdrop alpha animate together
                                                                  // over 200 ms, starting from their current values so
                                                                  // an interrupted toggle does not jump.
                                                                  set.playTogether(
                                                                          ObjectAnimator.ofFloat(_poisMainView, "y", _poisMainView.getY(), newY),
                                                                          ObjectAnimator.ofFloat(_poisBgView, "alpha", _poisBgView.getAlpha(), newY == 0.0f ? 0.9f : 0.0f)
                                                                  );

                                                                  set.setDuration(200);

                                                                  // Copied into a final local so that the anonymous
                                                                  // listener below can read the chosen target.
                                                                  final float finalNewY = newY;

                                                                  set.addListener(new Animator.AnimatorListener()
                                                                  {
                                                                      @Override
                                                                      public void onAnimationStart(Animator animation)
                                                                      {
                                                                      }

                                                                      @Override
                                                                      public void onAnimationEnd(Animator animation)
                                                                      {
                                                                          // Opened state: the arrow points down, the button
                                                                          // text turns gray, and the preview row grows from
                                                                          // width 0 to the panel width while its x moves to
                                                                          // centre _poisView. For example, a 1080 px panel and
                                                                          // a 600 px row give x = 540 - 300 = 240.
                                                                          if(finalNewY == 0.0f)
                                                                          {
                                                                              _arrowIndicator.setImageResource(R.drawable.arrow_bottom);
                                                                              _poisButton.setTextColor(getResources().getColor(R.color.grayText));

                                                                              AnimatorSet in = new AnimatorSet();

                                                                              // The width is changed by rewriting the scroll
                                                                              // view's layout params on every frame, which makes
                                                                              // the view lay itself out again at the new width.
                                                                              ValueAnimator va = ValueAnimator.ofInt(0, _poisMainView.getWidth());

                                                                              va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                                                                              {
                                                                                  @Override
                                                                                  public void onAnimationUpdate(ValueAnimator animation)
                                                                                  {
                                                                                      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) _poisScrollView.getLayoutParams();
                                                                                      layoutParams.width = (Integer) animation.getAnimatedValue();
                                                                                      _poisScrollView.setLayoutParams(layoutParams);
                                                                                  }
                                                                              });

                                                                              in.playTogether(
                                                                                      ObjectAnimator.ofFloat(_poisScrollView, "x", _poisScrollView.getX(), (_poisMainView.getWidth() / 2.0f) - (_poisView.getWidth() / 2.0f)),
                                                                                      va
                                                                              );

                                                                              in.setDuration(200);

                                                                              in.start();
                                                                          } else
                                                                          {
                                                                              _arrowIndicator.setImageResource(R.drawable.arrow_top);
                                                                              _poisButton.setTextColor(Color.WHITE);

                                                                              _poisScrollView.setX(_poisMainView.getWidth());

                                                                              RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) _poisScrollView.getLayoutParams();
                                                                              layoutParams.width = 0;
                                                                              _poisScrollView.setLayoutParams(layoutParams);
                                                                          }
                                                                      }

                                                                      @Override
                                                                      public void onAnimationCancel(Animator animation)
                                                                      {

                                                                      }

                                                                      @Override
                                                                      public void onAnimationRepeat(Animator animation)
                                                                      {

                                                                      }
                                                                  });

                                                                  set.start();
                                                              }
                                                          };


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.path_activity);

        // Without the extra, _path stays null; the click handler and the POI loading below both
        // check for that.
        if (getIntent().hasExtra("path"))
        {
            _path = getIntent().getParcelableExtra("path");
        }

        _backButton = (PulseButton) findViewById(R.id.backButton);
        _backButton.setOnClickListener(buttonTouched);

        _backLabel = (TextView) findViewById(R.id.backLabel);
        _backLabel.setOnClickListener(buttonTouched);

        _aboutButton = (PulseButton) findViewById(R.id.aboutButton);
        _aboutButton.setOnClickListener(buttonTouched);

        _aboutLabel = (TextView) findViewById(R.id.aboutLabel);
        _aboutLabel.setOnClickListener(buttonTouched);

        _startButton = (AppButton) findViewById(R.id.startButton);
        _startButton.setOnClickListener(buttonTouched);

        _poisMainView = (RelativeLayout) findViewById(R.id.poisMainView);
        _poisBgView = findViewById(R.id.poisBgView);

        _arrowIndicator = (ImageView) findViewById(R.id.arrowIndicator);

        _poisButton = (Button) findViewById(R.id.poisButton);

        // The panel toggle is wired only if the layout contains the button.
        if(_poisButton != null)
        {
            _poisButton.setOnClickListener(updatePoisViewVisibility);
        }

        _poisScrollView = (HorizontalScrollView) findViewById(R.id.poisScrollView);

        _poisView = (LinearLayout) findViewById(R.id.poisView);

        // The panel starts collapsed, and the preview row starts at the display's right edge,
        // matching the position that the collapse branch of updatePoisViewVisibility leaves it in.
        if(_poisMainView != null)
        {
            _poisMainView.setY(Config.availableHeight(this) - Config.dpToPx(this, POIVIEWSMALLHEIGHT));

            Display display = getWindowManager().getDefaultDisplay();

            if(display != null)
            {
                Point p = new Point();

                display.getSize(p);

                _poisScrollView.setX(p.x);
            }
        }

        if(_path != null)
        {
            // Asks for POIs of this circuit whose type is 3D or video, ordered by code. The
            // circuit uid is concatenated into the filter string.
            ArrayList<BaseObject> pois = CoreData.shared(this).searchFor("Poi", "pois", "cirId=" + String.valueOf(_path.getUid()) + " AND (type='3D' OR type='video')", "code");

            if(pois != null)
            {
                // index numbers the previews from 1 in query order. Every preview after the first
                // gets a left margin of margin10_20, so the first sits flush with the row's start.
                int             index = 1;
                PoiPreviewView  previewView;
                LinearLayout.LayoutParams lp;

                for(BaseObject obj: pois)
                {
                    // searchFor was asked for "Poi" objects, so each result is cast to Poi. This
                    // activity is passed as the listener that receives poiSelected.
                    previewView = new PoiPreviewView(this, (Poi)obj, this, index);

                    if(index > 1)
                    {
                        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins((int)getResources().getDimension(R.dimen.margin10_20), 0, 0, 0);

                        previewView.setLayoutParams(lp);
                    }

                    _poisView.addView(previewView);

                    ++index;
                }
            }

        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();
    }


    @Override
    protected void onPause()
    {
        super.onPause();
    }


    /**
     * Receives the POI chosen from a preview and passes it on to the next screen as the "poi"
     * extra.
     */
    @Override
    public void poiSelected(Poi poi)
    {
        if(poi != null)
        {
            Intent intent = null;

            switch(poi.poiType())
            {
                case POI3D:
                    intent = new Intent(this, MediaActivity.class);
                    break;
                case POIVIDEO:
                    intent = new Intent(this, VideoActivity.class);
                    break;
                // Any other POI type leaves intent null, so nothing is started.
                default:
                    break;
            }

            if(intent != null)
            {
                intent.putExtra("poi", poi);
                startActivity(intent);
            }
        }
    }
}
