package net.bralerio.ksdphotobook.element;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper that tells a listener each time the shown child has changed (showNext,
 * showPrevious, setDisplayedChild, automatic flipping), with the new child's index.
 */
public class MyViewFlipper extends ViewFlipper {

	private OnDisplayChagnedListener listener;
	private int shown;

	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDisplayChagnedListener(OnDisplayChagnedListener listener) {
		this.listener = listener;
	}

	@Override
	public void setDisplayedChild(int whichChild) {
		super.setDisplayedChild(whichChild);
		changed();
	}

	// showNext and showPrevious go through setDisplayedChild on a device but not under
	// Robolectric, so they report too; a change is reported once.
	@Override
	public void showNext() {
		super.showNext();
		changed();
	}

	@Override
	public void showPrevious() {
		super.showPrevious();
		changed();
	}

	private void changed() {
		if (getDisplayedChild() != shown) {
			shown = getDisplayedChild();
			if (listener != null) {
				listener.OnDisplayChildChanging(this, shown);
			}
		}
	}

	public interface OnDisplayChagnedListener {
		void OnDisplayChildChanging(ViewFlipper view, int which);
	}
}
