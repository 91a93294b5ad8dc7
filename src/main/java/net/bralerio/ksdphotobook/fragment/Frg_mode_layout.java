/*
 * Lets the user pick one of five page layouts, kept as a number from 1 to 5 in the static
 * Act_mode.frameType, and saves that choice when the submit button is tapped. The options sit in
 * two radio groups that a shared guard flag keeps mutually exclusive. Each change in either group
 * also calls the hosting Act_mode's vbtt(). Options 1 to 4 show a short message through one reused
 * Toast. The submit button writes frameType to the "Setting" preferences under "pagemode" and
 * makes Act_mode.hintImage visible.
 */
package net.bralerio.ksdphotobook.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.activity.Act_mode;
import net.bralerio.ksdphotobook.activity.Act_splashscreen;
import net.bralerio.ksdphotobook.element.RadioButtonCenter;

import tools.ImageOrientator;

public class Frg_mode_layout extends Fragment {

	private View fragmentView;
	private RelativeLayout contect;
	/**
	 * Public and static, so it can be reached without a fragment instance; it is reassigned on
	 * every onCreateView.
	 */
	public static Button all;
	Button select;

	RadioGroup radiog1;
	RadioGroup radiog2;

	/**
	 * Shared by both group listeners and true only while one of them is running its body.
	 */
	private Boolean changeedGroup = false;
	int RESULT_LOAD_IMAGE;

	/**
	 * Holds the last toast shown by any option, so the next selection can cancel it before showing
	 * its own; it is null until the first toast is made.
	 */
	Toast toast;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.frg_mode_layout, container, false);
		contect = (RelativeLayout) fragmentView.findViewById(R.id.contect);
		contect.setBackgroundDrawable(ImageOrientator.getDrawable(getActivity().getResources(), R.drawable.bg_paper_right));

		radiog1 = (RadioGroup) fragmentView.findViewById(R.id.radiog1);
		radiog2 = (RadioGroup) fragmentView.findViewById(R.id.radiog2);

		// The two groups act as one: checking in one clears the other, guarded against re-entry
		radiog1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// clearCheck() on the other group fires that group's listener at once, while this
				// flag is still true, so the nested call skips vbtt() and the clearing and no loop
				// starts; for example, a check in radiog1 calls vbtt() once and clears radiog2,
				// whose listener returns without doing anything.
				if (changeedGroup == false) {
					changeedGroup = true;

					((Act_mode) fragmentView.getContext()).vbtt();

					if (group == radiog1)
						radiog2.clearCheck();
					else if (group == radiog2)
						radiog1.clearCheck();

					changeedGroup = false;
				}
			}
		});

		radiog2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (changeedGroup == false) {
					changeedGroup = true;

					((Act_mode) fragmentView.getContext()).vbtt();

					if (group == radiog1)
						radiog2.clearCheck();
					else if (group == radiog2)
						radiog1.clearCheck();

					changeedGroup = false;
				}
			}
		});

		RadioButtonCenter btn1 = (RadioButtonCenter) fragmentView.findViewById(R.id.btn_1);
		btn1.setButtonDrawable(R.drawable.act_mode_radiobtn);
		btn1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					Act_mode.frameType = 1;

					// All three steps are inside the try, so while toast is still null, as when
					// setChecked(true) below fires this listener during setup, cancel() throws,
					// the catch swallows it, and no toast is made or shown.
					try {
						toast.cancel();
						toast = Toast.makeText(getActivity(), getString(R.string.toast_1), 3000);
						toast.show();
					} catch (Exception e) {
					}
				}

			}
		});
		// When this changes the checked state, the listener above sets frameType to 1, making
		// option 1 the starting choice.
		btn1.setChecked(true);

		RadioButtonCenter btn2 = (RadioButtonCenter) fragmentView.findViewById(R.id.btn_2);
		btn2.setButtonDrawable(R.drawable.act_mode_radiobtn);
		btn2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					Act_mode.frameType = 2;

					// Only cancel() is guarded here, so a null toast on first use is skipped and
					// the new toast is still made and shown; options 3 and 4 follow the same
					// pattern.
					try {
						toast.cancel();
					} catch (Exception e) {
					}

					toast = Toast.makeText(getActivity(), getString(R.string.toast_2), 3000);
					toast.show();
				}

			}
		});

		RadioButtonCenter btn3 = (RadioButtonCenter) fragmentView.findViewById(R.id.btn_3);
		btn3.setButtonDrawable(R.drawable.act_mode_radiobtn);
		btn3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					Act_mode.frameType = 3;

					try {
						toast.cancel();
					} catch (Exception e) {
					}

					toast = Toast.makeText(getActivity(), getString(R.string.toast_3), 3000);
					toast.show();
				}
			}
		});

		RadioButtonCenter btn4 = (RadioButtonCenter) fragmentView.findViewById(R.id.btn_4);
		btn4.setButtonDrawable(R.drawable.act_mode_radiobtn);
		btn4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					Act_mode.frameType = 4;

					try {
						toast.cancel();
					} catch (Exception e) {
					}

					toast = Toast.makeText(getActivity(), getString(R.string.toast_4), 3000);
					toast.show();
				}
			}
		});

		RadioButtonCenter btn5 = (RadioButtonCenter) fragmentView.findViewById(R.id.btn_5);
		btn5.setButtonDrawable(R.drawable.act_mode_radiobtn);
		btn5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// The fifth option only records its number and shows no toast.
				if (isChecked) {
					Act_mode.frameType = 5;
				}
			}
		});
		all = (Button) fragmentView.findViewById(R.id.all);
		all.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.dialog);

	        	// commit() writes synchronously, so "pagemode" holds the last checked option
	        	// before the hint is made visible.
	        	SharedPreferences.Editor ed = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
	            ed.putInt("pagemode", Act_mode.frameType);
	            ed.commit();
	            
	            Act_mode.hintImage.setVisibility(View.VISIBLE);
			}
		});

		all.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "duprrg.ttf"));
		all.setTextColor(Color.WHITE);
		all.setText(getString(R.string.submit));
		all.setTextSize(Act_splashscreen.setTextSize(getActivity(), 8));

		select = (Button) fragmentView.findViewById(R.id.select);
		select.setVisibility(View.GONE);
		select.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});

		select.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "duprrg.ttf"));
		select.setTextColor(Color.WHITE);

		select.setTextSize(Act_splashscreen.setTextSize(getActivity(), 8));

		// Hide the heavier layouts on devices with little free memory
		if (Act_mode.freeram < 220) {
			// INVISIBLE rather than GONE keeps the space of the hidden options, so the other
			// options keep their places in the layout; options 1 and 5 stay available.
			btn2.setVisibility(View.INVISIBLE);
			btn3.setVisibility(View.INVISIBLE);
			btn4.setVisibility(View.INVISIBLE);
		}

		return fragmentView;
	}

}
