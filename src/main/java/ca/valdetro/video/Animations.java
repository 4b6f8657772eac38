/*
 * Static helpers that animate views with the platform's view Animation classes. setDrawable swaps
 * an ImageView's image either directly or in two scale stages: the public overload shrinks the
 * view to nothing, and when that shrink ends its listener hides the view and calls the private
 * overload, which sets the new drawable, shows the view again and attaches a grow animation. The
 * fade and slide helpers each build one alpha or translate animation from the given duration,
 * listener and start offset, attach it to the view and start it; the shorter slide overloads only
 * supply a default offset.
 */
package ca.valdetro.video;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class Animations {

    public static final String TAG = Animations.class.getSimpleName();


    /**
     * Codes for setDrawable's animType; a value other than these matches no case, so the image is
     * left unchanged.
     */
    public static final int NOANIM = 0;
    public static final int FADE = 1;
    public static final int SCALE = 2;

    //----------------------------AUTOMATIC BITMAP TRANSITIONS--------------------

    // Set a new image, optionally with a transition animation.
    public static void setDrawable(ImageView i, Drawable d, int animType, int duration) {

        // Do nothing if we are trying to set the same image again.
        if (i.getDrawable() == d)
            return;

        switch (animType) {
            // Set image with no animation.
            case NOANIM:
                i.setImageDrawable(d);
                break;
            // Transition with a scale animation.
            case SCALE:
                // The same duration is used for the shrink and again for the grow, so a 300 ms
                // setting swaps the image over about 600 ms.
                Animation a = drawableScaleDown(duration);
                i.startAnimation(a);

                a.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        // Hidden here and made visible again by the private overload once the new
                        // drawable is in place.
                        i.setVisibility(View.INVISIBLE);
                        // The duration is passed through as the private overload's delay argument,
                        // which it uses as the grow length.
                        setDrawable(i, d, duration);

                    }
                });
                break;
            // Fade transition does nothing.
            case FADE:

                break;
        }
    }

    // Do the transition after the current drawable is removed (scaled out, etc...)
    private static void setDrawable(ImageView i, Drawable d, int delay) {

        i.setImageDrawable(d);
        i.setVisibility(View.VISIBLE);
        Animation a = Animations.drawableScaleUp(delay);
        // setAnimation attaches the grow rather than starting it at once; it runs when the view is
        // next drawn.
        i.setAnimation(a);
    }

    //----------------------------ANIMATIONS---------------------------------------------------

    /**
     * Fade in a View
     *
     * @param panel     the View
     * @param l         the Listener
     * @param duration  the Duration
     * @param startTime the start offset
     */
    public static void drawableFadeIn(View panel, Animation.AnimationListener l, int duration, long startTime) {

        Animation a = null;

        AnimationSet as = new AnimationSet(false);

        // Opacity goes from fully transparent to fully opaque over the given duration in
        // milliseconds.
        a = new AlphaAnimation(0f, 1f);
        a.setDuration(duration);

        as.addAnimation(a);
        a.setAnimationListener(l);
        // The start offset delays the fade by that many milliseconds, and the listener gets the
        // animation's start and end callbacks.
        a.setStartOffset(startTime);

        panel.setAnimation(a);
        // start() makes the attached animation begin on the next drawn frame, then wait out its
        // offset.
        a.start();
    }

    public static void drawableFadeOut(View panel, Animation.AnimationListener l, int duration, long startTime) {
        Animation a = null;

        AnimationSet as = new AnimationSet(false);

        // Reverse of the fade in: fully opaque to fully transparent.
        a = new AlphaAnimation(1f, 0f);
        a.setDuration(duration);

        as.addAnimation(a);
        a.setAnimationListener(l);
        a.setStartOffset(startTime);

        panel.setAnimation(a);
        a.start();
    }

    private static Animation drawableScaleDown(int duration) {

        // Shrinks from full size to zero in both axes, pivoting on the view's centre, half of its
        // own width and height.
        Animation a = new ScaleAnimation(1f, 0f,
                1f, 0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        a.setDuration(duration);
        return a;
    }

    private static Animation drawableScaleUp(int duration) {

        // Grows from zero to full size about the same centre pivot.
        Animation a = new ScaleAnimation(0f, 1f,
                0f, 1f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        a.setDuration(duration);
        return a;
    }

    public static void slideInFromBottom(ViewGroup panel, Animation.AnimationListener l, int duration) {
        Animations.slideInFromBottom(panel, l, duration, 0L);
    }

    public static void slideInFromBottom(ViewGroup panel, Animation.AnimationListener l, int duration, long startOffset) {

        AnimationSet as = new AnimationSet(false);

        // Y moves from one full own-height below the view's position up to that position, so the
        // view rises into place; X stays fixed.
        Animation a = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        a.setDuration(duration);

        as.addAnimation(a);
        a.setAnimationListener(l);
        a.setStartOffset(startOffset);

        panel.setAnimation(a);
        a.start();
    }

    public static void slideInFromTop(View editContainer, Animation.AnimationListener l, int duration) {
        Animations.slideInFromTop(editContainer, l, duration, 0L);
    }

    public static void slideInFromTop(View editContainer, Animation.AnimationListener l, int duration, long startOffset) {

        AnimationSet as = new AnimationSet(false);

        // Y starts one own-height above, so the view drops into place.
        Animation a = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f);
        a.setDuration(duration);

        as.addAnimation(a);
        a.setAnimationListener(l);
        a.setStartOffset(startOffset);

        editContainer.setAnimation(a);
        a.start();

    }

    public static void slideOutToBottom(View editContainer, Animation.AnimationListener l, int duration) {
        // Passes a 1 ms start offset, where the other short overloads pass 0.
        Animations.slideOutToBottom(editContainer, l, duration, 1L);
    }

    public static void slideOutToBottom(View editContainer, Animation.AnimationListener l, int duration, long startOffset) {
        AnimationSet as = new AnimationSet(false);

        // Moves down by its own height; fillAfter keeps its default of false, so after the end the
        // view is drawn at its layout position again.
        Animation a = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        a.setDuration(duration);

        as.addAnimation(a);
        a.setAnimationListener(l);
        a.setStartOffset(startOffset);

        editContainer.setAnimation(a);
        a.start();

    }

    public static void slideOutToTop(View editContainer, Animation.AnimationListener l, int duration) {
        Animations.slideOutToTop(editContainer, l, duration, 0L);
    }

    public static void slideOutToTop(View editContainer, Animation.AnimationListener l, int duration, long startOffset) {
        AnimationSet as = new AnimationSet(false);

        // Moves up by its own height, ending fully above its position.
        Animation a = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f);
        a.setDuration(duration);

        as.addAnimation(a);
        a.setAnimationListener(l);
        a.setStartOffset(startOffset);

        editContainer.setAnimation(a);
        a.start();

    }
}
