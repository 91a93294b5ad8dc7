package net.bralerio.ksdphotobook.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import net.bralerio.ksdphotobook.element.Bookpage_preview;

/**
 * The preview book's spreads for the FlipView: position p shows Bookpage_preview number 2p, from
 * the cover (0) through the inner spreads to the back cover (pagesize + 4).
 */
public class FlipAdapter extends BaseAdapter {

	public interface Callback {
		void onPageRequested(int page);
	}

	private Context context;
	private int pagesize;
	private Callback callback;

	public FlipAdapter(Context context, int pagesize) {
		this.context = context;
		this.pagesize = pagesize;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public int getCount() {
		return pagesize / 2 + 3;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return new Bookpage_preview(context, 2 * position);
	}
}
