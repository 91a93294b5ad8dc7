/*
 * Shows every image on external storage in a grid so the user can pick photos for a book,
 * numbering each checked cell by the order it was picked. Checked state lives in a
 * SparseBooleanArrayParcelable keyed by grid position, and pick order lives in sortList, a list of
 * positions. The activity and its inner adapter share both objects, plus chedList, savList, the
 * counter view, the dialog and the toast, so a change in the adapter is seen at submit time. On
 * submit with at least ten picks, a background thread either returns these lists as a result or
 * starts the cover screen with them.
 */
package net.bralerio.ksdphotobook.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.element.AutoResizeTextView_Title;
import net.bralerio.ksdphotobook.element.SparseBooleanArrayParcelable;

import tools.ImageOrientator;

/**
 * Screen state is built once in onCreate; the adapter is created last, after imageUrls, the
 * checked map, sortList and the image loader are ready, because getView reads all of them.
 */
public class Act_select extends Activity {
	AutoResizeTextView_Title title;
	/**
	 * Static list, rebuilt on each accepted submit with the picked file paths in pick order.
	 */
	static ArrayList<String> selectedItems;
	ArrayList<String> savedItem;
	ArrayList<String> imageUrls;
	/**
	 * Maps a grid position, which is the cursor row index, to whether that image is checked.
	 */
	SparseBooleanArrayParcelable themSparseBooleanArray;
	/**
	 * Checkboxes currently checked and bound to a visible cell; after every change their badges
	 * are renumbered from sortList.
	 */
	ArrayList<CheckBox> chedList;
	/**
	 * Every checkbox returned by getView is appended here with no duplicate check, so a recycled
	 * box can appear many times; it is used only to enable or disable all boxes at once.
	 */
	ArrayList<CheckBox> savList;
	Dialog dialog;

	ImageAdapter imageAdapter;

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	TextView pagess;
	/**
	 * Chooses the branch in processImage; "edit", "end" and "home" return a result, and any other
	 * value starts the cover screen.
	 */
	String who = "";
	Cursor imagecursor;
	ProgressDialog myDialog;
	/**
	 * Positions in the order they were checked; index plus one is the number shown on a cell's
	 * badge. The adapter holds this same list object.
	 */
	ArrayList<Integer> sortList;
	int frameType = 0;
	ArrayList<Integer> selectedItemsType;
	public static SharedPreferences sp;
	String fixString = "";
	static Toast toast;
	String language = "";

	/**
	 * Installed in onCreate as the default handler for all threads: it relaunches the app's launch
	 * intent with FLAG_ACTIVITY_CLEAR_TASK, then ends the process.
	 */
	private Thread.UncaughtExceptionHandler onRuntimeError = new Thread.UncaughtExceptionHandler() {
		public void uncaughtException(Thread thr, Throwable err) {
			err.printStackTrace();
			// restart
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
	 * The hardware back key is swallowed; the on-screen back button, which calls finish, is the
	 * way out.
	 */
	@Override
	public void onBackPressed() {
		return;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty language means no language has been recorded yet. Otherwise a change to the
		// system display language since onPause recreates the screen so the strings reload.
		if (language.equals(Locale.getDefault().getDisplayLanguage())==false && language.equals("")==false) {
			//app restart
			Intent intent = getIntent();
		    finish();
		    startActivity(intent);
		}
	}

	/**
	 * Records the display language on leaving so onResume can tell whether it changed meanwhile.
	 */
	public void onPause() {
		super.onPause();
		language = Locale.getDefault().getDisplayLanguage();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select);
		// The launching intent must carry an extras bundle; getExtras returns null when there is
		// none, and these calls would then throw.
		who = getIntent().getExtras().getString("who");
		frameType = getIntent().getExtras().getInt("frameType");
		savedItem = getIntent().getExtras().getStringArrayList("selectedItem");
		Thread.setDefaultUncaughtExceptionHandler(onRuntimeError);
		language = Locale.getDefault().getDisplayLanguage();

		sp = getSharedPreferences("Setting", Context.MODE_PRIVATE);
		toast = new Toast(Act_select.this);

		title = (AutoResizeTextView_Title) findViewById(R.id.title);
		// On API levels 12 to 15 the title is padded on both sides with a full-width space.
		if (Build.VERSION.SDK_INT >= 12 && Build.VERSION.SDK_INT <= 15) {
			fixString ="　";
		}
		title.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
		title.setTextSize(Act_splashscreen.setTextSize(this, 11));
		title.setTextColor(Color.parseColor("#794e2c"));
		title.setText(fixString + getString(R.string.title_gallery) + fixString);
					

		ImageButton info = (ImageButton) findViewById(R.id.info);
		info.setBackgroundDrawable(ImageOrientator.getDrawable(getResources(),
				R.drawable.info));
		info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(Act_select.this, Act_info.class);
				startActivity(in);
			}
		});

		RelativeLayout topbar = (RelativeLayout) findViewById(R.id.topbar);
		topbar.setBackgroundDrawable(ImageOrientator.getDrawable(getResources(),
				R.drawable.topbar));

		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setBackgroundDrawable(ImageOrientator.getDrawable(getResources(),
				R.drawable.back_btn));
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.gc();
				finish();

			}
		});

		Button btn1 = (Button) findViewById(R.id.button1);
		btn1.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
		btn1.setTextColor(Color.WHITE);
		btn1.setTextSize(Act_splashscreen.setTextSize(this, 10));

		btn1.setText(getString(R.string.submit));

		pagess = (TextView) findViewById(R.id.pagess);
		pagess.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
		pagess.setText("0");
		pagess.setTextSize(Act_splashscreen.setTextSize(this, 10));
		pagess.setTextColor(Color.BLACK);

		final String[] columns = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID };
		// all images on external storage, newest first
		imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

		imageUrls = new ArrayList<String>();

		// Both branches fill imageUrls with one path per cursor row. With no array passed in, each
		// position starts unchecked; otherwise the passed array is reused as is, so its keys line
		// up only if the query returns the images in the same order as before.
		if (getIntent().getExtras().getParcelable("myBooleanArray") == null) {
			themSparseBooleanArray = new SparseBooleanArrayParcelable();
			for (int i = 0; i < imagecursor.getCount(); i++) {
				imagecursor.moveToPosition(i);
				int dataColumnIndex = imagecursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				imageUrls.add(imagecursor.getString(dataColumnIndex));
				themSparseBooleanArray.put(i, false);	
			}
		} else {
			themSparseBooleanArray = (SparseBooleanArrayParcelable) getIntent()
					.getExtras().getParcelable("myBooleanArray");
			for (int i = 0; i < imagecursor.getCount(); i++) {
				imagecursor.moveToPosition(i);
				int dataColumnIndex = imagecursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				imageUrls.add(imagecursor.getString(dataColumnIndex));
				
			}

		}
		
		// A passed sortList keeps the earlier pick order; without one, selection starts empty.
		if (getIntent().getExtras().getIntegerArrayList("sortList") == null) {
			sortList = new ArrayList<Integer>();
		} else {
			sortList = getIntent().getExtras().getIntegerArrayList("sortList");
		}

		// The counter starts at the number of positions already picked, 0 for a fresh list.
		try {
			pagess.setText(String.valueOf(sortList.size()));
		} catch (Exception e) {
		}
		
		// for universal image loader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCacheExtraOptions(100, 100)
				.discCacheExtraOptions(200, 200, CompressFormat.JPEG, 50, null)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache()).memoryCacheSize(5242880) // 5mb
				.discCacheSize(52428800) // 50mb
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.defaultDisplayImageOptions(
						DisplayImageOptions.createSimple()).build();

		// Configures the shared ImageLoader singleton; it must happen before the grid asks for its
		// first image.
		ImageLoader.getInstance().init(config);

		// Thumbnails are rotated from EXIF data, decoded as RGB_565, which takes two bytes per
		// pixel instead of four, and cached on disk only.
		options = new DisplayImageOptions.Builder()
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();

		// The adapter receives the same list and map objects the submit code reads, so no copy
		// step is needed.
		imageAdapter = new ImageAdapter(this, imageUrls, themSparseBooleanArray,sortList);
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setScrollingCacheEnabled(true);
		gridView.setAlwaysDrawnWithCacheEnabled(true);
		gridView.setAdapter(imageAdapter);
		gridView.setHorizontalSpacing(1);
		// Columns are the stored device width in pixels divided by the pixel size of 100dp,
		// truncated. For example, 1080 px at density 3 gives 1080 / 300 = 3.6, so 3 columns; if
		// "deviceWidth" was never stored the result is 0.
		gridView.setNumColumns((int) (sp.getInt("deviceWidth", 0) /
				  TypedValue.applyDimension(
				        TypedValue.COMPLEX_UNIT_DIP, 100,
				        getResources().getDisplayMetrics())));
		
		gridView.setVerticalSpacing(1);

	}

	/**
	 * Receives the clicked view but ignores it and hands off to processImage.
	 */
	public void btnFinish(View v) {
		processImage();
	}
	/**
	 * Set just before the worker thread starts and cleared at the end of its try block, so a
	 * second tap while the thread runs does nothing.
	 */
	boolean isclick = false;
	void processImage() {
		if (isclick == false) {
			// Fewer than ten picks shows the warning dialog instead; for example, 9 picks are
			// refused and 10 are accepted.
			if (imageAdapter.getCheckedItems().size() >= 10) {
				myDialog = ProgressDialog.show(Act_select.this,
						getString(R.string.dialog_preload),
						getString(R.string.dialog_wait), false);
				myDialog.setCancelable(false);
				selectedItems = new ArrayList<String>();
				// The folder path comes from the "currentFolderPath" preference, with an empty
				// string when it is unset; mkdirs creates any missing parents.
				File folder = new File(sp.getString("currentFolderPath", ""));
				folder.mkdirs();
				// Copies paths in pick order; getCheckedItems builds a fresh list on every call,
				// so it runs once per loop pass.
				for (int i = 0; i < imageAdapter.getCheckedItems().size(); i++) {
					selectedItems.add(i, imageAdapter.getCheckedItems()
							.get(i));
				}
				selectedItemsType = new ArrayList<Integer>();
				// Always 24 entries, each set to the frame type passed in, however many photos
				// were picked.
				for (int i = 0; i < 24; i++) {
					selectedItemsType.add(frameType);
				}
				isclick = true;
				// The result or next screen is prepared off the UI thread while the modal progress
				// dialog is showing; each branch dismisses that dialog after finishing or starting
				// the next screen.
				Thread tt = new Thread() {
					public void run() {
						try {
							// "edit", "end" and "home" put the same four extras and set RESULT_OK,
							// then finish; they differ only in the class named in the result
							// intent.
							if (who.equals("edit")) {
								Intent in = new Intent(Act_select.this,
										Act_edit_load.class);
								in.putExtra("myBooleanArray",
										themSparseBooleanArray);
								in.putExtra("savedselectedItemsType",
										selectedItemsType);
								in.putIntegerArrayListExtra("sortList", sortList);
								in.putExtra("FromMars", "火星来的消息:Hello,我是火星的Jack，非常高兴你能来火星");
								setResult(RESULT_OK, in);
								finish();
								myDialog.dismiss();
								
							} else if (who.equals("end")) {
								Intent in = new Intent(Act_select.this,
										Act_backcover.class);
								in.putExtra("myBooleanArray",
										themSparseBooleanArray);
								in.putExtra("savedselectedItemsType",
										selectedItemsType);
								in.putIntegerArrayListExtra("sortList", sortList);
								in.putExtra("FromMars", "火星来的消息:Hello,我是火星的Jack，非常高兴你能来火星");
								setResult(RESULT_OK, in);
								finish();
								myDialog.dismiss();
								
							} else if(who.equals("home")){
								Intent in = new Intent(Act_select.this,
										Act_cover.class);
								in.putExtra("myBooleanArray",
										themSparseBooleanArray);
								in.putExtra("savedselectedItemsType",
										selectedItemsType);
								in.putIntegerArrayListExtra("sortList", sortList);
								in.putExtra("FromMars", "火星来的消息:Hello,我是火星的Jack，非常高兴你能来火星");
								setResult(RESULT_OK, in);
								finish();
								myDialog.dismiss();
							}else{
								Intent in = new Intent(Act_select.this,
										Act_cover.class);
								in.putExtra("myBooleanArray",
										themSparseBooleanArray);
								in.putExtra("savedselectedItemsType",
										selectedItemsType);
								in.putIntegerArrayListExtra("sortList", sortList);
								in.putExtra("FromMars", "火星来的消息:Hello,我是火星的Jack，非常高兴你能来火星");
								startActivity(in);
								myDialog.dismiss();
							}
							isclick = false;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};
				tt.start();
			} else {
				// Modal warning that not enough photos are picked, with one OK button that just
				// closes it.
				dialog = new Dialog(Act_select.this, R.style.MyDialog);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.dialog);

				RelativeLayout contect = (RelativeLayout) dialog
						.findViewById(R.id.contect);
				contect.setBackgroundColor(Color.parseColor("#f2e0a0"));
				TextView title = (TextView) dialog.findViewById(R.id.title);
				title.setText(getString(R.string.title_warning));
				title.setTypeface(Typeface.createFromAsset(getAssets(),
						"duprrg.ttf"));
				title.setTextSize(Act_splashscreen.setTextSize(this, 10));
				TextView text = (TextView) dialog.findViewById(R.id.text);
				text.setText(getString(R.string.remain_nophoto));
				text.setTypeface(Typeface.createFromAsset(getAssets(),
						"duprrg.ttf"));
				text.setTextColor(Color.parseColor("#636363"));
				text.setTextSize(Act_splashscreen.setTextSize(this, 8));
				dialog.getWindow().setGravity(Gravity.CENTER);
				Button ok = (Button) dialog.findViewById(R.id.ok);
				ok.setText(getString(R.string.confirm));
				ok.setTypeface(Typeface.createFromAsset(getAssets(),
						"duprrg.ttf"));
				ok.setTextColor(Color.parseColor("#ffffff"));
				ok.setTextSize(Act_splashscreen.setTextSize(this, 10));
				ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				Button no = (Button) dialog.findViewById(R.id.no);
				// The second button of the shared dialog layout is hidden, leaving OK as the only
				// choice.
				no.setVisibility(View.GONE);
				dialog.show();
			}
		}
	}

	@Override
	protected void onStop() {
		// Stops the image loader's pending work when the screen leaves view.
		imageLoader.stop();
		super.onStop();
	}

	/**
	 * Binds one cell per image path, each with a numbered checkbox over a thumbnail, and keeps the
	 * shared map and order list up to date as boxes change.
	 */
	class ImageAdapter extends BaseAdapter {

		LayoutInflater mInflater;
		Context mContext;
		ArrayList<Integer> sortList;
		SparseBooleanArrayParcelable mSparseBooleanArray;
		ArrayList<String> mList;

		public ImageAdapter(Context context,  ArrayList<String> imageList, SparseBooleanArrayParcelable sparseBooleanArray,ArrayList<Integer> sortList) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mSparseBooleanArray = sparseBooleanArray;
			mList = imageList;
			this.sortList =sortList;
			chedList = new ArrayList<CheckBox>();
			savList = new ArrayList<CheckBox>();
		}

		/**
		 * Maps each position in sortList to its path, so the order is the pick order; for example,
		 * sortList [5, 2] gives [path 5, path 2].
		 */
		public ArrayList<String> getCheckedItems() {
			ArrayList<String> mTempArry = new ArrayList<String>();

			for (int i = 0; i < sortList.size(); i++) {
				mTempArry.add(mList.get(sortList.get(i)));
			}

			return mTempArry;
		}

		/**
		 * Counts the outer imageUrls, which is the same list object as mList.
		 */
		public int getCount() {
			return imageUrls.size();
		}

		/**
		 * Returns null for every position; positions are resolved through the path list, and
		 * getItemId simply returns the position.
		 */
		public Object getItem(int position) {
			return null;
		}

		/**
		 * One listener is shared by all checkboxes; each box's tag holds its grid position, set in
		 * getView.
		 */
		OnCheckedChangeListener mCheckedChangeListener = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				try {
					// Records the new state first so a recycled cell restores it correctly later.
					mSparseBooleanArray.put((Integer) buttonView.getTag(),
							isChecked);

					if (isChecked) {
						try {
							toast.cancel();
						} catch (Exception ex) {
						}
						// Warns only when the value ImageOrientator.getShorterSide returns for this
						// file is under 500; the check is shown but never blocks the selection.
						// Any earlier toast is cancelled first so warnings do not queue up.
						if (ImageOrientator.getShorterSide(mList.get((Integer) buttonView.getTag())) < 500) {
							toast = Toast.makeText(
									Act_select.this,
									getString(R.string.toast_lowqu),
									Toast.LENGTH_SHORT);
							toast.show();
						}

						// Adds the checked box to chedList so it is renumbered below.
						chedList.add((CheckBox) buttonView);
						try {
							// A position is appended only if absent, so checking the same cell
							// again keeps its first place in the order.
							if (sortList.indexOf(buttonView.getTag()) == -1) {
								sortList.add((Integer) buttonView.getTag());
							}
						} catch (Exception ex) {
							sortList.add((Integer) buttonView.getTag());
						}

						// The badge shows the 1-based pick order; for example, the third picked
						// image shows "3".
						buttonView.setText(sortList.indexOf(buttonView.getTag()) + 1
								+ "");

						pagess.setText(sortList.size() + "");

						// When the count reaches 151, every box in savList is disabled and a modal
						// dialog opens; its one button unchecks the box just picked, removes it
						// from the order and re-enables all boxes.
						if (sortList.size() >= 151) {

							for (int i = 0; i < savList.size(); i++) {
								savList.get(i).setEnabled(false);
							}

							dialog = new Dialog(Act_select.this, R.style.MyDialog);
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
							title.setTextSize(Act_splashscreen.setTextSize(Act_select.this, 10));
							TextView text = (TextView) dialog.findViewById(R.id.text);
							text.setText(getString(R.string.remain_limit));
							text.setTypeface(Typeface.createFromAsset(getAssets(),
									"duprrg.ttf"));
							text.setTextColor(Color.parseColor("#636363"));
							text.setTextSize(Act_splashscreen.setTextSize(Act_select.this, 8));
							dialog.getWindow().setGravity(Gravity.CENTER);
							Button ok = (Button) dialog.findViewById(R.id.ok);
							// The only visible button is labelled with the cancel string, and its
							// action undoes the pick that hit the limit.
							ok.setText(getString(R.string.cancel));
							ok.setTypeface(Typeface.createFromAsset(getAssets(),
									"duprrg.ttf"));
							ok.setTextColor(Color.parseColor("#ffffff"));
							ok.setTextSize(Act_splashscreen.setTextSize(Act_select.this, 10));

							ok.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									for (int i = 0; i < savList.size(); i++) {
										savList.get(i).setEnabled(true);
									}

									dialog.dismiss();
									((CheckBox) buttonView).setChecked(false);

									// Drops the undone box from chedList and its position from
									// sortList; getTag returns an Object, so remove deletes that
									// value, not an index.
									chedList.remove(buttonView);
									sortList.remove(buttonView.getTag());

									buttonView.setText("");

									pagess.setText(sortList.size() + "");
								}
							});
							// This button is hidden, so only the undo button above can close the
							// limit dialog.
							Button no = (Button) dialog.findViewById(R.id.no);
							no.setVisibility(View.GONE);
							no.setText(getString(R.string.process));
							no.setTypeface(Typeface.createFromAsset(
									getAssets(), "duprrg.ttf"));
							no.setTextColor(Color.parseColor("#ffffff"));
							no.setTextSize(Act_splashscreen.setTextSize(
									Act_select.this, 10));

							no.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									for (int i = 0; i < savList.size(); i++) {
										savList.get(i).setEnabled(true);
									}
									dialog.dismiss();
								}
							});

							dialog.show();

						}
					} else {
						// Unchecking removes the box and its position; getTag returns an Object,
						// so remove deletes by value. For example, sortList [7, 3, 9] becomes [7,
						// 9] when 3 is unchecked.
						chedList.remove(buttonView);

						sortList.remove(buttonView.getTag());

						buttonView.setText("");

						pagess.setText(sortList.size() + "");
					}

					// Renumbers every checked visible box after a change; in the example above,
					// the cell at position 9 goes from "3" to "2".
					for (int i = 0; i < chedList.size(); i++) {
						chedList.get(i).setText(sortList.indexOf(chedList.get(i).getTag()) + 1 + "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when given and rebinds its checkbox and thumbnail to this position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.select_item, null);
			}

			CheckBox mCheckBox = (CheckBox) convertView
					.findViewById(R.id.checkBox1);
			// The box is appended on every bind, even when it was recycled and is already in the
			// list.
			savList.add(mCheckBox);
			mCheckBox.setGravity(Gravity.CENTER);
			mCheckBox.setTextSize(Act_splashscreen.setTextSize(Act_select.this, 10));
			mCheckBox.setButtonDrawable(new StateListDrawable());
			mCheckBox.setBackgroundResource(R.drawable.act_select_checkbox);
			// The tag is the position the listener reads to update the map and order.
			mCheckBox.setTag(position);
			// A recycled view still has the listener from its earlier position, so it is detached
			// while the state is restored; restoring does not count as a user click. The box's
			// badge and its place in chedList then follow the restored state.
			mCheckBox.setOnCheckedChangeListener(null);
			mCheckBox.setChecked(mSparseBooleanArray.get(position));
			// Removing the box first and re-adding it only if checked means a recycled box is
			// never left in chedList under its old position.
			chedList.remove(mCheckBox);

			try {
				if (mCheckBox.isChecked()) {
					mCheckBox.setText(sortList.indexOf(mCheckBox.getTag()) + 1 + "");
					chedList.add(mCheckBox);
				} else {
					mCheckBox.setText("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);
			// CENTER_CROP fills the square cell and crops whatever overflows.
			imageView.setScaleType(ScaleType.CENTER_CROP);

			// Fades each thumbnail in once its bitmap has loaded.
			SimpleImageLoadingListener simgload = new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					Animation anim = AnimationUtils.loadAnimation(
							Act_select.this, R.anim.fade_in_fast);
					view.setAnimation(anim);
					anim.start();
				}

			};

			// for universal image loader
			imageLoader.displayImage(
					"file://" + imageUrls.get(position),
					imageView, options,
					simgload);
			// The grid loads the thumbnail asynchronously from the file path with the disk-cached
			// options built in onCreate.
			return convertView;
		}
	}
}
