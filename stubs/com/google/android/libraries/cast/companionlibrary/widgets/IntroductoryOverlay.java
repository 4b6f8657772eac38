/*
 * Stand-in for the Cast Companion Library's widgets.IntroductoryOverlay: a one-off note that
 * casting is available. show() lays the title text over the whole activity on the overlay
 * colour until it is tapped; with setSingleTime it shows once per install (remembered in
 * shared preferences). It does not point at the cast button.
 */
package com.google.android.libraries.cast.companionlibrary.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.app.MediaRouteButton;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class IntroductoryOverlay {

    private static final String PREFERENCES = "cast_introductory_overlay";
    private static final String KEY_SHOWN = "shown";

    private final Context mContext;
    private final int mOverlayColor;
    private final int mTitleText;
    private final boolean mSingleTime;

    private IntroductoryOverlay(Builder builder) {
        mContext = builder.mContext;
        mOverlayColor = builder.mOverlayColor;
        mTitleText = builder.mTitleText;
        mSingleTime = builder.mSingleTime;
    }

    public void show() {
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (mSingleTime && preferences.getBoolean(KEY_SHOWN, false)) {
            return;
        }
        preferences.edit().putBoolean(KEY_SHOWN, true).apply();

        final ViewGroup decor = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
        final TextView overlay = new TextView(mContext);
        overlay.setGravity(Gravity.CENTER);
        overlay.setTextColor(Color.WHITE);
        if (mOverlayColor != 0) {
            overlay.setBackgroundColor(mContext.getResources().getColor(mOverlayColor));
        }
        if (mTitleText != 0) {
            overlay.setText(mTitleText);
        }
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                decor.removeView(overlay);
            }
        });
        decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static class Builder {

        private final Context mContext;
        private int mOverlayColor;
        private int mTitleText;
        private boolean mSingleTime;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setOverlayColor(int colorResId) {
            mOverlayColor = colorResId;
            return this;
        }

        /**
         * The stand-in's overlay covers the whole activity rather than pointing at the button.
         */
        public Builder setMediaRouteButton(MediaRouteButton button) {
            return this;
        }

        public Builder setTitleText(int stringResId) {
            mTitleText = stringResId;
            return this;
        }

        public Builder setSingleTime() {
            mSingleTime = true;
            return this;
        }

        public IntroductoryOverlay build() {
            return new IntroductoryOverlay(this);
        }
    }
}
