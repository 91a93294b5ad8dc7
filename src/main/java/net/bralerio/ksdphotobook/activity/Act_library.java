/*
 * Shows one page of up to nine saved photobooks from the JSON array stored under "library" in the
 * "Setting" preferences. They sit on three shelves of three, starting at the library index passed
 * as the "num" extra. onCreate reads every entry from num onward into parallel arrays indexed by
 * library position, then builds each shelf's views and tags each view with that index. Tapping a
 * book's label or cover opens a popup with buy, preview and delete. Buy and preview pass the
 * book's array values to other activities. Delete rewrites the preference without the entry and
 * relaunches this page, and paging also relaunches this activity with num moved by nine.
 */
package net.bralerio.ksdphotobook.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.element.AutoResizeTextView_Title;

import org.json.JSONArray;
import org.json.JSONObject;

import tools.ImageOrientator;

public class Act_library extends Activity {
	/**
	 * Preferences file "Setting": the source of the "library" JSON and of the stored "deviceWidth"
	 * and "deviceHeight" used for every size on this page.
	 */
	SharedPreferences sp;
	RelativeLayout content;
	Dialog dialog;
	/**
	 * Page count per book from "pagesize". Like the other per-book arrays, it is replaced by an
	 * array sized to the library once parsing starts; the initial 20 slots remain only if the
	 * stored library cannot be read.
	 */
	int[] pages = new int[20];
	/**
	 * Filled with 24 for every parsed entry and passed on as "lespagesize".
	 */
	int[] lps = new int[20];
	/**
	 * Cover kind from "type": 2 is labelled hardcover, any other value softcover.
	 */
	int[] type = new int[20];
	/**
	 * From "pagestype": 2 adds a "185x240" line to the label, 1 adds "130x160", and a missing key
	 * gives 0 and no size line.
	 */
	int[] pagestype = new int[20];
	/**
	 * Library index of the book whose label or cover was tapped last; the delete confirmation
	 * removes this index.
	 */
	int whaticlick = 0;
	/**
	 * First library index of each of the three shelves before num is added; with num = 9 it
	 * becomes {9, 12, 15}, so the shelves show indices 9–11, 12–14 and 15–17.
	 */
	int[] pageKey={0,3,6};
	/**
	 * Library index of the first book on this page, a multiple of nine when reached through the
	 * paging buttons.
	 */
	int num = 0;
	/**
	 * Text put before and after the title; empty unless the API level check in onCreate sets it.
	 */
	String fixString = "";
	/**
	 * Display language recorded in onCreate and each onPause, compared in onResume to detect a
	 * locale change while the page was hidden.
	 */
	String language="";
	/**
	 * Popup for the tapped book, rebuilt on every tap so its handlers refer to the tapped view.
	 */
	private PopupWindow mPopupWindow;
	AutoResizeTextView_Title title;

	/**
	 * Cover path per book, built as the entry's folder plus "/bookcover"; a null slot means no
	 * book is drawn there.
	 */
	String[] images = new String[20];
	/**
	 * The entry's folder, passed to the next screen as the "pdf" extra.
	 */
	String[] titles = new String[20];

	@Override
	protected void onResume() {
		super.onResume();
		// When the display language changed since the last pause, the activity restarts with its
		// own intent so every string is loaded again; the empty check skips the case where no
		// language was ever recorded.
		if (!language.equals(Locale.getDefault().getDisplayLanguage()) && !language.equals("")) {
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_library);
		
		// The activity expects an int extra "num"; getExtras() returns null when the starting
		// intent carries no extras at all.
		sp = getSharedPreferences("Setting", MODE_PRIVATE);
		
		content = (RelativeLayout) findViewById(R.id.content);

		// Installed as the default handler for every thread in the process, replacing any earlier
		// one each time this activity is created.
		Thread.setDefaultUncaughtExceptionHandler(onRuntimeError);
		language = Locale.getDefault().getDisplayLanguage();

		num = getIntent().getExtras().getInt("num");
		
		// Moves each shelf's start by num so the three shelves cover indices num to num+8.
		pageKey[0]+=num;
		pageKey[1]+=num;
		pageKey[2]+=num;
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setBackgroundDrawable(ImageOrientator.getDrawable(getResources(), R.drawable.back_btn));
		back.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Requests garbage collection before leaving, since the page holds several
						// decoded cover bitmaps.
						System.gc();
						finish();
					}
				});
		RelativeLayout topbar = (RelativeLayout) findViewById(R.id.topbar);
		topbar.setBackgroundDrawable(ImageOrientator.getDrawable(getResources(), R.drawable.topbar));

		RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
		root.setBackgroundDrawable(ImageOrientator.getDrawable(getResources(), R.drawable.bg_wood));

		title = (AutoResizeTextView_Title) findViewById(R.id.title);
		// pad the title with ideographic spaces on API 12-15
		if(Build.VERSION.SDK_INT>=12&&Build.VERSION.SDK_INT<=15){
			fixString="\u3000";
		}
		
		title.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
		title.setTextSize(Act_splashscreen.setTextSize(this, 9));
		title.setTextColor(Color.parseColor("#794e2c"));
		title.setText(fixString+getString(R.string.title_library)+fixString);
		

		ImageButton info = (ImageButton) findViewById(R.id.info);
		info.setBackgroundDrawable(ImageOrientator.getDrawable(getResources(), R.drawable.info));
		info.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent in = new Intent(Act_library.this, Act_info.class);
						startActivity(in);
					}
				});
		Button fbshare = (Button) findViewById(R.id.facebooklike);
		fbshare.setOnClickListener(new OnClickListener() {
			   @Override
			   public void onClick(View v) {
			    // Shares the page link as plain text. Among the activities that accept
			    // ACTION_SEND, the first one whose package name starts with "com.facebook" is
			    // chosen and the intent is pinned to it.
			    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			    intent.setType("text/plain");
			    intent.putExtra(android.content.Intent.EXTRA_TEXT, "http://www.facebook.com/examplephotobook" );
			    boolean facebookAppFound = false;
			    List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
			    for (ResolveInfo info : matches) {
			     if (info.activityInfo.packageName.toLowerCase(Locale.TAIWAN).startsWith("com.facebook")) {
			      intent.setPackage(info.activityInfo.packageName);
			      facebookAppFound = true;
			      break;
			     }
			    }

			    // No matching app was found, so the intent is replaced by one that opens the web
			    // sharer page with the same link.
			    if (!facebookAppFound) {
			    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="+"http://www.facebook.com/examplephotobook";
			     intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));

			    }

			    startActivity(intent);
			   }
			  });
		JSONArray entries = null;
		try {
			// If "library" is unset or is not valid JSON, this throws and entries stays null. The
			// arrays then keep their initial 20 empty slots, so every slot below is skipped as
			// null.
			entries = new JSONArray(sp.getString("library", null));
			titles = new String[entries.length()];
			images = new String[entries.length()];
			pages = new int[entries.length()];
			lps = new int[entries.length()];
			type = new int[entries.length()];
			pagestype = new int[entries.length()];
			// Parsing starts at num, so entries before this page stay null or 0 and are never read
			// here. If an entry lacks "folder", "pagesize" or "type", the outer catch stops the
			// loop, and that slot and all later ones stay null and are skipped when drawing. Each
			// element is read as a string and parsed again, so elements stored as strings or as
			// objects both work.
			for (int i=num;i<entries.length();i++) {
				JSONObject entry = new JSONObject(entries.getString(i));
				images[i] = entry.getString("folder") + "/bookcover";
				titles[i] = entry.getString("folder");
				pages[i] = entry.getInt("pagesize");
				type[i] = entry.getInt("type");
				try{
					pagestype[i] = entry.getInt("pagestype");
				}catch(Exception e){
					pagestype[i]=0;
				}
				lps[i] = 24;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// First shelf: a grid at the top of the content area holding library indices pageKey[0] to
		// pageKey[0]+2.
		GridLayout gridLayout1 = new GridLayout(this);
		gridLayout1.setBackgroundResource(R.drawable.bookshall);
		RelativeLayout.LayoutParams  gridLayout1LL=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		gridLayout1.setLayoutParams(gridLayout1LL);
		content.addView(gridLayout1);

		// Every book puts three views in the same cell: the label, a backing image and the cover.
		// They are told apart only by their top margins and heights.
		gridLayout1.removeAllViews();
		gridLayout1.setColumnCount(3);
		gridLayout1.setRowCount(2);
		int c = 0;
		int r = 0;

		// With three iterations c only reaches 2, so the wrap to a new row does not run and every
		// book lands in row 0, column c.
		for (int i = 0; i < 3; i++, c++) {
			if (c == 3) {
				c = 0;
				r++;
			}
			// Any exception for a slot is logged and the next slot is tried. An index past the
			// library length throws here; for example, with 4 entries and num = 0, slots 4 and 5
			// fail on this shelf while 0 to 3 are drawn.
			try {
				if (images[pageKey[0]+c] == null)
					continue;

				// Loads the cover requested at 200 by 200, then stores it in the shared memory
				// cache under its path; the cover view reads it back from that cache.
				Bitmap bmp = ImageOrientator.getBitmap(images[pageKey[0]+c], 200, 200, 0);

				ImageOrientator.addBitmapToMemoryCache(images[pageKey[0]+c], bmp);
				
				final TextView desImageViewc = new TextView(this);
				desImageViewc.setGravity(Gravity.CENTER);
				// The label reads hardcover for type 2 and softcover otherwise. A second line with
				// the print size is added before it when pagestype is 1 or 2.
				if (type[pageKey[0]+c] == 2){
					desImageViewc.setText(getString(R.string.hardcover));
					try{
						if(pagestype[pageKey[0]+c]==2){
							desImageViewc.setText("185x240\n"+getString(R.string.hardcover));
						}else if(pagestype[pageKey[0]+c]==1){
							desImageViewc.setText("130x160\n"+getString(R.string.hardcover));
						}
					}catch(Exception e){
						
					}
				}
				else{
					desImageViewc.setText(getString(R.string.softcover));
					try{
						if(pagestype[pageKey[0]+c]==2){
							desImageViewc.setText("185x240\n"+getString(R.string.softcover));
						}else if(pagestype[pageKey[0]+c]==1){
							desImageViewc.setText("130x160\n"+getString(R.string.softcover));
						}
					}catch(Exception e){
						
					}
				}
				desImageViewc.setBackgroundColor(Color.parseColor("#aa000000"));
				desImageViewc.setTextColor(Color.WHITE);
				GridLayout.LayoutParams desparam = new GridLayout.LayoutParams();
				desparam.height = GridLayout.LayoutParams.WRAP_CONTENT;
				// All sizes are fractions of the stored screen size, which falls back to 0 when
				// missing. With a width of 720, the label is 187 wide with 28 on each side.
				desparam.width = (int) (sp.getInt("deviceWidth", 0) * 0.26);
				desparam.rightMargin = (int) (sp.getInt("deviceWidth", 0) * 0.04);
				// Puts the label below the cover: with a height of 1280 its top margin is 243 + 15
				// = 258, while the cover ends at 69 + 179 = 248.
				desparam.topMargin = (int) (sp.getInt("deviceHeight", 0) * 0.19)+15;
				desparam.leftMargin = (int) (sp.getInt("deviceWidth", 0) * 0.04);
				desparam.setGravity(Gravity.CENTER);
				desparam.columnSpec = GridLayout.spec(c);
				desparam.rowSpec = GridLayout.spec(r);
				desImageViewc.setLayoutParams(desparam);
				// The tag holds the library index, which the click handler copies into whaticlick
				// and the popup uses to choose the book's array values.
				desImageViewc.setTag(pageKey[0]+c);
				gridLayout1.addView(desImageViewc);
				desImageViewc.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Builds a new popup bound to this view, shows it under the view, and only
						// then records the tapped index.
						getPopupWindowInstance(v);

						mPopupWindow.showAsDropDown(v, 0, 0);
						whaticlick = (Integer) v.getTag();
					}
				});
				
				
				
				ImageView oImageView = new ImageView(this);
				oImageView.setBackgroundResource(R.drawable.bg_hardbook);
				GridLayout.LayoutParams param = new GridLayout.LayoutParams();
				// Backing image behind the cover: with a height of 1280 it is 192 tall, starting
				// 64 down.
				param.height = (int) (sp.getInt("deviceHeight", 0) * 0.15);
				param.width = (int) (sp.getInt("deviceWidth", 0) * 0.26);
				param.rightMargin = (int) (sp.getInt("deviceWidth", 0) * 0.04);
				param.topMargin = (int) (sp.getInt("deviceHeight", 0) * 0.05);
				param.leftMargin = (int) (sp.getInt("deviceWidth", 0) * 0.04);
				param.setGravity(Gravity.CENTER);
				param.columnSpec = GridLayout.spec(c);
				param.rowSpec = GridLayout.spec(r);
				
				oImageView.setLayoutParams(param);				
				gridLayout1.addView(oImageView);

				final ImageView oImageViewc = new ImageView(this);
				oImageViewc.setTag(pageKey[0]+c);
				oImageViewc.setImageBitmap(ImageOrientator.getBitmapFromMemCache(images[pageKey[0]+c]));
				GridLayout.LayoutParams coverparam = new GridLayout.LayoutParams();
				// Cover is 179 tall at a top margin of 69 for a height of 1280, so it sits 5
				// pixels lower and about 13 shorter than its backing image.
				coverparam.height = (int) (sp.getInt("deviceHeight", 0) * 0.14);
				coverparam.width = (int) (sp.getInt("deviceWidth", 0) * 0.26);
				coverparam.rightMargin = (int) (sp.getInt("deviceWidth", 0) * 0.04);
				coverparam.topMargin = (int) (sp.getInt("deviceHeight", 0) * 0.05)+5;
				coverparam.leftMargin = (int) (sp.getInt("deviceWidth", 0) * 0.04);
				coverparam.setGravity(Gravity.CENTER);
				coverparam.columnSpec = GridLayout.spec(c);
				coverparam.rowSpec = GridLayout.spec(r);
				oImageViewc.setLayoutParams(coverparam);
				
				gridLayout1.addView(oImageViewc);
				
				oImageViewc.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						getPopupWindowInstance(v);

						mPopupWindow.showAsDropDown(v, 0, 0);
						whaticlick = (Integer) v.getTag();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();

			}

		}

		// Second shelf, a quarter of the stored screen height below the top, holding indices
		// pageKey[1] to pageKey[1]+2. It is built the same way as the first.
		GridLayout gridLayout2 = new GridLayout(this);
		gridLayout2.setBackgroundResource(R.drawable.bookshall);
		RelativeLayout.LayoutParams  gridLayout2LL=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		gridLayout2LL.setMargins(0, (int) (sp.getInt("deviceHeight", 0) * 0.25), 0, 0);
		gridLayout2.setLayoutParams(gridLayout2LL);
		content.addView(gridLayout2);

		gridLayout2.removeAllViews();
		gridLayout2.setColumnCount(3);
		gridLayout2.setRowCount(2);
		c = 0;
		r = 0;

		for (int i = 0; i < 3; i++, c++) {
			if (c == 3) {
				c = 0;
				r++;
			}
			try {
				if (images[pageKey[1]+c] == null)
					continue;

				Bitmap bmp = ImageOrientator.getBitmap(images[pageKey[1]+c], 200, 200, 0);

				ImageOrientator.addBitmapToMemoryCache(images[pageKey[1]+c], bmp);
				final TextView desImageViewc = new TextView(this);
				desImageViewc.setGravity(Gravity.CENTER);
				if (type[pageKey[1]+c] == 2){
						desImageViewc.setText(getString(R.string.hardcover));
						try{
							if(pagestype[pageKey[1]+c]==2){
								desImageViewc.setText("185x240\n"+getString(R.string.hardcover));
							}else if(pagestype[pageKey[1]+c]==1){
								desImageViewc.setText("130x160\n"+getString(R.string.hardcover));
							}
						}catch(Exception e){
							
						}
				}
				else{
					desImageViewc.setText(getString(R.string.softcover));
					try{
						if(pagestype[pageKey[1]+c]==2){
							desImageViewc.setText("185x240\n"+getString(R.string.softcover));
						}else if(pagestype[pageKey[1]+c]==1){
							desImageViewc.setText("130x160\n"+getString(R.string.softcover));
						}
					}catch(Exception e){
						
					}
				}
				desImageViewc.setBackgroundColor(Color.parseColor("#aa000000"));
				desImageViewc.setTextColor(Color.WHITE);
				GridLayout.LayoutParams desparam = new GridLayout.LayoutParams();
				desparam.height = GridLayout.LayoutParams.WRAP_CONTENT;
				desparam.width = (int) (sp.getInt("deviceWidth", 0) * 0.26);
				desparam.rightMargin = (int) (sp.getInt("deviceWidth", 0) * 0.04);
				desparam.topMargin = (int) (sp.getInt("deviceHeight", 0) * 0.19)+15;
				desparam.leftMargin = (int) (sp.getInt("deviceWidth", 0) * 0.04);
				desparam.setGravity(Gravity.CENTER);
				desparam.columnSpec = GridLayout.spec(c);
				desparam.rowSpec = GridLayout.spec(r);
				desImageViewc.setLayoutParams(desparam);
				desImageViewc.setTag(pageKey[1]+c);
				gridLayout2.addView(desImageViewc);
				desImageViewc.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Unlike the other handlers, any failure while opening the popup is
						// silently dropped here.
						try{
						getPopupWindowInstance(v);

						mPopupWindow.showAsDropDown(v, 0, 0);
						whaticlick = (Integer) v.getTag();
						}catch(Exception e){}
					}
				});
				
				
				
				ImageView oImageView = new ImageView(this);
				oImageView.setBackgroundResource(R.drawable.bg_hardbook);
				GridLayout.LayoutParams param = new GridLayout.LayoutParams();
				param.height = (int) (sp.getInt("deviceHeight", 0) * 0.15);
				param.width = (int) (sp.getInt("deviceWidth", 0) * 0.26);
				param.rightMargin = (int) (sp.getInt("deviceWidth", 0) * 0.04);
				param.topMargin = (int) (sp.getInt("deviceHeight", 0) * 0.05);
				param.leftMargin = (int) (sp.getInt("deviceWidth", 0) * 0.04);
				param.setGravity(Gravity.CENTER);
				param.columnSpec = GridLayout.spec(c);
				param.rowSpec = GridLayout.spec(r);
				
				oImageView.setLayoutParams(param);				
				gridLayout2.addView(oImageView);

				final ImageView oImageViewc = new ImageView(this);
				oImageViewc.setTag(pageKey[1]+c);
				oImageViewc.setImageBitmap(ImageOrientator.getBitmapFromMemCache(images[pageKey[1]+c]));
				GridLayout.LayoutParams coverparam = new GridLayout.LayoutParams();
				coverparam.height = (int) (sp.getInt("deviceHeight", 0) * 0.14);
				coverparam.width = (int) (sp.getInt("deviceWidth", 0) * 0.26);
				coverparam.rightMargin = (int) (sp.getInt("deviceWidth", 0) * 0.04);
				coverparam.topMargin = (int) (sp.getInt("deviceHeight", 0) * 0.05)+5;
				coverparam.leftMargin = (int) (sp.getInt("deviceWidth", 0) * 0.04);
				coverparam.setGravity(Gravity.CENTER);
				coverparam.columnSpec = GridLayout.spec(c);
				coverparam.rowSpec = GridLayout.spec(r);
				oImageViewc.setLayoutParams(coverparam);
				
				gridLayout2.addView(oImageViewc);
				
				oImageViewc.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						getPopupWindowInstance(v);

						mPopupWindow.showAsDropDown(v, 0, 0);
						whaticlick = (Integer) v.getTag();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();

			}

		}
		// Third shelf, half the stored screen height below the top, holding indices pageKey[2] to
		// pageKey[2]+2.
		GridLayout gridLayout3 = new GridLayout(this);
		gridLayout3.setBackgroundResource(R.drawable.bookshall);
		RelativeLayout.LayoutParams  gridLayout3RL=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		gridLayout3RL.setMargins(0, (int) (sp.getInt("deviceHeight", 0) * 0.50), 0, 0);
		gridLayout3.setLayoutParams(gridLayout3RL);
		content.addView(gridLayout3);

		gridLayout3.removeAllViews();
		gridLayout3.setColumnCount(3);
		gridLayout3.setRowCount(2);
		c = 0;
		r = 0;

		for (int i = 0; i < 3; i++, c++) {
			if (c == 3) {
				c = 0;
				r++;
			}
			try {
				if (images[pageKey[2]+c] == null)
					continue;

				Bitmap bmp = ImageOrientator.getBitmap(images[pageKey[2]+c], 200, 200, 0);

				ImageOrientator.addBitmapToMemoryCache(images[pageKey[2]+c], bmp);
				final TextView desImageViewc = new TextView(this);
				desImageViewc.setGravity(Gravity.CENTER);
				if (type[pageKey[2]+c] == 2){
					desImageViewc.setText(getString(R.string.hardcover));
					try{
						if(pagestype[pageKey[2]+c]==2){
							desImageViewc.setText("185x240\n"+getString(R.string.hardcover));
						}else if(pagestype[pageKey[2]+c]==1){
							desImageViewc.setText("130x160\n"+getString(R.string.hardcover));
						}
					}catch(Exception e){
						
					}
				}
				else{
					desImageViewc.setText(getString(R.string.softcover));
					try{
						if(pagestype[pageKey[2]+c]==2){
							desImageViewc.setText("185x240\n"+getString(R.string.softcover));
						}else if(pagestype[pageKey[2]+c]==1){
							desImageViewc.setText("130x160\n"+getString(R.string.softcover));
						}
					}catch(Exception e){
						
					}
				}
				desImageViewc.setBackgroundColor(Color.parseColor("#aa000000"));
				desImageViewc.setTextColor(Color.WHITE);
				GridLayout.LayoutParams desparam = new GridLayout.LayoutParams();
				desparam.height = GridLayout.LayoutParams.WRAP_CONTENT;
				desparam.width = (int) (sp.getInt("deviceWidth", 0) * 0.26);
				desparam.rightMargin = (int) (sp.getInt("deviceWidth", 0) * 0.04);
				desparam.topMargin = (int) (sp.getInt("deviceHeight", 0) * 0.19)+15;
				desparam.leftMargin = (int) (sp.getInt("deviceWidth", 0) * 0.04);
				desparam.setGravity(Gravity.CENTER);
				desparam.columnSpec = GridLayout.spec(c);
				desparam.rowSpec = GridLayout.spec(r);
				desImageViewc.setLayoutParams(desparam);
				desImageViewc.setTag(pageKey[2]+c);
				gridLayout3.addView(desImageViewc);
				desImageViewc.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						getPopupWindowInstance(v);

						mPopupWindow.showAsDropDown(v, 0, 0);
						whaticlick = (Integer) v.getTag();
					}
				});
				
				
				
				ImageView oImageView = new ImageView(this);
				oImageView.setBackgroundResource(R.drawable.bg_hardbook);
				GridLayout.LayoutParams param = new GridLayout.LayoutParams();
				param.height = (int) (sp.getInt("deviceHeight", 0) * 0.15);
				param.width = (int) (sp.getInt("deviceWidth", 0) * 0.26);
				param.rightMargin = (int) (sp.getInt("deviceWidth", 0) * 0.04);
				param.topMargin = (int) (sp.getInt("deviceHeight", 0) * 0.05);
				param.leftMargin = (int) (sp.getInt("deviceWidth", 0) * 0.04);
				param.setGravity(Gravity.CENTER);
				param.columnSpec = GridLayout.spec(c);
				param.rowSpec = GridLayout.spec(r);
				
				oImageView.setLayoutParams(param);				
				gridLayout3.addView(oImageView);

				final ImageView oImageViewc = new ImageView(this);
				oImageViewc.setTag(pageKey[2]+c);
				oImageViewc.setImageBitmap(ImageOrientator.getBitmapFromMemCache(images[pageKey[2]+c]));
				GridLayout.LayoutParams coverparam = new GridLayout.LayoutParams();
				coverparam.height = (int) (sp.getInt("deviceHeight", 0) * 0.14);
				coverparam.width = (int) (sp.getInt("deviceWidth", 0) * 0.26);
				coverparam.rightMargin = (int) (sp.getInt("deviceWidth", 0) * 0.04);
				coverparam.topMargin = (int) (sp.getInt("deviceHeight", 0) * 0.05)+5;
				coverparam.leftMargin = (int) (sp.getInt("deviceWidth", 0) * 0.04);
				coverparam.setGravity(Gravity.CENTER);
				coverparam.columnSpec = GridLayout.spec(c);
				coverparam.rowSpec = GridLayout.spec(r);
				oImageViewc.setLayoutParams(coverparam);
				
				gridLayout3.addView(oImageViewc);
				
				oImageViewc.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						getPopupWindowInstance(v);

						mPopupWindow.showAsDropDown(v, 0, 0);
						whaticlick = (Integer) v.getTag();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();

			}

		}
		Button pre = (Button) findViewById(R.id.pre);
        // Both paging buttons start hidden and are shown by the check at the end of onCreate.
        pre.setVisibility(View.INVISIBLE);
		pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(Act_library.this, Act_library.class);
				// Relaunches this activity nine entries back and finishes the current one, so
				// pages do not pile up on the back stack.
				in.putExtra("num", num-9);
				startActivity(in);
				System.gc();
				finish();
			}
		});
		Button next = (Button) findViewById(R.id.next);
        next.setVisibility(View.INVISIBLE);
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(Act_library.this, Act_library.class);
				// Relaunches nine entries ahead, matching the nine books a page shows.
				in.putExtra("num", num+9);
				startActivity(in);
				System.gc();
				finish();
			}
		});
		try{
			// The previous button shows whenever this page does not start at index 0.
			if(num>0){
				pre.setVisibility(View.VISIBLE);
			}
			// The next button appears only if entries exist past this page of nine. When the
			// library could not be read, entries is null and the exception keeps both buttons in
			// their current state.
			if(entries.length()>num+9){
				next.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			
		}
	}

	// on any uncaught error, relaunch the app and kill the current process
	private Thread.UncaughtExceptionHandler onRuntimeError = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {

			ex.printStackTrace();
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			System.gc();
			System.exit(0);
		}
	};

	/**
	 * Returns a new array without the element at idx, built from asList's objects. An idx past the
	 * end is ignored and the rest is copied unchanged. Only elements that are JSON objects are
	 * kept, so idx matches the stored position only when every element is an object.
	 */
	public static JSONArray remove(final int idx, final JSONArray from) {
		final List<JSONObject> objs = asList(from);
		try {
			objs.remove(idx);
		} catch (Exception e) {
		}

		final JSONArray ja = new JSONArray();
		for (final JSONObject obj : objs) {
			ja.put(obj);
		}

		return ja;
	}

	/**
	 * Copies the object elements in order and skips any element that is not a JSON object, so the
	 * list can be shorter than the array.
	 */
	public static List<JSONObject> asList(final JSONArray ja) {
		final int len = ja.length();
		final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
		for (int i = 0; i < len; i++) {
			final JSONObject obj = ja.optJSONObject(i);
			if (obj != null) {
				result.add(obj);
			}
		}
		return result;
	}

	/**
	 * Dismisses any popup still shown, then always builds a new one bound to v; the old one is
	 * never reused because its handlers refer to an earlier view.
	 */
	private void getPopupWindowInstance(View v) {
		if (null != mPopupWindow) {
			mPopupWindow.dismiss();
			initPopuptWindow(v);
		} else {
			initPopuptWindow(v);
		}
	}

	private void initPopuptWindow(final View v) {

		// The popup's buy, preview and delete radio buttons act only when they become checked. The
		// first two read the tapped view's tag to pick values from the per-book arrays.
		View popupView = LayoutInflater.from(this).inflate(R.layout.popup_window, null);
		final RadioButton buy = (RadioButton) popupView.findViewById(R.id.buy);
		buy.setText(getString(R.string.title_buy));
		buy.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mPopupWindow.dismiss();
					// Opens the order screen with the book's folder, page count, value 24, cover
					// kind and pagestype, plus the flag "isold".
					Intent in = new Intent(Act_library.this, Act_order.class);
					in.putExtra("pdf", titles[(Integer) v.getTag()]);
					in.putExtra("pagesize", pages[(Integer) v.getTag()]);
					in.putExtra("lespagesize", lps[(Integer) v.getTag()]);
					in.putExtra("isold", true);
					in.putExtra("sofOrhard", type[(Integer) v.getTag()]);
					in.putExtra("pagestype", pagestype[(Integer) v.getTag()]);
					startActivity(in);
				}
			}
		});

		final RadioButton preview = (RadioButton) popupView.findViewById(R.id.preview);
		preview.setText(getString(R.string.title_preview));
		preview.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mPopupWindow.dismiss();
					// Opens the preview screen with the same extras as the order screen.
					Intent in = new Intent(Act_library.this, Act_preview.class);
					in.putExtra("pdf", titles[(Integer) v.getTag()]);
					in.putExtra("pagesize", pages[(Integer) v.getTag()]);
					in.putExtra("lespagesize", lps[(Integer) v.getTag()]);
					in.putExtra("isold", true);
					in.putExtra("sofOrhard", type[(Integer) v.getTag()]);
					in.putExtra("pagestype", pagestype[(Integer) v.getTag()]);
					startActivity(in);
				}
			}
		});

		final RadioButton delete = (RadioButton) popupView.findViewById(R.id.delete);
		delete.setText(getString(R.string.delete));
		delete.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mPopupWindow.dismiss();
					// Asks for confirmation in a dialog before deleting anything.
					dialog = new Dialog(Act_library.this, R.style.MyDialog);
					dialog.setContentView(R.layout.dialog);
					
					RelativeLayout contect = (RelativeLayout) dialog.findViewById(R.id.contect);
					contect.setBackgroundColor(Color.parseColor("#f2e0a0"));

					TextView title = (TextView) dialog.findViewById(R.id.title);
					title.setText(getString(R.string.title_warning));
					title.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
					title.setTextSize(Act_splashscreen.setTextSize(Act_library.this, 10));

					TextView text = (TextView) dialog.findViewById(R.id.text);
					text.setText(getString(R.string.remain_delete));
					text.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
					text.setTextColor(Color.parseColor("#636363"));
					text.setTextSize(Act_splashscreen.setTextSize(Act_library.this, 8));

					dialog.getWindow().setGravity(Gravity.CENTER);

					Button ok = (Button) dialog.findViewById(R.id.ok);
					// The button with id ok carries the cancel text and only closes the dialog.
					ok.setText(getString(R.string.cancel));
					ok.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
					ok.setTextColor(Color.parseColor("#ffffff"));
					ok.setTextSize(Act_splashscreen.setTextSize(Act_library.this, 10));
					ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					Button no = (Button) dialog.findViewById(R.id.no);
					// The button with id no carries the yes text and performs the deletion.
					no.setText(getString(R.string.yes));
					no.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
					no.setTextColor(Color.parseColor("#ffffff"));
					no.setTextSize(Act_splashscreen.setTextSize(Act_library.this, 10));
					no.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							try {
								// Reads the stored library again instead of using the parsed
								// arrays, removes entry whaticlick and commits the result. If the
								// stored value is missing or invalid, nothing is written, and the
								// page is still relaunched.
								JSONArray entries = new JSONArray(sp.getString("library", null));
								JSONArray remaining = remove(whaticlick, entries);
								SharedPreferences.Editor ed = getSharedPreferences("Setting", MODE_PRIVATE).edit();
								ed.putString("library", remaining.toString());
								ed.commit();

							} catch (Exception e) {
								e.printStackTrace();
							}
							// Relaunches the page at the same num so the shelves are rebuilt from
							// the shortened library, where every later book has moved back one
							// index.
							Intent in = new Intent(Act_library.this, Act_library.class);
							in.putExtra("num", num);
							startActivity(in);
							System.gc();
							finish();
						}
					});

					dialog.show();
				}
			}
		});

		// The popup takes a third of the stored screen width and a quarter of its height, for
		// example 240 by 320 on 720 by 1280; with no stored size both are 0.
		mPopupWindow = new PopupWindow(popupView, sp.getInt("deviceWidth", 0) / 3, sp.getInt("deviceHeight", 0)
				/ 4);
	}
}
