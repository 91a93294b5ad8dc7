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
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.itextpdf.text.pdf.PdfReader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import net.bralerio.ksdphotobook.activity.Act_backcover;
import net.bralerio.ksdphotobook.activity.Act_cover;
import net.bralerio.ksdphotobook.activity.Act_edit_load;
import net.bralerio.ksdphotobook.activity.Act_select;
import net.bralerio.ksdphotobook.element.SparseBooleanArrayParcelable;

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

	/** Act_backcover as the cover's wait screen opens it, for a 130×160 book whose cover is pink. */
	public static Act_backcover open() throws Exception {
		// TODO real flow: CoverTest.toBackcover() (cover coloured pink). Until then the state the earlier screens leave.
		File gallery = Device.setUp(1024);
		Activity splash = Device.launch();
		SharedPreferences sp = splash.getSharedPreferences("Setting", 0);
		String dir = sp.getString("TARGET_BASE_PATH", "") + "20240101120000";
		new File(dir).mkdirs();
		sp.edit().putString("photobookSize", "130mm x 160mm").putString("currentFolderPath", dir).commit();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(splash));
		ArrayList<String> photos = new ArrayList<String>();
		SparseBooleanArrayParcelable checked = new SparseBooleanArrayParcelable();
		ArrayList<Integer> sort = new ArrayList<Integer>();
		for (int i = 0; i < 10; i++) {
			photos.add(new File(gallery, String.format("photo%02d.jpg", 11 - i)).getAbsolutePath());
			checked.put(i, true);
			sort.add(i);
		}
		select(photos);
		Intent in = new Intent(splash, Act_backcover.class).putExtra("bgcolor", PINK).putExtra("mode", 1)
				.putExtra("myBooleanArray", checked).putExtra("sortList", sort)
				.putExtra("savedselectedItemsType", new ArrayList<Integer>(Collections.nCopies(24, 0)));
		return Device.start(in);
	}

	/** The back cover with photo 0 in its slot, saved, and Act_edit_load opened. */
	public static Act_edit_load toEdit() throws Exception {
		Act_backcover a = open();
		drop(a, 0, 0);
		a.findViewById(R.id.ok).performClick();
		return Device.start(started());
	}

	/** Act_select's selection as its processImage leaves it (the field is package-private). */
	static void select(ArrayList<String> photos) throws Exception {
		java.lang.reflect.Field f = Act_select.class.getDeclaredField("selectedItems");
		f.setAccessible(true);
		f.set(null, photos);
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

	/** Keeps the main looper running until the save worker starts the next screen, then runs what it posted. */
	static Intent started() throws Exception {
		for (int i = 0; i < 750; i++) {
			Device.idle();
			Intent in = Device.next();
			if (in != null) {
				Device.idle();
				return in;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("nothing was started");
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
		ArrayList<String> more = new ArrayList<String>(Act_backcover.savedselectedItems);
		more.add(more.get(0));
		select(more); // TODO real flow: SelectTest.pick in the Act_select started here
		Intent back = new Intent().putExtra("myBooleanArray", new SparseBooleanArrayParcelable())
				.putExtra("sortList", new ArrayList<Integer>(Arrays.asList(0)));
		shadowOf(a).receiveResult(in, Activity.RESULT_OK, back);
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
