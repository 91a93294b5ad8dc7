// Stand-in for it.sephiroth.android.library.widget.AdapterView of the sephiroth HListView library,
// which no registry serves here. Only the members this app calls; the one list here is horizontal,
// so the base is a HorizontalScrollView.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {

	/** Told when a row of the list is long-pressed. */
	public interface OnItemLongClickListener {
		boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemLongClickListener mOnItemLongClickListener;

	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void setAdapter(T adapter);

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	/** Hands a long press on the row view at position to the listener; false if none took it. */
	protected boolean performItemLongClick(View view, int position, long id) {
		return mOnItemLongClickListener != null
				&& mOnItemLongClickListener.onItemLongClick(this, view, position, id);
	}
}
