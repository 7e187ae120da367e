/*
 * Shows a bonus entry for a media item. It looks up the first subelement stored for that media and
 * puts its name in the subtitle. It then looks up that subelement's cube faces and loads the first
 * face's image as the preview.
 */
package com.lanrivex.a3d.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrivex.a3d.R;
import com.lanrivex.a3d.engine.ContentManager;
import com.lanrivex.a3d.engine.CoreData;
import com.lanrivex.a3d.engine.ImageUtils;
import com.lanrivex.a3d.objects.BaseObject;
import com.lanrivex.a3d.objects.CubeFace;
import com.lanrivex.a3d.objects.Media;
import com.lanrivex.a3d.objects.Subelement;

import java.util.ArrayList;

public class MediaBonusView extends RelativeLayout {

    private Media _media;

    public MediaBonusView(Context context, Media media) {
        super(context);

        // Stored before the context check, so getMedia returns the given media even when nothing
        // was inflated.
        _media = media;


        if (context != null) {
            View.inflate(context, R.layout.media_bonus_view, this);

            AppTextView subtitleLabel = findViewById(R.id.subtitleLabel);
            ImageView previewView = findViewById(R.id.previewView);

            if (media != null) {
                // Matches subelements on the media's four ids, e.g. cirId=1 AND mapId=2 AND
                // poiId=3 AND medId=4; only the first match is used.
                String searchFilter = "cirId=" + String.valueOf(media.getCirId()) + " AND mapId=" + String.valueOf(media.getMapId()) + " AND poiId=" + String.valueOf(media.getPoiId()) + " AND medId=" + String.valueOf(media.getUid());
                ArrayList<BaseObject> elts = CoreData.shared(null).searchFor("Subelement", "subelements", searchFilter, null);
                if (elts != null && elts.size() > 0) {
                    Subelement pano = (Subelement) elts.get(0);
                    if (pano != null){
                        if (pano.getName() != null){
                            subtitleLabel.setText(pano.getName());
                        }

                        // Adds subEleId so that only faces belonging to this subelement match.
                        searchFilter = "cirId=" + String.valueOf(pano.getCirId()) + " AND mapId=" + String.valueOf(pano.getMapId()) + " AND poiId=" + String.valueOf(pano.getPoiId()) + " AND medId=" + String.valueOf(pano.getMedId()) + " AND subEleId=" + String.valueOf(pano.getUid());
                        ArrayList<BaseObject> faces = CoreData.shared(null).searchFor("CubeFace", "cubefaces", searchFilter, "uid");

                        // Without a face or a face filename, the preview keeps the layout's image;
                        // otherwise the path comes from imgPathFor with the face's filename and
                        // cirId.
                        if (faces != null && faces.size() > 0 && ((CubeFace)faces.get(0)).getFilename() != null){
                            ImageUtils.shared(context).setImage(previewView, ContentManager.imgPathFor(((CubeFace)faces.get(0)).getFilename(), ((CubeFace)faces.get(0)).getCirId()));
                        }
                    }
                }
            }
        }
    }

    public Media getMedia(){
        return _media;
    }
}
