/*
 * Draws a round play button as a stateful drawable. A white progress wedge sits behind a
 * translucent gradient disc, and an inner gradient disc carries an inner shadow on top, followed
 * by a rounded triangle. onBoundsChange must run before draw, because it sizes the geometry,
 * builds the shaders and allocates the two offscreen bitmaps that draw paints into. draw reads the
 * pressed and focused states on every call to choose the inner disc's filter, alpha and shadow.
 * setProgress clamps the value and triggers a redraw.
 */
package ca.valdetro.drawables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;

import ca.valdetro.R;
import ca.valdetro.app.TmnApplication;

public class PlayButtonDrawable extends StateListDrawable
{
	/**
	 * This field is static, so init on any instance replaces the corner radius for every instance
	 * with 3 dp converted to pixels.
	 */
	private static int _triangleCornerRadius = 3;
	/**
	 * A fraction from 0 to 1 of a full turn, drawn as a wedge starting from the top.
	 */
	private float _Progress = 0;
	private float _Diameter;
	private float _Radius;
	/**
	 * Guards against re-entry: draw returns at once while this flag is true.
	 */
	private boolean _isDrawing = false;
	private int progressColor = 0xffffffff;
	private int triangleColor = 0xff5d5d5d;
	/**
	 * Holds the same value as progressColor, so reaching full progress leaves the wedge color
	 * unchanged.
	 */
	private int progressColorGreen = 0xffffffff;
	/**
	 * These are shadow offsets and blur for the unpressed states. The pressed states use a blur of
	 * 4 and a downward offset of 3, which moves the shadow to the top edge.
	 */
	private static final int circleShadowDy = -1, circleShadowDx = 0;
	private static final int shadowRadius = 1;
	private static final int pressedCircleShadowDy =3,
			pressedShadowRadius = 4;
	/**
	 * Android arc angles start at three o'clock and run clockwise, so 270 starts the wedge at
	 * twelve o'clock.
	 */
	private static final int PROGRESS_DEGREE_OFFSET = 270;
	private Point center;
	private Path trianglePath;
	private Point upperCorner, lowerCorner, rightCorner;
    
    public PlayButtonDrawable(Context context)
    {
        init(context);
    }
    
    /**
     * Unlike setProgress, this constructor stores the progress without clamping it.
     */
    public PlayButtonDrawable(Context context, float percentProgress)
    {
        _Progress = percentProgress;
        init(context);
    }
    
    private void init(Context context)
    {
    	_triangleCornerRadius = TmnApplication.convertDip2Pixels(context, 3);
    	
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        
        outerPaint = new Paint();
        outerPaint.setAntiAlias(true);
        // 102 of 255 is 40 % opacity, so the progress wedge behind stays visible through the outer
        // disc.
        outerPaint.setAlpha(102);
        
        innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        
        trianglePaint = new Paint();
        trianglePaint.setFilterBitmap(true);
        trianglePaint.setAntiAlias(true);
        trianglePaint.setColor(triangleColor);
        trianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        trianglePaint.setPathEffect(new CornerPathEffect(_triangleCornerRadius));
        
        // A copy of trianglePaint that keeps its fill style and rounded corners but draws in white
        // with a white shadow layer, giving a light halo under the triangle.
        triangleDropshadowPaint = new Paint(trianglePaint);
        triangleDropshadowPaint.setAntiAlias(true);
        triangleDropshadowPaint.setColor(0xFFFFFFFF);
        triangleDropshadowPaint.setShadowLayer(1f, 1f, 1f, 0xFFFFFFFF);
        triangleDropshadowPaint.setMaskFilter(null);
        
        // Multiplies every channel by the blue resource color and adds 1, tinting the inner disc
        // blue.
        focusedFilter = new LightingColorFilter(context.getResources().getColor(R.color.valdetro_blue), 1);
    }
    
    @Override
    protected boolean onStateChange(int[] stateSet)
    {
        // The drawable must redraw on any state change, because draw rereads pressed and focused
        // itself.
        invalidateSelf();
        return super.onStateChange(stateSet);
    }
    
    @Override
    public boolean isStateful()
    {
        // Returning true makes the owning view push state changes here.
        return true;
    }
    
    @Override
    protected void onBoundsChange(Rect bounds)
    {
        // Everything is drawn from the canvas origin, sized by the smaller side. For example,
        // 100×80 bounds give diameter 80, radius 40, inner diameter 64 and inner radius 32.
        float ww = bounds.right - bounds.left;
        float hh = bounds.bottom - bounds.top;
        
        _Diameter = Math.min(ww, hh);
        _Radius = _Diameter / 2f;
        
        mInnerDiameter = _Diameter * 0.8f;
        mInnerRadius = mInnerDiameter / 2f;
        
        progressRect = new RectF(0, 0, _Diameter, _Diameter);
        
        outerGradient = new LinearGradient(0, 0, 0, _Diameter, 0xFF000000,
        		0xFF8B8B8B, android.graphics.Shader.TileMode.CLAMP);
        outerPaint.setShader(outerGradient);
        
        int[] innerColorsArray = {0xFFFFFFFF, 0xFFC8C8C8, 0xFFCFCDCD};
        float[] innerColorsStops = {0.0f, 0.41f, 1.0f};
        // The gradient spans only the inner disc's height: with radius 40 and inner radius 32, it
        // runs from y 8 to y 72.
        innerGradient = new LinearGradient(0, (_Radius - mInnerRadius),
				0, (_Radius + mInnerRadius),
				innerColorsArray, innerColorsStops, android.graphics.Shader.TileMode.CLAMP);
        innerPaint.setShader(innerGradient);
        
        // triangle sizes
        outerRadius = _Diameter/5;
        // outerRadius is the distance from the center to the right vertex, and the edge is about
        // √3 times that. innerRadius is about the distance from the center to the left edge. With
        // diameter 80: outerRadius 16, edge ≈27.6, half edge ≈13.8, innerRadius ≈8.0, giving
        // corners (32,26), (32,53) and (56,40).
        edgeLength = outerRadius/.58f;
        edgeLength_2 = edgeLength/2f;
        innerRadius = 0.29f*edgeLength;
        sin60 = 0.87f;
        cornerRadius = 1;
        // With cornerRadius 1: chord ≈1.74 and height 0.5, used to nudge the right and lower
        // points of the path.
        chordLength = cornerRadius*2f*sin60;
        chordHeight = cornerRadius/2f;
        center = new Point((int)_Radius, (int)_Radius);
        trianglePath = new Path();
        
        upperCorner = new Point((int)(center.x - innerRadius), (int)(center.y - edgeLength_2));
        lowerCorner = new Point((int)(center.x - innerRadius), (int)(center.y + edgeLength_2));
        rightCorner = new Point((int)(center.x + outerRadius), center.y);
        
        // The offscreen bitmaps need the new bounds; Bitmap.createBitmap throws when the width or
        // height is zero.
        triangleBitmap = createBitmapDraw();
        baseTriangleCanvas = new Canvas(triangleBitmap);
        
        innerCircleBitmap = createBitmapDraw();
        baseInnerCircleCanvas = new Canvas(innerCircleBitmap);
    }
    
    @Override
	public void draw(Canvas canvas)
    {
        if (_isDrawing)
            return;
        
        _isDrawing = true;
        
        int[] state = this.getState();
        boolean pressed = false;
        boolean focused = false;
        
        // Only pressed and focused matter; any other state value is ignored.
        for (int i : state)
        {
            if (i == android.R.attr.state_pressed)
            {
                pressed = true;
                continue;
            }
            
            if (i == android.R.attr.state_focused)
            {
                focused = true;
                continue;
            }
        }
        
        // Zero progress draws no wedge; 0.25 draws a 90° wedge from the top, clockwise.
        if (_Progress > 0)
        {
            canvas.drawArc(progressRect, PROGRESS_DEGREE_OFFSET, 360 * _Progress, true, progressPaint);
        }
        canvas.drawCircle(_Radius, _Radius, _Radius, outerPaint);
        
        // The inner-circle bitmap is reused, so it is cleared before each state repaints it.
        baseInnerCircleCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        if (pressed && focused)
        {
            // The filter is removed after painting so it does not leak into the pressed-only or
            // plain state.
            innerPaint.setColorFilter(focusedFilter);
            baseInnerCircleCanvas.drawCircle( _Radius, _Radius, mInnerRadius, innerPaint);
            
            paintInnerShadow(canvas, innerCircleBitmap, pressedShadowRadius, 0.0f, pressedCircleShadowDy, 0xFF000000);
            innerPaint.setColorFilter(null);
        }
        else if (pressed)
        {
        	baseInnerCircleCanvas.drawCircle(_Radius, _Radius, mInnerRadius, innerPaint);
            paintInnerShadow(canvas, innerCircleBitmap, pressedShadowRadius, 0.0f, pressedCircleShadowDy, 0xFF000000);
        }
        else if (focused)
        {
            innerPaint.setColorFilter(focusedFilter);
            // Focused alone also dims the disc to alpha 136, then restores full alpha for the next
            // draw.
            innerPaint.setAlpha(136);
            baseInnerCircleCanvas.drawCircle( _Radius, _Radius, mInnerRadius, innerPaint);
            paintInnerShadow(canvas, innerCircleBitmap, shadowRadius, 0.0f, circleShadowDy, 0xFF000000);
            innerPaint.setAlpha(255);
            innerPaint.setColorFilter(null);
        }
        else
        {
        	baseInnerCircleCanvas.drawCircle(_Radius, _Radius, mInnerRadius, innerPaint);
            paintInnerShadow(canvas, innerCircleBitmap, shadowRadius, 0.0f, circleShadowDy, 0xFF000000);
        }
        
        trianglePath.reset();
        trianglePath.moveTo(upperCorner.x, upperCorner.y);
        trianglePath.lineTo(rightCorner.x + chordHeight, rightCorner.y - (chordLength/2f));
        trianglePath.lineTo(lowerCorner.x + chordHeight, lowerCorner.y + (chordLength/2f));
        trianglePath.close();
        // The white halo goes straight onto the target canvas first, so the shaded triangle
        // composited next covers all but its rim.
        canvas.drawPath(trianglePath, triangleDropshadowPaint);
        baseTriangleCanvas.drawPath(trianglePath, trianglePaint);
        // Gives the triangle a one-pixel blurred black inner shadow with a (1,1) offset.
        paintInnerShadow(canvas, triangleBitmap, 1.0f, 1.0f, 1.0f,
				android.graphics.Color.BLACK);
        
        _isDrawing = false;
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
	public void setAlpha(int alpha)
    {}

    @Override
	public void setColorFilter(ColorFilter cf)
    {}

    protected ColorFilter focusedFilter;
    protected int _disabledAlpha = 100;
    private Paint progressPaint;
    private RectF progressRect;
    private Paint outerPaint;
    private LinearGradient innerGradient;
    private LinearGradient outerGradient;
    private Paint triangleDropshadowPaint;
    private Paint trianglePaint;
    private Paint innerPaint;
    private Canvas baseTriangleCanvas;
    private Canvas baseInnerCircleCanvas;
	private Bitmap innerCircleBitmap;
	private float mInnerDiameter;
	private float mInnerRadius;
	private Bitmap triangleBitmap;
	private float edgeLength;
	private float edgeLength_2;
	private float outerRadius; private float sin60; private float innerRadius;
	private float cornerRadius;	private float chordLength; private float chordHeight;
    
    /**
     * Fills a layer with the shadow color and clears the blurred, offset alpha of the shape from
     * it. DST_IN then keeps only what lies inside the original shape, leaving a colored band along
     * the edge opposite the offset. The shape is drawn first, and that band is drawn over it.
     */
    private void paintInnerShadow(Canvas canvas, Bitmap innerShadowBitmap, float shadowRadius, float dx, float dy, int color)
    {
    	Bitmap srcBitmap = createBitmapDraw();
        Canvas srcCanvas = new Canvas(srcBitmap);
        srcCanvas.drawBitmap(innerShadowBitmap, 0, 0, null);
        
        Bitmap shadowMap = createBitmapDraw();
        Canvas shadowMapCanvas = new Canvas(shadowMap);
        shadowMapCanvas.drawColor(color);
        
        Rect innerShadowDest = new Rect();
        innerShadowDest.set(getBounds());
        innerShadowDest.left = (int) (innerShadowDest.left + dx);
        innerShadowDest.right = (int) (innerShadowDest.right + dx);
        innerShadowDest.top = (int) (innerShadowDest.top + dy);
        innerShadowDest.bottom = (int) (innerShadowDest.bottom + dy);
        
        
        Paint shadowMapPaint = new Paint();
        shadowMapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        shadowMapPaint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
        // extractAlpha reduces the shape to a mask, and the CLEAR mode punches that shifted,
        // blurred mask out of the solid color.
        shadowMapCanvas.drawBitmap(srcBitmap.extractAlpha(), getBounds(), innerShadowDest, shadowMapPaint);
        shadowMapPaint.setMaskFilter(null);
        shadowMapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        shadowMapCanvas.drawBitmap(srcBitmap, getBounds(), getBounds(), shadowMapPaint);
        canvas.drawBitmap(srcBitmap, 0, 0, null);
        canvas.drawBitmap(shadowMap, 0, 0, null);
    }
    
    private Bitmap createBitmapDraw()
    {
        // Each bitmap matches the bounds' width and height, in ARGB_8888.
        return Bitmap.createBitmap(getBounds().right - getBounds().left,
        						   getBounds().bottom - getBounds().top, Bitmap.Config.ARGB_8888);
    }
    
    public float getProgress()
    {
        return _Progress;
    }
    
    /**
     * Clamps the value into 0..1: -0.2 becomes 0, 1.5 becomes 1, and 0.5 is kept.
     */
    public void setProgress(float percentProgress)
    {
        if (percentProgress < 0)
        	percentProgress = 0;
        else if (percentProgress >= 1)
        	percentProgress = 1.0f;
        
        // Both branches reset the triangle color; only the wedge color depends on whether progress
        // is complete.
        if (percentProgress < 1.0f) {
        	progressPaint.setColor(progressColor);
        	trianglePaint.setColor(triangleColor);
        } else if (percentProgress >= 1.0f) {
        	progressPaint.setColor(progressColorGreen);
        	trianglePaint.setColor(triangleColor);
        }
        
        
        this._Progress = percentProgress;
        // Requests a redraw so the new wedge size appears.
        invalidateSelf();
    }
}
