/*
 * Shows the order-complete screen with a message that contains the saved order id, an email link,
 * a pay button and a home button. onCreate reads the payment link from the intent extras, builds
 * every view and wires the click listeners. The pay button opens that link and only then reveals
 * the home button. Home and the installed uncaught exception handler both relaunch the app's
 * launch activity and end the process. Back is ignored, and coming back with a different display
 * language kills the process.
 */
package net.bralerio.ksdphotobook.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.Locale;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.element.AutoResizeTextView_Title;

import tools.ImageOrientator;

public class Act_done extends Activity {
  SharedPreferences sp;
  TextView textView1;
  TextView title;
  Button pay;
  Button home;
  Button next;
  String language="";
  String link;
  // Restarts the app from its launch activity after a crash
  private UncaughtExceptionHandler onRuntimeError = new UncaughtExceptionHandler() {
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {            
      ex.printStackTrace();
      Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(i); 
      System.gc();
      System.exit(0);  
    }
  };
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Crashlytics.start(this);
    setContentView(R.layout.frg_order_done);
    // Installed after Crashlytics.start, so it replaces whatever default handler was in place at
    // that moment.
    Thread.setDefaultUncaughtExceptionHandler(onRuntimeError);
    language=Locale.getDefault().getDisplayLanguage();
    // Kept in a field because the pay listener reads it only when clicked.
    link=this.getIntent().getExtras().getString("link");
    ImageButton info=(ImageButton)this.findViewById(R.id.info);
    info.setBackgroundDrawable(ImageOrientator
                               .getDrawable(this.getResources(),
                                            R.drawable.info));
    
    info.setOnClickListener(new View.OnClickListener() {
  
      
      
  
      @Override
      public void onClick(View v) {
        // Act_done is not finished here, so back from Act_info returns to this screen.
        Intent in = new Intent(Act_done.this,Act_info.class);
        Act_done.this.startActivity(in);
      
      }
  
    });
    sp=getSharedPreferences("Setting", MODE_PRIVATE);
    RelativeLayout root=(RelativeLayout)findViewById(R.id.root);
    root.setBackgroundDrawable(ImageOrientator
                               .getDrawable(this.getResources(),
                                            R.drawable.bg_wood));
    title =(AutoResizeTextView_Title)findViewById(R.id.title);
    String fixString="";
    if(Build.VERSION.SDK_INT >=12 && Build.VERSION.SDK_INT<=15) {
      fixString="　";
    }
    title.setText(fixString+"The text"+fixString);
    title.setTypeface(Typeface.createFromAsset(getAssets(), "duprrg.ttf"));
    // The scale argument passed to Act_splashscreen.setTextSize differs per view: 11 for the
    // title, 8 for the message and 10 for the buttons.
    title.setTextSize(Act_splashscreen.setTextSize(this,11));
    title.setTextColor
        (Color.parseColor("#794e2c"));
    title.setText(getString(R.string.title_complete));
   
    RelativeLayout topbar=(RelativeLayout)findViewById(R.id.topbar);
    topbar.setBackgroundDrawable(ImageOrientator
                                 .getDrawable(this.getResources(),
                                              R.drawable.topbar));
    textView1 =(TextView)findViewById(R.id.textView1);
    // The string resources use stand-in characters for HTML markup
    String s=getString(R.string.con1).replace("開", "<").replace("關", ">").replace("趴","%").replace("呃", "@");
    // The order id saved under order_Id sits between con1 and con2; if the key is absent, an empty
    // string is inserted and the message still renders.
    s+=this.sp.getString("order_Id","");
    s+=getString(R.string.con2).replace("開", "<").replace("關", ">").replace("趴","%").replace("呃", "@");
    // Html.fromHtml turns the assembled markup into styled text for the view.
    textView1.setText(Html.fromHtml(s));
    textView1.setTextColor((Color.parseColor("#aaaaaa")));
    textView1.setTextSize(Act_splashscreen.setTextSize(this,8));
    ImageButton mail=(ImageButton)this.findViewById(R.id.mail);
    mail.setImageResource(R.drawable.mailicon);
    Button sendmail=(Button)this.findViewById(R.id.sendmail);
    sendmail.setText(Html.fromHtml(
        "<u>info@printshop.example</u>"));
    sendmail.setTextSize(Act_splashscreen.setTextSize(this,10));
    sendmail.setTextColor
        ((Color.parseColor("#636363")));

    // An empty StateListDrawable has no states to draw, so the button shows no background and
    // reads as plain underlined text.
    sendmail.setBackgroundDrawable(new StateListDrawable());
    
    
    sendmail.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // ACTION_SENDTO with a mailto URI matches only apps that handle that scheme, and
        // createChooser shows the app picker every time.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
            Uri.fromParts("mailto","info@printshop.example", null));

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "INFO TO PRINTSHOP");
        Act_done.this.startActivity(Intent.createChooser(emailIntent, "Send email..."));

    
        
      }
    });
    this.pay=(Button)this.findViewById(R.id.pay);
    this.pay.setTextSize(Act_splashscreen.setTextSize(this,10));
    this.pay.setTextColor((Color.parseColor("#ffffff")));
    
    this.pay.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        
          // ACTION_VIEW hands the link to whichever app handles its scheme. home is assigned later
          // in onCreate, but no click can arrive before onCreate returns, so it is set by the time
          // this runs.
          Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
          Act_done.this.startActivity(i);
          home.setVisibility(View.VISIBLE);
      }
      
      
    });
    
    this.home=(Button)this.findViewById(R.id.home);
    this.home.setTextSize(Act_splashscreen.setTextSize(this,10));
    this.home.setTextColor((Color.parseColor("#ffffff")));
    
    this.home.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Same restart as the crash handler: relaunch from the launcher intent with the task
        // cleared, then System.exit ends the process.
        Intent i = getBaseContext().getPackageManager()
            .getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        System.gc();
        System.exit(0);
        
      }
      
      
    });
  }
  @Override
  protected void onResume() {
    super.onResume();
    // language is set only in onCreate and never updated on pause, so any change since creation
    // kills the process instead of relaunching this screen.
    if(!this.language.equals(Locale.getDefault().getDisplayLanguage())) {
      android.os.Process.killProcess(android.os.Process.myPid());
    }
  }
  
  @Override
  public void onBackPressed() {
    // Back is ignored, so the screen leaves through pay or home.
    return;
  }

}
