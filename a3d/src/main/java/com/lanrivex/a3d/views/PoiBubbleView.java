/*
 * Inflates a point-of-interest label bubble and splits the uppercased name on the pipe character
 * into two lines of text.
 */
package com.lanrivex.a3d.views;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrivex.a3d.R;

public class PoiBubbleView extends RelativeLayout {

    public PoiBubbleView(Context context, String name, BUBBLEDIRECTION direction) {
        super(context);


        if (context != null) {
            View.inflate(context, R.layout.poi_bubble_view, this);

            RelativeLayout contentLayout = findViewById(R.id.contentLayout);
            AppTextView part1Label = findViewById(R.id.part1Label);
            AppTextView part2Label = findViewById(R.id.part2Label);


            if (name != null){
                // The pipe is escaped because split takes a regex. "Old Town|Market" gives OLD
                // TOWN and MARKET, parts after the second are ignored, and a name without a pipe
                // fills only the first label.
                String[] elts = name.toUpperCase().split("\\|");
                if (elts != null && elts.length > 0){
                    part1Label.setText(elts[0]);

                    if (elts.length > 1)
                        part2Label.setText(elts[1]);
                }
            }
        }
    }

    /**
     * Enumeration of bubble's direction
     */
    public enum BUBBLEDIRECTION {
        BUBBLEUP,
        BUBBLERIGHT,
        BUBBLEDOWN,
        BUBBLELEFT
    }
}
