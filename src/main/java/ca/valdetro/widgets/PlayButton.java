package ca.valdetro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import ca.valdetro.app.TmnApplication;
import ca.valdetro.drawables.PlayButtonDrawable;

/**
 * Round play button. It draws a PlayButtonDrawable, whose wedge shows how much of the content
 * has been watched, and passes its pressed and focused states on to it.
 */
public class PlayButton extends View
{

	public static final String TAG = "PlayButton";

	/**
	 * Size used when the layout leaves it open (wrap_content).
	 */
	private static final int DEFAULT_SIZE_DIP = 44;

	private PlayButtonDrawable _drawable;

	public PlayButton(Context context)
	{
		super(context);
		init(context);
	}

	public PlayButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public PlayButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		_drawable = new PlayButtonDrawable(context);
		_drawable.setCallback(this);
		_drawable.setState(getDrawableState());
	}

	/**
	 * Shows the watched part of the content: 0 is nothing, 1 all of it. Values outside are
	 * clamped by the drawable.
	 */
	public void setProgress(float ratio)
	{
		_drawable.setProgress(ratio);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int size = TmnApplication.convertDip2Pixels(getContext(), DEFAULT_SIZE_DIP);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// The drawable builds bitmaps of its bounds' size, so it only gets non-empty bounds.
		if(w > 0 && h > 0)
		{
			_drawable.setBounds(0, 0, w, h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if(!_drawable.getBounds().isEmpty())
		{
			_drawable.draw(canvas);
		}
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();

		// The super constructor can get here before init has made the drawable.
		if(null != _drawable)
		{
			_drawable.setState(getDrawableState());
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who)
	{
		return who == _drawable || super.verifyDrawable(who);
	}

}
