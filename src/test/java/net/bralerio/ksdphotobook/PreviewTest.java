package net.bralerio.ksdphotobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import net.bralerio.ksdphotobook.activity.Act_order;
import net.bralerio.ksdphotobook.activity.Act_preview;
import net.bralerio.ksdphotobook.activity.Act_mode;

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
	static final int PAGES = 4;

	/**
	 * A 185x240 book of PAGES pages (sofOrhard 2 hardcover, 1 softcover) in the preview.
	 * TODO real flow: EditTest.toPreview once h-edit lands; until then the wizard to the photo picker, the files
	 * Act_cover, Act_backcover and Act_edit write and the six extras Act_edit passes.
	 */
	public static Act_preview open(int sofOrhard) throws Exception {
		Act_mode s = ModeTest.toHint(185, sofOrhard == 2, 1);
		s.findViewById(R.id.hintcove).performClick();
		Device.next();
		String folder = s.getSharedPreferences("Setting", Context.MODE_PRIVATE).getString("currentFolderPath", null);
		new File(folder).mkdirs();
		String[] files = { "bookcover", "bookbar", "backcover", "0", "1", "2", "3" };
		for (int i = 0; i < files.length; i++) {
			BufferedImage img = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = img.getGraphics();
			g.setColor(Color.getHSBColor(i / 7f, 0.8f, 0.9f));
			g.fillRect(0, 0, 60, 80);
			ImageIO.write(img, "jpg", new File(folder, files[i]));
		}
		Intent in = new Intent(s, Act_preview.class).putExtra("pdf", folder).putExtra("pagesize", PAGES)
				.putExtra("lespagesize", 24).putExtra("isold", false).putExtra("sofOrhard", sofOrhard).putExtra("pagestype", 2);
		return Device.start(in);
	}

	/** From the preview, ok to the order screen. */
	public static Act_order toOrder(int sofOrhard) throws Exception {
		open(sofOrhard).findViewById(R.id.ok).performClick();
		return Device.follow();
	}

	/** The centre pixel of what an image view shows, 0 for nothing. */
	static int shown(View v) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) v).getDrawable();
		Bitmap b = d == null ? null : d.getBitmap();
		return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static void assertShows(String file, View v) throws Exception {
		BufferedImage b = ImageIO.read(new File(file));
		int want = b.getRGB(b.getWidth() / 2, b.getHeight() / 2), got = shown(v);
		for (int shift = 0; shift < 24; shift += 8)
			assertTrue(file, Math.abs((want >> shift & 255) - (got >> shift & 255)) < 6);
	}

	/** The spread the flip view shows: left, right, spine. */
	static View[] spread(Act_preview a) {
		View f = a.findViewById(R.id.flip_view);
		return new View[] { f.findViewById(R.id.editimage0), f.findViewById(R.id.editimage1), f.findViewById(R.id.editimage2) };
	}

	@Test
	public void spreadsShowTheBookAndSwipesTurnThem() throws Exception {
		Act_preview a = open(2);
		String f = Act_preview.currentFolderPath + "/", base = Act_preview.sp.getString("TARGET_BASE_PATH", null);
		View flip = a.findViewById(R.id.flip_view);
		View[] v = spread(a);
		assertEquals(0, shown(v[0]));
		assertShows(f + "bookcover", v[1]);
		assertShows(f + "bookbar", v[2]);
		SplashTest.swipe(flip, 300, 20);
		v = spread(a);
		assertShows(base + "ic.jpg", v[0]);
		assertShows(f + "0", v[1]);
		assertEquals(0, shown(v[2]));
		SplashTest.swipe(flip, 300, 20);
		v = spread(a);
		assertShows(f + "1", v[0]);
		assertShows(f + "2", v[1]);
		SplashTest.swipe(flip, 300, 20);
		v = spread(a);
		assertShows(f + "3", v[0]);
		assertShows(base + "ib.jpg", v[1]);
		SplashTest.swipe(flip, 300, 20);
		v = spread(a);
		assertShows(f + "backcover", v[0]);
		assertEquals(0, shown(v[1]));
		SplashTest.swipe(flip, 300, 20);
		assertShows(f + "backcover", spread(a)[0]);
		SplashTest.swipe(flip, 20, 300);
		assertShows(f + "3", spread(a)[0]);
		assertTrue(Device.crashes.isEmpty());
	}

	@Test
	public void landSwitchesToTheLabelledGridAndBackInOnePress() throws Exception {
		ActivityController<Act_preview> c = Robolectric.buildActivity(Act_preview.class, open(2).getIntent()).setup();
		Act_preview a = c.get();
		View flip = a.findViewById(R.id.flip_view), land = a.findViewById(R.id.land);
		GridView grid = (GridView) ((android.view.ViewGroup) a.findViewById(R.id.content)).getChildAt(3);
		assertEquals(View.GONE, grid.getVisibility());
		land.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange();
		assertFalse(a.isDestroyed());
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, flip.getVisibility());

		String[] labels = { "", "Cover", "Inside Cover", "1", "2", "3", "4", "Inside Back", "Backcover", "" };
		assertEquals(labels.length, grid.getAdapter().getCount());
		for (int i = 0; i < labels.length; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(labels[i], ((TextView) cell.findViewById(R.id.gridtitle)).getText().toString());
			assertEquals(labels[i].isEmpty(), shown(cell.findViewById(R.id.gridimage)) == 0);
		}
		assertShows(Act_preview.currentFolderPath + "/backcover", grid.getAdapter().getView(8, null, grid).findViewById(R.id.gridimage));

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
		Bundle e = toOrder(2).getIntent().getExtras();
		assertEquals(Act_preview.currentFolderPath, e.getString("pdf"));
		assertEquals(PAGES, e.getInt("pagesize"));
		assertEquals(24, e.getInt("lespagesize"));
		assertFalse(e.getBoolean("isold"));
		assertEquals(2, e.getInt("sofOrhard"));
		assertEquals(2, e.getInt("pagestype"));
	}

	@Test
	public void softcoverHasNoSpineAndBackCloses() throws Exception {
		Act_preview a = open(1);
		assertEquals(0, shown(spread(a)[2]));
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
		a = Device.start(a.getIntent());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
