/*
 * Checks the library screen that lists saved books. save writes n books into the Setting
 * preferences, book 0 through the real order flow and the rest as edited copies of its entry, and
 * records their folders in the static folders list so assertions can map a book index to its
 * folder. open then reaches the library from the mode screen. The shelf, book and choose helpers
 * address books by index: three books per shelf, three views per book and nine books per screen.
 */
package net.bralerio.ksdphotobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.bralerio.ksdphotobook.activity.Act_info;
import net.bralerio.ksdphotobook.activity.Act_library;
import net.bralerio.ksdphotobook.activity.Act_mode;
import net.bralerio.ksdphotobook.activity.Act_order;
import net.bralerio.ksdphotobook.activity.Act_preview;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {
	/** The library with n saved books, opened by the wizard's library button. */
	public static Act_library open(int n) throws Exception {
		save(n);
		Act_mode m = ModeTest.open();
		// Button btn_2 on the mode screen's first item opens the library; half a second of looper
		// time lets the start be queued before follow.
		ModeTest.tap(m, 0, R.id.btn_2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return Device.follow();
	}

	/** The saved books' folders, in the order saved. */
	static final List<String> folders = new ArrayList<String>();

	/**
	 * Books 0..n-1 as Frg_order_print's save writes them: book i has 24+2i pages, is softcover (1) when i is even,
	 * hardcover (2) when odd, 130x160 (1) for i%4 < 2 else 185x240 (2), and its bookcover file in its folder.
	 * A save through the real flow takes about half a minute (the editor captures every page a second apart), so
	 * book 0 is saved for real (the order screen's save) and the others are written in exactly the format that save
	 * wrote, each in a folder beside it with its bookcover.
	 */
	static void save(int n) throws Exception {
		// A 24-page 130x160 softcover saved through the order screen; its library entry is the
		// template for the others.
		OrderTest.save(OrderTest.open(OrderTest.S130, 24, 1));
		JSONArray lib = new JSONArray(OrderTest.prefs().getString("library", null));
		String first = lib.getJSONObject(0).getString("folder");
		folders.clear();
		folders.add(first);
		// With n of 1 nothing more is written.
		for (int i = 1; i < n; i++) {
			// Book i's folder is book 0's path with _i appended, and it gets a copy of book 0's
			// cover file.
			File book = new File(first + "_" + i);
			book.mkdirs();
			Files.copy(new File(first, "bookcover").toPath(), new File(book, "bookcover").toPath());
			folders.add(book.getPath());
			// The toString round trip copies entry 0, so the puts change only the new entry; book
			// 3, say, gets 30 pages, type 2 (hardcover) and pagestype 2 (185x240).
			lib.put(new JSONObject(lib.getJSONObject(0).toString()).put("folder", book.getPath()).put("pagesize", 24 + 2 * i)
					.put("type", 1 + i % 2).put("pagestype", i % 4 < 2 ? 1 : 2));
		}
		// The whole list is replaced in one commit before the library screen reads it.
		OrderTest.prefs().edit().putString("library", lib.toString()).commit();
	}

	static ViewGroup shelf(Act_library a, int s) {
		return (ViewGroup) ((ViewGroup) a.findViewById(R.id.content)).getChildAt(s);
	}

	/** Book b of the page: its caption (part 0) or its cover (part 2). */
	static View book(Act_library a, int b, int part) {
		// Book 4, for example, is on shelf 1, with its caption at child 3 and its cover at child
		// 5.
		return shelf(a, b / 3).getChildAt(3 * (b % 3) + part);
	}

	/** Taps a book's caption or cover and chooses buy, preview or delete in its popup. */
	static void choose(Act_library a, int b, int part, int action) {
		book(a, b, part).performClick();
		// The popup the tap just showed; its buy, preview or delete view is clicked next.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		p.getContentView().findViewById(action).performClick();
		Device.idle();
	}

	static String folder(int i) {
		return folders.get(i);
	}

	static void assertBook(Intent in, Class<?> screen, int i) {
		assertEquals(screen.getName(), in.getComponent().getClassName());
		assertEquals(folder(i), in.getStringExtra("pdf"));
		assertEquals(24 + 2 * i, in.getIntExtra("pagesize", 0));
		assertEquals(24, in.getIntExtra("lespagesize", 0));
		// Books reopened from the library are marked old, and lespagesize is 24 whatever the
		// book's own page count.
		assertTrue(in.getBooleanExtra("isold", false));
		assertEquals(1 + i % 2, in.getIntExtra("sofOrhard", 0));
		assertEquals(i % 4 < 2 ? 1 : 2, in.getIntExtra("pagestype", 0));
	}

	@Test
	public void shelvesShowSavedBooks() throws Exception {
		Act_library a = open(4);
		// Four books put three on shelf 0 (nine views) and one on shelf 1 (three views); shelf 2
		// is empty.
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.content)).getChildCount());
		assertEquals(9, shelf(a, 0).getChildCount());
		assertEquals(3, shelf(a, 1).getChildCount());
		assertEquals(0, shelf(a, 2).getChildCount());
		String[] captions = { "130x160\nSoftcover", "130x160\nHardcover", "185x240\nSoftcover", "185x240\nHardcover" };
		for (int b = 0; b < 4; b++) {
			assertEquals(captions[b], ((TextView) book(a, b, 0)).getText().toString());
			assertNotNull(((ImageView) book(a, b, 2)).getDrawable());
		}
		// All four books fit on one screen, so both paging arrows are hidden.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.pre).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.next).getVisibility());
	}

	@Test
	public void captionOrCoverBuysOrPreviewsThatBook() throws Exception {
		Act_library a = open(8);
		// Books 4, 2 and 7 lie on shelves 1, 0 and 2, so caption and cover taps on each shelf must
		// map to the right saved book.
		choose(a, 4, 0, R.id.buy);
		assertBook(Device.next(), Act_order.class, 4);
		choose(a, 2, 0, R.id.preview);
		assertBook(Device.next(), Act_preview.class, 2);
		choose(a, 7, 0, R.id.preview);
		assertBook(Device.next(), Act_preview.class, 7);
		choose(a, 5, 2, R.id.buy);
		assertBook(Device.next(), Act_order.class, 5);
	}

	@Test
	public void deleteRemovesThatBookAndReloads() throws Exception {
		Act_library a = open(6);
		choose(a, 3, 2, R.id.preview);
		// Takes the preview's intent off the queue so the later follow sees only the library's
		// restart.
		Device.next();
		choose(a, 4, 0, R.id.delete);
		Dialog d = ShadowDialog.getLatestDialog();
		// Ok on the delete dialog keeps all six books; no, pressed below, is the button that
		// removes the book.
		d.findViewById(R.id.ok).performClick();
		assertEquals(6, new JSONArray(a.getSharedPreferences("Setting", 0).getString("library", null)).length());
		choose(a, 4, 0, R.id.delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
		JSONArray lib = new JSONArray(a.getSharedPreferences("Setting", 0).getString("library", null));
		assertEquals(5, lib.length());
		// Book 4's entry is gone and later entries shift down, so index 4 now holds folder 5.
		for (int i = 0; i < 5; i++)
			assertEquals(folder(i < 4 ? i : i + 1), lib.getJSONObject(i).getString("folder"));
		// The library finishes and starts itself again to reload; on the new screen shelf 1 holds
		// two books (six views), and book 4 there is saved book 5.
		assertTrue(a.isFinishing());
		a = Device.follow();
		assertEquals(6, shelf(a, 1).getChildCount());
		choose(a, 4, 2, R.id.buy);
		assertBook(Device.next(), Act_order.class, 5);
	}

	@Test
	public void pagesByNine() throws Exception {
		Act_library a = open(10);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.pre).getVisibility());
		// Ten books make two screens; next passes num 9, the index of the first book on the
		// following screen.
		a.findViewById(R.id.next).performClick();
		assertTrue(a.isFinishing());
		Intent in = Device.next();
		assertEquals(9, in.getIntExtra("num", 0));
		a = Device.start(in);
		// Only book 9 is left for the second screen, where it is book 0.
		assertEquals(3, shelf(a, 0).getChildCount());
		assertEquals(0, shelf(a, 1).getChildCount());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.next).getVisibility());
		choose(a, 0, 0, R.id.buy);
		assertBook(Device.next(), Act_order.class, 9);
		a.findViewById(R.id.pre).performClick();
		assertEquals(0, Device.next().getIntExtra("num", -1));
	}

	@Test
	public void shareOpensSharerLinkInfoAndBack() throws Exception {
		Act_library a = open(1);
		a.findViewById(R.id.facebooklike).performClick();
		Intent in = Device.next();
		// The share button sends a view intent for an outside share link instead of starting one
		// of the app's screens.
		assertEquals(Intent.ACTION_VIEW, in.getAction());
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=http://www.facebook.com/examplephotobook", in.getDataString());
		a.findViewById(R.id.info).performClick();
		assertEquals(Act_info.class.getName(), Device.next().getComponent().getClassName());
		// Back only finishes the library.
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
	}
}
