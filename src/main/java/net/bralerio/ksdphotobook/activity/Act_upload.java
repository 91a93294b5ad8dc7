/*
 * Builds and submits a photobook order: a background thread zips each stored book's PDFs into one
 * archive per book, packs those into a single timestamp-named archive, uploads it over FTP with a
 * live progress bar, and then calls sendToCMS. sendToCMS posts the order lines, totals, billing
 * and shipping details to a web API, and appends the same items to a payment cart link. On success
 * it stores the returned order id, empties the stored order list and opens Act_done with the link.
 * The fields date, currentFolderPath and link are shared between onCreate, the worker threads and
 * the UI runnables, so date and currentFolderPath must be set before the worker starts, and link
 * must hold its base before sendToCMS appends to it. Any upload or order failure shows
 * errordialog, whose only button finishes the activity.
 */
package net.bralerio.ksdphotobook.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.element.AutoResizeTextView_Title;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import tools.ImageOrientator;

/**
 * Screen that runs the upload on entry and shows a slideshow of the order's pictures while it
 * waits; the back key is ignored and the top back button is hidden.
 */
@SuppressLint("NewApi")
public class Act_upload extends FragmentActivity {

	/**
	 * Placed in the business parameter of the payment cart link built after the upload.
	 */
	private static final String CONFIG_RECEIVER_EMAIL = "orders@photobook.example";
	/**
	 * Static handle to the running instance; onCreate assigns it and nothing here clears it.
	 */
	public static Activity getActivity;

	AutoResizeTextView_Title title; // title

	LinearLayout onetabcontent;
	LinearLayout twotabcontent;
	LinearLayout fortabcontent;
	LinearLayout thrtabcontent;

	/**
	 * Posted with runOnUiThread from the worker threads, because dialogs must be built on the UI
	 * thread; it cannot be cancelled and hides the second button, so tapping ok and finishing the
	 * activity is the only way out.
	 */
	Runnable errordialog = new Runnable() {
		public void run() {

			{
				final Dialog dialog = new Dialog(Act_upload.this, R.style.MyDialog);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.dialog);
				RelativeLayout contect = (RelativeLayout) dialog.findViewById(R.id.contect);
				contect.setBackgroundColor(Color.parseColor("#f2e0a0"));
				TextView title = (TextView) dialog.findViewById(R.id.title);
				title.setText(getString(R.string.title_warning));
				title.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
				title.setTextSize(Act_splashscreen.setTextSize(Act_upload.this, 10));

				TextView text = (TextView) dialog.findViewById(R.id.text);
				text.setText(getString(R.string.remain_network));
				text.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
				text.setTextColor(Color.parseColor("#636363"));
				text.setTextSize(Act_splashscreen.setTextSize(Act_upload.this, 8));

				dialog.getWindow().setGravity(Gravity.CENTER);
				Button ok = (Button) dialog.findViewById(R.id.ok);
				ok.setText(getString(R.string.yes));

				ok.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
				ok.setTextColor(Color.parseColor("#ffffff"));
				ok.setTextSize(Act_splashscreen.setTextSize(Act_upload.this, 10));

				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				Button no = (Button) dialog.findViewById(R.id.no);
				no.setText(getString(R.string.no));
				no.setVisibility(View.GONE);
				dialog.show();
			}
		}
	}; // error dialog create

	/**
	 * Set in onCreate to an ideographic space (U+3000) on API 12 to 15 and placed on both sides of
	 * the title text; it stays empty on other versions.
	 */
	String fixString = ""; // support Android 3.1 - 4.0
	/**
	 * Order timestamp shared by the combined archive name, the FTP remote name and the file_name
	 * field, so all three match.
	 */
	String date;

	/**
	 * Reassigned for each book in the worker loop: four PDF paths when the item name contains the
	 * hardcover string, otherwise three.
	 */
	String[] needzipff;// file name
	/**
	 * Folder of the last entry in muti_order; the combined archive is written there and the
	 * slideshow images are read from it.
	 */
	String currentFolderPath;
	String order_id;

	/**
	 * Currency code from the intent; matched against Act_order.HKD and Act_order.USD for the link
	 * and sent unchanged as the currency field.
	 */
	int moneyc;

	/**
	 * Set to the number of stored orders once every per-book archive has been built.
	 */
	int howmanybook = 0;

	/**
	 * Becomes true only after storeFile reports success.
	 */
	boolean isuploaded = false;

	ImageButton mail;
	Button payment;
	Button sendmail;

	LinearLayout uploadok;
	LinearLayout processing;

	TextView processtext;

	ProgressBar pbar;
	String language = "";
	String price;

	/**
	 * Formats with one decimal place, e.g. 15 gives "15.0" and 3.14 gives "3.1"; used for the form
	 * totals and the link amounts.
	 */
	DecimalFormat dff;

	String subtotal;

	Dialog daalog;
	Dialog dialog;

	/**
	 * Per-entry shipping amounts from the intent; summed for shipping_price and each emitted as a
	 * shipping_N link parameter.
	 */
	double[] tempshiparray;

	private static final Integer DEF_DIV_SCALE = 3;

	/**
	 * Divides at the default scale of 3, e.g. 10 / 3 gives 3.333.
	 */
	public Double div(Double dividend, Double divisor) {
		return div(dividend, divisor, DEF_DIV_SCALE);
	}

	/**
	 * Passes each value through Double.toString so BigDecimal sees its short decimal form instead
	 * of its binary expansion, then rounds half up, e.g. 2 / 3 at scale 3 gives 0.667. A zero
	 * divisor throws ArithmeticException, and a null argument fails when it is unboxed.
	 */
	public Double div(Double dividend, Double divisor, Integer scale) {
		if (scale < 0) {
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		BigDecimal b1 = new BigDecimal(Double.toString(dividend));
		BigDecimal b2 = new BigDecimal(Double.toString(divisor));
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Writes every listed file into a new archive at zipFileName; a missing input throws
	 * FileNotFoundException, and the output is closed anyway, leaving a partial archive on disk.
	 */
	public static void zip(String[] _files, String zipFileName) throws IOException {
		int BUFFER = 1024;
		BufferedInputStream origin = null;
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)));
		try {
			byte data[] = new byte[BUFFER];

			for (String file : _files) {

				// Closed through origin.close() in the inner finally, so each input is released
				// even when a copy fails.
				FileInputStream fi = new FileInputStream(file);
				origin = new BufferedInputStream(fi, BUFFER);
				try {
					// Only the part after the last slash is kept, so folders are flattened; two
					// inputs with the same file name would produce a duplicate entry, which
					// ZipOutputStream rejects with a ZipException.
					ZipEntry entry = new ZipEntry(file.substring(file.lastIndexOf("/") + 1));
					out.putNextEntry(entry);
					int count;
					// Copies in blocks of up to 1024 bytes until read returns -1 at end of file.
					while ((count = origin.read(data, 0, BUFFER)) != -1) {
						out.write(data, 0, count);
					}

				}

				finally {
					origin.close();
				}
			}
		} finally {
			// Closing finishes the last entry and writes the archive's central directory; without
			// it the file cannot be read.
			out.close();
		}
	}

	/**
	 * The empty body makes the back key do nothing, so this screen closes only through finish in a
	 * dialog, a locale restart, or moving on to Act_done.
	 */
	@Override
	public void onBackPressed() {

	}

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_upload);

		// Loaded first because the order list, the slideshow sizes and the billing fields are all
		// read from it.
		sp = this.getSharedPreferences("Setting", MODE_PRIVATE);// share
		// preference
		// setting

		Thread.setDefaultUncaughtExceptionHandler(onRuntimeError);
		// Saved so onResume can detect a language change.
		language = Locale.getDefault().getDisplayLanguage();
		// These extras are required; starting the activity without extras makes getExtras() return
		// null and throws here.
		price = getIntent().getExtras().getString("total");
		moneyc = getIntent().getExtras().getInt("moneyc");
		tempshiparray = getIntent().getExtras().getDoubleArray("tempshiparray");
		coupon = getIntent().getExtras().getInt("coupon");
		dff = new DecimalFormat("0.0");
		ImageButton info = (ImageButton) findViewById(R.id.info);
		info.setBackgroundDrawable(ImageOrientator.getDrawable(getResources(), R.drawable.info));
		info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(Act_upload.this, Act_info.class);
				startActivity(in);
			}
		});

		RelativeLayout topbar = (RelativeLayout) findViewById(R.id.topbar);// topbar
		topbar.setBackgroundDrawable(ImageOrientator.getDrawable(getResources(), R.drawable.topbar));

		RelativeLayout root = (RelativeLayout) findViewById(R.id.root);// root
		root.setBackgroundDrawable(ImageOrientator.getDrawable(getResources(), R.drawable.bg_wood));

		title = (AutoResizeTextView_Title) findViewById(R.id.title); // title
		if ((Build.VERSION.SDK_INT) >= 12 && (Build.VERSION.SDK_INT <= 15))
			fixString = "\u3000";// support Android 3.1 - 4.0
		title.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
		title.setTextColor(Color.parseColor("#794e2c"));
		title.setTextSize(Act_splashscreen.setTextSize(this, 11));
		title.setText(fixString + this.getString(R.string.title_uploadPage) + fixString);

		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setBackgroundDrawable(ImageOrientator.getDrawable(getResources(), R.drawable.back_btn));
		// The button stays GONE, so its listener cannot be reached on this screen.
		back.setVisibility(View.GONE);
		back.setOnClickListener(new OnClickListener() {// back
					@Override
					public void onClick(View arg0) {
						System.gc();
						finish();
					}
				});

		getActivity = this;

		processing = (LinearLayout) findViewById(R.id.processing);
		uploadok = (LinearLayout) findViewById(R.id.uploadok);

		payment = (Button) findViewById(R.id.payment);
		payment.setVisibility(View.GONE);
		TextView upload_des = (TextView) findViewById(R.id.upload_des);
		upload_des.setTextSize(Act_splashscreen.setTextSize(this, 10));

		remain_load = (TextView) findViewById(R.id.remain_load);

		processtext = (TextView) findViewById(R.id.processtext);
		processtext.setText("0%");
		processtext.setTextColor(Color.parseColor("#000000"));
		processtext.setTextSize(Act_splashscreen.setTextSize(this, 10));

		pbar = (ProgressBar) findViewById(R.id.pbar);// process bar

		// Shown before the worker starts and dismissed in the worker's finally blocks, whether
		// zipping and upload succeed or fail.
		myDialog = ProgressDialog.show(this, getString(R.string.dialog_preparing), getString(R.string.dialog_wait), false);

		// An absent or malformed muti_order value falls back to an empty array, leaving
		// currentFolderPath null, so paths built from it begin with "null".
		JSONArray jaa;
		try {
			jaa = new JSONArray(sp.getString("muti_order", "")); // get
																	// multiple
																	// order
																	// from sp
		} catch (Exception e) {
			jaa = new JSONArray();
		}
		try {
			// Each pass overwrites currentFolderPath, so it ends up as the folder of the last
			// order.
			for (int i = 0; i < jaa.length(); i++) {
				JSONObject joo = jaa.getJSONObject(i);

				currentFolderPath = joo.getString("folder");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// The pattern gives 17 digits down to milliseconds; substring(2) drops the first two
		// digits of the year, leaving a 15-digit name.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS", java.util.Locale.TAIWAN);
		date = df.format(Calendar.getInstance().getTime());
		date = date.substring(2);

		try {
			// Zipping and FTP run off the UI thread; every view change goes back through
			// runOnUiThread.
			new Thread(new Runnable() {
				public void run() {
					JSONArray jaa;
					try {
						jaa = new JSONArray(sp.getString("muti_order", "")); // get
																				// multiple
																				// order
																				// from
																				// sp
					} catch (Exception e) {
						jaa = new JSONArray();
					}
					String[] tneedzipff = new String[jaa.length()];
					try {
						for (int i = 0; i < jaa.length(); i++) {

							// Index i of Act_order.item_name must line up with order i in
							// muti_order; a shorter list throws IndexOutOfBoundsException, which
							// the catch below only prints.
							if (Act_order.item_name.get(i).indexOf(Act_upload.this.getString(R.string.hardcover)) != -1)
								needzipff = new String[4];// if have hardcover


							else
								needzipff = new String[3];

							JSONObject joo = jaa.getJSONObject(i);

							// The first three PDFs must exist in the book's folder or zip throws
							// and the whole loop stops.
							needzipff[0] = joo.getString("folder") + "/body.pdf";// pdf
							needzipff[1] = joo.getString("folder") + "/end.pdf";// pdf
							needzipff[2] = joo.getString("folder") + "/cover.pdf";// pdf
							if (Act_order.item_name.get(i).indexOf(Act_upload.this.getString(R.string.hardcover)) != -1)
								needzipff[3] = joo.getString("folder") + "/bookbar.pdf";// pdf

							// The first book becomes book1.zip, the second book2.zip, each inside
							// its own folder.
							zip(needzipff, joo.getString("folder") + "/book" + (i + 1) + ".zip");
							tneedzipff[i] = joo.getString("folder") + "/book" + (i + 1) + ".zip";
						}

						howmanybook = jaa.length();
						// pack all books into one archive and remove the single book archives
						zip(tneedzipff, currentFolderPath + "/" + date + ".zip");
						// Runs only after the combined archive is written, so only that archive is
						// left to upload.
						for (String element : tneedzipff) {
							new File(element).delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						myDialog.dismiss();

						try {
							// Binary mode is set so the archive bytes are not rewritten by ASCII
							// line-ending conversion.
							FTPClient ftp = new FTPClient();
							ftp.connect("www.photobook.example", FTP.DEFAULT_PORT);
							boolean logged = ftp.login("FTP_USER", "FTP_PASSWORD");
							ftp.setFileType(FTP.BINARY_FILE_TYPE);

							ftp.setBufferSize(1024 * 1024);//1 Mb
							int reply = ftp.getReplyCode();

							// Both the login result and the last reply code must be positive;
							// otherwise the dialog is shown and the thread returns before any file
							// is opened.
							if (logged && FTPReply.isPositiveCompletion(reply))

							{
								Log.e("", "Uploading...");
							} else {
								Log.e("", "Failed connection to the server!");
								runOnUiThread(errordialog);
								return;
							}

							File zipFile = new File(currentFolderPath + "/" + date + ".zip");

							FileInputStream in = new FileInputStream(zipFile);

							// set listener
							CopyStreamAdapter streamListener = new CopyStreamAdapter() {

								// Called by commons-net as blocks are copied; percent is the total
								// sent over the file length, e.g. 512000 of 2048000 bytes gives
								// 25.
								@Override
								public void bytesTransferred(long totalBytesTransferred,
								// 已經上傳大小
								int bytesTransferred,
								// 本次上傳
								long streamSize
								// 檔案大小
								) {
									// this method will be called everytime
									// some bytes are transferred
									int percent = (int) (totalBytesTransferred * 100 / zipFile.length());

									// The progress bar and label belong to the UI thread, so each
									// update is posted there.
									runOnUiThread(new Runnable() {
										public void run() {
											pbar.setProgress(percent);
											processtext.setText(getString(R.string.uploading) + percent + "%");
										}
									});
								}
							};

							ftp.setCopyStreamListener(streamListener);
							// The remote name is the local file name, date plus ".zip", matching
							// the file_name later sent to the API.
							boolean stored = ftp.storeFile(zipFile.getName(), in);
							Log.e("", "Done");

							try {
								if (in != null) {
									in.close();
								}
							} catch (Exception e) {
							}

							ftp.logout();
							ftp.disconnect();
							// After a failed store the archive stays on disk and the error dialog
							// ends the flow.
							if (!stored) {
								runOnUiThread(errordialog);
								return;
							}

							// The archive is deleted only after a confirmed store.
							zipFile.delete();
							isuploaded = true;

							new File(currentFolderPath + "/" + date + ".zip").delete();

							// sendToCMS is called from this UI-thread runnable because it shows a
							// ProgressDialog before starting its own thread.
							runOnUiThread(new Runnable() {
								public void run() {
									processing.setVisibility(View.GONE);
									remain_load.setVisibility(View.VISIBLE);
									// HKD is the default, so any moneyc other than USD yields HKD.
									String currency = "HKD";

									if (moneyc == Act_order.HKD) {
										currency = "HKD";
									}

									if (moneyc == Act_order.USD) {
										currency = "USD";
									}

									// Base cart link; sendToCMS appends the items, amounts,
									// shipping and invoice parameters to it.
									link = "https://www.paypal.com/cgi-bin/webscr?charset=utf-8&business="
											+ CONFIG_RECEIVER_EMAIL + "&cmd=_cart&upload=1&currency_code=" + currency;
									sendToCMS();
								}
							});

						} catch (IOException e) {
							// Connection, login or transfer failures end up here and show the
							// error dialog.
							e.printStackTrace();
							myDialog.dismiss();

							runOnUiThread(errordialog);
						} finally {
							myDialog.dismiss();
						}

					}
				}
			}).start();

		} catch (Exception e1) {
			e1.printStackTrace();

		}

		// Sized from the stored deviceWidth: 60% wide, 80% tall, with 5% side margins, e.g. a
		// width of 1000 gives 600 by 800 with 50-pixel margins; a missing key gives zero.
		ViewFlipper sildeshow = (ViewFlipper) findViewById(R.id.sildeshow);

		android.widget.LinearLayout.LayoutParams slideshowLL = new LinearLayout.LayoutParams((int) (sp.getInt(
				"deviceWidth", 0) * 0.6), (int) (sp.getInt("deviceWidth", 0) * 0.8));
		slideshowLL.setMargins((int) (sp.getInt("deviceWidth", 0) * 0.05), 0,
				(int) (sp.getInt("deviceWidth", 0) * 0.05), 0);

		sildeshow.setLayoutParams(slideshowLL);

		sildeshow.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_smooth));
		sildeshow.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out_smooth));
		sildeshow.setBackgroundColor(Color.TRANSPARENT);// slderShow background
														// color

		String thisimg = "";

		// Both branches set thisimg to the folder plus the index for every i, so the files named 0
		// to 9 are tried in turn; an exception on any index is printed and that picture is left
		// out.
		for (int i = 0; i < 10; i++) {
			try {

				if (i != 0 && i % 2 != 0) {

				} else
					thisimg = currentFolderPath + "/" + i;

				if (i % 2 != 0)
					thisimg = currentFolderPath + "/" + i;

				// Decoded, cached under its path, then read back from the cache for the view.
				Bitmap bmp = ImageOrientator.getBitmap(thisimg, 512, 512, 0);
				ImageOrientator.addBitmapToMemoryCache(thisimg, bmp);

				ImageView imageView = new ImageView(this);
				imageView.setImageBitmap(ImageOrientator.getBitmapFromMemCache(thisimg));
				imageView.setScaleType(ScaleType.CENTER);
				sildeshow.addView(imageView);
				sildeshow.setBackgroundColor(Color.TRANSPARENT);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Fixed at true, so flipping always starts.
		boolean needFlip = true;// is slider show

		if (needFlip) {
			sildeshow.setFlipInterval(5000);// 5 seconds
			sildeshow.startFlipping();
		} else if (!needFlip) {
			sildeshow.stopFlipping();
		}

	}

	/**
	 * Preparing dialog shared with the upload thread; sendToCMS declares its own local of the same
	 * name.
	 */
	ProgressDialog myDialog;

	TextView remain_load;

	/**
	 * Payment cart link, built in the UI runnable and extended by sendToCMS before it is handed to
	 * Act_done.
	 */
	String link;

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Records the language when the screen is left, for the check in onResume.
		language = Locale.getDefault().getDisplayLanguage();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A changed language finishes this instance and restarts it with the same intent, so the
		// new instance's onCreate zips and uploads again.
		if (!language.equals(Locale.getDefault().getDisplayLanguage()) && !language.equals("")) {
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}

	}

	/**
	 * Static so the worker threads and runnables can read it; assigned in onCreate.
	 */
	public static SharedPreferences sp;

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Value 1 applies a 20% reduction to each link amount; the value is also sent as the coupon
	 * field.
	 */
	int coupon = 0;

	/**
	 * Must be called on the UI thread because it shows a ProgressDialog; the form post and
	 * response parsing run on a new thread.
	 */
	public void sendToCMS() {

		try {

			final ProgressDialog myDialog = ProgressDialog.show(this, getString(R.string.dialog_submitPayment),
					getString(R.string.dialog_wait), false);
			myDialog.setCancelable(false);

			try {
				new Thread(new Runnable() {
					public void run() {
						try {
							HttpClient httpclient = new DefaultHttpClient();
							HttpPost httppost = new HttpPost(
									"http://photobook.example/api/index.php?co=order&me=insert");
							// Add your data
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

							// Same name as the uploaded archive, so the API can match the order to
							// its file.
							nameValuePairs.add(new BasicNameValuePair("file_name", date + ".zip"));

							// Sums the non-empty subtotals after turning comma decimals into dots,
							// e.g. "12,5" and "7.5" give 20.0, sent as "20.0".
							Double subtotalSum = 0D;
							for (int i = 0; i < Act_order.sub_total.size(); i++) {
								if (!Act_order.sub_total.get(i).equals("")) {
									nameValuePairs.add(new BasicNameValuePair("sub_total[]", ""
											+ Act_order.sub_total.get(i)));
									subtotalSum = subtotalSum
											+ Double.parseDouble(""
													+ Act_order.sub_total.get(i).replace(",", "."));
								}
							}
							nameValuePairs.add(new BasicNameValuePair("order_sub_total", ""
									+ dff.format(subtotalSum)));
							nameValuePairs.add(new BasicNameValuePair("currency", moneyc + ""));
							nameValuePairs.add(new BasicNameValuePair("shipping_name",
									"Shipping Total"));

							// Adds every shipping entry, e.g. {30.0, 15.5} gives 45.5.
							Double shiptotal = 0D;
							for (double element : tempshiparray) {
								shiptotal = shiptotal + Double.parseDouble(element + "");
							}

							nameValuePairs.add(new BasicNameValuePair("shipping_price", ""
									+ dff.format(shiptotal)));
							// Sent exactly as the "total" intent extra, not recomputed from the
							// lines.
							nameValuePairs.add(new BasicNameValuePair("order_total", "" + price));

							// Missing keys give null values in these fields.
							nameValuePairs.add(new BasicNameValuePair("billing_first_name", sp
									.getString("billing_first_name", null)));
							nameValuePairs.add(new BasicNameValuePair("billing_last_name", sp
									.getString("billing_last_name", null)));
							nameValuePairs.add(new BasicNameValuePair("billing_address", sp
									.getString("billing_address", null)));
							nameValuePairs.add(new BasicNameValuePair("billing_city", sp
									.getString("billing_city", null)));
							nameValuePairs.add(new BasicNameValuePair("billing_state", sp
									.getString("billing_state", null)));
							nameValuePairs.add(new BasicNameValuePair("billing_country", sp
									.getString("billing_country", null)));
							nameValuePairs.add(new BasicNameValuePair("billing_zip", sp
									.getString("billing_zip", null)));
							nameValuePairs.add(new BasicNameValuePair("billing_telephone", sp
									.getString("billing_telephone", null)));
							nameValuePairs.add(new BasicNameValuePair("billing_email", sp
									.getString("billing_email", null)));

							// When isship is 1 the separate shipping keys are sent; otherwise the
							// billing values fill the shipping fields, except shipping_country,
							// which is read from its own key.
							if (Act_order.isship == 1) {

								try {
									nameValuePairs.add(new BasicNameValuePair("shipping_address", sp
											.getString("shipping_address", null)));
									nameValuePairs.add(new BasicNameValuePair("shipping_first_name", sp
											.getString("shipping_first_name", null)));
									nameValuePairs.add(new BasicNameValuePair("shipping_last_name", sp
											.getString("shipping_last_name", null)));
									nameValuePairs.add(new BasicNameValuePair("shipping_city", sp
											.getString("shipping_city", null)));
									nameValuePairs.add(new BasicNameValuePair("shipping_state", sp
											.getString("shipping_state", null)));
									nameValuePairs.add(new BasicNameValuePair("shipping_country",
											sp.getString("shipping_country", null)));
									nameValuePairs.add(new BasicNameValuePair("shipping_zip", sp
											.getString("shipping_zip", null)));
									nameValuePairs.add(new BasicNameValuePair("shipping_telephone",
											sp.getString("shipping_telephone", null)));
									nameValuePairs.add(new BasicNameValuePair("shipping_email", sp
											.getString("shipping_email", null)));
								} catch (Exception e2) {
								}

							} else {

								try {

									nameValuePairs.add(new BasicNameValuePair("shipping_address", sp
											.getString("billing_address", null)));
									nameValuePairs.add(new BasicNameValuePair("shipping_first_name", sp
											.getString("billing_first_name", null)));
									nameValuePairs.add(new BasicNameValuePair("shipping_last_name", sp
											.getString("billing_last_name", null)));
									nameValuePairs.add(new BasicNameValuePair("shipping_city", sp
											.getString("billing_city", null)));
									nameValuePairs.add(new BasicNameValuePair("shipping_state", sp
											.getString("billing_state", null)));
									nameValuePairs.add(new BasicNameValuePair("shipping_country",
											sp.getString("shipping_country", null)));
									nameValuePairs.add(new BasicNameValuePair("shipping_zip", sp
											.getString("billing_zip", null)));
									nameValuePairs.add(new BasicNameValuePair("shipping_telephone",
											sp.getString("billing_telephone", null)));
									nameValuePairs.add(new BasicNameValuePair("shipping_email", sp
											.getString("billing_email", null)));
								} catch (Exception e2) {
								}
							}

							// Parameter numbers follow the list index i, so empty entries leave
							// gaps; a quantity other than "1" is appended to the encoded name,
							// e.g. "Book" with qty "3" becomes Bookx3.
							for (int i = 0; i < Act_order.item_name.size(); i++) {
								if (!Act_order.item_name.get(i).equals("")) {
									nameValuePairs.add(new BasicNameValuePair("item_name[]", ""
											+ Act_order.item_name.get(i)));

									link += "&item_name_" + (i + 1) + "="
											+ URLEncoder.encode(Act_order.item_name.get(i), "UTF-8");

									if (!Act_order.qty.get(i).equals("1"))
										link += "x" + Act_order.qty.get(i);
								}
							}

							// Amount is item price plus extra minus discount, e.g. 100 + 20 - 10
							// gives "110.0", or "88.0" when coupon is 1; extra_price and
							// discount_price need an entry at each index.
							for (int i = 0; i < Act_order.item_price.size(); i++) {
								if (!Act_order.item_price.get(i).equals("")) {
									nameValuePairs.add(new BasicNameValuePair("item_price[]", ""
											+ Act_order.item_price.get(i)));

									link += "&amount_" + (i + 1) + "=";

									if (coupon == 1) {
										link += dff.format((Double.parseDouble(""
												+ Act_order.item_price.get(i).replace(",", ".")) + Double
												.parseDouble("" + Act_order.extra_price.get(i).replace(",", "."))
												- Double.parseDouble(""
														+ Act_order.discount_price.get(i).replace(",", "."))) * 0.8);
									} else
										link += dff.format((Double.parseDouble(""
												+ Act_order.item_price.get(i).replace(",", ".")) + Double
												.parseDouble("" + Act_order.extra_price.get(i).replace(",", "."))
												- Double.parseDouble(""
														+ Act_order.discount_price.get(i).replace(",", ".")))) + "";

								}
							}
							// Each value is appended in Double.toString form, e.g. 15.5.
							for (int i = 0; i < tempshiparray.length; i++) {
								link += "&shipping_" + (i + 1) + "=" + tempshiparray[i];
							}
							// Every link quantity is 1, because the real quantity is already
							// carried in the item name.
							for (int i = 0; i < Act_order.qty.size(); i++) {
								if (!Act_order.qty.get(i).equals("")) {
									nameValuePairs
											.add(new BasicNameValuePair("qty[]", "" + Act_order.qty.get(i)));

									link += "&quantity_" + (i + 1) + "=" + 1;
								}
							}

							for (int i = 0; i < Act_order.extra_name.size(); i++) {
								if (!Act_order.extra_name.get(i).equals("")) {
									nameValuePairs.add(new BasicNameValuePair("extra_name[]", ""
											+ Act_order.extra_name.get(i)));
								}
							}
							for (int i = 0; i < Act_order.extra_price.size(); i++) {
								if (!Act_order.extra_price.get(i).equals("")) {
									nameValuePairs.add(new BasicNameValuePair("extra_price[]", ""
											+ Act_order.extra_price.get(i)));
								}
							}
							for (int i = 0; i < Act_order.discount_name.size(); i++) {
								if (!Act_order.discount_name.get(i).equals("")) {
									nameValuePairs.add(new BasicNameValuePair("discount_name[]", ""
											+ Act_order.discount_name.get(i)));
								}
							}
							for (int i = 0; i < Act_order.discount_price.size(); i++) {
								if (!Act_order.discount_price.get(i).equals("")) {
									nameValuePairs.add(new BasicNameValuePair("discount_price[]", ""
											+ Act_order.discount_price.get(i)));
								}
							}

							nameValuePairs.add(new BasicNameValuePair("coupon", coupon + ""));

							// UTF-8 keeps non-ASCII names and addresses intact in the form body.
							httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
							// Execute HTTP Post Request
							HttpResponse response = httpclient.execute(httppost);

							HttpEntity entity = response.getEntity();
							InputStream is = null;
							try {
								is = entity.getContent();
							} catch (IllegalStateException e1) {
								e1.printStackTrace();
							} catch (IOException e1) {
								e1.printStackTrace();
							}

							// Reads the response body in blocks of 256 bytes into one string
							// before parsing.
							int BUFFER_SIZE = 256;

							byte[] data = new byte[BUFFER_SIZE];

							int len = 0;
							StringBuffer buffer = new StringBuffer();
							if (is != null) {
								try {
									while (-1 != (len = is.read(data))) {
										buffer.append(new String(data, 0, len));
									}
								} catch (IOException e1) {
									e1.printStackTrace();
								}

							}

							System.out.println("--------->" + buffer.toString());

							// A body that is not a JSON object throws JSONException, which the
							// outer catch turns into the error dialog.
							JSONObject obj = new JSONObject(buffer.toString());

							// Status "1" means the order was created, and message carries its id.
							if (obj.getString("status").equals("1")) {

								SharedPreferences.Editor ed = getSharedPreferences("Setting", MODE_PRIVATE)
										.edit();

								// Keeps the new order id and resets muti_order to an empty array,
								// so a later read of the list finds no orders.
								ed.putString("order_Id", obj.getString("message"));
								ed.putString("muti_order", "[]");

								ed.commit();

								// The order id becomes the invoice parameter, tying the payment to
								// the order.
								link += "&invoice=" + obj.getString("message");

								runOnUiThread(new Runnable() {
									public void run() {
										Intent in = new Intent(Act_upload.this, Act_done.class);
										in.putExtra("link", link);

										startActivity(in);
									}
								});

							} else {
								// Any other status shows the error dialog.
								runOnUiThread(errordialog);
							}
							if (is != null) {
								try {
									is.close();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							runOnUiThread(errordialog);
						} finally {
							// Runs on every path, so the submit dialog never stays on screen after
							// the thread ends.
							myDialog.dismiss();
						}
					}
				}).start();
			} catch (Exception e1) {

			}

		} catch (Exception e) {
			Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
		}
	}

	/**
	 * Installed in onCreate as the default handler for every thread: it prints the trace, starts
	 * the app's launch intent with FLAG_ACTIVITY_CLEAR_TASK, then ends the process with
	 * System.exit(0).
	 */
	private final Thread.UncaughtExceptionHandler onRuntimeError = new Thread.UncaughtExceptionHandler() {

		@Override
		public void uncaughtException(Thread t, Throwable e) {
			e.printStackTrace();

			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(
					getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			System.gc();
			System.exit(0);

		}
	};

}
