package net.bralerio.ksdphotobook.element;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A cover caption: text shrunk between its smallest and largest size to fit its box.
 */
public class AutoResizeTextView_cover extends AutoResizeTextView {

	public AutoResizeTextView_cover(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
