/*
 * Tests the launch screen under Robolectric: settings and asset copies made at launch, paging
 * through the welcome pages, the enter button, the double back press, and the warning dialog shown
 * when storage is low. Each test starts from Device.setUp, whose argument sets the storage the
 * device reports, and then Device.launch. Swipes are sent as raw touch events, and the main looper
 * is idled after each one so the flipper's handling has run before the asserts.
 */
package net.bralerio.ksdphotobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;

import net.bralerio.ksdphotobook.activity.Act_mode;
import net.bralerio.ksdphotobook.activity.Act_splashscreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	/** The device with enough storage, and the app launched to its welcome pages. */
	public static Act_splashscreen open() throws Exception {
		// 1024 is the storage figure that lets launch go straight on;
		// lowStorageDialogClosesOrGoesOn passes 200 to get the warning instead.
		Device.setUp(1024);
		return (Act_splashscreen) Device.launch();
	}

	/** A finger swipe on a view from x0 to x1, as the touch screen reports it. */
	static void swipe(View v, float x0, float x1) {
		long t = SystemClock.uptimeMillis();
		// Down, move and up all share one down time and a fixed y of 200, so the gesture is purely
		// horizontal; the move sits halfway, so 300 to 20 passes through 160.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, 200, 0));
		Device.idle();
	}

	@Test
	public void launchWritesSettingsCopiesAssetsAndEnterOpensMode() throws Exception {
		Act_splashscreen a = open();
		SharedPreferences sp = a.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		assertEquals(a.getResources().getDisplayMetrics().widthPixels, sp.getInt("deviceWidth", 0));
		assertEquals(1535, sp.getInt("pageWidth", 0));
		assertTrue(sp.getLong("freeram", 0) > 0);
		String base = sp.getString("TARGET_BASE_PATH", null);
		// The base path ends in "/", so the asset names below are appended to it directly.
		assertEquals(a.getExternalFilesDir(null) + "/", base);
		for (String name : new String[] { "b_frame_end.jpg", "duprrg.ttf", "ib.jpg", "ic.jpg", "qr.png" })
			assertTrue(name, new File(base + name).isFile());

		ViewFlipper vf = a.findViewById(R.id.viewFlipper);
		View enter = a.findViewById(R.id.btn_enter);
		assertEquals(3, vf.getChildCount());
		// A rightward swipe on the first page stays on page 0; the flipper does not wrap
		// backwards.
		swipe(vf, 100, 300);
		assertEquals(0, vf.getDisplayedChild());
		swipe(vf, 300, 20);
		assertEquals(1, vf.getDisplayedChild());
		assertEquals(View.GONE, enter.getVisibility());
		swipe(vf, 300, 20);
		assertEquals(View.VISIBLE, enter.getVisibility());
		// A leftward swipe from the last page wraps to page 0, and enter is then INVISIBLE rather
		// than GONE.
		swipe(vf, 300, 20);
		assertEquals(0, vf.getDisplayedChild());
		assertEquals(View.INVISIBLE, enter.getVisibility());
		// These two swipes go from page 0 to 1 and then to 2, where enter is visible again, so the
		// click below reaches it.
		swipe(vf, 300, 20);
		swipe(vf, 300, 20);

		enter.performClick();
		assertEquals(Act_mode.class.getName(), Device.next().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// Entering vibrates for 200 ms, read back from the shadow of the vibrator service.
		assertEquals(200, shadowOf((Vibrator) a.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void backTwiceCloses() throws Exception {
		Act_splashscreen a = open();
		a.onBackPressed();
		// The first back press only shows the closeagain toast; the activity finishes on the
		// second.
		assertEquals(a.getString(R.string.closeagain), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void lowStorageDialogClosesOrGoesOn() throws Exception {
		Device.setUp(200);
		Act_splashscreen a = (Act_splashscreen) Device.launch();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.title_warning), ((TextView) d.findViewById(R.id.title)).getText().toString());
		assertEquals(a.getString(R.string.remain_space), ((TextView) d.findViewById(R.id.text)).getText().toString());
		// Until the dialog is answered, launch has not yet written the settings.
		assertFalse(a.getSharedPreferences("Setting", Context.MODE_PRIVATE).contains("deviceWidth"));
		d.findViewById(R.id.ok).performClick();
		assertTrue(a.isFinishing());

		// The relaunch still has low storage; choosing no dismisses the dialog, and launch then
		// goes on with settings, the three pages and the asset copy.
		a = (Act_splashscreen) Device.launch();
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.no).performClick();
		assertFalse(d.isShowing());
		assertTrue(a.getSharedPreferences("Setting", Context.MODE_PRIVATE).contains("deviceWidth"));
		assertEquals(3, ((ViewFlipper) a.findViewById(R.id.viewFlipper)).getChildCount());
		assertTrue(new File(a.getExternalFilesDir(null), "qr.png").isFile());
	}
}
