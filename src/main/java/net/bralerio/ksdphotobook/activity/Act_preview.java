/*
 * Shows a finished photobook either as a page-flip view or as a four-column thumbnail grid,
 * switched by the land button, which also forces landscape or portrait. Intent extras describe the
 * book: folder path, page counts, isold, cover type and page type. They are stored in fields, some
 * of them static, and the ok button passes them unchanged to Act_order. The grid's image list is
 * built in reading order: a blank, the cover, an inside-cover image, the numbered page files, an
 * inside-back image, the back cover and a final blank. The flip view is driven by FlipAdapter,
 * whose page requests trigger a smooth flip. A crash handler restarts the app, and the activity
 * relaunches itself when the display language changes.
 */
package net.bralerio.ksdphotobook.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Locale;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.element.AutoResizeTextView_Title;
import net.bralerio.ksdphotobook.element.ProductGridAdapter;

import se.emilsjolander.flipview.FlipView;
import se.emilsjolander.flipview.OverFlipMode;

import tools.ImageOrientator;

public class Act_preview extends Activity implements FlipAdapter.Callback, FlipView.OnFlipListener,
		FlipView.OnOverFlipListener {

	/**
	 * Static fields filled from the extras in onCreate, so other classes can read the current book
	 * after this activity starts.
	 */
	public static String currentFolderPath;
	public static int pagesize, pagestype;
	public static int sofOrhard = 1;
	public static SharedPreferences sp;
	String fixString = "";
	AutoResizeTextView_Title title;
	RelativeLayout content;
	/**
	 * 1 means the flip view is shown and 0 means the grid is shown; it starts at 1 because the
	 * grid begins GONE.
	 */
	int mode = 1;
	GridView gridView;
	ImageView[] imageView;
	String[] images;
	Button ok;
	boolean isold;
	int lespagesize;

	private Thread.UncaughtExceptionHandler onRuntimeError = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			ex.printStackTrace(); // not all Android versions will print the
			// stack trace automatically

			// restart the app from its launcher activity
			Intent intent = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			System.gc();
			System.exit(0); // kill off the crashed app
		}
	};
	private FlipView mFlipView;
	private FlipAdapter mAdapter;
	String language = "";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_preview);
		sp = getSharedPreferences("Setting", MODE_PRIVATE);

		// custom handler for potentially fatal crashes
		Thread.setDefaultUncaughtExceptionHandler(this.onRuntimeError);
		// Filled at creation, so onResume can detect a language change even before the first
		// pause.
		language = Locale.getDefault().getDisplayLanguage();

		// getExtras must be non-null here; any missing int extra reads as 0 and a missing boolean
		// as false.
		currentFolderPath = getIntent().getExtras().getString("pdf");
		pagesize = getIntent().getExtras().getInt("pagesize");
		lespagesize = getIntent().getExtras().getInt("lespagesize");
		isold = getIntent().getExtras().getBoolean("isold");
		sofOrhard = getIntent().getExtras().getInt("sofOrhard");
		pagestype = getIntent().getExtras().getInt("pagestype");


		title = (AutoResizeTextView_Title) findViewById(R.id.title);

		// On API levels 12 to 15 the title is padded on both sides with an ideographic space
		// (U+3000).
		if (Build.VERSION.SDK_INT >= 12 && Build.VERSION.SDK_INT <= 15) {
			fixString = "\u3000";
		}

		title.setTypeface(Typeface.createFromAsset(getAssets(),
				"duprrg.ttf"));
		title.setTextColor(Color.parseColor("#794e2c"));
		title.setTextSize(Act_splashscreen.setTextSize(this, 11));
		title.setText(fixString + getString(R.string.title_preview) + fixString);

		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setBackgroundDrawable(ImageOrientator.getDrawable(
				getResources(), R.drawable.back_btn));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				System.gc();
				finish();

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
				getResources(), R.drawable.bg_wood));
		

		content = (RelativeLayout) findViewById(R.id.content);

		ScrollView sc = new ScrollView(this);
		content.addView(sc);

		// These arrays are replaced below by arrays sized to the final image list.
		imageView = new ImageView[400];
		images = new String[400];

		// Example with pagesize 2: "", folder/bookcover, base+ic.jpg, folder/0, folder/1,
		// base+ib.jpg, folder/backcover, "", which is pagesize + 6 = 8 entries.
		ArrayList<String> imarr = new ArrayList<String>();
		imarr.add("");
		imarr.add(currentFolderPath + "/" + "bookcover");
		imarr.add(sp.getString(
				"TARGET_BASE_PATH", null) + "ic.jpg");
		try {
			for (int i = 0; i < pagesize; i++) {
				imarr.add(currentFolderPath + "/" + i);
			}
		} catch (Exception e) {
		}

		imarr.add(sp.getString(
				"TARGET_BASE_PATH", null) + "ib.jpg");
		imarr.add(currentFolderPath + "/" + "backcover");
		imarr.add("");

		// imageView is handed to ProductGridAdapter with the same length as images.
		imageView = new ImageView[imarr.size()];
		images = new String[imarr.size()];

		for (int i = 0; i < imarr.size(); i++) {
			images[i] = imarr.get(i);
		}

		gridView = new GridView(this);
		content.addView(gridView);
		gridView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		gridView.setGravity(Gravity.CENTER_HORIZONTAL);
		// Four columns, with the column width requested as the full device width and then
		// stretched to fit.
		gridView.setNumColumns(4);
		gridView.setVisibility(View.GONE);
		gridView.requestFocusFromTouch();

		gridView.setColumnWidth(sp.getInt(
				"deviceWidth", 0));
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setScrollingCacheEnabled(true);
		gridView.setAlwaysDrawnWithCacheEnabled(true);
		gridView.setAdapter(new ProductGridAdapter(this, images, imageView));

		mFlipView = (FlipView) findViewById(R.id.flip_view);
		// Width is deviceWidth × 0.7 × 1.662 and height is deviceWidth × 0.7; for 1080 that is
		// 1256 × 756 after truncation.
		mFlipView.setLayoutParams(new RelativeLayout.LayoutParams(
				(int) ((sp.getInt(
						"deviceWidth", 0)) * 0.7 * 1.662),
				(int) ((sp.getInt(
						"deviceWidth", 0)) * 0.7)));

		// The adapter gets the page count, and its callback lets it ask this activity to flip
		// through onPageRequested.
		mAdapter = new FlipAdapter(this, pagesize);
		mAdapter.setCallback(this);
		mFlipView.setAdapter(mAdapter);
		mFlipView.setOnFlipListener(this);
		mFlipView.peakNext(false);
		mFlipView.setOverFlipMode(OverFlipMode.RUBBER_BAND);
		mFlipView.setEmptyView(findViewById(R.id.empty_view));
		mFlipView.setOnOverFlipListener(this);

		try {

			Button land = (Button) findViewById(R.id.land);
			land.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Toggles the display: mode 0 switches to the flip view in landscape, any
					// other value switches to the grid in portrait.
					if (mode == 0) {
						gridView.setVisibility(View.GONE);
						mFlipView.setVisibility(View.VISIBLE);
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						mode = 1;
					} else {
						mFlipView.setVisibility(View.GONE);
						gridView.setVisibility(View.VISIBLE);
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						mode = 0;
					}

				}

			});
		} catch (Exception e) {
		}

		ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Forwards the same book extras received in onCreate to the order screen.
				Intent in = new Intent(Act_preview.this, Act_order.class);
				in.putExtra("pdf", currentFolderPath);
				in.putExtra("pagesize", pagesize);
				in.putExtra("lespagesize", lespagesize);
				in.putExtra("isold", isold);
				in.putExtra("sofOrhard", sofOrhard);
				in.putExtra("pagestype", pagestype);
				startActivity(in);
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Relaunches when the display language changed while the activity was paused. language is
		// filled in onCreate, so an empty value cannot occur here after creation.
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
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Finishes the activity explicitly before the default back handling.
		finish();
		super.onBackPressed();
	}

	@Override
	public void onPageRequested(int page) {
		// Animates the flip view to the page the adapter requested.
		mFlipView.smoothFlipTo(page);
	}

	@Override
	public void onFlippedToPage(FlipView v, int position, long id) {

	}

	@Override
	public void onOverFlip(FlipView v, OverFlipMode mode,
			boolean overFlippingPrevious, float overFlipDistance,
			float flipDistancePerPage) {

	}

}
