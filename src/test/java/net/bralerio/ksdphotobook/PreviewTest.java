/*
 * Tests Act_preview, which shows the finished book as page spreads in a flip view and as a
 * labelled grid, and its ok hand-off to Act_order. open sets SelectTest's static size and binding,
 * builds the book through EditTest, and in finally restores 130 softcover so later tests start
 * from the defaults. Shown images are compared with their source files by the centre pixel, read
 * from the ImageView's bitmap and from the file through ImageIO, with a small tolerance per colour
 * channel.
 */
package net.bralerio.ksdphotobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import net.bralerio.ksdphotobook.activity.Act_order;
import net.bralerio.ksdphotobook.activity.Act_preview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {
	static final int PAGES = 24;

	/** A book of the given size (130 or 185), pages (24, or more added in the editor) and cover (sofOrhard 2 hardcover, 1 softcover) in the preview. */
	public static Act_preview open(int size, int pages, int sofOrhard) throws Exception {
		SelectTest.size = size;
		SelectTest.hardcover = sofOrhard == 2;
		try {
			// The reset in finally runs even when building the book throws.
			return EditTest.toPreview(pages);
		} finally {
			SelectTest.size = 130;
			SelectTest.hardcover = false;
		}
	}

	/** A 185x240 book of PAGES pages in the preview. */
	public static Act_preview open(int sofOrhard) throws Exception {
		return open(185, PAGES, sofOrhard);
	}

	/** From the preview, ok to the order screen. */
	public static Act_order toOrder(int size, int pages, int sofOrhard) throws Exception {
		open(size, pages, sofOrhard).findViewById(R.id.ok).performClick();
		return Device.follow();
	}

	/** The centre pixel of what an image view shows, 0 for nothing. */
	static int shown(View v) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) v).getDrawable();
		Bitmap b = d == null ? null : d.getBitmap();
		// Returns 0 when there is no drawable or no bitmap, so a transparent black centre also
		// reads as nothing shown.
		return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static void assertShows(String file, View v) throws Exception {
		BufferedImage b = ImageIO.read(new File(file));
		// The file's pixel is taken at the same relative centre, so images of different scales can
		// still be compared.
		int want = b.getRGB(b.getWidth() / 2, b.getHeight() / 2), got = shown(v);
		// Checks the low 24 bits as three 8-bit channels, each within 5 and alpha ignored, e.g.
		// 0x80C040 against 0x83BE44 passes with differences 3, 2 and 4.
		for (int shift = 0; shift < 24; shift += 8)
			assertTrue(file, Math.abs((want >> shift & 255) - (got >> shift & 255)) < 6);
	}

	/** The spread the flip view shows: left, right, spine. */
	static View[] spread(Act_preview a) {
		View f = a.findViewById(R.id.flip_view);
		// editimage0 is the left page, editimage1 the right page and editimage2 the spine.
		return new View[] { f.findViewById(R.id.editimage0), f.findViewById(R.id.editimage1), f.findViewById(R.id.editimage2) };
	}

	@Test
	public void spreadsShowTheBookAndSwipesTurnThem() throws Exception {
		Act_preview a = open(2);
		String f = Act_preview.currentFolderPath + "/", base = Act_preview.sp.getString("TARGET_BASE_PATH", null);
		View flip = a.findViewById(R.id.flip_view);
		View[] v = spread(a);
		// The first spread has an empty left page, the cover on the right and the spine image.
		assertEquals(0, shown(v[0]));
		assertShows(f + "bookcover", v[1]);
		assertShows(f + "bookbar", v[2]);
		// A swipe from 300 to 20 turns forward; the next spread shows ic.jpg from the base path
		// beside page 0.
		SplashTest.swipe(flip, 300, 20);
		v = spread(a);
		assertShows(base + "ic.jpg", v[0]);
		assertShows(f + "0", v[1]);
		assertEquals(0, shown(v[2]));
		SplashTest.swipe(flip, 300, 20);
		v = spread(a);
		assertShows(f + "1", v[0]);
		assertShows(f + "2", v[1]);
		// From spread 2, which shows pages 1 and 2, the eleven further swipes reach the spread of
		// page 23 and ib.jpg.
		for (int s = 2; s <= PAGES / 2; s++) SplashTest.swipe(flip, 300, 20);
		v = spread(a);
		assertShows(f + (PAGES - 1), v[0]);
		assertShows(base + "ib.jpg", v[1]);
		SplashTest.swipe(flip, 300, 20);
		v = spread(a);
		assertShows(f + "backcover", v[0]);
		assertEquals(0, shown(v[1]));
		// A swipe past the back cover stays on it, and the reverse swipe from 20 to 300 goes back
		// one spread.
		SplashTest.swipe(flip, 300, 20);
		assertShows(f + "backcover", spread(a)[0]);
		SplashTest.swipe(flip, 20, 300);
		assertShows(f + (PAGES - 1), spread(a)[0]);
		assertTrue(Device.crashes.isEmpty());
	}

	@Test
	public void landSwitchesToTheLabelledGridAndBackInOnePress() throws Exception {
		ActivityController<Act_preview> c = Robolectric.buildActivity(Act_preview.class, open(2).getIntent()).setup();
		Act_preview a = c.get();
		View flip = a.findViewById(R.id.flip_view), land = a.findViewById(R.id.land);
		// The grid is the fourth child of the content view and starts hidden.
		GridView grid = (GridView) ((android.view.ViewGroup) a.findViewById(R.id.content)).getChildAt(3);
		assertEquals(View.GONE, grid.getVisibility());
		land.performClick();
		// From landscape the land button requests portrait; the configuration change must not
		// destroy the activity, and the grid replaces the flip view.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange();
		assertFalse(a.isDestroyed());
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, flip.getVisibility());

		String[] labels = new String[PAGES + 6];
		// 30 cells for 24 pages: 0 blank, 1 Cover, 2 Inside Cover, 3 to 26 numbered 1 to 24, 27
		// Inside Back, 28 Backcover and 29 blank.
		for (int i = 0; i < labels.length; i++) labels[i] = i < 3 || i > PAGES + 2 ? "" : "" + (i - 2);
		labels[1] = "Cover";
		labels[2] = "Inside Cover";
		labels[PAGES + 3] = "Inside Back";
		labels[PAGES + 4] = "Backcover";
		assertEquals(labels.length, grid.getAdapter().getCount());
		for (int i = 0; i < labels.length; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(labels[i], ((TextView) cell.findViewById(R.id.gridtitle)).getText().toString());
			// Only labelled cells show an image.
			assertEquals(labels[i].isEmpty(), shown(cell.findViewById(R.id.gridimage)) == 0);
		}
		assertShows(Act_preview.currentFolderPath + "/backcover", grid.getAdapter().getView(PAGES + 4, null, grid).findViewById(R.id.gridimage));

		// A second press requests landscape again and the flip view comes back.
		land.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		assertFalse(a.isDestroyed());
		assertEquals(View.VISIBLE, flip.getVisibility());
		assertEquals(View.GONE, grid.getVisibility());
	}

	@Test
	public void okOrdersTheBookWithTheSixExtras() throws Exception {
		Bundle e = toOrder(185, PAGES, 2).getIntent().getExtras();
		assertEquals(Act_preview.currentFolderPath, e.getString("pdf"));
		assertEquals(PAGES, e.getInt("pagesize"));
		// lespagesize stays 24 while pagesize follows the page count.
		assertEquals(24, e.getInt("lespagesize"));
		assertFalse(e.getBoolean("isold"));
		assertEquals(2, e.getInt("sofOrhard"));
		assertEquals(2, e.getInt("pagestype"));
	}

	@Test
	public void softcoverHasNoSpineAndBackCloses() throws Exception {
		Act_preview a = open(1);
		// A softcover book has no spine image.
		assertEquals(0, shown(spread(a)[2]));
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
		// Device.start reopens the preview with the same intent so that the back press is tested
		// on a fresh instance.
		a = Device.start(a.getIntent());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
