/*
 * Builds a clickable preview card for a point of interest. It shows a position label, a preview
 * image resolved through ContentManager.imgPathFor, and the name split on the pipe character into
 * two uppercased lines. A click hands the poi to the listener.
 */
package com.lanrivex.a3d.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrivex.a3d.R;
import com.lanrivex.a3d.engine.ContentManager;
import com.lanrivex.a3d.engine.ImageUtils;
import com.lanrivex.a3d.listeners.PoiPreviewViewListener;
import com.lanrivex.a3d.objects.Poi;

public class PoiPreviewView extends RelativeLayout {

    public PoiPreviewView(Context context, final Poi poi, final PoiPreviewViewListener listener, int position){
        super(context);

        if (context != null) {
            View.inflate(context, R.layout.poi_preview_view, this);

            ImageView previewView = findViewById(R.id.previewView);
            AppTextView posLabel = findViewById(R.id.posLabel);
            // Set before the poi check, so the position shows even when poi is null.
            posLabel.setText(String.valueOf(position));
            AppTextView part1Label = findViewById(R.id.part1Label);
            AppTextView part2Label = findViewById(R.id.part2Label);


            if (poi != null){
               if (poi.getPreview() != null){
                    ImageUtils.shared(context).setImage(previewView, ContentManager.imgPathFor(poi.getPreview(), poi.getCirId()));
               }

                if (poi.getName() != null){
                    // "Quay|North Gate" becomes QUAY and NORTH GATE; text after a second pipe is
                    // dropped, and a name without a pipe fills only the first label.
                    String[] elts = poi.getName().toUpperCase().split("\\|");
                    if (elts != null && elts.length > 0){
                        part1Label.setText(elts[0]);

                        if (elts.length > 1)
                            part2Label.setText(elts[1]);
                    }
                }
            }

            // Set only when a context was given. The click reports the poi captured at
            // construction, which may be null, and does nothing without a listener.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.poiSelected(poi);
                    }
                }
            });
        }
    }
}
