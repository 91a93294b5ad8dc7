package net.bralerio.ksdphotobook.element;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, from the largest size down to the smallest (both in
 * pixels), until the text fits its box. The text itself stays exactly as it was set.
 */
public class AutoResizeTextView extends TextView {

	private float minTextSize, maxTextSize;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
		maxTextSize = getTextSize();
	}

	public void setMinTextSize(float minTextSize) {
		this.minTextSize = minTextSize;
		requestLayout();
	}

	public void setMaxTextSize(float maxTextSize) {
		this.maxTextSize = maxTextSize;
		requestLayout();
	}

	// A size set from outside becomes the largest size.
	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		maxTextSize = getTextSize();
	}

	// setText on a box of fixed size does not measure again by itself.
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = MeasureSpec.getSize(heightMeasureSpec) - getCompoundPaddingTop() - getCompoundPaddingBottom();
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
				&& MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0 && height > 0) {
			TextPaint paint = new TextPaint(getPaint());
			float size = maxTextSize;
			for (; size > minTextSize; size--) {
				paint.setTextSize(size);
				if (fits(paint, width, height)) {
					break;
				}
			}
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	// A single-line view (setSingleLine, or setInputType without the multi-line flag) fits one
	// line; otherwise the wrapped text must fit the height.
	private boolean fits(TextPaint paint, int width, int height) {
		if (getMaxLines() == 1) {
			return paint.measureText(getText(), 0, getText().length()) <= width && paint.getFontSpacing() <= height;
		}
		return new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding()).getHeight() <= height;
	}
}
