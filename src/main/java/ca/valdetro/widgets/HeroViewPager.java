/*
 * A ViewPager that never intercepts touches from its children and decides in onTouchEvent whether
 * its parent may take a gesture: a mostly vertical move lets the parent intercept, any other move
 * blocks it, and lifting the finger releases the block. Every event also goes through a
 * GestureDetector whose only active callback turns a single tap into performClick. Motion is
 * measured from the ACTION_DOWN point stored in _oldX and _oldY, which persist across the events
 * of one gesture.
 */
package ca.valdetro.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;

public class HeroViewPager extends ViewPager implements GestureDetector.OnGestureListener {

    public static final String TAG = "HeroViewPager";

    private GestureDetector _gestureDetector;

    private float _oldX, _oldY;

    public HeroViewPager(Context context) {
        super(context);
        initGestureDetector(context);
    }

    public HeroViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector(context);
    }

    private void initGestureDetector(Context context) {
        _gestureDetector = new GestureDetector(context, this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children always get touches first; this view's onTouchEvent sees a gesture only when no
        // child consumed it.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {

        _gestureDetector.onTouchEvent(me);

        switch (me.getAction()) {

            case MotionEvent.ACTION_DOWN:

                _oldX = me.getX();
                _oldY = me.getY();

                break;

            case MotionEvent.ACTION_MOVE:

                float newX = me.getX();
                float newY = me.getY();

                ViewParent parent = getParent();

                // Let the parent intercept when the swipe is mostly vertical.
                float deltaX = Math.abs(newX - _oldX);
                float deltaY = Math.abs(newY - _oldY);

                // Moving 30 sideways and 60 down gives 0.5, under 0.66, so the parent may
                // intercept; 50 sideways gives 0.83 and blocks it, and zero vertical movement also
                // blocks it.
                if (deltaY != 0 && deltaX / deltaY < 0.66f) {

                    parent.requestDisallowInterceptTouchEvent(false);

                } else {

                    parent.requestDisallowInterceptTouchEvent(true);
                }

                break;

            case MotionEvent.ACTION_UP:

                parent = getParent();
                parent.requestDisallowInterceptTouchEvent(false);

                break;
        }

        return super.onTouchEvent(me);
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        performClick();
        return true;
    }

}
