package net.bralerio.ksdphotobook.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.activity.Act_order;

/**
 * Bill info, page 2 of the order: the address form. Next keeps the nine billing_* prefs, then goes
 * on to the order preview (ship to this address) or to ship info (ship to another address); an
 * empty field stops it with missinfo.
 */
public class Frg_order_info extends Fragment {
	/** The pref keys of the form's fields, without their billing_/shipping_ prefix, in the form's order. */
	static final String[] keys = { "first_name", "last_name", "address", "city", "state", "country", "zip", "telephone", "email" };
	static final int[] fields = { R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5, R.id.spppp, R.id.editText7, R.id.editText8, R.id.editText9 };
	View fragmentView;
	Spinner countrySpinner;
	RadioButton shipToDiff;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.frg_order_info, container, false);
		// Countries by their display names in the device's language, the device's own one chosen.
		ArrayList<String> countries = new ArrayList<String>();
		for (String code : Locale.getISOCountries()) {
			countries.add(new Locale("", code).getDisplayCountry());
		}
		Collections.sort(countries, Collator.getInstance());
		countrySpinner = (Spinner) fragmentView.findViewById(R.id.spppp);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, countries);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(adapter);
		countrySpinner.setSelection(Math.max(0, countries.indexOf(Locale.getDefault().getDisplayCountry())));
		shipToDiff = (RadioButton) fragmentView.findViewById(R.id.rb2);
		Button next = (Button) fragmentView.findViewById(R.id.next);
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});
		return fragmentView;
	}

	void next() {
		SharedPreferences.Editor ed = read("billing_");
		if (ed == null) {
			return;
		}
		Act_order.isship = shipToDiff.isChecked() ? 1 : 0;
		if (Act_order.isship == 0) {
			ed.putString("shipping_country", countrySpinner.getSelectedItem().toString());
		}
		// Committed before the preview is made, because Frg_order_view reads the prefs when created.
		ed.commit();
		if (Act_order.isship == 0) {
			((Act_order) getActivity()).showov();
		} else {
			((Act_order) getActivity()).showos(0);
		}
	}

	/** The form's values put under prefix + key, or null after telling missinfo when a field is empty. */
	SharedPreferences.Editor read(String prefix) {
		SharedPreferences.Editor ed = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
		for (int i = 0; i < keys.length; i++) {
			View field = fragmentView.findViewById(fields[i]);
			String value = field == countrySpinner ? countrySpinner.getSelectedItem().toString() : ((EditText) field).getText().toString().trim();
			if (value.length() == 0) {
				Toast.makeText(getActivity(), getString(R.string.missinfo), Toast.LENGTH_SHORT).show();
				return null;
			}
			ed.putString(prefix + keys[i], value);
		}
		return ed;
	}
}
