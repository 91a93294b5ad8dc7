/*
 * Offers two photobook sizes, 130 mm x 160 mm and 185 mm x 240 mm, each shown as a ViewFlipper
 * that fades between two preview images every three seconds. Tapping a size sets the static
 * Act_mode.pricetype and calls ftForward(2) on the hosting Act_mode. It then puts the matching
 * softcover and hardcover price images into the ImageOrientator memory cache and onto
 * Frg_mode_binding's static softtag and hardtag views, and stores the page dimensions and size
 * label in the "Setting" preferences. onCreateView sizes and animates each flipper before filling
 * it, and filling it starts the flipping.
 */
package net.bralerio.ksdphotobook.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.activity.Act_mode;
import net.bralerio.ksdphotobook.activity.Act_splashscreen;

import tools.ImageOrientator;

public class Frg_mode_size extends Fragment {

	private View fragmentView;

	private LinearLayout contect;

	/**
	 * Preview frames for each size, in display order; they are public and static, so other code
	 * can reach them without this fragment.
	 */
	public static int[] sizeImages_130_160 = new int[] { 
		R.drawable.p3_btn1 , 
		R.drawable.p3_btn1_1
	};

	public static int[] sizeImages_185_240 = new int[] { 
		R.drawable.p3_btn2,
		R.drawable.p3_btn2_1
	};
	
	SharedPreferences sp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		fragmentView = inflater.inflate(R.layout.frg_mode_size, container, false);
		contect = (LinearLayout) fragmentView.findViewById(R.id.contect);
		contect.setBackgroundDrawable(ImageOrientator.getDrawable(getActivity().getResources(), R.drawable.bg_paper_right));
		
		sp = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);

		TextView textView1 = (TextView) fragmentView.findViewById(R.id.textView1);
		textView1.setText(getString(R.string.selectSize));
		textView1.setTextSize(Act_splashscreen.setTextSize(getActivity(), 8));
		textView1.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "duprrg.ttf"));
		textView1.setTextColor(Color.BLACK);

		ViewFlipper btn1 = (ViewFlipper) fragmentView.findViewById(R.id.btn_1);
		// Each flipper is 85% of the stored device width wide and 0.73 of that width tall,
		// truncated to int: deviceWidth 1080 gives 918 by 670, and a missing key gives 0 by 0.
		LinearLayout.LayoutParams btn1ll = new LinearLayout.LayoutParams((int) (sp.getInt("deviceWidth",0) * 0.85),(int) (sp.getInt("deviceWidth",0)*0.85*0.73));
		btn1ll.setMargins(0,0,0,0);
		btn1.setLayoutParams(btn1ll);
		setInOutAnimation(btn1, R.anim.fade_in_smooth, R.anim.fade_out_smooth);
		btn1.setBackgroundColor(Color.TRANSPARENT);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				Act_mode.pricetype = 1;

				((Act_mode) fragmentView.getContext()).ftForward(2);
				
				// Each bitmap is cached under a string key and read back with the same key, so the
				// two literals in each pair must stay identical; Frg_mode_binding.softtag and
				// hardtag must already be non-null when the tap happens.
				ImageOrientator.addBitmapToMemoryCache("2130837595", ImageOrientator.getBitmap(getResources(), R.drawable.price_130x160_softcover));
				Frg_mode_binding.softtag.setImageBitmap(ImageOrientator.getBitmapFromMemCache("2130837595"));
				
				ImageOrientator.addBitmapToMemoryCache("2130837594", ImageOrientator.getBitmap(getResources(), R.drawable.price_130x160_hardcover));
				Frg_mode_binding.hardtag.setImageBitmap(ImageOrientator.getBitmapFromMemCache("2130837594"));

	        	// commit() writes synchronously, and pageHeight, pageWidth and photobookSize are
	        	// written together, so after a tap all three describe that size.
	        	SharedPreferences.Editor ed = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
	            ed.putInt("pageHeight",1890);
	            ed.putInt("pageWidth",1535);
	            ed.putString("photobookSize","130mm x 160mm");
	            ed.commit();

				((Act_mode) fragmentView.getContext()).vbtt();
				
				v.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						v.setEnabled(true);						
					}
				}, 1200);
			}
		});		
		addImagesToViewFlipper(btn1, sizeImages_130_160);
		
		ViewFlipper btn2 = (ViewFlipper) fragmentView.findViewById(R.id.btn_2);
		LinearLayout.LayoutParams btn2ll = new LinearLayout.LayoutParams((int) (sp.getInt("deviceWidth",0) * 0.85),(int) (sp.getInt("deviceWidth",0)*0.85*0.73));
		btn2ll.setMargins(0,0,0,0);
		btn2.setLayoutParams(btn2ll);
		setInOutAnimation(btn2, R.anim.fade_in_smooth, R.anim.fade_out_smooth);
		btn2.setBackgroundColor(Color.TRANSPARENT);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				// Same sequence as the first size, with pricetype 2, the 185x240 price images and
				// stored page dimensions of 2835 by 2126.
				Act_mode.pricetype = 2;

				((Act_mode) fragmentView.getContext()).ftForward(2);
				
				ImageOrientator.addBitmapToMemoryCache("2130837597", ImageOrientator.getBitmap(getResources(), R.drawable.price_185x240_softcover));
				Frg_mode_binding.softtag.setImageBitmap(ImageOrientator.getBitmapFromMemCache("2130837597"));
				
				ImageOrientator.addBitmapToMemoryCache("2130837596", ImageOrientator.getBitmap(getResources(), R.drawable.price_185x240_hardcover));
				Frg_mode_binding.hardtag.setImageBitmap(ImageOrientator.getBitmapFromMemCache("2130837596"));

	        	SharedPreferences.Editor ed = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
	            ed.putInt("pageHeight",2835);
	            ed.putInt("pageWidth",2126);
	            ed.putString("photobookSize","185mm x 240mm");
	            ed.commit();

				((Act_mode) fragmentView.getContext()).vbtt();
				
				v.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						v.setEnabled(true);						
					}
				}, 1200);
			}
		});
		addImagesToViewFlipper(btn2, sizeImages_185_240);
        
		return fragmentView;
	}

	
	/**
	 * onCreateView calls this before addImagesToViewFlipper starts the flipping, so every change
	 * between frames fades in and out.
	 */
	private void setInOutAnimation(final ViewFlipper vf, int in, int out) {
		vf.setInAnimation(AnimationUtils.loadAnimation(getActivity(), in));
		vf.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), out));
	}
	
	private void addImagesToViewFlipper(final ViewFlipper vf , int[] images) {

		// A failure on one image is caught and printed, so the remaining frames are still added
		// and the flipping still starts.
		for (int image : images) {
			try {
				ImageView imageView = new ImageView(getActivity());
				imageView.setImageResource(image);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				vf.addView(imageView);
				vf.setBackgroundColor(Color.TRANSPARENT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		startFlip(vf, images);
	}

	/**
	 * Automatic flipping every 3000 ms starts only when there is more than one frame; with a
	 * single image the flipper stays still.
	 */
	private void startFlip(final ViewFlipper vf,final int[] images) {
		boolean needFlip = true;
		
		if (images.length > 1) {
			if (needFlip) {
				vf.setFlipInterval(3000);
				vf.startFlipping();
			} else if (!needFlip) {
				vf.stopFlipping();
			}
		}
	}

}
