/*
 * Builds one right-hand page of the photobook editor as a RelativeLayout. The constructor inflates
 * the page layout, sizes every element as a fraction of the stored device width, and sets up one
 * to four photo frames according to this page's layout type and the stored book size. Each frame
 * accepts photos dragged onto it, can be panned and pinch-zoomed through one shared touch
 * listener, rotated by a background task, cleared, and given a location line from its photo's EXIF
 * position. Dropping, autofill loading and rotation all end in setViewImage, which fits the bitmap
 * to the frame and records the zoom limits the touch listener enforces. Frames, captions and the
 * page root are published into static lists and arrays on Act_edit, whose photo pool is refreshed
 * after each change.
 */
package net.bralerio.ksdphotobook.element;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.FloatMath;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.activity.Act_edit;

import tools.GeoDegree;
import tools.ImageOrientator;

/**
 * A page holds two bottom captions and a set of photo frames, each frame with rotate, close and
 * locate buttons, all placed in code rather than by the inflated layout's own positions.
 */
public class Bookpage_right extends RelativeLayout {

	/**
	 * Pager hosting the pages; the touch listener calls setEnableScrolling(false) on it when a
	 * finger lands on a photo and true when the last finger lifts.
	 */
	MyViewPager flipView;
	/**
	 * Shared location captions indexed by page number; the constructor and setGPS store text2 in
	 * this page's slot.
	 */
	TextView[] pagetext2;
	/**
	 * Supplies deviceWidth, deviceHeight, photobookSize, pagemode and the stored frame sizes;
	 * almost every dimension below is computed from deviceWidth.
	 */
	SharedPreferences sp;
	
    /**
     * text1 holds the typed caption at the bottom left and text2 the location line at the bottom
     * right, which setGPS fills or clears.
     */
    private final AutoResizeTextView text1,text2;
    
    /**
     * Shown in place of text1 while this page still carries the click-here prompt; tapping it
     * opens the editor.
     */
    private final AutoResizeTextView textViewHint;
    EditText editText1;
    Button submit;
    RelativeLayout root;
    /**
     * Layout type per page, read at index number: 0 and 1 give one frame, 2 two stacked frames, 3
     * one frame on top with two below, 4 a two-by-two grid.
     */
    ArrayList<Integer> selectedItemsType;
    
	/**
	 * Bitmap most recently decoded for a drop onto one of the frames.
	 */
	Bitmap bmImg = null;
    
    /**
     * Screen density captured for each frame slot; setViewImage sets that frame's maximum zoom to
     * twice this value.
     */
    private final float[] density = new float[4];
	
    /**
     * Page index into selectedItemsType, pagetext and pagetext2; numberlin is added to it when
     * autofillin picks items from the saved selection.
     */
    private int number = 0;
    private int numberlin = 0;
    
    RectF drawableRect;
    
    /**
     * Zoom limits per frame, indexed by the frame view's id (0 to 3), written by setViewImage and
     * enforced by doZoom.
     */
    private final float[] maxZoom = new float[4];
    private final float[] minZoom = new float[4];
    
    /**
     * Background colour requested for the page, matched against a fixed palette at the end of the
     * constructor.
     */
    int bgcolor;
   	
    /**
     * Becomes true at the first window-focus change and is never reset.
     */
    boolean done = false;
    
    /**
     * Up to four photo frames; slot k gets view id k so that the id can index density, maxZoom and
     * minZoom.
     */
    ImageView[] editimage = new ImageView[4];
    
    /**
     * Touch modes: DRAG after the first finger goes down, ZOOM once a second finger lands more
     * than 10 pixels from the first, NONE after any finger lifts.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int mode = NONE;
    /**
     * start records the first touch point; mid is the pinch centre used as the pivot for every
     * zoom step of a gesture.
     */
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    /**
     * Finger spacing at the previous zoom step; doZoom divides the new spacing by it to get an
     * incremental factor.
     */
    private float oldDist = 1f;
    private float[] lastEvent = null;
    /**
     * Working matrix shared by all frames; onTouch reloads it from the touched view at each event
     * and writes it back afterwards.
     */
    private Matrix matrix = new Matrix();
    /**
     * Scratch buffer for Matrix.getValues, reused to read scale and translation without allocating
     * per event.
     */
    float[] matrixValues = new float[9];
    
    /**
     * Layout ids of the four frame views in slot order, so editimage[k] is always looked up from
     * imageres[k].
     */
    int[] imageres = new int[] {R.id.editimage0,R.id.editimage1,R.id.editimage2,R.id.editimage3};
	
    /**
     * Close, rotate and locate buttons are numbered 1 to 4 to match frame slots 0 to 3; each case
     * below gives icons, positions and listeners only to the buttons of frames it uses.
     */
    ImageView close1,close2,close3,close4;
    
    ImageView rotate1,rotate2,rotate3,rotate4;
    
    ImageView locat1,locat2,locat3,locat4;
    
    /**
     * Last raw screen position of the dragging finger, so doDrag can translate by the movement
     * since the previous event.
     */
    int lastX, lastY;

	Toast toast;
	
	RelativeLayout bar;
	
	boolean isus = false;
	
	LinearLayout colorbar;
       
	/**
	 * Page backing area, sized at 90% of the device width with the page's 1.23127 height ratio.
	 */
	RelativeLayout ground;
	
    /**
     * Takes the page index, the pager, preferences, the shared caption arrays, layout types, the
     * photo offset numberlin, a background colour, an autofill flag (1 loads photos at once) and
     * where, the position in Act_edit.imgVList where this page's frames are inserted. Steps run in
     * a fixed order: captions, root, frames, background, registration, optional autofill, then a
     * photo pool refresh, so autofill finds every frame already configured.
     */
    public Bookpage_right(Context context, int number, MyViewPager flipView, SharedPreferences sp, 
    		TextView[] pagetext, TextView[] pagetext2, ArrayList<Integer> selectedItemsType, int numberlin,
    		int bgcolor, int isfill, int where) {
        super(context);
        // Inflating first makes every findViewById below resolve inside this page's own copy of
        // the layout, so several pages can use the same ids.
        inflate(context, R.layout.bookpage, this);
        
        this.flipView = flipView;
        this.sp = sp;
        this.number = number;
        this.numberlin = numberlin;
        this.bgcolor = bgcolor;
        this.selectedItemsType = selectedItemsType;
        this.pagetext2 = pagetext2;
        
        ground = (RelativeLayout) findViewById(R.id.ground);
        // Height is width times 1.23127, the page ratio used throughout; with deviceWidth 1080 the
        // area is 972 by 1196 pixels (972 × 1.23127 = 1196.79, truncated).
        LayoutParams groundrl = new RelativeLayout.LayoutParams((int)(sp.getInt("deviceWidth", 0)*0.90),(int)(sp.getInt("deviceWidth", 0)*0.90*1.23127));
    	groundrl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	// Screens 1920 pixels tall or more pin the page area to the bottom; shorter ones leave it
    	// at its default position.
    	if(sp.getInt("deviceHeight", 0)>= 1920)groundrl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	ground.setLayoutParams(groundrl);

        colorbar = (LinearLayout) findViewById(R.id.colorbar);
        colorbar.setVisibility(GONE);
        
        text1 = (AutoResizeTextView) findViewById(R.id.textView1);
        text1.setTextColor(Color.parseColor("#565759"));
        text1.setGravity(Gravity.LEFT);
        RelativeLayout.LayoutParams text1lp = null; 
        // The 130mm x 160mm book uses 2.2% side margins where other sizes use 8%, so every caption
        // and frame below is laid out once per branch. With width 1080 the caption is 432 by 46
        // pixels: 1080 × 0.40 and 1080 × 1.23127 × 0.035 = 46.5, truncated.
        if(sp.getString("photobookSize", "").equals("130mm x 160mm")){
        	text1lp = new RelativeLayout.LayoutParams(
             		(int)(sp.getInt("deviceWidth", 0)*0.40), 
     		       (int)(sp.getInt("deviceWidth", 0)*1.23127*0.035));
        	text1lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            text1lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // A bottom margin of 3% of page height lifts the caption off the page edge; width 1080
            // gives 39 pixels.
            text1lp.setMargins((int) (sp.getInt("deviceWidth", 0)*0.022), 0, (int) (sp.getInt("deviceWidth", 0)*0.065), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.03));
        }else{
           	text1lp = new RelativeLayout.LayoutParams(
            		(int)(sp.getInt("deviceWidth", 0)*0.35), 
   		       (int)(sp.getInt("deviceWidth", 0)*1.23127*0.035));
        	text1lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            text1lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            text1lp.setMargins((int) (sp.getInt("deviceWidth", 0)*0.08), 0, (int) (sp.getInt("deviceWidth", 0)*0.08), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.04));
        }
     	text1.setLayoutParams(text1lp);
     	text1.setTypeface(text1.getTypeface(), Typeface.BOLD);
     	text1.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
     	// Tapping the caption swaps in the single-line editor and its submit button. submit and
     	// editText1 are looked up later in the constructor, which works because clicks arrive only
     	// after construction; the finally block still requests focus if showing the views throws.
     	text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	try {
					submit.setVisibility(VISIBLE);
	        		editText1.setVisibility(VISIBLE);
	        		textViewHint.setVisibility(GONE);
				} catch (Exception e) {
				} finally{
	        		editText1.requestFocus();
				}
            }
        });
     	
     	// A lone carriage return serves as the empty caption; setGPS tests text2 against exactly
     	// this value.
     	text1.setText("\r");
        
        text2 = (AutoResizeTextView) findViewById(R.id.textView2);
        text2.setTextColor(Color.parseColor("#565759"));
        // Right-aligned so the location line sits at the right edge while the typed caption stays
        // at the left.
        text2.setGravity(Gravity.RIGHT);
        RelativeLayout.LayoutParams text2RL;
        if(sp.getString("photobookSize", "").equals("130mm x 160mm")){
        	text2RL = new RelativeLayout.LayoutParams(
           		(int)(sp.getInt("deviceWidth", 0)*0.35), 
   		       (int)(sp.getInt("deviceWidth", 0)*1.23127*0.035));
   		       text2RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
   		       text2RL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
   		       text2RL.setMargins((int) (sp.getInt("deviceWidth", 0)*0.022), 0, (int) (sp.getInt("deviceWidth", 0)*0.065), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.03));
        }else{
        	text2RL = new RelativeLayout.LayoutParams(
               		(int)(sp.getInt("deviceWidth", 0)*0.3), 
       		       (int)(sp.getInt("deviceWidth", 0)*1.23127*0.035));
       		       text2RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
       		       text2RL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
       		       text2RL.setMargins((int) (sp.getInt("deviceWidth", 0)*0.08), 0, (int) (sp.getInt("deviceWidth", 0)*0.08), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.04));
        }
        text2.setLayoutParams(text2RL);
        text2.setTypeface(text2.getTypeface(), Typeface.BOLD);
        
        // text2 starts at the empty marker, so the first press of a locate button always performs
        // a lookup.
        text2.setText("\r");
        
        text2.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        
        textViewHint = (AutoResizeTextView) findViewById(R.id.textViewHint);
        textViewHint.setTextColor(Color.parseColor("#565759"));
        textViewHint.setGravity(Gravity.LEFT);
        // The hint spans the full width; its right margin adds a further 5.1% of width and its
        // bottom margin of 5.5% of page height sits higher than the captions' 3% or 4%.
        RelativeLayout.LayoutParams textViewHintRL = new RelativeLayout.LayoutParams(
   		       RelativeLayout.LayoutParams.MATCH_PARENT, 
   		       (int)(sp.getInt("deviceWidth", 0)*1.23127*0.035));
   		       textViewHintRL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
   		       textViewHintRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
   		       if(sp.getString("photobookSize", "").equals("130mm x 160mm")){
   		    	  textViewHintRL.setMargins((int) (sp.getInt("deviceWidth", 0)*0.022), 0, (int) (sp.getInt("deviceWidth", 0)*0.065+sp.getInt("deviceWidth", 0)*0.051), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.055));
   		       }else{
   		    	  textViewHintRL.setMargins((int) (sp.getInt("deviceWidth", 0)*0.08), 0, (int) (sp.getInt("deviceWidth", 0)*0.08+sp.getInt("deviceWidth", 0)*0.051), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.055));   
   		       }
   		       textViewHint.setLayoutParams(textViewHintRL);
   		       textViewHint.setTypeface(textViewHint.getTypeface(), Typeface.BOLD);
   		       
   		       textViewHint.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
   		       
   		       // If this page's shared caption still reads the click-here string resource it goes
   		       // into the hint view; any other text is a real caption and is copied into text1.
   		       if(!pagetext[number].getText().toString().equals(Act_edit.getActivity.getString(R.string.clickheretext))){
   		       	text1.setText(pagetext[number].getText().toString());
   		       }else{
   		       	textViewHint.setText(pagetext[number].getText().toString());
   		       }
        
        // Tapping the hint opens the same editor as tapping text1.
        textViewHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	try {
            		submit.setVisibility(VISIBLE);
            		editText1.setVisibility(VISIBLE);
            		textViewHint.setVisibility(GONE);
				} catch (Exception e) {
				} finally{
            		editText1.requestFocus();
				}
            }
        });
        
        submit = (Button) findViewById(R.id.submit);
        
        // Submit only hides the editor; the caption was already mirrored into text1 on every
        // keystroke by the watcher below.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	editText1.setVisibility(GONE);
            	submit.setVisibility(GONE);
            }
        });
        
        editText1 = (EditText) findViewById(R.id.editText1);
        // Single line keeps the caption to one strip at the page bottom.
        editText1.setSingleLine(true);
        editText1.setTextColor(Color.parseColor("#565759"));
        // Keeps the caption to at most 20 characters and mirrors every change into text1.
        editText1.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
			@Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               // temp references the current text so afterTextChanged can check its length.
               temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
				selectionStart = editText1.getSelectionStart();
                selectionEnd = editText1.getSelectionEnd();
                // On the 21st character the one before the cursor is removed and the trimmed text
                // is put back with setText. That setText fires this watcher again, which at 20
                // characters only updates temp and mirrors, so the outer call then copies the
                // trimmed text. The cursor returns to its old position, capped at the new length.
                if (temp.length() > 20) {
                	Toast.makeText(context, (Act_edit.getActivity.getString(R.string.toast_wordlimit)), 
                            Toast.LENGTH_SHORT).show();  
                    s.delete(selectionStart-1, selectionEnd);
                    int tempSelection = selectionStart;
                    String text= s.toString();
                    editText1.setText(text);
                    editText1.setSelection(Math.min(tempSelection, text.length()));
                } 
                text1.setText(temp.toString());
                // The shared caption slot now points at text1 itself, so readers of pagetext see
                // later edits without another assignment.
                pagetext[number]  = text1;
            }
        });
        // The location line is registered the same way at construction, before any location is
        // filled in.
        pagetext2[number]  = text2;
        root = (RelativeLayout) findViewById(R.id.root);
        // Root spans deviceWidth by deviceWidth × 1.23127, with a right margin of 5.1% of width
        // and top and bottom margins of 2.2% of height; width 1080 gives a 1080 by 1329 page.
        RelativeLayout.LayoutParams rootrl = new RelativeLayout.LayoutParams(
        		sp.getInt("deviceWidth", 0),
     		    (int)(sp.getInt("deviceWidth", 0)*1.23127));
        rootrl.setMargins(0,(int) (sp.getInt("deviceWidth", 0)*1.23127*0.022), (int) (sp.getInt("deviceWidth", 0)*0.051), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.022));
        // White here is temporary; the palette check at the end of the constructor sets the final
        // colour.
        root.setBackgroundColor(Color.parseColor("#ffffff"));
     	root.setLayoutParams(rootrl);
     	// Screens 1920 pixels tall or more fix the auto-resizing text between 29 and 31; shorter
     	// screens get no limits set here.
     	if(sp.getInt("deviceHeight", 0)>= 1920){
     		text1.setMinTextSize(29);
	     	text2.setMinTextSize(29);
	     	textViewHint.setMinTextSize(29);
	     	text1.setMaxTextSize(31);
	     	text2.setMaxTextSize(31);
	     	textViewHint.setMaxTextSize(31);
		}
     	
     	// Overlay buttons are looked up for all four frames; each case below styles only those of
     	// the frames it uses.
     	rotate1 = (ImageView) findViewById(R.id.rotate1);
     	rotate2 = (ImageView) findViewById(R.id.rotate2);
     	rotate3 = (ImageView) findViewById(R.id.rotate3);
     	rotate4 = (ImageView) findViewById(R.id.rotate4);
     	
     	close1 = (ImageView) findViewById(R.id.close1);
     	close2 = (ImageView) findViewById(R.id.close2);
     	close3 = (ImageView) findViewById(R.id.close3);
     	close4 = (ImageView) findViewById(R.id.close4);
     	
    	locat1 = (ImageView) findViewById(R.id.locat1);
    	locat2 = (ImageView) findViewById(R.id.locat2);
    	locat3 = (ImageView) findViewById(R.id.locat3);
    	locat4 = (ImageView) findViewById(R.id.locat4);
     	
     	// The outer try also covers selectedItemsType.get(number), so a missing layout entry
     	// leaves the page without frames instead of failing construction; a type outside 0 to 4
     	// matches no case and likewise configures none.
     	try {
			if(sp.getString("photobookSize", "") .equals("130mm x 160mm")){
			  	// Every case follows one recipe per frame: size its container, make the ImageView
			  	// a touchable MATRIX-scaled drop target with id equal to its slot, then place
			  	// rotate, close and locate buttons along the frame's left edge.
			  	switch(selectedItemsType.get(number)){
		    	case 0:						          				
		    	case 1:
		    		try {
		    	    	// The container is requested at width × width with margins on all four
		    	    	// sides; for this single frame, width 1080 gives left 23, top 29, right 70
		    	    	// and bottom 86 pixels.
		    	    	RelativeLayout.LayoutParams editimage0lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0),
								sp.getInt("deviceWidth", 0));
	        			editimage0lp.setMargins(
	        					(int)(sp.getInt("deviceWidth", 0)*0.022),
	        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.022),
	        					(int)(sp.getInt("deviceWidth", 0)*0.065),
	        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.065)
	        					);
	        			// Layout params go on the frame's container, linearLayout0, found by id
	        			// inside this page.
	        			findViewById(R.id.linearLayout0).setLayoutParams(editimage0lp);
	        			
	        			editimage[0] = (ImageView) findViewById(imageres[0]);
	        			editimage[0].setClickable(true);
	        			// MATRIX scale type makes the view draw with the matrix that setViewImage
	        			// and the touch listener manage instead of a built-in fit.
	        			editimage[0].setScaleType(ImageView.ScaleType.MATRIX);
	        			editimage[0].setOnTouchListener(imagedrandzom);
	        			editimage[0].setOnDragListener(ondd);
	        			editimage[0].setBackgroundColor(Color.GRAY);
	        			// Id 0 is the index into maxZoom and minZoom when this frame is zoomed.
	        			editimage[0].setId(0);  
	        			
	        			// Density is read per slot so setViewImage can cap this frame's zoom.
	        			density[0] = editimage[0].getResources().getDisplayMetrics().density;
	        			
	        			// Rotate ids differ per layout (1 to 10 across the cases) and are what the
	        			// locate button's ABOVE rule refers to, so each locate button stacks
	        			// directly over its rotate button.
	        			rotate1.setId(1);
	        			rotate1.setImageResource(R.drawable.rotate);
	     				// Buttons are a fixed 90 pixels square, unlike the page elements, which
	     				// scale with device width.
	     				RelativeLayout.LayoutParams rotate1RL = new RelativeLayout.LayoutParams(90,90);
	     			    rotate1RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	     			    rotate1RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	     	    // A bottom margin of 9% of page height lifts the rotate button above the
	    	     	    // frame's 6.5% bottom margin; width 1080 gives 119 pixels.
	    	     	    rotate1RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.022), 0, 0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.09));
	    	     	    rotate1.setLayoutParams(rotate1RL);
	    		        rotate1.setOnClickListener(new View.OnClickListener() {
	    		            @Override
	    		            public void onClick(View v) {
	    		            	doRotation(editimage[0]);
	    		            }
	    		        });
	    		        
	    	     	     close1.setImageResource(R.drawable.close);
	    			     RelativeLayout.LayoutParams close1RL = new RelativeLayout.LayoutParams(90,90);
	    			     close1RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    			     close1RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    	     	     // The top margin is twice the truncated 2.2% of page height, placing the
	    	     	     // close button just inside the frame's top-left corner; width 1080 gives
	    	     	     // 58 pixels.
	    	     	     close1RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.022), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.022)*2, 0,0);
	    	     	     close1.setLayoutParams(close1RL);
	    	     	     close1.setOnClickListener(new View.OnClickListener() {
	    	     	            @Override
	    	     	            public void onClick(View v) {
	    	     	            	cancelImageSelection(editimage[0]);
	    	     	            }
	    	     	     });
	    			        
	    			     locat1.setImageResource(R.drawable.locate);
		    		     RelativeLayout.LayoutParams locat1RL = new RelativeLayout.LayoutParams(90,90);
		    			     locat1RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    			     // ABOVE 1 resolves to rotate1, whose id was set to 1 just above.
		    			     locat1RL.addRule(RelativeLayout.ABOVE, 1);
		    			     locat1RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.022),0, 0,0);
		    	     	     locat1.setLayoutParams(locat1RL);
		    	     	     locat1.setOnClickListener(new View.OnClickListener() {
		    	     	            @Override
		    	     	            public void onClick(View v) {
		    	     	            	// setGPS takes the 1-based frame number and reads
		    	     	            	// editimage[num - 1].
		    	     	            	setGPS(1);
		    	     	            }
		    	     	     });
		    	     	    
		            		
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		// Inserted outside the try, so this runs even when configuring the frame
		    		// stopped part way.
		    		Act_edit.imgVList.add(where,editimage[0]);
		    		break;
		    	// Two stacked frames: the upper one's bottom margin grows to 46% of page height,
		    	// leaving room for the lower one, which starts 41.5% from the top.
		    	case 2:
		    		try {
		    			RelativeLayout.LayoutParams editimage0lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0),
								sp.getInt("deviceWidth", 0));
	        			editimage0lp.setMargins(
	        					(int)(sp.getInt("deviceWidth", 0)*0.022),
	        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.022),
	        					(int)(sp.getInt("deviceWidth", 0)*0.065),
	        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.46)
	        					);
	        			findViewById(R.id.linearLayout0).setLayoutParams(editimage0lp);
	        			
	        			editimage[0] = (ImageView) findViewById(imageres[0]);
	        			editimage[0].setClickable(true);
	        			editimage[0].setScaleType(ImageView.ScaleType.MATRIX);
	        			editimage[0].setOnTouchListener(imagedrandzom);
	        			editimage[0].setOnDragListener(ondd);
	        			editimage[0].setBackgroundColor(Color.GRAY);
	        			editimage[0].setId(0);  
	        			
	        			density[0] = editimage[0].getResources().getDisplayMetrics().density;
	        			
	        			// Rotate id 2 here, so the ABOVE rule for locat1 below uses 2 as well.
	        			rotate1.setId(2);
	        			rotate1.setImageResource(R.drawable.rotate);
	     				RelativeLayout.LayoutParams rotate1RL = new RelativeLayout.LayoutParams(90,90);
	     			    rotate1RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	     			    rotate1RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	     	    // The rotate button moves up to 48.5% of page height from the bottom so it
	    	     	    // stays inside the upper frame.
	    	     	    rotate1RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.022), 0, 0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.485));
	    	     	    rotate1.setLayoutParams(rotate1RL);
	    		        rotate1.setOnClickListener(new View.OnClickListener() {
	    		            @Override
	    		            public void onClick(View v) {
	    		            	doRotation(editimage[0]);
	    		            }
	    		        });
	    		        
	    	     	     close1.setImageResource(R.drawable.close);
	    			     RelativeLayout.LayoutParams close1RL = new RelativeLayout.LayoutParams(90,90);
	    			     close1RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    			     close1RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    	     	     close1RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.022), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.022)*2, 0,0);
	    	     	     close1.setLayoutParams(close1RL);
	    	     	     close1.setOnClickListener(new View.OnClickListener() {
	    	     	            @Override
	    	     	            public void onClick(View v) {
	    	     	            	cancelImageSelection(editimage[0]);
	    	     	            }
	    	     	     });
	    			        
	    			     locat1.setImageResource(R.drawable.locate);
		    		     RelativeLayout.LayoutParams locat1RL = new RelativeLayout.LayoutParams(90,90);
		    			     locat1RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    			     locat1RL.addRule(RelativeLayout.ABOVE, 2);
		    			     locat1RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.022),0, 0,0);
		    	     	     locat1.setLayoutParams(locat1RL);
		    	     	     locat1.setOnClickListener(new View.OnClickListener() {
		    	     	            @Override
		    	     	            public void onClick(View v) {
		    	     	            	setGPS(1);
		    	     	            }
		    	     	     });
		            		
			    			// Lower frame: top margin 41.5% and bottom margin 6.5% of page height;
			    			// width 1080 gives 551 and 86 pixels.
			    			RelativeLayout.LayoutParams editimage1lp = new RelativeLayout.LayoutParams(
									sp.getInt("deviceWidth", 0),
									sp.getInt("deviceWidth", 0));
		        			editimage1lp.setMargins(
		        					(int)(sp.getInt("deviceWidth", 0)*0.022),
		        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.415),
		        					(int)(sp.getInt("deviceWidth", 0)*0.065),
		        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.065)
		        					);
		        			// The lower frame's container is linearLayout1.
		        			findViewById(R.id.linearLayout1).setLayoutParams(editimage1lp);
		        			
		        			editimage[1] = (ImageView) findViewById(imageres[1]);
		        			editimage[1].setClickable(true);
		        			editimage[1].setScaleType(ImageView.ScaleType.MATRIX);
		        			editimage[1].setOnTouchListener(imagedrandzom);
		        			editimage[1].setOnDragListener(ondd);
		        			editimage[1].setBackgroundColor(Color.GRAY);
		        			// Id 1 indexes this frame's zoom limits.
		        			editimage[1].setId(1);
		        			
		        			density[1] = editimage[1].getResources().getDisplayMetrics().density;
		        			
		        			// Rotate id 3 is the anchor for locat2's ABOVE rule below.
		        			rotate2.setId(3);
		        			rotate2.setImageResource(R.drawable.rotate);
		     				RelativeLayout.LayoutParams rotate2RL = new RelativeLayout.LayoutParams(90,90);
		     			    rotate2RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		     			    rotate2RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    	     	    // Same 9% bottom offset as the single frame, since the lower frame
		    	     	    // shares that bottom margin.
		    	     	    rotate2RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.022), 0, 0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.09));
		    	     	    rotate2.setLayoutParams(rotate2RL);
		    		     	rotate2.setOnClickListener(new View.OnClickListener() {
		    		            @Override
		    		            public void onClick(View v) {
		    		            	doRotation(editimage[1]);
		    		            }
		    		        });
		    			     close2 = (ImageView) findViewById(R.id.close2);
		    	     	     close2.setImageResource(R.drawable.close);
		    			     RelativeLayout.LayoutParams close2RL = new RelativeLayout.LayoutParams(90,90);
		    			     close2RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    			     close2RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    	     	     // The close button sits 43.5% of page height down, just inside the
		    	     	     // lower frame's top edge.
		    	     	     close2RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.022), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.435), 0,0);
		    	     	     close2.setLayoutParams(close2RL);
		    	     	     close2.setOnClickListener(new View.OnClickListener() {
		    	     	            @Override
		    	     	            public void onClick(View v) {
		    	     	            	cancelImageSelection(editimage[1]);
		    	     	            }
		    	     	     });
		    			        
		    			     locat2.setImageResource(R.drawable.locate);
			    		     RelativeLayout.LayoutParams locat2RL = new RelativeLayout.LayoutParams(90,90);
			    			     locat2RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			    			     locat2RL.addRule(RelativeLayout.ABOVE, 3);
			    			     locat2RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.022),0, 0,0);
			    	     	     locat2.setLayoutParams(locat2RL);
			    	     	     locat2.setOnClickListener(new View.OnClickListener() {
			    	     	            @Override
			    	     	            public void onClick(View v) {
			    	     	            	setGPS(2);
			    	     	            }
			    	     	     });
		            		
		    			} catch (Exception e) {
		    			}
		    		// Inserting at the same index in reverse slot order leaves the frames in slot
		    		// order: with where = 4, editimage[1] goes to 4, then editimage[0] is inserted
		    		// at 4 and pushes it to 5.
		    		Act_edit.imgVList.add(where,editimage[1]);
		    		Act_edit.imgVList.add(where,editimage[0]);
		    		break;
		    	// One full-width frame on top and two half-width frames below: editimage[1] takes
		    	// the right half (left margin 41% of width) and editimage[2] the left half (right
		    	// margin 45.5%).
		    	case 3:
		    		try {
		    			RelativeLayout.LayoutParams editimage0lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0),
								sp.getInt("deviceWidth", 0));
	        			editimage0lp.setMargins(
	        					(int)(sp.getInt("deviceWidth", 0)*0.022),
	        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.022),
	        					(int)(sp.getInt("deviceWidth", 0)*0.065),
	        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.46)
	        					);
	        			findViewById(R.id.linearLayout0).setLayoutParams(editimage0lp);
	        			
	        			editimage[0] = (ImageView) findViewById(imageres[0]);
	        			editimage[0].setClickable(true);
	        			editimage[0].setScaleType(ImageView.ScaleType.MATRIX);
	        			editimage[0].setOnTouchListener(imagedrandzom);
	        			editimage[0].setOnDragListener(ondd);
	        			editimage[0].setBackgroundColor(Color.GRAY);
	        			editimage[0].setId(0);  
	        			
	        			density[0] = editimage[0].getResources().getDisplayMetrics().density;
	        			
	        			// Rotate id 4 is this layout's anchor for locat1.
	        			rotate1.setImageResource(R.drawable.rotate);
	        			rotate1.setId(4);
	        			RelativeLayout.LayoutParams rotate1RL = new RelativeLayout.LayoutParams(90,90);
	     			    rotate1RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	     			    rotate1RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	     	    rotate1RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.022), 0, 0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.485));
	    	     	    rotate1.setLayoutParams(rotate1RL);
	    		        rotate1.setOnClickListener(new View.OnClickListener() {
	    		            @Override
	    		            public void onClick(View v) {
	    		            	doRotation(editimage[0]);
	    		            }
	    		        });
	    		        
	    	     	     close1.setImageResource(R.drawable.close);
	    			     RelativeLayout.LayoutParams close1RL = new RelativeLayout.LayoutParams(90,90);
	    			     close1RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    			     close1RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    	     	     close1RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.022), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.022)*2, 0,0);
	    	     	     close1.setLayoutParams(close1RL);
	    	     	     close1.setOnClickListener(new View.OnClickListener() {
	    	     	            @Override
	    	     	            public void onClick(View v) {
	    	     	            	cancelImageSelection(editimage[0]);
	    	     	            }
	    	     	     });
	    			        
	    			     locat1.setImageResource(R.drawable.locate);
		    		     RelativeLayout.LayoutParams locat1RL = new RelativeLayout.LayoutParams(90,90);
		    			     locat1RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    			     locat1RL.addRule(RelativeLayout.ABOVE, 4);
		    			     locat1RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.022),0, 0,0);
		    	     	     locat1.setLayoutParams(locat1RL);
		    	     	     locat1.setOnClickListener(new View.OnClickListener() {
		    	     	            @Override
		    	     	            public void onClick(View v) {
		    	     	            	setGPS(1);
		    	     	            }
		    	     	     });
		            		
			    			RelativeLayout.LayoutParams editimage1lp = new RelativeLayout.LayoutParams(
									sp.getInt("deviceWidth", 0),
									sp.getInt("deviceWidth", 0));
		        			// Right-hand lower frame: its left margin of 41% of width is 442
		        			// pixels at width 1080.
		        			editimage1lp.setMargins(
		        					(int)(sp.getInt("deviceWidth", 0)*0.41),
		        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.415),
		        					(int)(sp.getInt("deviceWidth", 0)*0.065),
		        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.065)
		        					);
		        			findViewById(R.id.linearLayout1).setLayoutParams(editimage1lp);
		        			
		        			editimage[1] = (ImageView) findViewById(imageres[1]);
		        			editimage[1].setClickable(true);
		        			editimage[1].setScaleType(ImageView.ScaleType.MATRIX);
		        			editimage[1].setOnTouchListener(imagedrandzom);
		        			editimage[1].setOnDragListener(ondd);
		        			editimage[1].setBackgroundColor(Color.GRAY);
		        			editimage[1].setId(1);
		        			
		        			density[1] = editimage[1].getResources().getDisplayMetrics().density;
		        			
		        			rotate2.setImageResource(R.drawable.rotate);
		        			rotate2.setId(5);
		        			RelativeLayout.LayoutParams rotate2RL = new RelativeLayout.LayoutParams(90,90);
		     			    rotate2RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		     			    rotate2RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    	     	    // The rotate and close buttons of the right-hand lower frame move to
		    	     	    // 41% of width so they sit on that frame's left edge.
		    	     	    rotate2RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.41), 0, 0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.09));
		    	     	    rotate2.setLayoutParams(rotate2RL);
		    		     	rotate2.setOnClickListener(new View.OnClickListener() {
		    		            @Override
		    		            public void onClick(View v) {
		    		            	doRotation(editimage[1]);
		    		            }
		    		        });
		    		        
		    			     close2.setImageResource(R.drawable.close);
		    			     RelativeLayout.LayoutParams close2RL = new RelativeLayout.LayoutParams(90,90);
		    			     close2RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    			     close2RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    	     	     close2RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.41), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.435), 0,0);
		    	     	     close2.setLayoutParams(close2RL);
		    	     	     close2.setOnClickListener(new View.OnClickListener() {
		    	     	            @Override
		    	     	            public void onClick(View v) {
		    	     	            	cancelImageSelection(editimage[1]);
		    	     	            }
		    	     	     });
		    			        
		    			     locat2.setImageResource(R.drawable.locate);
			    		     RelativeLayout.LayoutParams locat2RL = new RelativeLayout.LayoutParams(90,90);
			    			     locat2RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			    			     locat2RL.addRule(RelativeLayout.ABOVE, 5);
			    			     locat2RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.41),(int)(sp.getInt("deviceWidth", 0)*1.23127*0.435), 0,0);
			    	     	     locat2.setLayoutParams(locat2RL);
			    	     	     locat2.setOnClickListener(new View.OnClickListener() {
			    	     	            @Override
			    	     	            public void onClick(View v) {
			    	     	            	setGPS(2);
			    	     	            }
			    	     	     });
			    	     	    
		            		
			    			RelativeLayout.LayoutParams editimage2lp = new RelativeLayout.LayoutParams(
									sp.getInt("deviceWidth", 0),
									sp.getInt("deviceWidth", 0));
		        			// Left-hand lower frame: its right margin of 45.5% of width is 491
		        			// pixels at width 1080, leaving the right half to editimage[1].
		        			editimage2lp.setMargins(
		        					(int)(sp.getInt("deviceWidth", 0)*0.022),
		        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.415),
		        					(int)(sp.getInt("deviceWidth", 0)*0.455),
		        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.065)
		        					);
		        			findViewById(R.id.linearLayout2).setLayoutParams(editimage2lp);
		        			
		        			editimage[2] = (ImageView) findViewById(imageres[2]);
		        			editimage[2].setClickable(true);
		        			editimage[2].setScaleType(ImageView.ScaleType.MATRIX);
		        			editimage[2].setOnTouchListener(imagedrandzom);
		        			editimage[2].setOnDragListener(ondd);
		        			editimage[2].setBackgroundColor(Color.GRAY);
		        			editimage[2].setId(2);
		        			
		        			density[2] = editimage[2].getResources().getDisplayMetrics().density;
		        			
		        			rotate3.setImageResource(R.drawable.rotate);
		        			rotate3.setId(6);
		        			RelativeLayout.LayoutParams rotate3RL = new RelativeLayout.LayoutParams(90,90);
		     			    rotate3RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		     			    rotate3RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    	     	    rotate3RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.022), 0, 0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.09));
		    	     	    rotate3.setLayoutParams(rotate3RL);
		    		     	rotate3.setOnClickListener(new View.OnClickListener() {
		    		            @Override
		    		            public void onClick(View v) {
		    		            	doRotation(editimage[2]);
		    		            }
		    		        });
		    		        
		    			     close3.setImageResource(R.drawable.close);
		    			     RelativeLayout.LayoutParams close3RL = new RelativeLayout.LayoutParams(90,90);
		    			     close3RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    			     close3RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    	     	     close3RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.022), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.435), 0,0);
		    	     	     close3.setLayoutParams(close3RL);
		    	     	     close3.setOnClickListener(new View.OnClickListener() {
		    	     	            @Override
		    	     	            public void onClick(View v) {
		    	     	            	cancelImageSelection(editimage[2]);
		    	     	            }
		    	     	     });
		    			        
		    			     locat3.setImageResource(R.drawable.locate);
			    		     RelativeLayout.LayoutParams locat3RL = new RelativeLayout.LayoutParams(90,90);
			    			     locat3RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			    			     locat3RL.addRule(RelativeLayout.ABOVE, 6);
			    			     locat3RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.022),0, 0,0);
			    	     	     locat3.setLayoutParams(locat3RL);
			    	     	     locat3.setOnClickListener(new View.OnClickListener() {
			    	     	            @Override
			    	     	            public void onClick(View v) {
			    	     	            	setGPS(3);
			    	     	            }
			    	     	     });
		            		
		    			} catch (Exception e) {
		    			}
		    		// Inserted in reverse, giving slots 0, 1 and 2 at where, where + 1 and where +
		    		// 2.
		    		Act_edit.imgVList.add(where,editimage[2]);
		    		Act_edit.imgVList.add(where,editimage[1]);
		    		Act_edit.imgVList.add(where,editimage[0]);
		    		break;
		    	// Two-by-two grid: slot 0 top right, slot 1 top left, slot 2 bottom right, slot 3
		    	// bottom left; the right column starts at 41% of width and the left column ends
		    	// 45.5% from the right edge.
		    	case 4:
		    		try {
		    			RelativeLayout.LayoutParams editimage0lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0),
								sp.getInt("deviceWidth", 0));
	        			// Top-right frame: left margin 41% of width, bottom margin 46% of page
	        			// height.
	        			editimage0lp.setMargins(
	        					(int)(sp.getInt("deviceWidth", 0)*0.41),
	        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.022),
	        					(int)(sp.getInt("deviceWidth", 0)*0.065),
	        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.46)
	        					);
	        			findViewById(R.id.linearLayout0).setLayoutParams(editimage0lp);
	        			
	        			editimage[0] = (ImageView) findViewById(imageres[0]);
	        			editimage[0].setClickable(true);
	        			editimage[0].setScaleType(ImageView.ScaleType.MATRIX);
	        			editimage[0].setOnTouchListener(imagedrandzom);
	        			editimage[0].setOnDragListener(ondd);
	        			editimage[0].setBackgroundColor(Color.GRAY);
	        			editimage[0].setId(0);  
	        			
	        			density[0] = editimage[0].getResources().getDisplayMetrics().density;
	        			
	        			rotate1.setImageResource(R.drawable.rotate);
	        			rotate1.setId(7);
	        			RelativeLayout.LayoutParams rotate1RL = new RelativeLayout.LayoutParams(90,90);
	     			    rotate1RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	     			    rotate1RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	     	    // Rotate button at the right column's left edge, 48.5% of page height from
	    	     	    // the bottom, inside the upper row.
	    	     	    rotate1RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.41), 0, 0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.485));
	    	     	    rotate1.setLayoutParams(rotate1RL);
	    		        rotate1.setOnClickListener(new View.OnClickListener() {
	    		            @Override
	    		            public void onClick(View v) {
	    		            	doRotation(editimage[0]);
	    		            }
	    		        });
	    		        
	    	     	     close1.setImageResource(R.drawable.close);
	    			     RelativeLayout.LayoutParams close1RL = new RelativeLayout.LayoutParams(90,90);
	    			     close1RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    			     close1RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    	     	     close1RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.41), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.022)*2, 0,0);
	    	     	     close1.setLayoutParams(close1RL);
	    	     	     close1.setOnClickListener(new View.OnClickListener() {
	    	     	            @Override
	    	     	            public void onClick(View v) {
	    	     	            	cancelImageSelection(editimage[0]);
	    	     	            }
	    	     	     });
	    			        
	    			     locat1.setImageResource(R.drawable.locate);
		    		     RelativeLayout.LayoutParams locat1RL = new RelativeLayout.LayoutParams(90,90);
		    			     locat1RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    			     locat1RL.addRule(RelativeLayout.ABOVE, 7);
		    			     locat1RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.41),0, 0,0);
		    	     	     locat1.setLayoutParams(locat1RL);
		    	     	     locat1.setOnClickListener(new View.OnClickListener() {
		    	     	            @Override
		    	     	            public void onClick(View v) {
		    	     	            	setGPS(1);
		    	     	            }
		    	     	     });
		            		
			    			RelativeLayout.LayoutParams editimage1lp = new RelativeLayout.LayoutParams(
									sp.getInt("deviceWidth", 0),
									sp.getInt("deviceWidth", 0));
		        			// Top-left frame: right margin 45.5% of width and bottom margin 46% of
		        			// page height.
		        			editimage1lp.setMargins(
		        					(int)(sp.getInt("deviceWidth", 0)*0.022),
		        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.022),
		        					(int)(sp.getInt("deviceWidth", 0)*0.455),
		        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.46)
		        					);
		        			findViewById(R.id.linearLayout1).setLayoutParams(editimage1lp);
		        			
		        			editimage[1] = (ImageView) findViewById(imageres[1]);
		        			editimage[1].setClickable(true);
		        			editimage[1].setScaleType(ImageView.ScaleType.MATRIX);
		        			editimage[1].setOnTouchListener(imagedrandzom);
		        			editimage[1].setOnDragListener(ondd);
		        			editimage[1].setBackgroundColor(Color.GRAY);
		        			editimage[1].setId(1);
		        			
		        			density[1] = editimage[1].getResources().getDisplayMetrics().density;
		        			
		        			rotate2.setImageResource(R.drawable.rotate);
		        			rotate2.setId(8);
		        			RelativeLayout.LayoutParams rotate2RL = new RelativeLayout.LayoutParams(90,90);
		     			    rotate2RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		     			    rotate2RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    	     	    rotate2RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.022), 0, 0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.485));
		    	     	    rotate2.setLayoutParams(rotate2RL);
		    		     	rotate2.setOnClickListener(new View.OnClickListener() {
		    		            @Override
		    		            public void onClick(View v) {
		    		            	doRotation(editimage[1]);
		    		            }
		    		        });
		    		        
		    			     close2.setImageResource(R.drawable.close);
		    			     RelativeLayout.LayoutParams close2RL = new RelativeLayout.LayoutParams(90,90);
		    			     close2RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    			     close2RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    	     	     close2RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.022), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.022)*2, 0,0);
		    	     	     close2.setLayoutParams(close2RL);
		    	     	     close2.setOnClickListener(new View.OnClickListener() {
		    	     	            @Override
		    	     	            public void onClick(View v) {
		    	     	            	cancelImageSelection(editimage[1]);
		    	     	            }
		    	     	     });
		    			        
		    			     locat2.setImageResource(R.drawable.locate);
			    		     RelativeLayout.LayoutParams locat2RL = new RelativeLayout.LayoutParams(90,90);
			    			     locat2RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			    			     locat2RL.addRule(RelativeLayout.ABOVE, 8);
			    			     locat2RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.022),0, 0,0);
			    	     	     locat2.setLayoutParams(locat2RL);
			    	     	     locat2.setOnClickListener(new View.OnClickListener() {
			    	     	            @Override
			    	     	            public void onClick(View v) {
			    	     	            	setGPS(2);
			    	     	            }
			    	     	     });
		            		
			    			RelativeLayout.LayoutParams editimage2lp = new RelativeLayout.LayoutParams(
									sp.getInt("deviceWidth", 0),
									sp.getInt("deviceWidth", 0));
		        			// Bottom-right frame: left margin 41% of width, top margin 41.5% of
		        			// page height.
		        			editimage2lp.setMargins(
		        					(int)(sp.getInt("deviceWidth", 0)*0.41),
		        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.415),
		        					(int)(sp.getInt("deviceWidth", 0)*0.065),
		        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.065)
		        					);
		        			findViewById(R.id.linearLayout2).setLayoutParams(editimage2lp);
		        			
		        			editimage[2] = (ImageView) findViewById(imageres[2]);
		        			editimage[2].setClickable(true);
		        			editimage[2].setScaleType(ImageView.ScaleType.MATRIX);
		        			editimage[2].setOnTouchListener(imagedrandzom);
		        			editimage[2].setOnDragListener(ondd);
		        			editimage[2].setBackgroundColor(Color.GRAY);
		        			editimage[2].setId(2);
		        			
		        			density[2] = editimage[2].getResources().getDisplayMetrics().density;
		        			
		        			rotate3.setId(9);
		        			rotate3.setImageResource(R.drawable.rotate);
		     				RelativeLayout.LayoutParams rotate3RL = new RelativeLayout.LayoutParams(90,90);
		     			    rotate3RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		     			    rotate3RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    	     	    rotate3RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.41), 0, 0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.09));
		    	     	    rotate3.setLayoutParams(rotate3RL);
		    		     	rotate3.setOnClickListener(new View.OnClickListener() {
		    		            @Override
		    		            public void onClick(View v) {
		    		            	doRotation(editimage[2]);
		    		            }
		    		        });
		    		        
		    			     close3.setImageResource(R.drawable.close);
		    			     RelativeLayout.LayoutParams close3RL = new RelativeLayout.LayoutParams(90,90);
		    			     close3RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    			     close3RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    	     	     close3RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.41), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.435), 0,0);
		    	     	     close3.setLayoutParams(close3RL);
		    	     	     close3.setOnClickListener(new View.OnClickListener() {
		    	     	            @Override
		    	     	            public void onClick(View v) {
		    	     	            	cancelImageSelection(editimage[2]);
		    	     	            }
		    	     	     });
		    			        
		    			     locat3.setImageResource(R.drawable.locate);
			    		     RelativeLayout.LayoutParams locat3RL = new RelativeLayout.LayoutParams(90,90);
			    			     locat3RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			    			     locat3RL.addRule(RelativeLayout.ABOVE, 9);
			    			     locat3RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.41), 0, 0,0);
			    	     	     locat3.setLayoutParams(locat3RL);
			    	     	     locat3.setOnClickListener(new View.OnClickListener() {
			    	     	            @Override
			    	     	            public void onClick(View v) {
			    	     	            	setGPS(3);
			    	     	            }
			    	     	     });
			    	     	    
		            		
			    			RelativeLayout.LayoutParams editimage3lp = new RelativeLayout.LayoutParams(
									sp.getInt("deviceWidth", 0),
									sp.getInt("deviceWidth", 0));
		        			// Bottom-left frame: right margin 45.5% of width, top margin 41.5% of
		        			// page height.
		        			editimage3lp.setMargins(
		        					(int)(sp.getInt("deviceWidth", 0)*0.022),
		        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.415),
		        					(int)(sp.getInt("deviceWidth", 0)*0.455),
		        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.065)
		        					);
		        			findViewById(R.id.linearLayout3).setLayoutParams(editimage3lp);
		        			
		        			editimage[3] = (ImageView) findViewById(imageres[3]);
		        			editimage[3].setClickable(true);
		        			editimage[3].setScaleType(ImageView.ScaleType.MATRIX);
		        			editimage[3].setOnTouchListener(imagedrandzom);
		        			editimage[3].setOnDragListener(ondd);
		        			editimage[3].setBackgroundColor(Color.GRAY);
		        			editimage[3].setId(3);
		        			
		        			density[3] = editimage[3].getResources().getDisplayMetrics().density;
		        			
		        			// Id 10 is the highest rotate id; locat4's ABOVE rule uses it.
		        			rotate4.setId(10);
		        			rotate4.setImageResource(R.drawable.rotate);
		     				RelativeLayout.LayoutParams rotate4RL = new RelativeLayout.LayoutParams(90,90);
		     			    rotate4RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		     			    rotate4RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    	     	    rotate4RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.022), 0, 0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.09));
		    	     	    rotate4.setLayoutParams(rotate4RL);
		    		     	rotate4.setOnClickListener(new View.OnClickListener() {
		    		            @Override
		    		            public void onClick(View v) {
		    		            	doRotation(editimage[3]);
		    		            }
		    		        });
		    		        
		    			     close4.setImageResource(R.drawable.close);
		    			     RelativeLayout.LayoutParams close4RL = new RelativeLayout.LayoutParams(90,90);
		    			     close4RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    			     close4RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    	     	     close4RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.022), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.435), 0,0);
		    	     	     close4.setLayoutParams(close4RL);
		    	     	    close4.setOnClickListener(new View.OnClickListener() {
		    	     	            @Override
		    	     	            public void onClick(View v) {
		    	     	            	cancelImageSelection(editimage[3]);
		    	     	            }
		    	     	     });
		    			        
		    			     locat4.setImageResource(R.drawable.locate);
			    		     RelativeLayout.LayoutParams locat4RL = new RelativeLayout.LayoutParams(90,90);
			    			     locat4RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			    			     locat4RL.addRule(RelativeLayout.ABOVE, 10);
			    			     locat4RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.022),0, 0,0);
			    	     	     locat4.setLayoutParams(locat4RL);
			    	     	     locat4.setOnClickListener(new View.OnClickListener() {
			    	     	            @Override
			    	     	            public void onClick(View v) {
			    	     	            	setGPS(4);
			    	     	            }
			    	     	     });
		           		
		    			} catch (Exception e) {
		    			}
		    		// Four inserts in reverse leave slot 0 at where and slot 3 at where + 3.
		    		Act_edit.imgVList.add(where,editimage[3]);
		    		Act_edit.imgVList.add(where,editimage[2]);
		    		Act_edit.imgVList.add(where,editimage[1]);
		    		Act_edit.imgVList.add(where,editimage[0]);
		    		break;
		    	}
			  
			}else{
				// Other book sizes use the same arrangements with 8% side margins and column
				// splits at 43% of width; the button offsets move to match.
				switch(selectedItemsType.get(number)){
		    	case 0:						          				
		    	case 1:
		    		try {
		                	
		    	    	RelativeLayout.LayoutParams editimage0lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0),
								sp.getInt("deviceWidth", 0));
	        			// For width 1080 the single frame gets left and right margins of 86, top
	        			// 62 and bottom 113 pixels.
	        			editimage0lp.setMargins(
	        					(int)(sp.getInt("deviceWidth", 0)*0.08),
	        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.047),
	        					(int)(sp.getInt("deviceWidth", 0)*0.08),
	        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.085)
	        					);
	        			findViewById(R.id.linearLayout0).setLayoutParams(editimage0lp);
		                	
	        			editimage[0] = (ImageView) findViewById(imageres[0]);
	        			editimage[0].setClickable(true);
	        			editimage[0].setScaleType(ImageView.ScaleType.MATRIX);
	        			editimage[0].setOnTouchListener(imagedrandzom);
	        			editimage[0].setOnDragListener(ondd);
	        			editimage[0].setBackgroundColor(Color.GRAY);
	        			editimage[0].setId(0);  
	        			
	        			density[0] = editimage[0].getResources().getDisplayMetrics().density;
	        			
	        			rotate1.setId(1);
	        			rotate1.setImageResource(R.drawable.rotate);
	     				RelativeLayout.LayoutParams rotate1RL = new RelativeLayout.LayoutParams(90,90);
	     			    rotate1RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	     			    rotate1RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	     	    // The rotate button sits 10.5% of page height from the bottom, just above
	    	     	    // the frame's 8.5% bottom margin.
	    	     	    rotate1RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.08), 0, 0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.105));
	    	     	    rotate1.setLayoutParams(rotate1RL);
	    		        rotate1.setOnClickListener(new View.OnClickListener() {
	    		            @Override
	    		            public void onClick(View v) {
	    		            	doRotation(editimage[0]);
	    		            }
	    		        });
	    		        
	    	     	     close1.setImageResource(R.drawable.close);
	    			     RelativeLayout.LayoutParams close1RL = new RelativeLayout.LayoutParams(90,90);
	    			     close1RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    			     close1RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    	     	     // The close button sits 6.6% of page height down, just inside the frame's
	    	     	     // 4.7% top margin.
	    	     	     close1RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.08), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.066), 0,0);
	    	     	     close1.setLayoutParams(close1RL);
	    	     	     close1.setOnClickListener(new View.OnClickListener() {
	    	     	            @Override
	    	     	            public void onClick(View v) {
	    	     	            	cancelImageSelection(editimage[0]);
	    	     	            }
	    	     	     });
	    			        
	    			     locat1.setImageResource(R.drawable.locate);
		    		     RelativeLayout.LayoutParams locat1RL = new RelativeLayout.LayoutParams(90,90);
		    			     locat1RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    			     locat1RL.addRule(RelativeLayout.ABOVE, 1);
		    			     locat1RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.08),0, 0,0);
		    	     	     locat1.setLayoutParams(locat1RL);
		    	     	     locat1.setOnClickListener(new View.OnClickListener() {
		    	     	            @Override
		    	     	            public void onClick(View v) {
		    	     	            	setGPS(1);
		    	     	            }
		    	     	     });
		            		
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		Act_edit.imgVList.add(where,editimage[0]);
		    		break;
		    	// Two stacked frames in the larger-margin layout; the upper frame ends 45% of page
		    	// height above the bottom.
		    	case 2:
					try {
		    			RelativeLayout.LayoutParams editimage0lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0),
								sp.getInt("deviceWidth", 0));
	        			// The upper frame's bottom margin of 45% of page height is 598 pixels at
	        			// width 1080.
	        			editimage0lp.setMargins(
	        					(int)(sp.getInt("deviceWidth", 0)*0.08),
	        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.047),
	        					(int)(sp.getInt("deviceWidth", 0)*0.08),
	        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.45)
	        					);
	        			findViewById(R.id.linearLayout0).setLayoutParams(editimage0lp);
		                	
	        			editimage[0] = (ImageView) findViewById(imageres[0]);
	        			editimage[0].setClickable(true);
	        			editimage[0].setScaleType(ImageView.ScaleType.MATRIX);
	        			editimage[0].setOnTouchListener(imagedrandzom);
	        			editimage[0].setOnDragListener(ondd);
	        			editimage[0].setBackgroundColor(Color.GRAY);
	        			editimage[0].setId(0);  
	        			
	        			density[0] = editimage[0].getResources().getDisplayMetrics().density;
	        			
	        			rotate1.setId(2);
	        			rotate1.setImageResource(R.drawable.rotate);
	     				RelativeLayout.LayoutParams rotate1RL = new RelativeLayout.LayoutParams(90,90);
	     			    rotate1RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	     			    rotate1RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	     	    // The rotate button rises to 47.5% of page height from the bottom to stay
	    	     	    // inside the upper frame.
	    	     	    rotate1RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.08), 0, 0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.475));
	    	     	    rotate1.setLayoutParams(rotate1RL);
	    		        rotate1.setOnClickListener(new View.OnClickListener() {
	    		            @Override
	    		            public void onClick(View v) {
	    		            	doRotation(editimage[0]);
	    		            }
	    		        });
	    		        
	    	     	     close1.setImageResource(R.drawable.close);
	    			     RelativeLayout.LayoutParams close1RL = new RelativeLayout.LayoutParams(90,90);
	    			     close1RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    			     close1RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    	     	     close1RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.08), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.066), 0,0);
	    	     	     close1.setLayoutParams(close1RL);
	    	     	     close1.setOnClickListener(new View.OnClickListener() {
	    	     	            @Override
	    	     	            public void onClick(View v) {
	    	     	            	cancelImageSelection(editimage[0]);
	    	     	            }
	    	     	     });
	    			        
	    			     locat1.setImageResource(R.drawable.locate);
		    		     RelativeLayout.LayoutParams locat1RL = new RelativeLayout.LayoutParams(90,90);
		    			     locat1RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    			     locat1RL.addRule(RelativeLayout.ABOVE, 2);
		    			     locat1RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.08),0, 0,0);
		    	     	     locat1.setLayoutParams(locat1RL);
		    	     	     locat1.setOnClickListener(new View.OnClickListener() {
		    	     	            @Override
		    	     	            public void onClick(View v) {
		    	     	            	setGPS(1);
		    	     	            }
		    	     	     });
		            		
			    			RelativeLayout.LayoutParams editimage1lp = new RelativeLayout.LayoutParams(
									sp.getInt("deviceWidth", 0),
									sp.getInt("deviceWidth", 0));
		        			// Lower frame: top margin 41.5% and bottom margin 8.5% of page height,
		        			// matching the single frame's bottom edge.
		        			editimage1lp.setMargins(
		        					(int)(sp.getInt("deviceWidth", 0)*0.08),
		        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.415),
		        					(int)(sp.getInt("deviceWidth", 0)*0.08),
		        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.085)
		        					);
		        			findViewById(R.id.linearLayout1).setLayoutParams(editimage1lp);
			                	
		        			editimage[1] = (ImageView) findViewById(imageres[1]);
		        			editimage[1].setClickable(true);
		        			editimage[1].setScaleType(ImageView.ScaleType.MATRIX);
		        			editimage[1].setOnTouchListener(imagedrandzom);
		        			editimage[1].setOnDragListener(ondd);
		        			editimage[1].setBackgroundColor(Color.GRAY);
		        			editimage[1].setId(1);
		        			
		        			density[1] = editimage[1].getResources().getDisplayMetrics().density;
		        			
		        			rotate2.setId(3);
		        			rotate2.setImageResource(R.drawable.rotate);
		     				RelativeLayout.LayoutParams rotate2RL = new RelativeLayout.LayoutParams(90,90);
		     			    rotate2RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		     			    rotate2RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    	     	    rotate2RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.08), 0, 0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.105));
		    	     	    rotate2.setLayoutParams(rotate2RL);
		    		     	rotate2.setOnClickListener(new View.OnClickListener() {
		    		            @Override
		    		            public void onClick(View v) {
		    		            	doRotation(editimage[1]);
		    		            }
		    		        });
		    		        
		    			     close2.setImageResource(R.drawable.close);
		    			     RelativeLayout.LayoutParams close2RL = new RelativeLayout.LayoutParams(90,90);
		    			     close2RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    			     close2RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    	     	     close2RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.08), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.435), 0,0);
		    	     	     close2.setLayoutParams(close2RL);
		    	     	     close2.setOnClickListener(new View.OnClickListener() {
		    	     	            @Override
		    	     	            public void onClick(View v) {
		    	     	            	cancelImageSelection(editimage[1]);
		    	     	            }
		    	     	     });
		    			        
		    			     locat2.setImageResource(R.drawable.locate);
			    		     RelativeLayout.LayoutParams locat2RL = new RelativeLayout.LayoutParams(90,90);
			    			     locat2RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			    			     locat2RL.addRule(RelativeLayout.ABOVE, 3);
			    			     locat2RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.08),0, 0,0);
			    	     	     locat2.setLayoutParams(locat2RL);
			    	     	     locat2.setOnClickListener(new View.OnClickListener() {
			    	     	            @Override
			    	     	            public void onClick(View v) {
			    	     	            	setGPS(2);
			    	     	            }
			    	     	     });
		    			} catch (Exception e) {
		    		        e.printStackTrace();
						}
		    		Act_edit.imgVList.add(where,editimage[1]);
		    		Act_edit.imgVList.add(where,editimage[0]);
		    		break;
		    	// Full-width top frame with two halves below; editimage[1] takes the right half
		    	// and editimage[2] the left half, split at 43% of width.
		    	case 3:
		    		try {
		    			RelativeLayout.LayoutParams editimage0lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0),
								sp.getInt("deviceWidth", 0));
	        			editimage0lp.setMargins(
	        					(int)(sp.getInt("deviceWidth", 0)*0.08),
	        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.047),
	        					(int)(sp.getInt("deviceWidth", 0)*0.08),
	        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.45)
	        					);
	        			findViewById(R.id.linearLayout0).setLayoutParams(editimage0lp);
		                	
	        			editimage[0] = (ImageView) findViewById(imageres[0]);
	        			editimage[0].setClickable(true);
	        			editimage[0].setScaleType(ImageView.ScaleType.MATRIX);
	        			editimage[0].setOnTouchListener(imagedrandzom);
	        			editimage[0].setOnDragListener(ondd);
	        			editimage[0].setBackgroundColor(Color.GRAY);
	        			editimage[0].setId(0);  
	        			
	        			density[0] = editimage[0].getResources().getDisplayMetrics().density;
	        			
	        			rotate1.setImageResource(R.drawable.rotate);
	        			rotate1.setId(4);
	        			RelativeLayout.LayoutParams rotate1RL = new RelativeLayout.LayoutParams(90,90);
	     			    rotate1RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	     			    rotate1RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	     	    rotate1RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.08), 0, 0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.475));
	    	     	    rotate1.setLayoutParams(rotate1RL);
	    		        rotate1.setOnClickListener(new View.OnClickListener() {
	    		            @Override
	    		            public void onClick(View v) {
	    		            	doRotation(editimage[0]);
	    		            }
	    		        });
	    		        
	    	     	     close1.setImageResource(R.drawable.close);
	    			     RelativeLayout.LayoutParams close1RL = new RelativeLayout.LayoutParams(90,90);
	    			     close1RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    			     close1RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    	     	     close1RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.08), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.066), 0,0);
	    	     	     close1.setLayoutParams(close1RL);
	    	     	     close1.setOnClickListener(new View.OnClickListener() {
	    	     	            @Override
	    	     	            public void onClick(View v) {
	    	     	            	cancelImageSelection(editimage[0]);
	    	     	            }
	    	     	     });
	    			        
	    			     locat1.setImageResource(R.drawable.locate);
		    		     RelativeLayout.LayoutParams locat1RL = new RelativeLayout.LayoutParams(90,90);
		    			     locat1RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    			     locat1RL.addRule(RelativeLayout.ABOVE, 4);
		    			     locat1RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.08),0, 0,0);
		    	     	     locat1.setLayoutParams(locat1RL);
		    	     	     locat1.setOnClickListener(new View.OnClickListener() {
		    	     	            @Override
		    	     	            public void onClick(View v) {
		    	     	            	setGPS(1);
		    	     	            }
		    	     	     });
		            		
			    			RelativeLayout.LayoutParams editimage1lp = new RelativeLayout.LayoutParams(
									sp.getInt("deviceWidth", 0),
									sp.getInt("deviceWidth", 0));
		        			// The right-hand lower frame's left margin of 43% of width is 464
		        			// pixels at width 1080.
		        			editimage1lp.setMargins(
		        					(int)(sp.getInt("deviceWidth", 0)*0.43),
		        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.415),
		        					(int)(sp.getInt("deviceWidth", 0)*0.08),
		        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.085)
		        					);
		        			findViewById(R.id.linearLayout1).setLayoutParams(editimage1lp);
		                	
		        			editimage[1] = (ImageView) findViewById(imageres[1]);
		        			editimage[1].setClickable(true);
		        			editimage[1].setScaleType(ImageView.ScaleType.MATRIX);
		        			editimage[1].setOnTouchListener(imagedrandzom);
		        			editimage[1].setOnDragListener(ondd);
		        			editimage[1].setBackgroundColor(Color.GRAY);
		        			editimage[1].setId(1);
		        			
		        			density[1] = editimage[1].getResources().getDisplayMetrics().density;
		        			
		        			rotate2.setImageResource(R.drawable.rotate);
		        			rotate2.setId(5);
		        			RelativeLayout.LayoutParams rotate2RL = new RelativeLayout.LayoutParams(90,90);
		     			    rotate2RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		     			    rotate2RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    	     	    rotate2RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.43), 0, 0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.105));
		    	     	    rotate2.setLayoutParams(rotate2RL);
		    		     	rotate2.setOnClickListener(new View.OnClickListener() {
		    		            @Override
		    		            public void onClick(View v) {
		    		            	doRotation(editimage[1]);
		    		            }
		    		        });
		    		        
		    			     close2.setImageResource(R.drawable.close);
		    			     RelativeLayout.LayoutParams close2RL = new RelativeLayout.LayoutParams(90,90);
		    			     close2RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    			     close2RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    	     	     close2RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.43), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.435), 0,0);
		    	     	     close2.setLayoutParams(close2RL);
		    	     	     close2.setOnClickListener(new View.OnClickListener() {
		    	     	            @Override
		    	     	            public void onClick(View v) {
		    	     	            	cancelImageSelection(editimage[1]);
		    	     	            }
		    	     	     });
		    			        
		    			     locat2.setImageResource(R.drawable.locate);
			    		     RelativeLayout.LayoutParams locat2RL = new RelativeLayout.LayoutParams(90,90);
			    			     locat2RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			    			     locat2RL.addRule(RelativeLayout.ABOVE, 5);
			    			     locat2RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.43),0, 0,0);
			    	     	     locat2.setLayoutParams(locat2RL);
			    	     	     locat2.setOnClickListener(new View.OnClickListener() {
			    	     	            @Override
			    	     	            public void onClick(View v) {
			    	     	            	setGPS(2);
			    	     	            }
			    	     	     });
		            		
			    			RelativeLayout.LayoutParams editimage2lp = new RelativeLayout.LayoutParams(
									sp.getInt("deviceWidth", 0),
									sp.getInt("deviceWidth", 0));
		        			// The left-hand lower frame's right margin of 43% of width leaves the
		        			// right half to editimage[1].
		        			editimage2lp.setMargins(
		        					(int)(sp.getInt("deviceWidth", 0)*0.08),
		        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.415),
		        					(int)(sp.getInt("deviceWidth", 0)*0.43),
		        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.085)
		        					);
		        			findViewById(R.id.linearLayout2).setLayoutParams(editimage2lp);
		                	
		        			editimage[2] = (ImageView) findViewById(imageres[2]);
		        			editimage[2].setClickable(true);
		        			editimage[2].setScaleType(ImageView.ScaleType.MATRIX);
		        			editimage[2].setOnTouchListener(imagedrandzom);
		        			editimage[2].setOnDragListener(ondd);
		        			editimage[2].setBackgroundColor(Color.GRAY);
		        			editimage[2].setId(2);
		        			
		        			density[2] = editimage[2].getResources().getDisplayMetrics().density;
		        			
		        			rotate3.setImageResource(R.drawable.rotate);
		        			rotate3.setId(6);
		        			RelativeLayout.LayoutParams rotate3RL = new RelativeLayout.LayoutParams(90,90);
		     			    rotate3RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		     			    rotate3RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    	     	    rotate3RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.08), 0, 0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.105));
		    	     	    rotate3.setLayoutParams(rotate3RL);
		    		     	rotate3.setOnClickListener(new View.OnClickListener() {
		    		            @Override
		    		            public void onClick(View v) {
		    		            	doRotation(editimage[2]);
		    		            }
		    		        });
		    		        
		    			     close3.setImageResource(R.drawable.close);
		    			     RelativeLayout.LayoutParams close3RL = new RelativeLayout.LayoutParams(90,90);
		    			     close3RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    			     close3RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    	     	     close3RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.08), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.435), 0,0);
		    	     	     close3.setLayoutParams(close3RL);
		    	     	     close3.setOnClickListener(new View.OnClickListener() {
		    	     	            @Override
		    	     	            public void onClick(View v) {
		    	     	            	cancelImageSelection(editimage[2]);
		    	     	            }
		    	     	     });
		    			        
		    			     locat3.setImageResource(R.drawable.locate);
			    		     RelativeLayout.LayoutParams locat3RL = new RelativeLayout.LayoutParams(90,90);
			    			     locat3RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			    			     locat3RL.addRule(RelativeLayout.ABOVE, 6);
			    			     locat3RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.08),(int)(sp.getInt("deviceWidth", 0)*1.23127*0.435), 0,0);
			    	     	     locat3.setLayoutParams(locat3RL);
			    	     	     locat3.setOnClickListener(new View.OnClickListener() {
			    	     	            @Override
			    	     	            public void onClick(View v) {
			    	     	            	setGPS(3);
			    	     	            }
			    	     	     });
		            		
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    			}
		    		Act_edit.imgVList.add(where,editimage[2]);
		    		Act_edit.imgVList.add(where,editimage[1]);
		    		Act_edit.imgVList.add(where,editimage[0]);
		    		break;
		    	// Two-by-two grid in the larger-margin layout, with the same slot order as before:
		    	// top right, top left, bottom right, bottom left.
		    	case 4:
					try {
		    			RelativeLayout.LayoutParams editimage0lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0),
								sp.getInt("deviceWidth", 0));
	        			// Top-right frame: left margin 43% of width, bottom margin 45% of page
	        			// height.
	        			editimage0lp.setMargins(
	        					(int)(sp.getInt("deviceWidth", 0)*0.43),
	        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.047),
	        					(int)(sp.getInt("deviceWidth", 0)*0.08),
	        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.45)
	        					);
	        			findViewById(R.id.linearLayout0).setLayoutParams(editimage0lp);
		                	
	        			editimage[0] = (ImageView) findViewById(imageres[0]);
	        			editimage[0].setClickable(true);
	        			editimage[0].setScaleType(ImageView.ScaleType.MATRIX);
	        			editimage[0].setOnTouchListener(imagedrandzom);
	        			editimage[0].setOnDragListener(ondd);
	        			editimage[0].setBackgroundColor(Color.GRAY);
	        			editimage[0].setId(0);  
	        			
	        			density[0] = editimage[0].getResources().getDisplayMetrics().density;
	        			
	        			rotate1.setImageResource(R.drawable.rotate);
	        			rotate1.setId(7);
	        			RelativeLayout.LayoutParams rotate1RL = new RelativeLayout.LayoutParams(90,90);
	     			    rotate1RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	     			    rotate1RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	     	    rotate1RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.43), 0, 0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.475));
	    	     	    rotate1.setLayoutParams(rotate1RL);
	    		        rotate1.setOnClickListener(new View.OnClickListener() {
	    		            @Override
	    		            public void onClick(View v) {
	    		            	doRotation(editimage[0]);
	    		            }
	    		        });
	    		        
	    	     	     close1.setImageResource(R.drawable.close);
	    			     RelativeLayout.LayoutParams close1RL = new RelativeLayout.LayoutParams(90,90);
	    			     close1RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    			     close1RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    	     	     close1RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.43), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.066), 0,0);
	    	     	     close1.setLayoutParams(close1RL);
	    	     	     close1.setOnClickListener(new View.OnClickListener() {
	    	     	            @Override
	    	     	            public void onClick(View v) {
	    	     	            	cancelImageSelection(editimage[0]);
	    	     	            }
	    	     	     });
	    			        
	    			     locat1.setImageResource(R.drawable.locate);
		    		     RelativeLayout.LayoutParams locat1RL = new RelativeLayout.LayoutParams(90,90);
		    			     locat1RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    			     locat1RL.addRule(RelativeLayout.ABOVE, 7);
		    			     locat1RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.43), 0, 0,0);
		    	     	     locat1.setLayoutParams(locat1RL);
		    	     	     locat1.setOnClickListener(new View.OnClickListener() {
		    	     	            @Override
		    	     	            public void onClick(View v) {
		    	     	            	setGPS(1);
		    	     	            }
		    	     	     });
		    	     	    
		            		
			    			RelativeLayout.LayoutParams editimage1lp = new RelativeLayout.LayoutParams(
									sp.getInt("deviceWidth", 0),
									sp.getInt("deviceWidth", 0));
		        			// Top-left frame: right margin 43% of width, bottom margin 45% of page
		        			// height.
		        			editimage1lp.setMargins(
		        					(int)(sp.getInt("deviceWidth", 0)*0.08),
		        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.047),
		        					(int)(sp.getInt("deviceWidth", 0)*0.43),
		        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.45)
		        					);
		        			findViewById(R.id.linearLayout1).setLayoutParams(editimage1lp);
		                	
		        			editimage[1] = (ImageView) findViewById(imageres[1]);
		        			editimage[1].setClickable(true);
		        			editimage[1].setScaleType(ImageView.ScaleType.MATRIX);
		        			editimage[1].setOnTouchListener(imagedrandzom);
		        			editimage[1].setOnDragListener(ondd);
		        			editimage[1].setBackgroundColor(Color.GRAY);
		        			editimage[1].setId(1);
		        			
		        			density[1] = editimage[1].getResources().getDisplayMetrics().density;
		        			
		        			rotate2.setImageResource(R.drawable.rotate);
		        			rotate2.setId(8);
		        			RelativeLayout.LayoutParams rotate2RL = new RelativeLayout.LayoutParams(90,90);
		     			    rotate2RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		     			    rotate2RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    	     	    rotate2RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.08), 0, 0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.475));
		    	     	    rotate2.setLayoutParams(rotate2RL);
		    		     	rotate2.setOnClickListener(new View.OnClickListener() {
		    		            @Override
		    		            public void onClick(View v) {
		    		            	doRotation(editimage[1]);
		    		            }
		    		        });
		    		        
		    			     close2.setImageResource(R.drawable.close);
		    			     RelativeLayout.LayoutParams close2RL = new RelativeLayout.LayoutParams(90,90);
		    			     close2RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    			     close2RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    	     	     close2RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.08), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.066), 0,0);
		    	     	     close2.setLayoutParams(close2RL);
		    	     	     close2.setOnClickListener(new View.OnClickListener() {
		    	     	            @Override
		    	     	            public void onClick(View v) {
		    	     	            	cancelImageSelection(editimage[1]);
		    	     	            }
		    	     	     });
		    			        
		    			     locat2.setImageResource(R.drawable.locate);
			    		     RelativeLayout.LayoutParams locat2RL = new RelativeLayout.LayoutParams(90,90);
			    			     locat2RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			    			     locat2RL.addRule(RelativeLayout.ABOVE, 8);
			    			     locat2RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.08),0, 0,0);
			    	     	     locat2.setLayoutParams(locat2RL);
			    	     	     locat2.setOnClickListener(new View.OnClickListener() {
			    	     	            @Override
			    	     	            public void onClick(View v) {
			    	     	            	setGPS(2);
			    	     	            }
			    	     	     });
		            		
			    			RelativeLayout.LayoutParams editimage2lp = new RelativeLayout.LayoutParams(
									sp.getInt("deviceWidth", 0),
									sp.getInt("deviceWidth", 0));
		        			// Bottom-right frame: left margin 43% of width, top margin 41.5% of
		        			// page height.
		        			editimage2lp.setMargins(
		        					(int)(sp.getInt("deviceWidth", 0)*0.43),
		        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.415),
		        					(int)(sp.getInt("deviceWidth", 0)*0.08),
		        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.085)
		        					);
		        			findViewById(R.id.linearLayout2).setLayoutParams(editimage2lp);
		                	
		        			editimage[2] = (ImageView) findViewById(imageres[2]);
		        			editimage[2].setClickable(true);
		        			editimage[2].setScaleType(ImageView.ScaleType.MATRIX);
		        			editimage[2].setOnTouchListener(imagedrandzom);
		        			editimage[2].setOnDragListener(ondd);
		        			editimage[2].setBackgroundColor(Color.GRAY);
		        			editimage[2].setId(2);
		        			
		        			density[2] = editimage[2].getResources().getDisplayMetrics().density;
		        			
		        			rotate3.setImageResource(R.drawable.rotate);
		        			rotate3.setId(9);
		        			RelativeLayout.LayoutParams rotate3RL = new RelativeLayout.LayoutParams(90,90);
		     			    rotate3RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		     			    rotate3RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    	     	    rotate3RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.43), 0, 0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.105));
		    	     	    rotate3.setLayoutParams(rotate3RL);
		    		     	rotate3.setOnClickListener(new View.OnClickListener() {
		    		            @Override
		    		            public void onClick(View v) {
		    		            	doRotation(editimage[2]);
		    		            }
		    		        });
		    		        
		    			     close3.setImageResource(R.drawable.close);
		    			     RelativeLayout.LayoutParams close3RL = new RelativeLayout.LayoutParams(90,90);
		    			     close3RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    			     close3RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    	     	     close3RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.43), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.435), 0,0);
		    	     	     close3.setLayoutParams(close3RL);
		    	     	     close3.setOnClickListener(new View.OnClickListener() {
		    	     	            @Override
		    	     	            public void onClick(View v) {
		    	     	            	cancelImageSelection(editimage[2]);
		    	     	            }
		    	     	     });
		    			        
		    			     locat3.setImageResource(R.drawable.locate);
			    		     RelativeLayout.LayoutParams locat3RL = new RelativeLayout.LayoutParams(90,90);
			    			     locat3RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			    			     locat3RL.addRule(RelativeLayout.ABOVE, 9);
			    			     locat3RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.43), 0, 0,0);
			    	     	     locat3.setLayoutParams(locat3RL);
			    	     	     locat3.setOnClickListener(new View.OnClickListener() {
			    	     	            @Override
			    	     	            public void onClick(View v) {
			    	     	            	setGPS(3);
			    	     	            }
			    	     	     });
			    	     	    
		            		
			    			RelativeLayout.LayoutParams editimage3lp = new RelativeLayout.LayoutParams(
									sp.getInt("deviceWidth", 0),
									sp.getInt("deviceWidth", 0));
		        			// Bottom-left frame: right margin 43% of width, top margin 41.5% of
		        			// page height.
		        			editimage3lp.setMargins(
		        					(int)(sp.getInt("deviceWidth", 0)*0.08),
		        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.415),
		        					(int)(sp.getInt("deviceWidth", 0)*0.43),
		        					(int)(sp.getInt("deviceWidth", 0)*1.23127*0.085)
		        					);
		        			findViewById(R.id.linearLayout3).setLayoutParams(editimage3lp);
		                	
		        			editimage[3] = (ImageView) findViewById(imageres[3]);
		        			editimage[3].setClickable(true);
		        			editimage[3].setScaleType(ImageView.ScaleType.MATRIX);
		        			editimage[3].setOnTouchListener(imagedrandzom);
		        			editimage[3].setOnDragListener(ondd);
		        			editimage[3].setBackgroundColor(Color.GRAY);
		        			editimage[3].setId(3);
		        			
		        			density[3] = editimage[3].getResources().getDisplayMetrics().density;
		        			
		        			rotate4.setId(10);
		        			rotate4.setImageResource(R.drawable.rotate);
		     				RelativeLayout.LayoutParams rotate4RL = new RelativeLayout.LayoutParams(90,90);
		     			    rotate4RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		     			    rotate4RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    	     	    rotate4RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.08), 0, 0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.105));
		    	     	    rotate4.setLayoutParams(rotate4RL);
		    		     	rotate4.setOnClickListener(new View.OnClickListener() {
		    		            @Override
		    		            public void onClick(View v) {
		    		            	doRotation(editimage[3]);
		    		            }
		    		        });
		    		        
		    			     close4.setImageResource(R.drawable.close);
		    			     RelativeLayout.LayoutParams close4RL = new RelativeLayout.LayoutParams(90,90);
		    			     close4RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    			     close4RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    	     	     close4RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.08), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.435), 0,0);
		    	     	     close4.setLayoutParams(close4RL);
		    	     	     close4.setOnClickListener(new View.OnClickListener() {
		    	     	            @Override
		    	     	            public void onClick(View v) {
		    	     	            	cancelImageSelection(editimage[3]);
		    	     	            }
		    	     	     });
		    			        
		    			     locat4.setImageResource(R.drawable.locate);
			    		     RelativeLayout.LayoutParams locat4RL = new RelativeLayout.LayoutParams(90,90);
			    			     locat4RL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			    			     locat4RL.addRule(RelativeLayout.ABOVE, 10);
			    			     locat4RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.08), 0, 0,0);
			    	     	     locat4.setLayoutParams(locat4RL);
			    	     	     locat4.setOnClickListener(new View.OnClickListener() {
			    	     	            @Override
			    	     	            public void onClick(View v) {
			    	     	            	setGPS(4);
			    	     	            }
			    	     	     });
		           		
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    			}
		    		// Reverse insertion again puts slot 0 at where and slot 3 at where + 3.
		    		Act_edit.imgVList.add(where,editimage[3]);
		    		Act_edit.imgVList.add(where,editimage[2]);
		    		Act_edit.imgVList.add(where,editimage[1]);
		    		Act_edit.imgVList.add(where,editimage[0]);
		    		break;
		    	}
			    
			}
			
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	
		// bgcolor must equal one of seven palette values exactly; each match paints root with that
		// same colour, and any other value, including 0, falls through to the colour in the final
		// branch.
		if(bgcolor==(Color.parseColor("#ffffff"))){
			try {
				root.setBackgroundColor(Color.parseColor("#ffffff"));
			} catch (Exception e) {e.printStackTrace();}
		}else if(bgcolor==(Color.parseColor("#fbd6e6"))) {
			try {
				root.setBackgroundColor(Color.parseColor("#fbd6e6"));
			} catch (Exception e) {e.printStackTrace();}
		}else if(bgcolor==(Color.parseColor("#ffedc8"))) {
			try {
				root.setBackgroundColor(Color.parseColor("#ffedc8"));
			} catch (Exception e) {e.printStackTrace();}
		}else if(bgcolor==(Color.parseColor("#fbd6c9"))) {
			try {
				root.setBackgroundColor(Color.parseColor("#fbd6c9"));
			} catch (Exception e) {e.printStackTrace();}
		}else if(bgcolor==(Color.parseColor("#cffce8"))) {
			try {
				root.setBackgroundColor(Color.parseColor("#cffce8"));
			} catch (Exception e) {e.printStackTrace();}
		}else if(bgcolor==(Color.parseColor("#c6eeb0"))) {
			try {
				root.setBackgroundColor(Color.parseColor("#c6eeb0"));
			} catch (Exception e) {e.printStackTrace();}
		}else if(bgcolor==(Color.parseColor("#baeffb"))) {
			try {
				root.setBackgroundColor(Color.parseColor("#baeffb"));
			} catch (Exception e) {e.printStackTrace();}
		}else{
			// Fallback for any colour not in the palette.
			try {
				root.setBackgroundColor(Color.parseColor("#e2d4f7"));
			} catch (Exception e) {e.printStackTrace();}
		}
		// Stores number again, tags root with it and publishes root in Act_edit's array at this
		// page's index.
		setRoot(number);
		// Only isfill == 1 triggers loading; decoding runs in background tasks, so frames can
		// still be empty when the pool refresh below runs.
		if(isfill==1){autofillin();}
		Act_edit.updatePhotopool();
   }

    /**
     * Only ACTION_DROP does work; returning true for every event, including ACTION_DRAG_STARTED,
     * keeps the frame receiving the rest of the drag so that the drop reaches it.
     */
    OnDragListener ondd = new OnDragListener(){
    	 @Override
         public boolean onDrag(View v, DragEvent event) {
     		if (event.getAction() == DragEvent.ACTION_DROP) {
             	try {
             		// The dragged view carries an Integer tag indexing Act_edit's saved selection;
             		// that index marks the item in sba and copies its path into picviewarray at
             		// the same position.
             		View view = (View) event.getLocalState();
             	
             		Act_edit.sba.put((Integer) view.getTag(), true);
                 	
                 	Act_edit.picviewarray.set((Integer) view.getTag(), Act_edit.savedselectedItems.get((Integer) view.getTag()));

                 	String imgPath  = Act_edit.savedselectedItems.get((Integer) view.getTag());
         			// The path is decoded through ImageOrientator with the same arguments
         			// autofillin's tasks use, cached under the path, and shown from the cache; the
         			// frame's tag then becomes the path, which setGPS reads for EXIF.
         			bmImg = ImageOrientator.getBitmap(imgPath, 1024, 1024,1);
             		ImageOrientator.addBitmapToMemoryCache(imgPath, bmImg);
             		((ImageView) v).setImageBitmap(ImageOrientator.getBitmapFromMemCache(imgPath));
             		((ImageView) v).setTag(Act_edit.savedselectedItems.get((int) view.getTag()));
             		// setViewImage fits the new bitmap over the frame and sets its zoom limits
             		// before any touch on it can need them.
             		setViewImage(v,v.getId());
             		((ImageView) v).setOnTouchListener(imagedrandzom);
             		((ImageView) v).invalidate();
             		
             		// The pool refresh comes last, after the frame's tag already holds the new
             		// path.
             		Act_edit.updatePhotopool();
             	} catch (Exception e) {
                 	e.printStackTrace();
     			}
     		}
         	return true;
         }
    };

	/**
	 * Empties a frame by removing its image and path tag, then refreshes the photo pool. With no
	 * drawable, onTouch ignores the frame and doRotation does nothing until a new photo arrives.
	 */
	private void cancelImageSelection(ImageView v) {
		 try {
			 v.setImageBitmap(null);
			 v.setImageDrawable(null);
			 v.setTag(null);
			 v.invalidate();
			 Act_edit.updatePhotopool();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * RotateTask reads the current drawable as a bitmap, so rotation is skipped for an empty
	 * frame.
	 */
	private void doRotation(ImageView v) {
		 if(v.getDrawable()!=null) {
	    	new RotateTask(v).execute();
	    }
	}

	public int getNumber() {
        return number;
    }

    /**
     * One listener serves every frame; it acts only when the touched view has a drawable, and it
     * consumes every event either way.
     */
    public View.OnTouchListener  imagedrandzom = new View.OnTouchListener() {

    	// First finger: record raw screen coordinates, hide the overlay buttons and the top bar
    	// while the photo is handled, and start in DRAG mode.
    	private void doActionDown(MotionEvent event){
    		lastX = (int) event.getRawX();
		    lastY = (int) event.getRawY();
			setElementVisible(GONE);
	    	start.set(event.getX(), event.getY());
	    	mode = DRAG;
	    	lastEvent = null;
    	}
    	
    	// Translates by the raw movement since the last event: a finger going from (500, 800) to
    	// (530, 790) shifts the photo 30 right and 10 up, after which adjustPan pulls it back if
    	// the frame would show an uncovered edge.
    	private void doDrag(View v, MotionEvent event){
    		int nowX = (int) event.getRawX();
    		int nowY = (int) event.getRawY();
    		int moveX = nowX - lastX;
    		int moveY = nowY - lastY;
	    	matrix.postTranslate(moveX, moveY);
	        adjustPan(v);
	    	lastX = (int) event.getRawX();
		    lastY = (int) event.getRawY();
    	} 
        
    	// Second finger: only a spacing over 10 pixels switches to ZOOM, so doZoom never divides
    	// by a near-zero oldDist; closer fingers leave the mode unchanged. A failure reading the
    	// second pointer is swallowed.
    	private void doPointerDown(MotionEvent event){
    		try {
	    		oldDist = spacing(event);
	            if (oldDist > 10f) {
	            	midPoint(mid, event);
	                mode = ZOOM;
	            }
				lastEvent = new float[4];
	            lastEvent[0] = event.getX(0);
	            lastEvent[1] = event.getX(1);
	            lastEvent[2] = event.getY(0);
	            lastEvent[3] = event.getY(1);
			} catch (Exception e) {
			}
    		
    	}
    	
    	// Any finger lifting ends the gesture: with mode NONE, moves do nothing until a finger
    	// goes down again, and the hidden buttons reappear.
    	private void doPointerUp(){
    		mode = NONE;
    		lastEvent = null; 
			setElementVisible(VISIBLE);
    	}
    	
    	// The step factor is clamped so the resulting scale stays within this frame's minZoom and
    	// maxZoom: at current scale 5.5 with maximum 6 (density 3), a step of 1.2 is cut to 6 /
    	// 5.5 = 1.09. The pivot is the midpoint fixed when the second finger landed.
    	private void doZoom(View v, MotionEvent event){
    	 	try {
    	 		float newDist = spacing(event);
		        if (newDist > 10f) {
			        // The ratio is taken against oldDist from the previous move, updated right
			        // after it, so each move event scales only by the fingers' new spread.
			        float scale = newDist / oldDist;
			        oldDist = newDist;
			        matrix.getValues(matrixValues);
			        float currentScale = matrixValues[Matrix.MSCALE_X];
			            if (scale * currentScale > maxZoom[v.getId()]) {
			            	scale = maxZoom[v.getId()] / currentScale;
			            } else if (scale * currentScale < minZoom[v.getId()]) {
			            	scale = minZoom[v.getId()] / currentScale;
			            }
			        	// Scaling about the pinch centre keeps the point between the fingers in
			        	// place; adjustPan then restores coverage of the frame.
			        	matrix.postScale(scale, scale, mid.x, mid.y);
			            adjustPan(v);
    	        }
			} catch (Exception e) {
			}
    	}
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	ImageView view = (ImageView) v;
            if (view.getDrawable() != null) {
            // Reloads the shared matrix from the touched view so a transform of one frame never
            // carries into another.
            matrix = view.getImageMatrix();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case  MotionEvent.ACTION_DOWN:
				// Page flipping is switched off for the whole gesture and switched back on only at
				// ACTION_UP of the last finger.
				flipView.setEnableScrolling(false);
            	doActionDown(event);
            	break;
            case MotionEvent.ACTION_POINTER_DOWN:
            	doPointerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            	doPointerUp();
            	break;
            // The last finger up re-enables page flipping before the common cleanup.
            case MotionEvent.ACTION_UP:
            	flipView.setEnableScrolling(true);
            	doPointerUp();
            	break;
            // Moves in NONE mode, after a finger has lifted, change nothing.
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                	doDrag(v,event);
                } else if (mode == ZOOM) {
                	doZoom(v,event);
                }
                break;
            }

            // The matrix is written back for every event, including down and up.
            view.setImageMatrix(matrix);
            view.invalidate();
            }
            return true;
        }
    };
    
    /**
     * Shows or hides every rotate, close and locate button of the page together with Act_edit's
     * top bar, regardless of how many frames the layout uses.
     */
    private void setElementVisible(int state) {
    	rotate1.setVisibility(state);
    	close1.setVisibility(state);
    	rotate1.setVisibility(state);
    	rotate2.setVisibility(state);
    	rotate3.setVisibility(state);
    	rotate4.setVisibility(state);
    	
    	close1.setVisibility(state);
    	close2.setVisibility(state);
    	close3.setVisibility(state);
    	close4.setVisibility(state);
    	
    	locat1.setVisibility(state);
    	locat2.setVisibility(state);
    	locat3.setVisibility(state);
    	locat4.setVisibility(state);
    	
    	Act_edit.tophsvll.setVisibility(state);
	
	}


	/**
	 * Keeps the scaled photo covering the view. The photo's drawn rectangle comes from the matrix
	 * translation plus the drawable's intrinsic size times the current scale, and is compared with
	 * the view's edges.
	 */
	private void adjustPan(View v){
	    matrix.getValues(matrixValues);
	    float currentY = matrixValues[Matrix.MTRANS_Y];
	    float currentX = matrixValues[Matrix.MTRANS_X];
	    float currentScale = matrixValues[Matrix.MSCALE_X];
	    float contentWidth = ((ImageView) v).getDrawable().getIntrinsicWidth();
	    float contentHeight = ((ImageView) v).getDrawable().getIntrinsicHeight();
	    float currentHeight = contentHeight*currentScale;
	    float currentWidth = contentWidth*currentScale;
	    float newX = currentX;
	    float newY = currentY;
	    RectF drawingRect=new RectF(newX,newY,newX+currentWidth,newY+currentHeight);
	    // diffUp is positive only when both vertical gaps are positive, meaning the photo sits too
	    // high on both edges; moving down by the smaller gap lines one edge up. diffDown mirrors
	    // this for a photo too low, and diffLeft and diffRight do the same horizontally.
	    float diffUp = Math.min(v.getBottom() - drawingRect.bottom, v.getTop() - drawingRect.top);
	    float diffDown = Math.max(v.getBottom() - drawingRect.bottom, v.getTop() - drawingRect.top);
	    float diffLeft = Math.min(v.getLeft() - drawingRect.left, v.getRight() - drawingRect.right);
	    float diffRight = Math.max(v.getLeft() - drawingRect.left, v.getRight () - drawingRect.right);
	    float dx = 0;
	    float dy = 0;
	    if (diffUp > 0) {
	    	dy += diffUp;
	    }
	    if (diffDown < 0) {
	    	dy += diffDown;
	    }
	    if (diffLeft > 0) {
	    		    	dx += diffLeft;
	    }
	    if (diffRight < 0) {
	    	dx +=diffRight;
	    }
	    // A photo narrower than the view is centred instead: with view width 800, scaled width 600
	    // and translation 50, dx = -50 + 100 = 50, leaving it at x = 100. Height is handled the
	    // same way.
	    if (currentWidth < v.getWidth()) {
	    	dx = -currentX+(v.getWidth() - currentWidth) / 2;
	    }
	    if (currentHeight < v.getHeight()) {
	    	dy = -currentY+(v.getHeight() - currentHeight) / 2;
	    }
	    // Both corrections go in one translation applied after the drag or zoom step.
	    matrix.postTranslate(dx, dy);
	}

	
	/**
	 * The pinch centre is the average of the first two pointers' positions.
	 */
	private void midPoint(PointF point, MotionEvent event) {
	   float x = event.getX(0) + event.getX(1);
	   float y = event.getY(0) + event.getY(1);
	   point.set(x / 2, y / 2);
	}
	
	/**
	 * Euclidean distance between the first two pointers; the suppression covers the deprecated
	 * FloatMath.
	 */
	@SuppressWarnings("deprecation")
	private float spacing(MotionEvent event) {
	   float x = event.getX(0) - event.getX(1);
	   float y = event.getY(0) - event.getY(1);
	   return FloatMath.sqrt(x * x + y * y);
	}
	
    public void setNumber(int number) {
       this.number = number;
    }
    
   @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    
   /**
    * Only records that focus has changed at least once.
    */
   @Override
   public void onWindowFocusChanged(boolean hasFocus)
   {
       super.onWindowFocusChanged(hasFocus);
     
       if (!done){
           done = true;
       }
   }
   
   /**
    * Loads photos into the first pagemode frames (1 to 4) from Act_edit's saved selection,
    * starting at number + numberlin: page 3 with numberlin 2 and pagemode 2 fills slots 0 and 1
    * from items 5 and 6. Each frame's matrix is reset before its task starts, and any exception,
    * such as a frame the layout lacks, silently stops the remaining slots.
    */
   public void autofillin(){

   	try{
	if(sp.getInt("pagemode", 0)>=1){
		int num = number+numberlin;
		editimage[0].setImageMatrix(null);	
		// picviewarray records which saved item is placed at that position before the path is read
		// back from it.
		Act_edit.picviewarray.set(num, Act_edit.savedselectedItems.get(num));	
		String imgPath  = Act_edit.picviewarray.get(num);
		editimageTask task = new editimageTask(num,editimage[0]);
		task.execute(imgPath);
	}
	// Each further slot takes the next saved item, so slot k reads number + k + numberlin.
	if(sp.getInt("pagemode", 0)>=2){	
		int num = number+1+numberlin;
		editimage[1].setImageMatrix(null);
		Act_edit.picviewarray.set(num, Act_edit.savedselectedItems.get(num));		
		String imgPath  = Act_edit.picviewarray.get(num);
		editimageTask task = new editimageTask(num,editimage[1]);
		task.execute(imgPath);
	}
	if(sp.getInt("pagemode", 0)>=3){
		int num = number+2+numberlin;
		editimage[2].setImageMatrix(null);		
		Act_edit.picviewarray.set(num, Act_edit.savedselectedItems.get(num));	
		String imgPath  = Act_edit.picviewarray.get(num);
		editimageTask task = new editimageTask(num,editimage[2]);
		task.execute(imgPath);
	}
	if(sp.getInt("pagemode", 0)>=4){
		int num = number+3+numberlin;
		editimage[3].setImageMatrix(null);	
		Act_edit.picviewarray.set(num, Act_edit.savedselectedItems.get(num));	
		String imgPath  = Act_edit.picviewarray.get(num);
		editimageTask task = new editimageTask(num,editimage[3]);
		task.execute(imgPath);
	}
   	} catch (Exception e) {
	}
   }
   
	
	/**
	 * Decodes one photo off the UI thread and applies it to its frame on completion.
	 */
	class editimageTask extends AsyncTask<String, Integer, Bitmap> {
  		
   		String imgPath;
   		ImageView imageview;
   		/**
   		 * Index into picviewarray whose path becomes the frame's tag.
   		 */
   		int numb = 0;
   		
   		public editimageTask (int num,ImageView imageview) {
   			numb = num;
   			this.imageview = imageview;
   		}
   		
   		@Override
   		protected Bitmap doInBackground(String... params) {
   			// Returns null when decoding throws, which onPostExecute treats as nothing to show.
   			Bitmap bm = null;
   				try {
		   			// The path is kept as the cache key for onPostExecute.
		   			this.imgPath = params[0];
		   			bm = ImageOrientator.getBitmap(params[0], 1024,1024,1);
				} catch (Exception e) {
	   		    	e.printStackTrace();
	   			} 
   			return bm;
	   	}
   		
   		@Override
   		protected void onProgressUpdate(Integer... progress) {
   		}

   		@Override
   		protected void onCancelled() {
   		}
   		@Override
   		protected void onPreExecute() {
   		}

   		@Override
   		protected void onPostExecute(Bitmap result) {
   				// Only a decoded bitmap changes the frame; caching it first lets the view take it
   				// from the memory cache, as the drop path does.
   				if(result!=null){
	   				ImageOrientator.addBitmapToMemoryCache(imgPath, result);
	   				imageview.setImageBitmap(ImageOrientator.getBitmapFromMemCache(imgPath));
					// The tag is the path just placed in picviewarray, which setGPS later reads.
					imageview.setTag(Act_edit.picviewarray.get(numb));
		    		setViewImage(imageview,imageview.getId());
		    		imageview.setOnTouchListener(imagedrandzom);
		    		imageview.invalidate();
					Act_edit.updatePhotopool();
   				}
   			}
   		}

   /**
    * Fits the frame's current drawable to cover a frame size chosen by layout type, cropping
    * evenly at the sides and keeping the bottom edge, and stores that frame's zoom limits. The
    * cover scale doubles as minZoom, so pinching never shrinks the photo below covering the frame.
    */
   private void setViewImage(View v, int index) {
	   
	   // These defaults apply to layout type 0; other types read sizes saved in preferences, and a
	   // missing key reads as 0.
	   float frameWidth = 824;
	   float frameHeight = 1023;
	   
	   if(selectedItemsType.get(number)==1){
    		frameWidth = sp.getInt("view1w", 0);
    		frameHeight = sp.getInt("view1h", 0);
    	}else if(selectedItemsType.get(number)==2){
    		frameWidth = sp.getInt("view3w", 0);
    		frameHeight = sp.getInt("view3h", 0);
    	}else if(selectedItemsType.get(number)==3){
    		// In the three-frame layout only slot 0 uses the view3 size; both lower slots share
    		// the view6 size.
    		if(index==0){
    			frameWidth = sp.getInt("view3w", 0);
        		frameHeight = sp.getInt("view3h", 0);
    		}else{
    			frameWidth = sp.getInt("view6w", 0);
        		frameHeight = sp.getInt("view6h", 0);
    		}
    	}else if(selectedItemsType.get(number)==4){
			frameWidth = sp.getInt("view7w", 0);
    		frameHeight = sp.getInt("view7h", 0);
    	}
	   
      // The drawable's intrinsic size, not the view's, is what the matrix scales.
      float originalImageWidth  = ((ImageView) v).getDrawable().getIntrinsicWidth();
      float originalImageHeight = ((ImageView) v).getDrawable().getIntrinsicHeight();

      // maxZoom is twice the screen density, 6 at density 3, regardless of photo size.
      maxZoom[v.getId()] = 2f *density[index];
      minZoom[v.getId()] = Math.max(frameWidth / originalImageWidth,frameHeight / originalImageHeight);

      float fitHorizontallyScaleFactor = frameWidth / originalImageWidth;
      float fitVerticallyScaleFactor = frameHeight / originalImageHeight;
      // The larger ratio makes the photo cover both dimensions: a 1024 by 768 photo in an 824 by
      // 1023 frame gives 0.805 across and 1.332 down, so 1.332 is used, producing 1364 by 1023
      // with the surplus width cropped.
      float usedScaleFactor = Math.max(fitHorizontallyScaleFactor, fitVerticallyScaleFactor);

      float newImageWidth  = originalImageWidth  * usedScaleFactor;
      float newImageHeight = originalImageHeight * usedScaleFactor;

      // setScale replaces the whole matrix, discarding any pan or zoom from earlier touches.
      Matrix matrix = ((ImageView) v).getImageMatrix();
      matrix.setScale(usedScaleFactor, usedScaleFactor, 0, 0);
      // The horizontal offset centres the overflow, -270 in the example above; the vertical offset
      // is zero or negative, so a tall photo loses its top and keeps its bottom edge.
      matrix.postTranslate((frameWidth  - newImageWidth) / 2, frameHeight - newImageHeight);

      ((ImageView) v).setImageMatrix(matrix);
  }
   
   /**
    * Rotates a frame's bitmap by 90 degrees in the background, holding the view through a
    * WeakReference so a pending task does not keep it alive.
    */
   public class RotateTask extends AsyncTask<Void, Void, Bitmap> {
       private Bitmap rotateBitmap;
       private final WeakReference<ImageView> imgInputView;
       
       @Override
       protected void onPreExecute() {
       }

       public RotateTask(ImageView imgInputView) {
           this.imgInputView = new WeakReference<ImageView>(imgInputView);
       }

       @Override
       protected Bitmap doInBackground(Void... params) {
           ImageView imageView = imgInputView.get();
           if (imageView != null) {
               // Requires the drawable to be a BitmapDrawable; the rotated copy has width and
               // height swapped, so it must be refitted afterwards.
               Bitmap bitmap=((BitmapDrawable)imageView.getDrawable()).getBitmap();
               int originalImageWidth  = imageView.getDrawable().getIntrinsicWidth();
               int originalImageHeight = imageView.getDrawable().getIntrinsicHeight();
               Matrix matrix=new Matrix();
               matrix.postRotate(90); 
               // With filter set to true, the rotated copy is drawn with bitmap filtering.
               rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, originalImageWidth, originalImageHeight, matrix, true);
           }
           // When the view has already been collected, rotateBitmap is never assigned, so null is
           // returned.
           return rotateBitmap;
       }

       /**
        * Applied only while the view still exists; setViewImage recomputes the cover scale and
        * zoom limits for the new proportions.
        */
       @Override
       protected void onPostExecute(Bitmap result) {
           ImageView imageView = imgInputView.get();
           if (imageView != null) {
               imageView.setImageBitmap(result);
               setViewImage(imageView,imageView.getId());
           }
       }
   }
   
   
   /**
    * Returns null when the file cannot be read as EXIF, after printing the error.
    */
   ExifInterface ReadExif(String FileName){
	   ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(FileName);
		} catch (Exception e) {	
			e.printStackTrace();
		}
	   return exifInterface;
	 }
   
   /**
    * Toggles the page's location line. When it holds only the empty marker, the path in frame
    * num's tag is read for EXIF coordinates, GeoDegree's text is split at the comma into latitude
    * and longitude, and the first geocoder match supplies its second address line. Any failure
    * shows a toast and restores the marker; when a location is already shown, a press clears it.
    */
   public void setGPS(int num){
 		if(text2.getText().toString().equals("\r")){
	     	// Locate buttons are numbered from 1, hence num - 1.
	     	ExifInterface ex = ReadExif(""+editimage[num-1].getTag());
	  		String latLong = ""+new GeoDegree(ex);
	  		Geocoder geocoder = new Geocoder(getContext());
	  		try {
		  	 		// Only one result is requested; getAddressLine(1) is that address's second
		  	 		// line.
		  	 		List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(latLong.split(",")[0]), Double.parseDouble(latLong.split(",")[1]), 1);
		  	 		text2.setText(addresses.get(0).getAddressLine(1));
 	  	 	 		// The shared slot points at text2 again once a location is set.
 	  	 	 		pagetext2[number]  = text2;
			} catch (Exception e) {
		  	 		Toast.makeText(getContext(), Act_edit.getActivity.getString(R.string.toast_location), Toast.LENGTH_SHORT).show();
		  	 		text2.setText("\r");
			}
 		}else{
 	 		text2.setText("\r");
 		}
	}
 
   /**
    * Called from the constructor; stores the index, tags root with it through getNumber, which now
    * returns the same value, and publishes root in Act_edit.rootarray_left at that index.
    */
   public void setRoot(int number) {
   	   this.number  = number;
       root.setTag(getNumber());
      	Act_edit.rootarray_left[number]=root;
   }
}
