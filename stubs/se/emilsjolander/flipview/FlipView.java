// Stand-in for se.emilsjolander.flipview.FlipView of the FlipView library, which no registry serves
// here: shows one page of its ListAdapter at a time and turns pages on a horizontal swipe or on
// smoothFlipTo, with no flip animation or 3D rendering. Only the members this app calls.
package se.emilsjolander.flipview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public class FlipView extends FrameLayout {

	public interface OnFlipListener {
		void onFlippedToPage(FlipView v, int position, long id);
	}

	public interface OnOverFlipListener {
		void onOverFlip(FlipView v, OverFlipMode mode, boolean overFlippingPrevious,
				float overFlipDistance, float flipDistancePerPage);
	}

	private ListAdapter mAdapter;
	private int mCurrentPage;
	private View mEmptyView;
	private OverFlipMode mOverFlipMode = OverFlipMode.GLOW;
	private OnFlipListener mOnFlipListener;
	private OnOverFlipListener mOnOverFlipListener;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private float mDownX, mDownY;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			showPage(Math.max(0, Math.min(mCurrentPage, mAdapter.getCount() - 1)));
		}
	};

	public FlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		showPage(0);
	}

	/** Shows the adapter's view of page, or nothing (and the empty view) while it has no pages. */
	private void showPage(int page) {
		mCurrentPage = page;
		removeAllViews();
		boolean empty = mAdapter == null || mAdapter.getCount() == 0;
		if (!empty) {
			addView(mAdapter.getView(page, null, this),
					new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		if (mEmptyView != null) {
			mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		}
	}

	public void setEmptyView(View emptyView) {
		mEmptyView = emptyView;
		showPage(mCurrentPage);
	}

	public void setOnFlipListener(OnFlipListener listener) {
		mOnFlipListener = listener;
	}

	public void setOnOverFlipListener(OnOverFlipListener listener) {
		mOnOverFlipListener = listener;
	}

	public void setOverFlipMode(OverFlipMode mode) {
		mOverFlipMode = mode;
	}

	/** Would hint at the next page with a short partial flip; this stand-in draws no flips. */
	public void peakNext(boolean once) {
	}

	/** Turns to page and tells the flip listener; a page the adapter lacks is ignored. */
	public void smoothFlipTo(int page) {
		if (mAdapter == null || page < 0 || page >= mAdapter.getCount() || page == mCurrentPage) {
			return;
		}
		showPage(page);
		if (mOnFlipListener != null) {
			mOnFlipListener.onFlippedToPage(this, page, mAdapter.getItemId(page));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			onTouchEvent(ev);
			return false;
		}
		float dx = Math.abs(ev.getX() - mDownX);
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && dx > mTouchSlop
				&& dx > Math.abs(ev.getY() - mDownY);
	}

	/**
	 * A horizontal swipe turns one page: leftwards to the next, rightwards to the previous, once it
	 * is a fling or has been dragged a third of the width. Dragging past the first or last page
	 * tells the over-flip listener how far, against the width as the distance of one page.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float dx = ev.getX() - mDownX;
		int target = mCurrentPage + (dx < 0 ? 1 : -1);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			boolean past = mAdapter == null || target < 0 || target >= mAdapter.getCount();
			if (past && Math.abs(dx) > mTouchSlop && mOnOverFlipListener != null) {
				mOnOverFlipListener.onOverFlip(this, mOverFlipMode, dx > 0, Math.abs(dx), getWidth());
			}
			return true;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.computeCurrentVelocity(1000);
			float vx = mVelocityTracker.getXVelocity();
			if (Math.abs(dx) > getWidth() / 3f
					|| (Math.abs(dx) > mTouchSlop && Math.abs(vx) > mMinFlingVelocity && vx * dx > 0)) {
				smoothFlipTo(target);
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			return true;
		}
		return true;
	}
}
