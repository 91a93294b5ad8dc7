/*
 * Runs the app's launch screen. On creation it measures free internal storage, and below 300 MB it
 * asks through a dialog whether to go on. `setup` stores screen size, heap limit and paths in the
 * "Setting" preferences and shares them through the static `sp` and `getActivity` fields. It also
 * copies assets to external storage and fills a flipper with three welcome images that a left
 * swipe advances. An enter button appears on the last image and opens `Act_mode`. Back must be
 * pressed twice to leave, and the screen restarts if the system language changed while it was
 * paused.
 */
package net.bralerio.ksdphotobook.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.element.MyViewFlipper;

import tools.ImageOrientator;

/**
 * The activity is its own gesture listener: `setup` builds the `GestureDetector` with `this`, and
 * the flipper's touch listener forwards every touch event to it, so `onFling` drives page changes.
 */
@SuppressWarnings("deprecation")
public class Act_splashscreen extends Activity implements GestureDetector.OnGestureListener{
	ImageView imageView;
	public static Activity getActivity;
	/**
	 * The order of these drawables is the order of the flipper pages, so index 2 is the last page,
	 * which the display-change listener checks for.
	 */
	int [] flipImages = {R.drawable.welcome1,R.drawable.welcome2,R.drawable.welcome3};
	MyViewFlipper vf;
	DisplayMetrics displayMetrics;
	RelativeLayout root;
	ImageView cover;
	RelativeLayout enter;
	/**
	 * `sp` is assigned only in `setup`, so it stays null if the user leaves from the low-storage
	 * dialog.
	 */
	public static SharedPreferences sp;
	GestureDetector gestureDetector;
	String language="";
	Vibrator vbtor;
	Dialog dialog ;
	/**
	 * This holds the time of the last back press that showed the "close again" toast, in
	 * milliseconds; zero means none yet.
	 */
	private long lastBackPressTime = 0;
	private Toast toast;
	public static long freeram;
	// Restarts the app's launch activity after any uncaught exception
	private final Thread.UncaughtExceptionHandler onRuntimeError = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, final Throwable ex) {
			// The launch intent with `FLAG_ACTIVITY_CLEAR_TASK` starts the app afresh, and
			// `System.exit(0)` then ends the failing process.
			ex.printStackTrace();
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			System.gc();
			System.exit(0);
		}
	};
	/**
	 * `stillgo` is true once the user may proceed to `setup`, either because there is enough
	 * storage or because "process" was chosen.
	 */
	boolean stillgo = false;
	/**
	 * Builds a timestamp string as year_month_day_ followed by the time. For example, with month
	 * index 2, day 7 and time 14:05:09, the hour gives "PM_02", the minute "_05" and the second
	 * "_09". The result is year_3_7_PM_02_05_09; month and day are not zero-padded.
	 */
	public  static String getCurrentTime()
	{
		String timeValue;
		int hourofday = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int minofhour = Calendar.getInstance().get(Calendar.MINUTE);
		int sec = Calendar.getInstance().get(Calendar.SECOND);
		String APM = "AM_";
		// Only hours 13 to 23 count as PM, and only there is the hour padded. Hour 12 stays
		// "AM_12" and hour 9 gives "AM_9".
		if(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)>12){	
			APM = "PM_";
			timeValue = APM + (hourofday-12 < 10 ? "0" : "")+(hourofday-12);
		}else{
			timeValue = APM + hourofday;
		}
		if(minofhour < 10)
			timeValue += "_0"+minofhour;
		else
			timeValue += "_"+minofhour;
		if(sec < 10)
			timeValue += "_0"+sec;
		else
			timeValue += "_"+sec;
		int yearofdate = Calendar.getInstance().get(Calendar.YEAR);
		int monthofdate = Calendar.getInstance().get(Calendar.MONTH);
		int dayofdate = Calendar.getInstance().get(Calendar.DATE);
		String dateValue = yearofdate+"_"+(monthofdate+1)+"_"+dayofdate+"_";
		timeValue = dateValue+timeValue;
		return timeValue;
	}
	// Converts a size in sp to pixels
	public static int setTextSize(Activity act,float size){
		// Scales the value by the display's font scaling. For example, size 10 at a scaled density
		// of 2.0 returns 20.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, act.getResources().getDisplayMetrics());
	}
	/**
	 * Copies every top-level asset not in the skip list into the app's external files directory,
	 * overwriting any file with the same name. An entry that cannot be copied is passed over.
	 */
	public void copyAssets(Context context) {
		AssetManager assetManager = context.getAssets();
		try {
			String[] files = assetManager.list("");

			if (files != null)
				for (String filename : files) {
					if(!(filename.equals("images") || filename.equals("sounds") || filename.equals("webkit") || filename.equals("crashlytics-build.properties")||filename.equals("map_v3.html")))
					try {
						InputStream in = assetManager.open(filename);
						// Each asset goes to the app's external files directory, the same path
						// `setup` stores as `TARGET_BASE_PATH`.
						File outFile = new File(context.getExternalFilesDir(null), filename);
						OutputStream out = new FileOutputStream(outFile);
						copyFile(in, out);
						in.close();
						out.flush();
						out.close();
					} catch (IOException e) { e.printStackTrace(); }
				}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Copies in 1024-byte chunks until `read` returns -1, writing only the bytes actually read. It
	 * leaves both streams open for the caller to close.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}
	@Override
	public void onBackPressed() {
		// A second press within one second exits. For example, a first press at time t shows the
		// toast and records t. A press at t+600 fails this test and calls `super.onBackPressed()`,
		// while one at t+1500 shows the toast again.
		if (this.lastBackPressTime < System.currentTimeMillis() - 1000) {
			try{
				// `toast` is null on the first press; the resulting exception is swallowed.
				toast.cancel();
			}catch(Exception e){}
			toast = Toast.makeText(this, getString(R.string.closeagain), Toast.LENGTH_SHORT);
			toast.show();
			this.lastBackPressTime = System.currentTimeMillis();
		} else {
			if (toast != null) {
				toast.cancel();
			}
			super.onBackPressed();
		}
	}
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		setContentView(R.layout.act_main);
		Thread.setDefaultUncaughtExceptionHandler(onRuntimeError);
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		@SuppressWarnings("deprecation")
		long blockSize = stat.getBlockSize();
		@SuppressWarnings("deprecation")
		long availableBlocks = stat.getAvailableBlocks();
		// Bytes are converted to megabytes. For example, 76800 blocks of 4096 bytes gives 300 MB,
		// which is not below 300, so no dialog appears.
		long megAvailable = availableBlocks*blockSize /1024/1024;
		// Warn when less than 300 MB of internal storage is free
		if(megAvailable < 300)
		{
			// The dialog cannot be cancelled, so the user must choose between leaving and
			// proceeding.
			dialog  = new Dialog(this,R.style.MyDialog);
	        dialog.setCancelable(false);
	        dialog.setContentView(R.layout.dialog);
	        RelativeLayout contect = (RelativeLayout)dialog.findViewById(R.id.contect);
	        contect.setBackgroundColor(Color.parseColor("#f2e0a0"));
	        
	        TextView title = (TextView)dialog.findViewById(R.id.title);
	        title.setText(getString(R.string.title_warning));
	        title.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
	        title.setTextSize(setTextSize(Act_splashscreen.this, 10));
	        
	        TextView text = (TextView)dialog.findViewById(R.id.text);
	        text.setText(getString(R.string.remain_space));
	        text.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
	        text.setTextColor(Color.parseColor("#636363"));
	        text.setTextSize(setTextSize(Act_splashscreen.this, 8));
	        
	        dialog.getWindow().setGravity(Gravity.CENTER);
	        Button ok = (Button)dialog.findViewById(R.id.ok);
			ok.setText(getString(R.string.confirm));
			ok.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
			ok.setTextColor(Color.parseColor("#ffffff"));
			ok.setTextSize(setTextSize(Act_splashscreen.this, 10));
			
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Choosing this button closes the splash screen without running `setup`.
					stillgo = false;
					System.gc();
					finish();
					dialog.dismiss();
				}
			});
			Button no = (Button)dialog.findViewById(R.id.no);
			no.setText(getString(R.string.process));
			no.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
			no.setTextColor(Color.parseColor("#ffffff"));
			no.setTextSize(setTextSize(Act_splashscreen.this, 10));
			
			no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Going on despite low storage runs the same setup as a launch with enough space.
					stillgo = true;
					dialog.dismiss();
					setup();
				}
			});
			dialog.show();
		}else{
			stillgo = true;
		}
		// With less than 300 MB free, the setup waits for the dialog's "process" button.
		if(stillgo)
			setup();
	}
	private void setup() {
			// Creates an `ImageOrientator` before its static bitmap and cache methods are used
			// below.
			new ImageOrientator();
			getActivity=this;
			displayMetrics = getActivity.getResources().getDisplayMetrics();
			// Stores the maximum heap in megabytes; for example, 268435456 bytes gives 256.
			freeram = (Runtime.getRuntime().maxMemory() / 1024)/1024;
			language =Locale.getDefault().getDisplayLanguage();
		    SharedPreferences.Editor ed = getActivity.getSharedPreferences("Setting",MODE_PRIVATE).edit();
	        ed.putInt("deviceHeight",displayMetrics.heightPixels);
	        ed.putInt("deviceWidth",displayMetrics.widthPixels);
	        // `Build.VERSION.SDK` is a string and is parsed to an int before being stored.
	        ed.putInt("sdk",Integer.parseInt(Build.VERSION.SDK));
	        ed.putInt("pageHeight", 1890);
	        ed.putInt("pageWidth", 1535);
	        ed.putLong("freeram", freeram);
	        ed.putString("TARGET_BASE_PATH", getExternalFilesDir(null) + "/");
			// The values are committed before `sp` is read back, so the `getInt` calls below see
			// the current screen size.
			ed.commit();
			sp=getSharedPreferences("Setting", MODE_PRIVATE);
			vbtor = (Vibrator)getApplication().getSystemService(Context.VIBRATOR_SERVICE);
			copyAssets(this);
			// The single-argument constructor takes this activity as the gesture listener.
			gestureDetector=new GestureDetector(this);
			root  = (RelativeLayout)findViewById(R.id.root);
			// The root is sized to the full screen in pixels from the stored values.
			root.setLayoutParams(new  FrameLayout.LayoutParams(sp.getInt("deviceWidth", 0)*1,sp.getInt("deviceHeight", 0)*1));
			cover=(ImageView)findViewById(R.id.cover);
			vf=(MyViewFlipper)findViewById(R.id.viewFlipper);
			vf.setBackgroundColor(Color.TRANSPARENT);
			vf.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
			// Show the enter button on the last page, hide it on the first
			vf.setOnDisplayChagnedListener(new MyViewFlipper.OnDisplayChagnedListener() 
			{
				@Override
				public void OnDisplayChildChanging(ViewFlipper view,			int which) {
					if(vf.getDisplayedChild()==2){
						enter.startAnimation(AnimationUtils.loadAnimation(getActivity,R.anim.fade_in_smooth));
						enter.setVisibility(View.VISIBLE);
					}else if(vf.getDisplayedChild()==0){
						enter.startAnimation(AnimationUtils.loadAnimation(getActivity,R.anim.fade_out_fast));
						enter.setVisibility(View.INVISIBLE);
					}
				}
			});
			for(int flipImage : flipImages)
			{
				try{	
					imageView=new ImageView(getActivity);
					// Each image is decoded against 80% of the screen; a 1080×1920 screen gives
					// bounds of 864×1536.
					Bitmap bmImg = ImageOrientator.getBitmap(getResources(), flipImage, (sp.getInt("deviceWidth",0)*0.8),(sp.getInt("deviceHeight",0)*0.8));
					// The bitmap is cached under the resource id as a string and read back with
					// the same key. The enter button's handler uses that key to recycle it.
					ImageOrientator.addBitmapToMemoryCache(""+flipImage,bmImg);
					imageView.setImageBitmap(ImageOrientator.getBitmapFromMemCache(flipImage+""));
					imageView.setScaleType(ImageView.ScaleType.CENTER);
					vf.addView(imageView);
					vf.setBackgroundColor(Color.TRANSPARENT);
				}catch (Exception e) {
					e.printStackTrace();
				}
			} 
			enter=(RelativeLayout)findViewById(R.id.btn_enter);
			// The enter button is half the screen width and a third of that high, with a bottom
			// margin of a tenth of the screen height. A 1080×1920 screen gives a 540×180 button
			// raised 192 pixels.
			RelativeLayout.LayoutParams enterRL= new RelativeLayout.LayoutParams((int)(sp.getInt("deviceWidth",0)*0.5), (int)((sp.getInt("deviceWidth",0)*0.5)/3.0));
			enterRL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			enterRL.addRule(RelativeLayout.CENTER_HORIZONTAL);
			enterRL.setMargins(0, 0, 0, (int)(sp.getInt("deviceHeight",0)*0.1));
			enter.setLayoutParams(enterRL);
			// The button starts hidden and becomes visible only when the flipper reaches page 2.
			enter.setVisibility(View.GONE);
			enter.setBackgroundResource(R.drawable.btn_enter);
			enter.setGravity(Gravity.CENTER_HORIZONTAL);
			enter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vbtt();
					Intent in=new Intent(Act_splashscreen.this,Act_mode.class);
					startActivity(in);
					System.gc();
					finish();
					// Recycles the cached welcome bitmaps once the next activity has started. Any
					// exception, such as an entry no longer in the cache, is ignored.
					for(int flipImage : flipImages)
					{
						try{	
							ImageOrientator.getBitmapFromMemCache(flipImage+"").recycle();
						}catch (Exception e) {}
					}
				}
			});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (enter != null) {
			// Detaches the background drawable's callback, which points back to the view.
			enter.getBackground().setCallback(null);
		}
	}
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true here lets the detector keep following the gesture, so `onFling` is
		// delivered.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean flag=false;
		vf.stopFlipping();

		// This is true only when the finger moved left by more than 120 pixels, for example from x
		// 500 to 300. Rightward or shorter flings leave the page unchanged and return false.
		if(e1.getX()-e2.getX()>120) 
		{
			vf.setInAnimation(  AnimationUtils.loadAnimation(this, R.anim.push_left_in));
			vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));    
			vf.showNext();
			// After the push animation is applied for this swipe, the fade animations are restored
			// for later page changes.
			vf.setInAnimation(  AnimationUtils.loadAnimation(this, R.anim.fade_in_smooth));
			vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out_smooth));
			flag=true;
		}
		return flag;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	public void vbtt() {
		// Vibrates for 200 ms; `vbtor` is set only in `setup`.
		vbtor.vibrate(200);
	}
	@Override
	public void onPause() {
		super.onPause();
		// The current language is recorded on pause so that `onResume` can detect a change.
		language =Locale.getDefault().getDisplayLanguage();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Restart the activity when the system language changed while paused
		if(!language.equals(Locale.getDefault().getDisplayLanguage()))
		{
			// An empty value means no language was recorded yet, so no restart happens.
			if(!language.equals(""))
			{
				// The activity relaunches with its own intent, which runs `onCreate` and the
				// storage check again.
				Intent intent = getIntent();
				finish();
				startActivity(intent);
			}
		}
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Scrolls are not consumed; only flings change pages.
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public void onStop() {
		super.onStop();
	}
}
