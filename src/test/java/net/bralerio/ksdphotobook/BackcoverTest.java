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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import net.bralerio.ksdphotobook.activity.Act_backcover;
import net.bralerio.ksdphotobook.activity.Act_cover;
import net.bralerio.ksdphotobook.activity.Act_edit_load;
import net.bralerio.ksdphotobook.activity.Act_select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackcoverTest {
	static final int PINK = Color.parseColor("#fbd6e6");

	/** Act_backcover as the cover's wait screen opens it, after the cover was coloured pink and saved. */
	public static Act_backcover open() throws Exception {
		Act_cover c = CoverTest.open();
		c.findViewById(R.id.pink).performClick();
		CoverTest.drop(c, 0, 0);
		c.findViewById(R.id.ok).performClick();
		Device.start(Device.started(750));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return Device.follow();
	}

	/** The back cover with photo 0 in its slot, saved, and Act_edit_load opened. */
	public static Act_edit_load toEdit() throws Exception {
		Act_backcover a = open();
		drop(a, 0, 0);
		a.findViewById(R.id.ok).performClick();
		return Device.start(started());
	}

	/** Long-presses photo p of the strip and drops it on slot s, as the system delivers the drag. */
	static ImageView drop(Act_backcover a, int p, int s) {
		View item = strip(a).getChildAt(p);
		item.performLongClick();
		ImageView slot = Act_backcover.imgVList.get(s);
		slot.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(item).build());
		return slot;
	}

	static ViewGroup strip(Act_backcover a) {
		return (ViewGroup) ((ViewGroup) a.findViewById(R.id.hListView2)).getChildAt(0);
	}

	/** The screen the save worker starts, once the UI work it posted before has run. */
	static Intent started() throws Exception {
		Intent in = Device.started(750);
		Device.idle();
		return in;
	}

	static String dir(Activity a) {
		return a.getSharedPreferences("Setting", 0).getString("currentFolderPath", "") + "/";
	}

	@Test
	public void designPlacesRotatesClearsAndChangesSlotsOverTheCoversFrame() throws Exception {
		Act_backcover a = open();
		String base = a.getSharedPreferences("Setting", 0).getString("TARGET_BASE_PATH", "");
		Bitmap frame = ((BitmapDrawable) Act_backcover.rootarray_left[0].getBackground()).getBitmap();
		assertEquals(BitmapFactory.decodeFile(base + "frame_end_pink.jpg").getPixel(9, 9), frame.getPixel(9, 9));
		assertEquals(1, Act_backcover.imgVList.size());

		ImageView slot = drop(a, 2, 0);
		assertEquals(Act_backcover.savedselectedItems.get(2), slot.getTag());
		assertTrue(Act_backcover.sba.get(2));
		assertEquals(800, slot.getDrawable().getIntrinsicWidth());
		a.findViewById(R.id.rotate1).performClick();
		for (int i = 0; i < 100 && slot.getDrawable().getIntrinsicWidth() == 800; i++) {
			Thread.sleep(20);
			Device.idle();
		}
		assertEquals(600, slot.getDrawable().getIntrinsicWidth());
		a.findViewById(R.id.close1).performClick();
		assertNull(slot.getDrawable());

		a.findViewById(R.id.change).performClick();
		assertEquals(2, Act_backcover.imgVList.size());
		assertNotNull(drop(a, 1, 1).getDrawable());
		a.findViewById(R.id.change).performClick();
		assertEquals(1, Act_backcover.imgVList.size());

		a.findViewById(R.id.add_layoutttt).performClick();
		Intent in = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Act_select.class.getName(), in.getComponent().getClassName());
		assertEquals("end", in.getStringExtra("who"));
		Act_select s = Device.start(in);
		SelectTest.pick(s, 10);
		s.findViewById(R.id.button1).performClick();
		for (int i = 0; i < 200 && !s.isFinishing(); i++) Thread.sleep(20);
		shadowOf(a).receiveResult(in, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		assertEquals(11, strip(a).getChildCount());
		assertTrue(Device.crashes.isEmpty());
	}

	@Test
	public void saveWritesBothCapturesAndPdfThenOpensEditLoad() throws Exception {
		Act_backcover a = open();
		drop(a, 0, 0);
		a.findViewById(R.id.ok).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.covering).getVisibility());
		Intent in = started();
		assertEquals(Act_edit_load.class.getName(), in.getComponent().getClassName());
		assertEquals(PINK, in.getIntExtra("bgcolor", 0));
		assertEquals(1, in.getIntExtra("mode", 0));
		assertEquals(a.getIntent().getIntegerArrayListExtra("sortList"), in.getIntegerArrayListExtra("sortList"));
		assertEquals(24, in.getIntegerArrayListExtra("savedselectedItemsType").size());
		assertNotNull(in.getParcelableExtra("myBooleanArray"));

		Bitmap frame = BitmapFactory.decodeFile(a.getSharedPreferences("Setting", 0).getString("TARGET_BASE_PATH", "") + "frame_end_pink.jpg");
		Bitmap cover = BitmapFactory.decodeFile(dir(a) + "backcover"), clear = BitmapFactory.decodeFile(dir(a) + "backcover2");
		assertEquals(Arrays.asList(1535, 1890), Arrays.asList(cover.getWidth(), cover.getHeight()));
		assertEquals(frame.getPixel(9, 9), cover.getPixel(9, 9));
		assertEquals(0, Color.alpha(clear.getPixel(9, 9)));
		assertEquals(255, Color.alpha(clear.getPixel(767, 700)));
		PdfReader pdf = new PdfReader(dir(a) + "end.pdf");
		assertEquals(1, pdf.getNumberOfPages());
		assertEquals(386, pdf.getPageSize(1).getWidth(), 0.01);

		assertEquals(View.GONE, a.findViewById(R.id.covering).getVisibility());
		assertTrue(Act_backcover.rootarray_left[0].getBackground() instanceof BitmapDrawable);
		assertFalse(a.isFinishing());
		assertNotNull(Device.start(in));
		assertTrue(Device.crashes.isEmpty());
	}

	@Test
	public void emptySlotWarningCancelLeavesScreenUsable() throws Exception {
		Act_backcover a = open();
		a.findViewById(R.id.ok).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.ok).performClick();
		Device.idle();
		assertFalse(d.isShowing());
		assertEquals(View.GONE, a.findViewById(R.id.covering).getVisibility());
		assertEquals(Color.GRAY, ((ColorDrawable) Act_backcover.imgVList.get(0).getBackground()).getColor());
		assertNull(Device.next());

		a.findViewById(R.id.ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
		assertEquals(Act_edit_load.class.getName(), started().getComponent().getClassName());
		assertTrue(new File(dir(a) + "end.pdf").exists());
	}

	@Test
	public void backReturnsToCover() throws Exception {
		Act_backcover a = open();
		a.onBackPressed();
		assertFalse(a.isFinishing());
		a.findViewById(R.id.back).performClick();
		Intent in = Device.next();
		assertEquals(Act_cover.class.getName(), in.getComponent().getClassName());
		assertTrue((in.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertEquals(a.getIntent().getIntegerArrayListExtra("sortList"), in.getIntegerArrayListExtra("sortList"));
		assertTrue(a.isFinishing());
	}
}
