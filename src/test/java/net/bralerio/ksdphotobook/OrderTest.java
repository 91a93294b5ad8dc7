/*
 * Tests Act_order, the print-order screen reached from the preview, under Robolectric with native
 * graphics. It checks prices by size, binding, pages and quantity, and the steps from order to
 * bill info, ship info, order preview and upload. It also checks the cart and library that are
 * saved in the Setting preferences. The screen swaps fragment pages inside R.id.content, so view
 * finds most ids in the visible page; title and info live on the activity itself. Act_order keeps
 * static fields (sofOrhard, isship, item_name, currentFolderPath) that the tests read directly.
 */
package net.bralerio.ksdphotobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;


import net.bralerio.ksdphotobook.activity.Act_info;
import net.bralerio.ksdphotobook.activity.Act_order;
import net.bralerio.ksdphotobook.activity.Act_upload;
import net.bralerio.ksdphotobook.fragment.Frg_order_view;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderTest {
	/**
	 * Size strings as the app formats them; open maps S130 to 130 and any other string to 185.
	 */
	static final String S130 = "130mm x 160mm", S185 = "185mm x 240mm";

	/** Act_order for a book of the given size and pages, hardcover (2) or softcover (1), as Act_preview's ok opens it. */
	public static Act_order open(String size, int pages, int sofOrhard) throws Exception {
		return PreviewTest.toOrder(size.equals(S130) ? 130 : 185, pages, sofOrhard);
	}

	/** From the print order: next, billing address (Ada, in Canada), for isship 1 a shipping address (Bo, in Hong Kong), preview, confirm: Act_upload. */
	public static Act_upload toUpload(Act_order a, int isship) throws Exception {
		// The first next opens a confirm dialog, so it needs confirm; the later nexts are plain
		// clicks.
		confirm(a, R.id.next);
		fill(a, "Ada", "Canada");
		if (isship == 1) {
			// rb2 asks for a separate shipping address, which adds a next and a second address
			// form.
			click(a, R.id.rb2);
			click(a, R.id.next);
			fill(a, "Bo", "Hong Kong SAR China");
		}
		// The first of these two nexts goes to the order preview, the second to upload.
		click(a, R.id.next);
		click(a, R.id.next);
		return Device.follow();
	}

	/** Save and its OK: the book goes to the cart and the library, the app relaunches and exits; the relaunch intent. */
	static Intent save(Act_order a) {
		click(a, R.id.save);
		// Save opens a dialog whose OK ends the process, so the click goes through exits; the
		// relaunch intent is read afterwards.
		exits(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
		return Device.next();
	}

	/** Clicks a view whose job ends the process, with System.exit stopped by a security manager. */
	static void exits(View v) {
		SecurityManager old = System.getSecurityManager();
		// checkExit throws, so System.exit comes back to the test as a SecurityException;
		// checkPermission allows everything else, including restoring the old manager.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
			@Override public void checkPermission(java.security.Permission p) {}
		});
		try {
			v.performClick();
			// Reached only if the click returned normally, meaning no exit was attempted.
			fail("the process did not end");
		} catch (SecurityException exit) {
		} finally {
			// Restoring the previous manager keeps later tests from running under the exit trap.
			System.setSecurityManager(old);
		}
	}

	@Test
	public void printOrder() throws Exception {
		Act_order a = open(S130, 24, 2);
		assertEquals("130mm x 160mm Hardcover, 24 pages", text(a, R.id.textView3));
		assertPrices(a, "US$ 13.5", "US$ 0.0", "USD$13.5");
		// Switching to softcover lowers the base price from 13.5 to 9.9 and sets the static
		// sofOrhard to 1.
		click(a, R.id.chosesoft);
		assertEquals(1, Act_order.sofOrhard);
		assertEquals("130mm x 160mm Softcover, 24 pages", text(a, R.id.textView3));
		assertPrices(a, "US$ 9.9", "US$ 0.0", "USD$9.9");
		click(a, R.id.info);
		assertEquals(Act_info.class.getName(), Device.next().getComponent().getClassName());

		a = open(S130, 26, 1);
		// 26 pages is 24 plus 2 extra; 9.9 base plus 0.8 for the extras gives 10.7, and hardcover
		// keeps the extra: 13.5 + 0.8 = 14.3.
		assertEquals("Extra 2 pages", text(a, R.id.textView5));
		assertPrices(a, "US$ 9.9", "US$ 0.8", "USD$10.7");
		click(a, R.id.chosehard);
		assertEquals(2, Act_order.sofOrhard);
		assertPrices(a, "US$ 13.5", "US$ 0.8", "USD$14.3");
	}

	@Test
	@Config(qualifiers = "zh")
	public void hongKongDollarsInChinese() throws Exception {
		Act_order a = open(S185, 26, 2);
		assertEquals("訂購單", text(a, R.id.title));
		// Under zh a 185 hardcover of 26 pages is priced in HK$: 128.0 + 7.0 = 135.0.
		assertPrices(a, "HK$ 128.0", "HK$ 7.0", "HKD$135.0");
	}

	@Test
	public void quantityDiscount() throws Exception {
		Act_order a = open(S130, 26, 2);
		click(a, R.id.add);
		click(a, R.id.add);
		assertEquals("3", text(a, R.id.quantity));
		assertEquals("With 5% discount", text(a, R.id.textView7));
		assertEquals("-US$2.1", text(a, R.id.textView8)); // (40.5 + 2.4) × 5 %
		// Three copies: base 13.5 × 3 = 40.5 and extras 0.8 × 3 = 2.4; the subtotal is 42.9 less
		// the 2.1 discount, which is 40.8.
		assertPrices(a, "US$ 40.5", "US$ 2.4", "USD$40.8");
		// Three presses from 3 reach 1, so the quantity stops at 1, and at 1 the discount bar is
		// hidden.
		for (int i = 0; i < 3; i++) click(a, R.id.min);
		assertEquals("1", text(a, R.id.quantity));
		assertEquals(View.GONE, a.findViewById(R.id.discountbar).getVisibility());
	}

	@Test
	public void nextToBillShipAndPreview() throws Exception {
		Act_order a = open(S130, 24, 2);
		confirm(a, R.id.next);
		assertEquals("Bill Info", text(a, R.id.title));
		fill(a, "Ann", "Hong Kong SAR China");
		click(a, R.id.rb2);
		click(a, R.id.next);
		// rb2 and next set the static isship to 1 and open Ship Info.
		assertEquals(1, Act_order.isship);
		assertEquals("Ship Info", text(a, R.id.title));
		fill(a, "Bob", "United Kingdom");
		click(a, R.id.next);
		assertEquals("Preview Order", text(a, R.id.title));
		assertTrue(web(a, R.id.textView2).contains("130mm x 160mm Hardcover, 24 pages"));
		assertTrue(web(a, R.id.textView2).contains("USD$22.0")); // 13.5 + oversea shipping 8.5
		assertTrue(web(a, R.id.textView1).contains("Ann"));
		assertTrue(web(a, R.id.textView333).contains("Bob"));
		back(a);
		assertEquals("Ship Info", text(a, R.id.title));
		back(a);
		assertEquals("Bill Info", text(a, R.id.title));
		// rb1 ships to the billing address, so next skips Ship Info and the preview shows the
		// billing name as recipient.
		click(a, R.id.rb1);
		click(a, R.id.next);
		assertTrue(web(a, R.id.textView333).contains("Ann"));
		// With a Hong Kong billing address shipping is 3.5, so the total is 13.5 + 3.5.
		assertTrue(web(a, R.id.textView2).contains("USD$17.0")); // local delivery in Hong Kong: 3.5
		click(a, R.id.next);
		Intent up = Device.next();
		assertEquals(Act_upload.class.getName(), up.getComponent().getClassName());
		// The upload screen gets totals as strings, the currency code as moneyc and per-book
		// shipping in tempshiparray.
		assertEquals("17.0", up.getStringExtra("total"));
		assertEquals("3.5", up.getStringExtra("shiptotal"));
		assertEquals(Act_order.USD, up.getIntExtra("moneyc", 0));
		assertEquals(3.5, up.getDoubleArrayExtra("tempshiparray")[0], 0);
	}

	@Test
	public void emptyFieldStopsAndBackTakesTheBookOut() throws Exception {
		Act_order a = open(S130, 24, 2);
		confirm(a, R.id.next);
		// Confirming the first next already writes the book into muti_order.
		assertEquals(1, orders().length());
		fill(a, "Ann", "Hong Kong SAR China");
		((EditText) page(a).findViewById(R.id.editText8)).setText(" ");
		click(a, R.id.next);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.missinfo), ShadowToast.getTextOfLatestToast());
		assertEquals("Bill Info", text(a, R.id.title));
		// Back from Bill Info takes the book out of muti_order and item_name again.
		back(a);
		assertEquals("Print Order", text(a, R.id.title));
		assertEquals(0, orders().length());
		assertEquals(0, Act_order.item_name.size());
	}

	@Test
	public void saveThenDeleteOneOfTwoBooks() throws Exception {
		Act_order a = open(S130, 24, 2);
		// The folder is captured before save, because opening the next book replaces the static
		// currentFolderPath.
		String first = Act_order.currentFolderPath;
		Intent relaunch = save(a);
		// Save puts the book first in both muti_order and library, and the relaunch targets the
		// package's launch activity.
		assertEquals(first, orders().getJSONObject(0).getString("folder"));
		assertEquals(first, new JSONArray(prefs().getString("library", null)).getJSONObject(0).getString("folder"));
		assertEquals(a.getPackageManager().getLaunchIntentForPackage(a.getPackageName()).getComponent(), relaunch.getComponent());

		a = open(S130, 26, 1);
		confirm(a, R.id.next);
		fill(a, "Ann", "Hong Kong SAR China");
		click(a, R.id.next);
		// With one book already saved, the preview lists a second one with a Delete link.
		assertTrue(web(a, R.id.textView2).contains("Book 2"));
		assertTrue(web(a, R.id.textView2).contains("Delete"));
		// The WebView's JavaScript bridge is registered under the name android; the test calls
		// deleteBook on it as the page would.
		Frg_order_view.JavaScriptInterface bridge = (Frg_order_view.JavaScriptInterface) shadowOf((WebView) page(a).findViewById(R.id.textView2)).getJavascriptInterface("android");
		bridge.deleteBook(0);
		Device.idle();
		assertEquals(1, orders().length());
		// Deleting index 0 removes the saved book and leaves the current one, whose row then
		// disappears from the preview.
		assertEquals(Act_order.currentFolderPath, orders().getJSONObject(0).getString("folder"));
		assertFalse(web(a, R.id.textView2).contains("Book 2"));
		// A second delete with one book left keeps it: item_name still holds one entry.
		bridge.deleteBook(0);
		assertEquals(1, Act_order.item_name.size());
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Setting", 0);
	}

	static JSONArray orders() throws Exception {
		// Defaults to an empty array when nothing has been saved.
		return new JSONArray(prefs().getString("muti_order", "[]"));
	}

	static void assertPrices(Act_order a, String base, String extra, String subtotal) {
		// textView4 holds the base price, textView6 the extra-page price and textView10 the
		// subtotal.
		assertEquals(base, text(a, R.id.textView4));
		assertEquals(extra, text(a, R.id.textView6));
		assertEquals(subtotal, text(a, R.id.textView10));
	}

	/** The page (fragment view) shown in the order's content. */
	static View page(Act_order a) {
		ViewGroup content = (ViewGroup) a.findViewById(R.id.content);
		// Scans from the last child, so the topmost visible page wins when several are shown; with
		// none shown it fails.
		for (int i = content.getChildCount() - 1; i >= 0; i--) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) return content.getChildAt(i);
		}
		throw new AssertionError("no page shown");
	}

	static View view(Act_order a, int id) {
		// Title and info belong to the activity and are found there; every other id is looked up
		// only in the shown page.
		View v = id == R.id.title || id == R.id.info ? a.findViewById(id) : page(a).findViewById(id);
		// The failure names the id's resource entry so a missing view is easy to trace.
		if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
		return v;
	}

	static String text(Act_order a, int id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	static String web(Act_order a, int id) {
		return shadowOf((WebView) view(a, id)).getLastLoadDataWithBaseURL().data;
	}

	static void click(Act_order a, int id) {
		view(a, id).performClick();
		Device.idle();
	}

	static void back(Act_order a) {
		a.onBackPressed();
		Device.idle();
	}

	/** Clicks a button of the print order and OK in the dialog it opens. */
	static void confirm(Act_order a, int id) {
		click(a, id);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.ok).performClick();
		Device.idle();
	}

	/** Types the name into every field of the shown address form and chooses the country. */
	static void fill(Act_order a, String name, String country) {
		// Every listed field gets the same text, enough to pass the form's empty-field check.
		for (int id : new int[] { R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5, R.id.editText7, R.id.editText8, R.id.editText9 }) {
			((EditText) view(a, id)).setText(name);
		}
		Spinner s = (Spinner) view(a, R.id.spppp);
		// Selects every item equal to the country, so the last match wins; the assertion fails if
		// the country is not in the list.
		for (int i = 0; i < s.getCount(); i++) {
			if (s.getItemAtPosition(i).equals(country)) s.setSelection(i);
		}
		assertEquals(country, s.getSelectedItem());
	}
}
