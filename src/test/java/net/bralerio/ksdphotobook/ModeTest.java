/*
 * Drives the book-setup wizard Act_mode under Robolectric and checks four things: its four step
 * pages, the Setting preferences each choice writes, the hand-off to Act_select or Act_library,
 * and the Act_info screen it links to. The wizard is reached from the splash with two swipes and
 * the enter button. The static helpers open, toHint and toSelect are also used by other tests to
 * reach later screens. Each tap idles the main looper through Device, so the step change is
 * applied before the next assertion. Device.next and Device.follow show which activity, if any,
 * the last action started.
 */
package net.bralerio.ksdphotobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import net.bralerio.ksdphotobook.activity.Act_info;
import net.bralerio.ksdphotobook.activity.Act_library;
import net.bralerio.ksdphotobook.activity.Act_mode;
import net.bralerio.ksdphotobook.activity.Act_select;
import net.bralerio.ksdphotobook.activity.Act_splashscreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModeTest {
	/**
	 * Content views of the four steps, indexed by step number; tap and assertStep find buttons and
	 * visibility through this order, so index 0 is the first page.
	 */
	static final int[] PAGES = { R.id.onetabcontent, R.id.twotabcontent, R.id.thrtabcontent, R.id.fortabcontent };

	/** The wizard, entered from the splash. */
	public static Act_mode open() throws Exception {
		Act_splashscreen s = SplashTest.open();
		View pages = s.findViewById(R.id.viewFlipper);
		// Two swipes bring the flipper to the page holding btn_enter; its click starts the wizard,
		// and Device.follow hands back the started activity.
		SplashTest.swipe(pages, 300, 20);
		SplashTest.swipe(pages, 300, 20);
		s.findViewById(R.id.btn_enter).performClick();
		return Device.follow();
	}

	/** Act_select for a new book of the given size (130 or 185), binding and layout (1-4). */
	public static Act_select toSelect(int size, boolean hardcover, int layout) throws Exception {
		Act_mode m = toHint(size, hardcover, layout);
		// The hintcove view shown after the last step is what starts Act_select.
		m.findViewById(R.id.hintcove).performClick();
		return Device.follow();
	}

	/** The wizard walked through all steps and submitted, its hint showing. */
	static Act_mode toHint(int size, boolean hardcover, int layout) throws Exception {
		Act_mode m = open();
		tap(m, 0, R.id.btn_1);
		// Any size other than 130 picks btn_2, so 185 and every other value give the same choice.
		tap(m, 1, size == 130 ? R.id.btn_1 : R.id.btn_2);
		// hardcover true picks btn_2 on the binding page and false picks btn_1.
		tap(m, 2, hardcover ? R.id.btn_2 : R.id.btn_1);
		// Layout 1 to 4 indexes this array, e.g. layout 4 gives btn_4; any other value throws
		// ArrayIndexOutOfBoundsException.
		tap(m, 3, new int[] { R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4 }[layout - 1]);
		// R.id.all submits the layout step, which brings up the hintcove view.
		tap(m, 3, R.id.all);
		return m;
	}

	static void tap(Act_mode m, int step, int id) {
		// The button is looked up inside its step's page because the pages reuse ids such as
		// btn_1; an activity-wide findViewById would return the first match in the tree.
		m.findViewById(PAGES[step]).findViewById(id).performClick();
		Device.idle();
	}

	static void assertStep(Act_mode m, int step) {
		// Exactly the given step's page is visible; all others are GONE.
		for (int i = 0; i < 4; i++)
			assertEquals(i == step ? View.VISIBLE : View.GONE, m.findViewById(PAGES[i]).getVisibility());
		// The back button shows on every step but the first, and the icon shows only on the first.
		assertEquals(step == 0 ? View.GONE : View.VISIBLE, m.findViewById(R.id.back).getVisibility());
		assertEquals(step == 0 ? View.VISIBLE : View.GONE, m.findViewById(R.id.icon).getVisibility());
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void newBookGoesThroughAllStepsToSelect() throws Exception {
		// Size 185, hardcover and layout 4 must store these page width, height, size and cover
		// values, leave the first radio unchecked and save pagemode 4.
		Act_mode m = toHint(185, true, 4);
		SharedPreferences sp = m.getSharedPreferences("Setting", 0);
		assertEquals(2126, sp.getInt("pageWidth", 0));
		assertEquals(2835, sp.getInt("pageHeight", 0));
		assertEquals("185mm x 240mm", sp.getString("photobookSize", null));
		assertEquals(m.getString(R.string.hardcover), sp.getString("photobookCover", null));
		assertEquals(m.getString(R.string.title_choselayout), text(m, R.id.title));
		assertEquals(m.getString(R.string.toast_4), ShadowToast.getTextOfLatestToast());
		assertFalse(((RadioButton) m.findViewById(R.id.btn_1)).isChecked());
		assertEquals(4, sp.getInt("pagemode", 0));
		assertEquals(View.VISIBLE, m.findViewById(R.id.hintcove).getVisibility());
		// Nothing is started until hintcove is clicked.
		assertNull(Device.next());

		m.findViewById(R.id.hintcove).performClick();
		Intent in = Device.next();
		assertEquals(Act_select.class.getName(), in.getComponent().getClassName());
		assertEquals("mode", in.getStringExtra("who"));
		assertEquals(4, in.getIntExtra("frameType", 0));
		assertEquals(new ArrayList<String>(), in.getStringArrayListExtra("selectedItem"));
		String base = sp.getString("TARGET_BASE_PATH", null), path = sp.getString("currentFolderPath", "");
		// The new book's folder must lie strictly under the base path: it starts with the base and
		// is longer.
		assertTrue(path, path.startsWith(base) && path.length() > base.length());
	}

	@Test
	public void backStepsBackAndLeavesOnStepZero() throws Exception {
		Act_mode m = open();
		assertStep(m, 0);
		tap(m, 0, R.id.btn_1);
		tap(m, 1, R.id.btn_1);
		assertStep(m, 2);
		// Choosing size 130 on step 1 already stores its page width before any later step.
		assertEquals(1535, m.getSharedPreferences("Setting", 0).getInt("pageWidth", 0));
		m.findViewById(R.id.back).performClick();
		assertStep(m, 1);
		assertEquals(m.getString(R.string.choseSize), text(m, R.id.title));
		// The back button and a back press both step back by one page; only a back press on step
		// zero finishes the wizard.
		m.onBackPressed();
		assertStep(m, 0);
		assertFalse(m.isFinishing());
		m.onBackPressed();
		assertTrue(m.isFinishing());
	}

	@Test
	public void recreatedWizardHoldsOneStepAPageAndGoesOn() throws Exception {
		// A controller is built from the wizard's own intent so the test can call recreate on it.
		ActivityController<Act_mode> c = Robolectric.buildActivity(Act_mode.class, open().getIntent()).setup();
		tap(c.get(), 0, R.id.btn_1);
		Act_mode m = c.recreate().get();
		Device.idle();
		for (int page : PAGES)
			assertEquals(1, ((ViewGroup) m.findViewById(page)).getChildCount());
		assertStep(m, 0);
		tap(m, 0, R.id.btn_1);
		tap(m, 1, R.id.btn_2);
		tap(m, 2, R.id.btn_1);
		tap(m, 3, R.id.all);
		assertEquals(View.VISIBLE, m.findViewById(R.id.hintcove).getVisibility());
		assertTrue(Device.crashes.isEmpty());
	}

	@Test
	public void libraryButtonOpensLibrary() throws Exception {
		Act_mode m = open();
		tap(m, 0, R.id.btn_2);
		// The library button starts nothing at once; only after 500 ms of main-looper time does
		// Act_library appear, with num 0.
		assertNull(Device.next());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent in = Device.next();
		assertEquals(Act_library.class.getName(), in.getComponent().getClassName());
		assertEquals(0, in.getIntExtra("num", -1));
	}

	@Test
	public void leavingWithinTheLibraryDelayStartsNothing() throws Exception {
		ActivityController<Act_mode> c = Robolectric.buildActivity(Act_mode.class, open().getIntent()).setup();
		tap(c.get(), 0, R.id.btn_2);
		// Destroying the wizard inside that delay must leave the pending start unrun.
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(Device.next());
	}

	static Act_info info() throws Exception {
		open().findViewById(R.id.info).performClick();
		return Device.follow();
	}

	static String contact(Act_info i) {
		// The contact page is read from the data last passed to the WebView's loadDataWithBaseURL.
		return shadowOf((WebView) i.findViewById(R.id.textView2)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void infoTabsSwitchPanels() throws Exception {
		Act_info i = info();
		int[] panels = { R.id.about, R.id.contact, R.id.terms };
		int[] radios = { R.id.radio0, R.id.radio1, R.id.radio2 };
		int[] titles = { R.string.title_aboutUs, R.string.title_contact, R.string.title_terms };
		// Tab 0 is visited again at the end so that coming back to a tab already left is checked
		// too.
		for (int t : new int[] { 0, 1, 2, 0 }) {
			i.findViewById(radios[t]).performClick();
			for (int p = 0; p < 3; p++)
				assertEquals(p == t ? View.VISIBLE : View.GONE, i.findViewById(panels[p]).getVisibility());
			assertEquals(i.getString(titles[t]), text(i, R.id.title));
		}
		// The about image text carries exactly one ImageSpan at its first character.
		assertEquals(1, ((Spanned) ((TextView) i.findViewById(R.id.aboutImage4)).getText()).getSpans(0, 1, ImageSpan.class).length);
		assertFalse(text(i, R.id.aboutText1).matches(".*[開關<>].*"));
		// The contact page must carry the expected mail and street strings from the default
		// resources.
		assertTrue(contact(i).contains("info@acmephotobook.example") && contact(i).contains("Example Street"));
		assertTrue(text(i, R.id.textView3).startsWith("General Terms"));
		i.findViewById(R.id.back).performClick();
		assertTrue(i.isFinishing());
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseInfoShowsChineseAddress() throws Exception {
		assertTrue(contact(info()).contains("示例市"));
	}
}
