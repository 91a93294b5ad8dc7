/*
 * Shows two large image buttons as the entry choices of the mode screen: the first calls vbtt()
 * and then ftForward(1) on the hosting Act_mode, and the second opens Act_library with "num" set
 * to 0. Both buttons are sized from the device dimensions stored in the "Setting" preferences, and
 * each is disabled for 1200 ms after a tap.
 */
package net.bralerio.ksdphotobook.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.activity.Act_library;
import net.bralerio.ksdphotobook.activity.Act_mode;

import tools.ImageOrientator;

public class Frg_mode_mode extends Fragment {

	View fragmentView;
	LinearLayout contect;
	
	SharedPreferences sp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		fragmentView = inflater.inflate(R.layout.frg_mode_mode, container, false);
		
		contect = (LinearLayout) fragmentView.findViewById(R.id.contect);
		contect.setBackgroundDrawable(ImageOrientator.getDrawable(getActivity().getResources(), R.drawable.bg_paper_right));

		sp = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);

		ImageButton btn1 = (ImageButton) fragmentView.findViewById(R.id.btn_1);
		// Width is 80% of the stored device width and height is that figure times 0.73, each
		// truncated to int; with deviceWidth 1080 this gives 864 by 630, and a missing key reads
		// as 0, giving a zero-sized button.
		LinearLayout.LayoutParams btn1ll = new LinearLayout.LayoutParams((int) (sp.getInt("deviceWidth",0) * 0.8),(int) (sp.getInt("deviceWidth",0)*0.8*0.73));
		// Left margin is 5% of the stored width and top margin 5% of the stored height, for
		// example 54 and 96 on a 1080 by 1920 screen.
		btn1ll.setMargins((int) (sp.getInt("deviceWidth",0) * 0.05), (int) (sp.getInt("deviceHeight",0) * 0.05), 0, 0);
		btn1.setLayoutParams(btn1ll);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {


				((Act_mode) fragmentView.getContext()).vbtt();
				((Act_mode) fragmentView.getContext()).ftForward(1);

				// Block repeated taps for a moment
				v.setEnabled(false);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						v.setEnabled(true);
					}
				}, 1200);
				
			}
		});
		btn1.setBackgroundDrawable(ImageOrientator.getDrawable(getActivity().getResources(), R.drawable.p2_btn1));
		
		ImageButton btn2 = (ImageButton) fragmentView.findViewById(R.id.btn_2);
		LinearLayout.LayoutParams btn2ll = new LinearLayout.LayoutParams((int) (sp.getInt("deviceWidth",0) * 0.8),(int) (sp.getInt("deviceWidth",0)*0.8*0.73));
		// The negative top margin, minus 2.5% of the height (-48 for a height of 1920), pulls the
		// second button up toward the first.
		btn2ll.setMargins((int) (sp.getInt("deviceWidth",0) * 0.05), -(int) (sp.getInt("deviceHeight",0) * 0.025), 0, 0);
		btn2.setLayoutParams(btn2ll);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				
				// Starts the library 500 ms after the tap; if the screen was left by then, the
				// fragment is detached, getActivity() returns null and nothing starts.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (getActivity() == null) return;
						final Intent in = new Intent(getActivity(), Act_library.class);
						in.putExtra("num", 0);
						getActivity().startActivity(in);
					}
				}, 500);			

				// The 1200 ms lockout lasts longer than the 500 ms delayed start, so a quick
				// second tap cannot schedule a second library launch.
				v.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						v.setEnabled(true);						
					}
				}, 1200);
			}
		});
		btn2.setBackgroundDrawable(ImageOrientator.getDrawable(getActivity().getResources(), R.drawable.p2_btn2));


		return fragmentView;

	}

}
