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
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import net.bralerio.ksdphotobook.activity.Act_backcover;
import net.bralerio.ksdphotobook.activity.Act_backcover_load;
import net.bralerio.ksdphotobook.activity.Act_cover;
import net.bralerio.ksdphotobook.activity.Act_select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverTest {

	/** Act_cover as Act_select opens it after ten photos are picked. */
	public static Act_cover open() throws Exception {
		return SelectTest.toCover(10);
	}

	/** The cover with photo 0 in its slot, saved, and the wait screen followed to Act_backcover. */
	public static Act_backcover toBackcover() throws Exception {
		Act_cover a = open();
		drop(a, 0, 0);
		a.findViewById(R.id.ok).performClick();
		Device.start(Device.started(750));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return Device.follow();
	}

	/** Long-presses photo p of the strip and drops it on slot s, as the system delivers the drag. */
	static ImageView drop(Act_cover a, int p, int s) {
		ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(R.id.hListView2)).getChildAt(0);
		View item = row.getChildAt(p);
		item.performLongClick();
		ImageView slot = Act_cover.imgVList.get(s);
		slot.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(item).build());
		return slot;
	}

	/** Types as a keyboard does, at the cursor. */
	static void type(EditText e, String s) {
		e.getText().replace(e.getSelectionStart(), e.getSelectionEnd(), s);
	}

	static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static float scale(ImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		return m[Matrix.MSCALE_X];
	}

	@Test
	public void designPlacesPhotoTextsAndColour() throws Exception {
		Act_cover a = open();
		View hint = a.findViewById(R.id.hintcove);
		assertEquals(View.VISIBLE, hint.getVisibility());
		hint.performClick();
		assertEquals(View.GONE, hint.getVisibility());

		ImageView slot = drop(a, 2, 0);
		assertNotNull(slot.getDrawable());
		assertEquals(Act_cover.savedselectedItems.get(2), slot.getTag());
		assertTrue(Act_cover.sba.get(2));

		a.findViewById(R.id.textViewHint).performClick();
		EditText title = a.findViewById(R.id.editText1);
		assertEquals(View.VISIBLE, title.getVisibility());
		type(title, "Summer");
		assertEquals("Summer", ((TextView) a.findViewById(R.id.textView1)).getText().toString());
		assertEquals("Summer", ((TextView) a.findViewById(R.id.textView2)).getText().toString());

		a.findViewById(R.id.textView3).performClick();
		EditText bottom = a.findViewById(R.id.editText2);
		assertTrue(bottom.hasFocus());
		type(bottom, "abcdefghijklmnopqrstuvwxy");
		type(bottom, "z");
		assertEquals(a.getString(R.string.toast_wordlimitbig), ShadowToast.getTextOfLatestToast());
		assertEquals("abcdefghijklmnopqrstuvwxy", ((TextView) a.findViewById(R.id.textView3)).getText().toString());
		a.findViewById(R.id.submit).performClick();
		assertEquals(View.GONE, bottom.getVisibility());

		a.findViewById(R.id.pink).performClick();
		assertEquals(Color.parseColor("#fbd6e6"), Act_cover.bgcolor);
		assertEquals(Act_cover.bgcolor, ((ColorDrawable) Act_cover.rootarray_left[0].getBackground()).getColor());
		assertEquals(Act_cover.bgcolor, ((ColorDrawable) Act_cover.bookbar.getBackground()).getColor());
	}

	@Test
	public void pinchZoomsByTheFingersSpread() throws Exception {
		Act_cover a = open();
		ImageView slot = drop(a, 0, 0);
		float before = scale(slot);
		slot.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 100));
		slot.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 100, 150, 100));
		for (int i = 0; i < 3; i++) slot.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 45, 100, 155, 100));
		assertEquals(before * 1.1f, scale(slot), 0.001f);
	}

	@Test
	public void changeSwitchesSlotsAndAddBringsMorePhotos() throws Exception {
		Act_cover a = open();
		type((EditText) a.findViewById(R.id.editText1), "Trip");
		a.findViewById(R.id.change).performClick();
		assertEquals(2, Act_cover.imgVList.size());
		assertEquals("Trip", ((TextView) a.findViewById(R.id.textView1)).getText().toString());

		a.findViewById(R.id.add_layoutttt).performClick();
		Intent in = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Act_select.class.getName(), in.getComponent().getClassName());
		assertEquals("home", in.getStringExtra("who"));
		Act_select s = Device.start(in);
		SelectTest.pick(s, 10);
		s.findViewById(R.id.button1).performClick();
		for (int i = 0; i < 200 && !s.isFinishing(); i++) Thread.sleep(20);
		shadowOf(a).receiveResult(in, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		assertEquals(11, ((ViewGroup) ((ViewGroup) a.findViewById(R.id.hListView2)).getChildAt(0)).getChildCount());
	}

	@Test
	public void saveWritesCoverSpineAndPdfsThenOpensBackcover() throws Exception {
		Act_cover a = open();
		drop(a, 0, 0);
		a.findViewById(R.id.ok).performClick();
		Intent load = Device.started(750);
		assertEquals(Act_backcover_load.class.getName(), load.getComponent().getClassName());
		String dir = a.getSharedPreferences("Setting", 0).getString("currentFolderPath", "") + "/";
		Bitmap cover = BitmapFactory.decodeFile(dir + "bookcover"), bar = BitmapFactory.decodeFile(dir + "bookbar");
		assertEquals(Arrays.asList(1535, 1890, 146, 1890), Arrays.asList(cover.getWidth(), cover.getHeight(), bar.getWidth(), bar.getHeight()));
		assertEquals(1, new PdfReader(dir + "cover.pdf").getNumberOfPages());
		assertEquals(1, new PdfReader(dir + "bookbar.pdf").getNumberOfPages());
		assertFalse(a.isFinishing());

		Act_backcover_load l = Device.start(load);
		assertNull(Device.next());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent in = Device.next();
		assertEquals(Act_backcover.class.getName(), in.getComponent().getClassName());
		assertEquals(Act_cover.bgcolor, in.getIntExtra("bgcolor", 0));
		assertEquals(1, in.getIntExtra("mode", 0));
		assertEquals(a.getIntent().getIntegerArrayListExtra("sortList"), in.getIntegerArrayListExtra("sortList"));
		assertEquals(a.getIntent().getIntegerArrayListExtra("savedselectedItemsType"), in.getIntegerArrayListExtra("savedselectedItemsType"));
		assertNotNull(in.getParcelableExtra("myBooleanArray"));
		assertTrue(l.isFinishing());
		assertTrue(Device.crashes.isEmpty());
	}

	@Test
	public void emptySlotWarningCancelsOrProceeds() throws Exception {
		Act_cover a = open();
		a.findViewById(R.id.ok).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.remain_blankPage), ((TextView) d.findViewById(R.id.text)).getText().toString());
		d.findViewById(R.id.ok).performClick();
		Device.idle();
		assertFalse(d.isShowing());
		assertEquals(Color.GRAY, ((ColorDrawable) Act_cover.imgVList.get(0).getBackground()).getColor());
		assertNull(Device.next());

		a.findViewById(R.id.ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
		assertEquals(Act_backcover_load.class.getName(), Device.started(750).getComponent().getClassName());
	}

	@Test
	public void backReturnsToSelect() throws Exception {
		Act_cover a = open();
		a.onBackPressed();
		assertFalse(a.isFinishing());
		a.findViewById(R.id.back).performClick();
		Intent in = Device.next();
		assertEquals(Act_select.class.getName(), in.getComponent().getClassName());
		assertEquals("", in.getStringExtra("who"));
		assertEquals(new ArrayList<String>(Act_cover.savedselectedItems), in.getSerializableExtra("selectedItem"));
		assertTrue((in.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertTrue(a.isFinishing());
	}
}
