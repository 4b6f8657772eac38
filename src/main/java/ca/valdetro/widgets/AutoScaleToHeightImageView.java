/*
 * An ImageView that, when its drawable is shorter than the height its parent offers, takes that
 * full height and sets its width from the drawable's aspect ratio; otherwise it measures as a
 * normal ImageView.
 */
package ca.valdetro.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AutoScaleToHeightImageView extends ImageView {
    public static final String TAG = "AutoScaleToHeightImageView";

    public AutoScaleToHeightImageView(Context context) {
        super(context);
    }

    public AutoScaleToHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScaleToHeightImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Drawable d = getDrawable();

        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // Scale the width to keep the aspect ratio when the image is shorter than the available height.
        if (d != null && d.getIntrinsicHeight() < height) {

            // For a 200 by 100 drawable offered 300 pixels of height, the ratio is 2.0 and the
            // view measures 600 by 300, whatever width the parent allowed.
            double aspectRatio = (double) d.getIntrinsicWidth()
                    / (double) d.getIntrinsicHeight();
            int width = (int) (height * aspectRatio);
            setMeasuredDimension(width, height);

        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
