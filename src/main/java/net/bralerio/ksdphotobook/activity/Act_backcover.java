/*
 * Runs the photobook back-cover editing screen. It shows a single Bookpage_backcover page inside a
 * MyViewPager, with a horizontal strip of the photos chosen in Act_select. The user can switch the
 * page between layout modes 1 and 2, or open Act_select to change the photos, which come back
 * through onActivityResult. Pressing OK captures rootarray_left[0] twice into PNG files, then
 * builds end.pdf with iText from the second capture plus frame, corner and QR images, and then
 * starts Act_edit_load. Sizes and paths come from the "Setting" SharedPreferences, and the static
 * fields sba, imgVList, rootarray_left and savedselectedItems hold state that other classes can
 * reach.
 */
package net.bralerio.ksdphotobook.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.element.AutoResizeTextView_Title;
import net.bralerio.ksdphotobook.element.Bookpage_backcover;
import net.bralerio.ksdphotobook.element.MyViewPager;
import net.bralerio.ksdphotobook.element.SparseBooleanArrayParcelable;

import tools.ImageOrientator;

public class Act_backcover extends Activity {
	MyViewPager flipView;
	ProgressDialog myDialog;

	RelativeLayout content;
	int pos = 0;
	int sop = 0;

	RelativeLayout bookbar;

	/**
	 * Filled in onCreate with one false entry for each index of Act_select.selectedItems.
	 */
	public static SparseBooleanArray sba;
	/**
	 * Layout mode of the back-cover page, 1 or 2. It is read from the launch intent, flipped by
	 * the change button and passed on to Act_edit_load.
	 */
	int mode = 1;
	int pagesize = 26;
	/**
	 * Page background colour from the launch intent. getpdf compares it with seven fixed colours
	 * to pick the PDF background and the frame image, and any other value, including 0 when the
	 * extra is missing, takes the last branch.
	 */
	int bgcolor = Color.WHITE;

	ArrayList<View> listViews;
	HListView listView1;
	HListView listView2;
	LinearLayout tophsvll;
	TestAdapter2 mAdapter2;

	/**
	 * Ten slots, each set to the clickheretext string in onCreate.
	 */
	String[] pagetext = new String[10];
	/**
	 * Holds a full-width space on SDK 12 to 15 and is empty otherwise; it pads both ends of the
	 * title text.
	 */
	String fixString = "";
	/**
	 * Display language recorded in onCreate and onPause and compared in onResume to detect a
	 * language change.
	 */
	String language = "";

	/**
	 * ImageViews the OK handler inspects for empty slots and recolours. It becomes a new empty
	 * list in onCreate and on every layout switch.
	 */
	public static ArrayList<ImageView> imgVList;

	/**
	 * Slot 0 is the view that cappage captures and that getpdf gives a new frame background
	 * afterwards.
	 */
	public static RelativeLayout[] rootarray_left;

	public static ImageView editimage0 = null;
	public static ImageView editimage1 = null;

	AutoResizeTextView_Title title;
	TextView pagess;
	Bitmap bmImg;
	/**
	 * Re-entry guard for the OK button. It is set true when saving starts and set false again
	 * either by the warning dialog's cancel button or by the finally block of getpdf.
	 */
	boolean isfinish = false;
	boolean downscrolling;
	boolean upscrolling;

	SparseBooleanArrayParcelable savedbooleanarray;
	public static ArrayList<String> savedselectedItems;
	ArrayList<Integer> savedselectedItemsType;
	/**
	 * Index-by-index copy of Act_select.selectedItems; an index whose read throws gets null.
	 */
	ArrayList<String> picviewarray = new ArrayList<String>(150);

	ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Image loader settings: RGB_565 bitmaps, disk cache only, EXIF orientation applied, and
	 * decoding subsampled by an integer factor.
	 */
	DisplayImageOptions options;

	/**
	 * "Setting" preferences that supply deviceWidth, pageWidth, pageHeight, currentFolderPath,
	 * TARGET_BASE_PATH and photobookSize.
	 */
	SharedPreferences sp;

	/**
	 * Passed through unchanged to Act_cover, Act_select and Act_edit_load, and replaced by the
	 * value Act_select returns.
	 */
	ArrayList<Integer> sortList;

	Button add;

	Button ok;
	Button del;

	/**
	 * Made visible once saving begins and hidden again in getpdf's UI-thread tail, or by the
	 * warning dialog's cancel.
	 */
	ImageView covering;

	ImageButton okay;
	// Restarts the app from its launch activity after an uncaught error
	private Thread.UncaughtExceptionHandler onRuntimeError = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			ex.printStackTrace();
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			// CLEAR_TASK makes the relaunched activity start a fresh task. System.exit then ends
			// this process, so no state from the crash survives into the restart. Because onCreate
			// installs this handler as the process-wide default, it also covers the worker threads
			// that run cappage and getpdf.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			System.gc();
			System.exit(0);

		}
	};

	@Override
	public void onBackPressed() {
		// The hardware back key is ignored, so the screen can only be left through the top-bar
		// back button or by saving.
		return;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Recreate the activity when the system language changed while paused
		if (!language.equals(Locale.getDefault().getDisplayLanguage()) && !language.equals("")) {
			// The same intent is reused so that the recreated instance receives the same extras.
			// The empty-string check skips the recreate when no language has been recorded yet.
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

	/**
	 * Needs the launch intent to carry extras, because getExtras() is dereferenced directly.
	 * Missing int keys read as 0, and missing lists read as null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_other_edit);
		// Uses a 16-bit window format, matching the RGB_565 bitmap config used for the images.
		getWindow().setFormat(PixelFormat.RGB_565);
		language = Locale.getDefault().getDisplayLanguage();
		sp = getSharedPreferences("Setting", MODE_PRIVATE);
		Thread.setDefaultUncaughtExceptionHandler(onRuntimeError);
		bgcolor = this.getIntent().getExtras().getInt("bgcolor");
		mode = this.getIntent().getExtras().getInt("mode");
		savedselectedItemsType = this.getIntent().getExtras().getIntegerArrayList("savedselectedItemsType");
		savedbooleanarray = this.getIntent().getExtras().getParcelable("myBooleanArray");
		sortList = this.getIntent().getExtras().getIntegerArrayList("sortList");

		sba = new SparseBooleanArray();
		// sba and picviewarray are both keyed by the position in Act_select.selectedItems.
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
			// Assigns the same list object, not a copy, so later changes made by Act_select are
			// visible here.
			savedselectedItems = Act_select.selectedItems;
		} catch (Exception e) {
		}
		rootarray_left = new RelativeLayout[2];
		// Only slot 0 is created; it is the only slot that cappage, getpdf and the OK handler use.
		for (int i = 0; i < 1; i++) {
			rootarray_left[i] = new RelativeLayout(this);
		}

		for (int i = 0; i < pagetext.length; i++) {
			pagetext[i] = getString(R.string.clickheretext);
		}

		List<String> items2 = new ArrayList<String>();

		// Uses string concatenation, so a null entry becomes the text "null" rather than failing.
		for (int i = 0; i < savedselectedItems.size(); i++) {
			items2.add("" + savedselectedItems.get(i));
		}

		options = new DisplayImageOptions.Builder().considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		title = (AutoResizeTextView_Title) findViewById(R.id.title);
		if (android.os.Build.VERSION.SDK_INT >= 12 && android.os.Build.VERSION.SDK_INT <= 15) {
			fixString = "　";
		}
		title.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
		title.setTextSize(Act_splashscreen.setTextSize(Act_backcover.this, 12));
		title.setTextColor(Color.parseColor("#794e2c"));
		title.setText(fixString + getString(R.string.title_backCover) + fixString);

		RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
		root.setBackgroundDrawable(ImageOrientator.getDrawable(getResources(), R.drawable.bg_wood));

		RelativeLayout topbar = (RelativeLayout) findViewById(R.id.topbar);
		topbar.setBackgroundDrawable(ImageOrientator.getDrawable(getResources(), R.drawable.topbar));
		ImageButton info = (ImageButton) findViewById(R.id.info);
		info.setBackgroundDrawable(ImageOrientator.getDrawable(getResources(), R.drawable.info));
		info.setVisibility(View.GONE);
		info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(Act_backcover.this, Act_info.class);
				startActivity(in);
			}
		});
		ImageView icon = (ImageView) findViewById(R.id.icon);
		icon.setVisibility(View.GONE);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setBackgroundDrawable(ImageOrientator.getDrawable(getResources(), R.drawable.back_btn));
		// Goes back to Act_cover, passing the current boolean array and sortList. REORDER_TO_FRONT
		// brings an existing Act_cover instance forward instead of stacking a new one.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(Act_backcover.this, Act_cover.class);
				in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				in.putExtra("myBooleanArray", Act_backcover.this.savedbooleanarray);
				in.putExtra("sortList", sortList);
				startActivity(in);
				System.gc();
				finish();
			}
		});

		content = (RelativeLayout) findViewById(R.id.content);
		// The content area is deviceWidth wide and 1.23 times as tall; for example, deviceWidth
		// 1000 gives 1000 by 1230 px. If deviceWidth is missing it reads as 0, and the area has
		// zero size.
		LinearLayout.LayoutParams cParam = new LinearLayout.LayoutParams(sp.getInt("deviceWidth", 0),
				(int) (sp.getInt("deviceWidth", 0) * 1.23));
		content.setLayoutParams(cParam);

		flipView = new MyViewPager(Act_backcover.this);
		flipView.setEnableScrolling(false);
		listViews = new ArrayList<View>();
		// The pager holds exactly one page at index 0, built with the mode taken from the intent.
		listViews.add(0, new Bookpage_backcover(this, 0, sp, bgcolor, mode));

		MyPagerAdapter myPagerAdapter = new MyPagerAdapter(listViews);
		flipView.setAdapter(myPagerAdapter);

		flipView.setCurrentItem(0);

		content.addView(flipView);
		tophsvll = (LinearLayout) findViewById(R.id.tophsvll);
		listView2 = (HListView) findViewById(R.id.hListView2);

		mAdapter2 = new TestAdapter2(this, R.layout.hlist_item, android.R.id.text1, items2);

		listView2.setHeaderDividersEnabled(true);
		listView2.setFooterDividersEnabled(true);

		listView2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Starts a drag whose shadow and local state are the pressed row view, and tags
				// that view with its position. Returning false leaves the long press unconsumed.
				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
				view.startDrag(null, shadowBuilder, view, 0);
				view.setTag(position);
				parent.invalidate();

				return false;
			}
		});
		listView2.setAdapter(mAdapter2);

		Button addttt = (Button) findViewById(R.id.add_layoutttt);
		addttt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens Act_select for the back cover with the current selection state. It needs
				// savedselectedItemsType to hold at least one entry, because get(0) is read.
				// Request code 0 is the case that onActivityResult handles.
				Intent in = new Intent(Act_backcover.this, Act_select.class);
				in.putExtra("who", "end");
				in.putExtra("frameType", savedselectedItemsType.get(0));
				in.putExtra("selectedItem", savedselectedItems);
				in.putExtra("myBooleanArray", Act_backcover.this.savedbooleanarray);
				in.putExtra("sortList", sortList);
				in.putExtra("FromEarth", "地球来的消息:你好，我是来自地球上的小老鼠。我好想去你们的火星呀");

				startActivityForResult(in, 0);
			}

		});

		addttt.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
		addttt.setTextColor(Color.WHITE);

		Button change = (Button) findViewById(R.id.change);
		change.setText(this.getString(R.string.change_layout));

		// Toggles the back cover page between layout mode 1 and 2
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the page at the current index with a new Bookpage_backcover in the
				// other mode, for example mode 1 becomes 2. imgVList is cleared first so the OK
				// handler sees only the new page's views.
				int currentItem = flipView.getCurrentItem();
				imgVList = new ArrayList<ImageView>();
				if (mode == 1) {
					listViews.remove(currentItem);
					listViews.add(currentItem, new Bookpage_backcover(Act_backcover.this, 0, sp, bgcolor, 2));
					mode = 2;
				} else {
					listViews.remove(currentItem);
					listViews.add(currentItem, new Bookpage_backcover(Act_backcover.this, 0, sp, bgcolor, 1));
					mode = 1;
				}

				// A new adapter is set instead of calling notifyDataSetChanged. MyPagerAdapter
				// does not override getItemPosition, so the pager would otherwise keep showing the
				// old view. setCurrentItem then restores the index.
				flipView.setAdapter(new MyPagerAdapter(listViews));

				flipView.setCurrentItem(currentItem);

			}

		});

		change.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
		change.setTextColor(Color.WHITE);

		ok = (Button) findViewById(R.id.ok);
		ok.setVisibility(View.VISIBLE);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Blocks a second press while a save is running.
				if (!isfinish) {

					isfinish = true;
					myDialog = ProgressDialog.show(Act_backcover.this, Act_backcover.this.getString(R.string.dialog_saveBackcover), Act_backcover.this.getString(R.string.dialog_wait), false);
					myDialog.setCancelable(false);
					flipView.setCurrentItem(1);
					boolean iscomplete = true;

					try {
						String msg = "";

						// Clears the grey backgrounds so they do not show in the capture. Any
						// ImageView with no drawable marks the page incomplete; for example, three
						// slots with one empty lead to the warning dialog instead of an immediate
						// save.
						for (int i = 0; i < imgVList.size(); i++) {
							msg += "," + imgVList.get(i).getTag();
							imgVList.get(i).setBackgroundColor(Color.TRANSPARENT);
							try {
								Act_backcover.editimage0.setBackgroundColor(Color.TRANSPARENT);
								Act_backcover.editimage1.setBackgroundColor(Color.TRANSPARENT);
							} catch (Exception e2) {
								e2.printStackTrace();
							}
							if (imgVList.get(i).getDrawable() == null) {
								iscomplete = false;
							}
						}

						covering.setVisibility(View.VISIBLE);
						isfinish = true;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs even if the loop above threw. In that case iscomplete stays true
						// and the capture chain proceeds.
						if (iscomplete) {

							// Runs three steps in order. First, a worker thread captures
							// "backcover" with the current background. Next, the UI thread makes
							// rootarray_left[0] transparent. Finally, a second worker captures
							// "backcover2" and builds the PDF. getpdf reads only backcover2, so
							// the transparent capture is the one laid over the frame image.
							Thread th = new Thread() {
								@Override
								public void run() {
									cappage(Act_backcover.rootarray_left[0], "backcover");
									Act_backcover.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {

											Act_backcover.rootarray_left[0].setBackgroundColor(Color.TRANSPARENT);

											Thread th = new Thread() {
												@Override
												public void run() {
													cappage(Act_backcover.rootarray_left[0], "backcover2");

													getpdf();
												}
											};
											th.start();

										}
									});
								}
							};
							th.start();
						} else {

							// Warns that a photo slot is empty. Cancel undoes the save start, and
							// the other button runs the same capture chain as a complete page.
							final Dialog dialog = new Dialog(Act_backcover.this, R.style.MyDialog);
							dialog.setCancelable(false);
							dialog.setContentView(R.layout.dialog);
							RelativeLayout contect = (RelativeLayout) dialog.findViewById(R.id.contect);
							contect.setBackgroundColor(Color.parseColor("#f2e0a0"));
							TextView title = (TextView) dialog.findViewById(R.id.title);
							title.setText(Act_backcover.this.getString(R.string.title_warning));
							title.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
							title.setTextSize(Act_splashscreen.setTextSize(Act_backcover.this, 10));

							TextView text = (TextView) dialog.findViewById(R.id.text);
							text.setText(Act_backcover.this.getString(R.string.remain_blankPage));
							text.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
							text.setTextColor(Color.parseColor("#636363"));
							text.setTextSize(Act_splashscreen.setTextSize(Act_backcover.this, 8));

							dialog.getWindow().setGravity(Gravity.CENTER);
							Button ok = null;
							ok = (Button) dialog.findViewById(R.id.ok);
							ok.setText(Act_backcover.this.getString(R.string.cancel));
							ok.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
							ok.setTextColor(Color.parseColor("#ffffff"));
							ok.setTextSize(Act_splashscreen.setTextSize(Act_backcover.this, 10));
							ok.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									// Resets the guard, removes the progress dialog and the
									// covering mask, and puts back the grey placeholder
									// backgrounds that were cleared for capture.
									isfinish = false;
									myDialog.dismiss();
									covering.setVisibility(View.GONE);// 解除遮屏
									Act_backcover.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											for (int i = 0; i < imgVList.size(); i++) {
												imgVList.get(i).setBackgroundColor(Color.GRAY);
												try {
													Act_backcover.editimage0.setBackgroundColor(Color.GRAY);
													Act_backcover.editimage1.setBackgroundColor(Color.GRAY);
												} catch (Exception e2) {
												}
											}

										}
									});
									dialog.dismiss();
								}
							});

							Button no = null;
							no = (Button) dialog.findViewById(R.id.no);
							no.setText(Act_backcover.this.getString(R.string.process));
							no.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
							no.setTextColor(Color.parseColor("#ffffff"));
							no.setTextSize(Act_splashscreen.setTextSize(Act_backcover.this, 10));
							no.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Runs the same three-step capture-and-PDF chain as the
									// complete-page branch.
									dialog.dismiss();
									Thread th = new Thread() {
										@Override
										public void run() {
											cappage(Act_backcover.rootarray_left[0], "backcover");
											Act_backcover.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {

													Act_backcover.rootarray_left[0]
															.setBackgroundColor(Color.TRANSPARENT);

													Thread th = new Thread() {
														@Override
														public void run() {
															cappage(Act_backcover.rootarray_left[0], "backcover2");

															getpdf();
														}
													};
													th.start();

												}
											});
										}
									};
									th.start();
								}
							});

							dialog.show();

						}

					}

				}
			}
		});

		covering = (ImageView) findViewById(R.id.covering);
		covering.setVisibility(View.GONE);
	}

	/**
	 * Renders v at pageWidth by pageHeight through ImageOrientator.printScreen, decodes the
	 * result, and passes #f8fcf8 and #ffffff to ImageOrientator.changeColor. It then writes the
	 * bitmap as a PNG to currentFolderPath/filename, a name with no extension, and recycles it.
	 * Any exception is printed and swallowed. If writing fails after the old file was deleted, no
	 * file remains, and getpdf's Image.getInstance for backcover2 fails into its finally block.
	 */
	public void cappage(View v, String filename) {
		try {
			String thisimg = sp.getString("currentFolderPath", "") + "/" + filename;

			bmImg = ImageOrientator.Bytes2Bimap(ImageOrientator.printScreen(v, 100, sp.getInt("pageWidth", 0), sp.getInt("pageHeight", 0)));
			bmImg = ImageOrientator.changeColor(bmImg, Color.parseColor("#f8fcf8"), Color.parseColor("#ffffff"));
			File file = new File(thisimg);
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream outStream = new FileOutputStream(thisimg);
			bmImg.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
			outStream.close();
			bmImg.recycle();
			bmImg = null;
			v.setDrawingCacheEnabled(false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds end.pdf in currentFolderPath. It always finishes by dismissing the dialog, restoring
	 * the screen and starting Act_edit_load, whether or not writing succeeded.
	 */
	public void getpdf() {
		Document document = new Document();

		try {
			Rectangle pageSize;
			// Sizes the page in PDF points by pageWidth. A width of 1535 gives 386 by 471, which
			// is a 369 by 454 image plus an 8.5 margin on each side. Any other width gives 541 by
			// 697, which is 524 by 680 plus the same margins.
			if (sp.getInt("pageWidth", 0) == 1535) {
				pageSize = new Rectangle(0, 0, 386, 471);
			} else {
				pageSize = new Rectangle(0, 0, 541, 697);
			}
			// Maps each known bgcolor to the same RGB value in iText; for example, #fbd6e6 becomes
			// 251, 214, 230. Any unmatched colour gets 226, 212, 247.
			if (bgcolor == Color.parseColor("#ffffff")) {

				try {

					pageSize.setBackgroundColor(new BaseColor(255, 255, 255));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else if (bgcolor == Color.parseColor("#fbd6e6")) {

				try {

					pageSize.setBackgroundColor(new BaseColor(251, 214, 230));

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else if (bgcolor == Color.parseColor("#ffedc8")) {

				try {

					pageSize.setBackgroundColor(new BaseColor(255, 237, 200));

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else if (bgcolor == Color.parseColor("#fbd6c9")) {

				try {

					pageSize.setBackgroundColor(new BaseColor(251, 214, 201));

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else if (bgcolor == Color.parseColor("#cffce8")) {

				try {

					pageSize.setBackgroundColor(new BaseColor(207, 252, 232));

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else if (bgcolor == Color.parseColor("#c6eeb0")) {

				try {

					pageSize.setBackgroundColor(new BaseColor(198, 238, 176));

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else if (bgcolor == Color.parseColor("#baeffb")) {

				try {

					pageSize.setBackgroundColor(new BaseColor(186, 239, 251));

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {

				try {

					pageSize.setBackgroundColor(new BaseColor(226, 212, 247));

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			document.setPageSize(pageSize);

			// Binds the writer to the output file; open must follow before anything is added.
			PdfWriter.getInstance(document, new FileOutputStream(sp.getString("currentFolderPath", "") + "/" + "end.pdf"));
			document.open();

			// Draws the frame image first, inset by the 8.5 margin, so that the captured page
			// added later lies on top of it.
			if (sp.getInt("pageWidth", 0) == 1535) {
				Image frameImage = Image.getInstance(sp.getString("TARGET_BASE_PATH", "") + "/frame_end_p.png");
				frameImage.setDpi(900, 900);
				frameImage.scaleAbsolute(369, 454);
				frameImage.setAbsolutePosition(8.5F, 8.5F);
				document.add(frameImage);

			} else {
				Image frameImage = Image.getInstance(sp.getString("TARGET_BASE_PATH", "") + "/b_frame_end_p.png");
				frameImage.setDpi(900, 900);
				frameImage.scaleAbsolute(524, 680);
				frameImage.setAbsolutePosition(8.5F, 8.5F);
				document.add(frameImage);
			}

			// Corner marks
			Image ctl = Image.getInstance(sp.getString("TARGET_BASE_PATH", "") + "/ctl.png");
			ctl.scaleAbsolute(8.5F, 8.5F);
			if (sp.getInt("pageWidth", 0) == 1535) {
				ctl.setAbsolutePosition(0, 462.5F);
			} else {
				ctl.setAbsolutePosition(0, 688.5F);
			}

			Image ctr = Image.getInstance(sp.getString("TARGET_BASE_PATH", "") + "/ctr.png");
			ctr.scaleAbsolute(8.5F, 8.5F);
			if (sp.getInt("pageWidth", 0) == 1535) {
				ctr.setAbsolutePosition(377.5F, 462.5F);
			} else {
				ctr.setAbsolutePosition(532.5F, 688.5F);
			}

			Image cbr = Image.getInstance(sp.getString("TARGET_BASE_PATH", "") + "/cbr.png");
			cbr.scaleAbsolute(8.5F, 8.5F);
			if (sp.getInt("pageWidth", 0) == 1535) {
				cbr.setAbsolutePosition(377.5F, 0);
			} else {
				cbr.setAbsolutePosition(532.5F, 0);
			}

			Image cbl = Image.getInstance(sp.getString("TARGET_BASE_PATH", "") + "/cbl.png");
			cbl.scaleAbsolute(8.5F, 8.5F);
			if (sp.getInt("pageWidth", 0) == 1535) {
				cbl.setAbsolutePosition(0, 0);
			} else {
				cbl.setAbsolutePosition(0, 0);
			}

			document.add(ctl);
			document.add(ctr);
			document.add(cbr);
			document.add(cbl);

			// The transparent capture from cappage, scaled to exactly the frame's rectangle so
			// that the two line up.
			Image pageImage = Image.getInstance(sp.getString("currentFolderPath", "") + "/backcover2");
			pageImage.setDpi(900, 900);
			if (sp.getInt("pageWidth", 0) == 1535) {
				pageImage.scaleAbsolute(369, 454);
			} else {
				pageImage.scaleAbsolute(524, 680);
			}
			pageImage.setAbsolutePosition(8.5F, 8.5F);
			document.add(pageImage);

			// A 40-point square placed near the bottom right. On the small page it spans x 315 to
			// 355, leaving 31 points before the 386 edge.
			Image qrImage = Image.getInstance(sp.getString("TARGET_BASE_PATH", "") + "/qr.png");
			qrImage.setDpi(900, 900);

			if (sp.getInt("pageWidth", 0) == 1535) {
				qrImage.scaleAbsolute(40, 40);
				qrImage.setAbsolutePosition(315, 23.5F);
			} else {
				qrImage.scaleAbsolute(40, 40);
				qrImage.setAbsolutePosition(443, 29.5F);
			}

			document.add(qrImage);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the document even on failure, and resets isfinish so that
			// OK works again after returning.
			document.close();
			myDialog.dismiss();
			isfinish = false;
			// View changes must run on the UI thread because getpdf runs on a worker. This
			// restores the grey placeholders, hides the covering and reloads the frame background
			// of rootarray_left[0] to replace the transparency set for the second capture.
			Act_backcover.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					for (int i = 0; i < imgVList.size(); i++) {
						imgVList.get(i).setBackgroundColor(Color.GRAY);
						try {
							Act_backcover.editimage0.setBackgroundColor(Color.GRAY);
							Act_backcover.editimage1.setBackgroundColor(Color.GRAY);
						} catch (Exception e2) {
						}
					}

					covering.setVisibility(View.GONE);

					if (bgcolor == Color.parseColor("#ffffff")) {
						// The "130mm x 160mm" size loads the frame file with 1248 and 1536 as
						// arguments to getBitmap; any other size loads the b_ file with 2185 and
						// 2835. The same split repeats in every colour branch below.
						if (sp.getString("photobookSize", "").equals("130mm x 160mm")) {
							try {
								bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH", null) + "frame_end.jpg", 1248, 1536, 0);
								BitmapDrawable bdb = new BitmapDrawable(bmImg);
								rootarray_left[0].setBackgroundDrawable(bdb);

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {
								bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH", null) + "b_frame_end.jpg", 2185, 2835, 0);
								BitmapDrawable bdb = new BitmapDrawable(bmImg);
								rootarray_left[0].setBackgroundDrawable(bdb);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} else if (bgcolor == Color.parseColor("#fbd6e6")) {
						if (sp.getString("photobookSize", "").equals("130mm x 160mm")) {
							try {
								bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH", null) + "frame_end_pink.jpg", 1248, 1536, 0);
								BitmapDrawable bdb = new BitmapDrawable(bmImg);
								rootarray_left[0].setBackgroundDrawable(bdb);

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {

								bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH", null) + "b_frame_end_pink.jpg", 2185, 2835, 0);
								BitmapDrawable bdb = new BitmapDrawable(bmImg);
								rootarray_left[0].setBackgroundDrawable(bdb);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} else if (bgcolor == Color.parseColor("#ffedc8")) {
						if (sp.getString("photobookSize", "").equals("130mm x 160mm")) {
							try {
								bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH", null) + "frame_end_yellow.jpg", 1248, 1536, 0);
								BitmapDrawable bdb = new BitmapDrawable(bmImg);
								rootarray_left[0].setBackgroundDrawable(bdb);

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {

								bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH", null) + "b_frame_end_yellow.jpg", 2185, 2835, 0);
								BitmapDrawable bdb = new BitmapDrawable(bmImg);
								rootarray_left[0].setBackgroundDrawable(bdb);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} else if (bgcolor == Color.parseColor("#fbd6c9")) {
						if (sp.getString("photobookSize", "").equals("130mm x 160mm")) {
							try {
								bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH", null) + "frame_end_red.jpg", 1248, 1536, 0);
								BitmapDrawable bdb = new BitmapDrawable(bmImg);
								rootarray_left[0].setBackgroundDrawable(bdb);

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {

								bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH", null) + "b_frame_end_red.jpg", 2185, 2835, 0);
								BitmapDrawable bdb = new BitmapDrawable(bmImg);
								rootarray_left[0].setBackgroundDrawable(bdb);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} else if (bgcolor == Color.parseColor("#cffce8")) {
						if (sp.getString("photobookSize", "").equals("130mm x 160mm")) {
							try {
								bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH", null) + "frame_end_green.jpg", 1248, 1536, 0);
								BitmapDrawable bdb = new BitmapDrawable(bmImg);
								rootarray_left[0].setBackgroundDrawable(bdb);

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {

								bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH", null) + "b_frame_end_green.jpg", 2185, 2835, 0);
								BitmapDrawable bdb = new BitmapDrawable(bmImg);
								rootarray_left[0].setBackgroundDrawable(bdb);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (bgcolor == Color.parseColor("#c6eeb0")) {
						if (sp.getString("photobookSize", "").equals("130mm x 160mm")) {
							try {
								bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH", null) + "frame_end_green2.jpg", 1248, 1536, 0);
								BitmapDrawable bdb = new BitmapDrawable(bmImg);
								rootarray_left[0].setBackgroundDrawable(bdb);

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {

								bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH", null) + "b_frame_end_green2.jpg", 2185, 2835, 0);
								BitmapDrawable bdb = new BitmapDrawable(bmImg);
								rootarray_left[0].setBackgroundDrawable(bdb);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (bgcolor == Color.parseColor("#baeffb")) {
						if (sp.getString("photobookSize", "").equals("130mm x 160mm")) {
							try {
								bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH", null) + "frame_end_blue.jpg", 1248, 1536, 0);
								BitmapDrawable bdb = new BitmapDrawable(bmImg);
								rootarray_left[0].setBackgroundDrawable(bdb);

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {

								bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH", null) + "b_frame_end_blue.jpg", 2185, 2835, 0);
								BitmapDrawable bdb = new BitmapDrawable(bmImg);
								rootarray_left[0].setBackgroundDrawable(bdb);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {

						if (sp.getString("photobookSize", "").equals("130mm x 160mm")) {
							try {
								bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH", null) + "frame_end_pupell.jpg", 1248, 1536, 0);
								BitmapDrawable bdb = new BitmapDrawable(bmImg);
								rootarray_left[0].setBackgroundDrawable(bdb);

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {

								bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH", null) + "b_frame_end_pupell.jpg", 2185, 2835, 0);
								BitmapDrawable bdb = new BitmapDrawable(bmImg);
								rootarray_left[0].setBackgroundDrawable(bdb);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

			});
			// Reached after success or failure; hands the current mode, colour and selection state
			// on to Act_edit_load.
			Intent in = new Intent(Act_backcover.this, Act_edit_load.class);
			in.putExtra("bgcolor", bgcolor);
			in.putExtra("mode", mode);
			in.putExtra("myBooleanArray", savedbooleanarray);
			in.putExtra("sortList", sortList);
			in.putExtra("savedselectedItemsType", savedselectedItemsType);
			startActivity(in);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			try {
				Bundle MarsBuddle = data.getExtras();
				savedbooleanarray = MarsBuddle.getParcelable("myBooleanArray");
				sortList = MarsBuddle.getIntegerArrayList("sortList");
				try {
					savedselectedItems = Act_select.selectedItems;

					// Re-read from this activity's own launch intent, not from the returned data.
					savedselectedItemsType = this.getIntent().getExtras().getIntegerArrayList("savedselectedItemsType");
				} catch (Exception e) {
				}

				List<String> items2 = new ArrayList<String>();

				for (int i = 0; i < savedselectedItems.size(); i++) {
					items2.add("" + savedselectedItems.get(i));
				}
				// A new adapter is built from the refreshed selection and replaces the old one in
				// the strip.
				mAdapter2 = new TestAdapter2(this, R.layout.hlist_item, android.R.id.text1, items2);
				listView2.setAdapter(mAdapter2);
			} catch (Exception e) {
			}
			break;

		}
	}

	class TestAdapter2 extends ArrayAdapter<String> implements View.OnTouchListener {
		List<String> mItems2;

		public TestAdapter2(Context context, int resource, int textViewResourceId, List<String> items) {
			super(context, resource, textViewResourceId, items);
			mItems2 = items;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// Spreads rows across three view types, so that position 7 gets type 1 and is recycled
			// only with positions 1, 4, 10 and so on. The count of 3 must match getViewTypeCount.
			return (position % 3);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(sp.getInt("deviceWidth", 0) / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.displayImage("file://" + mItems2.get(position), imageView, options, new SimpleImageLoadingListener());
			return view;
		}

		@SuppressLint("ClickableViewAccessibility") @Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
				v.startDrag(null, shadowBuilder, v, 0);

				break;
			case MotionEvent.ACTION_UP:
				break;
			}
			return true;
		}

	}

	/**
	 * Serves a fixed list of already-built views. instantiateItem adds the list's view itself and
	 * returns it, so isViewFromObject can compare by identity.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {

			this.mListViews = mListViews;
		}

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

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((MyViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is saved or restored across recreation.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

}
