/*
 * Tests Act_select, the photo picker reached from the wizard, which shows gallery photos in a grid
 * with numbered check boxes. It checks the pick count, the warnings for too few, too many and
 * small photos, and what is handed to Act_cover or returned to a caller. The static size and
 * hardcover fields feed ModeTest.toHint, and PreviewTest changes them for other books. Photos come
 * from Device.Gallery.folder, which a test may replace before the screen opens. thumbnails waits
 * for the grid to load before anything is tapped, and selectedItems reads Act_select's private
 * static list by reflection.
 */
package net.bralerio.ksdphotobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.bralerio.ksdphotobook.activity.Act_cover;
import net.bralerio.ksdphotobook.activity.Act_info;
import net.bralerio.ksdphotobook.activity.Act_mode;
import net.bralerio.ksdphotobook.activity.Act_select;
import net.bralerio.ksdphotobook.element.SparseBooleanArrayParcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectTest {

	/** The size (130 or 185) and binding the wizard gives the book; a test that needs another sets them and puts them back. */
	static int size = 130;
	static boolean hardcover;

	/** Act_select as the wizard opens it (size and binding above, layout 1), over a gallery folder of JPEG photos (null: the device's 12). */
	public static Act_select open(File gallery) throws Exception {
		Act_mode m = ModeTest.toHint(size, hardcover, 1);
		// The folder is set after the wizard but before the hintcove click, so Act_select opens on
		// it.
		if (gallery != null) Device.Gallery.folder = gallery;
		m.findViewById(R.id.hintcove).performClick();
		return thumbnails(Device.<Act_select>follow());
	}

	/** Picks the first n photos of a gallery of at least n, submits and follows to Act_cover. */
	public static Act_cover toCover(int n) throws Exception {
		// More than 12 picks need a generated gallery of n 200×150 photos; 12 or fewer use the
		// device's 12.
		Act_select a = open(n > 12 ? Device.photos(n, 200, 150) : null);
		for (int i = 0; i < n; i++) pick(a, i);
		a.findViewById(R.id.button1).performClick();
		// Device.started(200) gives the intent the submit started, which is then launched to get
		// Act_cover.
		return Device.start(Device.started(200));
	}

	static Intent intent(String who) {
		// A direct start for callers other than the wizard: the given who, frameType 1 and an
		// empty selection.
		return new Intent(RuntimeEnvironment.getApplication(), Act_select.class).putExtra("who", who)
				.putExtra("frameType", 1).putExtra("selectedItem", new ArrayList<String>());
	}

	/** Lets the grid's visible thumbnails load (on UIL's threads) and show (on the main looper). */
	static Act_select thumbnails(Act_select a) throws InterruptedException {
		GridView g = (GridView) a.findViewById(R.id.gridview);
		// k advances only once its cell has a drawable; after 500 rounds of 20 ms the loop gives
		// up without failing.
		for (int i = 0, k = 0; k < g.getChildCount() && i < 500; i++) {
			if (((ImageView) g.getChildAt(k).findViewById(R.id.imageView1)).getDrawable() != null) k++;
			else { Thread.sleep(20); Device.idle(); }
		}
		return a;
	}

	/** Taps the box of the photos at these grid positions, in this order (cells off screen as the grid would bind them). */
	static CheckBox pick(Act_select a, int... positions) {
		GridView g = (GridView) a.findViewById(R.id.gridview);
		CheckBox box = null;
		for (int p : positions) {
			// A grid position becomes a child index through the first visible position; cells past
			// the last child are bound fresh by the adapter.
			int k = p - g.getFirstVisiblePosition();
			View cell = k < g.getChildCount() ? g.getChildAt(k) : g.getAdapter().getView(p, null, g);
			box = (CheckBox) cell.findViewById(R.id.checkBox1);
			box.performClick();
		}
		return box;
	}

	static String count(Activity a) {
		return ((TextView) a.findViewById(R.id.pagess)).getText().toString();
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// null when no dialog was shown or the latest one is dismissed.
		return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.text)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	static List<String> selectedItems() throws Exception {
		Field f = Act_select.class.getDeclaredField("selectedItems");
		f.setAccessible(true);
		return (List<String>) f.get(null);
	}

	@Test
	public void pickedPhotosReachCoverInPickOrder() throws Exception {
		Act_select a = open(null);
		GridView g = (GridView) a.findViewById(R.id.gridview);
		assertEquals(12, g.getCount());
		assertNotNull(((ImageView) g.getChildAt(11).findViewById(R.id.imageView1)).getDrawable());
		// Each box's text is its place in pick order, so position 0, picked second, reads 2.
		CheckBox first = pick(a, 3), second = pick(a, 0);
		assertEquals("2", second.getText().toString());
		pick(a, 11, 5, 1, 2, 4, 6, 7, 8, 9);
		// Eleven photos are picked: positions 3, 0, 11, 5, 1, 2, 4, 6, 7, 8 and 9.
		assertEquals("11", count(a));
		first.performClick(); // unticked: the later picks move up
		assertEquals("1", second.getText().toString());
		first.performClick(); // ticked again: now last
		assertEquals("11", first.getText().toString());
		a.findViewById(R.id.button1).performClick();
		Intent in = Device.started(200);

		assertEquals(Act_cover.class.getName(), in.getComponent().getClassName());
		// The sortList keeps pick order, with 3 last because it was ticked again.
		List<Integer> sort = Arrays.asList(0, 11, 5, 1, 2, 4, 6, 7, 8, 9, 3);
		assertEquals(sort, in.getIntegerArrayListExtra("sortList"));
		SparseBooleanArrayParcelable checked = in.getParcelableExtra("myBooleanArray");
		assertTrue(checked.get(3));
		assertFalse(checked.get(10));
		// 24 entries equal to the wizard's frameType 1.
		assertEquals(Collections.nCopies(24, 1), in.getSerializableExtra("savedselectedItemsType"));
		List<String> paths = new ArrayList<String>();
		// Position p holds photoNN with NN = 11 − p, e.g. position 0 is photo11.jpg.
		for (int p : sort) paths.add(new File(Device.Gallery.folder, String.format("photo%02d.jpg", 11 - p)).getPath());
		assertEquals(paths, selectedItems());
		assertTrue(new File(Act_select.sp.getString("currentFolderPath", "")).isDirectory());
		assertTrue(Device.crashes.isEmpty());
	}

	@Test
	public void fewerThanTenPhotosWarn() throws Exception {
		Act_select a = open(null);
		// Nine picks are too few: submitting shows remain_nophoto and starts nothing.
		pick(a, 0, 1, 2, 3, 4, 5, 6, 7, 8);
		a.findViewById(R.id.button1).performClick();
		Device.idle();
		assertEquals(a.getString(R.string.remain_nophoto), dialogText());
		assertNull(Device.next());
	}

	@Test
	public void smallPhotoWarnsButStaysPicked() throws Exception {
		File g = Device.photos(2, 800, 600);
		File small = new File(g, "small.jpg");
		// The 120×90 photo is moved into the 800×600 gallery; the test expects it at grid position
		// 0.
		new File(Device.photos(1, 120, 90), "photo00.jpg").renameTo(small);
		small.setLastModified(1600000000000L);
		Act_select a = open(g);
		int toasts = ShadowToast.shownToastCount();
		pick(a, 1);
		// Picking a normal photo shows no toast, while the small one gives toast_lowqu and stays
		// ticked.
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertTrue(pick(a, 0).isChecked());
		assertEquals(a.getString(R.string.toast_lowqu), ShadowToast.getTextOfLatestToast());
		assertEquals("2", count(a));

		// scrolling: the grid binds the unpicked cell to the small photo, then back
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		View cell = grid.getChildAt(2);
		toasts = ShadowToast.shownToastCount();
		// Rebinding cell 2's view to position 0 shows its pick number 2 and raises no new toast.
		CheckBox box = (CheckBox) grid.getAdapter().getView(0, cell, grid).findViewById(R.id.checkBox1);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals("2", box.getText().toString());
		pick(a, 1);
		// Unticking position 1 renumbers the small photo to 1, and binding the view back to the
		// unpicked position 2 clears the text.
		assertEquals("1", box.getText().toString());
		grid.getAdapter().getView(2, cell, grid);
		assertEquals("", box.getText().toString());
		assertEquals("1", count(a));
	}

	@Test
	public void pick151IsUndone() throws Exception {
		Act_select a = open(Device.photos(151, 16, 16));
		// 150 picks is the limit: the 151st shows remain_limit and disables its box until OK,
		// which unticks it and leaves the count at 150.
		for (int i = 0; i < 150; i++) pick(a, i);
		assertNull(dialogText());
		CheckBox last = pick(a, 150);
		assertEquals(a.getString(R.string.remain_limit), dialogText());
		assertFalse(last.isEnabled());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertFalse(last.isChecked());
		assertTrue(last.isEnabled());
		assertEquals("150", count(a));
	}

	@Test
	public void returningCallerGetsPicksAsResult() throws Exception {
		// The first open prepares the book state, then Act_select is started directly as the home
		// caller with frameType 2 and picks 4 and 2 preset.
		open(null).finish();
		SparseBooleanArrayParcelable checked = new SparseBooleanArrayParcelable();
		checked.put(4, true);
		checked.put(2, true);
		Act_select a = Device.start(intent("home").putExtra("frameType", 2).putExtra("myBooleanArray", checked)
				.putExtra("sortList", new ArrayList<Integer>(Arrays.asList(4, 2))));
		assertEquals("2", count(a));
		pick(a, 0, 1, 3, 5, 6, 7, 8, 9);
		a.findViewById(R.id.button1).performClick();
		// Finishing may happen off the main thread, so the test polls for up to about 4 s before
		// reading the result.
		for (int i = 0; i < 200 && !a.isFinishing(); i++) Thread.sleep(20);
		Device.idle();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent in = shadowOf(a).getResultIntent();
		// The result lists the preset picks first, then the new ones in pick order, and its 24
		// entries match frameType 2.
		assertEquals(Arrays.asList(4, 2, 0, 1, 3, 5, 6, 7, 8, 9), in.getIntegerArrayListExtra("sortList"));
		assertEquals(Collections.nCopies(24, 2), in.getSerializableExtra("savedselectedItemsType"));
		assertNull(Device.next());
	}

	@Test
	public void backClosesAndInfoOpens() throws Exception {
		Act_select a = open(null);
		// A back press alone does not finish the screen; the back button does.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		a.findViewById(R.id.info).performClick();
		assertEquals(Act_info.class.getName(), Device.next().getComponent().getClassName());
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
	}
}
