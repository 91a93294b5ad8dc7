/*
 * Runs a four-step photobook setup wizard in which each step's fragment sits in its own
 * LinearLayout container and only one container is visible at a time. loadft adds the fragments
 * once and shows step 0, and ftForward and ftBackward then switch the visible container, set the
 * top title, animate the container change and record currentPage. The back button and
 * onBackPressed read currentPage to step back one page. A full-screen hint overlay, shared through
 * a static field, stores a new timestamped folder path in preferences and opens Act_select. The
 * activity also installs a crash handler that restarts the app, and it relaunches itself when the
 * display language changes.
 */
package net.bralerio.ksdphotobook.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Locale;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.element.AutoResizeTextView_Title;
import net.bralerio.ksdphotobook.fragment.Frg_mode_binding;
import net.bralerio.ksdphotobook.fragment.Frg_mode_layout;
import net.bralerio.ksdphotobook.fragment.Frg_mode_mode;
import net.bralerio.ksdphotobook.fragment.Frg_mode_size;

import tools.ImageOrientator;

public class Act_mode extends FragmentActivity {

	/**
	 * Public static so other classes can set it; its value is passed to Act_select as the
	 * "frameType" extra.
	 */
	public static int frameType = 1;

	SharedPreferences sp;
	Vibrator vbtor;
	public static long freeram;
	AutoResizeTextView_Title title;
	ImageButton back;
	ImageView logo;
	LinearLayout page4, page3, page2, page1;
	/**
	 * Step index from 0 to 3, written by ftForward and ftBackward before their switch; the back
	 * handlers step back from it.
	 */
	int currentPage = 0;

	String currentFolderPath;
	/**
	 * Static so code outside this activity can reach the overlay; it is assigned in onCreate, so
	 * it is null before that.
	 */
	public static ImageView hintImage;

	public static int pricetype = 1;

	/**
	 * Gives a 200 ms vibration, used as click feedback.
	 */
	public void vbtt() {
		vbtor.vibrate(200);
	}

	/**
	 * Installed in onCreate as the default handler for every thread. It prints the trace,
	 * relaunches the package's launcher activity and then ends the process.
	 */
	private Thread.UncaughtExceptionHandler onRuntimeError = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			ex.printStackTrace(); // not all Android versions will print the
			// stack trace automatically

			// restart the app from its launcher activity
			Intent intent = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			// Clears the existing task so the relaunched launcher activity does not sit on top of
			// the crashed activities.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			System.gc();
			// The new launch is already handed to the system, so ending this process leaves only
			// the fresh start.
			System.exit(0); // kill off the crashed app
		}
	};

	/**
	 * Each method below begins its own transaction and overwrites ft before using it.
	 */
	private FragmentManager fm = getSupportFragmentManager();
	private FragmentTransaction ft = fm.beginTransaction();
	/**
	 * Step i lives in container page(i+1): page_0 in onetabcontent (page1), page_1 in
	 * twotabcontent (page2), page_2 in thrtabcontent (page3) and page_3 in fortabcontent (page4).
	 */
	private Frg_mode_mode page_0 = new Frg_mode_mode();
	private Frg_mode_size page_1 = new Frg_mode_size();
	private Frg_mode_binding page_2 = new Frg_mode_binding();
	private Frg_mode_layout page_3 = new Frg_mode_layout();
	/**
	 * Holds the last index passed to hideAllFragment or showAllFragment.
	 */
	int lastindex = 0;
	/**
	 * Display language seen at the last pause; it stays empty until the first pause, which
	 * suppresses the relaunch check in onResume.
	 */
	String language = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mode);
		// custom handler for potentially fatal crashes
		Thread.setDefaultUncaughtExceptionHandler(this.onRuntimeError);

		vbtor = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		sp = getSharedPreferences("Setting", MODE_PRIVATE);

		// Maximum heap converted from bytes to megabytes, e.g. 268435456 / 1024 / 1024 = 256.
		freeram = (Runtime.getRuntime().maxMemory() / 1024) / 1024;

		ImageButton info = (ImageButton) findViewById(R.id.info);
		/**
		 * Load Drawable
		 */
		info.setBackgroundDrawable(ImageOrientator.getDrawable(
				getResources(), R.drawable.info));
		info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				vbtt();
				{
					Intent in = new Intent(Act_mode.this, Act_info.class);
					startActivity(in);
				}
			}

		});
		RelativeLayout topbar = (RelativeLayout) findViewById(R.id.topbar);
		/**
		 * Load Drawable
		 */
		topbar.setBackgroundDrawable(ImageOrientator.getDrawable(
				getResources(), R.drawable.topbar));
		RelativeLayout root = (RelativeLayout) findViewById(R.id.root);

		/**
		 * Load Drawable
		 */
		root.setBackgroundDrawable(ImageOrientator.getDrawable(
				getResources(), R.drawable.bg));

		title = (AutoResizeTextView_Title) findViewById(R.id.title);
		title.setTypeface(Typeface.createFromAsset(getAssets(),
				"duprrg.ttf"));
		title.setTextColor(Color.parseColor("#794e2c"));

		back = (ImageButton) findViewById(R.id.back);
		/**
		 * Load Drawable
		 */
		back.setBackgroundDrawable(ImageOrientator.getDrawable(
				getResources(), R.drawable.back_btn));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Moves back one step from steps 1 to 3; on step 0 the button does nothing, and it
				// is hidden there anyway.
				int pagenumber = 0;
				if (currentPage == 1) {
					pagenumber = 0;
					ftBackward(pagenumber);
				} else if (currentPage == 2) {
					pagenumber = 1;
					ftBackward(pagenumber);
				} else if (currentPage == 3) {
					pagenumber = 2;
					ftBackward(pagenumber);
				}
			}

		});
		// Hidden at start because the wizard opens on step 0.
		back.setVisibility(View.GONE);

		logo = (ImageView) findViewById(R.id.icon);

		// Tab4
		page4 = (LinearLayout) findViewById(R.id.fortabcontent);
		/**
		 * Load Drawable
		 */
		page4.setBackgroundDrawable(ImageOrientator.getDrawable(
				getResources(), R.drawable.bg_paper_right));

		page3 = (LinearLayout) findViewById(R.id.thrtabcontent);
		page3.setBackgroundDrawable(ImageOrientator.getDrawable(
				getResources(), R.drawable.bg_paper_right));

		// Tab2
		page2 = (LinearLayout) findViewById(R.id.twotabcontent);
		/**
		 * Load Drawable
		 */
		page2.setBackgroundDrawable(ImageOrientator.getDrawable(
				getResources(), R.drawable.bg_paper_right));

		// Tab1
		page1 = (LinearLayout) findViewById(R.id.onetabcontent);
		/**
		 * Load Drawable
		 */
		page1.setBackgroundDrawable(ImageOrientator.getDrawable(
				getResources(), R.drawable.bg_paper_right));

		hintImage = (ImageView) findViewById(R.id.hintcove);
		hintImage.setBackgroundResource(R.drawable.edit_remid);
		hintImage.setVisibility(View.GONE);
		// Sized from the device dimensions stored in preferences; if those keys are absent, the
		// default of 0 gives the overlay zero width and height.
		hintImage.setLayoutParams(new RelativeLayout.LayoutParams(sp.getInt(
				"deviceWidth", 0), sp.getInt(
						"deviceHeight", 0)));
		hintImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		hintImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Every tap builds a new path from the base path plus the current time, so each
				// session gets its own folder name.
				currentFolderPath = sp.getString(
						"TARGET_BASE_PATH", null)
						+ Act_splashscreen.getCurrentTime();
				SharedPreferences.Editor ed = (getSharedPreferences("Setting",
						MODE_PRIVATE)).edit();
				ed.putString("currentFolderPath", currentFolderPath);
				// commit writes the path synchronously, so it is in preferences before Act_select
				// starts.
				ed.commit();

				v.setVisibility(View.GONE);
				// An empty list is sent as the selection, so Act_select begins with nothing
				// selected.
				ArrayList<String> al = new ArrayList<String>();

				Intent in = new Intent(Act_mode.this, Act_select.class);
				in.putExtra("who", "mode");
				in.putExtra("frameType", frameType);
				in.putExtra("selectedItem", al);
				startActivity(in);
			}
		});

		loadft();
	}

	/**
	 * Adds all four fragments once, each to its own container. Only page1, which holds step 0, is
	 * left visible. A screen re-created from saved state already has its four fragments back from
	 * the fragment manager, so none are added then.
	 */
	public void loadft() {
		// Begin the transaction
		ft = fm.beginTransaction();

		if (fm.findFragmentById(R.id.onetabcontent) == null) {
			ft.add(R.id.fortabcontent, page_3);
			ft.add(R.id.thrtabcontent, page_2);
			ft.add(R.id.twotabcontent, page_1);
			ft.add(R.id.onetabcontent, page_0);
		}

		// With 0 the helper starts the flip-left animation on page4; the lines below then set the
		// final visibility of every container.
		hideAllFragment(0);

		page4.setVisibility(View.GONE);
		page3.setVisibility(View.GONE);
		page2.setVisibility(View.GONE);
		page1.setVisibility(View.VISIBLE);

		ft.show(page_0);

		ft.commit();
	}

	/**
	 * 
	 * @param i
	 *            i : Page Number
	 */
	public void ftForward(int i) {

		// Begin the transaction
		ft = fm.beginTransaction();

		// Animates the container being left: for i = 1 that is page1 (step 0), for i = 2 page2,
		// for i = 3 page3, and for i = 0 page4.
		hideAllFragment(i);
		currentPage = i;
		switch (i) {
		case 0:
			logo.setVisibility(View.VISIBLE);
			title.setVisibility(View.GONE);
			page1.setVisibility(View.VISIBLE);
			page4.setVisibility(View.GONE);
			page3.setVisibility(View.GONE);
			page2.setVisibility(View.GONE);
			back.setVisibility(View.GONE);
			// The static view in Frg_mode_layout is enabled only on step 3 (the layout step) and
			// disabled on every other step.
			Frg_mode_layout.all.setEnabled(false);
			break;
		case 1:
			logo.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
			title.setText(getString(R.string.choseSize));
			page1.setVisibility(View.GONE);
			page4.setVisibility(View.GONE);
			page3.setVisibility(View.GONE);
			page2.setVisibility(View.VISIBLE);
			back.setVisibility(View.VISIBLE);
			Frg_mode_layout.all.setEnabled(false);
			break;
		case 2:

			logo.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
			title.setText(getString(R.string.title_binding));
			page2.setVisibility(View.GONE);
			page4.setVisibility(View.GONE);
			page1.setVisibility(View.GONE);
			page3.setVisibility(View.VISIBLE);
			back.setVisibility(View.VISIBLE);
			Frg_mode_layout.all.setEnabled(false);
			break;
		case 3:
			logo.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
			title.setText(getString(R.string.title_choselayout));
			page3.setVisibility(View.GONE);
			page1.setVisibility(View.GONE);
			page2.setVisibility(View.GONE);
			page4.setVisibility(View.VISIBLE);
			back.setVisibility(View.VISIBLE);
			Frg_mode_layout.all.setEnabled(true);
			break;
		default:
			break;
		}

		// Commit the transaction
		ft.commit();

	}

	public void ftBackward(int i) {

		// Begin the transaction
		ft = fm.beginTransaction();

		// Animates the container being entered with flip-right: page1 for i = 0, page2 for 1 and
		// page3 for 2. For i = 3 no animation runs.
		showAllFragment(i);
		currentPage = i;
		switch (i) {
		case 0:
			logo.setVisibility(View.VISIBLE);
			title.setVisibility(View.GONE);
			page1.setVisibility(View.VISIBLE);
			page4.setVisibility(View.GONE);
			page3.setVisibility(View.GONE);
			page2.setVisibility(View.GONE);
			back.setVisibility(View.GONE);
			// Steps 1 to 3 leave the back button as it is, since it was already made visible when
			// moving forward; only step 0 hides it.
			break;
		case 1:
			logo.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
			title.setText(getString(R.string.choseSize));
			page1.setVisibility(View.GONE);
			page4.setVisibility(View.GONE);
			page3.setVisibility(View.GONE);
			page2.setVisibility(View.VISIBLE);
			break;
		case 2:

			logo.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
			title.setText(getString(R.string.title_binding));
			page2.setVisibility(View.GONE);
			page4.setVisibility(View.GONE);
			page1.setVisibility(View.GONE);
			page3.setVisibility(View.VISIBLE);
			break;
		case 3:
			logo.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
			title.setText(getString(R.string.title_choselayout));
			page3.setVisibility(View.GONE);
			page1.setVisibility(View.GONE);
			page2.setVisibility(View.GONE);
			page4.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		// Commit the transaction
		ft.commit();

	}

	/**
	 * Sets the given container to INVISIBLE and starts the flip-left animation on it; the caller's
	 * switch then sets the final visibility.
	 */
	private void hideAllFragment(int i) {
		if (i == 0) {
			page4.setVisibility(View.INVISIBLE);
			Animation filp_out = AnimationUtils.loadAnimation(this,
					R.anim.filp_left);
			page4.startAnimation(filp_out);
		} else if (i == 2) {
			page2.setVisibility(View.INVISIBLE);
			Animation filp_out = AnimationUtils.loadAnimation(this,
					R.anim.filp_left);
			page2.startAnimation(filp_out);
		} else if (i == 3) {
			page3.setVisibility(View.INVISIBLE);
			Animation filp_out = AnimationUtils.loadAnimation(this,
					R.anim.filp_left);
			page3.startAnimation(filp_out);
		} else if (i == 1) {
			page1.setVisibility(View.INVISIBLE);
			Animation filp_out = AnimationUtils.loadAnimation(this,
					R.anim.filp_left);
			page1.startAnimation(filp_out);
		}
		lastindex = i;
	}

	/**
	 * Works like hideAllFragment but uses the flip-right animation and covers only indices 0 to 2.
	 */
	private void showAllFragment(int i) {
		if (i == 0) {
			page1.setVisibility(View.INVISIBLE);
			Animation flip_in = AnimationUtils.loadAnimation(this,
					R.anim.filp_right);
			page1.startAnimation(flip_in);
		} else if (i == 1) {
			page2.setVisibility(View.INVISIBLE);
			Animation flip_in = AnimationUtils.loadAnimation(this,
					R.anim.filp_right);
			page2.startAnimation(flip_in);
		} else if (i == 2) {
			page3.setVisibility(View.INVISIBLE);
			Animation flip_in = AnimationUtils.loadAnimation(this,
					R.anim.filp_right);
			page3.startAnimation(flip_in);
		}
		lastindex = i;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// If the language recorded at the last pause differs from the current one, the activity
		// restarts with its own intent so its resources reload in the new language.
		if (!(language.equals(Locale.getDefault().getDisplayLanguage()))
				&& !(language.equals(""))) {

			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		language = Locale.getDefault().getDisplayLanguage();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private long lastBackPressTime = 0;

	@Override
	public void onBackPressed() {
		// Back is handled only when more than 3000 ms have passed since lastBackPressTime. It
		// steps back like the back button, and on step 0 the default action finishes the activity.
		if (lastBackPressTime < System.currentTimeMillis() - 3000) {
			int pagenumber = 0;
			if (currentPage == 1) {
				pagenumber = 0;
				ftBackward(pagenumber);
			} else if (currentPage == 2) {
				pagenumber = 1;
				ftBackward(pagenumber);
			} else if (currentPage == 3) {
				pagenumber = 2;
				ftBackward(pagenumber);
			}

			else {


				super.onBackPressed();
			}

		}



	}
}
