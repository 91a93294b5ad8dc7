/*
 * Runs the photobook page editor: it builds left and right page views into a pager, tracks which
 * selected photos are placed using a thumbnail strip, and on completion captures every page to an
 * image file and assembles them into a PDF before opening the preview screen. Per-page slot counts
 * in savedselectedItemsType drive everything: their prefix sums locate each page's slot views in
 * the shared imgVList, so adding, removing or changing a layout must keep counts, page views and
 * slot views aligned. Pages are built lazily by rr at start, by rollpage as the user pages forward
 * and by rollingpage during export. okclick only exports once every page exists, looping through
 * rollingpage until none is empty. It then runs cappage and getpdf on a worker thread, which posts
 * view changes back to the UI thread.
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
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.element.AutoResizeTextView_Title;
import net.bralerio.ksdphotobook.element.Bookpage_left;
import net.bralerio.ksdphotobook.element.Bookpage_right;
import net.bralerio.ksdphotobook.element.MyViewPager;
import net.bralerio.ksdphotobook.element.SparseBooleanArrayParcelable;

import tools.ImageOrientator;

/**
 * Much of the editor state is static (slot views, page roots, used flags, page count, thumbnail
 * adapter), so the static updatePhotopool can read it; onCreate reinitialises it each time the
 * screen is created.
 */
public class Act_edit extends Activity {
	int mSelectedItem;
	/**
	 * Paths of the photos chosen in Act_select; index j here is key j in sba and position j in the
	 * thumbnail strip.
	 */
	public static ArrayList<String> savedselectedItems;
	/**
	 * One entry per page giving its photo slot count, 1 to 4, with 0 built like 1. Summing the
	 * entries before page p gives where, the index of p's first slot view in imgVList; counts 2,
	 * 1, 3 put page 2's first slot at index 3.
	 */
	public ArrayList<Integer> savedselectedItemsType;
	/**
	 * Page views in page order; this same list object is handed to MyPagerAdapter, so adding or
	 * replacing entries changes what the pager serves.
	 */
	ArrayList<View> listViews;
	boolean downscrolling, upscrolling;
	public static LinearLayout tophsvll;
	RelativeLayout content;
	public static RelativeLayout bookbar;
	HListView listView1;
	public static HListView listView2;
	/**
	 * Slot views of all pages, in page order then slot order; a slot's tag is compared with photo
	 * paths and a null drawable is counted as a blank slot.
	 */
	public static ArrayList<ImageView> imgVList;
	public SharedPreferences sp;
	public static TestAdapter2 mAdapter2;
	public static int bgcolor = Color.WHITE;
	Button ok, forward, backward, add, del, auto;
	TextView pagess;
	/**
	 * Used flags keyed by index into savedselectedItems; a true flag dims that thumbnail to alpha
	 * 0.3.
	 */
	public static SparseBooleanArray sba;
	ProgressDialog myDialog;
	/**
	 * Current page count, starting at lespagesize and changed two pages at a time by addElements
	 * and removeElements.
	 */
	public static int pagesize = 24;
	AutoResizeTextView_Title title;
	/**
	 * Cycles the shown page's layout through 1, 2, 3 and 4 slots, then back to 1. The change is
	 * refused with an out-of-memory toast when the heap check fails or, for a growing layout, when
	 * the book's slot total has reached its cap.
	 */
	View.OnClickListener chan = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Total slots over all pages, compared with the cap chosen below.
			int totalsqu = 0;
			for (int i = 0; i < savedselectedItemsType.size(); i++) {
				totalsqu = totalsqu + savedselectedItemsType.get(i);
			}
			int totopage = 0;
			// The cap depends on the stored freeram value: above 256, growth is allowed while the
			// current total is below 181; otherwise while it is below 101.
			if (sp.getLong("freeram", 0) > 256) {
				totopage = 181;
			} else {
				totopage = 101;
			}
			boolean gogogo = true;
			// Heap check: the stored freeram value less 50 must exceed the heap already taken in
			// megabytes. With freeram 300 and a 200 MB heap, 250 > 200 passes; with a 260 MB heap
			// it fails.
			if (sp.getLong("freeram", 0) - 50 > (Runtime.getRuntime()
					.totalMemory() / 1024 / 1024)) {
				int currentItem = flipView.getCurrentItem();
				// where is the sum of slot counts of the pages before currentItem, which is the index of
				// currentItem's first slot view in imgVList.
				int where = 0;
				for (int w = 0; w < currentItem; w++) {
					where = where + savedselectedItemsType.get(w);
				}
				// remo(where) is repeated once per old slot, because each removal shifts the
				// page's next slot view down to index where; a 2-slot page going to 3 slots calls
				// it twice.
				if (savedselectedItemsType.get(currentItem) == 1) {
					if (totalsqu < totopage) {
						savedselectedItemsType.remove(currentItem);
						savedselectedItemsType.add(currentItem, 2);
						remo(where);
					} else {
						gogogo = false;
						try {
							Toast.makeText(Act_edit.this,
									getString(R.string.toast_oom),
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
					}
				} else if (savedselectedItemsType.get(currentItem) == 2) {
					if (totalsqu < totopage) {
						savedselectedItemsType.remove(currentItem);
						savedselectedItemsType.add(currentItem, 3);
						remo(where);
						remo(where);
					} else {
						gogogo = false;
						try {
							Toast.makeText(Act_edit.this,
									getString(R.string.toast_oom),
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
					}
				} else if (savedselectedItemsType.get(currentItem) == 3) {
					if (totalsqu < totopage) {
						savedselectedItemsType.remove(currentItem);
						savedselectedItemsType.add(currentItem, 4);
						remo(where);
						remo(where);
						remo(where);
					} else {
						gogogo = false;
						try {
							Toast.makeText(Act_edit.this,
									getString(R.string.toast_oom),
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
					}
				} else if (savedselectedItemsType.get(currentItem) == 4) {
					// Going from 4 slots back to 1 shrinks the page, so it skips the slot cap.
					savedselectedItemsType.remove(currentItem);
					savedselectedItemsType.add(currentItem, 1);
					remo(where);
					remo(where);
					remo(where);
					remo(where);
				}
				if (gogogo) {
					// The four pagemode branches rebuild page currentItem the same way and differ only in
					// the factor applied to currentItem for the eighth constructor argument (0, 1, 2 or 3);
					// page 0 always gets 0. Even indices get a Bookpage_left, odd ones a
					// Bookpage_right, and the argument after bgcolor is 1 for pages below
					// lespagesize and 0 for added pages. Any other pagemode replaces nothing.
					if (sp.getInt("pagemode", 0) == 1) {

						if (currentItem == 0) {
							if (currentItem < lespagesize) {
								listViews.set(currentItem, new Bookpage_left(
										Act_edit.this, currentItem, flipView, sp,
										pagetext, pagetext2,
										savedselectedItemsType, 0, bgcolor, 1,
										where));
							} else {
								listViews.set(
										currentItem,
										new Bookpage_left(Act_edit.this, currentItem,
												flipView, sp, pagetext,
												pagetext2,
												savedselectedItemsType, 0,
												bgcolor, 0, where));
							}
						} else {
							if (currentItem % 2 == 0) {

								if (currentItem < lespagesize) {
									listViews
											.set(currentItem,
													new Bookpage_left(
															Act_edit.this, currentItem,
															flipView, sp,
															pagetext,
															pagetext2,
															savedselectedItemsType,
															currentItem * 0, bgcolor, 1,
															where));
								} else {
									listViews
											.set(currentItem,
													new Bookpage_left(
															Act_edit.this, currentItem,
															flipView, sp,
															pagetext,
															pagetext2,
															savedselectedItemsType,
															currentItem * 0, bgcolor, 0,
															where));
								}
							} else {
								if (currentItem % 2 != 0) {
									if (currentItem < lespagesize) {
										listViews
												.set(currentItem,
														new Bookpage_right(
																Act_edit.this,
																currentItem,
																flipView,
																sp,
																pagetext,
																pagetext2,
																savedselectedItemsType,
																currentItem * 0,
																bgcolor, 1,
																where));
									} else {
										listViews
												.set(currentItem,
														new Bookpage_right(
																Act_edit.this,
																currentItem,
																flipView,
																sp,
																pagetext,
																pagetext2,
																savedselectedItemsType,
																currentItem * 0,
																bgcolor, 0,
																where));
									}
								}
							}
						}
					}

					if (sp.getInt("pagemode", 0) == 2) {
						if (currentItem == 0) {

							if (currentItem < lespagesize) {
								listViews.set(currentItem, new Bookpage_left(
										Act_edit.this, currentItem, flipView, sp,
										pagetext, pagetext2,
										savedselectedItemsType, 0, bgcolor, 1,
										where));
							} else {
								listViews.set(
										currentItem,
										new Bookpage_left(Act_edit.this, currentItem,
												flipView, sp, pagetext,
												pagetext2,
												savedselectedItemsType, 0,
												bgcolor, 0, where));
							}
						} else {
							if (currentItem % 2 == 0) {

								if (currentItem < lespagesize) {
									listViews
											.set(currentItem,
													new Bookpage_left(
															Act_edit.this, currentItem,
															flipView, sp,
															pagetext,
															pagetext2,
															savedselectedItemsType,
															currentItem * 1, bgcolor, 1,
															where));
								} else {
									listViews
											.set(currentItem,
													new Bookpage_left(
															Act_edit.this, currentItem,
															flipView, sp,
															pagetext,
															pagetext2,
															savedselectedItemsType,
															currentItem * 1, bgcolor, 0,
															where));
								}
							} else {
								if (currentItem % 2 != 0) {
									if (currentItem < lespagesize) {
										listViews
												.set(currentItem,
														new Bookpage_right(
																Act_edit.this,
																currentItem,
																flipView,
																sp,
																pagetext,
																pagetext2,
																savedselectedItemsType,
																currentItem * 1,
																bgcolor, 1,
																where));
									} else {
										listViews
												.set(currentItem,
														new Bookpage_right(
																Act_edit.this,
																currentItem,
																flipView,
																sp,
																pagetext,
																pagetext2,
																savedselectedItemsType,
																currentItem * 1,
																bgcolor, 0,
																where));
									}
								}
							}
						}
					}

					if (sp.getInt("pagemode", 0) == 3) {
						if (currentItem == 0) {

							if (currentItem < lespagesize) {
								listViews.set(currentItem, new Bookpage_left(
										Act_edit.this, currentItem, flipView, sp,
										pagetext, pagetext2,
										savedselectedItemsType, 0, bgcolor, 1,
										where));
							} else {
								listViews.set(
										currentItem,
										new Bookpage_left(Act_edit.this, currentItem,
												flipView, sp, pagetext,
												pagetext2,
												savedselectedItemsType, 0,
												bgcolor, 0, where));
							}
						} else {
							if (currentItem % 2 == 0) {

								if (currentItem < lespagesize) {
									listViews
											.set(currentItem,
													new Bookpage_left(
															Act_edit.this, currentItem,
															flipView, sp,
															pagetext,
															pagetext2,
															savedselectedItemsType,
															currentItem * 2, bgcolor, 1,
															where));
								} else {
									listViews
											.set(currentItem,
													new Bookpage_left(
															Act_edit.this, currentItem,
															flipView, sp,
															pagetext,
															pagetext2,
															savedselectedItemsType,
															currentItem * 2, bgcolor, 0,
															where));
								}
							} else {
								if (currentItem % 2 != 0) {
									if (currentItem < lespagesize) {
										listViews
												.set(currentItem,
														new Bookpage_right(
																Act_edit.this,
																currentItem,
																flipView,
																sp,
																pagetext,
																pagetext2,
																savedselectedItemsType,
																currentItem * 2,
																bgcolor, 1,
																where));
									} else {
										listViews
												.set(currentItem,
														new Bookpage_right(
																Act_edit.this,
																currentItem,
																flipView,
																sp,
																pagetext,
																pagetext2,
																savedselectedItemsType,
																currentItem * 2,
																bgcolor, 0,
																where));
									}
								}
							}
						}
					}

					if (sp.getInt("pagemode", 0) == 4) {
						if (currentItem == 0) {

							if (currentItem < lespagesize) {
								listViews.set(currentItem, new Bookpage_left(
										Act_edit.this, currentItem, flipView, sp,
										pagetext, pagetext2,
										savedselectedItemsType, 0, bgcolor, 1,
										where));
							} else {
								listViews.set(
										currentItem,
										new Bookpage_left(Act_edit.this, currentItem,
												flipView, sp, pagetext,
												pagetext2,
												savedselectedItemsType, 0,
												bgcolor, 0, where));
							}
						} else {
							if (currentItem % 2 == 0) {

								if (currentItem < lespagesize) {
									listViews
											.set(currentItem,
													new Bookpage_left(
															Act_edit.this, currentItem,
															flipView, sp,
															pagetext,
															pagetext2,
															savedselectedItemsType,
															currentItem * 3, bgcolor, 1,
															where));
								} else {
									listViews
											.set(currentItem,
													new Bookpage_left(
															Act_edit.this, currentItem,
															flipView, sp,
															pagetext,
															pagetext2,
															savedselectedItemsType,
															currentItem * 3, bgcolor, 0,
															where));
								}
							} else {
								if (currentItem % 2 != 0) {
									if (currentItem < lespagesize) {
										listViews
												.set(currentItem,
														new Bookpage_right(
																Act_edit.this,
																currentItem,
																flipView,
																sp,
																pagetext,
																pagetext2,
																savedselectedItemsType,
																currentItem * 3,
																bgcolor, 1,
																where));
									} else {
										listViews
												.set(currentItem,
														new Bookpage_right(
																Act_edit.this,
																currentItem,
																flipView,
																sp,
																pagetext,
																pagetext2,
																savedselectedItemsType,
																currentItem * 3,
																bgcolor, 0,
																where));
									}
								}
							}
						}
					}
					// A fresh adapter is set because a list entry was replaced, and currentItem is selected
					// again afterwards so the user stays on the edited page.
					flipView.setAdapter(new MyPagerAdapter(listViews));
					flipView.setCurrentItem(currentItem);
					flipView.setOnPageChangeListener(new MyOnPageChangeListener());
				} else {
					try {
						Toast.makeText(Act_edit.this,
								getString(R.string.toast_oom),
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}
			} else {
				try {
					Toast.makeText(Act_edit.this, getString(R.string.toast_oom),
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			}
		}
	};


	/**
	 * Padding put around the title; set to an ideographic space only on API levels 12 to 15.
	 */
	String fixString = "";
	/**
	 * Page root layouts indexed by page number; a null tag is read as a page that has not been
	 * built yet.
	 */
	public static RelativeLayout[] rootarray_left;
	/**
	 * Static handle to the current instance, set in onCreate and used for strings and preferences
	 * in cappage and getpdf.
	 */
	public static Activity getActivity;
	DisplayImageOptions options;
	MyViewPager flipView;
	String[] frameimages = { "frame1.jpg", "frame1.jpg", "frame2.jpg",
			"frame3.jpg", "frame4.jpg", "frame5.jpg" };
	Bitmap pImg, bmImg;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * isemptyy records whether okclick found an unbuilt page; isfinish is set once okclick's
	 * checks pass and cleared when an export starts, ends or is cancelled.
	 */
	boolean isemptyy = true, isfinish = false;

	String language = "";
	/**
	 * Number of page files written during export, fed to the progress dialog.
	 */
	int m_count = 0;
	int mode = 1;
	/**
	 * Holds 200 entries filled in onCreate and is the only state saved across instance state.
	 */
	public static ArrayList<String> picviewarray = new ArrayList<String>(200);

	/**
	 * Base page count: addElements needs at least this many pages, removeElements needs more, and
	 * chan gives pages below it the argument 1.
	 */
	int lespagesize = 24;
	int currentimg = 0;
	/**
	 * Upper bound for pagesize checked by the add button, and the length of rootarray_left.
	 */
	int maxpage = 80;
	/**
	 * Renders a view through its drawing cache and returns it as JPEG bytes at the given quality.
	 * The drawing cache is left enabled on return; cappage turns it off after each capture.
	 */
	public static byte[] printScreen(View v, int quality, int ww, int hh) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		v.setDrawingCacheEnabled(true);

		v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		v.buildDrawingCache(true);
		int w = v.getDrawingCache().getWidth();
		int h = v.getDrawingCache().getHeight();
		Matrix mat = new Matrix();
		mat.postScale((float) ww / w, (float) hh / h);
		Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache(), 0, 0, w, h,
				mat, false);
		// This resize fixes the output at exactly ww by hh pixels, whatever size the previous step
		// produced.
		bitmap = Bitmap.createScaledBitmap(bitmap, ww, hh, false);
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// The scaled bitmap is recycled once its bytes are written; only the byte array leaves
		// this method.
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
	 * Listens to the pager: refreshes the used-photo marks when movement stops and asks for pages
	 * ahead of the selected one to be built.
	 */
	public class MyOnPageChangeListener implements MyViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

			// The pool is refreshed only in the idle state, so once per move rather than on every
			// scroll step.
			if (arg0 == MyViewPager.SCROLL_STATE_IDLE) {
				updatePhotopool();

			}
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int arg0) {

			// The counter shows the 1-based page over the total, padded by dig2; selecting index 4
			// of 24 shows 05/24.
			pagess.setText(dig2.format(arg0 + 1) + "/" + pagesize);
			mSelectedItem = arg0;
			try {
				// Looks two pages ahead: selecting index 3 has rollpage build pages 5 and 6 if
				// page 5's root still has no tag.
				position = arg0 + 2;
				Handler mHandler = new Handler();
				mHandler.post(rollpage);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	/**
	 * Taken from the intent or from Act_select's result and passed on unchanged to Act_select and
	 * Act_backcover.
	 */
	static SparseBooleanArrayParcelable savedbooleanarray;
	/**
	 * Recomputes sba from scratch: clears every flag, marks each selected photo whose path appears
	 * as a slot tag, and redraws the thumbnail strip. A photo placed in several slots counts once,
	 * and tags matching no selected photo are ignored.
	 */
	public static void updatePhotopool() {
		ArrayList<String> usedimg = new ArrayList<String>();
		for (int i = 0; i < imgVList.size(); i++) {
			if (imgVList.get(i).getTag() != null) {
				usedimg.add(imgVList.get(i).getTag() + "");
			}
		}
		// A HashSet removes duplicate paths; the order of usedimg is lost, which is fine since
		// only membership is used below.
		Set<String> hs = new HashSet<String>();
		hs.addAll(usedimg);
		usedimg.clear();
		usedimg.addAll(hs);
		for (int i = 0; i < sba.size(); i++) {
			sba.put(i, false);
		}
		for (int i = 0; i < usedimg.size(); i++) {
			// The break stops at the first match, so if a path appears twice in savedselectedItems
			// only the earlier index is marked.
			for (int j = 0; j < savedselectedItems.size(); j++) {
				if (usedimg.get(i).equals(savedselectedItems.get(j))) {
					sba.put(j, true);
					break;
				}
			}
		}
		mAdapter2.notifyDataSetChanged();
		listView2.invalidate();
	}

	/**
	 * Pads to at least two integer digits: 5 gives 05, 12 gives 12, 100 gives 100.
	 */
	DecimalFormat dig2 = new DecimalFormat("#00.###");

	/**
	 * Serves page views from a list it holds by reference; each page view is its own key.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * Any exception while removing a page, such as an index past the end of a list that has
		 * shrunk, is ignored.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			try {
				((MyViewPager) arg0).removeView(mListViews.get(arg1));
			} catch (Exception e) {

			}

		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * The view is added to the pager and returned as the key, which isViewFromObject then
		 * compares by identity.
		 */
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

		/**
		 * Returns null, so the pager keeps no adapter state across recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * Caption views indexed by page number, created in onCreate. pagetext starts as the
	 * clickheretext placeholder, which cappage treats as no caption; 100 entries cover maxpage 80.
	 */
	public TextView[] pagetext = new TextView[100];
	public TextView[] pagetext2 = new TextView[100];

	/**
	 * Builds the first page whose root has no tag, together with the page after it, and shows it,
	 * then calls okclick, which checks again and posts this runnable while a page is still
	 * missing. Pages are filled one pair per pass in this way before export goes ahead.
	 */
	Runnable rollingpage = new Runnable() {
		@Override
		public void run() {
			boolean isempty = true;
			for (int i = 0; i < pagesize; i++) {
				isempty = true;
				try {
					// A root that throws on getTag, such as an entry that was never created, stays
					// counted as empty because isempty was reset just above.
					if (rootarray_left[i].getTag() == null) {
						isempty = true;
					} else {
						isempty = false;
					}
				} catch (Exception e) {

				}

				if (isempty) {
					try {
						if (i < pagesize) {
							int where = 0;
							// where is the slot total of the pages before i, so the left page
							// starts there and the right page starts after page i's own count; a
							// 3-slot page i gives the right page where + 3.
							for (int w = 0; w < i; w++) {
								where = where + savedselectedItemsType.get(w);
							}
								// Counts 0 and 1 share the one-slot construction; the eighth
								// argument is the page index times one less than the count, as in
								// chan.
								switch (savedselectedItemsType.get(i)) {
								case 0:
								case 1:
									listViews
											.add(i,
													new Bookpage_left(
															Act_edit.this,
															i,
															flipView,
															sp,
															pagetext,
															pagetext2,
															savedselectedItemsType,
															i * 0, bgcolor, 1,
															where));

									listViews
											.add(i + 1,
													new Bookpage_right(
															Act_edit.this,
															i + 1,
															flipView,
															sp,
															pagetext,
															pagetext2,
															savedselectedItemsType,
															(i + 1) * 0,
															bgcolor, 1, where + 1));
									break;
								case 2:
									listViews
											.add(i,
													new Bookpage_left(
															Act_edit.this,
															i,
															flipView,
															sp,
															pagetext,
															pagetext2,
															savedselectedItemsType,
															i * 1, bgcolor, 1,
															where));
									listViews
											.add(i + 1,
													new Bookpage_right(
															Act_edit.this,
															i + 1,
															flipView,
															sp,
															pagetext,
															pagetext2,
															savedselectedItemsType,
															(i + 1) * 1,
															bgcolor, 1, where + 2));
									break;
								case 3:
									listViews
											.add(i,
													new Bookpage_left(
															Act_edit.this,
															i,
															flipView,
															sp,
															pagetext,
															pagetext2,
															savedselectedItemsType,
															i * 2, bgcolor, 1,
															where));
									listViews
											.add(i + 1,
													new Bookpage_right(
															Act_edit.this,
															i + 1,
															flipView,
															sp,
															pagetext,
															pagetext2,
															savedselectedItemsType,
															(i + 1) * 2,
															bgcolor, 1, where + 3));
									break;
								case 4:
									listViews
											.add(i,
													new Bookpage_left(
															Act_edit.this,
															i,
															flipView,
															sp,
															pagetext,
															pagetext2,
															savedselectedItemsType,
															i * 3, bgcolor, 1,
															where));
									listViews
											.add(i + 1,
													new Bookpage_right(
															Act_edit.this,
															i + 1,
															flipView,
															sp,
															pagetext,
															pagetext2,
															savedselectedItemsType,
															(i + 1) * 3,
															bgcolor, 1, where + 4));
									break;
								}

							flipView.setCurrentItem(i);
							// Only one pair is built per pass; the loop ends here and okclick is
							// called below.
							break;
						} else {
							Thread.sleep(100);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			okclick();
		}
	};
	/**
	 * Appends a left and a right page of one slot each to the end of the book. It needs at least
	 * lespagesize pages already built, a slot total under the cap and a passing heap check;
	 * otherwise a toast explains the refusal. pagesize follows the list once it passes
	 * lespagesize.
	 */
	private void addElements() { // this is adding photopage
		int totalsqu = 0;
		for (int i = 0; i < savedselectedItemsType.size(); i++) {
			totalsqu = totalsqu + savedselectedItemsType.get(i);
		}
		int totopage = 0;
		if (sp.getLong("freeram", 0) > 256) {
			totopage = 181;
		} else {
			totopage = 101;
		}
		if (totalsqu < totopage) {

			if (sp.getLong("freeram", 0) - 50 > (Runtime.getRuntime()
					.totalMemory() / 1024 / 1024)) {
				// New pages are only appended once the first lespagesize pages exist, so their
				// indices follow on; with 24 one-slot pages, the new left page is index 24 with
				// where 24.
				if (listViews.size() >= lespagesize) {
					int where = 0;
					for (int w = 0; w < listViews.size(); w++) {
						where = where + savedselectedItemsType.get(w);
					}
					// Each new page's count is appended before its view is built, keeping one
					// entry per page in savedselectedItemsType.
					savedselectedItemsType.add(1);
					listViews.add(new Bookpage_left(Act_edit.this,
							listViews.size(), flipView, sp, pagetext,
							pagetext2, savedselectedItemsType, position
									* 0, bgcolor, 0, where));
					where = 0;
					// where is recomputed over all pages now present, so the right page starts
					// after the left page's single slot: 25 in the example above.
					for (int w = 0; w < listViews.size(); w++) {
						where += savedselectedItemsType.get(w);
					}
					savedselectedItemsType.add(1);
					listViews.add(new Bookpage_right(Act_edit.this,
							listViews.size(), flipView, sp, pagetext,
							pagetext2, savedselectedItemsType, position
									* 0, bgcolor, 0, where));
					if (listViews.size() > lespagesize) {
						pagesize = listViews.size();
					}
					pagess.setText(dig2.format(flipView.getCurrentItem() + 1)
							+ "/" + pagesize);
				} else {
					try {
						Toast.makeText(this, getString(R.string.toast_check),
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}

			} else {
				try {
					Toast.makeText(Act_edit.this, getString(R.string.toast_oom),
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			}

		} else {
			try {
				Toast.makeText(Act_edit.this, getString(R.string.toast_oom),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Handles the return from Act_select for request 0: takes back the boolean array and sort
	 * order, re-reads the static selection, resizes sba to match and rebuilds the thumbnail
	 * adapter. Any exception, including one from a null data intent, leaves the screen as it was.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			try {
				Bundle MarsBuddle = data.getExtras();
				savedbooleanarray = MarsBuddle.getParcelable("myBooleanArray");
				sortList = MarsBuddle.getIntegerArrayList("sortList");

				try {
					savedselectedItems = Act_select.selectedItems;
					// New photos get false flags and existing flags keep their values until
					// updatePhotopool recomputes them; when the list shrank, keys from the old
					// size down to the new size are deleted.
					if (sba.size() < savedselectedItems.size()) {
						for (int i = sba.size(); i < savedselectedItems
								.size(); i++) {
							sba.put(i, false);
						}
					} else if (sba.size() >= savedselectedItems.size()) {
						for (int i = sba.size(); i >= savedselectedItems
								.size(); i--) {
							sba.delete(i);
						}
					}
				} catch (Exception e) {

				}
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

	/**
	 * Installed for all threads in onCreate: an uncaught exception relaunches the app's launch
	 * activity in a cleared task and then ends the process.
	 */
	private final Thread.UncaughtExceptionHandler onRuntimeError = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			ex.printStackTrace();
			// and restart main activity
			Intent i = getBaseContext()
					.getPackageManager()
					.getLaunchIntentForPackage(
							getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			System.gc();
			System.exit(0);
		}
	};
	/**
	 * Adapter for the thumbnail strip over photo paths; each row loads its image from the file
	 * path and is dimmed when sba marks the photo as used.
	 */
	public class TestAdapter2 extends ArrayAdapter<String> implements View.OnTouchListener {
		List<String> mItems2;

		public TestAdapter2(Context context, int resource, int textViewResourceId,
				List<String> objects) {
			super(context, resource, textViewResourceId, objects);
			mItems2 = objects;
		}

		/**
		 * Three view types by position modulo 3, so a recycled row is only reused for a position
		 * with the same remainder.
		 */
		@Override
		public int getViewTypeCount() {
			return 3;
		}
		@Override
		public int getItemViewType(int position) {
			return position % 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			// Each thumbnail is a quarter of the stored device width wide, cropped to fill.
			imageView.setLayoutParams(new LinearLayout.LayoutParams(sp
					.getInt("deviceWidth", 0) / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.displayImage("file://" + mItems2.get(position), imageView,
					options, new SimpleImageLoadingListener());

			// sba is read by position, which matches savedselectedItems because the adapter's
			// items are built from that list in order.
			if (sba.get(position)) {
				view.setAlpha(0.3f);
			} else {
				view.setAlpha(1f);
			}

			return view;
		}

		/**
		 * Any touch down starts a drag with the row view as local state, and every event is
		 * consumed.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
						v);
				v.startDrag(null, shadowBuilder, v, 0);

			}
				break;
			default:
				break;
			}
			return true;

		}
	}

	/**
	 * Returns null for an empty array; otherwise whatever BitmapFactory decodes, which is null for
	 * bytes it cannot read.
	 */
	private Bitmap Bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	/**
	 * Runs on a worker thread. For each page it shows the page on the UI thread with captions
	 * hidden, waits one second, captures the page root at pageWidth by pageHeight, stamps the
	 * captions and writes a JPEG named by the page index into currentFolderPath. The last page is
	 * then written again, and pages whose pixel (1,1) came out black or #f5fcf4 are retried in the
	 * finally block, with two tries for each queued page in all.
	 */
	public void cappage() {
		ArrayList<Integer> theblackpage = new ArrayList<Integer>();
		for (int i = 0; i < pagesize; i++) {
			try {
				// jj is a final copy of i so the posted runnables use this page's index.
				final int jj = i;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						flipView.setCurrentItem(jj);
						pagetext[jj].setVisibility(View.GONE);
						pagetext2[jj].setVisibility(View.GONE);
					}
				});

				// The one-second sleep gives the UI thread time to switch and draw the page before
				// it is captured.
				Thread.sleep(1000);
				// Odd indices are right-hand pages and use different caption positions from even
				// pages and page 0.
				if (i != 0 && i % 2 != 0) {
					String thisimg2 = sp.getString("currentFolderPath", "") + "/" + i;
					try {
						Bitmap pImg = Bytes2Bimap(printScreen(rootarray_left[i], 98,
								sp.getInt("pageWidth", 0),
								sp.getInt("pageHeight", 0)));
						pImg = changeColor(pImg,
								Color.parseColor("#f8fcf8"),
								Color.parseColor("#ffffff"));
						File file = new File(thisimg2);
						if (file.exists()) {
							file.delete();
						}
						FileOutputStream outStream = new FileOutputStream(
								thisimg2);
						// Caption placement depends on book size and side: for 130mm x 160mm, odd
						// pages put pagetext at x 40 and end pagetext2 at x 1420, even pages use
						// 115 and 1495, all on baseline 1795. Other sizes use 205 and 1925 on
						// baseline 2650 for both sides.
						if (sp.getString("photobookSize", "").equals(
								"130mm x 160mm")) {
							// The placeholder text counts as no caption and is not drawn;
							// pagetext2 is always drawn, even when empty.
							if (!pagetext[i].getText().toString()
									.equals(getActivity.getString(R.string.clickheretext))) {
								pImg = drawTextToBitmap(Act_edit.this, pagetext[i].getText().toString(), pImg,
										40, 1795);
							}
							pImg = drawTextToBitmap2(Act_edit.this, pagetext2[i]
									.getText().toString(), pImg, 1420, 1795);
						} else {
							if (!pagetext[i].getText().toString()
									.equals(getActivity.getString(R.string.clickheretext))) {
								pImg = drawTextToBitmap(Act_edit.this, pagetext[i].getText().toString(), pImg,
										205, 2650);
							}
							pImg = drawTextToBitmap2(Act_edit.this, pagetext2[i]
									.getText().toString(), pImg, 1925, 2650);

						}
						pImg.compress(Bitmap.CompressFormat.JPEG, 98, outStream);

						// A black or #f5fcf4 pixel at (1,1) queues this page for another capture
						// in the finally block.
						if (pImg.getPixel(1, 1) == Color.BLACK
								|| pImg.getPixel(1, 1) == Color
										.parseColor("#f5fcf4")) {
							theblackpage.add(i);
						}
						outStream.flush();
						outStream.close();
						pImg.recycle();
						// m_count counts every file written, retries included, against a dialog
						// maximum of pagesize.
						myDialog.setProgress(m_count++);

						// Turns off the drawing cache that printScreen left enabled.
						rootarray_left[i].setDrawingCacheEnabled(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					String thisimg = sp.getString("currentFolderPath", "") + "/" + i;
					try {
						Bitmap pImg = Bytes2Bimap(printScreen(rootarray_left[i], 98,
								sp.getInt("pageWidth", 0),
								sp.getInt("pageHeight", 0)));

						pImg = changeColor(pImg,
								Color.parseColor("#f8fcf8"),
								Color.parseColor("#ffffff"));

						File file = new File(thisimg);
						if (file.exists()) {
							file.delete();
						}

						FileOutputStream outStream = new FileOutputStream(
								thisimg);
						if (sp.getString("photobookSize", "").equals(
								"130mm x 160mm")) {
							if (!pagetext[i].getText().toString()
									.equals(getActivity.getString(R.string.clickheretext))) {
								pImg = drawTextToBitmap(Act_edit.this, pagetext[i].getText().toString(), pImg,
										115, 1795);
							}
							pImg = drawTextToBitmap2(Act_edit.this, pagetext2[i]
									.getText().toString(), pImg, 1495, 1795);
						} else {
							if (!pagetext[i].getText().toString()
									.equals(getActivity.getString(R.string.clickheretext))) {
								pImg = drawTextToBitmap(Act_edit.this, pagetext[i].getText().toString(), pImg,
										205, 2650);
							}
							pImg = drawTextToBitmap2(Act_edit.this, pagetext2[i]
									.getText().toString(), pImg, 1925, 2650);

						}

						pImg.compress(Bitmap.CompressFormat.JPEG, 98, outStream);
						if (pImg.getPixel(1, 1) == Color.BLACK
								|| pImg.getPixel(1, 1) == Color
										.parseColor("#f5fcf4")) {
							theblackpage.add(i);
						}
						outStream.flush();
						outStream.close();
						pImg.recycle();
						myDialog.setProgress(m_count++);

						rootarray_left[i].setDrawingCacheEnabled(false);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Captions are hidden only for the capture; they are shown again whether or not
				// the capture succeeded.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pagetext[jj].setVisibility(View.VISIBLE);
						pagetext2[jj].setVisibility(View.VISIBLE);
					}
				});
			} catch (Exception e) {
			}
		}

		// The last page is captured once more after the loop into the same file name, without the
		// pixel check.
		try {
			String thisimg22;
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						flipView.setCurrentItem(pagesize - 1);
						pagetext[pagesize - 1].setVisibility(View.GONE);
						pagetext2[pagesize - 1].setVisibility(View.GONE);
					}
				});
				thisimg22 = sp.getString("currentFolderPath", "") + "/"
						+ (pagesize - 1);
			} catch (Exception e) {
				e.printStackTrace();
				thisimg22 = null;
			}
			if (thisimg22 != null) {
				try {
					Bitmap pImg = Bytes2Bimap(printScreen(
							rootarray_left[pagesize - 1], 98, sp
									.getInt("pageWidth", 0), sp
									.getInt("pageHeight", 0)));
					pImg = changeColor(pImg, Color.parseColor("#f8fcf8"),
							Color.parseColor("#ffffff"));
					File file = new File(thisimg22);
					if (file.exists()) {
						file.delete();
					}
					FileOutputStream outStream = new FileOutputStream(thisimg22);
					if (sp.getString("photobookSize", "")
							.equals("130mm x 160mm")) {
						if (!pagetext[pagesize - 1].getText().toString()
								.equals(getActivity.getString(R.string.clickheretext))) {
							pImg = drawTextToBitmap(Act_edit.this, pagetext[pagesize - 1].getText().toString(), pImg,
									40, 1795);
						}
						pImg = drawTextToBitmap2(Act_edit.this, pagetext2[pagesize - 1]
								.getText().toString(), pImg, 1420, 1795);
					} else {
						if (!pagetext[pagesize - 1].getText().toString()
								.equals(getActivity.getString(R.string.clickheretext))) {
							pImg = drawTextToBitmap(Act_edit.this, pagetext[pagesize - 1].getText().toString(), pImg,
									205, 2650);
						}
						pImg = drawTextToBitmap2(Act_edit.this, pagetext2[pagesize - 1]
								.getText().toString(), pImg, 1925, 2650);

					}

					pImg.compress(Bitmap.CompressFormat.JPEG, 98, outStream);
					outStream.flush();
					outStream.close();
					pImg.recycle();
					myDialog.setProgress(m_count++);

					rootarray_left[pagesize - 1].setDrawingCacheEnabled(false);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pagetext[pagesize - 1].setVisibility(View.VISIBLE);
							pagetext2[pagesize - 1].setVisibility(View.VISIBLE);
						}
					});
				} catch (Exception e) {
				}
			}
		} finally {
			// pages that came out black are captured again, with two tries per queued page in all
			try {
				// Retries queued pages until the list is empty or the tries, two per queued page,
				// are used up, so a page that stays black keeps its last file; a retry that throws
				// ends the current pass with break, and the do-while starts another pass after 50
				// ms.
				int tries = 2 * theblackpage.size();
				do {
					Thread.sleep(50);
					for (int j = 0; j < theblackpage.size() && tries-- > 0; j++) {
						final int bj = theblackpage.get(j);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								flipView.setCurrentItem(bj);
								pagetext[bj].setVisibility(View.GONE);
								pagetext2[bj].setVisibility(View.GONE);
							}
						});
						Thread.sleep(1000);
						if (theblackpage.get(j) != 0 && theblackpage.get(j) % 2 != 0) {
							rootarray_left[theblackpage.get(j)]
									.setDrawingCacheEnabled(true);
							String thisimg2 = sp.getString("currentFolderPath", "") + "/"
									+ theblackpage.get(j);
							try {
								Bitmap pImg = Bytes2Bimap(printScreen(
										rootarray_left[theblackpage.get(j)], 98, sp
												.getInt("pageWidth", 0), sp
												.getInt("pageHeight", 0)));
								pImg = changeColor(pImg,
										Color.parseColor("#f8fcf8"),
										Color.parseColor("#ffffff"));
								File file = new File(thisimg2);
								if (file.exists()) {
									file.delete();
								}
								FileOutputStream outStream = new FileOutputStream(
										thisimg2);
								if (sp.getString("photobookSize", "").equals(
										"130mm x 160mm")) {
									if (!pagetext[bj].getText().toString()
											.equals(getActivity.getString(R.string.clickheretext))) {
										pImg = drawTextToBitmap(Act_edit.this, pagetext[bj].getText().toString(),
												pImg, 40, 1795);
									}
									pImg = drawTextToBitmap2(Act_edit.this, pagetext2[bj]
											.getText().toString(), pImg, 1420, 1795);
								} else {
									if (!pagetext[bj].getText().toString()
											.equals(getActivity.getString(R.string.clickheretext))) {
										pImg = drawTextToBitmap(Act_edit.this, pagetext[bj].getText().toString(),
												pImg, 205, 2650);
									}
									pImg = drawTextToBitmap2(Act_edit.this, pagetext2[bj]
											.getText().toString(), pImg, 1925, 2650);

								}

								// Retries are written as PNG to the same file name; the quality
								// argument has no effect for PNG.
								pImg.compress(Bitmap.CompressFormat.PNG, 98,
										outStream);

								if (pImg.getPixel(1, 1) == Color.BLACK
										|| pImg.getPixel(1, 1) == Color
												.parseColor("#f5fcf4")) {
									// A page that still fails the pixel check is appended to the
									// end of the queue for a later try.
									theblackpage.add(theblackpage.get(j));
								}
								outStream.flush();
								outStream.close();
								pImg.recycle();
								myDialog.setProgress(m_count++);

								rootarray_left[theblackpage.get(j)]
										.setDrawingCacheEnabled(false);

								// remove with an Integer argument removes the first entry equal to
								// this page number, not the entry at index j.
								theblackpage.remove(theblackpage.get(j));
							} catch (Exception e) {
								e.printStackTrace();
								break;
							}
						} else {
							rootarray_left[theblackpage.get(j)]
									.setDrawingCacheEnabled(true);
							String thisimg = sp.getString("currentFolderPath", "") + "/"
									+ theblackpage.get(j);
							try {
								Bitmap pImg = Bytes2Bimap(printScreen(
										rootarray_left[theblackpage.get(j)], 98, sp
												.getInt("pageWidth", 0), sp
												.getInt("pageHeight", 0)));

								pImg = changeColor(pImg,
										Color.parseColor("#f8fcf8"),
										Color.parseColor("#ffffff"));
								File file = new File(thisimg);
								if (file.exists()) {
									file.delete();
								}
								FileOutputStream outStream = new FileOutputStream(
										thisimg);

								if (sp.getString("photobookSize", "").equals(
										"130mm x 160mm")) {

									if (!pagetext[bj].getText().toString()
											.equals(getActivity.getString(R.string.clickheretext))) {
										pImg = drawTextToBitmap(Act_edit.this, pagetext[bj].getText().toString(),
												pImg, 115, 1795);
									}
									pImg = drawTextToBitmap2(Act_edit.this, pagetext2[bj]
											.getText().toString(), pImg, 1495, 1795);
								} else {
									if (!pagetext[bj].getText().toString()
											.equals(getActivity.getString(R.string.clickheretext))) {
										pImg = drawTextToBitmap(Act_edit.this, pagetext[bj].getText().toString(),
												pImg, 205, 2650);
									}
									pImg = drawTextToBitmap2(Act_edit.this, pagetext2[bj]
											.getText().toString(), pImg, 1925, 2650);

								}

								pImg.compress(Bitmap.CompressFormat.PNG, 98,
										outStream);

								if (pImg.getPixel(1, 1) == Color.BLACK
										|| pImg.getPixel(1, 1) == Color
												.parseColor("#f5fcf4")) {
									theblackpage.add(theblackpage.get(j));
								}
								outStream.flush();
								outStream.close();
								pImg.recycle();
								myDialog.setProgress(m_count++);

								rootarray_left[theblackpage.get(j)]
										.setDrawingCacheEnabled(false);

								theblackpage.remove(theblackpage.get(j));
							} catch (Exception e) {
								e.printStackTrace();
								break;
							}
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pagetext[bj].setVisibility(View.VISIBLE);
								pagetext2[bj].setVisibility(View.VISIBLE);
							}
						});
					}
				} while (theblackpage.size() > 0 && tries > 0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns a new bitmap of the same size and config with every pixel exactly equal to fromColor
	 * replaced by targetColor; a null source gives null. Matching compares all 32 bits, alpha
	 * included.
	 */
	private Bitmap changeColor(Bitmap src, int fromColor, int targetColor) {
		if (src != null) {
			int width = src.getWidth();
			int height = src.getHeight();
			int[] pixels = new int[width * height];
			src.getPixels(pixels, 0, width, 0, 0, width, height);
			for (int x = 0; x < pixels.length; x++) {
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
	 * Returns a mutable copy of the bitmap with gText drawn from (x, y), y being the baseline, in
	 * bold sans-serif gray (61, 61, 61) with a one-pixel white shadow below. Text size is 36 for
	 * the 130mm x 160mm book and 48 otherwise.
	 */
	public Bitmap drawTextToBitmap(Context gContext, String gText,
			Bitmap bitmap, float x, float y) {

		Bitmap.Config bitmapConfig = bitmap.getConfig();

		// A bitmap whose config is not known is copied as ARGB_8888 instead.
		if (bitmapConfig == null) {

			bitmapConfig = Bitmap.Config.ARGB_8888;

		}

		// A Canvas needs a mutable bitmap, so the text goes onto a copy and the caller must use
		// the returned bitmap.
		bitmap = bitmap.copy(bitmapConfig, true);

		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		paint.setColor(Color.rgb(61, 61, 61));

		if (sp.getString("photobookSize", "").equals("130mm x 160mm")) {

			paint.setTextSize(36);

		} else {

			paint.setTextSize(48);

		}

		paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

		Rect bounds = new Rect();

		paint.getTextBounds(gText, 0, gText.length(), bounds);

		canvas.drawText(gText, x, y, paint);

		return bitmap;

	}

	/**
	 * Same as drawTextToBitmap, except that the text is right-aligned so it ends at x, and the
	 * larger book uses size 42 instead of 48.
	 */
	public Bitmap drawTextToBitmap2(Context gContext, String gText,
			Bitmap bitmap, float x, float y) {

		Bitmap.Config bitmapConfig = bitmap.getConfig();

		if (bitmapConfig == null) {

			bitmapConfig = Bitmap.Config.ARGB_8888;

		}

		bitmap = bitmap.copy(bitmapConfig, true);

		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		paint.setColor(Color.rgb(61, 61, 61));

		if (sp.getString("photobookSize", "").equals("130mm x 160mm")) {

			paint.setTextSize(36);

		} else {

			paint.setTextSize(42);

		}

		paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

		Rect bounds = new Rect();

		paint.getTextBounds(gText, 0, gText.length(), bounds);

		// Shifting left by the measured width ends the text at x: a 300-pixel-wide caption at x
		// 1925 starts at 1625.
		canvas.drawText(gText, x - bounds.width(), y, paint);

		return bitmap;

	}


	/**
	 * Builds the PDF from the page files that cappage wrote, two pages per pass, each page
	 * carrying four corner marks with the page image inside them. Whatever happens, the finally
	 * block closes the document, dismisses the progress dialog, restores the slot backgrounds and
	 * opens Act_preview with the page counts and book type.
	 */
	public void getpdf() {
		Document document = new Document();

		com.itextpdf.text.Rectangle pageRect;
		// The page size in points is chosen by pageWidth: 1535 gives 386 by 471, any other value
		// gives 541 by 697.
		if (sp.getInt("pageWidth", 0) == 1535) {
			pageRect = new com.itextpdf.text.Rectangle(0, 0, 386, 471);
		} else {
			pageRect = new com.itextpdf.text.Rectangle(0, 0, 541, 697);
		}

		// Each recognised bgcolor maps to the same RGB as the PDF background; any other color
		// falls through to 226, 212, 247.
		if (bgcolor == Color.parseColor("#ffffff")) {
			try {
				pageRect.setBackgroundColor(new BaseColor(255, 255, 255));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (bgcolor == Color.parseColor("#fbd6e6")) {
			try {
				pageRect.setBackgroundColor(new BaseColor(251, 214, 230));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (bgcolor == Color.parseColor("#ffedc8")) {
			try {
				pageRect.setBackgroundColor(new BaseColor(255, 237, 200));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (bgcolor == Color.parseColor("#fbd6c9")) {
			try {
				pageRect.setBackgroundColor(new BaseColor(251, 214, 201));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (bgcolor == Color.parseColor("#cffce8")) {
			try {
				pageRect.setBackgroundColor(new BaseColor(207, 252, 232));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (bgcolor == Color.parseColor("#c6eeb0")) {
			try {
				pageRect.setBackgroundColor(new BaseColor(198, 238, 176));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (bgcolor == Color.parseColor("#baeffb")) {
			try {
				pageRect.setBackgroundColor(new BaseColor(186, 239, 251));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				pageRect.setBackgroundColor(new BaseColor(226, 212, 247));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		document.setPageSize(pageRect);
		// The PDF path is committed to the Setting preferences and then read back through sp,
		// which onCreate opens on the same Setting file, so the writer gets the new path.
		SharedPreferences.Editor ed = getActivity.getSharedPreferences(
				"Setting", Context.MODE_PRIVATE).edit();
		ed.putString("myPDF", (sp.getString("currentFolderPath", "") + "/body.pdf"));
		ed.commit();
		try {

			PdfWriter.getInstance(document, new FileOutputStream(
					sp.getString("myPDF", null)));
			document.open();

			Image ctl = Image.getInstance(sp.getString("TARGET_BASE_PATH", "") + "/ctl.png");
			// Each corner mark is 8.5 points square; the right and top offsets are the page size
			// less 8.5: 386 - 8.5 = 377.5 and 471 - 8.5 = 462.5 for the smaller page, 532.5 and
			// 688.5 for the larger.
			ctl.scaleAbsolute(8.5f, 8.5f);
			if (sp.getInt("pageWidth", 0) == 1535) {
				ctl.setAbsolutePosition(0, 462.5f);
			} else {
				ctl.setAbsolutePosition(0, 688.5f);
			}

			Image ctr = Image.getInstance(sp.getString("TARGET_BASE_PATH", "") + "/ctr.png");
			ctr.scaleAbsolute(8.5f, 8.5f);
			if (sp.getInt("pageWidth", 0) == 1535) {
				ctr.setAbsolutePosition(377.5f, 462.5f);
			} else {
				ctr.setAbsolutePosition(532.5f, 688.5f);
			}

			Image cbr = Image.getInstance(sp.getString("TARGET_BASE_PATH", "") + "/cbr.png");
			cbr.scaleAbsolute(8.5f, 8.5f);
			if (sp.getInt("pageWidth", 0) == 1535) {
				cbr.setAbsolutePosition(377.5f, 0);
			} else {
				cbr.setAbsolutePosition(532.5f, 0);
			}

			Image cbl = Image.getInstance(sp.getString("TARGET_BASE_PATH", "") + "/cbl.png");
			cbl.scaleAbsolute(8.5f, 8.5f);
			if (sp.getInt("pageWidth", 0) == 1535) {
				cbl.setAbsolutePosition(0, 0);
			} else {
				cbl.setAbsolutePosition(0, 0);
			}

			// Each pass adds files i and i + 1 as two PDF pages, ending each with newPage, so
			// pagesize files are read in pairs.
			for (int i = 0; i < pagesize; i += 2) {
				document.add(ctl);
				document.add(ctr);
				document.add(cbr);
				document.add(cbl);
				Image imagea = Image.getInstance(sp.getString("currentFolderPath",
						"") + "/" + i);
				imagea.setDpi(900, 900);

				if (sp.getInt("pageWidth", 0) == 1535) {
					// The image fills the page less two 8.5-point margins: 386 - 17 = 369 by 471 -
					// 17 = 454, or 524 by 680 for the larger page, and sits at (8.5, 8.5) inside
					// the corner marks.
					imagea.scaleAbsolute(369f, 454f);
				} else {
					imagea.scaleAbsolute(524f, 680f);
				}

				imagea.setAbsolutePosition(8.5f, 8.5f);
				document.add(imagea);


				document.newPage();

				document.add(ctl);
				document.add(ctr);
				document.add(cbr);
				document.add(cbl);
				Image imageb = Image.getInstance(sp.getString("currentFolderPath",
						"") + "/" + (i + 1));
				imageb.setDpi(900, 900);

				if (sp.getInt("pageWidth", 0) == 1535) {
					imageb.scaleAbsolute(369f, 454f);
				} else {
					imageb.scaleAbsolute(524f, 680f);
				}

				imageb.setAbsolutePosition(8.5f, 8.5f);
				document.add(imageb);

				document.newPage();

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			document.close();
			myDialog.dismiss();
			// Clearing isfinish lets okclick start a new export later.
			isfinish = false;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < imgVList.size(); i++) {
						// Slot backgrounds go back to gray after okclick cleared them for capture.
						imgVList.get(i).setBackgroundColor(Color.GRAY);
					}
				}
			});
			Intent in = new Intent(Act_edit.this, Act_preview.class);
			in.putExtra("pdf",sp.getString("currentFolderPath", ""));
			in.putExtra("pagesize", pagesize);
			in.putExtra("lespagesize", lespagesize);
			in.putExtra("isold", false);

			// sofOrhard is 2 when the stored cover equals the hardcover string and 1 otherwise;
			// pagestype repeats the size choice, 1 for pageWidth 1535 and 2 otherwise.
			if (sp.getString("photobookCover", null).equals(getString(R.string.hardcover))) {
				in.putExtra("sofOrhard", 2);
			} else {
				in.putExtra("sofOrhard", 1);
			} if (sp.getInt("pageWidth", 0) == 1535) {
				in.putExtra("pagestype", 1);
			} else {
				in.putExtra("pagestype", 2);
			}
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			Act_edit.this.startActivity(in);
		}

	}

	/**
	 * Starts an export: shows the progress dialog, makes sure every page is built by posting
	 * rollingpage (which calls back here) while a page is empty, then checks for blank slots and
	 * unused photos. With neither, or once the user chooses to continue in the warning dialog, a
	 * worker thread runs cappage and then getpdf. Nothing happens while isfinish is set.
	 */
	public void okclick() {

		if (isfinish == false) {

			m_count = 0;

			// On the first call myDialog is null, so isShowing throws and the catch block builds
			// and shows the dialog instead.
			try {
				if (!myDialog.isShowing()) {

					myDialog = new ProgressDialog(Act_edit.this);
					myDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					myDialog.setTitle(getString(R.string.dialog_saveEditpage));
					myDialog.setMessage(getString(R.string.dialog_wait));
					myDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					myDialog.setProgress(m_count);
					myDialog.setMax(pagesize);
					myDialog.setIndeterminate(false);
					myDialog.setCancelable(false);
					myDialog.show();

				}

			} catch (Exception e) {
				myDialog = new ProgressDialog(Act_edit.this);
				myDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				myDialog.setTitle(getString(R.string.dialog_saveEditpage));
				myDialog.setMessage(getString(R.string.dialog_wait));
				myDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				myDialog.setProgress(m_count);
				myDialog.setMax(pagesize);
				myDialog.setIndeterminate(false);
				myDialog.setCancelable(false);
				myDialog.show();

			}
			// Stops at the first page root with no tag; isemptyy keeps the value of the last page
			// checked, and a page that throws leaves it unchanged.
			for (int i = 0; i < pagesize; i++) {
				try {
					if (rootarray_left[i].getTag() == null) {
						isemptyy = true;
					} else {
						isemptyy = false;
					}
					if (isemptyy) {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (isemptyy) {
				Handler mHandler = new Handler();
				mHandler.post(rollingpage);

			}
			if (!isemptyy) {
				boolean iscomplete = true;
				int ErrorType = 0;
				try {

					ArrayList<String> usedimg = new ArrayList<String>();
					for (int i = 0; i < imgVList.size(); i++) {
						// Slot backgrounds are cleared before any capture; getpdf or cancelling
						// the warning sets them back to gray.
						imgVList.get(i).setBackgroundColor(Color.TRANSPARENT);
						// A slot with no drawable is a blank slot (ErrorType 1) and a photo with a
						// false flag in sba is unused (ErrorType 2). If both occur, the later
						// check wins, so the warning names unused photos.
						if (imgVList.get(i).getDrawable() == null) {
							iscomplete = false;
							ErrorType = 1;

						} else {
							usedimg.add(imgVList.get(i).getTag() + "");
						}

					}
					Set<String> hs = new HashSet<String>();
					hs.addAll(usedimg);
					usedimg.clear();
					usedimg.addAll(hs);
					for (int i = 0; i < sba.size(); i++) {
						if (sba.get(i) == false) {
							iscomplete = false;
							ErrorType = 2;
						}
					}
					// isfinish is set only if the checks ran without throwing; the worker clears
					// it before capturing, so each arming runs the export once.
					isfinish = true;

				} catch (Exception e) {


					e.printStackTrace();

				} finally {
					// The worker only proceeds if isfinish is still set; cancelling the warning
					// clears it.
					if (iscomplete) {
						new Thread() {
							public void run() {
								if (isfinish) {
									isfinish = false;
									cappage();
									getpdf();
								}
							}
						}.start();
					} else {
						final Dialog dialog = new Dialog(Act_edit.this,
								R.style.MyDialog);
						dialog.setCancelable(false);
						dialog.setContentView(R.layout.dialog);

						RelativeLayout contect = (RelativeLayout) dialog
								.findViewById(R.id.contect);
						contect.setBackgroundColor(Color.parseColor("#f2e0a0"));

						TextView title = (TextView) dialog
								.findViewById(R.id.title);
						title.setText(getString(R.string.title_warning));
						title.setTypeface(Typeface.createFromAsset(getAssets(),
								"duprrg.ttf"));
						title.setTextSize(Act_splashscreen.setTextSize(this, 10));
						TextView text = (TextView) dialog
								.findViewById(R.id.text);

						if (ErrorType == 1) {
							text.setText(getString(R.string.remain_blankPage));
						} else {
							text.setText(getString(R.string.remain_unusedPhoto));
						}

						text.setTypeface(Typeface.createFromAsset(getAssets(),
								"duprrg.ttf"));
						text.setTextColor(Color.parseColor("#636363"));
						text.setTextSize(Act_splashscreen.setTextSize(this, 6));
						Window dialogWindow = dialog.getWindow();
						dialogWindow.setGravity(Gravity.CENTER);
						Button ok = (Button) dialog.findViewById(R.id.ok);

						// The button with id ok is labelled cancel and aborts the export; the
						// button with id no is labelled process and continues it.
						ok.setText(getString(R.string.cancel));
						ok.setTypeface(Typeface.createFromAsset(getAssets(),
								"duprrg.ttf"));
						ok.setTextColor(Color.parseColor("#ffffff"));
						ok.setTextSize(Act_splashscreen.setTextSize(this, 10));
						ok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								isfinish = false;
								myDialog.dismiss();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										for (int i = 0; i < imgVList.size(); i++) {
											imgVList.get(i).setBackgroundColor(
													Color.GRAY);
										}
									}
								});
								dialog.dismiss();
							}
						});
						Button no = (Button) dialog.findViewById(R.id.no);

						no.setText(getString(R.string.process));
						no.setTypeface(Typeface.createFromAsset(getAssets(),
								"duprrg.ttf"));
						no.setTextColor(Color.parseColor("#ffffff"));
						no.setTextSize(Act_splashscreen.setTextSize(this, 10));
						no.setOnClickListener(new View.OnClickListener() {

							@Override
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
	}

	/**
	 * Drops the last two pages, only when the book has more than lespagesize pages. For each one,
	 * it removes that page's slot views from the end of imgVList (one per slot), then its count
	 * and its view. It then resets the pager to the end and refreshes the used flags, so photos on
	 * the removed pages become available again.
	 */
	private void removeElements() {
		try {
			if (listViews.size() > lespagesize) {
				// Only one of these four checks matches, since remo does not change the counts; a
				// 3-slot last page removes the last three slot views.
				if (savedselectedItemsType.get(listViews.size() - 1) == 1) {
					remo(imgVList.size() - 1);
				}
				if (savedselectedItemsType.get(listViews.size() - 1) == 2) {
					remo(imgVList.size() - 1);
					remo(imgVList.size() - 1);
				}
				if (savedselectedItemsType.get(listViews.size() - 1) == 3) {
					remo(imgVList.size() - 1);
					remo(imgVList.size() - 1);
					remo(imgVList.size() - 1);
				}
				if (savedselectedItemsType.get(listViews.size() - 1) == 4) {
					remo(imgVList.size() - 1);
					remo(imgVList.size() - 1);
					remo(imgVList.size() - 1);
					remo(imgVList.size() - 1);
				}

				savedselectedItemsType.remove(listViews.size() - 1);
				// A view is removed only while the list is longer than lespagesize, so the base
				// pages are never dropped.
				if (listViews.size() > lespagesize) {
					listViews.remove(listViews.size() - 1);
				}
				if (savedselectedItemsType.get(listViews.size() - 1) == 1) {
					remo(imgVList.size() - 1);
				}
				if (savedselectedItemsType.get(listViews.size() - 1) == 2) {
					remo(imgVList.size() - 1);
					remo(imgVList.size() - 1);
				}
				if (savedselectedItemsType.get(listViews.size() - 1) == 3) {
					remo(imgVList.size() - 1);
					remo(imgVList.size() - 1);
					remo(imgVList.size() - 1);
				}
				if (savedselectedItemsType.get(listViews.size() - 1) == 4) {
					remo(imgVList.size() - 1);
					remo(imgVList.size() - 1);
					remo(imgVList.size() - 1);
					remo(imgVList.size() - 1);
				}

				savedselectedItemsType.remove(listViews.size() - 1);
				if (listViews.size() > lespagesize) {
					listViews.remove(listViews.size() - 1);
				}

				pagesize = listViews.size();
				flipView.setAdapter(new MyPagerAdapter(listViews));
				pagess.setText(dig2.format(flipView.getCurrentItem() + 1) + "/"
						+ pagesize);
				listView1.setSelection(pagesize);
				flipView.setCurrentItem(pagesize);
			} else {
				try {
					Toast.makeText(this,
							getString(R.string.toast_check),
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		updatePhotopool();
	}

	/**
	 * Removes the slot view at num; later views shift down by one, so repeated calls with the same
	 * index remove consecutive slots.
	 */
	public void remo(int num) {
		Act_edit.imgVList.remove(num);
	}

	static ArrayList<Integer> sortList;

	/**
	 * The back key does nothing; leaving goes through the on-screen back button, which opens
	 * Act_backcover.
	 */
	@Override
	public void onBackPressed() {
	}


	/**
	 * Sets up shared state, views and buttons, then posts rr to build the first pages. Any
	 * exception during setup sends the user to Act_mode and finishes this screen.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_edit);
		getWindow().setFormat(PixelFormat.RGB_565);
		getActivity = this;
		Thread.setDefaultUncaughtExceptionHandler(onRuntimeError);
		sp = getSharedPreferences("Setting", Context.MODE_PRIVATE);
		language = Locale.getDefault().getDisplayLanguage();
		currentimg = 0;
		pagesize = lespagesize;
		// picviewarray gets 200 entries: the first pagesize entries take the selected photo at
		// that index, or null when there is none, and the rest are null.
		picviewarray.clear();
		for (int i = 0; i < 200; i++) {
			if (i < pagesize) {
				try {
					picviewarray.add(i, Act_select.selectedItems.get(i));
				} catch (Exception e) {
					picviewarray.add(i, null);
				}
			} else {
				picviewarray.add(i, null);
			}
		}
		try {
			bgcolor = getIntent().getExtras().getInt("bgcolor");
			mode = getIntent().getExtras().getInt("mode");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			// Page roots are created only for the first pagesize pages; later entries up to
			// maxpage stay null here.
			rootarray_left = new RelativeLayout[maxpage];
			for (int i = 0; i < pagesize; i++) {
				rootarray_left[i] = new RelativeLayout(this);
			}

			for (int i = 0; i < pagetext.length; i++) {
				pagetext[i] = new TextView(this);
				pagetext[i].setText(getString(R.string.clickheretext));
				pagetext2[i] = new TextView(this);
			}

		} catch (Exception e) {
		}

		imgVList = new ArrayList<ImageView>();
		// sba gets one false flag per selected photo, matching the thumbnail positions.
		sba = new SparseBooleanArray();
		try {
			savedselectedItems = Act_select.selectedItems;
			savedselectedItemsType = getIntent().getExtras()
					.getIntegerArrayList("savedselectedItemsType");
			for (int i = 0; i < savedselectedItems.size(); i++) {
				sba.put(i, false);
			}


			flipView = new MyViewPager(this);

			pagess = (TextView) findViewById(R.id.pagess);

			title = (AutoResizeTextView_Title) findViewById(R.id.title);
			if (android.os.Build.VERSION.SDK_INT >= 12
					&& android.os.Build.VERSION.SDK_INT <= 15) {
				fixString = "\u3000";
			}

			title.setTypeface(Typeface.createFromAsset(getAssets(),
					"duprrg.ttf"));
			title.setTextSize(Act_splashscreen.setTextSize(this, 12));
			title.setTextColor(Color.parseColor("#794e2c"));
			title.setText(fixString + getString(R.string.title_editpage) + fixString);
			ImageButton back = (ImageButton) findViewById(R.id.back);
			back.setBackgroundDrawable(ImageOrientator.getDrawable(getResources(),R.drawable.back_btn));
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					Intent in = new Intent(Act_edit.this, Act_backcover.class);
					in.putExtra("bgcolor", bgcolor);
					in.putExtra("mode", mode);
					in.putExtra("myBooleanArray", savedbooleanarray);
					in.putExtra("sortList", sortList);
					in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					Act_edit.this.startActivity(in);
					System.gc();
					finish();

				}
			});

			content = (RelativeLayout) findViewById(R.id.content);
			// The content height is 1.23 times the device width: 1080 wide gives 1328 high after
			// truncation.
			content.setLayoutParams(new LinearLayout.LayoutParams(sp
					.getInt("deviceWidth", 0), (int) (sp.getInt("deviceWidth",
					0) * 1.23)));

			RelativeLayout topbar = (RelativeLayout) findViewById(R.id.topbar);
			topbar.setBackgroundDrawable(ImageOrientator.getDrawable(getActivity.getResources(),R.drawable.topbar));
			RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
			root.setBackgroundDrawable(ImageOrientator.getDrawable(getActivity.getResources(),R.drawable.bg_wood));
			tophsvll = (LinearLayout) findViewById(R.id.tophsvll);


			listView1 = (HListView) findViewById(R.id.hListView1);

			listView2 = (HListView) findViewById(R.id.hListView2);

			listView2.setScrollbarFadingEnabled(true);

			List<String> items2 = new ArrayList<String>();
			for (int i = 0; i < savedselectedItems.size(); i++) {
				items2.add("" + savedselectedItems.get(i));
			}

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

			// A long press starts dragging the thumbnail with the row view as local state, tags
			// the row with its position, and returns false so the event is not marked as consumed.
			listView2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
							view);
					view.startDrag(null, shadowBuilder, view, 0);

					view.setTag((Integer) position);
					parent.invalidate();
					return false;
				}
			});



			listView2.setAdapter(mAdapter2);

			flipView.setEnableScrolling(false);
			listViews = new ArrayList<View>();
			flipView.setAdapter(new MyPagerAdapter(listViews));
			flipView.setCurrentItem(0);
			flipView.setOnPageChangeListener(new MyOnPageChangeListener());
			flipView.setOffscreenPageLimit(2);
			content.addView(flipView);

			add = (Button) findViewById(R.id.add_layout);
			add.setText(" + "+getString(R.string.addp));
			add.setTextSize(Act_splashscreen.setTextSize(this, 6));

			add.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Adding is refused at maxpage pages; addElements applies its own checks after
					// this.
					if (pagesize < maxpage) {
						addElements();
					} else {

						try {
							Toast.makeText(Act_edit.this, getString(R.string.toast_maxpage),
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
					}
				}
			});
			add.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
			add.setTextColor(Color.WHITE);

			del = (Button) findViewById(R.id.del_layout);
			del.setText(" - "+getString(R.string.minp));
			del.setTextSize(Act_splashscreen.setTextSize(this, 6));
			del.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					removeElements();
				}
			});
			del.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
			del.setTextColor(Color.WHITE);

			forward = (Button) findViewById(R.id.forward);

			forward.setText("  >>  ");
			forward.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					flipView.setCurrentItem(flipView.getCurrentItem() + 1);
				}
			});
			forward.setTextSize(Act_splashscreen.setTextSize(this, 6));
			forward.setTextColor(Color.WHITE);

			backward = (Button) findViewById(R.id.backward);
			backward.setText("  <<  ");
			backward.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					flipView.setCurrentItem(flipView.getCurrentItem() - 1);

				}
			});
			backward.setTextSize(Act_splashscreen.setTextSize(this, 6));
			backward.setTextColor(Color.WHITE);
			savedbooleanarray = getIntent().getExtras().getParcelable(
					"myBooleanArray");
			sortList = getIntent().getExtras().getIntegerArrayList("sortList");

			Button addttt = (Button) findViewById(R.id.add_layoutttt);


			// Opens Act_select for request 0 with the current selection and the first page's slot
			// count; the result comes back in onActivityResult.
			addttt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent in = new Intent(Act_edit.this, Act_select.class);
					in.putExtra("who", "edit");
					in.putExtra("frameType", savedselectedItemsType.get(0));
					in.putExtra("selectedItem", savedselectedItems);
					in.putExtra("myBooleanArray", savedbooleanarray);
					in.putExtra("sortList", sortList);
					in.putExtra("FromEarth","地球来的消息:你好，我是来自地球上的小老鼠。我好想去你们的火星呀");
					startActivityForResult(in, 0);
				}
			});
			addttt.setTypeface(Typeface.createFromAsset(getAssets(),
					"duprrg.ttf"));
			addttt.setTextColor(Color.WHITE);

			Button chenge = (Button) findViewById(R.id.change);
			chenge.setText(getString(R.string.change_layout));
			chenge.setOnClickListener(chan);
			chenge.setTypeface(Typeface
					.createFromAsset(getAssets(), "duprrg.ttf"));
			chenge.setTextSize(Act_splashscreen.setTextSize(this, 5));
			chenge.setTextColor(Color.WHITE);

			ok = (Button) findViewById(R.id.ok);
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					okclick();
				}
			});

			pagess.setText("01/"+pagesize);
			pagess.setTextColor(Color.parseColor("#ffffff"));
			pagess.setTextSize(Act_splashscreen.setTextSize(this, 8));

			getIntent().setAction("Already created");
			Handler mHandler = new Handler();
			// The first pages are built on a later main-loop pass, after onCreate has returned.
			mHandler.post(rr);
		} catch (Exception e) {

			Intent in = new Intent(this, Act_mode.class);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			Act_edit.this.startActivity(in);
			System.gc();
			finish();
		}

	}


	/**
	 * Builds the opening pages. i advances twice per pass, once in the body and once in the loop
	 * header, so this builds pages 0 and 1, then 2 and 3, and stops; later pages come from
	 * rollpage and rollingpage.
	 */
	Runnable rr = new Runnable() {
		@Override
		public void run() {
			for (int i = 0; i < 4; i++) {
				try {
					if (i != lespagesize-1) {
						// where follows the same prefix-sum rule as in rollingpage: slots of
						// earlier pages, plus page i's own count for the right page.
						int where = 0;
						for (int w = 0; w < i; w++) {
							where = where + savedselectedItemsType.get(w);
						}
						switch (savedselectedItemsType.get(i)) {
						case 0:
						case 1:
							listViews.add(i, new Bookpage_left(Act_edit.this, i,
									flipView, sp, pagetext, pagetext2,
									savedselectedItemsType, i * 0, bgcolor, 1,
									where));
							// Pauses 50 ms between building the left page and the right page.
							Thread.sleep(50);
							listViews
									.add(i + 1, new Bookpage_right(Act_edit.this,
											i + 1, flipView, sp, pagetext,
											pagetext2,
											savedselectedItemsType, (i + 1) * 0,
											bgcolor, 1, where + 1));
							break;
						case 2:
							listViews.add(i, new Bookpage_left(Act_edit.this, i,
									flipView, sp, pagetext, pagetext2,
									savedselectedItemsType, i * 1, bgcolor, 1,
									where));
							Thread.sleep(50);
							listViews
									.add(i + 1, new Bookpage_right(Act_edit.this,
											i + 1, flipView, sp, pagetext,
											pagetext2,
											savedselectedItemsType, (i + 1) * 1,
											bgcolor, 1, where + 2));
							break;
						case 3:
							listViews.add(i, new Bookpage_left(Act_edit.this, i,
									flipView, sp, pagetext, pagetext2,
									savedselectedItemsType, i * 2, bgcolor, 1,
									where));
							Thread.sleep(50);
							listViews
									.add(i + 1, new Bookpage_right(Act_edit.this,
											i + 1, flipView, sp, pagetext,
											pagetext2,
											savedselectedItemsType, (i + 1) * 2,
													bgcolor, 1, where + 3));
							break;
						case 4:
							listViews.add(i, new Bookpage_left(Act_edit.this, i,
									flipView, sp, pagetext, pagetext2,
									savedselectedItemsType, i * 3, bgcolor, 1,
									where));
							Thread.sleep(50);
							listViews
									.add(i + 1, new Bookpage_right(Act_edit.this,
											i + 1, flipView, sp, pagetext,
											pagetext2,
											savedselectedItemsType, (i + 1) * 3,
											bgcolor, 1, where + 4));
							break;
						}

					}
					i++;

				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}

		}

	};


	/**
	 * Builds the pair of pages at position and position + 1 when the root at position has no tag
	 * and position is below pagesize; otherwise it does nothing. Exceptions while building are
	 * printed and dropped.
	 */
	Runnable rollpage = new Runnable() {
		@Override
		public void run() {

			boolean isempty = true;
			try {
				if (rootarray_left[position].getTag() == null) {
					isempty = true;
				} else {
					isempty = false;
				}
			} catch (Exception e) {
			}
			try {
			if (isempty) {
				if (position < pagesize) {
					int where = 0;
					for (int w = 0; w < position; w++) {
						where = where + savedselectedItemsType.get(w);
					}
					// The cases follow rollingpage: the right page starts at where plus this
					// page's count.
					switch (savedselectedItemsType.get(position)) {
					case 0:
					case 1:
						listViews.add(position, new Bookpage_left(Act_edit.this,
								position, flipView, sp, pagetext, pagetext2,
								savedselectedItemsType, position * 0, bgcolor, 1,
								where));
						listViews
								.add(position + 1, new Bookpage_right(Act_edit.this,
										position + 1, flipView, sp, pagetext,
										pagetext2,
										savedselectedItemsType, (position + 1) * 0,
										bgcolor, 1, where + 1));
						break;
					case 2:
						listViews.add(position, new Bookpage_left(Act_edit.this,
								position, flipView, sp, pagetext, pagetext2,
								savedselectedItemsType, position * 1, bgcolor, 1,
								where));
						listViews
								.add(position + 1, new Bookpage_right(Act_edit.this,
										position + 1, flipView, sp, pagetext,
										pagetext2,
										savedselectedItemsType, (position + 1) * 1,
										bgcolor, 1, where + 2));
						break;
					case 3:
						listViews.add(position, new Bookpage_left(Act_edit.this,
								position, flipView, sp, pagetext, pagetext2,
								savedselectedItemsType, position * 2, bgcolor, 1,
								where));
						listViews
								.add(position + 1, new Bookpage_right(Act_edit.this,
										position + 1, flipView, sp, pagetext,
										pagetext2,
										savedselectedItemsType, (position + 1) * 2,
												bgcolor, 1, where + 3));
						break;
					case 4:
						listViews.add(position, new Bookpage_left(Act_edit.this,
								position, flipView, sp, pagetext, pagetext2,
								savedselectedItemsType, position * 3, bgcolor, 1,
								where));
						listViews
								.add(position + 1, new Bookpage_right(Act_edit.this,
										position + 1, flipView, sp, pagetext,
										pagetext2,
										savedselectedItemsType, (position + 1) * 3,
										bgcolor, 1, where + 4));
						break;
					}

				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Page index that rollpage works on, written by onPageSelected just before it posts the
	 * runnable.
	 */
	int position;


	@Override
	public void onStop() {
		super.onStop();

	}



	/**
	 * Only picviewarray is saved, under the key elapsedTime.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putStringArrayList("elapsedTime", picviewarray);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		picviewarray = savedInstanceState.getStringArrayList("elapsedTime");
	}

	public void onPause() {
		super.onPause();
		language = Locale.getDefault().getDisplayLanguage();
	}

	/**
	 * If the display language changed while the screen was paused, the activity finishes and
	 * restarts with its own intent; an empty saved language counts as unchanged.
	 */
	protected void onResume() {
		super.onResume();
		if (language.equals(Locale.getDefault().getDisplayLanguage())
				|| (language.equals(""))) {
		} else {
			Intent intent = getIntent();
			finish();// finishing activity
			startActivity(intent);
		}
	}



	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
