package ca.valdetro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import ca.valdetro.R;
import ca.valdetro.app.TmnApplication;

/**
 * The up-next countdown: a half ring over the top of the view whose coloured part shrinks from
 * left to right as the seconds run out.
 */
public class SemicircularProgressBar extends View
{

	public static final String TAG = "SemicircularProgressBar";

	private static final int STROKE_WIDTH_DIP = 4;

	private final Paint _trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint _progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF _arcRect = new RectF();

	/**
	 * Remaining part of the countdown, from 0 to 1.
	 */
	private float _progress = 0;

	public SemicircularProgressBar(Context context)
	{
		super(context);
		init(context);
	}

	public SemicircularProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		float strokeWidth = TmnApplication.convertDip2Pixels(context, STROKE_WIDTH_DIP);

		_trackPaint.setStyle(Paint.Style.STROKE);
		_trackPaint.setStrokeWidth(strokeWidth);
		_trackPaint.setColor(0x66FFFFFF);

		_progressPaint.setStyle(Paint.Style.STROKE);
		_progressPaint.setStrokeWidth(strokeWidth);
		_progressPaint.setColor(context.getResources().getColor(R.color.valdetro_blue));
	}

	/**
	 * Shows secondsRemaining out of totalSeconds. For example 5 of 20 leaves a quarter of the half
	 * ring coloured. Negative remainders show an empty ring, and a total of 0 or less shows an
	 * empty ring too.
	 */
	public void setProgress(int secondsRemaining, int totalSeconds)
	{
		float progress = 0;

		if(totalSeconds > 0)
		{
			progress = Math.max(0f, Math.min(1f, (float) secondsRemaining / totalSeconds));
		}

		if(progress != _progress)
		{
			_progress = progress;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// The ring is inset by half the stroke so the stroke stays inside the view.
		float inset = _trackPaint.getStrokeWidth() / 2;
		_arcRect.set(getPaddingLeft() + inset, getPaddingTop() + inset,
				getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);

		if(_arcRect.isEmpty())
		{
			return;
		}

		// Angles run clockwise from 3 o'clock: 180 is 9 o'clock, so both arcs cover the top half.
		canvas.drawArc(_arcRect, 180, 180, false, _trackPaint);
		canvas.drawArc(_arcRect, 180 + 180 * (1 - _progress), 180 * _progress, false, _progressPaint);
	}

}
