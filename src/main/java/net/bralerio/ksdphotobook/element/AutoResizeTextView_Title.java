package net.bralerio.ksdphotobook.element;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The top bar's title: one line, shrunk from the size set on it until it fits the bar.
 */
public class AutoResizeTextView_Title extends AutoResizeTextView {

	public AutoResizeTextView_Title(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
	}
}
