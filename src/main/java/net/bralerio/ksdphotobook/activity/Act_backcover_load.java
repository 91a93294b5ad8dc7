/*
 * Shows a loading screen with a spinner for one second, then opens Act_backcover with the five
 * extras it received and finishes itself. onCreate reads bgcolor, mode, sortList,
 * savedselectedItemsType and myBooleanArray from the launching intent into fields. The delayed
 * Runnable on handler copies those fields into the next intent. onPause records the display
 * language, and onResume relaunches this screen with its original intent when that language has
 * changed, cancelling the pending hand-off first.
 */
package net.bralerio.ksdphotobook.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;
import java.util.Locale;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.element.SparseBooleanArrayParcelable;

import tools.ImageOrientator;

public class Act_backcover_load extends Activity {
  /**
   * Delay in milliseconds before the hand-off runs, so 1000 gives a one-second loading screen.
   */
  int WAIT_TIME=1000;
  /**
   * These defaults survive only if reading the extras throws first, as when the intent has no
   * extras; if the bundle exists but lacks a key, getInt returns 0 and overwrites them.
   */
  int bgcolor=Color.WHITE;
  int mode=1;
  SparseBooleanArrayParcelable savedbooleanarray;
  ArrayList<Integer> sortList;
  ArrayList<Integer> savedselectedItemsType;
  SharedPreferences sp;
  String language="";
  // Holds the delayed hand-off, so a restart can drop it before the new instance posts its own.
  Handler handler;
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
  public void onBackPressed() {
    // Back is swallowed, so the screen leaves only through its timed hand-off or a language
    // restart.
    return;
  }
  @Override
  protected void onResume() {
    super.onResume();
    if(!this.language.equals(Locale.getDefault().getDisplayLanguage())) {    
      if(!this.language.equals("")) {
        Intent intent = getIntent();
          // Dropping the pending Runnable first matters: otherwise this finishing instance would
          // still open Act_backcover after the delay while the relaunched one schedules its own.
          handler.removeCallbacksAndMessages(null);
          finish();
          startActivity(intent);
      }
      
    }
  }
  @Override
  public void onPause() {
    super.onPause();
    this.language= Locale.getDefault().getDisplayLanguage();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_load);
    // Set as the default for every thread in the process, replacing any earlier default handler.
    Thread.setDefaultUncaughtExceptionHandler(onRuntimeError);
    language=Locale.getDefault().getDisplayLanguage();
    sp=getSharedPreferences("Setting", MODE_PRIVATE);    
    // An exception partway through leaves the fields read so far set and the rest at their
    // defaults, with the lists possibly null.
    try {
      this.bgcolor=getIntent().getExtras().getInt("bgcolor");
      this.mode=  getIntent().getExtras().getInt("mode");
      this.sortList=  getIntent().getExtras().getIntegerArrayList("sortList");
      this.savedselectedItemsType=  getIntent().getExtras().getIntegerArrayList("savedselectedItemsType");
      this.savedbooleanarray=   (SparseBooleanArrayParcelable) getIntent().getExtras().getParcelable("myBooleanArray");
      
   }
    catch(Exception e) {
      e.printStackTrace();
    }
    RelativeLayout root=(RelativeLayout)findViewById(R.id.root);
    root.setBackgroundDrawable(ImageOrientator
                               .getDrawable(this.getResources(),
                                            R.drawable.bg_wood));
    View spinner=this.findViewById(R.id.mainSpinner1);
    spinner.setVisibility(View.VISIBLE);
    
    RelativeLayout topbar=(RelativeLayout)findViewById(R.id.topbar);
    topbar.setBackgroundDrawable(ImageOrientator
                                 .getDrawable(this.getResources(),
                                              R.drawable.topbar));
    
    handler = new Handler();
    handler.postDelayed(new Runnable() {
      public void run() {
          Intent in = new Intent(Act_backcover_load.this,Act_backcover.class);
          in.putExtra("bgcolor", Act_backcover_load.this.bgcolor);
          in.putExtra("mode",Act_backcover_load.this.mode);
          in.putExtra("myBooleanArray", Act_backcover_load.this.savedbooleanarray);
          in.putExtra("sortList",Act_backcover_load.this.sortList);
          in.putExtra("savedselectedItemsType", Act_backcover_load.this.savedselectedItemsType);
          Act_backcover_load.this.startActivity(in);
          // Finishing keeps the loader off the back stack, so back from Act_backcover does not
          // return here.
          finish();
      
      }
    }, WAIT_TIME);

  }
}
