package net.bralerio.ksdphotobook.element;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * The spine's title: one line of text turned a quarter turn clockwise, reading down the narrow
 * bar, shrunk between its smallest and largest size to fit the bar's length.
 */
public class AutoResizeTextView_Vertical extends AutoResizeTextView {

	public AutoResizeTextView_Vertical(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
	}

	// Measured as a horizontal line as long as the bar, then stood on its end.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout == null) {
			return;
		}
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		canvas.save();
		canvas.translate(getWidth(), 0);
		canvas.rotate(90);
		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
		layout.draw(canvas);
		canvas.restore();
	}
}
