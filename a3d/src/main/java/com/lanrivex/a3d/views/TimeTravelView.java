/*
 * Builds a round dial selector: a translucent disc, a white hub, a rotating arm that ends in a
 * ring, a green center dot, and up to three layer buttons at the top, left and bottom of the dial.
 * The arm turns in two ways: tapping a button animates it to that button, and dragging a finger
 * around the dial turns it directly. Both paths store the snapped angle in _lastMagnetAngle and
 * call updateLayerButtons to highlight the matching button. Each new angle is also sent to the
 * listener as a value from 0 to 2, flagged true when it came from a tap.
 */
package com.lanrivex.a3d.views;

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

import com.lanrivex.a3d.R;
import com.lanrivex.a3d.engine.ViewUtils;
import com.lanrivex.a3d.listeners.TimeTravelViewListener;

import java.util.ArrayList;

public class TimeTravelView extends RelativeLayout
{
    /**
     * Snap distance in degrees: a dragged angle within 6 of 0, 90 or 180 is pulled onto that
     * value.
     */
    private final float MAGNETTOLERANCE = 6.0f;

    private TimeTravelViewListener _listener = null;
    private int _layersCount = 0;
    private float _lastAngle = 0;
    /**
     * Last snapped angle, only ever 0, 90 or 180, shared by the tap and drag paths. Its starting
     * value of 0 matches button 0 being active after construction, and dividing it by 90 gives the
     * active button index.
     */
    private float _lastMagnetAngle = 0;
    /**
     * Cleared when a drag snaps or leaves the accepted area, and set again only by a new
     * ACTION_DOWN, so the finger must be lifted and pressed again to keep turning the arm past a
     * snap.
     */
    private boolean _isMovesAllowed;
    /**
     * True from ACTION_DOWN until the first ACTION_MOVE has been handled; that first move is
     * accepted only on the left half of the view.
     */
    private boolean _isFirstTouch;
    private View _selectorView;

    public TimeTravelView(Context context, TimeTravelViewListener listener, ArrayList<String> layers)
    {
        super(context);

        _listener = listener;

        if (null != context)
        {

            int size;
            // The whole control is a square of the outside size.
            size = (int) (this.getResources().getDimension(R.dimen.timeTravelViewOutsideSize));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);

            this.setLayoutParams(params);

            View backgroundView = new View(context);

            // The disc diameter is the inside size minus one button and one ring width (thickness
            // plus inner margin) on each side, so the disc stays inside the circle the buttons sit
            // on.
            size = (int) (this.getResources().getDimension(R.dimen.timeTravelViewInsideSize) - this.getResources().getDimension(R.dimen.buttonSize) - 2.0f * (this.getResources().getDimension(R.dimen.timeTravelViewThickness) + this.getResources().getDimension(R.dimen.timeTravelViewInnerMargin)));

            params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            backgroundView.setLayoutParams(params);
            ViewUtils.setRoundedCorners(backgroundView, context, new Point(size, size), ((float) size) / 2.0f, Color.WHITE);
            backgroundView.setAlpha(0.4f);
            this.addView(backgroundView);

            View centerView = new View(context);

            params = new RelativeLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.timeTravelViewCenterSize), (int) this.getResources().getDimension(R.dimen.timeTravelViewCenterSize));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            centerView.setLayoutParams(params);
            ViewUtils.setRoundedCorners(centerView, context, new Point(params.width, params.height), ((float) params.width) / 2.0f, Color.WHITE);
            this.addView(centerView);

            _selectorView = new View(context);
            // The arm is one button plus two ring widths wide, so this x is the horizontal center
            // minus half that width, which centers it. Its top is the top of the inner square and
            // its height is half the inside size, so its bottom edge lands on the view's center.
            _selectorView.setX((this.getResources().getDimension(R.dimen.timeTravelViewOutsideSize) / 2.0f) - (this.getResources().getDimension(R.dimen.buttonSize) / 2.0f) - this.getResources().getDimension(R.dimen.timeTravelViewThickness) - this.getResources().getDimension(R.dimen.timeTravelViewInnerMargin));
            _selectorView.setY(((this.getResources().getDimension(R.dimen.timeTravelViewOutsideSize) - this.getResources().getDimension(R.dimen.timeTravelViewInsideSize)) / 2.0f));

            params = new RelativeLayout.LayoutParams((int) (this.getResources().getDimension(R.dimen.buttonSize) + 2.0f * (this.getResources().getDimension(R.dimen.timeTravelViewThickness) + this.getResources().getDimension(R.dimen.timeTravelViewInnerMargin))), (int) (this.getResources().getDimension(R.dimen.timeTravelViewInsideSize) / 2.0f));

            _selectorView.setLayoutParams(params);
            // The pivot sits at the bottom middle, which is the view's center, so setRotation
            // swings the arm around the dial like a clock hand.
            _selectorView.setPivotX(((float) params.width) / 2.0f);
            _selectorView.setPivotY((float) params.height);

            Bitmap b = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(this.getResources().getDimension(R.dimen.timeTravelViewThickness));

            // The ring is drawn in the top width-by-width square of the bitmap, where a button
            // sits. The line runs from the bottom of that square down to the pivot.
            canvas.drawCircle(((float) params.width) / 2.0f, ((float) params.width) / 2.0f, (this.getResources().getDimension(R.dimen.buttonSize) + this.getResources().getDimension(R.dimen.timeTravelViewThickness) + this.getResources().getDimension(R.dimen.timeTravelViewInnerMargin)) / 2.0f, paint);
            canvas.drawLine(((float) params.width) / 2.0f, (float) params.width, ((float) params.width) / 2.0f, (float) params.height, new Paint(paint));

            ViewUtils.setBackground(_selectorView, new BitmapDrawable(context.getResources(), b));
            this.addView(_selectorView);

            View pointerView = new View(context);

            params = new RelativeLayout.LayoutParams((int) (this.getResources().getDimension(R.dimen.timeTravelViewCenterSize) / 2.0f), (int) (this.getResources().getDimension(R.dimen.timeTravelViewCenterSize) / 2.0f));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            pointerView.setLayoutParams(params);
            ViewUtils.setRoundedCorners(pointerView, context, new Point(params.width, params.height), ((float) params.width) / 2.0f, this.getResources().getColor(R.color.green));
            this.addView(pointerView);

            if (null != layers)
            {
                // The count is the full list size, though only the first three titles become
                // buttons.
                _layersCount = layers.size();

                int i = 0;

                // Distance from the view edge to a button: the gap between the outside and inside
                // squares plus one ring width.
                int margin = (int) ((this.getResources().getDimension(R.dimen.timeTravelViewOutsideSize) - this.getResources().getDimension(R.dimen.timeTravelViewInsideSize)) / 2.0f + this.getResources().getDimension(R.dimen.timeTravelViewThickness) + this.getResources().getDimension(R.dimen.timeTravelViewInnerMargin));

                for (String title: layers)
                {
                    TimeTravelButton timeTravelButton = new TimeTravelButton(context, (int) this.getResources().getDimension(R.dimen.buttonSize));
                    params = new RelativeLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.buttonSize), (int) this.getResources().getDimension(R.dimen.buttonSize));

                    // Even indices sit on the vertical axis, 0 at the top and 2 at the bottom, and
                    // index 1 is vertically centered against the left edge. These spots match arm
                    // rotations of 0, 90 and 180 degrees.
                    if (i % 2 == 0)
                    {
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                        if (i > 0)
                        {
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            params.setMargins(0, 0, 0, margin);
                        }
                        else
                            params.setMargins(0, margin, 0, 0);
                    }
                    else
                    {
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                        params.setMargins(margin, 0, 0, 0);
                    }

                    timeTravelButton.setLayoutParams(params);
                    timeTravelButton.setTitle(title);
                    // The tag holds the index. The click handler multiplies it by 90 to get the
                    // target angle, and updateLayerButtons compares it with the snapped angle.
                    timeTravelButton.setTag(Integer.valueOf(i));
                    timeTravelButton.setOnClickListener(layerButtonTouched);

                    if (i == 0)
                        timeTravelButton.setActive(true);

                    this.addView(timeTravelButton);

                    // Stops after index 2, so at most three buttons are created.
                    if (i >= 2)
                        break;

                    i++;
                }
            }

            this.setOnTouchListener(movesManagement);
        }
    }

    public void resetController()
    {

    }

    /**
     * Activates the one button whose tag equals the snapped angle divided by 90 and deactivates
     * all others. Children are matched by exact class, so other views, and subclasses of
     * TimeTravelButton, are left untouched.
     */
    private void updateLayerButtons()
    {
        if (_layersCount > 0)
        {
            // Maps the snapped angle to a button index, as the buttons stand every 90 degrees: 90
            // gives 1, the left button, whatever the layer count.
            int selectedIndex = (int) (_lastMagnetAngle / 90.0f);

            for (int i = 0; i < this.getChildCount(); i++)
            {
                View v = this.getChildAt(i);

                if ((null != v) && (v.getClass() == TimeTravelButton.class))
                {
                    if ((v.getTag() != null) && (((Integer) v.getTag()).intValue() == selectedIndex))
                        ((TimeTravelButton) v).setActive(true);
                    else
                        ((TimeTravelButton) v).setActive(false);
                }
            }
        }
    }

    private View.OnClickListener layerButtonTouched = new View.OnClickListener()
    {
        public void onClick(View sender)
        {
            // Taps on a view that is already selected are ignored, as are views without a tag.
            if ((sender.isSelected() == false) && (sender.getTag() != null))
            {
                float nextAngle = ((Integer) sender.getTag()).intValue() * 90.0f;

                // Clamps the target to 0..180; with tags 0 to 2 the product is already in that
                // range.
                if (nextAngle < 0)
                    nextAngle = 0;
                else if (nextAngle > 180)
                    nextAngle = 180;

                // Set before the animation runs, so a drag started meanwhile compares its snaps
                // against the new target.
                _lastMagnetAngle = nextAngle;

                ObjectAnimator animator;

                // The rotation is negated because positive view rotation turns clockwise: -90
                // turns the arm counterclockwise from the top to the left button, and -180 turns
                // it to the bottom.
                animator = ObjectAnimator.ofFloat(_selectorView, "rotation", _selectorView.getRotation(), -nextAngle);
                animator.setDuration(400);

                animator.addListener(new Animator.AnimatorListener()
                {
                    public void onAnimationCancel(Animator animator)
                    {

                    }

                    public void onAnimationEnd(Animator animator)
                    {
                        // The button highlight changes only once the arm has arrived.
                        updateLayerButtons();
                    }

                    public void onAnimationRepeat(Animator animator)
                    {

                    }

                    public void onAnimationStart(Animator animator)
                    {

                    }
                });

                animator.start();

                // The listener gets the target value at once, before the arm finishes moving:
                // index 1 gives 2 × 90 / 180 = 1.0, and index 2 gives 2.0.
                if (null != _listener)
                    _listener.opacityChanged(2.0f * nextAngle / 180.0f, true);
            }
        }
    };

    private View.OnTouchListener movesManagement = new View.OnTouchListener()
    {
        public boolean onTouch(View v, MotionEvent event)
        {
            boolean isPerformed = false;

            // A press only arms the drag; nothing rotates until a move arrives.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                _isMovesAllowed = true;
                _isFirstTouch = true;

                isPerformed = true;
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE)
            {
                if (null != _selectorView)
                {
                    if (_isMovesAllowed)
                    {
                        RectF mainRect = new RectF(0, 0, TimeTravelView.this.getWidth(), TimeTravelView.this.getHeight());

                        // After the first move, any point inside the view is accepted, and a point
                        // in the left half is accepted even outside the view. A first move on the
                        // right half, or a later move outside the view on the right, turns
                        // dragging off until the next press.
                        if ((!_isFirstTouch && mainRect.contains(event.getX(), event.getY())) || (event.getX() < ((float) TimeTravelView.this.getWidth()) / 2.0f))
                        {
                            // Angle in degrees from the vertical: asin(sqrt(dx² / (dx² + dy²))).
                            // Straight above gives 0 and level with the center gives 90; dx = dy
                            // gives asin(0.707) = 45. Squaring makes the side of the center
                            // irrelevant.
                            float nextAngle = (float) (180.0 * Math.asin(Math.sqrt(Math.pow((event.getX() - ((float) TimeTravelView.this.getWidth()) / 2.0f), 2) / (Math.pow((event.getX() - ((float) TimeTravelView.this.getWidth()) / 2.0f), 2) + Math.pow(event.getY() - ((float) TimeTravelView.this.getHeight()) / 2.0f, 2)))) / (Math.PI));

                            // Below the center the angle is mirrored to 180 minus the angle, so a
                            // sweep reads 0 at the top, 90 level with the center and 180 at the
                            // bottom. For example, 30 below the center becomes 150.
                            if (event.getY() > ((float) TimeTravelView.this.getHeight()) / 2.0f)
                            {
                                float diff = 90.0f - nextAngle;
                                nextAngle = 90.0f + diff;
                            }

                            // -1 means no snap target is within tolerance.
                            float magnetAngle = -1;

                            if (Math.abs(nextAngle) <= MAGNETTOLERANCE)
                                magnetAngle = 0.0f;
                            else if (Math.abs(nextAngle - 90.0f) <= MAGNETTOLERANCE)
                                magnetAngle = 90.0f;
                            else if (Math.abs(nextAngle - 180.0f) <= MAGNETTOLERANCE)
                                magnetAngle = 180.0f;

                            // Snaps only toward a different target; near the target already held,
                            // the raw angle passes through unchanged. Example: at 87 with a last
                            // snap of 0, the arm jumps to 90, button 1 is highlighted and dragging
                            // stops until the next press.
                            if ((magnetAngle != -1) && (magnetAngle != _lastMagnetAngle))
                            {
                                nextAngle = magnetAngle;

                                _lastMagnetAngle = nextAngle;
                                _isMovesAllowed = false;

                                updateLayerButtons();
                            }

                            _selectorView.setRotation(-nextAngle);

                            // Drag updates pass false as the second argument and tap updates pass
                            // true; the value runs from 0 to 2 as the angle runs from 0 to 180.
                            if (null != _listener)
                                _listener.opacityChanged(2.0f * nextAngle / 180.0f, false);
                        }
                        else
                            _isMovesAllowed = false;

                        if (_isFirstTouch)
                            _isFirstTouch = false;

                        // Every move handled while dragging is allowed is consumed, including the
                        // one that turns dragging off. Later moves and all other actions, such as
                        // ACTION_UP, return false.
                        isPerformed = true;
                    }
                }
            }

            return isPerformed;
        }

    };
}
