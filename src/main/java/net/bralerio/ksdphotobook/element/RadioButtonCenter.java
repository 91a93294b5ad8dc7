package net.bralerio.ksdphotobook.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A RadioButton that shows only its button drawable, centred in the view, and no text.
 */
public class RadioButtonCenter extends RadioButton {

	private Drawable buttonDrawable;

	public RadioButtonCenter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setButtonDrawable(Drawable d) {
		super.setButtonDrawable(d);
		buttonDrawable = d;
	}

	// The background is drawn before onDraw; a drawable without its own size fills the view.
	@Override
	protected void onDraw(Canvas canvas) {
		if (buttonDrawable != null) {
			int w = buttonDrawable.getIntrinsicWidth() > 0 ? buttonDrawable.getIntrinsicWidth() : getWidth();
			int h = buttonDrawable.getIntrinsicHeight() > 0 ? buttonDrawable.getIntrinsicHeight() : getHeight();
			int left = (getWidth() - w) / 2;
			int top = (getHeight() - h) / 2;
			buttonDrawable.setBounds(left, top, left + w, top + h);
			buttonDrawable.draw(canvas);
		}
	}
}
