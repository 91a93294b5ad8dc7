package net.bralerio.ksdphotobook.element;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off. While off, it neither takes nor uses touches,
 * so they reach the page's children (a photo being dragged), and pages turn only from code.
 */
public class MyViewPager extends ViewPager {

	private boolean enableScrolling = true;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEnableScrolling(boolean enableScrolling) {
		this.enableScrolling = enableScrolling;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return enableScrolling && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return enableScrolling && super.onTouchEvent(event);
	}
}
