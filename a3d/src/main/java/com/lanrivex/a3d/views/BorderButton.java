/*
 * Adds a coloured strip, full height and a set width, along one side of an AppButton, taking side
 * and colour from two XML attributes read in the constructor.
 */
package com.lanrivex.a3d.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.lanrivex.a3d.R;

/**
 * AppButton with a border line on its left or right side, in green or white.
 */
public class BorderButton extends AppButton {

    /* Construction */
    public BorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray borderAttrs = getResources().obtainAttributes(attrs, R.styleable.BorderButton);
        // A borderType of 1 puts the strip on the right and any other value, 0 by default, on the
        // left; a borderColor of 1 makes it white and any other value makes it green.
        boolean isRight = (borderAttrs.getInt(R.styleable.BorderButton_borderType, 0) == 1);
        boolean isWhite = (borderAttrs.getInt(R.styleable.BorderButton_borderColor, 0) == 1);
        borderAttrs.recycle();

        View borderView = new View(context);
        borderView.setBackgroundColor(isWhite ? Color.WHITE : getResources().getColor(R.color.green));
        LayoutParams lp = new LayoutParams((int) getResources().getDimension(R.dimen.borderButtonWidth), LayoutParams.MATCH_PARENT);
        lp.addRule(isRight ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT);
        addView(borderView, lp);
    }
}
