/*
 * One screen with three tabs, About, Contact and Terms, each a panel in the layout whose text is
 * built here from localized string resources and inline HTML. onCreate decodes and assembles the
 * HTML, renders it into TextViews through Html.fromHtml, or into a WebView for the contact table,
 * and wires three RadioButtons so that checking one hides every panel through hideallTextView,
 * shows its own, retitles the screen and vibrates. onPause records the display language and
 * onResume restarts the activity if it has changed, so the text is rebuilt in the new locale. A
 * process-wide uncaught-exception handler is installed on every create.
 */
package net.bralerio.ksdphotobook.activity;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.element.AutoResizeTextView_Title;

import tools.ImageOrientator;

public class Act_info extends FragmentActivity{

	LinearLayout about;
	TextView aboutImage1;
	TextView aboutImage2;
	TextView aboutImage3;
	TextView aboutImage4;
	TextView aboutText1;
	TextView aboutText2;
	TextView aboutText3;
	TextView aboutText4;
	LinearLayout content;
	LinearLayout contact;
	TextView contactImage;
	RadioButton radio0;
	RadioButton radio1;
	RadioButton radio2;
	LinearLayout terms;
	/**
	 * Shows the contact HTML, which holds a table; it is a WebView rather than a TextView because
	 * Html.fromHtml does not render table markup.
	 */
	WebView textView2;
	TextView textView3;
	AutoResizeTextView_Title title;
	/**
	 * Obtained in onCreate and used only by vbtt, so vbtt must not run before onCreate sets it.
	 */
	Vibrator vbtor;
	
	/**
	 * Empty unless onCreate finds API level 12 to 15; it is wrapped around the title in onCreate
	 * and in all three tab listeners, so those places stay consistent.
	 */
	String fixString = "";
	/**
	 * Each src value is a drawable field name, which the ImageGetter passes to getResourceId to
	 * find the image.
	 */
	String aboutimage1 = "<img src=\"about_img1\"/>";
	String aboutimage2  = "<img src=\"about_img2\"/>";
	String aboutimage3 = "<img src=\"about_img3\"/>";
	String contactimage  = "<img src=\"contactimage\"/>";
	String aboutimage4 = "<img src=\"about_img4\"/>";
	/**
	 * These start empty and are filled in onCreate from string resources after the placeholder
	 * glyphs are swapped back to HTML characters.
	 */
	String abouttext1 = "";
	String abouttext2 = "";
	String abouttext3 = "";
	String abouttext4 = "";
	String contacttext = "";
	String termstext = "";
	/**
	 * Holds the display language seen at the last onCreate or onPause; onResume compares against
	 * it to detect a locale change while the screen was hidden.
	 */
	String language = "";

	
	/**
	 * Gives a 200 ms haptic pulse; each tab listener calls it once the tab is checked.
	 */
	public void vbtt(){
		vbtor.vibrate(200);
	}

	/**
	 * Maps a drawable name to its resource id by reflection on the generated R.drawable class, so
	 * the HTML img tags can name images as plain strings.
	 */
	public int getResourceId(final String pVariableName){
		int resId = 0;
		try{
			// The fields are static, hence get(null); the boxed int is parsed back through its
			// string form, so "about_img1" yields the value of R.drawable.about_img1.
			resId = Integer.parseInt(R.drawable.class.getField(pVariableName).get(null).toString());
		}catch(Exception e) {
			e.printStackTrace();
		}
		// Stays 0 when no field has that name or reflection fails; the stack trace is printed and
		// no exception reaches the caller.
		return resId;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The empty check skips the restart before any language has been recorded. On the first
		// resume after onCreate both values match, so nothing happens; if the user switches the
		// language from English to Chinese while paused, the values differ and the activity
		// relaunches itself with its own intent.
		if(!language.equals(Locale.getDefault().getDisplayLanguage()) && !language.equals("")){
			final Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Recording at pause time means a change made in system settings while the activity is
		// hidden shows up as a mismatch in the next onResume.
		language = Locale.getDefault().getDisplayLanguage();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_info);
		// Seeds the value so the first onResume, which follows onCreate directly, sees a match and
		// does not restart.
		language = Locale.getDefault().getDisplayLanguage();

		// The service comes from the application context and not from the activity.
		vbtor = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		// This sets the default handler for every thread in the process, and it is set again each
		// time the activity is created.
		Thread.setDefaultUncaughtExceptionHandler(onRuntimeError);

		final ImageButton back = (ImageButton)findViewById(R.id.back);
		back.setBackgroundDrawable(ImageOrientator.getDrawable(getResources(), R.drawable.back_btn));
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View arg0) {
				// Asks for a collection before finishing to help free the many drawables and
				// typefaces this screen loads.
				System.gc();
				finish();
			}
		});

		final RelativeLayout topbar = (RelativeLayout)findViewById(R.id.topbar);
		topbar.setBackgroundDrawable(ImageOrientator.getDrawable(getResources(), R.drawable.topbar));
		
		final RelativeLayout root = (RelativeLayout)findViewById(R.id.root);
		root.setBackgroundDrawable(ImageOrientator.getDrawable(getResources(), R.drawable.bg_wood));
		
		// Resource strings encode HTML-special characters as placeholder glyphs
		abouttext1 = getString(R.string.abouttext1).replace("開", "<").replace("關", ">").replace("趴", "%").replace("呃", "@");
		abouttext2 = getString(R.string.abouttext2).replace("開", "<").replace("關", ">").replace("趴", "%").replace("呃", "@");
		abouttext3 = getString(R.string.abouttext3).replace("開", "<").replace("關", ">").replace("趴", "%").replace("呃", "@");
		abouttext4 = getString(R.string.abouttext4).replace("開", "<").replace("關", ">").replace("趴", "%").replace("呃", "@");
		contacttext = getString(R.string.contacttext).replace("開", "<").replace("關", ">").replace("趴", "%").replace("呃", "@");
		// The last row is left open after the address label, with its td still unclosed, so the
		// branch below can append the matching address cell and close the table.
		contacttext += "<table width=\"100%\" border=\"0\" cellspacing=\"5\" cellpadding=\"0\" style=\"color:#696e70\">" +
				"<tr><td width=\"60%\">"+getString(R.string.email)+"</td><td>info@acmephotobook.example</td></tr>" +
				"<tr><td width=\"60%\">"+getString(R.string.facebook)+"</td><td>www.facebook.com/acmephotobook</td></tr>" +
				"<tr><td width=\"60%\">"+getString(R.string.website)+"</td><td>www.acmephotobook.example</td></tr>" +
				"<tr><td width=\"60%\">"+getString(R.string.address);

		// The localized address label picks the address block: only the exact Chinese label gets
		// the Chinese address, and any other label gets the English address, which is split over
		// lines with br tags.
		if(getString(R.string.address).equals("地址:")){
			contacttext += "</td><td>示例市示例區示例街 1 號示例工業大廈 1/F A座</td></tr></table>";
		}else{
			contacttext += "</td><td>Flat A, 1/F., Example Industrial Building,  <br>1 Example Street, Example District, <br>Example City<br></td></tr></table>";
		}

		// Built inline in English rather than from resources, so it does not change with the
		// locale; it uses only big, b, br and p, which Html.fromHtml renders.
		termstext = "<big><b>General Terms</b></big><br>" +
				"Acme Photobook is under Northwind Press Ltd. (Northwind Press). All orders are accepted by Northwind " +
				"Press subject to the terms and conditions as below.<br>" +
				"By accessing these services, the client (user) agree that you have read and understand these terms and " +
				"conditions.<br>Northwind Press reserves the right at our complete discretion to change or modify these terms " +
				"of agreement at any time. Northwind Press will published them on our web-site as soon as they occur.<br>" +
				"By accessing the Acme Photobook services, the client (user) warrants that hs/she is 18 or older, the client " +
				"(user) who is under this age must have the explicit permission of a parent or guardian.<br><p>" +

				"<big><b>Copyright</b></big><br>" +
				"The client (user) is solely responsible for the contents published on the services. By transferred image " +
				"files, the client (user) warrants and represents to Northwind Press that you have the right to grant and will not " +
				"violate any copyrights, trademarks or other rights held by third parties. The client (user) will bear any and " +
				"all consequences which may result from any violation of such rights. <br>The client (user) reserves all the right in " +
				"and all the images transferred to Northwind Press and grants Northwind Press the right to copy, modify, alter, " +
				"transferable and distribute such content.<br><p>" +

				"<big><b>Disclaimers</b></big><br>" +
				"Northwind Press will not responsibility for any error, omission, deletion, defect, unavailability, delay in " +
				"transmission or operation. Northwind Press also not responsibility for any technical problems arise from mobile phone " +
				"network and computer online system. And Northwind Press disclaims any and all warranties, whether express or implied, " +
				"including without limitation implied warranties of title, Merchantability, fitness for a particular purpose and " +
				"non-infringement. Northwind Press cannot guarantee availability of the service or any specific results from use of " +
				"the service. This section shall apply to the maximum extent allowed by applicable law.<br><p>" +

				"<big><b>Privacy</b></big><br>" +
				"The client (user) understands and agrees to provide his/her personal information to fulfill for the order " +
				"purposes. Northwind Press will only use such information for the purpose of which it was supplied and will treat " +
				"any and all data confidentially unless required by law.<br><p>" +

				"<big><b>Payment</b></big><br>" +
				"The client (user) is required to pay for the service according to the payment options supplied by Northwind Press. " +
				"Payment must be received by Northwind Press prior to acceptance of an order.<br>" +
				"Payment for orders are accepted only from sources approved by Northwind Press, which currently include Master credit " +
				"card, Visa credit card and paypal. Northwind Press does not store any credit card data or information.<br><p>" +

				"<big><b>Quality and Return Policy</b></big><br>" +
				"Northwind Press is using high quality products and materials and we promise to provide our customer with the " +
				"superior print product.<br>" +
				"The client (user) has the right to return the product if he/she unsatisfied with the quality, customer must " +
				"provide a notice of defects and return back within 7 days after receiving the ordered work. Defects are only " +
				"deemed justified if they are technical deficiencies, damaged or material defective. We will replace the " +
				"product free of charge.<br>" +
				"Northwind Press expressly extend no warranty that the content mistakes and color or resolution difference, The " +
				"client (user) should understand the color and resolution will not be exactly same as the original they appear " +
				"on the phone.<br>" +
				"Any information on quality or book returns,please email to us as below; info@acmephotobook.example<br><p>" +

				"<big><b>Delivery</b></big><br>" +
				"All orders will be arranged to print as quickly as possible. Northwind Press will ship out the book 3-5 days after " +
				"order received. Minor delivery delays do not entitle the customer to refuse acceptance. We assume no liability " +
				"for delivery caused by shippling route.<br><p>" +

				"<big><b>Final Provisions</b></big><br>" +
				"Northwind Press can change these General Terms and policy from time to time. If we make any material changes to " +
				"this terms and policy, we will notify you by posting on the Acme Photobook website. By continuing to access " +
				"or use Acme Photobook after those changes become effective, the client (user) is agreeing to be bound by the " +
				"revised Terms and policy.<br><p>";
		
		final RelativeLayout relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		// Decoded directly from the resource and wrapped in a BitmapDrawable so the tile mode can
		// be set, which a plain background resource would not allow.
		final Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.infopage);
		final BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
		// Mirrors horizontally and repeats vertically, so the pattern tiles across the whole panel
		// however large it grows.
		bitmapDrawable.setTileModeXY(Shader.TileMode.MIRROR, Shader.TileMode.REPEAT);
		relativeLayout1.setBackgroundDrawable(bitmapDrawable);

		about = (LinearLayout) findViewById(R.id.about);
		contact = (LinearLayout) findViewById(R.id.contact);
		terms = (LinearLayout) findViewById(R.id.terms);

		title = (AutoResizeTextView_Title) findViewById(R.id.title);
		// Pad the title with ideographic spaces on API 12-15
		if(android.os.Build.VERSION.SDK_INT >= 12 && android.os.Build.VERSION.SDK_INT <= 15){
			// On API 14, for example, the title becomes an ideographic space, then the localized
			// About Us text, then another ideographic space; on other levels the padding is empty.
			fixString="\u3000";
		}
		title.setTypeface(Typeface.createFromAsset(getAssets(),"duprrg.ttf"));
		title.setTextSize(Act_splashscreen.setTextSize(this, 11));
		title.setTextColor(Color.parseColor("#794e2c"));
		// Sets the initial title to About Us, matching the tab that is checked at the end of
		// onCreate.
		title.setText(fixString+getString(R.string.title_aboutUs)+fixString);

		aboutImage1 = (TextView) findViewById(R.id.aboutImage1);
		aboutImage1.setTypeface(Typeface.createFromAsset(getAssets(),"duprrg.ttf"));
		aboutImage1.setTextColor(Color.parseColor("#696e70"));
		// The string holds one img tag, so the TextView shows only that image; Html.fromHtml calls
		// the getter with the tag's src.
		aboutImage1.setText(Html.fromHtml(aboutimage1, new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(final String source) {
				final Drawable drawable = getResources().getDrawable(getResourceId(source));
				// A Drawable starts with empty bounds, so without this the image would take no
				// space in the text; the bounds are set to its natural pixel size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			}
		}, null));
		aboutImage1.setTextSize(Act_splashscreen.setTextSize(this, 8));

		aboutImage2 = (TextView) findViewById(R.id.aboutImage2);
		aboutImage2.setTypeface(Typeface.createFromAsset(getAssets(),"duprrg.ttf"));
		aboutImage2.setTextColor(Color.parseColor("#696e70"));
		aboutImage2.setText(Html.fromHtml(aboutimage2, new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(final String source) {
				final Drawable drawable = getResources().getDrawable(getResourceId(source));
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			}
		}, null));
		aboutImage2.setTextSize(Act_splashscreen.setTextSize(this, 8));

		aboutImage3 = (TextView) findViewById(R.id.aboutImage3);
		aboutImage3.setTypeface(Typeface.createFromAsset(getAssets(),"duprrg.ttf"));
		aboutImage3.setTextColor(Color.parseColor("#696e70"));
		aboutImage3.setText(Html.fromHtml(aboutimage3, new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(final String source) {
				final Drawable drawable = getResources().getDrawable(getResourceId(source));
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			}
		}, null));
		aboutImage3.setTextSize(Act_splashscreen.setTextSize(this, 8));

		aboutImage4 = (TextView) findViewById(R.id.aboutImage4);
		aboutImage4.setTypeface(Typeface.createFromAsset(getAssets(),"duprrg.ttf"));
		aboutImage4.setTextColor(Color.parseColor("#696e70"));
		aboutImage4.setText(Html.fromHtml(aboutimage4, new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(final String source) {
				final Drawable drawable = getResources().getDrawable(getResourceId(source));
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			}
		}, null));
		aboutImage4.setTextSize(Act_splashscreen.setTextSize(this, 8));


		aboutText1 = (TextView) findViewById(R.id.aboutText1);
		aboutText1.setTypeface(Typeface.createFromAsset(getAssets(),"duprrg.ttf"));
		aboutText1.setTextColor(Color.parseColor("#696e70"));
		// These strings use no img tags, so no ImageGetter is passed.
		aboutText1.setText(Html.fromHtml(abouttext1));
		aboutText1.setTextSize(Act_splashscreen.setTextSize(this, 8));

		aboutText2 = (TextView) findViewById(R.id.aboutText2);
		aboutText2.setTypeface(Typeface.createFromAsset(getAssets(),"duprrg.ttf"));
		aboutText2.setTextColor(Color.parseColor("#696e70"));
		aboutText2.setText(Html.fromHtml(abouttext2));
		aboutText2.setTextSize(Act_splashscreen.setTextSize(this, 8));

		aboutText3 = (TextView) findViewById(R.id.aboutText3);
		aboutText3.setTypeface(Typeface.createFromAsset(getAssets(),"duprrg.ttf"));
		aboutText3.setTextColor(Color.parseColor("#696e70"));
		aboutText3.setText(Html.fromHtml(abouttext3));
		aboutText3.setTextSize(Act_splashscreen.setTextSize(this, 8));

		aboutText4 = (TextView) findViewById(R.id.aboutText4);
		aboutText4.setTypeface(Typeface.createFromAsset(getAssets(),"duprrg.ttf"));
		aboutText4.setTextColor(Color.parseColor("#696e70"));
		aboutText4.setText(Html.fromHtml(abouttext4));
		aboutText4.setTextSize(Act_splashscreen.setTextSize(this, 8));

		contactImage = (TextView) findViewById(R.id.contactImage);
		contactImage.setTypeface(Typeface.createFromAsset(getAssets(),"duprrg.ttf"));
		contactImage.setTextColor(Color.parseColor("#696e70"));
		// Works the same way as the four About images, with the contactimage drawable.
		contactImage.setText(Html.fromHtml(contactimage, new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(final String source) {
				final Drawable drawable = getResources().getDrawable(getResourceId(source));
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			}
		}, null));
		contactImage.setTextSize(Act_splashscreen.setTextSize(this, 8));


		textView2 = (WebView) findViewById(R.id.textView2);
		// Transparent, so the panel's tiled background shows through behind the HTML.
		textView2.setBackgroundColor(Color.TRANSPARENT);
		// A null base URL and UTF-8 encoding let the Chinese address characters render from the
		// in-memory string.
		textView2.loadDataWithBaseURL(null, contacttext, "text/html", "UTF-8", null);
		// This is set after loading begins; it applies to text without an explicit size in the
		// markup.
		textView2.getSettings().setDefaultFontSize(14);

		textView3 = (TextView) findViewById(R.id.textView3);
		textView3.setTypeface(Typeface.createFromAsset(getAssets(),"duprrg.ttf"));
		textView3.setTextColor(Color.parseColor("#696e70"));
		// Renders the terms as styled Spanned text in a TextView, unlike the contact panel.
		textView3.setText(Html.fromHtml(termstext));
		textView3.setTextSize(Act_splashscreen.setTextSize(this, 8));

		radio0 = (RadioButton) findViewById(R.id.radio0);
		// An empty StateListDrawable removes the radio circle, leaving only the tab background
		// image and the label.
		radio0.setButtonDrawable(new StateListDrawable());
		radio0.setBackgroundResource(R.drawable.infotab1);
		// Acts only on isChecked, so the event for the tab being unchecked is ignored. The
		// listener uses radio1 and radio2, which are assigned further down, so it must not fire
		// before they exist.
		radio0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				if(isChecked){
					hideallTextView();
					about.setVisibility(View.VISIBLE);
					title.setText(fixString+getString(R.string.title_aboutUs)+fixString);
					// Centring the label marks the active tab, and the other two return to no
					// gravity; every listener sets all three so exactly one is centred.
					radio1.setGravity(Gravity.NO_GRAVITY);
					radio2.setGravity(Gravity.NO_GRAVITY);
					radio0.setGravity(Gravity.CENTER);
					vbtt();
				}
			}
		});
		radio0.setTypeface(Typeface.createFromAsset(getAssets(),"duprrg.ttf"));
		radio0.setTextColor(Color.parseColor("#ffffff"));
		radio0.setTextSize(Act_splashscreen.setTextSize(this, 10));

		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio1.setButtonDrawable(new StateListDrawable());
		radio1.setBackgroundResource(R.drawable.infotab2);
		radio1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				if(isChecked){
					hideallTextView();
					contact.setVisibility(View.VISIBLE);
					title.setText(fixString+getString(R.string.title_contact)+fixString);
					radio0.setGravity(Gravity.NO_GRAVITY);
					radio2.setGravity(Gravity.NO_GRAVITY);
					radio1.setGravity(Gravity.CENTER);
					vbtt();
				}
			}
		});
		radio1.setTypeface(Typeface.createFromAsset(getAssets(),"duprrg.ttf"));
		radio1.setTextColor(Color.parseColor("#ffffff"));
		radio1.setTextSize(Act_splashscreen.setTextSize(this, 10));

		radio2 = (RadioButton) findViewById(R.id.radio2);
		radio2.setButtonDrawable(new StateListDrawable());
		radio2.setBackgroundResource(R.drawable.infotab3);
		radio2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				if(isChecked){
					hideallTextView();
					terms.setVisibility(View.VISIBLE);
					title.setText(fixString+getString(R.string.title_terms)+fixString);
					radio0.setGravity(Gravity.NO_GRAVITY);
					radio1.setGravity(Gravity.NO_GRAVITY);
					radio2.setGravity(Gravity.CENTER);
					vbtt();
				}
			}
		});
		radio2.setTypeface(Typeface.createFromAsset(getAssets(),"duprrg.ttf"));
		radio2.setTextColor(Color.parseColor("#ffffff"));
		radio2.setTextSize(Act_splashscreen.setTextSize(this, 10));

		// Shows the About panel directly, because setChecked below fires the listener only if
		// radio0 was not already checked in the layout.
		hideallTextView();
		about.setVisibility(View.VISIBLE);
		// Runs only after all three buttons are assigned, so a listener call here cannot meet a
		// null radio1 or radio2.
		radio0.setChecked(true);
		radio1.setGravity(Gravity.NO_GRAVITY);
		radio2.setGravity(Gravity.NO_GRAVITY);
		radio0.setGravity(Gravity.CENTER);
	}

	/**
	 * Uses GONE rather than INVISIBLE so hidden panels take no layout space; each caller then
	 * makes exactly one panel visible.
	 */
	public void hideallTextView(){
		about.setVisibility(View.GONE);
		contact.setVisibility(View.GONE);
		terms.setVisibility(View.GONE);
	}

	// Relaunches the app on any uncaught exception, then kills the process
	private Thread.UncaughtExceptionHandler onRuntimeError = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(final Thread thread, final Throwable ex) {
			ex.printStackTrace();
			// Builds the package's own launch intent from the base context.
			final Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			// Clearing the task means the relaunched app starts fresh instead of stacking on the
			// crashed activities.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			System.gc();
			// Exiting ends the crashed process so that only the relaunched instance remains.
			System.exit(0);
		}
	};
}
