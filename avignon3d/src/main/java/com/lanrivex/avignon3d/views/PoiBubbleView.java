/*
 * Inflates the bubble layout and writes the uppercased title into two labels, split at the first
 * '|'.
 */
package com.lanrivex.avignon3d.views;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrivex.avignon3d.R;

public class PoiBubbleView extends RelativeLayout
{
  public enum BUBBLEDIRECTION
  {
    BUBBLEUP,
    BUBBLERIGHT,
    BUBBLEDOWN,
    BUBBLELEFT;
  }
  
  public PoiBubbleView(Context a_context, String a_title, BUBBLEDIRECTION a_bubbleDirection)
  {
    super(a_context);
    
    // With a null context nothing is inflated and the view stays empty.
    if (a_context != null)
    {
      View.inflate(a_context, R.layout.poi_bubble_view, this);
      RelativeLayout l_contentLayout = (RelativeLayout)findViewById(R.id.contentLayout);
      AppTextView l_part1Label = (AppTextView)findViewById(R.id.part1Label);
      AppTextView l_part2Label = (AppTextView)findViewById(R.id.part2Label);

      if (a_title != null)
      {
        // Only the first two segments show: "ab|cd|ef" gives AB and CD. With "ab|", split drops
        // the trailing empty string, so the second label keeps its layout text.
        String[] l_elts = a_title.toUpperCase().split("\\|");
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
  }
}
