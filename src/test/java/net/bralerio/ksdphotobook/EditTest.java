/*
 * Drives the photo book editor under Robolectric from the back cover onward and checks how it
 * fills, edits, grows and finishes the book. The static helpers open the editor, step through
 * pages, press ok and wait for the preview intent, and other tests reuse them. The page and thumb
 * helpers and the Act_edit statics the tests read and sometimes set (rootarray_left, imgVList,
 * savedselectedItems, pagesize) only hold this editor's state after open has run. The Places
 * shadow answers the geocoder's lookups and keeps the last position it was asked.
 */
package net.bralerio.ksdphotobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.bralerio.ksdphotobook.activity.Act_backcover;
import net.bralerio.ksdphotobook.activity.Act_edit;
import net.bralerio.ksdphotobook.activity.Act_preview;
import net.bralerio.ksdphotobook.activity.Act_select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EditTest.Places.class)
public class EditTest {

	/** Act_edit as the back cover opens it: the wait screen measures the frames, then the editor builds its first pages. */
	public static Act_edit open() throws Exception {
		BackcoverTest.toEdit();
		// Advancing the main looper's clock by one second lets delayed work posted by the screen
		// before the editor run, so that a started intent is queued for follow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Act_edit a = Device.follow();
		// Real time as well as looper time, so the editor's workers can load the opening pages'
		// photos before a test reads the slots.
		Device.idleFor(300);
		return a;
	}

	/** Adds pages past 24 at the last page (two at a time), finishes the book and follows the editor to the preview. */
	public static Act_preview toPreview(int pages) throws Exception {
		Act_edit a = open();
		View screen = a.getWindow().getDecorView();
		// Runs only when the book is to grow past 24: 23 forwards reach page 24, the last. With
		// pages 28 the next loop clicks add twice (24→26→28); with 24 or fewer neither loop runs.
		for (int p = 1; p < 24 && pages > 24; p++) click(screen, R.id.forward);
		for (int p = 24; p < pages; p += 2) click(screen, R.id.add_layout);
		return Device.start(finish(a));
	}

	/** Presses ok, lets the warning go on, and waits while every page is captured and the PDF written. */
	static Intent finish(Act_edit a) throws Exception {
		a.findViewById(R.id.ok).performClick();
		Device.idle();
		// On the warning dialog, no is the button that carries on to the page captures.
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
		// Each try drains the looper, moves its clock 50 ms and sleeps 20 ms, so 6000 tries allow
		// about two minutes of sleep for the captures and the PDF; the first started intent is
		// returned.
		for (int i = 0; i < 6000; i++) {
			Device.idle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent in = Device.next();
			if (in != null) return in;
			Thread.sleep(20);
		}
		throw new AssertionError("the preview was not started");
	}

	/** Page p of the book (the view that holds its root). */
	static View page(int p) {
		// Reads the static array of the most recently built editor, so it is only meaningful after
		// open.
		return (View) Act_edit.rootarray_left[p].getParent();
	}

	/** Thumbnail p of the photo strip. */
	static View thumb(Act_edit a, int p) {
		// The strip's only child is a row whose p-th child is the thumbnail of selected photo p;
		// its alpha is 0.3 once that photo is on a page and 1 when it is not.
		return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.hListView2)).getChildAt(0)).getChildAt(p);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Idles after the click so work the click posts to the main looper has run before the caller
	 * asserts.
	 */
	static void click(View v, int id) {
		v.findViewById(id).performClick();
		Device.idle();
	}

	@Test
	public void pagesOpenWithPhotosFilledInPickOrder() throws Exception {
		Act_edit a = open();
		SharedPreferences sp = a.getSharedPreferences("Setting", 0);
		// The wait screen stored frame sizes under view1w to view7h before the editor opened.
		assertTrue(sp.getInt("view1w", 0) > 0 && sp.getInt("view7h", 0) > 0);
		assertEquals("01/24", text(a.getWindow().getDecorView(), R.id.pagess));
		// The book opens at 24 pages with photo p in slot p for the first four slots; photo 4
		// stays undimmed and page 4 has no tag yet, since only the opening pages are built.
		for (int p = 0; p < 4; p++) {
			ImageView slot = Act_edit.imgVList.get(p);
			assertEquals(Act_edit.savedselectedItems.get(p), slot.getTag());
			assertNotNull(slot.getDrawable());
			assertEquals(0.3f, thumb(a, p).getAlpha(), 0);
		}
		assertEquals(1f, thumb(a, 4).getAlpha(), 0);
		assertNull(Act_edit.rootarray_left[4].getTag());
		// Two forwards reach page 3, which makes the editor build it; slot 5 then holds photo 5 in
		// pick order.
		click(a.getWindow().getDecorView(), R.id.forward);
		click(a.getWindow().getDecorView(), R.id.forward);
		Device.idleFor(300);
		assertEquals("03/24", text(a.getWindow().getDecorView(), R.id.pagess));
		assertEquals(Act_edit.savedselectedItems.get(5), Act_edit.imgVList.get(5).getTag());
	}

	@Test
	public void photoDroppedOnASlotThenRotatedAndRemoved() throws Exception {
		Act_edit a = open();
		View item = thumb(a, 7);
		// The long click starts the drag; the drop event below carries the thumbnail as its local
		// state to slot 1.
		item.performLongClick();
		ImageView slot = Act_edit.imgVList.get(1);
		slot.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(item).build());
		assertEquals(Act_edit.savedselectedItems.get(7), slot.getTag());
		assertNotNull(slot.getDrawable());
		// Photo 7 is now marked placed, and photo 1, which the slot held before, is freed.
		assertEquals(0.3f, thumb(a, 7).getAlpha(), 0);
		assertEquals(1f, thumb(a, 1).getAlpha(), 0);
		// The generated photos are 800x600, so the drawable is wider than high before rotation and
		// higher than wide after it.
		assertTrue(slot.getDrawable().getIntrinsicWidth() > slot.getDrawable().getIntrinsicHeight());
		click(page(1), 1); // a one-photo page gives rotate1 the id 1
		Device.idleFor(300);
		assertTrue(slot.getDrawable().getIntrinsicWidth() < slot.getDrawable().getIntrinsicHeight());
		// Closing empties the slot and returns photo 7 to full alpha.
		click(page(1), R.id.close1);
		assertNull(slot.getDrawable());
		assertNull(slot.getTag());
		assertEquals(1f, thumb(a, 7).getAlpha(), 0);
	}

	@Test
	public void pinchZoomsByTheFingersSpreadOnLeftAndRightPages() throws Exception {
		open();
		for (int p = 0; p < 2; p++) { // slot 0 is on the left page, slot 1 on the right
			ImageView slot = Act_edit.imgVList.get(p);
			float before = CoverTest.scale(slot);
			slot.dispatchTouchEvent(CoverTest.touch(MotionEvent.ACTION_DOWN, 50, 100));
			// The second finger lands 100 px from the first and the moves spread them to 110 px,
			// so the expected scale is 110/100 = 1.1 times the start; repeating the same move
			// three times must not compound it.
			slot.dispatchTouchEvent(CoverTest.touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 100, 150, 100));
			for (int i = 0; i < 3; i++) slot.dispatchTouchEvent(CoverTest.touch(MotionEvent.ACTION_MOVE, 45, 100, 155, 100));
			assertEquals("slot " + p, before * 1.1f, CoverTest.scale(slot), 0.001f);
		}
	}

	/** The platform's geocoder service: one address for any position, and the position it was asked for. */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Null until the first lookup; each call replaces it.
		 */
		static double[] asked;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			asked = new double[] { lat, lon };
			Address at = new Address(Locale.US);
			at.setAddressLine(0, "1 Sejong-daero");
			at.setAddressLine(1, "Seoul");
			return Collections.singletonList(at);
		}
	}

	@Test
	public void locationLabelFromThePhotosGps() throws Exception {
		Act_edit a = open();
		// Writes GPS tags into photo 0's file as degree/minute/second rationals: 37 + 34/60 =
		// 37.5667 N and 126 + 58/60 + 30/3600 = 126.975 E, the values the geocoder must receive.
		ExifInterface exif = new ExifInterface(Act_edit.savedselectedItems.get(0));
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "37/1,34/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "126/1,58/1,30/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
		exif.saveAttributes();
		click(page(0), R.id.locat1);
		assertEquals(37.5667, Places.asked[0], 1e-3);
		assertEquals(126.975, Places.asked[1], 1e-3);
		assertEquals("Seoul", text(page(0), R.id.textView2));
		// A second press toggles the label off, leaving a lone carriage return; page 1's photo has
		// no GPS tags, so it gets the location toast and the same empty label.
		click(page(0), R.id.locat1);
		assertEquals("\r", text(page(0), R.id.textView2));
		click(page(1), R.id.locat1);
		assertEquals(a.getString(R.string.toast_location), ShadowToast.getTextOfLatestToast());
		assertEquals("\r", text(page(1), R.id.textView2));
	}

	@Test
	public void captionStopsAtTwentyCharacters() throws Exception {
		Act_edit a = open();
		click(page(0), R.id.textViewHint);
		EditText edit = (EditText) page(0).findViewById(R.id.editText1);
		assertEquals(View.VISIBLE, edit.getVisibility());
		// Exactly 20 characters, the limit; inserting at the end adds a 21st, which the editor
		// rejects with a toast, leaving the field and its copy in textView1 unchanged.
		edit.setText("Summer at the lake 2");
		edit.setSelection(20);
		edit.getText().insert(20, "4"); // the 21st character, typed at the end
		assertEquals(a.getString(R.string.toast_wordlimit), ShadowToast.getTextOfLatestToast());
		assertEquals("Summer at the lake 2", edit.getText().toString());
		assertEquals("Summer at the lake 2", text(page(0), R.id.textView1));
		click(page(0), R.id.submit);
		assertEquals(View.GONE, edit.getVisibility());
	}

	@Test
	public void changeLayoutCyclesThePhotosOfThePage() throws Exception {
		Act_edit a = open();
		View screen = a.getWindow().getDecorView();
		View before = page(0);
		// One press moves page 0 from type 1 to 2 and rebuilds it, so page(0) is a new view and
		// the slot list grows from 4 to 5.
		click(screen, R.id.change);
		assertEquals(2, (int) a.savedselectedItemsType.get(0));
		assertNotSame(before, page(0));
		assertEquals(5, Act_edit.imgVList.size());
		Device.idleFor(200);
		// After the rebuild photo 0 stays in slot 0, slot 1 is empty and photo 1 moves to slot 2.
		assertEquals(Act_edit.savedselectedItems.get(0), Act_edit.imgVList.get(0).getTag());
		assertNull(Act_edit.imgVList.get(1).getTag());
		assertEquals(Act_edit.savedselectedItems.get(1), Act_edit.imgVList.get(2).getTag());
		// Types 3 and 4 follow, with 7 slots at type 4; one more press wraps back to type 1 and 4
		// slots.
		click(screen, R.id.change);
		click(screen, R.id.change);
		assertEquals(4, (int) a.savedselectedItemsType.get(0));
		assertEquals(7, Act_edit.imgVList.size());
		click(screen, R.id.change);
		assertEquals(1, (int) a.savedselectedItemsType.get(0));
		assertEquals(4, Act_edit.imgVList.size());
	}

	@Test
	public void addAndRemovePagesWithinTheirLimits() throws Exception {
		Act_edit a = open();
		View screen = a.getWindow().getDecorView();
		String check = a.getString(R.string.toast_check);
		// Add on page 1 is refused with the check toast; at page 24 of 24, delete is refused with
		// the same toast.
		click(screen, R.id.add_layout);
		assertEquals(check, ShadowToast.getTextOfLatestToast());
		for (int p = 1; p < 24; p++) click(screen, R.id.forward);
		assertNotNull(Act_edit.rootarray_left[23].getTag());
		click(screen, R.id.del_layout);
		assertEquals(check, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// From the last page add appends two pages: 26 in all, shown as 24/26 with a type per
		// page; delete takes both back.
		click(screen, R.id.add_layout);
		assertNull(ShadowToast.getLatestToast());
		assertEquals(26, Act_edit.pagesize);
		assertEquals("24/26", text(screen, R.id.pagess));
		assertEquals(26, a.savedselectedItemsType.size());
		click(screen, R.id.del_layout);
		assertEquals(24, Act_edit.pagesize);
		assertEquals(24, Act_edit.imgVList.size());
		SharedPreferences sp = a.getSharedPreferences("Setting", 0);
		long freeram = sp.getLong("freeram", 0);
		// A stored free memory of zero makes add refuse with the out-of-memory toast; the stored
		// value is put back afterwards.
		sp.edit().putLong("freeram", 0).commit();
		click(screen, R.id.add_layout);
		assertEquals(a.getString(R.string.toast_oom), ShadowToast.getTextOfLatestToast());
		assertEquals(24, Act_edit.pagesize);
		sp.edit().putLong("freeram", freeram).commit();
		// Forcing the static page count to 80 makes add refuse with the max-page toast, and the
		// type list stays at 24 entries.
		Act_edit.pagesize = 80;
		click(screen, R.id.add_layout);
		assertEquals(a.getString(R.string.toast_maxpage), ShadowToast.getTextOfLatestToast());
		assertEquals(24, a.savedselectedItemsType.size());
	}

	@Test
	public void finishWritesThePagesAndTheBodyPdfThenOpensThePreview() throws Exception {
		Act_edit a = open();
		// The book's folder, where the editor writes body.pdf and one image per page named by its
		// index.
		String book = a.getSharedPreferences("Setting", 0).getString("currentFolderPath", "");
		Intent in = finish(a);
		assertEquals(Act_preview.class.getName(), in.getComponent().getClassName());
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		for (int p = 0; p < 24; p++) {
			BitmapFactory.decodeFile(book + "/" + p, size);
			assertEquals(1535, size.outWidth);
			assertEquals(1890, size.outHeight);
		}
		assertEquals(24, new PdfReader(book + "/body.pdf").getNumberOfPages());
		// The preview receives the folder as pdf, and isold false marks a book fresh from the
		// editor, whereas books reopened from the library arrive with isold true.
		assertEquals(book, in.getStringExtra("pdf"));
		assertEquals(24, in.getIntExtra("pagesize", 0));
		assertEquals(24, in.getIntExtra("lespagesize", 0));
		assertFalse(in.getBooleanExtra("isold", true));
		assertEquals(1, in.getIntExtra("sofOrhard", 0));
		assertEquals(1, in.getIntExtra("pagestype", 0));
	}

	@Test
	@Config(qualifiers = "w1900dp-h2600dp")
	public void finishOnAScreenWiderThanThePageWritesEveryPage() throws Exception {
		// These qualifiers make the page roots wider than 1535 px; the written pages must still be
		// 1535 wide, so their width does not follow the screen.
		Act_edit a = open();
		String book = a.getSharedPreferences("Setting", 0).getString("currentFolderPath", "");
		assertTrue(Act_edit.rootarray_left[0].getWidth() > 1535);
		finish(a);
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		for (int p = 0; p < 24; p++) {
			BitmapFactory.decodeFile(book + "/" + p, size);
			assertEquals("page " + p, 1535, size.outWidth);
		}
	}

	@Test
	public void backReturnsToTheBackCover() throws Exception {
		Act_edit a = open();
		click(a.getWindow().getDecorView(), R.id.back);
		Intent in = Device.next();
		assertEquals(Act_backcover.class.getName(), in.getComponent().getClassName());
		// Reorder-to-front brings back the existing back cover screen, and the colour chosen there
		// is passed back with it.
		assertTrue((in.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertEquals(BackcoverTest.PINK, in.getIntExtra("bgcolor", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void changePhotosAsksTheGalleryAndShowsItsNewSelection() throws Exception {
		Act_edit a = open();
		click(a.getWindow().getDecorView(), R.id.add_layoutttt);
		Intent in = Device.next();
		assertEquals(Act_select.class.getName(), in.getComponent().getClassName());
		assertEquals("edit", in.getStringExtra("who"));
		assertEquals(1, in.getExtras().get("frameType"));
		assertEquals(Act_edit.savedselectedItems, in.getSerializableExtra("selectedItem"));
		Act_select s = SelectTest.thumbnails(Device.<Act_select>start(in));
		// Picks photos 10 and 11, then confirms with button1.
		SelectTest.pick(s, 10, 11);
		s.findViewById(R.id.button1).performClick();
		// Up to 200 tries of 20 ms for the picker to finish.
		for (int i = 0; i < 200 && !s.isFinishing(); i++) {
			Device.idle();
			Thread.sleep(20);
		}
		// Robolectric does not deliver results between activities by itself, so the picker's
		// result intent is handed to the editor's onActivityResult here.
		shadowOf(a).receiveResult(in, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		Device.idle();
		// The strip and sba then both hold 12 photos, and thumbnail 11 is undimmed because that
		// photo is not yet on a page.
		assertEquals(12, ((ViewGroup) thumb(a, 0).getParent()).getChildCount());
		assertEquals(12, Act_edit.sba.size());
		assertEquals(1f, thumb(a, 11).getAlpha(), 0);
	}
}
