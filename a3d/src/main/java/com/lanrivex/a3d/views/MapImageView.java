/*
 * Holds a base width and height and resizes itself by replacing its layout params with those sizes
 * multiplied by a scale factor.
 */
package com.lanrivex.a3d.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MapImageView extends ImageView {

    private int _width;
    private int _height;

    float _scaleFactor = 1f;
    Matrix matrix = new Matrix();
    boolean isFirst = true;

    public MapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWidth(int width) {
        _width = width;
    }

    public void setHeight(int height){
        _height = height;
    }


    /**
     * Call setWidth and setHeight first, or the size comes out 0 by 0. Width 400, height 300 and
     * factor 1.5 give 600 by 450, with fractions truncated. The new params drop any rules or
     * margins the old ones had.
     */
    public void scale(float scaleFactor) {
        _scaleFactor = scaleFactor;
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) (_width * scaleFactor), (int) (_height * scaleFactor));
        setLayoutParams(param);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public int getH() {
        return _height ;
    }

    public int getW() {
        return _width;
    }
}
