/*
 * Builds a preview tile for a bonus media item. It looks up the media's first subelement, shows
 * that subelement's name as the subtitle, then finds its cube faces and shows the first face's
 * image as the preview. Each step runs only if the one before found something, so missing data
 * leaves the layout's defaults. getMedia returns whatever media was given.
 */
package com.lanrivex.avignon3d.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrivex.avignon3d.R;
import com.lanrivex.avignon3d.engine.ContentManager;
import com.lanrivex.avignon3d.engine.CoreData;
import com.lanrivex.avignon3d.engine.ImageUtils;
import com.lanrivex.avignon3d.objects.BaseObject;
import com.lanrivex.avignon3d.objects.CubeFace;
import com.lanrivex.avignon3d.objects.Media;
import com.lanrivex.avignon3d.objects.Subelement;

import java.util.ArrayList;

public class MediaBonusView extends RelativeLayout
{

    /**
     * Stored before any null check, so getMedia returns it even when nothing was inflated or the
     * media is null.
     */
    private Media _media = null;

    public MediaBonusView(Context context, Media media)
    {
        super(context);

        _media = media;

        if (context != null)
        {
            inflate(context, R.layout.media_bonus_view, this);

            AppTextView subtitleLabel = (AppTextView) findViewById(R.id.subtitleLabel);
            ImageView previewView = (ImageView) findViewById(R.id.previewView);

            if (media != null)
            {

                // Matches subelements on the media's cirId, mapId and poiId, with medId equal to
                // the media's uid. For cirId 1, mapId 2, poiId 3 and uid 4, the condition reads
                // "cirId=1 AND mapId=2 AND poiId=3 AND medId=4".
                ArrayList<BaseObject> elts =
                        CoreData.shared(null).searchFor(
                                "Subelement",
                                "subelements",
                                "cirId=" + media.getCirId() + " AND mapId=" + media.getMapId() + " AND poiId=" + media.getPoiId() + " AND medId="
                                        + media.getUid(), null);

                if (elts != null && elts.size() > 0)
                {
                    // Only the first match is used; any further subelements are ignored.
                    Subelement pano = (Subelement) elts.get(0);

                    if (pano != null)
                    {
                        if (pano.getName() != null)
                        {
                            subtitleLabel.setText(pano.getName());
                        }

                        // Narrows further by subEleId equal to the subelement's uid. All ids here
                        // come from the subelement, not from the media, and "uid" is passed as the
                        // last argument where the first query passed null.
                        ArrayList<BaseObject> cubeFaces =
                                CoreData.shared(null).searchFor(
                                        "CubeFace",
                                        "cubefaces",
                                        "cirId=" + pano.getCirId() + " AND mapId=" + pano.getMapId() + " AND poiId=" + pano.getPoiId() + " AND medId="
                                                + pano.getMedId() + " AND subEleId=" + pano.getUid(), "uid");

                        // The first face's filename and its cirId go through
                        // ContentManager.imgPathFor to form the image path. A null filename leaves
                        // the preview as the layout defines it.
                        if (cubeFaces != null && cubeFaces.size() > 0 && ((CubeFace) cubeFaces.get(0)).getFilename() != null)
                        {
                            ImageUtils.shared(context).setImage(
                                    previewView,
                                    ContentManager.imgPathFor(((CubeFace) cubeFaces.get(0)).getFilename(), ((CubeFace) cubeFaces.get(0)).getCirId()));
                        }
                    }

                }
            }
        }
    }

    public Media getMedia()
    {
        return _media;
    }
}
