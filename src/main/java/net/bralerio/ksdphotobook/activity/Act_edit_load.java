/*
 * Shows a loading screen for one second while four hidden Bookpage_preload pages are built, then
 * opens Act_edit with the five extras it received and finishes itself. onCreate reads the extras
 * into fields and uses bgcolor for the preloaded pages. The delayed Runnable on handler copies
 * those fields into the next intent under the same keys. onPause records the display language, and
 * onResume relaunches this screen with its original intent when it has changed, cancelling the
 * pending hand-off first.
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
import net.bralerio.ksdphotobook.element.Bookpage_preload;
import net.bralerio.ksdphotobook.element.SparseBooleanArrayParcelable;

import tools.ImageOrientator;

public class Act_edit_load extends Activity {
  /**
   * Delay in milliseconds before the hand-off; the preloaded pages exist only during this window.
   */
  int WAIT_TIME=1000;
  /**
   * Kept only if reading the extras throws first; a bundle without the key makes getInt return 0,
   * so bgcolor would become 0 rather than white.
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
      // An empty language means none was recorded, so no restart is attempted.
      if(!this.language.equals("")) {
        Intent intent = getIntent();
          // Without this, the finishing instance would still open Act_edit after the delay,
          // alongside the relaunched instance's own hand-off.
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
    System.out.println("LoadingScreenActivity  screen started");
    setContentView(R.layout.act_load);
    Thread.setDefaultUncaughtExceptionHandler(onRuntimeError);
    language=Locale.getDefault().getDisplayLanguage();
    sp=getSharedPreferences("Setting", MODE_PRIVATE);    
    // If getExtras() returns null, the exception is caught and every field keeps its default; an
    // exception midway leaves only the earlier fields set.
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
    View s=this.findViewById(R.id.mainSpinner1);
    s.setVisibility(View.VISIBLE);
    RelativeLayout topbar=(RelativeLayout)findViewById(R.id.topbar);
    topbar.setBackgroundDrawable(ImageOrientator
                                 .getDrawable(this.getResources(),
                                              R.drawable.topbar));
    // Hidden pages are built ahead of time so the editor opens faster
    RelativeLayout content=(RelativeLayout)findViewById(R.id.content);
        // Built after the extras are read so that each page receives the bgcolor that was passed
        // in; the pages are numbered 1 to 4 and share the Setting preferences.
        RelativeLayout page1=new Bookpage_preload(this,1,sp,bgcolor);
    
    content.addView(page1);
    // INVISIBLE, unlike GONE, still measures and lays the page out while hiding it.
    page1.setVisibility(View.INVISIBLE);
    RelativeLayout page2=new Bookpage_preload(this,2,sp,bgcolor);
    content.addView(page2);
    page2.setVisibility(View.INVISIBLE);
    RelativeLayout page3=new Bookpage_preload(this,3,sp,bgcolor);
    content.addView(page3);
    page3.setVisibility(View.INVISIBLE);
    RelativeLayout page4=new Bookpage_preload(this,4,sp,bgcolor);
    content.addView(page4);
    page4.setVisibility(View.INVISIBLE); 
    handler = new Handler();
    // Runs on the main thread after WAIT_TIME and forwards the extras under the keys they were
    // read from.
    handler.postDelayed(new Runnable() {
      public void run() {
          Intent in = new Intent(Act_edit_load.this,Act_edit.class);
          in.putExtra("bgcolor", Act_edit_load.this.bgcolor);
          in.putExtra("mode",Act_edit_load.this.mode);
          in.putExtra("myBooleanArray", Act_edit_load.this.savedbooleanarray);
          in.putExtra("sortList",Act_edit_load.this.sortList);
          in.putExtra("savedselectedItemsType", Act_edit_load.this.savedselectedItemsType);
          Act_edit_load.this.startActivity(in);
          // Finishing keeps the loader and its hidden pages off the back stack.
          finish();
      
      }
    }, WAIT_TIME);

  }
}
