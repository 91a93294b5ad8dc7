package net.bralerio.ksdphotobook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start: plays the device for the app under Robolectric (free storage, a gallery of photos, no process exit),
 * starts the shop's FTP and order servers on this machine, then launches the app through its launch intent and saves a picture of the screen to target/start.png.
 * Run it with {@code mvn -B test -Dtest=Device}; {@code -Dgallery=<folder of .jpg photos>} shows those photos.
 * The tests reuse its set-up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
	/** Uncaught exceptions of the app's threads, kept here instead of the app's handlers ending the JVM. */
	public static final List<Throwable> crashes = new ArrayList<Throwable>();

	@Test
	public void start() throws Exception {
		setUp(1024);
		UploadTest.servers("FTP_PASSWORD");
		Activity a = launch();
		File png = new File("target/start.png");
		save(a.getWindow().getDecorView(), png);
		System.out.println("screen saved to " + png.getAbsolutePath());
	}

	/** Free storage in MB, the gallery (-Dgallery or photos of its own), and crash handlers that do not exit. */
	public static File setUp(long freeMb) throws Exception {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (freeMb * 512), (int) (freeMb * 256), (int) (freeMb * 256));
		String given = System.getProperty("gallery");
		File folder = given != null && !given.isEmpty() ? new File(given) : photos(12, 800, 600);
		Gallery.folder = folder;
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		crashes.clear();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Lifecycle() {
			@Override
			public void onActivityPostCreated(Activity activity, Bundle state) {
				Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
					@Override
					public void uncaughtException(Thread t, Throwable e) {
						e.printStackTrace();
						crashes.add(e);
					}
				});
			}
		});
		return folder;
	}

	/** Writes n JPEG photos of w×h in distinct colours into a new folder, newest last. */
	public static File photos(int n, int w, int h) throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + System.nanoTime());
		dir.mkdirs();
		for (int i = 0; i < n; i++) {
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = img.getGraphics();
			g.setColor(Color.getHSBColor(i / (float) n, 0.6f, 0.9f));
			g.fillRect(0, 0, w, h);
			g.setColor(Color.DARK_GRAY);
			g.fillRect(w / 4, h / 4, w / 2, h / 2);
			File f = new File(dir, String.format("photo%02d.jpg", i));
			ImageIO.write(img, "jpg", f);
			f.setLastModified(1500000000000L + i * 60000L);
		}
		return dir;
	}

	/** Starts the app as the launcher does and lets the main looper run. */
	public static Activity launch() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		return start(c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()));
	}

	/** Builds the activity an intent names, runs it to resumed and visible, and idles the main looper. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		T a = (T) Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	/** The next activity the app asked to start (null if none). */
	public static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the next activity the app asked for. */
	public static <T extends Activity> T follow() throws Exception {
		Intent i = next();
		if (i == null) throw new AssertionError("no activity was started");
		return start(i);
	}

	/** Keeps the main looper running, 20 ms a try, until a worker of the app starts an activity. */
	public static Intent started(int tries) throws Exception {
		for (int i = 0; i < tries; i++) {
			idle();
			Intent in = next();
			if (in != null) return in;
			Thread.sleep(20);
		}
		throw new AssertionError("nothing was started");
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Keeps idling the main looper for the given time, for app code that waits on a worker while the UI changes. */
	public static void idleFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(20);
		}
		idle();
	}

	/** Draws a view into a PNG file. */
	public static void save(View v, File png) throws Exception {
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** MediaStore's images, served from the JPEG photos of a folder, newest first. */
	public static class Gallery extends ContentProvider {
		static File folder;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String[] cols = projection != null ? projection : new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
			MatrixCursor c = new MatrixCursor(cols);
			File[] files = folder.listFiles((d, name) -> name.toLowerCase().endsWith(".jpg") || name.toLowerCase().endsWith(".jpeg"));
			Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
			for (int i = 0; i < files.length; i++) {
				Object[] row = new Object[cols.length];
				for (int k = 0; k < cols.length; k++) {
					if (cols[k].equals(MediaStore.Images.Media._ID)) row[k] = i + 1;
					else if (cols[k].equals(MediaStore.Images.Media.DATA)) row[k] = files[i].getAbsolutePath();
					else if (cols[k].equals(MediaStore.Images.Media.DATE_TAKEN)) row[k] = files[i].lastModified();
				}
				c.addRow(row);
			}
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Activity callbacks with nothing to do but what a subclass overrides. */
	static class Lifecycle implements android.app.Application.ActivityLifecycleCallbacks {
		@Override public void onActivityCreated(Activity a, Bundle b) {}
		@Override public void onActivityStarted(Activity a) {}
		@Override public void onActivityResumed(Activity a) {}
		@Override public void onActivityPaused(Activity a) {}
		@Override public void onActivityStopped(Activity a) {}
		@Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		@Override public void onActivityDestroyed(Activity a) {}
	}
}
