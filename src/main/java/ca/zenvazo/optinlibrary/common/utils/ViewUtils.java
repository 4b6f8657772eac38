package ca.zenvazo.optinlibrary.common.utils;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.StateSet;
import android.view.View;

import ca.zenvazo.optinlibrary.R;

/**
 * A collection of view utilities.
 */
public final class ViewUtils {

    @NonNull
    private static final String TAG = LogUtils.makeLogTag(ViewUtils.class);

    @TargetApi(11)
    public static boolean showDialogFragment(@NonNull final FragmentManager fragmentManager, @NonNull final String tag, @NonNull final DialogFragment dialogFragment) {
        boolean fragmentShown = true;

        try {

            // commitAllowingStateLoss does not throw after the host saved its state, but the added
            // dialog may be lost if that state is restored.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(dialogFragment, tag);
            ft.commitAllowingStateLoss();

        } catch (IllegalStateException ise) {

            LogUtils.LOGE(TAG, "Error occurred while trying to show fragment", ise);
            fragmentShown = false;

        }

        // True means the transaction was scheduled, not that the dialog is already visible. False
        // only when beginning or adding threw IllegalStateException.
        return fragmentShown;
    }

    /**
     * Apply a pressed state to a view element, where {@code normalColor} is the color when the view
     * element is not pressed.
     *
     * @param view        the view to apply the pressed state to
     * @param normalColor the color of the view element when it is not pressed
     */
    public static void applyPressedState(@NonNull final View view, @ColorInt int normalColor) {
        //Pressed ripple color
        final int pressedColor = view.getResources().getColor(R.color.colorRipple);
        final Drawable drawable = new ColorDrawable(normalColor);

        //If Android version is 5.0+ just use a RippleDrawable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // With a null mask, the ripple is clipped to the color drawable's content.
            final RippleDrawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(pressedColor), drawable, null);
            view.setBackground(rippleDrawable);

        }

        //If Android version is 6.0+ pressed states can be implemented as an item in the view stack
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            view.setForeground(view.getResources().getDrawable(R.drawable.ripple, null));

        } else {

            final Drawable pressedDrawable = new ColorDrawable(normalColor);
            pressedDrawable.setColorFilter(pressedColor, PorterDuff.Mode.OVERLAY);
            final StateListDrawable stateDrawable = new StateListDrawable();
            // The pressed state must be added before the wildcard. StateListDrawable uses the
            // first matching entry, and the wildcard matches every state.
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            stateDrawable.addState(StateSet.WILD_CARD, drawable);
            view.setBackground(stateDrawable);

        }
    }

}
