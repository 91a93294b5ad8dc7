/*
 * Lets the user edit a photobook cover on a single page and then exports that page and its spine
 * strip as JPEG files and two PDFs. onCreate builds one Bookpage_cover inside a non-scrolling
 * MyViewPager, with a horizontal strip of the photos chosen in Act_select below it. The ok button
 * checks that every image slot has a drawable, then runs cappage and getpdf on a worker thread;
 * getpdf always hands off to getpdf2, which finally opens Act_backcover_load. Page views, text
 * views and capture targets are shared through static and instance fields that Bookpage_cover and
 * the export methods both use, and the isfinish flag keeps a second save from starting while one
 * is running.
 */
package net.bralerio.ksdphotobook.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.element.AutoResizeTextView_Title;
import net.bralerio.ksdphotobook.element.Bookpage_cover;
import net.bralerio.ksdphotobook.element.MyViewPager;
import net.bralerio.ksdphotobook.element.SparseBooleanArrayParcelable;

import tools.ImageOrientator;

/**
 * Most of the state below is static, so other classes such as Bookpage_cover can read or fill it;
 * it lives as long as the process, not just this activity.
 */
public class Act_cover extends Activity {

	TextView pagess;
	/**
	 * Cover background colour: passed to every Bookpage_cover, picks the PDF page background in
	 * getpdf and getpdf2, and is sent on to Act_backcover_load.
	 */
	public static int bgcolor = Color.WHITE;
	/**
	 * mode is the cover layout variant, 1 or 2, flipped by the change button and sent on to the
	 * next activity.
	 */
	int pos = 0, sop = 0, mode = 1, pagesize = 26;
	ArrayList<String> picviewarray = new ArrayList<String>(150);
	/**
	 * Text views shared with Bookpage_cover; this class creates indices 0 and 1 as title and body
	 * placeholders, and cappage also reads and hides index 2.
	 */
	TextView[] pagetext = new TextView[10];
	ImageLoader imageLoader = ImageLoader.getInstance();
	String language = "";
	static ArrayList<Integer> sortList;
	/**
	 * Image slots of the current cover; the ok button treats a slot with a null drawable as an
	 * empty photo, and the list is replaced with a new one whenever the layout is rebuilt.
	 */
	public static ArrayList<ImageView> imgVList;
	ArrayList<Integer> savedselectedItemsType;
	/**
	 * Photo paths from Act_select; fill the thumbnail strip and are sent back when returning to
	 * Act_select.
	 */
	public static ArrayList<String> savedselectedItems;
	/**
	 * Element 0 is the view captured as the front cover image in cappage.
	 */
	public static RelativeLayout[] rootarray_left;
	/**
	 * View captured as the spine image in cappage; set from outside this class.
	 */
	public static RelativeLayout bookbar;

	HListView listView1, listView2;
	TestAdapter2 mAdapter2;
	ImageButton okay;
	RelativeLayout content;
	MyViewPager flipView;
	Bitmap amImg;
	Bitmap bmImg;
	Button del, add, ok;
	boolean upscrolling;
	boolean downscrolling;
	DisplayImageOptions options;
	LinearLayout tophsvll;
	public static ImageView editimage0, editimage1;
	AutoResizeTextView_Title title;
	static SparseBooleanArrayParcelable savedbooleanarray;
	/**
	 * One false entry per selected photo index, filled in onCreate.
	 */
	public static SparseBooleanArray sba;
	ProgressDialog myDialog;
	ArrayList<View> listViews;
	SharedPreferences sp;
	/**
	 * True while a save is in progress; set by the ok button and cleared in getpdf2's finally
	 * block or when the user cancels the warning dialog.
	 */
	boolean isfinish = false;

	/**
	 * The hardware back key does nothing; the screen is left only through the back button, which
	 * rebuilds the Act_select intent.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Installed in onCreate as the default handler for all threads, so it also catches failures on
	 * the save thread: it prints the trace, starts the app's launch intent with CLEAR_TASK, then
	 * ends the process.
	 */
	private Thread.UncaughtExceptionHandler onRuntimeError = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			ex.printStackTrace();
			// getLaunchIntentForPackage gives the same entry point the launcher uses, so the app
			// restarts from its first screen.
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			System.gc();
			System.exit(0);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// restart when the display language changed while paused
		if (!language.equals(Locale.getDefault().getDisplayLanguage())
				&& !language.equals("")) {
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Records the display language so onResume can tell whether it changed while the screen
		// was away.
		language = Locale.getDefault().getDisplayLanguage();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_other_edit);
		// RGB_565 matches the bitmap config used for the thumbnails, halving pixel memory compared
		// with ARGB_8888.
		getWindow().setFormat(PixelFormat.RGB_565);
 
		// The "Setting" preferences supply the device and page sizes, photobookSize,
		// photobookCover, currentFolderPath and TARGET_BASE_PATH used throughout; a missing int
		// key reads as 0.
		sp = getSharedPreferences("Setting", Activity.MODE_PRIVATE);
		Thread.setDefaultUncaughtExceptionHandler(onRuntimeError);
		language = Locale.getDefault().getDisplayLanguage();

		sba = new SparseBooleanArray();
		// Copies the selected paths by index; if a get fails, null is stored at that index so the
		// positions stay aligned.
		for (int i = 0; i < Act_select.selectedItems.size(); i++) {
			try {
				picviewarray.add(i, Act_select.selectedItems.get(i));
				sba.put(i, false);
			} catch (Exception e) {
				picviewarray.add(i, null);
			}
		}

		imgVList = new ArrayList<ImageView>();
		try {
			savedselectedItems = Act_select.selectedItems;
		} catch (Exception e) {
		}
		// The starting intent must carry extras, since getExtras() is dereferenced here and again
		// for myBooleanArray and sortList.
		savedselectedItemsType = getIntent().getExtras().getIntegerArrayList(
				"savedselectedItemsType");

		final ImageView hintcove = (ImageView) findViewById(R.id.hintcove);
		hintcove.setBackgroundResource(R.drawable.edit_tech);
		// The hint overlay covers the full device size from preferences and hides itself on the
		// first tap.
		hintcove.setLayoutParams(new RelativeLayout.LayoutParams(sp.getInt("deviceWidth", 0), sp.getInt("deviceHeight", 0)));
		hintcove.setScaleType(ImageView.ScaleType.CENTER_CROP);
		hintcove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});

		final RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
		root.setBackgroundDrawable(ImageOrientator.getDrawable(getResources(),
				R.drawable.bg_wood));

		ImageButton info = (ImageButton) findViewById(R.id.info);
		info.setBackgroundDrawable(ImageOrientator.getDrawable(getResources(),
				R.drawable.info));
		info.setVisibility(View.GONE);
		info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent in = new Intent(Act_cover.this, Act_info.class);
				startActivity(in);
			}
		});

		title = (AutoResizeTextView_Title) findViewById(R.id.title);
		title.setTypeface(Typeface.createFromAsset(getAssets(),
				"duprrg.ttf"));
		title.setTextSize(Act_splashscreen.setTextSize(Act_cover.this, 12));
		title.setTextColor(Color.parseColor("#794e2c"));
		title.setText(getString(R.string.title_cover));

		ImageView icon = (ImageView) findViewById(R.id.icon);
		icon.setVisibility(View.GONE);

		final RelativeLayout topbar = (RelativeLayout) findViewById(R.id.topbar);
		topbar.setBackgroundDrawable(ImageOrientator.getDrawable(getResources(),
				R.drawable.topbar));

		final ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setBackgroundDrawable(ImageOrientator.getDrawable(getResources(),
				R.drawable.back_btn));
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent in = new Intent(Act_cover.this, Act_select.class);
				in.putExtra("who", "");
				// get(0) assumes the type list has at least one entry.
				in.putExtra("frameType", savedselectedItemsType.get(0));
				in.putExtra("selectedItem", savedselectedItems);
				// REORDER_TO_FRONT brings an existing Act_select instance forward instead of
				// stacking a new one.
				in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(in);
				System.gc();
				finish();
			}
		});

		// The loop runs to length - 1, so only index 0 is created here; cappage captures that
		// element.
		rootarray_left = new RelativeLayout[2];
		for (int i = 0; i < rootarray_left.length - 1; i++) {
			rootarray_left[i] = new RelativeLayout(Act_cover.this);
		}

		pagetext[0] = new TextView(this);
		pagetext[1] = new TextView(this);

		pagetext[0].setText(getString(R.string.clickheretitle));
		pagetext[1].setText(getString(R.string.clickheretext));

		content = (RelativeLayout) findViewById(R.id.content);
		// Content height is 1.23 times the device width, for example 1080 px wide gives (int)(1080
		// * 1.23) = 1328 px tall.
		content.setLayoutParams(new LinearLayout.LayoutParams(sp.getInt("deviceWidth", 0),(int)(sp.getInt("deviceWidth", 0) * 1.23)));
		flipView = new MyViewPager(this);
		// With scrolling off, the page changes only through setCurrentItem calls in code.
		flipView.setEnableScrolling(false);

		listViews = new ArrayList<View>();
		// Layout variant 1 matches the initial mode value; the same pagetext array is shared so
		// text typed on the page is what cappage later draws.
		listViews.add(0, new Bookpage_cover(Act_cover.this, 0, sp, 1, bgcolor, pagetext));
		flipView.setAdapter(new MyPagerAdapter(listViews));
		flipView.setCurrentItem(0);

		content.addView(flipView);

		tophsvll = (LinearLayout) findViewById(R.id.tophsvll);

		listView2 = (HListView) findViewById(R.id.hListView2);
		List<String> items2 = new ArrayList<String>();
		// The thumbnail strip gets its own list of path strings built from savedselectedItems.
		for (int i = 0; i < savedselectedItems.size(); i++) {
			items2.add("" + savedselectedItems.get(i));
		}

		// Thumbnails skip the memory cache and use disk cache, RGB_565 and power-of-two
		// subsampling to limit memory while scrolling the strip.
		options = new DisplayImageOptions.Builder()
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();

		mAdapter2 = new TestAdapter2(this, R.layout.hlist_item,
				android.R.id.text1, items2);

		listView2.setHeaderDividersEnabled(true);
		listView2.setFooterDividersEnabled(true);
		// A long press starts a drag with the pressed row as shadow and local state, and tags the
		// row with its position so a drop target can tell which photo it was; returning false
		// leaves the event unconsumed.
		listView2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
						view);
				view.startDrag(null, shadowBuilder, view, 0);
				view.setTag(position);
				parent.invalidate();
				return false;
			}
		});
		listView2.setAdapter(mAdapter2);

		// These two extras are not used on this screen; they are only passed on to Act_select and
		// Act_backcover_load.
		savedbooleanarray = getIntent().getExtras().getParcelable("myBooleanArray");
		 sortList = getIntent().getExtras().getIntegerArrayList("sortList");

		Button addttt = (Button) findViewById(R.id.add_layoutttt);
		// Opens Act_select with request code 0; its result is read back in onActivityResult.
		addttt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent in = new Intent(Act_cover.this, Act_select.class);
				in.putExtra("who", "home");
				in.putExtra("frameType", savedselectedItemsType.get(0));
				in.putExtra("selectedItem", savedselectedItems);
				in.putExtra("myBooleanArray", savedbooleanarray);
				in.putExtra("sortList", sortList);
				in.putExtra("FromEarth", "地球来的消息:你好，我是来自地球上的小老鼠。我好想去你们的火星呀");
				startActivityForResult(in, 0);
			}
		});
		addttt.setTypeface(Typeface.createFromAsset(getAssets(),"duprrg.ttf"));
		addttt.setTextColor(Color.WHITE);

		Button change = (Button) findViewById(R.id.change);
		change.setText(getString(R.string.change_layout));
		change.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Replaces the current page with a new Bookpage_cover of the other layout; a fresh
				// adapter is set so the pager drops the old view and creates the new one, then the
				// same page index is restored.
				int currentItem = flipView.getCurrentItem();
				imgVList = new ArrayList<ImageView>();
				if (mode == 1) {
					listViews.set(currentItem, new Bookpage_cover(Act_cover.this, 0, sp,
							2, bgcolor, pagetext));
					mode = 2;
				} else {

					listViews.set(currentItem, new Bookpage_cover(Act_cover.this, 0, sp,
							1, bgcolor, pagetext));
					mode = 1;
				}
				flipView.setAdapter(new MyPagerAdapter(listViews));
				flipView.setCurrentItem(currentItem);

			}
		});

		change.setTypeface(Typeface.createFromAsset(getAssets(),
				"duprrg.ttf"));
		change.setTextColor(Color.WHITE);

		ok = (Button) findViewById(R.id.ok);
		ok.setVisibility(View.VISIBLE);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Ignores further taps while a save is already running.
				if (!isfinish) {

					isfinish = true;
					myDialog = ProgressDialog
							.show(Act_cover.this,
									getString(R.string.dialog_saveCover),
									getString(R.string.dialog_wait), false);
					myDialog.setCancelable(false);
					flipView.setCurrentItem(1);

					boolean iscomplete = true;
						 try {
							// Empty texts make the matching hint views disappear, so they are not
							// on screen when the page is captured.
							if (pagetext[0].getText().toString().equals("")) {
								 listViews.get(0).findViewById(R.id.textViewHint).setVisibility(View.GONE);
							 }
							 if (pagetext[1].getText().toString().equals("")) {
								 listViews.get(0).findViewById(R.id.textViewHint3).setVisibility(View.GONE);
								 listViews.get(0).findViewById(R.id.textViewHint2).setVisibility(View.GONE);
							 }
							String msg = "";
							// Clears slot highlights before capture and marks the cover incomplete
							// if any slot still has no drawable; an empty list counts as complete.
							for (int i = 0; i < imgVList.size(); i++) {
								msg = msg + "," + imgVList.get(i).getTag();
								imgVList.get(i).setBackgroundColor(Color.TRANSPARENT);
								try {
									editimage0.setBackgroundColor(Color.TRANSPARENT);
									editimage1.setBackgroundColor(Color.TRANSPARENT);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (((imgVList.get(i).getDrawable()) == null)) {
									iscomplete = false;
								}
							}
							isfinish = true;
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Runs even if the checks above threw; iscomplete is then still true
							// unless a null drawable had already been found.
							if (iscomplete) {
								// The export runs off the UI thread because cappage sleeps and
								// writes files; it posts its view changes back with runOnUiThread.
								new Thread() {
									public void run() {
										cappage();
										getpdf();
									}
								}.start();
							} else {
								// Shown when at least one photo slot is empty, asking whether to
								// stop or save anyway.
								final Dialog dialog = new Dialog(Act_cover.this,R.style.MyDialog);
								dialog.setCancelable(false);
								dialog.setContentView(R.layout.dialog);
								RelativeLayout contect = (RelativeLayout) dialog.findViewById(R.id.contect);
								contect.setBackgroundColor(Color.parseColor("#f2e0a0"));
								TextView title = (TextView) dialog.findViewById(R.id.title);
								title.setText(getString(R.string.title_warning));
								title.setTypeface(Typeface.createFromAsset(getAssets(),"duprrg.ttf"));
								title.setTextSize(Act_splashscreen.setTextSize(Act_cover.this, 10));
								TextView text = (TextView) dialog.findViewById(R.id.text);
								text.setText(getString(R.string.remain_blankPage));
								text.setTypeface(Typeface.createFromAsset(getAssets(),"duprrg.ttf"));
								text.setTextColor(Color.parseColor("#636363"));
								text.setTextSize(Act_splashscreen.setTextSize(Act_cover.this, 8));
								dialog.getWindow().setGravity(Gravity.CENTER);
								Button ok = (Button) dialog.findViewById(R.id.ok);
								ok.setText(getString(R.string.cancel));
								ok.setTypeface(Typeface.createFromAsset(getAssets(),"duprrg.ttf"));
								ok.setTextColor(Color.parseColor("#ffffff"));
								ok.setTextSize(Act_splashscreen.setTextSize(Act_cover.this, 10));
								// This button is labelled cancel: it ends the save, closes the
								// progress dialog and restores the grey slot backgrounds.
								ok.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										isfinish = false;
										myDialog.dismiss();

										runOnUiThread(new Runnable() {
											@SuppressWarnings("deprecation")
											public void run() {
												for (int i = 0; i < imgVList.size(); i++) {
													imgVList.get(i).setBackgroundColor(Color.GRAY);
													try {
														editimage0.setBackgroundColor(Color.GRAY);
														editimage1.setBackgroundColor(Color.GRAY);
													} catch (Exception e) {
													}
												}
											}
										});
										dialog.dismiss();
									}
								});
								Button no = (Button) dialog.findViewById(R.id.no);
								no.setText(getString(R.string.process));
								no.setTypeface(Typeface.createFromAsset(getAssets(),"duprrg.ttf"));
								no.setTextColor(Color.parseColor("#ffffff"));
								no.setTextSize(Act_splashscreen.setTextSize(Act_cover.this, 10));
								// This button is labelled process: it saves with the empty slots,
								// and the isfinish check makes sure only one export thread starts.
								no.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										dialog.dismiss();
										new Thread() {
											public void run() {
												if (isfinish) {
													isfinish = false;
													cappage();
													getpdf();
												}
											}
										}.start();
									}
								});
								dialog.show();
							}
						}
				}

			}
		});
	}

	/**
	 * Captures a view's drawing cache as a JPEG of exactly ww by hh pixels at the given quality
	 * and returns the encoded bytes.
	 */
	public static byte[] printScreen(View v, int quality, int ww, int hh) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		v.setDrawingCacheEnabled(true);
		v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
		v.buildDrawingCache(true);
		int w = v.getDrawingCache().getWidth();
		int h = v.getDrawingCache().getHeight();
		Matrix mat = new Matrix();
		// Scale factors map the cache onto the target size, for example a 1080 x 1330 cache with
		// ww = 146 is scaled by 146 / 1080 ≈ 0.135 horizontally.
		mat.postScale((float)ww / w, (float)hh / h);
		Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache(), 0, 0, w, h, mat, false);
		// Scales again to the exact target size, because the matrix transform can be a pixel off
		// after rounding.
		bitmap = Bitmap.createScaledBitmap(bitmap, ww, hh, false);
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		bitmap.recycle();
		byte[] b = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Decodes JPEG or PNG bytes; an empty array gives null instead of a decode attempt.
	 */
	private Bitmap Bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	/**
	 * Swaps every pixel whose full ARGB value equals fromColor for targetColor; near matches are
	 * left alone, so only the exact shade #f8fcf8 becomes pure white when called from cappage.
	 */
	private Bitmap changeColor(Bitmap src, int fromColor, int targetColor) {
		if (src != null) {
			int width = src.getWidth();
			int height = src.getHeight();
			int[] pixels = new int[width * height];
			src.getPixels(pixels, 0, width, 0, 0, width, height);
			for (int x = 0; x < pixels.length; ++x) {
				pixels[x] = (pixels[x] == fromColor) ? targetColor
						: pixels[x];
			}
			Bitmap result = Bitmap.createBitmap(width, height, src.getConfig());
			result.setPixels(pixels, 0, width, 0, 0, width, height);
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Draws one line of text with its left end at x and its baseline at y on a mutable copy of the
	 * bitmap; the size is 48 px for either book size.
	 */
	public Bitmap drawTextToBitmap(Context gContext, String gText,
			Bitmap bitmap, float x, float y) {
		Bitmap.Config bitmapConfig = bitmap.getConfig();
		// set default bitmap config if none
		if (bitmapConfig == null) {
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}
		// resource bitmaps are imutable,
		// so we need to convert it to mutable one
		bitmap = bitmap.copy(bitmapConfig, true);
		Canvas canvas = new Canvas(bitmap);
		// new antialised Paint
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// text color - #3D3D3D
		paint.setColor(Color.rgb(61, 61, 61));
		// text size in pixels
		if (sp.getString("photobookSize", "").equals("130mm x 160mm")) {
			paint.setTextSize(48);
		} else {
			paint.setTextSize(48);
		}
		// text shadow
		paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

		Rect bounds = new Rect();
		paint.getTextBounds(gText, 0, gText.length(), bounds);

		canvas.drawText(gText, x, y, paint);


		return bitmap;
	}
	
	/**
	 * Same as drawTextToBitmap but right-aligned, with 54 px text for the 130mm x 160mm book and
	 * 72 px otherwise.
	 */
	public Bitmap drawTextToBitmap2(Context gContext, String gText,
			Bitmap bitmap, float x, float y) {
		Bitmap.Config bitmapConfig = bitmap.getConfig();
		// set default bitmap config if none
		if (bitmapConfig == null) {
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}
		// resource bitmaps are imutable,
		// so we need to convert it to mutable one
		bitmap = bitmap.copy(bitmapConfig, true);
		Canvas canvas = new Canvas(bitmap);
		// new antialised Paint
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// text color - #3D3D3D
		paint.setColor(Color.rgb(61, 61, 61));
		// text size in pixels
		if (sp.getString("photobookSize", "").equals("130mm x 160mm")) {
			paint.setTextSize(54);
		} else {
			paint.setTextSize(72);
		}
		// text shadow
		paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

		// right-align the text so that it ends at x
		Rect bounds = new Rect();
		paint.getTextBounds(gText, 0, gText.length(), bounds);

		// For example, text 300 px wide drawn at x = 1440 starts at 1140, so its right edge lands
		// on 1440.
		canvas.drawText(gText, x-bounds.width(), y, paint);


		return bitmap;
	}

	/**
	 * Renders the spine and the front cover to JPEG files in currentFolderPath, records their
	 * paths in preferences and adds the typed texts; must run off the UI thread because it sleeps.
	 */
	public void cappage() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bookbar.setVisibility(View.VISIBLE);
					pagetext[0].setVisibility(View.GONE);
					pagetext[1].setVisibility(View.GONE);
					pagetext[2].setVisibility(View.GONE);
                }
            });
			// Leaves time for the UI thread to apply the visibility changes above before the view
			// is captured.
			Thread.sleep(1000);
			// Files are written without an extension; getpdf and getpdf2 read them back by these
			// exact names.
			String thisimg = sp.getString("currentFolderPath", "") + "/"
					+ "bookbar";
			
			SharedPreferences.Editor ed = getSharedPreferences("Setting",
					Activity.MODE_PRIVATE).edit();
			ed.putString("bookBarPath", thisimg);
			ed.commit();
			
				// The spine is captured 146 px wide and pageHeight px tall.
				amImg = Bytes2Bimap(printScreen(bookbar, 100,146,sp.getInt("pageHeight", 0)));
				amImg=changeColor(amImg, Color.parseColor("#f8fcf8"), Color.parseColor("#ffffff"));
				Matrix matrix = new Matrix();
				// Rotating by 270 lays the strip on its side so the spine text can be drawn
				// horizontally at (80, 90); the 90-degree rotation below turns it back, leaving
				// the text running along the spine.
				matrix.postRotate(270);
				amImg = Bitmap.createBitmap(amImg, 0, 0, amImg.getWidth(), amImg.getHeight(), matrix, true);
				
				if (sp.getString("photobookSize", "").equals("130mm x 160mm")) {
					if (!pagetext[2].getText().toString().equals(getString(R.string.clickheretitle))) {
						amImg = drawTextToBitmap(this, pagetext[2].getText().toString(), amImg, 80, 90);
					}
				}else{
					if (!pagetext[2].getText().toString().equals(getString(R.string.clickheretitle))) {
						amImg = drawTextToBitmap(this, pagetext[2].getText().toString(), amImg,  80, 90);
					}
				}
				
				Matrix mm  = new Matrix();
				mm.postRotate(90);
				amImg = Bitmap.createBitmap(amImg, 0, 0, amImg.getWidth(), amImg.getHeight(), mm, true);

				// Any earlier file is deleted first so the new capture replaces it completely.
				File file = new File(thisimg);
				if (file.exists()) {
					file.delete();
				}
				FileOutputStream outStream = new FileOutputStream(thisimg);
				amImg.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
				outStream.close();
				amImg.recycle();
				amImg = null;
				bookbar.setDrawingCacheEnabled(false);

			// Waits again before changing the bar's visibility back on the UI thread.
			Thread.sleep(1000);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// For a soft cover the bar is hidden again after capture.
					if(sp.getString("photobookCover",null).equals(getString(R.string.softcover))){
						bookbar.setVisibility(View.INVISIBLE);
					}
                }
            });
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// A separate try block, so the front cover is still written if the spine step fails.
		try {
			String thisimg = sp.getString("currentFolderPath", "") + "/"
					+ "bookcover";
			SharedPreferences.Editor ed = getSharedPreferences("Setting",
					Activity.MODE_PRIVATE).edit();
			ed.putString("bookCoverPath", thisimg);
			ed.commit();
			
				// The cover is captured at the full page size from preferences.
				bmImg = Bytes2Bimap(printScreen(rootarray_left[0],100,sp.getInt("pageWidth", 0),sp.getInt("pageHeight", 0)));
				bmImg=changeColor(bmImg, Color.parseColor("#f8fcf8"), Color.parseColor("#ffffff"));
				File file = new File(thisimg);
				if (file.exists()) {
					file.delete();
				}

				FileOutputStream outStream = new FileOutputStream(thisimg);
				
				// Texts still equal to the placeholder are not drawn, or are drawn as an empty
				// string; right edges and baselines are 1440 with 1700 or 1770 for the small book,
				// and 1920 with 2615 or 2705 otherwise.
				if (sp.getString("photobookSize", "").equals("130mm x 160mm")) {
					if (!pagetext[0].getText().toString().equals(getString(R.string.clickheretitle))) {
						bmImg = drawTextToBitmap2(this, pagetext[0].getText().toString(), bmImg, 1440, 1700);
					}
					if (pagetext[1].getText().toString().equals(getString(R.string.clickheretext))) {
						bmImg = drawTextToBitmap2(this, "".toString(), bmImg, 1440, 1790);
					}else{
						bmImg = drawTextToBitmap2(this, pagetext[1].getText().toString(), bmImg, 1440, 1770);
					}
				}else{
					if (!pagetext[0].getText().toString().equals(getString(R.string.clickheretitle))) {
						bmImg = drawTextToBitmap2(this, pagetext[0].getText().toString(), bmImg, 1920, 2615);
					}
					if (pagetext[1].getText().toString().equals(getString(R.string.clickheretext))) {
						bmImg = drawTextToBitmap2(this, "".toString(), bmImg, 1920, 2705);
					}else{
						bmImg = drawTextToBitmap2(this, pagetext[1].getText().toString(), bmImg, 1920, 2705);
					}
				}

				bmImg.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
				outStream.close();
				bmImg.recycle();
				bmImg = null;
				// Frees the drawing cache that printScreen turned on.
				rootarray_left[0].setDrawingCacheEnabled(false);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(sp.getString("photobookCover",null).equals(getString(R.string.softcover))){
						bookbar.setVisibility(View.INVISIBLE);
					}	
					// Brings back the text views hidden before capture.
					pagetext[0].setVisibility(View.VISIBLE);
					pagetext[1].setVisibility(View.VISIBLE);
					pagetext[2].setVisibility(View.VISIBLE);
                }
            });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds cover.pdf from the bookcover JPEG with a corner mark in each corner, then always
	 * calls getpdf2 from finally.
	 */
	public void getpdf() {
		Document document = new Document();
		try {
			Rectangle pageRect;
			// A pageWidth of 1535 selects the 386 x 471 pt page; any other width gets 541 x 697
			// pt.
			if (sp.getInt("pageWidth", 0) == 1535) {
				pageRect = new Rectangle(0, 0, 386, 471);
			}else{
				pageRect = new Rectangle(0, 0, 541, 697);
			}
			// Maps the known cover colours to the same RGB for the PDF page background, for
			// example #fbd6e6 becomes (251, 214, 230); any other colour falls back to (226, 212,
			// 247).
			if (bgcolor==Color.parseColor("#ffffff")){
				try {
					pageRect.setBackgroundColor(new BaseColor(255, 255, 255));	
				} catch (Exception e) {e.printStackTrace();}
			}else if (bgcolor==Color.parseColor("#fbd6e6")){
				try {
					pageRect.setBackgroundColor(new BaseColor(251, 214, 230));	
				} catch (Exception e) {e.printStackTrace();}
			}else if (bgcolor==Color.parseColor("#ffedc8")){
				try {
					pageRect.setBackgroundColor(new BaseColor(255, 237, 200));	
				} catch (Exception e) {e.printStackTrace();}
			}else if (bgcolor==Color.parseColor("#fbd6c9")){
				try {
					pageRect.setBackgroundColor(new BaseColor(251, 214, 201));	
				} catch (Exception e) {e.printStackTrace();}
			}else if (bgcolor==Color.parseColor("#cffce8")){
				try {
					pageRect.setBackgroundColor(new BaseColor(207, 252, 232));	
				} catch (Exception e) {e.printStackTrace();}
			}else if (bgcolor==Color.parseColor("#c6eeb0")){
				try {
					pageRect.setBackgroundColor(new BaseColor(198, 238, 176));	
				} catch (Exception e) {e.printStackTrace();}
			}else if (bgcolor==Color.parseColor("#baeffb")){
				try {
					pageRect.setBackgroundColor(new BaseColor(186, 239, 251));	
				} catch (Exception e) {e.printStackTrace();}
			}else{
				try {
					pageRect.setBackgroundColor(new BaseColor(226, 212, 247));	
				} catch (Exception e) {e.printStackTrace();}
			}
			document.setPageSize(pageRect);
			PdfWriter.getInstance(document, new FileOutputStream(
							sp.getString("currentFolderPath", "")+ "/cover.pdf"));
			document.open();
			// Corner marks are 8.5 pt squares; on the small page the top-right one sits at (386 -
			// 8.5, 471 - 8.5) = (377.5, 462.5).
			Image ctl = Image.getInstance(sp.getString("TARGET_BASE_PATH", "")+ "/ctl.png");
			ctl.scaleAbsolute(8.5f, 8.5f);
			if (sp.getInt("pageWidth", 0) == 1535) {
				ctl.setAbsolutePosition(0, 462.5f);
			}else{
				ctl.setAbsolutePosition(0, 688.5f);
			}
			Image ctr = Image.getInstance(sp.getString("TARGET_BASE_PATH", "")+ "/ctr.png");
			ctr.scaleAbsolute(8.5f, 8.5f);
			if (sp.getInt("pageWidth", 0) == 1535) {
				ctr.setAbsolutePosition(377.5f, 462.5f);
			}else{
				ctr.setAbsolutePosition(532.5f, 688.5f);
			}
			Image cbr = Image.getInstance(sp.getString("TARGET_BASE_PATH", "")+ "/cbr.png");
			cbr.scaleAbsolute(8.5f, 8.5f);
			if (sp.getInt("pageWidth", 0) == 1535) {
				cbr.setAbsolutePosition(377.5f, 0);
			}else{
				cbr.setAbsolutePosition(532.5f, 0);
			}
			Image cbl = Image.getInstance(sp.getString("TARGET_BASE_PATH", "")+ "/cbl.png");
			cbl.scaleAbsolute(8.5f, 8.5f);
			if (sp.getInt("pageWidth", 0) == 1535) {
				cbl.setAbsolutePosition(0, 0);
			}else{
				cbl.setAbsolutePosition(0, 0);
			}
			document.add(ctl);
			document.add(ctr);
			document.add(cbr);
			document.add(cbl);
			
			// The cover fills the page inside the marks: 386 - 2 x 8.5 = 369 by 471 - 17 = 454,
			// placed at (8.5, 8.5); setDpi only sets metadata, while scaleAbsolute sets the drawn
			// size.
			Image imagea = Image.getInstance(sp.getString("currentFolderPath", "") + "/" + "bookcover");
			imagea.setDpi(900, 900);
			if (sp.getInt("pageWidth", 0) == 1535) {
				imagea.scaleAbsolute(369, 454);
			}else{
				imagea.scaleAbsolute(524, 680);
			}
			imagea.setAbsolutePosition(8.5f, 8.5f);
			document.add(imagea);
			document.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Runs even if cover.pdf failed, so the flow always continues to the spine PDF.
			getpdf2();
		}
		
		
		
	}
	
	/**
	 * Builds bookbar.pdf on the same page size and background as getpdf, with the spine image and
	 * corner marks, then finishes the save and opens Act_backcover_load.
	 */
	public void getpdf2() {
		Document document = new Document();
		try {
			Rectangle pageRect;
			if (sp.getInt("pageWidth", 0) == 1535) {
				pageRect = new Rectangle(0, 0, 386, 471);
			}else{
				pageRect = new Rectangle(0, 0, 541, 697);
			}
			if (bgcolor==Color.parseColor("#ffffff")){
				try {
					pageRect.setBackgroundColor(new BaseColor(255, 255, 255));	
				} catch (Exception e) {e.printStackTrace();}
			}else if (bgcolor==Color.parseColor("#fbd6e6")){
				try {
					pageRect.setBackgroundColor(new BaseColor(251, 214, 230));	
				} catch (Exception e) {e.printStackTrace();}
			}else if (bgcolor==Color.parseColor("#ffedc8")){
				try {
					pageRect.setBackgroundColor(new BaseColor(255, 237, 200));	
				} catch (Exception e) {e.printStackTrace();}
			}else if (bgcolor==Color.parseColor("#fbd6c9")){
				try {
					pageRect.setBackgroundColor(new BaseColor(251, 214, 201));	
				} catch (Exception e) {e.printStackTrace();}
			}else if (bgcolor==Color.parseColor("#cffce8")){
				try {
					pageRect.setBackgroundColor(new BaseColor(207, 252, 232));	
				} catch (Exception e) {e.printStackTrace();}
			}else if (bgcolor==Color.parseColor("#c6eeb0")){
				try {
					pageRect.setBackgroundColor(new BaseColor(198, 238, 176));	
				} catch (Exception e) {e.printStackTrace();}
			}else if (bgcolor==Color.parseColor("#baeffb")){
				try {
					pageRect.setBackgroundColor(new BaseColor(186, 239, 251));	
				} catch (Exception e) {e.printStackTrace();}
			}else{
				try {
					pageRect.setBackgroundColor(new BaseColor(226, 212, 247));	
				} catch (Exception e) {e.printStackTrace();}
			}
			document.setPageSize(pageRect);
			PdfWriter.getInstance(document, new FileOutputStream(
							sp.getString("currentFolderPath", "")+ "/bookbar.pdf"));
			document.open();
			Image ctl = Image.getInstance(sp.getString("TARGET_BASE_PATH", "")+ "/ctl.png");
			ctl.scaleAbsolute(8.5f, 8.5f);
			if (sp.getInt("pageWidth", 0) == 1535) {
				ctl.setAbsolutePosition(0, 462.5f);
			}else{
				ctl.setAbsolutePosition(0, 688.5f);
			}
			Image ctr = Image.getInstance(sp.getString("TARGET_BASE_PATH", "")+ "/ctr.png");
			ctr.scaleAbsolute(8.5f, 8.5f);
			if (sp.getInt("pageWidth", 0) == 1535) {
				ctr.setAbsolutePosition(377.5f, 462.5f);
			}else{
				ctr.setAbsolutePosition(532.5f, 688.5f);
			}
			Image cbr = Image.getInstance(sp.getString("TARGET_BASE_PATH", "")+ "/cbr.png");
			cbr.scaleAbsolute(8.5f, 8.5f);
			if (sp.getInt("pageWidth", 0) == 1535) {
				cbr.setAbsolutePosition(377.5f, 0);
			}else{
				cbr.setAbsolutePosition(532.5f, 0);
			}
			Image cbl = Image.getInstance(sp.getString("TARGET_BASE_PATH", "")+ "/cbl.png");
			cbl.scaleAbsolute(8.5f, 8.5f);
			if (sp.getInt("pageWidth", 0) == 1535) {
				cbl.setAbsolutePosition(0, 0);
			}else{
				cbl.setAbsolutePosition(0, 0);
			}
			
			try {
				// The spine is drawn 36 pt wide and as tall as the cover image, inset by the same
				// 8.5 pt.
				Image imageb = Image.getInstance(sp.getString("currentFolderPath", "") + "/" + "bookbar");
				imageb.setDpi(900, 900);
				if (sp.getInt("pageWidth", 0) == 1535) {
					imageb.scaleAbsolute(36, 454);
				}else{
					imageb.scaleAbsolute(36, 680);
				}
				imageb.setAbsolutePosition(8.5f, 8.5f);
				document.add(imageb);				
				
				// The marks are added after the spine so they are drawn on top of it; if any step
				// here fails, the exception is ignored and the document is closed without the
				// remaining content.
				document.add(ctl);
				document.add(ctr);
				document.add(cbr);
				document.add(cbl);
			} catch (Exception e) {
			}

			document.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The finally block always ends the save: it closes the progress dialog, clears
			// isfinish, restores grey slot backgrounds and moves on to the back cover.
			myDialog.dismiss();
			isfinish = false;
			runOnUiThread(new Runnable() {
				@SuppressWarnings("deprecation")
				public void run() {
					for (int i = 0; i < imgVList.size(); i++) {
						imgVList.get(i).setBackgroundColor(Color.GRAY);
						try {
							editimage0.setBackgroundColor(Color.GRAY);
							editimage1.setBackgroundColor(Color.GRAY);
						} catch (Exception e) {
						}
					}
				}
			});
			// Carries the cover state and the extras received from Act_select on to the back cover
			// screen.
			Intent in = new Intent(Act_cover.this, Act_backcover_load.class);
			in.putExtra("bgcolor", bgcolor);
			in.putExtra("mode", mode);
			in.putExtra("myBooleanArray", savedbooleanarray);
			in.putExtra("sortList", sortList);
			in.putExtra("savedselectedItemsType", savedselectedItemsType);		
			startActivity(in);
			
		}
		
		
		
	}

	// Inner Class
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * The pager's list of page views; each view is also the pager's item object, and the list
		 * is shared with the activity, which replaces entries in it when the layout changes.
		 */
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * Removes the page view for this position from the pager when it leaves the pager's
		 * window.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((MyViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Adds the position's view at index 0 of the pager and returns the view itself as the item
		 * key.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((MyViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		/**
		 * Identity check works because instantiateItem returns the view as the key.
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * Thumbnail adapter for the horizontal strip; each row shows the photo at the path in mItems2.
	 */
	class TestAdapter2 extends ArrayAdapter<String> implements View.OnTouchListener {
		List<String> mItems2;

		public TestAdapter2(Context context, int resource,
				int textViewResourceId, List<String> objects) {
			super(context, resource, textViewResourceId, objects);
			mItems2 = objects;
		}

		/**
		 * Three view types cycle by position modulo 3, so a convertView is reused only for rows
		 * whose positions differ by a multiple of 3.
		 */
		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			return position % 3;
		}

		/**
		 * Sizes each thumbnail to a quarter of the device width and loads it asynchronously from
		 * the local file with the shared display options.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = super.getView(position, convertView, parent);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(sp.getInt("deviceWidth", 0) / 4,LinearLayout.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.displayImage("file://" + mItems2.get(position),
					imageView, options, new SimpleImageLoadingListener());
			return view;
		}

		/**
		 * Starts a drag of the touched view as soon as it is pressed and consumes every touch
		 * event.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
				v.startDrag(null, shadowBuilder, v, 0);
				break;
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * Handles the return from Act_select (request 0): takes the new boolean array and sort order
	 * from the result, re-reads the selected photos and rebuilds the thumbnail strip; a null
	 * result or missing extras is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case (0):	
			try {
				Bundle MarsBuddle = data.getExtras();
				savedbooleanarray= (SparseBooleanArrayParcelable) MarsBuddle.getParcelable("myBooleanArray");
				sortList = MarsBuddle.getIntegerArrayList("sortList");
				try {
					savedselectedItems = Act_select.selectedItems;
					// The type list comes from this activity's own starting intent, not from the
					// result.
					savedselectedItemsType = getIntent().getExtras().getIntegerArrayList("savedselectedItemsType");
				} catch (Exception e) {}

				List<String> items2 = new ArrayList<String>();
				for (int i = 0; i < savedselectedItems.size(); i++) {
					items2.add("" + savedselectedItems.get(i));
				}

				mAdapter2 = new TestAdapter2(this, R.layout.hlist_item,
						android.R.id.text1, items2);
				listView2.setAdapter(mAdapter2);
			} catch (Exception e) {
			}
			break;
		}

	}
}
