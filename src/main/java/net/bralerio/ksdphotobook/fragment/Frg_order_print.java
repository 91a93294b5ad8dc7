/*
 * Builds the photobook print-order screen. It sizes the cover previews from the stored device
 * width, labels the hard- and softcover options with their prices, and keeps a price breakdown up
 * to date as the copy count changes. The cover radio listeners load the 24-page price and the
 * full-page price into the static basicprice and price. A TextWatcher on the quantity field
 * derives item total, extra-page charge, quantity discount and subtotal, writing each figure as
 * text and later parsing it back from that text. Two confirm dialogs store the displayed figures
 * as an entry in the "muti_order" JSON array and, when isold is false, the book in the "library"
 * array of the "Setting" preferences. The listeners depend on the order they are wired in: the
 * watcher is attached only after the first cover selection, and is then fired once.
 */
package net.bralerio.ksdphotobook.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.activity.Act_order;
import net.bralerio.ksdphotobook.activity.Act_splashscreen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.ImageOrientator;

/**
 * Fragment whose only lifecycle override is onCreateView; it keeps its working state in view
 * fields, its own statics and the statics of Act_order, so a recreated view starts from the same
 * shared values.
 */
public class Frg_order_print extends Fragment {
	private View fragmentView;
	/**
	 * Full price for the book's current page count, kept as a string with "HK$"/"US$" removed and
	 * commas turned into points. It starts at "98" and is overwritten whenever a cover radio
	 * becomes checked. Being static, it outlives the view and is shared by every instance.
	 */
	public static String price = "98";
	/**
	 * Price of the 24-page book in the same cleaned form; price minus basicprice is the one-copy
	 * extra-page charge shown in textView6, e.g. 128 − 98 = 30.0.
	 */
	public static String basicprice = "98";
	public static String discountPrice = "0";
	/**
	 * Size plus page label, with the extra page count appended when pagesize exceeds lespagesize;
	 * rebuilt on every onCreateView and never read inside this class.
	 */
	public static String summary;
	/**
	 * Copy count. Focus is turned off for it below, so the user changes it with the add and min
	 * buttons rather than the keyboard, and each change goes through the watcher once that watcher
	 * is attached.
	 */
	EditText quantity;
	RadioButton chosesoft;
	RadioButton chosehard;
	Button next;
	ImageView imagehardrl;
	ImageView imagesoftrl;
	ImageView imagehard;
	ImageView imagesoft;
	TextView textView1;
	TextView textView2;
	TextView textView112;
	TextView textView1112;
	TextView textView3;
	TextView textView4;
	TextView textView5;
	TextView textView6;
	TextView textView7;
	TextView textView3333;
	TextView textView8;
	TextView textView9;
	TextView textView10;
	RelativeLayout discountbar;
	/**
	 * One-decimal formatter used for every figure. DecimalFormat follows the default locale, which
	 * may print a comma as the decimal separator; that is why most format calls are followed by
	 * replace(",", ".") before the text is parsed again.
	 */
	DecimalFormat df;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.frg_order_print, container, false);
		df = new DecimalFormat("0.0");
		// 封面背景圖
		imagehardrl = (ImageView)fragmentView.findViewById(R.id.imagehardrl);
		// Square frame 32% of the stored device width, e.g. 1080 px gives (int)345.6 = 345. A
		// missing deviceWidth reads as 0 and gives a zero-size frame.
		imagehardrl.setLayoutParams(new RelativeLayout.LayoutParams((int)(Act_order.sp.getInt("deviceWidth", 0)*0.32),(int)(Act_order.sp.getInt("deviceWidth", 0)*0.32)));
		imagehardrl.setImageResource(R.drawable.bg_hardbook);
		imagesoftrl = (ImageView)fragmentView.findViewById(R.id.imagesoftrl);
		imagesoftrl.setLayoutParams(new RelativeLayout.LayoutParams((int)(Act_order.sp.getInt("deviceWidth", 0)*0.32),(int)(Act_order.sp.getInt("deviceWidth", 0)*0.32)));
		imagesoftrl.setImageResource(R.drawable.bg_softbook);
		// 圖片
		imagehard = (ImageView)fragmentView.findViewById(R.id.imagehard);
		// Cover thumbnail 28% wide and 30% high of the device width, e.g. 1080 gives 302 by 324,
		// centred inside its frame.
		RelativeLayout.LayoutParams imagehardLL = new RelativeLayout.LayoutParams((int)(Act_order.sp.getInt("deviceWidth", 0)*0.28),(int)(Act_order.sp.getInt("deviceWidth", 0)*0.3));
		imagehardLL.addRule(RelativeLayout.CENTER_IN_PARENT);
		imagehard.setLayoutParams(imagehardLL);
		Bitmap bmImg = null;
		try {
			// Reads the book's "bookcover" file from the current folder. If loading throws, bmImg
			// stays null and setImageBitmap(null) leaves the hardcover preview empty.
			bmImg = ImageOrientator.getBitmap(Act_order.currentFolderPath+"/"+"bookcover",200,200,0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		imagehard.setImageBitmap(bmImg);
		imagesoft = (ImageView)fragmentView.findViewById(R.id.imagesoft);
		RelativeLayout.LayoutParams imagesoftLL = new RelativeLayout.LayoutParams((int)(Act_order.sp.getInt("deviceWidth", 0)*0.28),(int)(Act_order.sp.getInt("deviceWidth", 0)*0.3));
		imagesoftLL.addRule(RelativeLayout.CENTER_IN_PARENT);
		imagesoft.setLayoutParams(imagesoftLL);
		try {
			// Loads the same cover file again for the softcover preview; if this second load
			// throws, bmImg still holds the first bitmap, so both previews show it.
			bmImg = ImageOrientator.getBitmap(Act_order.currentFolderPath+"/"+"bookcover",200,200,0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		imagesoft.setImageBitmap(bmImg);
		textView6 = (TextView) fragmentView.findViewById(R.id.textView6);
		textView10 = (TextView) fragmentView.findViewById(R.id.textView10);
		textView3 = (TextView) fragmentView.findViewById(R.id.textView3);
		textView3.setTextColor(Color.parseColor("#000000"));
		// Initial product line built from the stored size and cover strings; the cover listener
		// below replaces it with a fixed size string plus the chosen cover name.
		textView3.setText(Act_order.sp.getString("photobookSize", null)+Act_order.sp.getString("photobookCover", null)+getString(R.string.page_24));
		textView3.setTextSize(Act_splashscreen.setTextSize(getActivity(), 7f));
		textView4 = (TextView) fragmentView.findViewById(R.id.textView4);
		textView4.setTextColor(Color.parseColor("#000000"));
		// MoneyC selects the currency prefix. A value equal to neither HKD nor USD leaves the
		// layout's text, and the same holds for every currency branch in this file.
		if(Act_order.MoneyC==Act_order.HKD){
			textView4.setText("HK$ "+basicprice);
		}else if(Act_order.MoneyC==Act_order.USD){
			textView4.setText("US$ "+basicprice);
		}
		textView4.setTextSize(Act_splashscreen.setTextSize(getActivity(), 7f));
		quantity = (EditText)fragmentView.findViewById(R.id.quantity);
		// With both focus flags off the keyboard never opens for this field, so the only changes
		// come from setText calls in this class.
		quantity.setFocusable(false);
		quantity.setFocusableInTouchMode(false);
		summary = Act_order.sp.getString("photobookSize", null)+getString(R.string.page_24);
		chosehard = (RadioButton)fragmentView.findViewById(R.id.chosehard); 
		chosehard.setTextColor(Color.parseColor("#000000"));
		try {
			// Labels the hardcover option with its 24-page price; the second argument of the price
			// reads is 1 for hardcover and 3 for softcover throughout this file. Cleaning maps
			// e.g. "HK$98,5" to "98.5". A missing photobookSize makes equals throw, and the empty
			// catch leaves the label as laid out.
			if (Act_order.sp.getString("photobookSize", null).equals("130mm x 160mm")) {
				if(Act_order.MoneyC==Act_order.HKD){
					chosehard.setText(Html.fromHtml(getString(R.string.hardcover)+"<br>HKD$"+((Act_order) getActivity()).myLDBRead(24, 1).replace("HK$", "").replace(",", ".")));
				}else if(Act_order.MoneyC==Act_order.USD){
					chosehard.setText(Html.fromHtml(getString(R.string.hardcover)+"<br>USD$"+((Act_order) getActivity()).myLDBosRead(24, 1).replace("US$", "").replace(",", ".")));
				}
			} else if (Act_order.sp.getString("photobookSize", null).equals("185mm x 240mm")) {
				if(Act_order.MoneyC==Act_order.HKD){
					chosehard.setText(Html.fromHtml(getString(R.string.hardcover)+"<br>HKD$"+((Act_order) getActivity()).myLBRead(24, 1).replace("HK$", "").replace(",", ".")));
				}else if(Act_order.MoneyC==Act_order.USD){
					chosehard.setText(Html.fromHtml(getString(R.string.hardcover)+"<br>USD$"+((Act_order) getActivity()).myLBosRead(24, 1).replace("US$", "").replace(",", ".")));
				}
			}
		} catch (Exception e) {
		}
		// Runs when hardcover becomes checked, including the setChecked call further down. It
		// records type 2, stores price for Act_order.pagesize pages and basicprice for 24 pages,
		// then refreshes the option label, product line, item total and subtotal before resetting
		// the quantity to 1.
		chosehard.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Unchecking does nothing here; the newly checked radio's own listener reloads the
				// prices.
				if(arg1){
					try {
						Act_order.sofOrhard = 2;
						if (Act_order.sp.getString("photobookSize", null).equals("130mm x 160mm")) {
							if(Act_order.MoneyC==Act_order.HKD){
								price = ((Act_order) getActivity()).myLDBRead(Act_order.pagesize, 1).replace("HK$", "").replace(",", ".");
								basicprice = ((Act_order) getActivity()).myLDBRead(24, 1).replace("HK$", "").replace(",", ".");
								chosehard.setText(Html.fromHtml(getString(R.string.hardcover)+"<br>HKD$"+basicprice));
								textView3.setText("130mm x 160mm "+getString(R.string.hardcover)+ getString(R.string.page_24));
								// Item total = basicprice × quantity, e.g. 98 × 2 = 196.0, shown
								// as "HK$ 196.0". If the quantity text does not parse as an
								// integer, the throw is caught after price and basicprice are
								// already stored, and the watcher's later run fills in the
								// figures.
								textView4.setText("HK$ " + df.format(Double.parseDouble(Double.parseDouble(basicprice.replace(",", "."))* Integer.parseInt(quantity.getText().toString()) + "")).replace(",", "."));
								// Subtotal = item total − discount + extra charge, each parsed
								// back from its view's text; Double.parseDouble ignores the space
								// left after removing "HK$". textView8 must already hold a number,
								// which is why it is set to "0.0" before the cover is first
								// checked.
								textView10.setText(Html.fromHtml("<u>HKD$" + df.format(Double.parseDouble((Double.parseDouble(textView4.getText().toString().replace("HK$", "").replace(",", "."))- Double.parseDouble(textView8.getText().toString().replace("-HK$","").replace(",", ".")) + Double.parseDouble(textView6.getText().toString().replace("HK$", "").replace(",", "."))) + "")).replace(",", ".") + "</u>"));
								// Once the watcher is attached this fires it and recomputes every
								// figure for one copy. During the first setChecked in onCreateView
								// the watcher does not exist yet, so nothing more happens.
								quantity.setText("1");
							}else if(Act_order.MoneyC==Act_order.USD){
								price = ((Act_order) getActivity()).myLDBosRead(Act_order.pagesize, 1).replace("US$", "").replace(",", ".");
								basicprice = ((Act_order) getActivity()).myLDBosRead(24, 1).replace("US$", "").replace(",", ".");
								chosehard.setText(Html.fromHtml(getString(R.string.hardcover)+"<br>USD$"+basicprice));
								textView3.setText("130mm x 160mm "+getString(R.string.hardcover)+ getString(R.string.page_24));
								textView4.setText("US$ " + df.format(Double.parseDouble(Double.parseDouble(basicprice.replace(",", "."))* Integer.parseInt(quantity.getText().toString()) + "")).replace(",", "."));
								textView10.setText(Html.fromHtml("<u>USD$" + df.format(Double.parseDouble((Double.parseDouble(textView4.getText().toString().replace("US$", "").replace(",", "."))- Double.parseDouble(textView8.getText().toString().replace("-US$","").replace(",", ".")) + Double.parseDouble(textView6.getText().toString().replace("US$", "").replace(",", "."))) + "")).replace(",", ".") + "</u>"));
								quantity.setText("1");
							}
						} else if (Act_order.sp.getString("photobookSize", null).equals("185mm x 240mm")) {
							if(Act_order.MoneyC==Act_order.HKD){
								price = ((Act_order) getActivity()).myLBRead(Act_order.pagesize, 1).replace("HK$", "").replace(",", ".");
								basicprice = ((Act_order) getActivity()).myLBRead(24, 1).replace("HK$", "").replace(",", ".");
								chosehard.setText(Html.fromHtml(getString(R.string.hardcover)+"<br>HKD$"+basicprice));
								textView3.setText("185mm x 240mm "+getString(R.string.hardcover)+ getString(R.string.page_24));
								textView4.setText("HK$ " + df.format(Double.parseDouble(Double.parseDouble(basicprice.replace(",", "."))* Integer.parseInt(quantity.getText().toString()) + "")).replace(",", "."));
								textView10.setText(Html.fromHtml("<u>HKD$" + df.format(Double.parseDouble((Double.parseDouble(textView4.getText().toString().replace("HK$", "").replace(",", "."))- Double.parseDouble(textView8.getText().toString().replace("-HK$","").replace(",", ".")) + Double.parseDouble(textView6.getText().toString().replace("HK$", "").replace(",", "."))) + "")).replace(",", ".") + "</u>"));
								quantity.setText("1");
							}else if(Act_order.MoneyC==Act_order.USD){
								price = ((Act_order) getActivity()).myLBosRead(Act_order.pagesize, 1).replace("US$", "").replace(",", ".");
								basicprice = ((Act_order) getActivity()).myLBosRead(24, 1).replace("US$", "").replace(",", ".");
								chosehard.setText(Html.fromHtml(getString(R.string.hardcover)+"<br>USD$"+basicprice));
								textView3.setText("185mm x 240mm "+getString(R.string.hardcover)+ getString(R.string.page_24));
								textView4.setText("US$ " + df.format(Double.parseDouble(Double.parseDouble(basicprice.replace(",", "."))* Integer.parseInt(quantity.getText().toString()) + "")).replace(",", "."));
								textView10.setText(Html.fromHtml("<u>USD$" + df.format(Double.parseDouble((Double.parseDouble(textView4.getText().toString().replace("US$", "").replace(",", "."))- Double.parseDouble(textView8.getText().toString().replace("-US$","").replace(",", ".")) + Double.parseDouble(textView6.getText().toString().replace("US$", "").replace(",", "."))) + "")).replace(",", ".") + "</u>"));
								quantity.setText("1");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		chosesoft = (RadioButton)fragmentView.findViewById(R.id.chosesoft); 
		chosesoft.setTextColor(Color.parseColor("#000000"));
		// Labels the softcover option with its 24-page price using argument 3. This size check has
		// no surrounding try, so a missing photobookSize throws a NullPointerException from
		// onCreateView here.
		if (Act_order.sp.getString("photobookSize", null).equals("130mm x 160mm")) {
			if(Act_order.MoneyC==Act_order.HKD){
				chosesoft.setText(Html.fromHtml(getString(R.string.softcover)+"<br>HKD$"+((Act_order) getActivity()).myLDBRead(24, 3).replace("HK$", "").replace(",", ".")));
			}else if(Act_order.MoneyC==Act_order.USD){
				chosesoft.setText(Html.fromHtml(getString(R.string.softcover)+"<br>USD$"+((Act_order) getActivity()).myLDBosRead(24, 3).replace("US$", "").replace(",", ".")));
			}
		} else if (Act_order.sp.getString("photobookSize", null).equals("185mm x 240mm")) {
			if(Act_order.MoneyC==Act_order.HKD){
				chosesoft.setText(Html.fromHtml(getString(R.string.softcover)+"<br>HKD$"+((Act_order) getActivity()).myLBRead(24, 3).replace("HK$", "").replace(",", ".")));
			}else if(Act_order.MoneyC==Act_order.USD){
				chosesoft.setText(Html.fromHtml(getString(R.string.softcover)+"<br>USD$"+((Act_order) getActivity()).myLBosRead(24, 3).replace("US$", "").replace(",", ".")));
			}
		}
		// Softcover counterpart of the hardcover listener: it records type 1, reads both prices
		// with argument 3 and refreshes the same views before resetting the quantity to 1.
		chosesoft.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					try {
						Act_order.sofOrhard = 1;
						if (Act_order.sp.getString("photobookSize", null).equals("130mm x 160mm")) {
							if(Act_order.MoneyC==Act_order.HKD){
								price = ((Act_order) getActivity()).myLDBRead(Act_order.pagesize, 3).replace("HK$", "").replace(",", ".");
								basicprice = ((Act_order) getActivity()).myLDBRead(24, 3).replace("HK$", "").replace(",", ".");
								chosesoft.setText(Html.fromHtml(getString(R.string.softcover)+"<br>HKD$"+basicprice));
								textView3.setText("130mm x 160mm "+getString(R.string.softcover)+ getString(R.string.page_24));
								textView4.setText("HK$ " + df.format(Double.parseDouble(Double.parseDouble(basicprice.replace(",", "."))* Integer.parseInt(quantity.getText().toString()) + "")).replace(",", "."));
								textView10.setText(Html.fromHtml("<u>HKD$" + df.format(Double.parseDouble((Double.parseDouble(textView4.getText().toString().replace("HK$", "").replace(",", "."))- Double.parseDouble(textView8.getText().toString().replace("-HK$","").replace(",", ".")) + Double.parseDouble(textView6.getText().toString().replace("HK$", "").replace(",", "."))) + "")) + "</u>"));
								quantity.setText("1");
							}else if(Act_order.MoneyC==Act_order.USD){
								price = ((Act_order) getActivity()).myLDBosRead(Act_order.pagesize, 3).replace("US$", "").replace(",", ".");
								basicprice = ((Act_order) getActivity()).myLDBosRead(24, 3).replace("US$", "").replace(",", ".");
								chosesoft.setText(Html.fromHtml(getString(R.string.softcover)+"<br>USD$"+basicprice));
								textView3.setText("130mm x 160mm "+getString(R.string.softcover)+ getString(R.string.page_24));
								textView4.setText("US$ " + df.format(Double.parseDouble(Double.parseDouble(basicprice.replace(",", "."))* Integer.parseInt(quantity.getText().toString()) + "")).replace(",", "."));
								textView10.setText(Html.fromHtml("<u>USD$" + df.format(Double.parseDouble((Double.parseDouble(textView4.getText().toString().replace("US$", "").replace(",", "."))- Double.parseDouble(textView8.getText().toString().replace("-US$","").replace(",", ".")) + Double.parseDouble(textView6.getText().toString().replace("US$", "").replace(",", "."))) + "")) + "</u>"));
								quantity.setText("1");
							}
						} else if (Act_order.sp.getString("photobookSize", null).equals("185mm x 240mm")) {
							if(Act_order.MoneyC==Act_order.HKD){
								price = ((Act_order) getActivity()).myLBRead(Act_order.pagesize, 3).replace("HK$", "").replace(",", ".");
								basicprice = ((Act_order) getActivity()).myLBRead(24, 3).replace("HK$", "").replace(",", ".");
								chosesoft.setText(Html.fromHtml(getString(R.string.softcover)+"<br>HKD$"+basicprice));
								textView3.setText("185mm x 240mm "+getString(R.string.softcover)+ getString(R.string.page_24));
								textView4.setText("HK$ " + df.format(Double.parseDouble(Double.parseDouble(basicprice.replace(",", "."))* Integer.parseInt(quantity.getText().toString()) + "")).replace(",", "."));
								textView10.setText(Html.fromHtml("<u>HKD$" + df.format(Double.parseDouble((Double.parseDouble(textView4.getText().toString().replace("HK$", "").replace(",", "."))- Double.parseDouble(textView8.getText().toString().replace("-HK$","").replace(",", ".")) + Double.parseDouble(textView6.getText().toString().replace("HK$", "").replace(",", "."))) + "")) + "</u>"));
								quantity.setText("1");
							}else if(Act_order.MoneyC==Act_order.USD){
								price = ((Act_order) getActivity()).myLBosRead(Act_order.pagesize, 3).replace("US$", "").replace(",", ".");
								basicprice = ((Act_order) getActivity()).myLBosRead(24, 3).replace("US$", "").replace(",", ".");
								chosesoft.setText(Html.fromHtml(getString(R.string.softcover)+"<br>USD$"+basicprice));
								textView3.setText("185mm x 240mm "+getString(R.string.softcover)+ getString(R.string.page_24));
								textView4.setText("US$ " + df.format(Double.parseDouble(Double.parseDouble(basicprice.replace(",", "."))* Integer.parseInt(quantity.getText().toString()) + "")).replace(",", "."));
								textView10.setText(Html.fromHtml("<u>USD$" + df.format(Double.parseDouble((Double.parseDouble(textView4.getText().toString().replace("US$", "").replace(",", "."))- Double.parseDouble(textView8.getText().toString().replace("-US$","").replace(",", ".")) + Double.parseDouble(textView6.getText().toString().replace("US$", "").replace(",", "."))) + "")) + "</u>"));
								quantity.setText("1");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Adds the count of pages beyond the base count to summary.
		if (Act_order.pagesize > Act_order.lespagesize) {
			// For example, pagesize 30 and lespagesize 24 append "Extra Pages:6".
			summary = summary + "Extra Pages:" + (Act_order.pagesize - Act_order.lespagesize);
		}
		Drawable left = getResources().getDrawable(R.drawable.input_left);
		left.setBounds(0,0,2,(int)(Act_order.sp.getInt("deviceHeight", 0)*0.07));
		Drawable top = getResources().getDrawable(R.drawable.input_top);
		top.setBounds(0,0,(int)(Act_order.sp.getInt("deviceWidth", 0)*0.8)/2,2);
		Drawable logtop = getResources().getDrawable(R.drawable.input_top);
		logtop.setBounds(0,0,(int)(Act_order.sp.getInt("deviceWidth", 0)*0.8),2);
		Drawable right = getResources().getDrawable(R.drawable.input_right);
		right.setBounds(0,0,2,(int)(Act_order.sp.getInt("deviceHeight", 0)*0.07));
		Drawable bottom = getResources().getDrawable(R.drawable.input_button);
		bottom.setBounds(0,0,(int)(Act_order.sp.getInt("deviceWidth", 0)*0.8)/2,2);
		Drawable logbottom = getResources().getDrawable(R.drawable.input_button);
		logbottom.setBounds(0,0,(int)(Act_order.sp.getInt("deviceWidth", 0)*0.8),2);
		textView112 = (TextView) fragmentView.findViewById(R.id.textView112);
		textView112.setTextColor(Color.parseColor("#ff0000"));
		textView112.setTextSize(Act_splashscreen.setTextSize(getActivity(), 7f));
		textView1112 = (TextView) fragmentView.findViewById(R.id.textView1112);
		textView1112.setTextColor(Color.parseColor("#ff0000"));
		textView1112.setTextSize(Act_splashscreen.setTextSize(getActivity(), 7f));
		textView1 = (TextView) fragmentView.findViewById(R.id.textView1);
		textView1.setTextColor(Color.parseColor("#000000"));
		textView1.setTextSize(Act_splashscreen.setTextSize(getActivity(), 7f));
		textView2 = (TextView) fragmentView.findViewById(R.id.textView2);
		textView2.setTextColor(Color.parseColor("#000000"));
		textView2.setTextSize(Act_splashscreen.setTextSize(getActivity(), 7f));
		textView3333 = (TextView) fragmentView.findViewById(R.id.textView3333);
		textView3333.setTextColor(Color.parseColor("#000000"));
		// The quantity shown beside the base item is fixed at "1" and does not follow the quantity
		// field.
		textView3333.setText("1");
		textView3333.setTextSize(Act_splashscreen.setTextSize(getActivity(), 7f));
		textView5 = (TextView) fragmentView.findViewById(R.id.textView5);
		// Counts pages beyond lespagesize, e.g. 30 and 24 show 6; when pagesize is not larger, the
		// difference is 0 or negative and is shown as is.
		textView5.setText(getString(R.string.extra)+" "+(Act_order.pagesize - Act_order.lespagesize)+" "+ getString(R.string.pages));
		textView5.setTextColor(Color.parseColor("#000000"));
		textView5.setTextSize(Act_splashscreen.setTextSize(getActivity(), 7f));
		try {
			if(Act_order.MoneyC==Act_order.HKD){
				// Extra-page charge for one copy, price − basicprice, e.g. 128 − 98 gives "HK$
				// 30.0"; the watcher later multiplies it by the quantity. A parse failure is
				// swallowed and leaves the layout text.
				textView6.setText("HK$ " + df.format(Double.parseDouble(Double.parseDouble(price.replace(",", "."))- Double.parseDouble(basicprice.replace(",", ".")) + "")).replace(",", "."));
			}else if(Act_order.MoneyC==Act_order.USD){
				textView6.setText("US$ " + df.format(Double.parseDouble(Double.parseDouble(price.replace(",", "."))- Double.parseDouble(basicprice.replace(",", ".")) + "")).replace(",", "."));
			}
		} catch (Exception e) {
		}
		textView6.setTextColor(Color.parseColor("#000000"));
		textView6.setTextSize(Act_splashscreen.setTextSize(getActivity(), 7f));
		try {
			discountbar = (RelativeLayout) fragmentView.findViewById(R.id.discountbar); 
			// Hidden by default; the stored-discount check below or the watcher can show it.
			discountbar.setVisibility(View.GONE);
			textView7 = (TextView) fragmentView.findViewById(R.id.textView7);
			textView7.setTextColor(Color.parseColor("#000000"));
			textView7.setTextSize(Act_splashscreen.setTextSize(getActivity(), 7f));
			textView7.setText(getString(R.string.with) + " 0% " + getString(R.string.discount));
			textView8 = (TextView) fragmentView.findViewById(R.id.textView8);
			textView8.setTextColor(Color.parseColor("#000000"));
			// Plain "0.0" so the subtotal formulas, which strip "-HK$"/"-US$", can parse it before
			// any discount has been computed.
			textView8.setText("0.0");
			textView8.setTextSize(Act_splashscreen.setTextSize(getActivity(), 7f));
			// The bar is shown when a stored discount other than "0.0" exists, until the watcher
			// fired below sets it for the quantity. A missing key gives null, which throws into the
			// catch and leaves the bar hidden.
			if (!Act_order.sp.getString("discountPrice", null).equals("0.0")) {
				discountbar.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		textView9 = (TextView) fragmentView.findViewById(R.id.textView9);
		textView9.setText(getString(R.string.subtotal));
		textView9.setTextColor(Color.parseColor("#f7b52b"));
		textView9.setTextSize(Act_splashscreen.setTextSize(getActivity(), 7f));
		textView10.setTextColor(Color.parseColor("#f7b52b"));
		try {
			if(Act_order.MoneyC==Act_order.HKD){
				// First subtotal from the default prices and a zero discount; the cover selection
				// and the watcher firing below replace it.
				textView10.setText(Html.fromHtml("<u>HKD$"+ df.format(Double.parseDouble((Double.parseDouble(textView4.getText().toString().replace("HK$", "").replace(",", ".")) - Double.parseDouble(textView8.getText().toString().replace("-HK$", "").replace(",", ".")) + Double.parseDouble(textView6.getText().toString().replace("HK$", "").replace(",", ".")) ) + "")).replace(",", ".") + "</u>"));
			}else if(Act_order.MoneyC==Act_order.USD){
				textView10.setText(Html.fromHtml("<u>USD$"+ df.format(Double.parseDouble((Double.parseDouble(textView4.getText().toString().replace("US$", "").replace(",", ".")) - Double.parseDouble(textView8.getText().toString().replace("-US$", "").replace(",", ".")) + Double.parseDouble(textView6.getText().toString().replace("US$", "").replace(",", ".")) ) + "")).replace(",", ".") + "</u>"));
			}
		} catch (Exception e) {
		}
		textView10.setTextSize(Act_splashscreen.setTextSize(getActivity(), 7f));
		// Restores the stored cover: only type 2 selects hardcover, and any other value selects
		// softcover, whose listener then records type 1. Checking runs the listener, which loads
		// the prices before the watcher exists.
		if(Act_order.sofOrhard==2){
			chosehard.setChecked(true);
			chosehard.requestFocus();
		}else{
			chosesoft.setChecked(true);
			chosesoft.requestFocus();
		}
		quantity.setSingleLine(true);
		// Set before the watcher is attached, so this does not trigger a recompute.
		quantity.setText("1");
		quantity.setGravity(Gravity.CENTER_HORIZONTAL);
		quantity.setTextSize(Act_splashscreen.setTextSize(getActivity(), 7f));
		quantity.setInputType(InputType.TYPE_CLASS_NUMBER);  
		// Recomputes the breakdown on every quantity change: item total, extra charge times
		// quantity, a provisional subtotal, then the discount tier and the final subtotal. Any
		// parse failure, such as empty text, is caught and printed, leaving the figures written
		// before the failure in place.
		quantity.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				try {
					if(Act_order.MoneyC==Act_order.HKD){
						textView4.setText("HK$ " + df.format(Double.parseDouble(Double.parseDouble(quantity.getText().toString().replace(",", "."))* Double.parseDouble(basicprice.replace(",", ".")) + "")).replace(",", "."));
						// Extra charge for all copies, (price − basicprice) × quantity, e.g. (128
						// − 98) × 2 = 60.0.
						textView6.setText("HK$ "+ df.format(Double.parseDouble((Double.parseDouble(price.replace(",", ".")) - Double.parseDouble(basicprice.replace(",", ".")))* Integer.parseInt(quantity.getText().toString())+ "")).replace(",", "."));
						// Uses the discount still shown for the previous quantity; the subtotal
						// written after the switch replaces this value.
						textView10.setText(Html.fromHtml("<u>HK$"+ df.format(Double.parseDouble((Double.parseDouble(textView4.getText().toString().replace("HK$", "").replace(",", ".")) - Double.parseDouble(textView8.getText().toString().replace("-HK$", "").replace(",", ".")) + Double.parseDouble(textView6.getText().toString().replace("HK$", "").replace(",", ".")) ) + "")).replace(",", ".") + "</u>"));
					}else if(Act_order.MoneyC==Act_order.USD){
						textView4.setText("US$ " + df.format(Double.parseDouble(Double.parseDouble(quantity.getText().toString().replace(",", "."))* Double.parseDouble(basicprice.replace(",", ".")) + "")).replace(",", "."));
						textView6.setText("US$ "+ df.format(Double.parseDouble((Double.parseDouble(price.replace(",", ".")) - Double.parseDouble(basicprice.replace(",", ".")))* Integer.parseInt(quantity.getText().toString())+ "")).replace(",", "."));
						textView10.setText(Html.fromHtml("<u>US$"+ df.format(Double.parseDouble((Double.parseDouble(textView4.getText().toString().replace("US$", "").replace(",", ".")) - Double.parseDouble(textView8.getText().toString().replace("-US$", "").replace(",", ".")) + Double.parseDouble(textView6.getText().toString().replace("US$", "").replace(",", ".")) ) + "")).replace(",", ".") + "</u>"));
					}
					// Discount tiers by copy count: 0 or 1 gives 0% and hides the bar, 2 gives 3%,
					// 3 gives 5%, 4 gives 6%, 5 gives 7%, 6 gives 8%, 7 gives 9%, and any other
					// count, including 8 and more, gives 10%. Each rate applies to item total plus
					// extra charge.
					switch (Integer.parseInt(quantity.getText().toString())) {
					case 0:
					case 1:
						discountbar.setVisibility(View.GONE);
						textView7.setText(getString(R.string.with) + " 0% "+ getString(R.string.discount));
						if(Act_order.MoneyC==Act_order.HKD){
							// Multiplying by zero still writes a formatted "-HK$0.0" or "-US$0.0",
							// keeping textView8 parseable for the subtotal.
							textView8.setText("-HK$" + df.format(Double.parseDouble(((Double.parseDouble(quantity.getText().toString().replace(",", ".")) * Double.parseDouble(basicprice.replace(",", ".")) + Double.parseDouble(textView6.getText().toString().replace("HK$", "").replace(",", ".")) )* 0.00) + "")).replace(",", "."));
						}else if(Act_order.MoneyC==Act_order.USD){
							textView8.setText("-US$" + df.format(Double.parseDouble(((Double.parseDouble(quantity.getText().toString().replace(",", ".")) * Double.parseDouble(basicprice.replace(",", ".")) + Double.parseDouble(textView6.getText().toString().replace("US$", "").replace(",", ".")) )* 0.00) + "")).replace(",", "."));
						}
						break;
					case 2:
						discountbar.setVisibility(View.VISIBLE);
						textView7.setText(getString(R.string.with) + " 3% "+ getString(R.string.discount));
						if(Act_order.MoneyC==Act_order.HKD){
							// For example, quantity 2, basicprice 98 and extra 60.0 give (2 × 98 +
							// 60) × 0.03 = 7.68, formatted as "-HK$7.7".
							textView8.setText("-HK$" + df.format(Double.parseDouble(((Double.parseDouble(quantity.getText().toString().replace(",", ".")) * Double.parseDouble(basicprice.replace(",", ".")) + Double.parseDouble(textView6.getText().toString().replace("HK$", "").replace(",", ".")) ) * 0.03) + "")).replace(",", "."));
						}else if(Act_order.MoneyC==Act_order.USD){
							textView8.setText("-US$" + df.format(Double.parseDouble(((Double.parseDouble(quantity.getText().toString().replace(",", ".")) * Double.parseDouble(basicprice.replace(",", ".")) + Double.parseDouble(textView6.getText().toString().replace("US$", "").replace(",", ".")) ) * 0.03) + "")).replace(",", "."));
						}
						break;
					case 3:
						discountbar.setVisibility(View.VISIBLE);
						textView7.setText(getString(R.string.with) + " 5% "	+ getString(R.string.discount));
						if(Act_order.MoneyC==Act_order.HKD){
							textView8.setText("-HK$" + df.format(Double.parseDouble(((Double.parseDouble(quantity.getText().toString().replace(",",".")) * Double.parseDouble(basicprice.replace(",",".")) + Double.parseDouble(textView6.getText().toString().replace("HK$","").replace(",",".")))* 0.05) + "")).replace(",", "."));
						}else if(Act_order.MoneyC==Act_order.USD){
							textView8.setText("-US$" + df.format(Double.parseDouble(((Double.parseDouble(quantity.getText().toString().replace(",",".")) * Double.parseDouble(basicprice.replace(",",".")) + Double.parseDouble(textView6.getText().toString().replace("US$","").replace(",",".")))* 0.05) + "")).replace(",", "."));
						}
						break;
					case 4:
						discountbar.setVisibility(View.VISIBLE);
						textView7.setText(getString(R.string.with) + " 6% "	+ getString(R.string.discount));
						if(Act_order.MoneyC==Act_order.HKD){
							textView8.setText("-HK$" + df.format(Double.parseDouble(((Double.parseDouble(quantity.getText().toString().replace(",",".")) * Double.parseDouble(basicprice.replace(",",".")) + Double.parseDouble(textView6.getText().toString().replace("HK$","").replace(",",".")))* 0.06) + "")).replace(",", "."));
						}else if(Act_order.MoneyC==Act_order.USD){
							textView8.setText("-US$" + df.format(Double.parseDouble(((Double.parseDouble(quantity.getText().toString().replace(",",".")) * Double.parseDouble(basicprice.replace(",",".")) + Double.parseDouble(textView6.getText().toString().replace("US$","").replace(",",".")))* 0.06) + "")).replace(",", "."));
						}
						break;
					case 5:
						discountbar.setVisibility(View.VISIBLE);
						textView7.setText(getString(R.string.with) + " 7% "	+ getString(R.string.discount));
						if(Act_order.MoneyC==Act_order.HKD){
							textView8.setText("-HK$" + df.format(Double.parseDouble(((Double.parseDouble(quantity.getText().toString().replace(",",".")) * Double.parseDouble(basicprice.replace(",",".")) + Double.parseDouble(textView6.getText().toString().replace("HK$","").replace(",",".")))* 0.07) + "")).replace(",", "."));
						}else if(Act_order.MoneyC==Act_order.USD){
							textView8.setText("-US$" + df.format(Double.parseDouble(((Double.parseDouble(quantity.getText().toString().replace(",",".")) * Double.parseDouble(basicprice.replace(",",".")) + Double.parseDouble(textView6.getText().toString().replace("US$","").replace(",",".")))* 0.07) + "")).replace(",", "."));
						}
						break;
					case 6:
						discountbar.setVisibility(View.VISIBLE);
						textView7.setText(getString(R.string.with) + " 8% "	+ getString(R.string.discount));
						if(Act_order.MoneyC==Act_order.HKD){
							textView8.setText("-HK$" + df.format(Double.parseDouble(((Double.parseDouble(quantity.getText().toString().replace(",",".")) * Double.parseDouble(basicprice.replace(",",".")) + Double.parseDouble(textView6.getText().toString().replace("HK$","").replace(",",".")))* 0.08) + "")).replace(",", "."));
						}else if(Act_order.MoneyC==Act_order.USD){
							textView8.setText("-US$" + df.format(Double.parseDouble(((Double.parseDouble(quantity.getText().toString().replace(",",".")) * Double.parseDouble(basicprice.replace(",",".")) + Double.parseDouble(textView6.getText().toString().replace("US$","").replace(",",".")))* 0.08) + "")).replace(",", "."));
						}
						break;
					case 7:
						discountbar.setVisibility(View.VISIBLE);
						textView7.setText(getString(R.string.with) + " 9% "	+ getString(R.string.discount));
						if(Act_order.MoneyC==Act_order.HKD){
							textView8.setText("-HK$" + df.format(Double.parseDouble(((Double.parseDouble(quantity.getText().toString().replace(",",".")) * Double.parseDouble(basicprice.replace(",",".")) + Double.parseDouble(textView6.getText().toString().replace("HK$","").replace(",",".")))* 0.09) + "")).replace(",", "."));
						}else if(Act_order.MoneyC==Act_order.USD){
							textView8.setText("-US$" + df.format(Double.parseDouble(((Double.parseDouble(quantity.getText().toString().replace(",",".")) * Double.parseDouble(basicprice.replace(",",".")) + Double.parseDouble(textView6.getText().toString().replace("US$","").replace(",",".")))* 0.09) + "")).replace(",", "."));
						}
						break;
					default:
						discountbar.setVisibility(View.VISIBLE);
						textView7.setText(getString(R.string.with) + " 10% "	+ getString(R.string.discount));
						if(Act_order.MoneyC==Act_order.HKD){
							textView8.setText("-HK$" + df.format(Double.parseDouble(((Double.parseDouble(quantity.getText().toString().replace(",",".")) * Double.parseDouble(basicprice.replace(",",".")) + Double.parseDouble(textView6.getText().toString().replace("HK$","").replace(",",".")))* 0.10) + "")).replace(",", "."));
						}else if(Act_order.MoneyC==Act_order.USD){
							textView8.setText("-US$" + df.format(Double.parseDouble(((Double.parseDouble(quantity.getText().toString().replace(",",".")) * Double.parseDouble(basicprice.replace(",",".")) + Double.parseDouble(textView6.getText().toString().replace("US$","").replace(",",".")))* 0.10) + "")).replace(",", "."));
						}
						break;
					}
					if(Act_order.MoneyC==Act_order.HKD){
						// Final subtotal with the new discount, e.g. 196.0 − 7.7 + 60.0 = 248.3.
						textView10.setText(Html.fromHtml("<u>HKD$" + df.format(Double.parseDouble((Double.parseDouble(textView4.getText().toString().replace("HK$", "").replace(",", ".")) - Double.parseDouble(textView8.getText().toString().replace("-HK$", "").replace(",", ".")) + Double.parseDouble(textView6.getText().toString().replace("HK$", "").replace(",", "."))) + "")).replace(",", ".") + "</u>"));
					}else if(Act_order.MoneyC==Act_order.USD){
						textView10.setText(Html.fromHtml("<u>USD$" + df.format(Double.parseDouble((Double.parseDouble(textView4.getText().toString().replace("US$", "").replace(",", ".")) - Double.parseDouble(textView8.getText().toString().replace("-US$", "").replace(",", ".")) + Double.parseDouble(textView6.getText().toString().replace("US$", "").replace(",", "."))) + "")).replace(",", ".") + "</u>"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Fires the watcher once it is attached, so the opening extra-page charge, discount and
		// subtotal come from the prices the cover listener has just loaded.
		quantity.setText("1");
		Button add = (Button) fragmentView.findViewById(R.id.add);
		// The font is loaded from the app's assets on each call; the same file styles every button
		// and dialog text in this class.
		add.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"duprrg.ttf"));
		add.setTextColor(Color.parseColor("#ffffff"));
		add.setTextSize(Act_splashscreen.setTextSize(getActivity(), 8f));
		add.setText("+");
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Has no upper bound; each press sets new text, which runs the watcher.
				quantity.setText((Integer.parseInt(quantity.getText().toString()) + 1) + "");
			}
		});
		Button min = (Button) fragmentView.findViewById(R.id.min);
		min.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),	"duprrg.ttf"));
		min.setTextColor(Color.parseColor("#ffffff"));
		min.setTextSize(Act_splashscreen.setTextSize(getActivity(), 8f));
		min.setText("-");
		min.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops at 1, so these buttons never produce 0 copies; each decrement runs the
				// watcher.
				if (!(Integer.parseInt(quantity.getText().toString()) == 1)) {
					quantity.setText((Integer.parseInt(quantity.getText().toString()) - 1) + "");
				}
			}
		});
		Button save = (Button) fragmentView.findViewById(R.id.save);
		save.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),	"duprrg.ttf"));
		save.setTextColor(Color.parseColor("#ffffff"));
		save.setTextSize(Act_splashscreen.setTextSize(getActivity(), 8f));
		// Save asks for confirmation, then stores the book and an order entry and restarts the
		// app.
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog cannot be cancelled, so it closes through its own buttons.
				final Dialog dialog = new Dialog(getActivity(),R.style.MyDialog);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.dialog);
				RelativeLayout contect = (RelativeLayout) dialog.findViewById(R.id.contect);
				contect.setBackgroundColor(Color.parseColor("#f2e0a0"));
				TextView title = (TextView) dialog.findViewById(R.id.title);
				title.setText(getString(R.string.title_warning));
				title.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"duprrg.ttf"));
				title.setTextSize(Act_splashscreen.setTextSize(getActivity(), 10f));
				TextView text = (TextView) dialog.findViewById(R.id.text);
				text.setText(getString(R.string.remain_edit));
				text.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"duprrg.ttf"));
				text.setTextColor(Color.parseColor("#636363"));
				text.setTextSize(Act_splashscreen.setTextSize(getActivity(), 8f));
				dialog.getWindow().setGravity(Gravity.CENTER);
				Button ok = (Button) dialog.findViewById(R.id.ok);
				ok.setText(getString(R.string.confirm));
				ok.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"duprrg.ttf"));
				ok.setTextColor(Color.parseColor("#ffffff"));
				ok.setTextSize(Act_splashscreen.setTextSize(getActivity(), 10f));
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Edits the "Setting" preferences; nothing is written until the commit
						// near the end of this handler.
						SharedPreferences.Editor ed = getActivity().getSharedPreferences("Setting", getActivity().MODE_PRIVATE).edit();
						try {
							// The library is updated only when isold is false and a folder path
							// exists.
							if (!Act_order.isold){
								JSONObject entry = null;
								if (Act_order.currentFolderPath!=null) {
									try {
										// The library entry records folder, page counts, cover
										// type and pagestype; the order entry below repeats these
										// fields.
										entry = new JSONObject();
										entry.put("folder", Act_order.currentFolderPath);
										entry.put("pagesize", Act_order.pagesize);
										entry.put("lespagesize", Act_order.lespagesize);
										entry.put("type", Act_order.sofOrhard);
										entry.put("pagestype", Act_order.pagestype);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									JSONArray array = null;
									try {
										// Any failure to read or parse the stored library starts a
										// new empty array.
										array = new JSONArray(Act_order.sp.getString("library",null));
									} catch (Exception e) {
										array = new JSONArray();
									}
									if (array.length()!=0) {
										// Drops stored entries whose folder equals the current
										// one, then appends the fresh entry at the end. remove
										// returns a rebuilt array, which replaces array.
										for (int i = 0; i < array.length(); i++) {
											try {
												if (((JSONObject)array.get(i)).getString("folder").equals(entry.getString("folder"))) {
													array = remove(i, array);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										array.put(entry);
									}else {
										array.put(entry);
									}
									ed.putString("library", array.toString());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The order list is read the same way: any read or parse failure starts an
						// empty array.
						JSONArray jaa = null;
						try {
							jaa = new JSONArray(Act_order.sp.getString("muti_order", ""));
						} catch (Exception e) {
							jaa = new JSONArray();
						}
						// The order entry holds the displayed figures as strings with the currency
						// prefix removed, plus the same book fields as the library entry.
						JSONObject joo = new JSONObject();
						try {
							if(Act_order.MoneyC==Act_order.HKD){
								joo.put("item_name", textView3.getText().toString());
								joo.put("item_page", Act_order.pagesize);
								joo.put("item_price", textView4.getText().toString().replace("HK$", "").replace(",", "."));
								joo.put("extra_name", textView5.getText().toString());
								joo.put("extra_price", textView6.getText().toString().replace("HK$", "").replace(",", "."));
								joo.put("qty", quantity.getText().toString());
								joo.put("discount_name", textView7.getText().toString());
								joo.put("discount_price",textView8.getText().toString().replace("-HK$","").replace(",", "."));
								// sub_total repeats the subtotal formula on the displayed texts,
								// but deletes commas rather than turning them into points before
								// parsing.
								joo.put("sub_total",(df.format(Double.parseDouble(Double.parseDouble(textView4.getText().toString().replace("HK$", "").replace(",", ""))- Double.parseDouble(textView8.getText().toString().replace("-HK$","").replace(",", "")) + Double.parseDouble(textView6.getText().toString().replace("HK$", "").replace(",", ""))+ ""))));
							}else if(Act_order.MoneyC==Act_order.USD){
								joo.put("item_name", textView3.getText().toString());
								joo.put("item_page", Act_order.pagesize);
								joo.put("item_price", textView4.getText().toString().replace("US$", "").replace(",", "."));
								joo.put("extra_name", textView5.getText().toString());
								joo.put("extra_price", textView6.getText().toString().replace("US$", "").replace(",", "."));
								joo.put("qty", quantity.getText().toString());
								joo.put("discount_name", textView7.getText().toString());
								joo.put("discount_price",textView8.getText().toString().replace("-US$","").replace(",", "."));
								joo.put("sub_total",(df.format(Double.parseDouble(Double.parseDouble(textView4.getText().toString().replace("US$", "").replace(",", ""))- Double.parseDouble(textView8.getText().toString().replace("-US$","").replace(",", "")) + Double.parseDouble(textView6.getText().toString().replace("US$", "").replace(",", ""))+ ""))));
							}
							joo.put("folder", Act_order.currentFolderPath);
							joo.put("pagesize", Act_order.pagesize);
							joo.put("lespagesize", Act_order.lespagesize);
							joo.put("type", Act_order.sofOrhard);
							joo.put("pagestype", Act_order.pagestype);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The new entry is appended before filtering, so it is dropped too if its
						// item_name contains neither cover name.
						jaa.put(joo);
						ArrayList<Integer> savInt = new ArrayList<Integer>();
						String ss = "";
						// Collects the index of each entry whose item_name contains neither the
						// hardcover nor the softcover string. Inserting at position 0 keeps the
						// indices in descending order: matches at 1 and 3 give [3, 1], so removing
						// 3 first leaves index 1 pointing at the same entry. An entry without
						// item_name throws, is printed and kept.
						for (int i = 0; i < jaa.length(); i++) {
							try {
								JSONObject jss = jaa.getJSONObject(i);
								ss += jss.getString("item_name");
								if (jss.getString("item_name").indexOf(getString(R.string.hardcover)) == -1 && jss.getString("item_name").indexOf(getString(R.string.softcover)) == -1) {
									savInt.add(0, i);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						for (int i = 0; i < savInt.size(); i++) {
							jaa = remove(savInt.get(i), jaa);
						}
						ed.putString("muti_order", jaa.toString());
						// commit writes synchronously, so the preferences reach storage before the
						// process ends below.
						ed.commit();
						dialog.dismiss();
						// Relaunches the app's launcher activity with the task-clearing flag, and
						// System.exit(0) then ends this process.
						Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
						System.gc();
						System.exit(0);
					}
				});
				// Cancel only dismisses; nothing is stored.
				Button no = (Button) dialog.findViewById(R.id.no);
				no.setText(getString(R.string.cancel));
				no.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"duprrg.ttf"));
				no.setTextColor(Color.parseColor("#ffffff"));
				no.setTextSize(Act_splashscreen.setTextSize(getActivity(), 10f));
				no.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {dialog.dismiss();}
				});
				dialog.show();
			}
		});
		next = (Button) fragmentView.findViewById(R.id.next);
		next.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),	"duprrg.ttf"));
		next.setTextColor(Color.parseColor("#ffffff"));
		next.setTextSize(Act_splashscreen.setTextSize(getActivity(), 8f));
		// Next asks for confirmation, then stores the order totals and entries and refreshes
		// Act_order's static order lists.
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Same warning dialog as the save button, with a different confirm action.
				final Dialog dialog = new Dialog(getActivity(),R.style.MyDialog);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.dialog);
				RelativeLayout contect = (RelativeLayout) dialog.findViewById(R.id.contect);
				contect.setBackgroundColor(Color.parseColor("#f2e0a0"));
				TextView title = (TextView) dialog.findViewById(R.id.title);
				title.setText(getString(R.string.title_warning));
				title.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"duprrg.ttf"));
				title.setTextSize(Act_splashscreen.setTextSize(getActivity(), 10f));
				TextView text = (TextView) dialog.findViewById(R.id.text);
				text.setText(getString(R.string.remain_edit));
				text.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"duprrg.ttf"));
				text.setTextColor(Color.parseColor("#636363"));
				text.setTextSize(Act_splashscreen.setTextSize(getActivity(), 8f));
				dialog.getWindow().setGravity(Gravity.CENTER);
				Button ok = (Button) dialog.findViewById(R.id.ok);
				ok.setText(getString(R.string.confirm));
				ok.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"duprrg.ttf"));
				ok.setTextColor(Color.parseColor("#ffffff"));
				ok.setTextSize(Act_splashscreen.setTextSize(getActivity(), 10f));
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A quantity of "0" skips all saving; the dialog is still dismissed below.
						if(!quantity.getText().toString().equals("0")){
							((Act_order) fragmentView.getContext()).showow();
							// The cast above of the view's context to Act_order requires this
							// fragment to be hosted by that activity.
							SharedPreferences.Editor ed = getActivity().getSharedPreferences("Setting", getActivity().MODE_PRIVATE).edit();
							ed.putString("Quantity", quantity.getText().toString());
							if(Act_order.MoneyC==Act_order.HKD){
								// order_total and order_sub_total get the same value, item −
								// discount + extra, e.g. "248.3"; totalsub gets the item total
								// alone.
								ed.putString("order_total", df.format(Double.parseDouble(new StringBuilder().append((Double.parseDouble(textView4.getText().toString().replace("HK$", "").replace(",", "")) - Double.parseDouble(textView8.getText().toString().replace("-HK$", "").replace(",", "")) + Double.parseDouble(textView6.getText().toString().replace("HK$", "").replace(",", "")) )).toString())) + "");
								ed.putString("order_sub_total", df.format(Double.parseDouble(new StringBuilder().append((Double.parseDouble(textView4.getText().toString().replace("HK$", "").replace(",", "")) - Double.parseDouble(textView8.getText().toString().replace("-HK$", "").replace(",", "")) + Double.parseDouble(textView6.getText().toString().replace("HK$", "").replace(",", "")) )).toString())) + "");
								ed.putString("totalsub", df.format(Double.parseDouble(new StringBuilder().append((Double.parseDouble(textView4.getText().toString().replace("HK$", "").replace(",", "")))).toString())) + "");
								// Unformatted product, e.g. 2 × 98 gives "196.0".
								ed.putString("basicPrice", (Double.parseDouble(quantity.getText().toString()) * Double.parseDouble(basicprice))+"");
								ed.putString("discountPriceDes", textView7.getText().toString());
								// This is the discountPrice key that the stored-discount check in
								// onCreateView reads, so a non-zero discount shows the bar on the
								// next visit.
								ed.putString("discountPrice", textView8.getText().toString().replace("-HK$", "").replace(",", "."));
								ed.putString("extra_price", textView6.getText().toString().replace("HK$", "").replace(",", "."));
							}else if(Act_order.MoneyC==Act_order.USD){
								ed.putString("order_total", df.format(Double.parseDouble(new StringBuilder().append((Double.parseDouble(textView4.getText().toString().replace("US$", "").replace(",", "")) - Double.parseDouble(textView8.getText().toString().replace("-US$", "").replace(",", "")) + Double.parseDouble(textView6.getText().toString().replace("US$", "").replace(",", "")) )).toString())) + "");
								ed.putString("order_sub_total", df.format(Double.parseDouble(new StringBuilder().append((Double.parseDouble(textView4.getText().toString().replace("US$", "").replace(",", "")) - Double.parseDouble(textView8.getText().toString().replace("-US$", "").replace(",", "")) + Double.parseDouble(textView6.getText().toString().replace("US$", "").replace(",", "")) )).toString())) + "");
								ed.putString("totalsub", df.format(Double.parseDouble(new StringBuilder().append((Double.parseDouble(textView4.getText().toString().replace("US$", "").replace(",", "")))).toString())) + "");
								ed.putString("basicPrice", (Double.parseDouble(quantity.getText().toString()) * Double.parseDouble(basicprice))+"");
								ed.putString("discountPriceDes", textView7.getText().toString());
								ed.putString("discountPrice", textView8.getText().toString().replace("-US$", "").replace(",", "."));
								ed.putString("extra_price", textView6.getText().toString().replace("US$", "").replace(",", "."));
							}
							// Same read, append and filter steps as in the save handler, done
							// before the library update so that both go out in one commit.
							JSONArray jaa = null;
							try {
								jaa = new JSONArray(Act_order.sp.getString("muti_order", ""));
							} catch (Exception e) {
								jaa = new JSONArray();
							}
							JSONObject joo = new JSONObject();
							try {
								if(Act_order.MoneyC==Act_order.HKD){
									joo.put("item_name", textView3.getText().toString());
									joo.put("item_page", Act_order.pagesize);
									joo.put("item_price", textView4.getText().toString().replace("HK$", "").replace(",", "."));
									joo.put("extra_name", textView5.getText().toString());
									joo.put("extra_price", textView6.getText().toString().replace("HK$", "").replace(",", "."));
									joo.put("qty", quantity.getText().toString());
									joo.put("discount_name", textView7.getText().toString());
									joo.put("discount_price",textView8.getText().toString().replace("-HK$","").replace(",", "."));
									joo.put("sub_total",(df.format(Double.parseDouble(Double.parseDouble(textView4.getText().toString().replace("HK$", "").replace(",", ""))- Double.parseDouble(textView8.getText().toString().replace("-HK$","").replace(",", "")) + Double.parseDouble(textView6.getText().toString().replace("HK$", "").replace(",", ""))+ ""))));
								}else if(Act_order.MoneyC==Act_order.USD){
									joo.put("item_name", textView3.getText().toString());
									joo.put("item_page", Act_order.pagesize);
									joo.put("item_price", textView4.getText().toString().replace("US$", "").replace(",", "."));
									joo.put("extra_name", textView5.getText().toString());
									joo.put("extra_price", textView6.getText().toString().replace("US$", "").replace(",", "."));
									joo.put("qty", quantity.getText().toString());
									joo.put("discount_name", textView7.getText().toString());
									joo.put("discount_price",textView8.getText().toString().replace("-US$","").replace(",", "."));
									// In this USD branch commas are turned into points before
									// parsing, as the on-screen figures do, while the HKD branch
									// above deletes them.
									joo.put("sub_total",(df.format(Double.parseDouble(Double.parseDouble(textView4.getText().toString().replace("US$", "").replace(",", "."))- Double.parseDouble(textView8.getText().toString().replace("-US$","").replace(",", ".")) + Double.parseDouble(textView6.getText().toString().replace("US$", "").replace(",", "."))+ ""))));
								}
								joo.put("folder", Act_order.currentFolderPath);
								joo.put("pagesize", Act_order.pagesize);
								joo.put("lespagesize", Act_order.lespagesize);
								joo.put("type", Act_order.sofOrhard);
								joo.put("pagestype", Act_order.pagestype);
							} catch (Exception e) {
								e.printStackTrace();
							}
							jaa.put(joo);
							ArrayList<Integer> savInt = new ArrayList<Integer>();
							String ss = "";
							for (int i = 0; i < jaa.length(); i++) {
								try {
									JSONObject jss = jaa.getJSONObject(i);
									ss += jss.getString("item_name");
									if (jss.getString("item_name").indexOf(getString(R.string.hardcover)) == -1 && jss.getString("item_name").indexOf(getString(R.string.softcover)) == -1) {
										savInt.add(0, i);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							for (int i = 0; i < savInt.size(); i++) {
								jaa = remove(savInt.get(i), jaa);
							}
							// The filtered list is only staged here; the library update below
							// joins it in the single commit.
							ed.putString("muti_order", jaa.toString());
							try {
								if (!Act_order.isold){
									JSONObject entry = null;
									if (Act_order.currentFolderPath!=null) {
										try {
											entry = new JSONObject();
											entry.put("folder", Act_order.currentFolderPath);
											entry.put("pagesize", Act_order.pagesize);
											entry.put("lespagesize", Act_order.lespagesize);
											entry.put("type", Act_order.sofOrhard);
											entry.put("pagestype", Act_order.pagestype);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										JSONArray array = null;
										try {
											array = new JSONArray(Act_order.sp.getString("library",null));
										} catch (Exception e) {
											array = new JSONArray();
										}
										if (array.length()!=0) {
											for (int i = 0; i < array.length(); i++) {
												try {
													if (((JSONObject)array.get(i)).getString("folder").equals(entry.getString("folder"))) {
														array = remove(i, array);
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											array.put(entry);
										}else {
											array.put(entry);
										}
										ed.putString("library", array.toString());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Writes Quantity, the totals, muti_order and library together.
							ed.commit();

							// Rebuilds Act_order's static order lists from the filtered entries,
							// replacing their earlier contents.
							Act_order.item_name = new ArrayList<String>();
							Act_order.item_price = new ArrayList<String>();
							Act_order.extra_name = new ArrayList<String>();
							Act_order.extra_price = new ArrayList<String>();
							Act_order.qty = new ArrayList<String>();
							Act_order.discount_name = new ArrayList<String>();
							Act_order.discount_price = new ArrayList<String>();
							Act_order.sub_total = new ArrayList<String>();
							Act_order.item_page = new ArrayList<String>();
							// Each field is added only when non-empty, so the lists can differ in
							// length. getString returns the numeric item_page as text. A missing
							// key throws JSONException; that entry keeps the fields added before
							// it and loses the rest.
							for (int i = 0; i < jaa.length(); i++) {
								try {
									JSONObject tempj = jaa.getJSONObject(i);
									if (!tempj.getString("item_name").equals("")) {
										Act_order.item_name.add(tempj.getString("item_name"));
									}
									if (!tempj.getString("item_page").equals("")) {
										Act_order.item_page.add(tempj.getString("item_page"));
									}
									if (!tempj.getString("item_price").equals("")) {
										Act_order.item_price.add(tempj.getString("item_price"));
									}
									if (!tempj.getString("extra_name").equals("")) {
										Act_order.extra_name.add(tempj.getString("extra_name"));
									}
									if (!tempj.getString("extra_price").equals("")) {
										Act_order.extra_price.add(tempj.getString("extra_price"));
									}
									if (!tempj.getString("qty").equals("")) {
										Act_order.qty.add(tempj.getString("qty"));
									}
									if (!tempj.getString("discount_name").equals("")) {
										Act_order.discount_name.add(tempj.getString("discount_name"));
									}
									if (!tempj.getString("discount_price").equals("")) {
										Act_order.discount_price.add(tempj.getString("discount_price"));
									}
									if (!tempj.getString("sub_total").equals("")) {
										Act_order.sub_total.add(tempj.getString("sub_total"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						// Closes the dialog whether or not anything was saved.
						dialog.dismiss();
					}
				});
				Button no = (Button) dialog.findViewById(R.id.no);
				no.setText(getString(R.string.cancel));
				no.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"duprrg.ttf"));
				no.setTextColor(Color.parseColor("#ffffff"));
				no.setTextSize(Act_splashscreen.setTextSize(getActivity(), 10f));
				no.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {dialog.dismiss();}
				});
				dialog.show();
			}
		});
		return fragmentView;
	}
	/**
	 * Copies the JSONObject elements of ja into a list, in order. Elements that are not objects
	 * are skipped, so list positions can differ from array positions when the array holds other
	 * values.
	 */
	public static List<JSONObject> asList(JSONArray ja) {
		final int len = ja.length();
		final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
		for (int i = 0; i < len; i++) {
			final JSONObject obj = ja.optJSONObject(i);
			if (obj != null) {
				result.add(obj);
			}
		}
		return result;
	}
	/**
	 * Returns a new array without element idx, built through asList, and leaves from unchanged.
	 * When idx is out of range, the caught exception leads to removing idx − 1 instead, e.g. idx 3
	 * on three objects removes the last one. If that also fails, as on an empty list, the
	 * exception propagates out of this method.
	 */
	public static JSONArray remove(final int idx,final JSONArray from) {
		final List<JSONObject> objs = asList(from);
		try {
			objs.remove(idx);
		} catch (Exception e) {
			e.printStackTrace();
			objs.remove(idx-1);
		}
		final JSONArray ja = new JSONArray();
		for (JSONObject obj : objs) {
			ja.put(obj);
		}
		return ja;
	}
}
