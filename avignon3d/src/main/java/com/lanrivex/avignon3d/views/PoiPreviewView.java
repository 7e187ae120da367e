/*
 * Builds one tappable preview entry for a Poi. It inflates the preview layout, shows a_pos, and
 * loads the preview image through ImageUtils from the path ContentManager.imgPathFor builds from
 * the preview and the getCirId value. The uppercased name is split at '|' into two labels, and a
 * tap reports the Poi to the listener's poiSelected.
 */
package com.lanrivex.avignon3d.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrivex.avignon3d.R;
import com.lanrivex.avignon3d.engine.ContentManager;
import com.lanrivex.avignon3d.engine.ImageUtils;
import com.lanrivex.avignon3d.listeners.PoiPreviewViewListener;
import com.lanrivex.avignon3d.objects.Poi;

public class PoiPreviewView extends RelativeLayout
{
  
  public PoiPreviewView(Context a_context, Poi a_poi, PoiPreviewViewListener a_listener, int a_pos)
  {
    super(a_context);
    
    // A null context leaves the view empty and without a click listener.
    if (a_context != null)
    {
      View.inflate(a_context, R.layout.poi_preview_view, this);
      ImageView l_previewView  = (ImageView)findViewById(R.id.previewView);
      AppTextView l_posLabel  = (AppTextView)findViewById(R.id.posLabel);
      l_posLabel.setText(String.valueOf(a_pos));
      AppTextView l_part1Label  = (AppTextView)findViewById(R.id.part1Label);
      AppTextView l_part2Label = (AppTextView)findViewById(R.id.part2Label);
      
      if (a_poi != null)
      {
        if (a_poi.getPreview() != null)
        {
          ImageUtils.shared(a_context).setImage(l_previewView, ContentManager.imgPathFor(a_poi.getPreview(), a_poi.getCirId()));
        }
        if (a_poi.getName() != null)
        {
          String[] l_elts = a_poi.getName().toUpperCase().split("\\|");
          // As in the bubble view, only the first two '|' segments are shown, and a name without
          // '|' fills only the first label.
          if (l_elts != null && l_elts.length > 0)
          {
            l_part1Label.setText(l_elts[0]);
            if (l_elts.length > 1)
            {
              l_part2Label.setText(l_elts[1]);
            }
          }
        }
      }
      
      setOnClickListener(new OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // a_poi can be null here, and the listener then receives null.
          if (a_listener != null)
          {
            a_listener.poiSelected(a_poi);
          }
        }
      });
    }
  }
}
