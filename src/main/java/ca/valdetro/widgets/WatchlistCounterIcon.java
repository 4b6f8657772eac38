/*
 * An ImageButton that shows the watchlist icon with a rounded blue badge in its upper right corner
 * holding a white counter number. init sets the padding, icon and paints. onSizeChanged lays out
 * the badge rectangle and picks a bold text size from the width. draw paints the icon first, then
 * the badge and the centered counter over it, and setCounter invalidates so draw runs again.
 */
package ca.valdetro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageButton;

import ca.valdetro.R;
import ca.valdetro.app.TmnApplication;

public class WatchlistCounterIcon extends ImageButton
{
    
    public static final String TAG = "WatchlistCounterIcon";
    
    private int _sidePadding;
    private RectF _rect;
    private Paint _rectPaint;
    private Paint _counterPaint;
    
    private int _counter = 0;
    
    public WatchlistCounterIcon(Context context)
    {
        super(context);
        
        init(context);
        
    } // end of WatchlistCounterIcon(Context)

    public WatchlistCounterIcon(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        init(context);

    } // end of WatchlistCounterIcon(Context, AttributeSet)

    public WatchlistCounterIcon(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init(context);

    } // end of WatchlistCounterIcon(Context, AttributeSet, int)

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        
        super.onSizeChanged(w, h, oldw, oldh);
        
        // Set up the rectangle based on the height of the button.
        _rect.left = (w / 2) - (_sidePadding / 2);
        _rect.right = w;
        _rect.top = 0;
        // With w 100, h 60 and padding 12, the badge spans x 44 to 100 and y 0 to 36.
        _rect.bottom = (h / 2) + (_sidePadding / 2);
        
        Typeface tf = Typeface.create(_counterPaint.getTypeface(), Typeface.BOLD);
        _counterPaint.setTypeface(tf);
          
        // Grow the text size until two digits fill half of the available width.
        int size = 10;
        // The text size starts at 11 and grows by one until "00" measures at least half of the
        // width minus padding, so two digits fill the badge; with w 100 and padding 12 the target
        // is 44 pixels.
        while(true)
        {
            _counterPaint.setTextSize(++size);
          
            if(_counterPaint.measureText("00") >= (w - _sidePadding) / 2)
            {
                break;
            } // end of if()
          
        } // end of while()  
        
    } // end of onSizeChanged(int, int, int, int)

    private void init(Context context)
    {
        
        setBackgroundResource(R.color.transparent);
        setClickable(true);
        setFocusable(true);
        
        // This one 6 dip value pads both sides of the icon and also shapes the badge bounds and
        // the text size target in onSizeChanged.
        _sidePadding = TmnApplication.convertDip2Pixels(context, 6);
        setPadding(_sidePadding, 0, _sidePadding, 0);
        setImageDrawable(context.getResources().getDrawable(R.drawable.tabbar_watchlist));
        _rect = new RectF();
        _rectPaint = new Paint();
        _rectPaint.setColor(context.getResources().getColor(R.color.valdetro_blue));
        _counterPaint = new Paint();
        _counterPaint.setColor(Color.WHITE);
        
    } // end of init(Context)
    
    public void setCounter(int counter)
    {
        
        _counter = counter;
        invalidate();

    } // end of setCounter(int)
    
    @Override
    public void draw(Canvas canvas)
    {

        super.draw(canvas);
        
        // The badge is drawn after super.draw so it covers the icon, with a corner radius of 5
        // pixels.
        canvas.drawRoundRect(_rect, 5, 5, _rectPaint);
        
        String counterString = Integer.toString(_counter);
        // The difference is truncated to int before halving, so the text is centered within a
        // pixel, and a string wider than the badge gets a negative margin.
        int counterSideMargin = (int)(_rect.width() - _counterPaint.measureText(counterString)) / 2;

        Rect bounds = new Rect();
        _counterPaint.getTextBounds(counterString, 0, counterString.length(), bounds);
        // Math.abs keeps the offset positive when the text bounds are taller than the badge, and
        // the baseline sits that far above the badge bottom.
        int counterTopMargin = Math.abs((int)(_rect.height() - bounds.height()) / 2);
        canvas.drawText(counterString, _rect.left + counterSideMargin, _rect.bottom - counterTopMargin, _counterPaint);
        
    } // end of draw(Canvas)
    
} // end of class WatchlistCounterIcon
