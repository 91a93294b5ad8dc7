package net.bralerio.ksdphotobook;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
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
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shop.OrderServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	static final String[] LISTS = { "item_name", "item_page", "item_price", "extra_name", "extra_price", "qty", "discount_name", "discount_price", "sub_total" };
	static FtpServer ftp;
	static OrderServer shop;
	static File ftpHome;

	/** The shop's servers on this machine: FTP on port 21 (FTP_USER with this password; none if null), the order API on 80. */
	public static void servers(String ftpPassword) throws Exception {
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
		if (ftp != null) ftp.stop();
		if (shop != null) shop.stop();
		ftp = null;
		shop = null;
	}

	/** Act_upload for an order of n books (the first a hardcover, the others softcovers of 2 copies); isship 1 ships elsewhere. */
	public static Act_upload open(int n, int isship) throws Exception {
		// TODO real flow: OrderTest.toUpload; until then the prefs, lists, files and extras the earlier screens leave
		File gallery = Device.setUp(1024);
		Context c = RuntimeEnvironment.getApplication();
		File base = new File(Environment.getExternalStorageDirectory(), "Android/data/" + c.getPackageName() + "/files");
		for (String list : LISTS) Act_order.class.getField(list).set(null, new ArrayList<String>());
		JSONArray order = new JSONArray();
		double[] ship = new double[n];
		double sum = 0, shipSum = 0;
		for (int i = 0; i < n; i++) {
			File folder = new File(base, "book" + i + "_" + System.nanoTime());
			folder.mkdirs();
			for (String pdf : (i == 0 ? "body end cover bookbar" : "body end cover").split(" "))
				Files.write(new File(folder, pdf + ".pdf").toPath(), ("%PDF-1.4 " + pdf + i).getBytes());
			Files.copy(new File(gallery, "photo0" + i + ".jpg").toPath(), new File(folder, "0").toPath());
			String[] v = i == 0 ? new String[] { "13.5", "1", "0.0", "13.5" } : new String[] { "19.8", "2", "0.6", "19.2" };
			JSONObject b = new JSONObject().put("item_name", "130mm x 160mm " + c.getString(i == 0 ? R.string.hardcover : R.string.softcover)
					+ c.getString(R.string.page_24)).put("item_page", 24).put("item_price", v[0]).put("extra_name", "Extra 0 pages")
					.put("extra_price", "0.0").put("qty", v[1]).put("discount_name", "With 0% discount").put("discount_price", v[2])
					.put("sub_total", v[3]).put("folder", folder.getPath()).put("pagesize", 24).put("type", i == 0 ? 2 : 1);
			order.put(b);
			for (String list : LISTS) ((List<String>) Act_order.class.getField(list).get(null)).add(b.getString(list));
			ship[i] = i == 0 ? 8.5 : 6.5;
			sum += Double.parseDouble(v[3]) + ship[i];
			shipSum += ship[i];
		}
		Act_order.isship = isship;
		c.getSharedPreferences("Setting", 0).edit().putInt("deviceWidth", 480).putInt("deviceHeight", 800).putString("muti_order", order.toString())
				.putString("billing_first_name", "Ada").putString("billing_last_name", "Lee").putString("billing_address", "1 Example Street")
				.putString("billing_city", "Victoria").putString("billing_state", "BC").putString("billing_country", "Canada")
				.putString("billing_zip", "V8W").putString("billing_telephone", "5550100").putString("billing_email", "ada@example.org")
				.putString("shipping_first_name", "Bo").putString("shipping_last_name", "Chan").putString("shipping_address", "2 Sample Road")
				.putString("shipping_city", "Kowloon").putString("shipping_state", "KL").putString("shipping_country", isship == 1 ? "Hong Kong SAR China" : "Canada")
				.putString("shipping_zip", "000").putString("shipping_telephone", "5550199").putString("shipping_email", "bo@example.org").commit();
		Intent i = new Intent(c, Act_upload.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("total", String.format("%.1f", sum))
				.putExtra("shiptotal", String.format("%.1f", shipSum)).putExtra("moneyc", Act_order.USD).putExtra("coupon", 0).putExtra("tempshiparray", ship);
		return Device.start(i);
	}

	/** Idles the main looper until the app starts an activity (null after 20 s). */
	static Intent started() throws Exception {
		Intent i = null;
		for (int t = 0; t < 200 && (i = Device.next()) == null; t++) Device.idleFor(100);
		return i;
	}

	/** The upload's single archive in the FTP home, listed as "bookN.zip/file.pdf" entries. */
	static List<String> uploaded(String[] name) throws Exception {
		File[] files = ftpHome.listFiles();
		assertEquals(1, files.length);
		name[0] = files[0].getName();
		List<String> out = new ArrayList<String>();
		ZipFile zip = new ZipFile(files[0]);
		for (ZipEntry book : Collections.list(zip.entries())) {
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
		assertEquals("[book1.zip/body.pdf, book1.zip/end.pdf, book1.zip/cover.pdf, book1.zip/bookbar.pdf]", uploaded(archive).toString());
		String number = shop.orders.keySet().iterator().next();
		Map<String, List<String>> form = shop.orders.get(number);
		assertEquals("[" + archive[0] + "]", form.get("file_name").toString());
		assertEquals("[13.5][8.5][22.0][Ada][1 Example Street][Canada]", "" + form.get("order_sub_total") + form.get("shipping_price")
				+ form.get("order_total") + form.get("shipping_first_name") + form.get("shipping_address") + form.get("shipping_country"));
		assertEquals("[]", a.getSharedPreferences("Setting", 0).getString("muti_order", null));
		String link = done.getStringExtra("link");
		assertTrue(link, link.endsWith("&invoice=" + number));

		Act_done d = Device.start(done);
		assertTrue(((TextView) d.findViewById(R.id.textView1)).getText().toString().contains(number));
		View home = d.findViewById(R.id.home);
		assertEquals(View.GONE, home.getVisibility());
		d.findViewById(R.id.pay).performClick();
		Intent pay = Device.next();
		assertEquals(Intent.ACTION_VIEW + " " + link, pay.getAction() + " " + pay.getDataString());
		assertEquals(View.VISIBLE, home.getVisibility());
		d.findViewById(R.id.sendmail).performClick();
		assertEquals("info@printshop.example", ((Intent) Device.next().getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart());
		d.onBackPressed();
		assertFalse(d.isFinishing());
		SecurityManager sm = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
			@Override public void checkPermission(Permission p) {}
		});
		try {
			home.performClick();
			fail("home did not end the process");
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(sm);
		}
		Intent relaunch = Device.next();
		assertEquals(c().getPackageManager().getLaunchIntentForPackage(c().getPackageName()).getComponent(), relaunch.getComponent());
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	@Test
	public void twoBooksGoInOneArchiveAndOneOrder() throws Exception {
		servers("FTP_PASSWORD");
		open(2, 1);
		Intent done = started();
		assertEquals(Act_done.class.getName(), done.getComponent().getClassName());
		assertEquals("[book1.zip/body.pdf, book1.zip/end.pdf, book1.zip/cover.pdf, book1.zip/bookbar.pdf, book2.zip/body.pdf, book2.zip/end.pdf, book2.zip/cover.pdf]",
				uploaded(new String[1]).toString());
		assertEquals(1, shop.orders.size());
		String number = shop.orders.keySet().iterator().next();
		Map<String, List<String>> form = shop.orders.get(number);
		assertEquals("[32.7][15.0][47.7][Ada][Bo][2 Sample Road][1, 2]", "" + form.get("order_sub_total") + form.get("shipping_price")
				+ form.get("order_total") + form.get("billing_first_name") + form.get("shipping_first_name") + form.get("shipping_address") + form.get("qty[]"));
		String link = done.getStringExtra("link");
		assertEquals("&item_name_1=" + Act_order.item_name.get(0) + "&item_name_2=" + Act_order.item_name.get(1) + "x2&amount_1=13.5&amount_2=19.2"
				+ "&shipping_1=8.5&shipping_2=6.5&quantity_1=1&quantity_2=1&invoice=" + number, link.substring(link.indexOf("&item_name_1")));
	}

	@Test
	public void refusedConnectionOrLoginShowsTheDialogAndPostsNothing() throws Exception {
		for (String password : new String[] { null, "another password" }) {
			servers(password);
			ShadowDialog.reset();
			Act_upload a = open(1, 0);
			Dialog d = null;
			for (int t = 0; t < 200 && d == null; t++) {
				Device.idleFor(100);
				for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown.findViewById(R.id.ok) != null) d = shown;
			}
			assertEquals(c().getString(R.string.remain_network), ((TextView) d.findViewById(R.id.text)).getText().toString());
			Device.idleFor(1500);
			assertEquals("{}", shop.orders.toString());
			assertEquals(0, ftpHome.list().length);
			assertNull(Device.next());
			d.findViewById(R.id.ok).performClick();
			assertTrue(a.isFinishing());
			stopServers();
		}
	}

	static Context c() {
		return RuntimeEnvironment.getApplication();
	}
}
