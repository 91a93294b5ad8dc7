/*
 * Drives a full order upload against real local servers: Apache FtpServer on port 21 and
 * shop.OrderServer on port 80. The static ftp, shop and ftpHome are shared by servers(), the tests
 * and stopServers(). servers() must run before open(), and @After stops whatever was started.
 * open() builds the order through OrderTest's screens and ends on Act_upload. The tests then idle
 * the looper until Act_done starts or the warning dialog shows, and check the archive left in
 * ftpHome and the form OrderServer recorded.
 */
package net.bralerio.ksdphotobook;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import net.bralerio.ksdphotobook.activity.Act_done;
import net.bralerio.ksdphotobook.activity.Act_order;
import net.bralerio.ksdphotobook.activity.Act_upload;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import shop.OrderServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest {
	/**
	 * Null when servers(null) ran, which leaves nothing listening on port 21.
	 */
	static FtpServer ftp;
	static OrderServer shop;
	static File ftpHome;

	/** The shop's servers on this machine: FTP on port 21 (FTP_USER with this password; none if null), the order API on 80. */
	public static void servers(String ftpPassword) throws Exception {
		// A new directory on each call, so uploaded() sees only this test's archive and can
		// require exactly one file.
		ftpHome = Files.createTempDirectory("ftphome").toFile();
		if (ftpPassword != null) {
			FtpServerFactory f = new FtpServerFactory();
			ListenerFactory l = new ListenerFactory();
			l.setPort(21);
			f.addListener("default", l.createListener());
			UserManager users = new PropertiesUserManagerFactory().createUserManager();
			BaseUser u = new BaseUser();
			u.setName("FTP_USER");
			u.setPassword(ftpPassword);
			u.setHomeDirectory(ftpHome.getPath());
			// Without WritePermission the user can log in but store nothing;
			// refusedConnectionLoginOrTransferShowsTheDialogAndPostsNothing relies on this by
			// clearing the authorities.
			u.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
			users.save(u);
			f.setUserManager(users);
			ftp = f.createServer();
			ftp.start();
		}
		shop = new OrderServer(80);
	}

	@After
	public void stopServers() {
		// Nulling the fields makes a second call a no-op, as when the refusal loop calls
		// stopServers and @After calls it again.
		if (ftp != null) ftp.stop();
		if (shop != null) shop.stop();
		ftp = null;
		shop = null;
	}

	/**
	 * Act_upload for an order of n 130x160 books of 24 pages through the order screen: the first a hardcover, the
	 * others softcovers of 2 copies; all but the last saved to the cart, the last through next. isship 1 ships elsewhere.
	 */
	public static Act_upload open(int n, int isship) throws Exception {
		// The loop ends only through the return on pass n-1. For n = 2, pass 0 saves the hardcover
		// to the cart, and pass 1 clicks add and goes on to upload.
		for (int i = 0;; i++) {
			Act_order a = OrderTest.open(OrderTest.S130, 24, i == 0 ? 2 : 1);
			if (i > 0) OrderTest.click(a, R.id.add);
			if (i == n - 1) return OrderTest.toUpload(a, isship);
			OrderTest.save(a);
		}
	}

	/** Idles the main looper until the app starts an activity (null after 20 s). */
	static Intent started() throws Exception {
		Intent i = null;
		// At most 200 waits of 100 ms, which gives the 20 s limit.
		for (int t = 0; t < 200 && (i = Device.next()) == null; t++) Device.idleFor(100);
		return i;
	}

	/** The upload's single archive in the FTP home, listed as "bookN.zip/file.pdf" entries. */
	static List<String> uploaded(String[] name) throws Exception {
		File[] files = ftpHome.listFiles();
		assertEquals(1, files.length);
		// The archive's file name is handed back through name[0] so the test can match it against
		// the order's file_name.
		name[0] = files[0].getName();
		List<String> out = new ArrayList<String>();
		ZipFile zip = new ZipFile(files[0]);
		for (ZipEntry book : Collections.list(zip.entries())) {
			// Each outer entry is itself a zip, read as a stream over the outer entry's bytes.
			ZipInputStream in = new ZipInputStream(zip.getInputStream(book));
			for (ZipEntry e; (e = in.getNextEntry()) != null;) out.add(book.getName() + "/" + e.getName());
		}
		zip.close();
		return out;
	}

	@Test
	public void oneBookIsUploadedOrderedAndDone() throws Exception {
		servers("FTP_PASSWORD");
		Act_upload a = open(1, 0);
		ViewFlipper show = (ViewFlipper) a.findViewById(R.id.sildeshow);
		assertTrue(show.isFlipping());
		assertNotNull(((ImageView) show.getChildAt(0)).getDrawable());
		Intent done = started();
		assertEquals(Act_done.class.getName(), done.getComponent().getClassName());
		assertEquals(100, ((ProgressBar) a.findViewById(R.id.pbar)).getProgress());
		String[] archive = new String[1];
		// One book gives four PDFs in book1.zip.
		assertEquals("[book1.zip/body.pdf, book1.zip/end.pdf, book1.zip/cover.pdf, book1.zip/bookbar.pdf]", uploaded(archive).toString());
		String number = shop.orders.keySet().iterator().next();
		Map<String, List<String>> form = shop.orders.get(number);
		assertEquals("[" + archive[0] + "]", form.get("file_name").toString());
		// 13.5 subtotal plus 8.5 shipping gives the 22.0 total.
		assertEquals("[13.5][8.5][22.0][Ada][Ada][Canada]", "" + form.get("order_sub_total") + form.get("shipping_price")
				+ form.get("order_total") + form.get("shipping_first_name") + form.get("shipping_address") + form.get("shipping_country"));
		// After the order the saved cart, muti_order, is an empty list.
		assertEquals("[]", a.getSharedPreferences("Setting", 0).getString("muti_order", null));
		String link = done.getStringExtra("link");
		assertTrue(link, link.endsWith("&invoice=" + number));

		Act_done d = Device.start(done);
		assertTrue(((TextView) d.findViewById(R.id.textView1)).getText().toString().contains(number));
		View home = d.findViewById(R.id.home);
		// Home stays hidden until pay has been clicked.
		assertEquals(View.GONE, home.getVisibility());
		d.findViewById(R.id.pay).performClick();
		Intent pay = Device.next();
		assertEquals(Intent.ACTION_VIEW + " " + link, pay.getAction() + " " + pay.getDataString());
		assertEquals(View.VISIBLE, home.getVisibility());
		d.findViewById(R.id.sendmail).performClick();
		// Sendmail starts a chooser; the mail intent sits in EXTRA_INTENT, and its data carries
		// the shop's mail address.
		assertEquals("info@printshop.example", ((Intent) Device.next().getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart());
		d.onBackPressed();
		assertFalse(d.isFinishing());
		OrderTest.exits(home);
		Intent relaunch = Device.next();
		// Home relaunches the app's launcher activity with FLAG_ACTIVITY_CLEAR_TASK.
		assertEquals(c().getPackageManager().getLaunchIntentForPackage(c().getPackageName()).getComponent(), relaunch.getComponent());
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	@Test
	public void twoBooksGoInOneArchiveAndOneOrder() throws Exception {
		servers("FTP_PASSWORD");
		open(2, 1);
		Intent done = started();
		assertEquals(Act_done.class.getName(), done.getComponent().getClassName());
		// The second, softcover book has no bookbar.pdf, and both books share one archive.
		assertEquals("[book1.zip/body.pdf, book1.zip/end.pdf, book1.zip/cover.pdf, book1.zip/bookbar.pdf, book2.zip/body.pdf, book2.zip/end.pdf, book2.zip/cover.pdf]",
				uploaded(new String[1]).toString());
		assertEquals(1, shop.orders.size());
		String number = shop.orders.keySet().iterator().next();
		Map<String, List<String>> form = shop.orders.get(number);
		// Subtotal 13.5 + 19.2 = 32.7 and shipping 3.5 + 4.1 = 7.6 give 40.3. Because isship is 1,
		// billing stays Ada while shipping goes to Bo.
		assertEquals("[32.7][7.6][40.3][Ada][Bo][Bo][1, 2]", "" + form.get("order_sub_total") + form.get("shipping_price")
				+ form.get("order_total") + form.get("billing_first_name") + form.get("shipping_first_name") + form.get("shipping_address") + form.get("qty[]"));
		String link = done.getStringExtra("link");
		// The second item name gets "x2" for its two copies, while each quantity_N stays 1.
		assertEquals("&item_name_1=" + URLEncoder.encode(Act_order.item_name.get(0), "UTF-8") + "&item_name_2=" + URLEncoder.encode(Act_order.item_name.get(1), "UTF-8") + "x2&amount_1=13.5&amount_2=19.2"
				+ "&shipping_1=3.5&shipping_2=4.1&quantity_1=1&quantity_2=1&invoice=" + number, link.substring(link.indexOf("&item_name_1")));
	}

	/** Idles the main looper until the app's warning dialog shows (null after 20 s). */
	static Dialog warning() throws Exception {
		Dialog d = null;
		for (int t = 0; t < 200 && d == null; t++) {
			Device.idleFor(100);
			// The warning is recognised as any showing dialog that has an ok button.
			for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown.isShowing() && shown.findViewById(R.id.ok) != null) d = shown;
		}
		return d;
	}

	@Test
	public void refusedConnectionLoginOrTransferShowsTheDialogAndPostsNothing() throws Exception {
		// Three ways to fail: no FTP server (connection refused), a wrong password (login
		// refused), and the right password with no authorities (transfer refused).
		for (String password : new String[] { null, "another password", "FTP_PASSWORD" }) {
			servers(password);
			if ("FTP_PASSWORD".equals(password)) { // the login passes, but FTP_USER may store nothing
				UserManager users = ((DefaultFtpServer) ftp).getServerContext().getUserManager();
				BaseUser u = (BaseUser) users.getUserByName("FTP_USER");
				u.setAuthorities(Collections.<Authority>emptyList());
				users.save(u);
			}
			// Clears the dialogs of earlier passes so warning() finds only this pass's dialog.
			ShadowDialog.reset();
			Act_upload a = open(1, 0);
			Dialog d = warning();
			assertEquals(c().getString(R.string.remain_network), ((TextView) d.findViewById(R.id.text)).getText().toString());
			// Extra idle time, so anything the upload posts late would still appear in the asserts
			// below.
			Device.idleFor(1500);
			assertEquals("{}", shop.orders.toString());
			assertEquals(0, ftpHome.list().length);
			assertNull(Device.next());
			d.findViewById(R.id.ok).performClick();
			assertTrue(a.isFinishing());
			// Frees ports 21 and 80 before the next pass binds them again.
			stopServers();
		}
	}

	@Test
	public void refusedOrderShowsTheDialog() throws Exception {
		servers("FTP_PASSWORD");
		// The upload can reach FTP, but OrderServer answers status 0 with this message.
		shop.refusal = "no orders taken";
		Act_upload a = open(1, 0);
		Dialog d = warning();
		assertEquals(c().getString(R.string.remain_network), ((TextView) d.findViewById(R.id.text)).getText().toString());
		assertEquals("{}", shop.orders.toString());
		assertNull(Device.next());
		d.findViewById(R.id.ok).performClick();
		assertTrue(a.isFinishing());
	}

	/**
	 * The Robolectric application, used for strings and the package manager.
	 */
	static Context c() {
		return RuntimeEnvironment.getApplication();
	}
}
