/*
 * Runs a multi-step photobook ordering screen that swaps four fragments inside one content area
 * and looks up page-count prices from a local SQLite file. The on-screen back button and the
 * hardware back key walk the steps in reverse using currentpage (1 print order, 2 bill info, 3
 * shipping info, 4 preview). Stepping back from bill info drops the newest item, when there is
 * one, from the parallel static order lists and from the JSON array saved under "muti_order" in
 * the "Setting" preferences. Static fields hold the book settings from the starting intent and the
 * order lines, so they outlive any single instance of this activity. Every screen change begins a
 * fresh FragmentTransaction in ft, hides all four fragments, shows one and commits.
 */
package net.bralerio.ksdphotobook.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.element.AutoResizeTextView_Title;
import net.bralerio.ksdphotobook.fragment.Frg_order_info;
import net.bralerio.ksdphotobook.fragment.Frg_order_print;
import net.bralerio.ksdphotobook.fragment.Frg_order_shipinfo;
import net.bralerio.ksdphotobook.fragment.Frg_order_view;

import org.json.JSONArray;
import org.json.JSONObject;

import tools.ImageOrientator;

/**
 * The price lookups read the database opened at the end of onCreate, so they must not run before
 * onCreate has finished.
 */
public class Act_order extends FragmentActivity {
	/**
	 * HKD and USD are the two values MoneyC takes; onCreate picks one from the title text.
	 */
	public static int HKD = 1;
	public static int USD = 2;
	public static int MoneyC = USD;
	/**
	 * Filled from the "sofOrhard" intent extra in onCreate; the initial 1 only holds until then.
	 */
	public static int sofOrhard = 1;
	/**
	 * Chooses where back from the preview step goes: 0 returns to bill info, any other value to
	 * the kept shipping-info fragment.
	 */
	public static int isship = 0;
	/**
	 * The lists from item_name to sub_total are parallel: index i in each one describes the same
	 * order item, so back navigation removes the last entry from all nine together.
	 */
	public static ArrayList<String> item_name = new ArrayList<String>();
	public static ArrayList<String> item_price = new ArrayList<String>();
	public static ArrayList<String> item_page = new ArrayList<String>();
	public static ArrayList<String> extra_name = new ArrayList<String>();
	public static ArrayList<String> extra_price = new ArrayList<String>();
	public static ArrayList<String> qty = new ArrayList<String>();
	public static ArrayList<String> discount_name = new ArrayList<String>();
	public static ArrayList<String> discount_price = new ArrayList<String>();
	public static ArrayList<String> sub_total = new ArrayList<String>();
	/**
	 * Set from the "pdf" intent extra; the page fields below come from the "pagesize",
	 * "lespagesize", "isold" and "pagestype" extras.
	 */
	public static String currentFolderPath;
	static String path;
	public static int pagestype;
	public static int pagesize;
	public static int lespagesize;
	public static boolean isold;
	LinearLayout content;
	/**
	 * Step now shown: 1 print order, 2 bill info, 3 shipping info, 4 preview; the show methods set
	 * it and both back handlers branch on it.
	 */
	int currentpage;
	AutoResizeTextView_Title title;
	/**
	 * Static handle on the "Setting" preferences, assigned in onCreate and read when the saved
	 * "muti_order" array is rebuilt.
	 */
	public static SharedPreferences sp;
	SQLiteDatabase db;
	String dbName = "PriceList.db";
	/**
	 * Taken when the activity object is built, so it can start the field transaction on the next
	 * line.
	 */
	private final FragmentManager fm = getSupportFragmentManager();
	/**
	 * Each show method replaces this with a new transaction, and hideAllFragment queues its hide
	 * steps on whichever transaction it holds at the time.
	 */
	private FragmentTransaction ft = fm.beginTransaction();
	/**
	 * Display language seen at the last onCreate or onPause; an empty string makes onResume skip
	 * its language check.
	 */
	String language = "";
	private long lastBackPressTime = 0;

	/**
	 * Installed as the default handler for every thread in onCreate: it prints the stack trace,
	 * starts the app's launch activity with the task cleared and then ends the process.
	 */
	private final Thread.UncaughtExceptionHandler onRuntimeError = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			ex.printStackTrace();
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			// Clearing the task makes the restarted launch activity come up without the screens
			// that were open before the crash.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			System.gc();
			// Ending the process drops all static state, including the order lists, so the
			// relaunched app starts empty.
			System.exit(0);
		}
	};

	/**
	 * Copies only the object entries of a JSON array, in order; for [{a:1}, "x", {b:2}] the result
	 * holds the two objects.
	 */
	public static List<JSONObject> asList(JSONArray ja) {
	    int len = ja.length();
	    ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
	    for (int i = 0; i < len; i++) {
	       // optJSONObject gives null for an entry that is not an object, which is how such
	       // entries are left out.
	       final JSONObject obj = ja.optJSONObject(i);
	       if (obj != null) {
	            result.add(obj);
	       }
	    }
	    return result; 
	}
	/**
	 * Builds a new array from the object entries of from with the one at idx taken out; with three
	 * objects and idx 1, the result holds the first and third.
	 */
	public static JSONArray remove(final int idx, final JSONArray from) {
	    final List<JSONObject> objs = asList(from);
	    try {
	    	// An index outside the list is ignored, so the call still returns a copy of the object
	    	// entries with none removed.
	    	objs .remove(idx);
	    }catch(Exception e){
	    	
	    }
	    
	    // A new JSONArray is built from the list, leaving from as it was.
	    final JSONArray ja = new JSONArray();
	    for (final JSONObject obj : objs) {
	        ja.put(obj);
	    }

	    return ja;
	}
	/**
	 * Opens the price database from the app's external files directory.
	 */
	private void openDB() {
		String path = getExternalFilesDir(null) + "/" + dbName;
		// OPEN_READWRITE without a create flag makes this call fail when the file is not already
		// there.
		db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
	
		
	}


	/**
	 * Only queues hide steps on ft; callers must have begun a transaction first and must commit it
	 * afterwards.
	 */
	private void hideAllFragment() {
		ft.hide(op);
		ft.hide(ow);
		ft.hide(ov);
		ft.hide(os);
	}
	/**
	 * The four step fragments; showop, showos(0) and showov swap in new instances, while showow
	 * and showos(1) reuse the existing ones.
	 */
	Frg_order_print op = new Frg_order_print();
	Frg_order_shipinfo os = new Frg_order_shipinfo();
	Frg_order_view ov = new Frg_order_view();
	Frg_order_info ow = new Frg_order_info();


	/**
	 * Queries every row of the 185 HKD table, steps the cursor from first to past the last row and
	 * closes it.
	 */
	void LBRead() {
		Cursor cursor = db.rawQuery(
				"SELECT _LID, _PPAGE, _HKDH,_HKDHSP,_HKDS,_HKDSSP,_HKDSUS,_HKDSSPUS FROM "
						+ price185Table, null);

		if (cursor != null) {
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body does not run.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				cursor.moveToNext();
			}
			// Registering and at once unregistering the cursor leaves closing it to the explicit
			// close below.
			startManagingCursor(cursor);
			if (cursor != null) {
				stopManagingCursor(cursor);
				cursor.close();
			}
		}

		

	}
	/**
	 * Does the same walk as LBRead over the 130 HKD table.
	 */
	void LDBRead() {
		Cursor cursor = db.rawQuery(
				"SELECT _LID, _PPAGE, _HKDH,_HKDHSP,_HKDS,_HKDSSP,_HKDSUS,_HKDSSPUS FROM "
						+ price130Table, null);

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				cursor.moveToNext();
			}
			startManagingCursor(cursor);
			if (cursor != null) {
				stopManagingCursor(cursor);
				cursor.close();
			}
		}

		

	}
	/**
	 * Each row starts with a page count from 24 to 80 in steps of 2, 29 rows in all, followed by
	 * six price strings with currency prefixes; the second column rises US$0.80 per two pages,
	 * from US$13.50 at 24 to US$35.90 at 80.
	 */
	String[][] price130_overseaarray = {
			 { "24"  ,"US$13.50", "US$8.50", "US$9.90" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "26"  ,"US$14.30", "US$8.50", "US$10.70" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "28"  ,"US$15.10", "US$8.50", "US$11.50" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "30"  ,"US$15.90", "US$8.50", "US$12.30" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "32"  ,"US$16.70", "US$8.50", "US$13.10" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "34"  ,"US$17.50", "US$8.50", "US$13.90" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "36"  ,"US$18.30", "US$8.50", "US$14.70" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "38"  ,"US$19.10", "US$8.50", "US$15.50" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "40"  ,"US$19.90", "US$8.50", "US$16.30" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "42"  ,"US$20.70", "US$8.50", "US$17.10" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "44"  ,"US$21.50", "US$8.50", "US$17.90" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "46"  ,"US$22.30", "US$8.50", "US$18.70" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "48"  ,"US$23.10", "US$8.50", "US$19.50" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "50"  ,"US$23.90", "US$8.50", "US$20.30" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "52"  ,"US$24.70", "US$8.50", "US$21.10" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "54"  ,"US$25.50", "US$8.50", "US$21.90" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "56"  ,"US$26.30", "US$8.50", "US$22.70" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "58"  ,"US$27.10", "US$8.50", "US$23.50" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "60"  ,"US$27.90", "US$8.50", "US$24.30" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "62"  ,"US$28.70", "US$8.50", "US$25.10" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "64"  ,"US$29.50", "US$8.50", "US$25.90" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "66"  ,"US$30.30", "US$8.50", "US$26.70" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "68"  ,"US$31.10", "US$8.50", "US$27.50" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "70"  ,"US$31.90", "US$8.50", "US$28.30" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "72"  ,"US$32.70", "US$8.50", "US$29.10" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "74"  ,"US$33.50", "US$8.50", "US$29.90" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "76"  ,"US$34.30", "US$8.50", "US$30.70" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "78"  ,"US$35.10", "US$8.50", "US$31.50" , "US$6.50", "HK$55.50", "HK$45.50" },
			 { "80"  ,"US$35.90", "US$8.50", "US$32.30" , "US$6.50", "HK$55.50", "HK$45.50" },
	};
	/**
	 * Same row layout; the second column rises HK$6.00 per two pages, so 40 pages is 108 + 8 × 6 =
	 * HK$156.00.
	 */
	String[][] price130array = {
			 { "24"  ,"HK$108.00", "HK$25.00", "HK$68.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "26"  ,"HK$114.00", "HK$25.00", "HK$74.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "28"  ,"HK$120.00", "HK$25.00", "HK$80.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "30"  ,"HK$126.00", "HK$25.00", "HK$86.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "32"  ,"HK$132.00", "HK$25.00", "HK$92.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "34"  ,"HK$138.00", "HK$25.00", "HK$98.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "36"  ,"HK$144.00", "HK$25.00", "HK$104.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "38"  ,"HK$150.00", "HK$25.00", "HK$110.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "40"  ,"HK$156.00", "HK$25.00", "HK$116.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "42"  ,"HK$162.00", "HK$25.00", "HK$122.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "44"  ,"HK$168.00", "HK$25.00", "HK$128.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "46"  ,"HK$174.00", "HK$25.00", "HK$134.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "48"  ,"HK$180.00", "HK$25.00", "HK$140.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "50"  ,"HK$186.00", "HK$25.00", "HK$146.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "52"  ,"HK$192.00", "HK$25.00", "HK$152.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "54"  ,"HK$198.00", "HK$25.00", "HK$158.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "56"  ,"HK$204.00", "HK$25.00", "HK$164.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "58"  ,"HK$210.00", "HK$25.00", "HK$170.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "60"  ,"HK$216.00", "HK$25.00", "HK$176.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "62"  ,"HK$222.00", "HK$25.00", "HK$182.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "64"  ,"HK$228.00", "HK$25.00", "HK$188.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "66"  ,"HK$234.00", "HK$25.00", "HK$194.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "68"  ,"HK$240.00", "HK$25.00", "HK$200.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "70"  ,"HK$246.00", "HK$25.00", "HK$206.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "72"  ,"HK$252.00", "HK$25.00", "HK$212.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "74"  ,"HK$258.00", "HK$25.00", "HK$218.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "76"  ,"HK$264.00", "HK$25.00", "HK$224.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "78"  ,"HK$270.00", "HK$25.00", "HK$230.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "80"  ,"HK$276.00", "HK$25.00", "HK$236.00" , "HK$19.00", "US$3.50", "US$2.70" },
	};
	/**
	 * Names of the tables holding the 130 prices; they are joined into the SQL text of the
	 * queries.
	 */
	String price130Table = "Price130Table";
	String price130Table_oversea = "Price130OverseaTable";
	/**
	 * Same row layout; the second column rises US$1.00 per two pages, from US$16.80 at 24 to
	 * US$44.80 at 80.
	 */
	String[][] price185_overseaarray = {
			 { "24"  ,"US$16.80", "US$12.50" , "US$10.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "26"  ,"US$17.80", "US$12.50" , "US$11.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "28"  ,"US$18.80", "US$12.50" , "US$12.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "30"  ,"US$19.80", "US$12.50" , "US$13.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "32"  ,"US$20.80", "US$12.50" , "US$14.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "34"  ,"US$21.80", "US$12.50" , "US$15.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "36"  ,"US$22.80", "US$12.50" , "US$16.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "38"  ,"US$23.80", "US$12.50" , "US$17.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "40"  ,"US$24.80", "US$12.50" , "US$18.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "42"  ,"US$25.80", "US$12.50" , "US$19.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "44"  ,"US$26.80", "US$12.50" , "US$20.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "46"  ,"US$27.80", "US$12.50" , "US$21.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "48"  ,"US$28.80", "US$12.50" , "US$22.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "50"  ,"US$29.80", "US$12.50" , "US$23.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "52"  ,"US$30.80", "US$12.50" , "US$24.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "54"  ,"US$31.80", "US$12.50" , "US$25.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "56"  ,"US$32.80", "US$12.50" , "US$26.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "58"  ,"US$33.80", "US$12.50" , "US$27.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "60"  ,"US$34.80", "US$12.50" , "US$28.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "62"  ,"US$35.80", "US$12.50" , "US$29.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "64"  ,"US$36.80", "US$12.50" , "US$30.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "66"  ,"US$37.80", "US$12.50" , "US$31.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "68"  ,"US$38.80", "US$12.50" , "US$32.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "70"  ,"US$39.80", "US$12.50" , "US$33.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "72"  ,"US$40.80", "US$12.50" , "US$34.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "74"  ,"US$41.80", "US$12.50" , "US$35.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "76"  ,"US$42.80", "US$12.50" , "US$36.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "78"  ,"US$43.80", "US$12.50" , "US$37.80","US$8.00", "HK$80.50", "HK$50.50"   },
			 { "80"  ,"US$44.80", "US$12.50" , "US$38.80","US$8.00", "HK$80.50", "HK$50.50"   },
	};
	/**
	 * Same row layout; the second column rises HK$7.00 per two pages, so 40 pages is 128 + 8 × 7 =
	 * HK$184.00.
	 */
	String[][] price185array = {
			 { "24"  ,"HK$128.00", "HK$25.00", "HK$78.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "26"  ,"HK$135.00", "HK$25.00", "HK$85.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "28"  ,"HK$142.00", "HK$25.00", "HK$92.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "30"  ,"HK$149.00", "HK$25.00", "HK$99.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "32"  ,"HK$156.00", "HK$25.00", "HK$106.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "34"  ,"HK$163.00", "HK$25.00", "HK$113.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "36"  ,"HK$170.00", "HK$25.00", "HK$120.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "38"  ,"HK$177.00", "HK$25.00", "HK$127.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "40"  ,"HK$184.00", "HK$25.00", "HK$134.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "42"  ,"HK$191.00", "HK$25.00", "HK$141.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "44"  ,"HK$198.00", "HK$25.00", "HK$148.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "46"  ,"HK$205.00", "HK$25.00", "HK$155.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "48"  ,"HK$212.00", "HK$25.00", "HK$162.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "50"  ,"HK$219.00", "HK$25.00", "HK$169.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "52"  ,"HK$226.00", "HK$25.00", "HK$176.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "54"  ,"HK$233.00", "HK$25.00", "HK$183.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "56"  ,"HK$240.00", "HK$25.00", "HK$190.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "58"  ,"HK$247.00", "HK$25.00", "HK$197.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "60"  ,"HK$254.00", "HK$25.00", "HK$204.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "62"  ,"HK$261.00", "HK$25.00", "HK$211.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "64"  ,"HK$268.00", "HK$25.00", "HK$218.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "66"  ,"HK$275.00", "HK$25.00", "HK$225.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "68"  ,"HK$282.00", "HK$25.00", "HK$232.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "70"  ,"HK$289.00", "HK$25.00", "HK$239.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "72"  ,"HK$296.00", "HK$25.00", "HK$246.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "74"  ,"HK$303.00", "HK$25.00", "HK$253.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "76"  ,"HK$310.00", "HK$25.00", "HK$260.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "78"  ,"HK$317.00", "HK$25.00", "HK$267.00" , "HK$19.00", "US$3.50", "US$2.70" },
			 { "80"  ,"HK$324.00", "HK$25.00", "HK$274.00" , "HK$19.00", "US$3.50", "US$2.70" },
	};
	String price185Table = "Price185Table";
	String price185Table_oversea = "Price185OverseaTable";

	/**
	 * Does the same walk as LBRead over the 185 USD table.
	 */
	void oLBRead() {
		Cursor cursor = db.rawQuery(
				"SELECT _LID, _PPAGE,_USDH,_USDHSP,_USDS,_USDSSP,_USDSHK,_USDSSPHK FROM "
						+ price185Table_oversea, null);

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				cursor.moveToNext();
			}
			startManagingCursor(cursor);
			if (cursor != null) {
				stopManagingCursor(cursor);
				cursor.close();
			}
		}

		

	}
	/**
	 * Does the same walk as LBRead over the 130 USD table.
	 */
	void oLDBRead() {
		Cursor cursor = db.rawQuery(
				"SELECT _LID, _PPAGE,_USDH,_USDHSP,_USDS,_USDSSP,_USDSHK,_USDSSPHK FROM "
						+ price130Table_oversea, null);

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				cursor.moveToNext();
			}
			startManagingCursor(cursor);
			if (cursor != null) {
				stopManagingCursor(cursor);
				cursor.close();
			}
		}

		

	}
	/**
	 * Returns column where of the 185 USD row whose _PPAGE equals fromcode, counting _PPAGE as
	 * column 0, so myLBosRead(40, 1) gives that row's _USDH; with no matching row it returns "".
	 */
	public String myLBosRead(int fromcode, int where) {
		String p = "";
		Cursor

		cursor = db.rawQuery(
				"SELECT _PPAGE,  _USDH,_USDHSP,_USDS,_USDSSP,_USDSHK,_USDSSPHK FROM "
						+ price185Table_oversea + " WHERE _PPAGE=" + fromcode,
				null);
		// When several rows match, each one overwrites p, so the last match wins.
		if (cursor != null) {

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// where must be between 0 and 6, the seven columns in the select list.
				p = cursor.getString(where);
				cursor.moveToNext();
			}

			startManagingCursor(cursor);
			if (cursor != null) {
				stopManagingCursor(cursor);
				cursor.close();
			}
		}
		return p;
	}
	/**
	 * Same lookup as myLBosRead against the 185 HKD table, where column 1 is _HKDH.
	 */
	public String myLBRead(int fromcode, int where) {
		String p = "";
		Cursor

		cursor = db.rawQuery(
				"SELECT _PPAGE, _HKDH,_HKDHSP,_HKDS,_HKDSSP ,_HKDSUS,_HKDSSPUS  FROM "
						+ price185Table + " WHERE _PPAGE=" + fromcode,
				null);
		if (cursor != null) {

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				p = cursor.getString(where);
				cursor.moveToNext();
			}

			startManagingCursor(cursor);
			if (cursor != null) {
				stopManagingCursor(cursor);
				cursor.close();
			}
		}
		return p;
	}
	/**
	 * Same lookup as myLBosRead against the 130 USD table.
	 */
	public String myLDBosRead(int fromcode, int where) {
		String p = "";
		Cursor

		cursor = db.rawQuery(
				"SELECT _PPAGE, _USDH,_USDHSP,_USDS,_USDSSP,_USDSHK,_USDSSPHK  FROM "
						+ price130Table_oversea + " WHERE _PPAGE=" + fromcode,
				null);
		if (cursor != null) {

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				p = cursor.getString(where);
				cursor.moveToNext();
			}

			startManagingCursor(cursor);
			if (cursor != null) {
				stopManagingCursor(cursor);
				cursor.close();
			}
		}
		return p;
	}
	/**
	 * Same lookup as myLBosRead against the 130 HKD table.
	 */
	public String myLDBRead(int fromcode, int where) {
		String p = "";
		Cursor

		cursor = db.rawQuery(
				"SELECT _PPAGE, _HKDH,_HKDHSP,_HKDS,_HKDSSP,_HKDSUS,_HKDSSPUS  FROM "
						+ price130Table + " WHERE _PPAGE=" + fromcode,
				null);
		if (cursor != null) {

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				p = cursor.getString(where);
				cursor.moveToNext();
			}

			startManagingCursor(cursor);
			if (cursor != null) {
				stopManagingCursor(cursor);
				cursor.close();
			}
		}
		return p;
	}
	/**
	 * Hardware back follows the same steps as the on-screen back button, and page 5 swallows the
	 * key; only a currentpage outside 1 to 5 falls through to the default handling.
	 */
	@Override
	public void onBackPressed() {
		if (lastBackPressTime < System.currentTimeMillis() - 100) {
			// On the print-order step back leaves the ordering screen.
			if (currentpage == 1) {
				System.gc();
				finish();
			} else if (currentpage == 2) {
				// Leaving bill info for print order drops the item added last, both in memory and
				// in the saved array.
				showop();
				// Each of the nine lists must have at least as many entries as item_name, or
				// removing size() - 1 would throw.
				if (item_name.size() > 0){
					item_name.remove(item_name.size()-1);
					item_page.remove(item_page.size()-1);
					qty.remove(qty.size()-1);
					item_price.remove(item_price.size()-1);
					extra_name.remove(extra_name.size()-1);
					extra_price.remove(extra_price.size()-1);
					discount_name.remove(discount_name.size()-1);
					discount_price.remove(discount_price.size()-1);
					sub_total.remove(sub_total.size()-1);
					SharedPreferences.Editor ed = getSharedPreferences("Setting", MODE_PRIVATE).edit();
					JSONArray jaa;
					try{
						// A missing or unparsable saved value falls back to an empty array, so the
						// write below stores "[]".
						jaa =new JSONArray(sp.getString("muti_order", ""));
					}catch(Exception e){
						jaa = new JSONArray();
					}
					// item_name.size() is read after the removal, so with three items it is now 2
					// and the third saved object is the one dropped, keeping the saved array in
					// line with the lists.
					ed.putString("muti_order", remove(item_name.size(),jaa).toString());
					ed.commit();
				}}
			 else if (currentpage == 3) {
				showow();
			} else if (currentpage == 4) {
				// From the preview step, back goes to bill info when isship is 0 and otherwise
				// reshows the kept shipping-info fragment.
				if(isship==0)
				showow();
				else{
					showos(1);
				}
			} else if (currentpage == 5) {

			} else {

				super.onBackPressed();
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The intent must carry extras, since every getExtras() call below reads from it directly.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order);
		// From here on, an uncaught exception on any thread relaunches the app instead of showing
		// the system crash dialog.
		Thread.setDefaultUncaughtExceptionHandler(onRuntimeError);
		sp = getSharedPreferences("Setting", MODE_PRIVATE);
		language = Locale.getDefault().getDisplayLanguage();
		currentFolderPath = getIntent().getExtras().getString("pdf");
		pagesize = getIntent().getExtras().getInt("pagesize");
		lespagesize = getIntent().getExtras().getInt("lespagesize");
		isold = getIntent().getExtras().getBoolean("isold");
		sofOrhard = getIntent().getExtras().getInt("sofOrhard");
		pagestype = getIntent().getExtras().getInt("pagestype");
		ImageButton info = (ImageButton) findViewById(R.id.info);
		info.setBackgroundDrawable(ImageOrientator.getDrawable(
				getResources(), R.drawable.info));
		// Opens the info screen on top of this one; the order steps stay as they are.
		info.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View view) {

				Intent in = new Intent(Act_order.this, Act_info.class);
				startActivity(in);

			}
		});
		RelativeLayout topbar = (RelativeLayout) findViewById(R.id.topbar);
		topbar.setBackgroundDrawable(ImageOrientator.getDrawable(
				getResources(), R.drawable.topbar));
		RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
		root.setBackgroundDrawable(ImageOrientator.getDrawable(getResources(),
				R.drawable.bg_wood));
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setBackgroundDrawable(ImageOrientator.getDrawable(
				getResources(), R.drawable.back_btn));
		
		// Same step rules as onBackPressed, except that a currentpage outside 1 to 5 does nothing
		// here.
		back.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View view) {
				if (currentpage == 1) {

					System.gc();
					finish();
				} else if (currentpage == 2) {
					showop();
					// Same paired removal as in onBackPressed: the last entry of each list, then
					// the saved object at the new item_name size.
					if (item_name.size() > 0){
					item_name.remove(item_name.size()-1);
					item_page.remove(item_page.size()-1);
					qty.remove(qty.size()-1);
					item_price.remove(item_price.size()-1);
					extra_name.remove(extra_name.size()-1);
					extra_price.remove(extra_price.size()-1);
					discount_name.remove(discount_name.size()-1);
					discount_price.remove(discount_price.size()-1);
					sub_total.remove(sub_total.size()-1);
					SharedPreferences.Editor ed = getSharedPreferences("Setting", MODE_PRIVATE).edit();
					JSONArray jaa;
					try{
						jaa =new JSONArray(sp.getString("muti_order", ""));
					}catch(Exception e){
						jaa = new JSONArray();
					}
					// The index is the list size after removal, which points at the saved object
					// for the dropped item.
					ed.putString("muti_order", remove(item_name.size(),jaa).toString());
					ed.commit();
				
				}
				} else if (currentpage == 3) {
					showow();
				} else if (currentpage == 4) {
					if(isship==0)
					showow();
					else{
						showos(1);
					}
				} else if (currentpage == 5) {

				}

			}
		});

		title = (AutoResizeTextView_Title) findViewById(R.id.title);
		title.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
		title.setTextColor(Color.parseColor("#794e2c"));
		title.setTextSize(Act_splashscreen.setTextSize(this, 11));
		// Adds all four fragments at once and hides them before the single commit, so the first
		// show method only has to show one.
		ft = fm.beginTransaction();
		ft.add(R.id.content, op);

		ft.add(R.id.content, ow);
		ft.add(R.id.content, ov);
		ft.add(R.id.content, os);
		// hideAllFragment works on this transaction, which has to be begun above before it runs.
		hideAllFragment();
		ft.commit();
		// Sets the title text and currentpage to 1, both of which the currency choice and back
		// handling below rely on.
		showop();
		
		// The title now holds the localized print-order string, so the currency follows the
		// display language: HKD when it matches this fixed text, USD otherwise.
		if (title.getText().toString().equals("訂購單")) {
			MoneyC = HKD;

		} else {
			MoneyC = USD;
		}
		// Opened last, so any failure here comes after the fragments and currency are set up.
		openDB();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stores the language in use when the screen goes to the background, for onResume to
		// compare against.
		language = Locale.getDefault().getDisplayLanguage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The price database opened in onCreate is closed with the screen.
		db.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first onResume after onCreate sees the same language, so only a change made while
		// the screen was paused triggers the restart.
		if (!language.equals(Locale.getDefault().getDisplayLanguage())
				&& !language.equals("")) {
			// Restart the activity when the display language has changed
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
	}

	/**
	 * Shows the print-order step as a new fragment, so nothing entered before is kept.
	 */
	public void showop() {
		title.setText(getString(R.string.title_printOrder));
		ft = fm.beginTransaction();
		// The old instance is taken out in the same transaction that adds its replacement, so only
		// one print-order fragment is attached.
		ft.remove(op);
		op = new Frg_order_print();
		ft.add(R.id.content, op);
		hideAllFragment();

		ft.show(op);
		// Set before commit, so back handling sees the new step right after this call returns.
		currentpage = 1;
		ft.commit();

	}

	/**
	 * Mode 0 shows a new shipping-info fragment; mode 1 shows the existing one with its state
	 * kept; any other mode changes only the title.
	 */
	public void showos(int mode) {
		title.setText(getString(R.string.title_shipinfo));
		if (mode == 0) {
			ft = fm.beginTransaction();
			ft.remove(os);
			os = new Frg_order_shipinfo();
			ft.add(R.id.content, os);
			hideAllFragment();

			ft.show(os);
			currentpage = 3;
			ft.commit();
		} else if (mode == 1) {
			// Used when going back from the preview step, so shipping details already entered stay
			// in place.
			ft = fm.beginTransaction();
			hideAllFragment();

			ft.show(os);
			currentpage = 3;
			ft.commit();
		}

	}

	/**
	 * Shows the preview step as a new fragment and sets currentpage to 4.
	 */
	public void showov() {
		title.setText(getString(R.string.title_previewOrder));
		ft = fm.beginTransaction();
		ft.remove(ov);
		ov = new Frg_order_view();
		ft.add(R.id.content, ov);

		hideAllFragment();
		ft.show(ov);
		currentpage = 4;
		ft.commit();

	}

	/**
	 * Reuses the existing bill-info fragment instead of creating one, so going back from shipping
	 * or preview keeps what was entered there.
	 */
	public void showow() {
		title.setText(getString(R.string.title_billinfo));
		ft = fm.beginTransaction();
		hideAllFragment();
		ft.show(ow);
		currentpage = 2;
		ft.commit();

	}

}
