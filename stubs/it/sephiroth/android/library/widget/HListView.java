// Stand-in for it.sephiroth.android.library.widget.HListView of the sephiroth HListView library,
// which no registry serves here: a horizontal scrolling row holding one view per adapter item,
// rebuilt when the adapter's data changes. Only the members this app calls.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {

	private final LinearLayout mRow;
	private ListAdapter mAdapter;
	private int mSelection = -1;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	private final View.OnLongClickListener mRowLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int position = mRow.indexOfChild(v);
			return position >= 0
					&& performItemLongClick(v, position, mAdapter.getItemId(position));
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRow = new LinearLayout(context);
		mRow.setOrientation(LinearLayout.HORIZONTAL);
		addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		fill();
	}

	/** Makes one row view per adapter item, in order. */
	private void fill() {
		mRow.removeAllViews();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View row = mAdapter.getView(i, null, mRow);
			row.setOnLongClickListener(mRowLongClick);
			mRow.addView(row);
		}
	}

	/** Scrolls so that the item at position (the last one if beyond) starts at the left edge. */
	public void setSelection(int position) {
		mSelection = position;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mSelection >= 0 && mRow.getChildCount() > 0) {
			View item = mRow.getChildAt(Math.min(mSelection, mRow.getChildCount() - 1));
			scrollTo(item.getLeft(), 0);
			mSelection = -1;
		}
	}

	/** This list has no header views, so there is no divider after them to show or hide. */
	public void setHeaderDividersEnabled(boolean enabled) {
	}

	/** This list has no footer views, so there is no divider before them to show or hide. */
	public void setFooterDividersEnabled(boolean enabled) {
	}
}
