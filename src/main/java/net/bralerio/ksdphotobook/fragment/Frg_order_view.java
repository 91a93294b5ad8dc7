/*
 * Shows the order review screen as three WebViews: the books with their prices, per-book shipping
 * and totals, then the billing address, then the shipping address. All three are built as HTML
 * from Act_order's static lists and its SharedPreferences. cal() fills the fields total, ship and
 * tempshiparray and loads the order page. That page's Delete buttons call back through
 * JavaScriptInterface, which drops the book from every list and from the stored "muti_order" array
 * and then runs cal() again. The Confirm button calls startUpload(), which hands the figures from
 * the latest cal() run to Act_upload, so cal() must have run first.
 */
package net.bralerio.ksdphotobook.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.activity.Act_order;
import net.bralerio.ksdphotobook.activity.Act_splashscreen;
import net.bralerio.ksdphotobook.activity.Act_upload;

import org.json.JSONArray;
import org.json.JSONObject;

import tools.ImageOrientator;

/**
 * Silences the lint warning for turning on JavaScript, which the order page needs for its Delete
 * buttons.
 */
@SuppressLint("SetJavaScriptEnabled")
public class Frg_order_view extends Fragment {
	
	ScrollView infomation;
	RelativeLayout loading;
	private LinearLayout contect;
	ImageView imagehard, imagesoft;
	DecimalFormat df;
	private View fragmentView;
	
	TextView imageView1, imageView2, imageView3, textView333, textView3333, textView10;
	WebView textView2;
	RadioButton chosehard,chosesoft;
	int totalqty=0;
	/**
	 * HTML of the order page, rebuilt from scratch on each cal() run.
	 */
	String data="";
	/**
	 * Sum of every book's sub_total, recomputed by cal() and read by startUpload().
	 */
	Double total=0.0;
	/**
	 * Sum of the rounded per-book shipping costs, recomputed by cal() and read by startUpload().
	 */
	Double ship=0.0;
	/**
	 * One rounded shipping cost per book, at the same index as the book in Act_order's lists;
	 * cal() replaces it with a new list on each run.
	 */
	ArrayList<Double> tempshiparray;
	public static String price = "";
	public static String basicprice = "";
	public static String shippingcost = "";
	Button next;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		fragmentView = inflater.inflate(R.layout.frg_order_view, container, false);
		contect = (LinearLayout) fragmentView.findViewById(R.id.contect);
		contect.setBackgroundDrawable(ImageOrientator.getDrawable(getActivity().getResources(), R.drawable.bg_paper_right));
		
		// Formats to one decimal place, rounding halves up: 2.25 becomes "2.3". It uses the
		// default locale's symbols, which is why the results are passed through replace(",", ".")
		// before display or parsing.
		df = new DecimalFormat("0.0");
        df.setRoundingMode(RoundingMode.HALF_UP);
	
		loading=(RelativeLayout)fragmentView.findViewById(R.id.loading);
		infomation=(ScrollView)fragmentView.findViewById(R.id.infomation);
		
		imageView1=(TextView)fragmentView.findViewById(R.id.imageView1);
		imageView1.setBackgroundResource(R.drawable.title);
		imageView1.setTextColor(Color.parseColor("#000000"));
		imageView1.setText(getString(R.string.title_orderDetails));
		imageView1.setPadding(10, 10, 10, 10);
		imageView1.setTextSize(Act_splashscreen.setTextSize(getActivity(),7.0F));
		
		imageView2=(TextView)fragmentView.findViewById(R.id.imageView2);
		imageView2.setBackgroundResource(R.drawable.title);
		imageView2.setTextColor(Color.parseColor("#000000"));
		imageView2.setText(getString(R.string.title_billinfo));
		imageView2.setPadding(10, 10, 10, 10);
		imageView2.setTextSize(Act_splashscreen.setTextSize(getActivity(),7.0F));
		
		imageView3=(TextView)fragmentView.findViewById(R.id.imageView3);
		imageView3.setBackgroundResource(R.drawable.title);
		imageView3.setTextColor(Color.parseColor("#000000"));
		imageView3.setText(getString(R.string.title_shipinfo));
		imageView3.setPadding(10, 10, 10, 10);
		imageView3.setTextSize(Act_splashscreen.setTextSize(getActivity(),7.0F));
		
		
		// Any exception while building the views is printed, and the partly set up view is still
		// returned.
		try{
		// order details
		
		textView2=(WebView)fragmentView.findViewById(R.id.textView2);
		textView2.setBackgroundColor(Color.TRANSPARENT);
		
		textView2.getSettings().setJavaScriptEnabled(true);
		// Registers the bridge under the name "android", which the page built in cal() calls as
		// window.android.deleteBook(i). JavaScript must be on for that call to run.
		textView2.addJavascriptInterface(new JavaScriptInterface(), "android"); 
		
			// Must run after the bridge is attached, because cal() loads the page that uses it and
			// also fills tempshiparray, which startUpload() reads.
			cal();
		
		textView10=(TextView)fragmentView.findViewById(R.id.textView10);
		textView10.setVisibility(View.GONE);
		textView10.setTextColor(Color.parseColor("#f7b52b"));
		textView10.setTextSize(Act_splashscreen.setTextSize(getActivity(),7.0F));
		
		
		WebView textView1=(WebView)fragmentView.findViewById(R.id.textView1);
		textView1.setBackgroundColor(Color.TRANSPARENT);
		
		// This local variable hides the data field that cal() fills. A key missing from sp yields
		// null, and string concatenation renders that as the text "null".
		String data=	
		"<table width=\"100%\" border=\"0\" cellspacing=\"7\" cellpadding=\"0\" style=\"color:#696e70\">"+
		"<tr><td>"+getString(R.string.firstname)+"<br>"+
		Act_order.sp.getString("billing_first_name", null)+
		"</td></tr>"+
		"<tr><td>"+getString(R.string.lastname)+"<br>"+
		Act_order.sp.getString("billing_last_name", null)+
		"</td></tr>"+
		"<tr><td>"+getString(R.string.address)+"<br>"+
		Act_order.sp.getString("billing_address", null)+
		"</td></tr>"+
		"<tr><td>"+getString(R.string.city)+"<br>"+
		Act_order.sp.getString("billing_city", null)+
		"</td></tr>"+
		"<tr><td>"+getString(R.string.state)+"<br>"+
		Act_order.sp.getString("billing_state", null)+
		"</td></tr>"+
		"<tr><td>"+getString(R.string.country)+"<br>"+
		Act_order.sp.getString("billing_country", null)+
		"</td></tr>"+
		"<tr><td>"+getString(R.string.zip)+"<br>"+
		Act_order.sp.getString("billing_zip", null)+
		"</td></tr>"+
		"<tr><td>"+getString(R.string.telephone)+"<br>"+
		Act_order.sp.getString("billing_telephone", null)+
		"</td></tr>"+
		"<tr><td>"+getString(R.string.email)+"<br>"+
		Act_order.sp.getString("billing_email", null)+
		"</td></tr>"+
		"</table>";
		textView1.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
		
		//shipping
		WebView textView333=(WebView)fragmentView.findViewById(R.id.textView333);
		textView333.setBackgroundColor(Color.TRANSPARENT);
		// When isship is 1 the shipping_* keys are shown; otherwise the billing fields are
		// repeated as the shipping address.
		if (Act_order.isship==1) {
			
			String data333=	
					"<table width=\"100%\" border=\"0\" cellspacing=\"7\" cellpadding=\"0\" style=\"color:#696e70\">"+
					"<tr><td>"+getString(R.string.firstname)+"<br>"+
					Act_order.sp.getString("shipping_first_name", null)+
					"</td></tr>"+
					"<tr><td>"+getString(R.string.lastname)+"<br>"+
					Act_order.sp.getString("shipping_last_name", null)+
					"</td></tr>"+
					"<tr><td>"+getString(R.string.address)+"<br>"+
					Act_order.sp.getString("shipping_address", null)+
					"</td></tr>"+
					"<tr><td>"+getString(R.string.city)+"<br>"+
					Act_order.sp.getString("shipping_city", null)+
					"</td></tr>"+
					"<tr><td>"+getString(R.string.state)+"<br>"+
					Act_order.sp.getString("shipping_state", null)+
					"</td></tr>"+
					"<tr><td>"+getString(R.string.country)+"<br>"+
					Act_order.sp.getString("shipping_country", null)+
					"</td></tr>"+
					"<tr><td>"+getString(R.string.zip)+"<br>"+
					Act_order.sp.getString("shipping_zip", null)+
					"</td></tr>"+
					"<tr><td>"+getString(R.string.telephone)+"<br>"+
					Act_order.sp.getString("shipping_telephone", null)+
					"</td></tr>"+
					"<tr><td>"+getString(R.string.email)+"<br>"+
					Act_order.sp.getString("shipping_email", null)+
					"</td></tr>"+
					"</table>";
			textView333.loadDataWithBaseURL(null, data333, "text/html", "UTF-8", null);
		}else{
			String data333=	
					"<table width=\"100%\" border=\"0\" cellspacing=\"7\" cellpadding=\"0\" style=\"color:#696e70\">"+
					"<tr><td>"+getString(R.string.firstname)+"<br>"+
					Act_order.sp.getString("billing_first_name", null)+
					"</td></tr>"+
					"<tr><td>"+getString(R.string.lastname)+"<br>"+
					Act_order.sp.getString("billing_last_name", null)+
					"</td></tr>"+
					"<tr><td>"+getString(R.string.address)+"<br>"+
					Act_order.sp.getString("billing_address", null)+
					"</td></tr>"+
					"<tr><td>"+getString(R.string.city)+"<br>"+
					Act_order.sp.getString("billing_city", null)+
					"</td></tr>"+
					"<tr><td>"+getString(R.string.state)+"<br>"+
					Act_order.sp.getString("billing_state", null)+
					"</td></tr>"+
					"<tr><td>"+getString(R.string.country)+"<br>"+
					Act_order.sp.getString("billing_country", null)+
					"</td></tr>"+
					"<tr><td>"+getString(R.string.zip)+"<br>"+
					Act_order.sp.getString("billing_zip", null)+
					"</td></tr>"+
					"<tr><td>"+getString(R.string.telephone)+"<br>"+
					Act_order.sp.getString("billing_telephone", null)+
					"</td></tr>"+
					"<tr><td>"+getString(R.string.email)+"<br>"+
					Act_order.sp.getString("billing_email", null)+
					"</td></tr>"+
					"</table>";
			textView333.loadDataWithBaseURL(null, data333, "text/html", "UTF-8", null);
		}
		next=(Button)fragmentView.findViewById(R.id.next);
		next.setTextColor(Color.parseColor("#ffffff"));
		next.setText(getString(R.string.confirm));
		next.setTextSize(Act_splashscreen.setTextSize(getActivity(),10.0F));
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startUpload();
			}
		});
		}catch(Exception e){
			e.printStackTrace();
		}
		return fragmentView;
	}
	
	/**
	 * Uses the totals cal() last computed, so after a deletion it passes the reduced figures.
	 */
	public void startUpload(){
		Intent intent = new Intent(getActivity(), Act_upload.class);
	       intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	       // The grand total is the book total plus shipping, rounded once: 120.0 plus 38.25 gives
	       // "158.3".
	       intent.putExtra("total", ""+df.format(total+ship));
	       intent.putExtra("shiptotal", ""+df.format(ship));
	       intent.putExtra("moneyc", Act_order.MoneyC);
	       intent.putExtra("coupon", 0);
	       // Copies the boxed list into a primitive double array, the form putExtra stores.
	       double[] shiparray = new double[tempshiparray.size()];
	       for(int i =0; i<tempshiparray.size(); i++){
	    	   shiparray[i]=tempshiparray.get(i); 
	       }
	       intent.putExtra("tempshiparray", shiparray);
	       getActivity().startActivity(intent);
	}
	
	/**
	 * Returns a new array without the object at idx. Indices count only the JSON object entries,
	 * because asList drops all others. An out-of-range idx throws inside the try and is ignored,
	 * so the copy comes back with nothing removed.
	 */
	public static JSONArray remove(final int idx, final JSONArray from) {
	    final List<JSONObject> objs = asList(from);
	    try{
	    objs.remove(idx);
	    }catch(Exception e){}
	    final JSONArray ja = new JSONArray();
	    for (final JSONObject obj : objs) {
	        ja.put(obj);
	    }
	    return ja;
	}

	/**
	 * optJSONObject returns null for entries that are not objects, so those entries are skipped
	 * and the list can be shorter than the array.
	 */
	public static List<JSONObject> asList(final JSONArray ja) {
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
	 * Bridge object exposed to the order page as window.android. Its method reaches the fragment's
	 * activity, so it relies on the fragment still being attached.
	 */
	public class JavaScriptInterface {
		/**
		 * Since API 17, the WebView exposes only methods that carry this annotation to JavaScript.
		 */
		@JavascriptInterface
		public void deleteBook(int i) {
			
			// Refuses to remove the last remaining book, which matches the page showing Delete
			// buttons only when there are two or more books. The nine lists are parallel, so each
			// one drops the same index to keep a book's name, page, quantity and prices aligned.
			if(Act_order.item_name.size()>1){
				Act_order.item_name.remove(i);
				Act_order.item_page.remove(i);
				Act_order.qty.remove(i);
				Act_order.item_price.remove(i);
				Act_order.extra_name.remove(i);
				Act_order.extra_price.remove(i);
				Act_order.discount_name.remove(i);
				Act_order.discount_price.remove(i);
				Act_order.sub_total.remove(i); 
				
				SharedPreferences.Editor ed = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE).edit(); 
				JSONArray jaa;
				try {
					// The stored text is read through Act_order.sp. If it is missing or not a JSON
					// array, parsing throws and an empty array is used, so the value written back
					// is an empty array.
					jaa = new JSONArray(Act_order.sp.getString("muti_order", ""));
				} catch (Exception e) {
					jaa = new JSONArray();
				}
				ed.putString("muti_order", remove(i, jaa ).toString());
				// commit writes synchronously, so the stored order list is already shortened when
				// the page redraws.
				ed.commit();
				
				// Bridge methods run on a WebView background thread, but cal() loads a page into
				// textView2, and a WebView must be used from the UI thread.
				getActivity().runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {

	        				cal();
	                    	
	                    }
	            });
			}
		}
	}
	
	/**
	 * Rebuilds the order page and the totals from Act_order's lists. For each book it adds a
	 * header row (with a Delete button when there is more than one book), the item, extra and
	 * discount rows, and the shipping cost worked out below. It ends with the subtotal, total
	 * shipping and grand total. A failure anywhere is printed and leaves the page as it was
	 * before.
	 */
	public void cal(){
		
		try{

		// Resets every accumulator so that a second run, such as the one after a deletion, does
		// not add onto the previous sums.
		tempshiparray = new ArrayList<Double>();
		data="";
		total=0.0;	
		totalqty=0;
		ship=0.0;
		
			// The page script's hi(i) only forwards the index to the bridge registered as
			// "android".
			data+=
					"\ufeff<html>"+
					"<head>"+
					"<script type=\"text/javascript\">"+
					"var i=0;"+	
				"\tfunction hi(i) { "+
				"window.android.deleteBook(i);"+		
				"}"+		

					"</script>"+
					"</head>"+ 
					"<body>"+
			"<table width=\"100%\" border=\"0\" cellspacing=\"7\" cellpadding=\"0\" style=\"color:#696e70\">";
			//get book and price
			for(int i=0;i<Act_order.item_name.size();i++){
				// Books are labelled from 1, while the index handed to Delete starts at 0.
				data+="<tr><td style=\"color:#db2148\"><b>"+getString(R.string.book)+" "+(i+1)+"</b>";
				// The Delete button passes the zero-based index i, which is the same index deleteBook
				// removes from the lists.
				if(Act_order.item_name.size()>1){
				data+="<input type=\"button\" value=\"Delete"+"\" onClick=\"hi("+i+")\"  align=\"right\"/>";
				}
				data+="</td><td><b>"+getString(R.string.qty)+"</b></td><td align=\"right\"><b>"+getString(R.string.Price)+"</b></td></tr>"+
				"<tr><td>"+Act_order.item_name.get(i)+"</td><td>"+Act_order.qty.get(i)+"</td><td align=\"right\">"+Act_order.item_price.get(i)+"</td></tr>"+
				"<tr><td>"+Act_order.extra_name.get(i)+"</td><td></td><td align=\"right\">"+Act_order.extra_price.get(i)+"</td></tr>"+
				"<tr><td>"+Act_order.discount_name.get(i)+"</td><td></td><td align=\"right\">-"+Act_order.discount_price.get(i)+"</td></tr>"+
				"<tr><td>  </td></tr>";
				// Sub-totals are stored as text; a comma decimal separator is turned into a dot so
				// parseDouble accepts it.
				total+=Double.parseDouble(Act_order.sub_total.get(i).replace(",",".")); 
				
				//get how many books
				totalqty+=Integer.parseInt(Act_order.qty.get(i));
				
				//get shipping cost 
				Double tempship=0.0;
				try{
				// A null shipping_country throws here. The inner catch then leaves tempship at 0.0
				// for this book, and the loop continues.
				if(Act_order.sp.getString("shipping_country", null).equals("Hong Kong SAR China") || Act_order.sp.getString("shipping_country", null).equals("香港") ){
				// local delivery: more than one copy costs 1.5 times the single rate
				if(Act_order.item_name.get(i).indexOf("130mm x 160mm "+getString(R.string.hardcover))==0){
				if (Act_order.MoneyC==Act_order.USD) {
					// The rate is read from Act_order for this book's item_page value, in a column
					// chosen by currency. The currency prefix is stripped and any comma becomes a
					// dot before parsing.
					tempship = Double.parseDouble(((Act_order) getActivity()).myLDBRead(Integer.parseInt(Act_order.item_page.get(i)),5).replace("US$", "").replace(",","."));
				}
				if (Act_order.MoneyC==Act_order.HKD) {
					tempship = Double.parseDouble(((Act_order) getActivity()).myLDBRead(Integer.parseInt(Act_order.item_page.get(i)),2).replace("HK$", "").replace(",","."));
				}
				// Any quantity other than 1, including 0, costs 1.5 times the rate: a rate of 40.0
				// with quantity 3 gives 60.0.
				if(Integer.parseInt(Act_order.qty.get(i))!=1){
				tempship*=1.5;
				}
				}
				
				if(Act_order.item_name.get(i).indexOf("130mm x 160mm "+getString(R.string.softcover))==0){
					if (Act_order.MoneyC==Act_order.USD) {
						tempship = Double.parseDouble(((Act_order) getActivity()).myLDBRead(Integer.parseInt(Act_order.item_page.get(i)),6).replace("US$", "").replace(",","."));
					}
					if (Act_order.MoneyC==Act_order.HKD) {
						tempship = Double.parseDouble(((Act_order) getActivity()).myLDBRead(Integer.parseInt(Act_order.item_page.get(i)),4).replace("HK$", "").replace(",","."));
					}
					if(Integer.parseInt(Act_order.qty.get(i))!=1){
					tempship*=1.5;
					}
				}
				
				if(Act_order.item_name.get(i).indexOf("185mm x 240mm "+getString(R.string.hardcover))==0){
					if (Act_order.MoneyC==Act_order.USD) {
						tempship = Double.parseDouble(((Act_order) getActivity()).myLBRead(Integer.parseInt(Act_order.item_page.get(i)),5).replace("US$", "").replace(",","."));
					}
					if (Act_order.MoneyC==Act_order.HKD) {
						tempship = Double.parseDouble(((Act_order) getActivity()).myLBRead(Integer.parseInt(Act_order.item_page.get(i)),2).replace("HK$", "").replace(",","."));
					}
					if(Integer.parseInt(Act_order.qty.get(i))!=1){
					tempship*=1.5;
					}
				}
				
				if(Act_order.item_name.get(i).indexOf("185mm x 240mm "+getString(R.string.softcover))==0){
					if (Act_order.MoneyC==Act_order.USD) {
						tempship = Double.parseDouble(((Act_order) getActivity()).myLBRead(Integer.parseInt(Act_order.item_page.get(i)),6).replace("US$", "").replace(",","."));
					}
					if (Act_order.MoneyC==Act_order.HKD) {
						tempship = Double.parseDouble(((Act_order) getActivity()).myLBRead(Integer.parseInt(Act_order.item_page.get(i)),4).replace("HK$", "").replace(",","."));
					}
					if(Integer.parseInt(Act_order.qty.get(i))!=1){
					tempship*=1.5;
					}
				}
				
				}else{
					// overseas delivery: each additional copy costs half the single rate
					if(Act_order.item_name.get(i).indexOf("130mm x 160mm "+getString(R.string.hardcover))==0){
						if (Act_order.MoneyC==Act_order.USD) {
							tempship = Double.parseDouble(((Act_order) getActivity()).myLDBosRead(Integer.parseInt(Act_order.item_page.get(i)),2).replace("US$", "").replace(",","."));
						}
						if (Act_order.MoneyC==Act_order.HKD) {
							tempship = Double.parseDouble(((Act_order) getActivity()).myLDBosRead(Integer.parseInt(Act_order.item_page.get(i)),5).replace("HK$", "").replace(",","."));
						}
						if(Integer.parseInt(Act_order.qty.get(i))!=1){
							// Each copy after the first adds half the rate: a rate of 25.5 with
							// quantity 2 gives 25.5 + 1 × 12.75 = 38.25.
							Double half = (tempship/2);
							tempship = tempship+(Integer.parseInt(Act_order.qty.get(i))-1)*half;
							}
					}
					
					if(Act_order.item_name.get(i).indexOf("130mm x 160mm "+getString(R.string.softcover))==0){
						if (Act_order.MoneyC==Act_order.USD) {
							tempship = Double.parseDouble(((Act_order) getActivity()).myLDBosRead(Integer.parseInt(Act_order.item_page.get(i)),4).replace("US$", "").replace(",","."));
						}
						if (Act_order.MoneyC==Act_order.HKD) {
							tempship = Double.parseDouble(((Act_order) getActivity()).myLDBosRead(Integer.parseInt(Act_order.item_page.get(i)),6).replace("HK$", "").replace(",","."));
						}
						if(Integer.parseInt(Act_order.qty.get(i))!=1){
							Double half = (tempship/2);
							tempship = tempship+(Integer.parseInt(Act_order.qty.get(i))-1)*half;
						}
					}
					
					if(Act_order.item_name.get(i).indexOf("185mm x 240mm "+getString(R.string.hardcover))==0){
						if (Act_order.MoneyC==Act_order.USD) {
							tempship = Double.parseDouble(((Act_order) getActivity()).myLBosRead(Integer.parseInt(Act_order.item_page.get(i)),2).replace("US$", "").replace(",","."));
						}
						if (Act_order.MoneyC==Act_order.HKD) {
							tempship = Double.parseDouble(((Act_order) getActivity()).myLBosRead(Integer.parseInt(Act_order.item_page.get(i)),5).replace("HK$", "").replace(",","."));
						}
						if(Integer.parseInt(Act_order.qty.get(i))!=1){
							Double half = (tempship/2);
							tempship = tempship+(Integer.parseInt(Act_order.qty.get(i))-1)*half;
						}
					}
					
					if(Act_order.item_name.get(i).indexOf("185mm x 240mm "+getString(R.string.softcover))==0){
						if (Act_order.MoneyC==Act_order.USD) {
							tempship = Double.parseDouble(((Act_order) getActivity()).myLBosRead(Integer.parseInt(Act_order.item_page.get(i)),4).replace("US$", "").replace(",","."));
						}
						if (Act_order.MoneyC==Act_order.HKD) {
							tempship = Double.parseDouble(((Act_order) getActivity()).myLBosRead(Integer.parseInt(Act_order.item_page.get(i)),6).replace("HK$", "").replace(",","."));
						}
						if(Integer.parseInt(Act_order.qty.get(i))!=1){
							Double half = (tempship/2);
							tempship = tempship+(Integer.parseInt(Act_order.qty.get(i))-1)*half;
						}
					}
					
					
				}
				}catch (Exception e) {
					e.printStackTrace();
				}
				// Rounds to one decimal through df and parses the result back, so 38.25 is stored
				// as 38.3. The replace keeps the parse working in locales that format with a
				// comma.
				tempshiparray.add(Double.parseDouble(df.format(tempship).replace(",",".")));
			
			data+="<tr><td>"+getString(R.string.shippingP)+"</td><td></td><td align=\"right\">"+
					(""+ String.valueOf(tempshiparray.get(i)) ).replace(",",".")+"</td></tr>"+
					"<tr><td>  </td></tr>"
					;
			// ship adds up the rounded values, so the total shipping row equals the sum of the
			// per-book rows shown.
			ship+=tempshiparray.get(i);
			 
			}
			data+="<tr style=\"color:#f7b52b\"><td>"+getString(R.string.subtotal)+"</td><td></td><td align=\"right\">"+df.format(total).replace(",",".")+"</td></tr>"+
					"<tr style=\"color:#f7b52b\"><td>"+getString(R.string.totalshippingP)+"</td><td></td><td align=\"right\">"+df.format(ship).replace(",",".")+"</td></tr>"+
			"</table>"+
			

			
			"<table width=\"100%\" border=\"0\" cellspacing=\"7\" cellpadding=\"0\" style=\"color:#696e70\">";
			
			// The currency label on the grand total follows MoneyC. The figure is the same rounded
			// total + ship that startUpload() sends.
			if (Act_order.MoneyC==Act_order.HKD) {
				data+="<tr><td>"+getString(R.string.total)+"</td><td></td><td align=\"right\"><u>HKD$"+df.format(total+ship).replace(",",".")+"</u></td><tr>"+
				"</table>"+
				"</body>"+
				"</html>";
			}
			if (Act_order.MoneyC==Act_order.USD) {
				data+="<tr><td>"+getString(R.string.total)+"</td><td></td><td align=\"right\"><u>USD$"+df.format(total+ship).replace(",",".")+"</u></td><tr>"+
				"</table>"+
				"</body>"+
				"</html>";
			}

		
		// Loading new content replaces the previous page, so after a deletion the list redraws
		// with the new numbering and Delete indices.
		textView2.loadDataWithBaseURL("same://ur/l/tat/does/not/work", data, "text/html", "utf-8", null);
		
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	

	
}
