package com.lanrivex.avignon3d.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrivex.avignon3d.R;
import com.lanrivex.avignon3d.engine.ViewUtils;
import com.lanrivex.avignon3d.listeners.TimeTravelViewListener;

import java.util.ArrayList;

public class TimeTravelView extends RelativeLayout {

    /**
     * The tolerance is in degrees.
     */
    private final float MAGNETTOLERANCE = 6.0f; // maximum number at which the angles will magnet on the three positions.

    private TimeTravelViewListener _listener = null; // Listener notified when the opacities have been updated

    private int _layersCount = 0; // Number of proposed layers
    private View _selectorView;

    private boolean _isFirstTouch; // True when the touch has just begun.
    private boolean _isMovesAllowed; // True if the new touch will lead to moving the selector.
    private float _lastAngle = 0.0f; // Last angle of the selector
    private float _lastMagnetAngle = 0.0f; // Last angle magnatized on 0, 90 and 180 degrees

    /**
     * Constructor
     * @param context Context of the activity
     * @param listener Listener notified when the opacities have updated
     */
    public TimeTravelView(Context context, TimeTravelViewListener listener, ArrayList<String> layers) {
        super(context);

        _listener = listener;


        // With a null context, only the listener is kept. No children and no touch listener are
        // set up.
        if(context == null) {
            return;
        }

        // Setting the size and layout of this view
        float outsideSize = getResources().getDimension(R.dimen.timeTravelViewOutsideSize); // the total size of this time travel view

        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams((int) outsideSize, (int) outsideSize);
        setLayoutParams(mainParams);

        // Adding the internal view, include the two others
        // Drawing the internal view including the others
        final View innerLayoutView = new View(context);
        // The inner disc leaves a ring for the buttons. For example, an inside size of 200 with
        // button 40, thickness 2 and margin 4 gives 200 - 40 - 2*6 = 148.
        int innerViewSize = (int)    (getResources().getDimension(R.dimen.timeTravelViewInsideSize)
                                        - getResources().getDimension(R.dimen.buttonSize)
                                        - 2*(getResources().getDimension(R.dimen.timeTravelViewThickness)
                                                + getResources().getDimension(R.dimen.timeTravelViewInnerMargin)));

        RelativeLayout.LayoutParams innerViewParams = new RelativeLayout.LayoutParams(innerViewSize, innerViewSize);
        innerViewParams.addRule(CENTER_IN_PARENT);
        innerLayoutView.setLayoutParams(innerViewParams);

        ViewUtils.setRoundedCorners(innerLayoutView, context, new Point(innerViewSize, innerViewSize), innerViewSize/2.0f, Color.WHITE);
        innerLayoutView.setAlpha(0.4f);

        addView(innerLayoutView);


        // Drawing the center point of the view
        View centerPoint = new View(context);
        RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.timeTravelViewCenterSize),
                                                                                 (int) getResources().getDimension(R.dimen.timeTravelViewCenterSize));
        parameters.addRule(CENTER_IN_PARENT);
        centerPoint.setLayoutParams(parameters);

        ViewUtils.setRoundedCorners(centerPoint, context, new Point(parameters.width, parameters.height), parameters.width/2.0f, Color.WHITE);

        addView(centerPoint);


        // Drawing the selector view. It a view with a white line ending with a circle.
        _selectorView = new View(context);
        // The selector is centred horizontally and its top sits at the inside area's edge. Its
        // height is half the inside size, so its bottom end, which is the pivot, lies at the view
        // centre.
        _selectorView.setX(getResources().getDimension(R.dimen.timeTravelViewOutsideSize)/2
                - getResources().getDimension(R.dimen.buttonSize)/2
                - getResources().getDimension(R.dimen.timeTravelViewThickness)
                - getResources().getDimension(R.dimen.timeTravelViewInnerMargin));
        _selectorView.setY((getResources().getDimension(R.dimen.timeTravelViewOutsideSize)
                - getResources().getDimension(R.dimen.timeTravelViewInsideSize))/2);
        RelativeLayout.LayoutParams hsParams = new RelativeLayout.LayoutParams(
                (int) (getResources().getDimension(R.dimen.buttonSize) + 2*(getResources().getDimension(R.dimen.timeTravelViewThickness)
                        + getResources().getDimension(R.dimen.timeTravelViewInnerMargin))),
                (int) (getResources().getDimension(R.dimen.timeTravelViewInsideSize)/2));
        _selectorView.setLayoutParams(hsParams);
        _selectorView.setPivotX(hsParams.width/2.0f); // The pivot point is at the bottom end of the line
        _selectorView.setPivotY(hsParams.height);

        // Drawing the line and circle of the selector
        Bitmap bitmap = Bitmap.createBitmap(hsParams.width, hsParams.height, Bitmap.Config.ARGB_8888);
        // The circle sits at the top of the bitmap, centred in its width-sized top square. Its
        // radius is smaller than half the width, so the stroke stays inside the bitmap. The line
        // runs from below that square down to the pivot.
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(getResources().getDimension(R.dimen.timeTravelViewThickness));

        // Circle
        canvas.drawCircle(hsParams.width / 2.0f, hsParams.width / 2.0f, (getResources().getDimension(R.dimen.buttonSize)
                + getResources().getDimension(R.dimen.timeTravelViewThickness)
                + getResources().getDimension(R.dimen.timeTravelViewInnerMargin))/2, paint);

        // Line
        canvas.drawLine(hsParams.width / 2.0f, hsParams.width, hsParams.width / 2.0f, hsParams.height, new Paint(paint));

        // Adding the generated bitmap to the selector view
        ViewUtils.setBackground(_selectorView, new BitmapDrawable(context.getResources(), bitmap));

        addView(_selectorView);



        // Drawing the small point at the center of the view
        View smallPoint = new View(context);
        RelativeLayout.LayoutParams smallPointParams = new RelativeLayout.LayoutParams((int) (getResources().getDimension(R.dimen.timeTravelViewCenterSize)/2),
                                                                                       (int) (getResources().getDimension(R.dimen.timeTravelViewCenterSize)/2));
        smallPointParams.addRule(CENTER_IN_PARENT);
        smallPoint.setLayoutParams(smallPointParams);

        ViewUtils.setRoundedCorners(smallPoint, context, new Point(smallPointParams.width, smallPointParams.height),
                                    smallPointParams.width/2.0f, getResources().getColor(R.color.green));

        addView(smallPoint);


        // Drawing the buttons:
        if(layers != null) {
            _layersCount = layers.size();
            int i = 0;
            // This is the distance from the view edge to each button. It equals the selector's top
            // offset plus the thickness and inner margin, so a button is concentric with the
            // selector's circle when the bar points at it.
            int radius = (int) ((getResources().getDimension(R.dimen.timeTravelViewOutsideSize) - getResources().getDimension(R.dimen.timeTravelViewInsideSize)) / 2
                                + getResources().getDimension(R.dimen.timeTravelViewThickness)
                                + getResources().getDimension(R.dimen.timeTravelViewInnerMargin));

            for (String title : layers) {
                TimeTravelButton button = new TimeTravelButton(context, (int) getResources().getDimension(R.dimen.buttonSize));
                RelativeLayout.LayoutParams bParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.buttonSize),
                        (int) getResources().getDimension(R.dimen.buttonSize));

                // Even indices are centred horizontally: index 0 at the top, index 2 at the
                // bottom. Index 1 is centred vertically with a left margin, which puts it on the
                // left.
                if(i%2 == 0) {
                    bParams.addRule(CENTER_HORIZONTAL);

                    if(i > 0) {
                        bParams.addRule(ALIGN_PARENT_BOTTOM);
                        bParams.setMargins(0, 0, 0, radius);
                    } else {
                        bParams.setMargins(0, radius, 0, 0);
                    }
                } else {
                    bParams.addRule(CENTER_VERTICAL);
                    bParams.setMargins(radius, 0, 0, 0);
                }

                button.setLayoutParams(bParams);
                button.setTitle(title);
                // The tag is the index read by the click handler and by updateLayerButtons().
                button.setTag(i);
                button.setOnClickListener(layerButtonTouched);

                if(i == 0) {
                    button.setActive(true); // First button is selected by default.
                }

                addView(button);


                // At most three buttons are added (indices 0, 1, 2), even when more layers are
                // given, because only the top, left and bottom positions exist.
                if(i++ >= 2) {
                    break;
                }
            }
        }

        setOnTouchListener(movesManagement);
    }


    public void resetController() {
    }


    /**
     * The OnClickListener of all the buttons
     */
    private OnClickListener layerButtonTouched = new OnClickListener() {
        @Override
        public void onClick(View sender) {
            // A button that is already selected, or one with no tag, triggers nothing.
            if(sender.isSelected() || sender.getTag() == null) {
                return;
            }

            // Each tag holds the button index, so index 0 maps to 0°, index 1 to 90° and index 2
            // to 180°.
            float targetAngle = 90 * (int) sender.getTag();

            // The animation of the selector
            if(targetAngle < 0) targetAngle = 0;
            else if(targetAngle > 180) targetAngle = 180;
            // This is set before the animation starts, so updateLayerButtons() at its end and the
            // drag snapping both see the target angle.
            _lastMagnetAngle = targetAngle;

            ObjectAnimator animator = ObjectAnimator.ofFloat(_selectorView, "rotation", _selectorView.getRotation(), -targetAngle);
            animator.setDuration(400);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    updateLayerButtons(); // Active the corresponding TimeTravelButton
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();

            if(_listener != null) {
                // The listener gets the final opacity at once while the bar is still animating.
                _listener.opacityChanged(2*targetAngle/180, true); // 2*whiteLayerAngle/180 = newOpacity and isAnimating = true
            }
        }
    };

    /**
     * Manage the buttons states depending on the rotation angle
     */
    private void updateLayerButtons() {
        if(_layersCount > 0) {
            // Button i stands at i*90°, as in layerButtonTouched, so 0° gives 0, 90° gives 1 and
            // 180° gives 2, whatever the number of layers.
            int buttonToActive = (int) (_lastMagnetAngle/90);

            for(int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                // The exact class is compared, so subclasses of TimeTravelButton are not updated.
                if(view != null && view.getClass() == TimeTravelButton.class) {
                    if(view.getTag() != null && (int) view.getTag() == buttonToActive) {
                        ((TimeTravelButton) view).setActive(true);
                    } else {
                        ((TimeTravelButton) view).setActive(false);
                    }
                }
            }
        }
    }


    /**
     * OnTouchListener. It manages the movements of the selector bar
     */
    private OnTouchListener movesManagement = new OnTouchListener() {
        @Override
        public boolean onTouch(View sender, MotionEvent event) {

            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                _isMovesAllowed = true;
                _isFirstTouch = true;
                // ACTION_DOWN is consumed so that the following ACTION_MOVE events reach this
                // listener.
                return true;
            }


            else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (_selectorView != null && _isMovesAllowed) {

                    // The angle is measured from straight up, turning left: asin(|dx|/√(dx²+dy²))
                    // in degrees, where dx and dy are the offsets from the view centre. Straight
                    // above gives 0°, straight left gives 90°, and dx equal to dy gives 45°. At
                    // the exact centre the ratio is 0/0, which gives NaN.
                    float angle;

                    // Bounds of this view in its own coordinates, those of the touch
                    RectF viewRect = new RectF(  0,
                                                 0,
                                                 TimeTravelView.this.getWidth(),
                                                 TimeTravelView.this.getHeight());
                    
                    // The top angle is equal to sinθ = √(x²/(x² + y²))
                    if (!_isFirstTouch && viewRect.contains(event.getX(), event.getY()) || event.getX() < getWidth() / 2.0f) {
                        // Compute the angle of the touch event according to the center of the TimeTravelView.
                        angle = (float) (
                                Math.asin(Math.sqrt(Math.pow(event.getX() - getWidth() / 2.0f, 2)
                                        / (Math.pow(event.getX() - getWidth() / 2.0f, 2) + Math.pow(event.getY() - getHeight() / 2.0f, 2))))
                                        * 180 / Math.PI);

                        // Mirror the angle if the touch is below the center
                        if (event.getY() > (getHeight() / 2.0f)) {
                            // Below the centre, the angle is mirrored as 180 - angle, so straight
                            // below gives 180°.
                            angle = 90 + (90 - angle);
                        }

                        // Magnetization at 0, 90 or 180°
                        float magnetAngle;
                        // Each of the three positions snaps within ±6°. For example, 86° snaps to
                        // 90° and 83° does not snap.
                        if (Math.abs(angle) <= MAGNETTOLERANCE) magnetAngle = 0;
                        else if (Math.abs(angle - 90) <= MAGNETTOLERANCE) magnetAngle = 90;
                        else if (Math.abs(angle - 180) <= MAGNETTOLERANCE) magnetAngle = 180;
                        else magnetAngle = -1; // sets magnetAngle to "no magnetization"

                        // Correction of the magnetAngle: the angle is changed to perfect the magnetazation.
                        if(magnetAngle != -1 && magnetAngle != _lastMagnetAngle) {
                            // The angle only snaps when it reaches a position other than the last
                            // one. This lets the bar leave its current position freely.
                            angle = magnetAngle;
                            _lastMagnetAngle = magnetAngle;

                            // Touches after that the magnetization will is disallowed, to wait the first ACTION_DOWN
                            _isMovesAllowed = false;
                            // The drag stops here, so the bar stays on the snapped angle until the
                            // next ACTION_DOWN.
                            updateLayerButtons();
                        }

                        // A positive View rotation is clockwise, so the angle is negated to turn
                        // the bar towards the left button.
                        _selectorView.setRotation(-angle);
                        if (_listener != null) {
                            // The opacity runs from 0 at 0°, through 1 at 90°, to 2 at 180°.
                            _listener.opacityChanged(2 * angle / 180, false); // 2*whiteLayerAngle/180 = newOpacity and isAnimating = false
                        }
                    } else {
                        // A move outside the accepted zone ends the drag until the next
                        // ACTION_DOWN.
                        _isMovesAllowed = false;
                    }
                    // This flag is true only for the first ACTION_MOVE after ACTION_DOWN.
                    if (_isFirstTouch) _isFirstTouch = false;
                    return true;
                }
            }

            // ACTION_UP and any other action are not consumed.
            return false;
        }
    };


}
