package net.bralerio.ksdphotobook.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.bralerio.ksdphotobook.activity.Act_order;

/**
 * Ship info, page 3 of the order: the same address form without the shipping choice. Next keeps
 * the nine shipping_* prefs and goes on to the order preview; an empty field stops it with missinfo.
 */
public class Frg_order_shipinfo extends Frg_order_info {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		((View) shipToDiff.getParent()).setVisibility(View.GONE);
		return fragmentView;
	}

	@Override
	void next() {
		SharedPreferences.Editor ed = read("shipping_");
		if (ed != null) {
			ed.commit();
			((Act_order) getActivity()).showov();
		}
	}
}
