/*
 * Builds one editable cover page as a RelativeLayout. The constructor sizes the page, side bar,
 * text slots and one or two image slots from the device width and book size stored in
 * SharedPreferences, then records its views in static fields of Act_cover and in the caller's
 * pagetext array. Tapping a title or the bottom text shows an EditText whose watcher caps input at
 * 25 characters and copies it live into the display views. Dropping a selected picture on a slot
 * decodes it through ImageOrientator and fits it with setViewImage; touch events then pan and
 * pinch-zoom it through one shared matrix that adjustPan keeps inside the slot. The rotate buttons
 * run RotateTask, which turns the bitmap off the UI thread and refits it, and the color buttons
 * recolor the page through setFrameColor.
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

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.activity.Act_backcover;
import net.bralerio.ksdphotobook.activity.Act_cover;

import tools.ImageOrientator;

/**
 * Inflates R.layout.bookpage_withbar into itself and keeps references to the inflated children, so
 * the methods after the constructor rely on the constructor having found and stored those views.
 */
public class Bookpage_cover extends RelativeLayout {
    /**
     * Last raw screen coordinates of the dragging finger; doDrag moves the image by the difference
     * from these and then updates them.
     */
    int lastX;
    int lastY;
    /**
     * Working matrix shared by the touch handler, adjustPan and doZoom. onTouch points it at the
     * touched view's image matrix on every event, so it refers to whichever image was touched
     * last.
     */
    Matrix matrix = new Matrix();
    /**
     * Scratch buffer that adjustPan and doZoom fill with the nine matrix values to read the scale
     * and translation.
     */
    float[] matrixValues = new float[9];
    /**
     * Finger spacing at the previous pinch step, in pixels; doZoom divides the new spacing by it
     * to get that step's scale factor.
     */
    float oldDist = 1f;
    float[] lastEvent = null;
    /**
     * Per-slot display density and zoom limits, indexed by the image view's id, which the
     * constructor sets to 0 or 1.
     */
    float density[] = new float[4];
    float maxZoom[] = new float[4];
    float minZoom[] = new float[4];
    /**
     * Gesture modes: DRAG after one finger goes down, ZOOM after a second finger goes down more
     * than 10 pixels from the first, NONE after any finger lifts.
     */
    int NONE = 0;
    int DRAG = 1;
    int ZOOM = 2;
    int mode = NONE;
    /**
     * Page index set by setRoot; it becomes root's tag and the slot used in
     * Act_cover.rootarray_left.
     */
    int number = 0;
    int imageres[] = {R.id.editimage0,R.id.editimage1,R.id.editimage2,R.id.editimage3};
    ImageView editimage[] = new ImageView[4];
    /**
     * Last bitmap decoded by the drop handler.
     */
    Bitmap bmImg = null;

    ImageView barimg, rotate1, close1, rotate2, close2;
    RelativeLayout ground, bar, root;
    LinearLayout colorbar;
    AutoResizeTextView_cover text1,text3,textViewHint,textViewHint3;
    Button submit;
    SharedPreferences sp;
    AutoResizeTextView_Vertical text2,textViewHint2;
    EditText editText1,editText2;

    /**
     * Array shared with the caller. Entries NO and NO+1 are read as the starting texts, then
     * entries NO, NO+1 and NO+2 are replaced by this page's text views, so the caller reads live
     * text from them.
     */
    TextView[] pagetext;


    /**
     * Builds the page for index NO. type 1 lays out one image slot; any other value lays out two.
     * color picks the starting background and bar image. pagetext must have at least NO+3 entries,
     * since NO+2 is written. Sizes come from sp's deviceWidth with 0 as default, so a missing
     * width gives zero-sized views.
     */
    @SuppressWarnings("deprecation")
    public Bookpage_cover(final Context context, final int NO, final SharedPreferences sp,int type,int color,TextView[] pagetext){
        super(context);

        // Inflates the layout into this view, so each findViewById below searches only this page's
        // children.
        inflate(context, R.layout.bookpage_withbar, this);

        this.pagetext=pagetext;

        this.sp=sp;

        ground =(RelativeLayout)findViewById(R.id.ground);
        // A fixed id lets the side bar's LEFT_OF rule further down refer to this view.
        ground.setId(667777888);
        // The ground is 0.8 of the device width wide and 1.23127 times that tall; with a width of
        // 1080 it is 864 by 1063 pixels after int truncation.
        LayoutParams groundrl = new LayoutParams((int)(sp.getInt("deviceWidth", 0)*0.8), (int)(sp.getInt("deviceWidth", 0)*0.8*1.23127));
        groundrl.addRule(RelativeLayout.CENTER_IN_PARENT);
        ground.setLayoutParams(groundrl);

        colorbar =(LinearLayout)findViewById(R.id.colorbar);
        LayoutParams  colorbarRL = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        colorbarRL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        colorbarRL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Margins depend on the exact size string; any other value, including the empty default
        // when none is stored, takes the else branch. With width 1080 the first branch gives a
        // left margin of 49 and a bottom margin of 146.
        if(sp.getString("photobookSize","").equals("130mm x 160mm")){
            colorbarRL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.0455), 0,0,(int)(sp.getInt("deviceWidth", 0)*1.23127*0.11));
        }else{
            colorbarRL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.075), 0,0,(int)(sp.getInt("deviceWidth", 0)*1.23127*0.085));
        }
        colorbar.setLayoutParams(colorbarRL);

        //左上(或是右下) 標題
        text1 =(AutoResizeTextView_cover)findViewById(R.id.textView1);
        text1.setTextColor(Color.parseColor("#565759"));
        text1.setGravity(Gravity.RIGHT);
        text1.setText("");
        text1.setSingleLine(true);
        LayoutParams  text1lp;
        // textViewHint later reuses text1lp, so a change here moves the title and its hint
        // together. With width 1080 the height is 54 pixels for the first size and 46 for the
        // other.
        if(sp.getString("photobookSize","").equals("130mm x 160mm")){
            text1lp = new LayoutParams(LayoutParams.MATCH_PARENT,(int)(sp.getInt("deviceWidth", 0)*1.23127*0.041));
            text1lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            text1lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            text1lp.setMargins((int)(sp.getInt("deviceWidth", 0)*0.0455), 0,(int)(sp.getInt("deviceWidth", 0)*0.0455), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.06));
        }else{
            text1lp = new LayoutParams(LayoutParams.MATCH_PARENT,(int)(sp.getInt("deviceWidth", 0)*1.23127*0.035));
            text1lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            text1lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            text1lp.setMargins((int)(sp.getInt("deviceWidth", 0)*0.075), 0,(int)(sp.getInt("deviceWidth", 0)*0.075), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.042));
        }
        text1.setLayoutParams(text1lp);
        text1.setTypeface(text1.getTypeface(), Typeface.BOLD);
        // Tapping the title opens editText1 and hides both title hints. The catch drops any
        // failure while showing the views, and focus is still requested in finally.
        text1.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0) {
                try{
                    submit.setVisibility(VISIBLE);
                    editText1.setVisibility(VISIBLE);
                    textViewHint.setVisibility(GONE);
                    textViewHint2.setVisibility(GONE);
                }catch(Exception e){

                }finally{
                    editText1.requestFocus();

                }
            }

        });

        //左下(或是右上) 標題
        text2 =(AutoResizeTextView_Vertical)findViewById(R.id.textView2);
        text2.setTextColor(Color.parseColor("#565759"));
        text2.setGravity(Gravity.NO_GRAVITY);
        // The vertical title's text size range depends only on book size; the later deviceHeight
        // check does not touch it.
        if(sp.getString("photobookSize","").equals("130mm x 160mm")){
            text2.setMinTextSize(24);
            text2.setMaxTextSize(26);
        }else{
            text2.setMinTextSize(22);
            text2.setMaxTextSize(24);
        }
        text2.setText("");

        LayoutParams  text2lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
        text2lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Top and bottom margins are fractions of 1.23127 times the device width; with width 1080
        // they come to 32 and 345 pixels.
        text2lp.setMargins(0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.0245), 0,(int)(sp.getInt("deviceWidth", 0)*1.23127*0.26));
        text2.setLayoutParams(text2lp);
        text2.setTypeface(text2.getTypeface(), Typeface.BOLD);

        text2.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        // The vertical title is edited through editText1 as well, because its watcher writes the
        // same text to both titles.
        text2.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0) {
                try{
                    submit.setVisibility(VISIBLE);
                    editText1.setVisibility(VISIBLE);
                    textViewHint.setVisibility(GONE);
                    textViewHint2.setVisibility(GONE);
                }catch(Exception e){

                }finally{
                    editText1.requestFocus();
                }
            }
        });

        //最下方的字
        text3 =(AutoResizeTextView_cover)findViewById(R.id.textView3);
        text3.setTextColor(Color.parseColor("#565759"));
        text3.setGravity(Gravity.RIGHT);
        text3.setSingleLine(true);
        LayoutParams  text3RL;
        // text3 sits at the bottom edge with a smaller bottom margin than text1, so it lies below
        // the title; textViewHint3 reuses these params.
        if(sp.getString("photobookSize","").equals("130mm x 160mm")){
            text3RL = new LayoutParams(LayoutParams.MATCH_PARENT,(int)(sp.getInt("deviceWidth", 0)*1.23127*0.041));
            text3RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            text3RL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            text3RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.0455), 0,(int)(sp.getInt("deviceWidth", 0)*0.0455), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.02));
        }else{
            text3RL = new LayoutParams(LayoutParams.MATCH_PARENT,(int)(sp.getInt("deviceWidth", 0)*1.23127*0.035));
            text3RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            text3RL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            text3RL.setMargins((int)(sp.getInt("deviceWidth", 0)*0.075), 0,(int)(sp.getInt("deviceWidth", 0)*0.075), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.015));
        }
        text3.setLayoutParams(text3RL);
        text3.setTypeface(text1.getTypeface(), Typeface.BOLD);
        // Tapping the bottom text opens editText2 and hides only the third hint; the two title
        // hints keep their state.
        text3.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0) {
                try{
                    submit.setVisibility(VISIBLE);
                    editText2.setVisibility(VISIBLE);
                    textViewHint3.setVisibility(GONE);
                }catch(Exception e){

                }finally{
                    editText2.requestFocus();
                }
            }
        });


        //左上(或是右下)---  提示字眼
        textViewHint =(AutoResizeTextView_cover)findViewById(R.id.textViewHint);
        textViewHint.setTextColor(Color.parseColor("#565759"));
        textViewHint.setGravity(Gravity.RIGHT);
        textViewHint.setLayoutParams(text1lp);
        textViewHint.setTypeface(textViewHint.getTypeface(), Typeface.BOLD);
        // pagetext[NO] still equal to the title placeholder means no title was typed: the
        // placeholder goes to the hint view and text1 stays empty. Otherwise the stored title
        // fills text1 and text2. These reads must come before the array entries are replaced
        // further down.
        if(!pagetext[NO].getText().toString().equals(context.getString(R.string.clickheretitle))){
            text1.setText(pagetext[NO].getText().toString());
            text2.setText(pagetext[NO].getText().toString());
        }else{
            textViewHint.setText(pagetext[NO].getText().toString());
            text2.setText(pagetext[NO].getText().toString());
        }
        textViewHint.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0) {
                try{
                    submit.setVisibility(VISIBLE);
                    editText1.setVisibility(VISIBLE);
                    textViewHint.setVisibility(GONE);
                    textViewHint2.setVisibility(GONE);
                }catch(Exception e){

                }finally{
                    editText1.requestFocus();
                }
            }
        });

        //左下(或是右上) —提示字眼
        textViewHint2 =(AutoResizeTextView_Vertical)findViewById(R.id.textViewHint2);
        textViewHint2.setTextColor(Color.parseColor("#565759"));
        textViewHint2.setGravity(Gravity.NO_GRAVITY);
        textViewHint2.setLayoutParams(text2lp);
        textViewHint2.setTypeface(textViewHint2.getTypeface(), Typeface.BOLD);
        // Repeats the title check for the vertical hint; in the placeholder case only
        // textViewHint2 receives the text.
        if(!pagetext[NO].getText().toString().equals(context.getString(R.string.clickheretitle))){
            text1.setText(pagetext[NO].getText().toString());
            text2.setText(pagetext[NO].getText().toString());
        }else{
            textViewHint2.setText(pagetext[NO].getText().toString());
        }
        textViewHint2.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0) {
                try{
                    submit.setVisibility(VISIBLE);
                    editText1.setVisibility(VISIBLE);
                    textViewHint.setVisibility(GONE);
                    textViewHint2.setVisibility(GONE);
                }catch(Exception e){

                }finally{
                    editText1.requestFocus();
                }
            }
        });

        //右下(或是左上)—提示字眼
        textViewHint3 =(AutoResizeTextView_cover)findViewById(R.id.textViewHint3);
        textViewHint3.setTextColor(Color.parseColor("#565759"));
        textViewHint3.setGravity(Gravity.RIGHT);
        textViewHint3.setLayoutParams(text3RL);
        textViewHint3.setTypeface(textViewHint.getTypeface(), Typeface.BOLD);
        // Same check for the bottom text at NO+1, against its own placeholder string.
        if(!pagetext[NO + 1].getText().toString().equals(context.getString(R.string.clickheretext))){
            text3.setText(pagetext[NO + 1].getText().toString());

        }else{
            textViewHint3.setText(pagetext[NO + 1].getText().toString());

        }
        textViewHint3.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0) {
                try{
                    submit.setVisibility(VISIBLE);
                    editText2.setVisibility(VISIBLE);
                    textViewHint3.setVisibility(GONE);
                }catch(Exception e){

                }finally{
                    editText2.requestFocus();
                }
            }
        });



        // On screens 1920 pixels tall or more, the horizontal title, bottom text and their hints
        // use sizes 30 to 32.
        if(sp.getInt("deviceHeight", 0) >= 1920){
            text1.setMinTextSize(30);
            text3.setMinTextSize(30);
            textViewHint.setMinTextSize(30);
            textViewHint3.setMinTextSize(30);

            text1.setMaxTextSize(32);
            text3.setMaxTextSize(32);
            textViewHint.setMaxTextSize(32);
            textViewHint3.setMaxTextSize(32);
        }

        editText1 = (EditText) findViewById(R.id.editText1);
        editText1.setSingleLine(true);
        editText1.setTextColor(Color.parseColor("#565759"));
        // Mirrors editText1 into text1 and text2 as the user types and caps the text at 25
        // characters.
        editText1.addTextChangedListener(new TextWatcher(){
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void afterTextChanged(Editable s) {
                // Cursor positions are read before any deletion so the cut lands at the cursor.
                selectionStart = editText1.getSelectionStart();
                selectionEnd = editText1.getSelectionEnd();
                // temp is the sequence captured in onTextChanged. Past 25 characters a toast is
                // shown and the range from one before the cursor to the selection end is deleted:
                // with 26 characters and the cursor at 26, range 25 to 26 goes, leaving 25.
                if (temp.length()  > 25)
                {
                    try{
                        Toast.makeText(context, context.getString(R.string.toast_wordlimitbig), Toast.LENGTH_SHORT).show();
                    }catch(Exception e){}

                    s.delete(selectionStart-1, selectionEnd);
                    int tempSelection = selectionStart;
                    String shortened = s.toString();
                    // The shortened text is written back with setText, which runs this watcher
                    // again with the new text; the cursor is then restored, limited to the new
                    // length.
                    editText1.setText(shortened);
                    editText1.setSelection(Math.min(tempSelection, shortened.length()));
                }
                // Both title views show the same text; storing them in pagetext again keeps the
                // caller's entries pointing at this page's views.
                text1.setText(temp.toString());
                text2.setText(temp.toString());
                pagetext[NO] = text1;
                pagetext[NO + 2] = text2;


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Only records the current text; all work happens in afterTextChanged.
                temp = s;
            }
        });

        // From here on the caller's array holds this page's views: NO is the horizontal title,
        // NO+1 the bottom text, NO+2 the vertical title. This runs after the placeholder checks
        // above, which read the old entries.
        pagetext[NO] = text1;
        pagetext[NO + 2] = text2;
        pagetext[NO + 1] = text3;
        editText2 = (EditText) findViewById(R.id.editText2);
        editText2.setSingleLine(true);
        editText2.setTextColor(Color.parseColor("#565759"));
        // Same cap and mirroring as editText1, but only into text3 at NO+1.
        editText2.addTextChangedListener(new TextWatcher(){
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = editText2.getSelectionStart();
                selectionEnd = editText2.getSelectionEnd();
                if (temp.length()  > 25)
                {
                    try{
                        Toast.makeText(context, context.getString(R.string.toast_wordlimitbig), Toast.LENGTH_SHORT).show();
                    }catch(Exception e){}

                    s.delete(selectionStart-1, selectionEnd);
                    int tempSelection = selectionStart;
                    String shortened = s.toString();
                    editText2.setText(shortened);
                    editText2.setSelection(Math.min(tempSelection, shortened.length()));
                }
                text3.setText(temp.toString());
                pagetext[NO + 1] = text3;

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                temp = s;
            }
        });

        submit = (Button)findViewById(R.id.submit);
        // Submit only hides the edit boxes and itself; the typed text has already been copied to
        // the display views by the watchers.
        submit.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0) {
                editText1.setVisibility(GONE);
                editText2.setVisibility(GONE);
                submit.setVisibility(GONE);

            }
        });

        //左邊bar
        bar =(RelativeLayout)findViewById(R.id.bar);
        LayoutParams  barrl;
        // The bar's height equals the ground height and its width is 0.07 (first size) or 0.06 of
        // that; with width 1080 it is 74 or 63 by 1063 pixels.
        if(sp.getString("photobookSize","").equals("130mm x 160mm")){
            barrl = new LayoutParams((int)(sp.getInt("deviceWidth", 0)*0.8*1.23127*0.07), (int)(sp.getInt("deviceWidth", 0)*0.8*1.23127));
        }else{
            barrl = new LayoutParams((int)(sp.getInt("deviceWidth", 0)*0.8*1.23127*0.06), (int)(sp.getInt("deviceWidth", 0)*0.8*1.23127));
        }
        // Placed left of the ground through the fixed id set above.
        barrl.addRule(RelativeLayout.LEFT_OF, 667777888);
        barrl.addRule(RelativeLayout.CENTER_VERTICAL);
        bar.setLayoutParams(barrl);
        bar.setBackgroundColor(Color.WHITE);

        barimg =(ImageView)findViewById(R.id.barimg);
        text2.setVisibility(VISIBLE);
        // A soft cover hides the bar with INVISIBLE, so it keeps its layout space. The stored
        // photobookCover string is compared directly, so that key has to be present.
        if(sp.getString("photobookCover", null).equals(context.getString(R.string.softcover))){
            bar.setVisibility(INVISIBLE);
        }

        // root gets the same size as the ground: 0.8 of the device width by 1.23127 times that.
        try{
            root = (RelativeLayout)findViewById(R.id.root);
            LayoutParams  rootrl = new LayoutParams((int)(sp.getInt("deviceWidth", 0)*0.8), (int)(sp.getInt("deviceWidth", 0)*0.8*1.23127));
            root.setLayoutParams(rootrl);
            root.setBackgroundColor(Color.parseColor("#ffffff"));
        }catch(Exception e){
            e.printStackTrace();
        }

        if(sp.getString("photobookSize","").equals("130mm x 160mm")){

            // Branches by book size, then by type. The first size uses side margins of 0.0455 of
            // the device width; each rotate and close button is 90 by 90 pixels, pinned to its
            // slot's bottom-right and top-right corners by matching margins.
            if(type==1){
                //1張方形
                try{
                    LayoutParams  lp = new LayoutParams(sp.getInt("deviceWidth", 0), sp.getInt("deviceWidth", 0));
                    lp.setMargins((int)(sp.getInt("deviceWidth", 0)*0.0455), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.0245), (int)(sp.getInt("deviceWidth", 0)*0.0455), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.11));
                    findViewById(R.id.linearLayout0).setLayoutParams(lp);

                    // Each image slot's id is set to its index. The density and zoom arrays,
                    // setViewImage and RotateTask use that id as an index, so it must stay within
                    // 0 to 3.
                    editimage[0] = (ImageView) findViewById(imageres[0]);
                    editimage[0].setClickable(true);
                    editimage[0].setScaleType(ImageView.ScaleType.MATRIX);
                    editimage[0].setOnTouchListener(imagedrandzom);
                    // The tag starts as an image label and is replaced by the selected item once a
                    // picture is dropped on the view.
                    editimage[0].setTag("image" + NO);
                    editimage[0].setOnDragListener(ondd);
                    editimage[0].setBackgroundColor(Color.GRAY);
                    editimage[0].setId(0);
                    // Density sets this slot's maximum zoom in setViewImage: twice the density, so
                    // 6 at density 3.
                    density[0] = editimage[0].getResources().getDisplayMetrics().density;

                    rotate1 = (ImageView)findViewById(R.id.rotate1);
                    rotate1.setImageResource(R.drawable.rotate);
                    LayoutParams  rllp = new LayoutParams(90,90);
                    rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rllp.setMargins(0,0,(int)(sp.getInt("deviceWidth", 0)*0.0455),(int)(sp.getInt("deviceWidth", 0)*1.23127*0.11));
                    rotate1.setLayoutParams(rllp);
                    rotate1.setOnClickListener(new OnClickListener(){

                        @Override
                        public void onClick(View arg0) {
                            doRotation(editimage[0]);
                        }

                    });

                    close1 =(ImageView)findViewById(R.id.close1);
                    close1.setImageResource(R.drawable.close);
                    LayoutParams  cllp = new LayoutParams(90,90);
                    cllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);cllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    cllp.setMargins(0,(int)(sp.getInt("deviceWidth", 0)*1.23127*0.0245),(int)(sp.getInt("deviceWidth", 0)*0.0455),0);
                    close1.setLayoutParams(cllp);
                    close1.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View arg0) {
                            cancelImageSelection(editimage[0]);
                        }
                    });
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Registers the slot at position NO in the shared list Act_cover.imgVList.
                Act_cover.imgVList.add(NO,editimage[0]);
                Act_cover.editimage0 = editimage[0];
            }else{
                //2張方形
                try{

                    // In the two-image layout the first slot keeps a bottom margin of 0.48 of
                    // 1.23127 times the device width, so it takes the upper part; the second slot
                    // below starts at a top margin of 0.355 of that height.
                    LayoutParams  lp = new LayoutParams(sp.getInt("deviceWidth", 0), sp.getInt("deviceWidth", 0));
                    lp.setMargins((int)(sp.getInt("deviceWidth", 0)*0.0455), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.0245), (int)(sp.getInt("deviceWidth", 0)*0.0455), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.48));
                    lp.addRule(ALIGN_PARENT_BOTTOM);
                    findViewById(R.id.linearLayout0).setLayoutParams(lp);

                    editimage[0] = (ImageView) findViewById(imageres[0]);
                    editimage[0].setClickable(true);
                    editimage[0].setScaleType(ImageView.ScaleType.MATRIX);
                    editimage[0].setOnTouchListener(imagedrandzom);
                    editimage[0].setTag("image" + NO);
                    editimage[0].setOnDragListener(ondd);
                    editimage[0].setBackgroundColor(Color.GRAY);
                    editimage[0].setId(0);
                    density[0] = editimage[0].getResources().getDisplayMetrics().density;

                    rotate1 = (ImageView)findViewById(R.id.rotate1);
                    rotate1.setImageResource(R.drawable.rotate);
                    LayoutParams  rllp = new LayoutParams(90,90);
                    rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rllp.setMargins(0,0,(int)(sp.getInt("deviceWidth", 0)*0.0455),(int)(sp.getInt("deviceWidth", 0)*1.23127*0.48));
                    rotate1.setLayoutParams(rllp);
                    rotate1.setOnClickListener(new OnClickListener(){

                        @Override
                        public void onClick(View arg0) {
                            doRotation(editimage[0]);
                        }

                    });

                    close1 =(ImageView)findViewById(R.id.close1);
                    close1.setImageResource(R.drawable.close);
                    LayoutParams  cllp = new LayoutParams(90,90);
                    cllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);cllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    cllp.setMargins(0,(int)(sp.getInt("deviceWidth", 0)*1.23127*0.0245),(int)(sp.getInt("deviceWidth", 0)*0.0455),0);
                    close1.setLayoutParams(cllp);
                    close1.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View arg0) {
                            cancelImageSelection(editimage[0]);
                        }
                    });

                    lp = new LayoutParams(sp.getInt("deviceWidth", 0), sp.getInt("deviceWidth", 0));
                    lp.setMargins((int)(sp.getInt("deviceWidth", 0)*0.0455), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.355), (int)(sp.getInt("deviceWidth", 0)*0.0455), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.11));
                    lp.addRule(ALIGN_PARENT_TOP);
                    findViewById(R.id.linearLayout1).setLayoutParams(lp);

                    editimage[1] = (ImageView) findViewById(imageres[1]);
                    editimage[1].setClickable(true);
                    editimage[1].setScaleType(ImageView.ScaleType.MATRIX);
                    editimage[1].setOnTouchListener(imagedrandzom);
                    editimage[1].setTag("image" + (NO + 1));
                    editimage[1].setOnDragListener(ondd);
                    editimage[1].setBackgroundColor(Color.GRAY);
                    editimage[1].setId(1);
                    density[1] = editimage[1].getResources().getDisplayMetrics().density;

                    rotate2 = (ImageView)findViewById(R.id.rotate2);
                    rotate2.setImageResource(R.drawable.rotate);
                    LayoutParams  rllp2 = new LayoutParams(90,90);
                    rllp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);rllp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rllp2.setMargins(0,0,(int)(sp.getInt("deviceWidth", 0)*0.0455),(int)(sp.getInt("deviceWidth", 0)*1.23127*0.11));
                    rotate2.setLayoutParams(rllp2);
                    rotate2.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View arg0) {
                            doRotation(editimage[1]);
                        }

                    });

                    close2 =(ImageView)findViewById(R.id.close2);
                    close2.setImageResource(R.drawable.close);
                    LayoutParams  cllp2 = new LayoutParams(90,90);
                    cllp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);cllp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    cllp2.setMargins(0,(int)(sp.getInt("deviceWidth", 0)*1.23127*0.355),(int)(sp.getInt("deviceWidth", 0)*0.0455),0);
                    close2.setLayoutParams(cllp2);
                    close2.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View arg0) {
                            cancelImageSelection(editimage[1]);
                        }
                    });

                }catch(Exception e){
                    e.printStackTrace();
                }Act_cover.imgVList.add(NO,editimage[1]);
                Act_cover.imgVList.add(NO,editimage[0]);
                Act_cover.editimage0 = editimage[0];
                Act_cover.editimage1 = editimage[1];
            }

        }else{
            // Same layouts for the other book size, with side margins of 0.075 of the device width
            // and different vertical fractions.
            if(type==1){
                //1張方形
                try{
                    LayoutParams  lp = new LayoutParams(sp.getInt("deviceWidth", 0), sp.getInt("deviceWidth", 0));
                    lp.setMargins((int)(sp.getInt("deviceWidth", 0)*0.075), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.05), (int)(sp.getInt("deviceWidth", 0)*0.075), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.085));
                    findViewById(R.id.linearLayout0).setLayoutParams(lp);

                    editimage[0] = (ImageView) findViewById(imageres[0]);
                    editimage[0].setClickable(true);
                    editimage[0].setScaleType(ImageView.ScaleType.MATRIX);
                    editimage[0].setOnTouchListener(imagedrandzom);
                    editimage[0].setTag("image" + NO);
                    editimage[0].setOnDragListener(ondd);
                    editimage[0].setBackgroundColor(Color.GRAY);
                    editimage[0].setId(0);
                    density[0] = editimage[0].getResources().getDisplayMetrics().density;

                    rotate1 = (ImageView)findViewById(R.id.rotate1);
                    rotate1.setImageResource(R.drawable.rotate);
                    LayoutParams  rllp = new LayoutParams(90,90);
                    rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rllp.setMargins(0,0,(int)(sp.getInt("deviceWidth", 0)*0.075),(int)(sp.getInt("deviceWidth", 0)*1.23127*0.085));
                    rotate1.setLayoutParams(rllp);
                    rotate1.setOnClickListener(new OnClickListener(){

                        @Override
                        public void onClick(View arg0) {
                            doRotation(editimage[0]);
                        }

                    });

                    close1 =(ImageView)findViewById(R.id.close1);
                    close1.setImageResource(R.drawable.close);
                    LayoutParams  cllp = new LayoutParams(90,90);
                    cllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);cllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    cllp.setMargins(0,(int)(sp.getInt("deviceWidth", 0)*1.23127*0.05),(int)(sp.getInt("deviceWidth", 0)*0.075),0);
                    close1.setLayoutParams(cllp);
                    close1.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View arg0) {
                            cancelImageSelection(editimage[0]);
                        }
                    });
                }catch(Exception e){
                    e.printStackTrace();
                }
                Act_cover.imgVList.add(NO,editimage[0]);
                Act_cover.editimage0 = editimage[0];
            }else{
                //2張方形
                try{
                    LayoutParams  lp = new LayoutParams(sp.getInt("deviceWidth", 0), sp.getInt("deviceWidth", 0));
                    lp.setMargins((int)(sp.getInt("deviceWidth", 0)*0.075), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.05), (int)(sp.getInt("deviceWidth", 0)*0.075), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.419));
                    lp.addRule(ALIGN_PARENT_BOTTOM);
                    findViewById(R.id.linearLayout0).setLayoutParams(lp);

                    editimage[0] = (ImageView) findViewById(imageres[0]);
                    editimage[0].setClickable(true);
                    editimage[0].setScaleType(ImageView.ScaleType.MATRIX);
                    editimage[0].setOnTouchListener(imagedrandzom);
                    editimage[0].setTag("image" + NO);
                    editimage[0].setOnDragListener(ondd);
                    editimage[0].setBackgroundColor(Color.GRAY);
                    editimage[0].setId(0);
                    density[0] = editimage[0].getResources().getDisplayMetrics().density;

                    rotate1 = (ImageView)findViewById(R.id.rotate1);
                    rotate1.setImageResource(R.drawable.rotate);
                    LayoutParams  rllp = new LayoutParams(90,90);
                    rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rllp.setMargins(0,0,(int)(sp.getInt("deviceWidth", 0)*0.075),(int)(sp.getInt("deviceWidth", 0)*1.23127*0.419));
                    rotate1.setLayoutParams(rllp);
                    rotate1.setOnClickListener(new OnClickListener(){

                        @Override
                        public void onClick(View arg0) {
                            doRotation(editimage[0]);
                        }

                    });

                    close1 =(ImageView)findViewById(R.id.close1);
                    close1.setImageResource(R.drawable.close);
                    LayoutParams  cllp = new LayoutParams(90,90);
                    cllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);cllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    cllp.setMargins(0,(int)(sp.getInt("deviceWidth", 0)*1.23127*0.05),(int)(sp.getInt("deviceWidth", 0)*0.075),0);
                    close1.setLayoutParams(cllp);
                    close1.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View arg0) {
                            cancelImageSelection(editimage[0]);
                        }
                    });

                    lp = new LayoutParams(sp.getInt("deviceWidth", 0), sp.getInt("deviceWidth", 0));
                    lp.setMargins((int)(sp.getInt("deviceWidth", 0)*0.075), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.39), (int)(sp.getInt("deviceWidth", 0)*0.075), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.085));
                    lp.addRule(ALIGN_PARENT_TOP);
                    findViewById(R.id.linearLayout1).setLayoutParams(lp);

                    editimage[1] = (ImageView) findViewById(imageres[1]);
                    editimage[1].setClickable(true);
                    editimage[1].setScaleType(ImageView.ScaleType.MATRIX);
                    editimage[1].setOnTouchListener(imagedrandzom);
                    editimage[1].setTag("image" + (NO + 1));
                    editimage[1].setOnDragListener(ondd);
                    editimage[1].setBackgroundColor(Color.GRAY);
                    editimage[1].setId(1);
                    density[1] = editimage[1].getResources().getDisplayMetrics().density;

                    rotate2 = (ImageView)findViewById(R.id.rotate2);
                    rotate2.setImageResource(R.drawable.rotate);
                    LayoutParams  rllp2 = new LayoutParams(90,90);
                    rllp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);rllp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rllp2.setMargins(0,0,(int)(sp.getInt("deviceWidth", 0)*0.075),(int)(sp.getInt("deviceWidth", 0)*1.23127*0.085));
                    rotate2.setLayoutParams(rllp2);
                    rotate2.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View arg0) {
                            doRotation(editimage[1]);
                        }

                    });

                    close2 =(ImageView)findViewById(R.id.close2);
                    close2.setImageResource(R.drawable.close);
                    LayoutParams  cllp2 = new LayoutParams(90,90);
                    cllp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);cllp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    cllp2.setMargins(0,(int)(sp.getInt("deviceWidth", 0)*1.23127*0.39),(int)(sp.getInt("deviceWidth", 0)*0.075),0);
                    close2.setLayoutParams(cllp2);
                    close2.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View arg0) {
                            cancelImageSelection(editimage[1]);
                        }
                    });

                }catch(Exception e){
                    e.printStackTrace();
                }
                // Same double insert: editimage[0] lands at NO and editimage[1] at NO+1.
                Act_cover.imgVList.add(NO,editimage[1]);
                Act_cover.imgVList.add(NO,editimage[0]);
                Act_cover.editimage0 = editimage[0];
                Act_cover.editimage1 = editimage[1];
            }
        }

        // The starting color is matched by exact value against the seven listed colors; any other
        // value falls through to the purple branch. Each branch also picks the bar image set for
        // the book size.
        if(color==Color.parseColor("#ffffff")){
            //白色
            try{
                root.setBackgroundColor(Color.parseColor("#ffffff"));
                if(sp.getString("photobookSize","").equals("130mm x 160mm")){
                    setFrameColor("#ffffff",R.drawable.bookpage_bar);
                }else{
                    setFrameColor("#ffffff",R.drawable.b_bookpage_bar);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }else if(color==Color.parseColor("#fbd6e6")){
            //粉紅
            try{
                root.setBackgroundColor(Color.parseColor("#fbd6e6"));
                if(sp.getString("photobookSize","").equals("130mm x 160mm")){
                    setFrameColor("#fbd6e6",R.drawable.bookpage_bar_pink);
                }else{
                    setFrameColor("#fbd6e6",R.drawable.b_bookpage_bar_pink);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }else if(color==Color.parseColor("#ffedc8")){
            //黃色
            try{
                root.setBackgroundColor(Color.parseColor("#ffedc8"));
                if(sp.getString("photobookSize","").equals("130mm x 160mm")){
                    setFrameColor("#ffedc8",R.drawable.bookpage_bar_yellow);
                }else{
                    setFrameColor("#ffedc8",R.drawable.b_bookpage_bar_yellow);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }else if(color==Color.parseColor("#fbd6c9")){
            //紅色
            try{
                root.setBackgroundColor(Color.parseColor("#fbd6c9"));
                if(sp.getString("photobookSize","").equals("130mm x 160mm")){
                    setFrameColor("#fbd6c9",R.drawable.bookpage_bar_red);
                }else{
                    setFrameColor("#fbd6c9",R.drawable.b_bookpage_bar_red);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }else if(color==Color.parseColor("#cffce8")){
            //綠
            try{
                root.setBackgroundColor(Color.parseColor("#cffce8"));
                if(sp.getString("photobookSize","").equals("130mm x 160mm")){
                    setFrameColor("#cffce8",R.drawable.bookpage_bar_green);
                }else{
                    setFrameColor("#cffce8",R.drawable.b_bookpage_bar_green);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }else if(color==Color.parseColor("#c6eeb0")){
            //綠2
            try{
                root.setBackgroundColor(Color.parseColor("#c6eeb0"));
                if(sp.getString("photobookSize","").equals("130mm x 160mm")){
                    setFrameColor("#c6eeb0",R.drawable.bookpage_bar_green2);
                }else{
                    setFrameColor("#c6eeb0",R.drawable.b_bookpage_bar_green2);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }else if(color==Color.parseColor("#baeffb")){
            //藍色
            try{
                root.setBackgroundColor(Color.parseColor("#baeffb"));
                if(sp.getString("photobookSize","").equals("130mm x 160mm")){
                    setFrameColor("#baeffb",R.drawable.bookpage_bar_blue);
                }else{
                    setFrameColor("#baeffb",R.drawable.b_bookpage_bar_blue);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            //紫色
            try{
                root.setBackgroundColor(Color.parseColor("#e2d4f7"));
                if(sp.getString("photobookSize","").equals("130mm x 160mm")){
                    setFrameColor("#e2d4f7",R.drawable.bookpage_bar_pupe);
                }else{
                    setFrameColor("#e2d4f7",R.drawable.b_bookpage_bar_pupe);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        // Wiring the color buttons and registering root and bar in Act_cover come last, after both
        // views have been found.
        setColorButton();
        setRoot(NO);
    }

    int getNumber(){
        return number;
    }

    /**
     * Each color button calls setFrameColor with the same color and bar image pair as the matching
     * starting branch, choosing the image set by book size at click time.
     */
    void setColorButton(){

        Button pup =(Button)findViewById(R.id.pup);
        pup.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v) {
                if(sp.getString("photobookSize","").equals("130mm x 160mm")){
                    setFrameColor("#e2d4f7",R.drawable.bookpage_bar_pupe);
                }else{
                    setFrameColor("#e2d4f7",R.drawable.b_bookpage_bar_pupe);
                }
            }
        });

        Button white =(Button)findViewById(R.id.white);
        white.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if(sp.getString("photobookSize","").equals("130mm x 160mm")){
                    setFrameColor("#ffffff",R.drawable.bookpage_bar);
                }else{
                    setFrameColor("#ffffff",R.drawable.b_bookpage_bar);
                }
            }
        });

        Button pink =(Button)findViewById(R.id.pink);
        pink.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v) {
                if(sp.getString("photobookSize","").equals("130mm x 160mm")){
                    setFrameColor("#fbd6e6",R.drawable.bookpage_bar_pink);
                }else{
                    setFrameColor("#fbd6e6",R.drawable.b_bookpage_bar_pink);
                }
            }
        });

        Button yellow =(Button)findViewById(R.id.yellow);
        yellow.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if(sp.getString("photobookSize","").equals("130mm x 160mm")){
                    setFrameColor("#ffedc8",R.drawable.bookpage_bar_yellow);
                }else{
                    setFrameColor("#ffedc8",R.drawable.b_bookpage_bar_yellow);
                }
            }
        });

        Button red =(Button)findViewById(R.id.red);
        red.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if(sp.getString("photobookSize","").equals("130mm x 160mm")){
                    setFrameColor("#fbd6c9",R.drawable.bookpage_bar_red);
                }else{
                    setFrameColor("#fbd6c9",R.drawable.b_bookpage_bar_red);
                }
            }
        });

        Button green1 =(Button)findViewById(R.id.green1);
        green1.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v) {
                if(sp.getString("photobookSize","").equals("130mm x 160mm")){
                    setFrameColor("#cffce8",R.drawable.bookpage_bar_green);
                }else{
                    setFrameColor("#cffce8",R.drawable.b_bookpage_bar_green);
                }
            }
        });

        Button green2 =(Button)findViewById(R.id.green2);
        green2.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if(sp.getString("photobookSize","").equals("130mm x 160mm")){
                    setFrameColor("#c6eeb0",R.drawable.bookpage_bar_green2);
                }else{
                    setFrameColor("#c6eeb0",R.drawable.b_bookpage_bar_green2);
                }
            }
        });

        Button blue =(Button)findViewById(R.id.blue);
        blue.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v) {
                if(sp.getString("photobookSize","").equals("130mm x 160mm")){
                    setFrameColor("#baeffb",R.drawable.bookpage_bar_blue);
                }else{
                    setFrameColor("#baeffb",R.drawable.b_bookpage_bar_blue);
                }
            }
        });
    }

    /**
     * Applies one color to root and bar, records it in the shared Act_cover.bgcolor, and sets the
     * bar image. If a later step throws, the earlier changes stay, since the catch only logs.
     */
    void setFrameColor(String colorCode,int FrameImgName){

        try{
            root.setBackgroundColor(Color.parseColor(colorCode));
            Act_cover.bgcolor = Color.parseColor(colorCode);
            bar.setBackgroundColor(Color.parseColor(colorCode));
            barimg.setBackgroundResource(FrameImgName);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    void setNumber(int number){
        this.number = number;
    }

    /**
     * Stores the page index, tags root with it, and publishes root into Act_cover.rootarray_left
     * at that index and bar as Act_cover.bookbar; the array must be long enough for the index, and
     * each new page replaces bookbar.
     */
    void setRoot(int number){
        this.number = number;

        root.setTag(getNumber());
        Act_cover.rootarray_left[number] = root;
        Act_cover.bookbar = bar;

    }

    /**
     * Rotates a slot's bitmap by 90 degrees off the UI thread and then refits it. A weak reference
     * lets the view be collected while the task runs; if it is gone, doInBackground returns null
     * and onPostExecute does nothing.
     */
    @SuppressWarnings("deprecation")
    class RotateTask extends AsyncTask<Void, Void, Bitmap>{

        private final WeakReference<ImageView> imgInputView;
        private Bitmap rotateBitmap;

        public RotateTask(ImageView imgInputView) {
            this.imgInputView = new WeakReference<ImageView>(imgInputView);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            ImageView imageview = imgInputView.get();
            if(imageview != null){
                // The drawable must be a BitmapDrawable, as setImageBitmap produces. createBitmap
                // with a 90 degree matrix swaps width and height, and the true flag filters the
                // result.
                Bitmap bitmap = ((BitmapDrawable)imageview.getDrawable()).getBitmap();
                int width = imageview.getDrawable().getIntrinsicWidth();
                int height = imageview.getDrawable().getIntrinsicHeight();
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                rotateBitmap = Bitmap.createBitmap(
                        bitmap, 0, 0, width, height, matrix, true);
            }
            return rotateBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            ImageView imageview = imgInputView.get();
            if (imageview != null) {
                imageview.setImageBitmap(result);
                // The rotated image has new proportions, so the fit and zoom limits are recomputed
                // for this slot through its id.
                setViewImage(imageview, imageview.getId());
            }
        }
    }

    /**
     * Fits the drawable to cover the view and sets the slot's zoom limits. The larger ratio wins,
     * leaving no gap; the image is centred horizontally and bottom-aligned. Example: view 1000 by
     * 1000, drawable 1280 by 960 gives ratios 0.78 and 1.04, scale 1.04, image 1333 by 1000, shift
     * x -167, y 0. The view must be laid out and hold a drawable.
     */
    void setViewImage(View v,int i){

        float v_width = ((ImageView)v).getWidth();
        float v_height = ((ImageView)v).getHeight();
        float d_width = ((ImageView)v).getDrawable().getIntrinsicWidth();
        float d_height = ((ImageView)v).getDrawable().getIntrinsicHeight();
        float scale = 0;
        // Zoom is capped at twice the density of slot i; the floor is the covering scale, so the
        // image can't shrink below the view.
        maxZoom[v.getId()] = 2*density[i];
        // When one side already matches exactly, the width ratio alone is used.
        if(d_width==v_width||d_height==v_height){
            minZoom[v.getId()] = v_width / d_width;
            scale = v_width / d_width;
        }
        else{
            minZoom[v.getId()] = Math.max(v_width / d_width, v_height / d_height);
            float scale_width = v_width / d_width;
            float scale_height = v_height / d_height;
            scale = Math.max(scale_width, scale_height);
        }

        float real_width = d_width * scale;
        float real_height = d_height * scale;
        // setScale replaces any earlier scale and translation on the view's matrix.
        Matrix mat = ((ImageView)v).getImageMatrix();
        mat.setScale(scale, scale, 0, 0);
        mat.postTranslate((v_width - real_width)/2, v_height - real_height);
        ((ImageView)v).setImageMatrix(mat);

    }
    /**
     * Keeps the panned image inside the view bounds, centring it when smaller than the view.
     */
    void adjustPan(View v){
        // Works on the shared matrix, so it acts on the last touched image; the drawn rect is
        // built from the x scale alone, taking x and y scale as equal with no rotation in the
        // matrix.
        matrix.getValues(matrixValues);
        float translateY = matrixValues[Matrix.MTRANS_Y];
        float translateX = matrixValues[Matrix.MTRANS_X];
        float border_up;
        float border_down;
        float border_left;
        float border_right;
        float heightDelta=0;
        float widthDelta=0;
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float height = ((ImageView)v).getDrawable().getIntrinsicHeight()*scaleX;
        float width = ((ImageView)v).getDrawable().getIntrinsicWidth()*scaleX;
        RectF DrawableRect = new RectF(translateX, translateY, translateX+width, translateY+height);
        // Each pair compares a view edge with the image edge. Top and bottom differences both
        // positive mean a gap at the bottom, and the smaller one moves the image down. Example
        // with the view from 0 to 1000 and the image from -300 to 900: differences 300 and 100, so
        // it moves down 100 and its bottom meets the view's.
        border_up = Math.min(v.getBottom() - DrawableRect.bottom, v.getTop() - DrawableRect.top);
        border_down = Math.max(v.getBottom() - DrawableRect.bottom, v.getTop() - DrawableRect.top);
        border_left = Math.min(v.getLeft() - DrawableRect.left, v.getRight() - DrawableRect.right);
        border_right = Math.max(v.getLeft() - DrawableRect.left, v.getRight() - DrawableRect.right);
        if(border_up>0)
            heightDelta += border_up;
        // Both differences negative mean a gap at the top; the one closer to zero moves it back.
        // Example: image from 100 to 1300 gives -100 and -300, so it moves up 100.
        if(border_down<0)
            heightDelta += border_down;
        if(border_left>0)
            widthDelta += border_left;
        if(border_right<0)
            widthDelta += border_right;

    /* width<viewwidth or height<viewheight，要中心 */
        if(width<v.getWidth()){
            // The centring offset replaces any edge correction for that axis and is measured from
            // the current translation.
            widthDelta = (v.getWidth()-width)/2 - translateX;
        }
        if(height<v.getHeight()){
            heightDelta = (v.getHeight()-height)/2 - translateY;
        }
        // Only the shared matrix changes; the touch handler writes it back to the view.
        matrix.postTranslate(widthDelta, heightDelta);
    }

    /**
     * Clears the slot's image; afterwards doRotation and the touch handler skip the view because
     * its drawable is null.
     */
    void cancelImageSelection(ImageView v){
        v.setImageBitmap(null);
        v.setImageDrawable(null);
        v.invalidate();
    }

    /**
     * Starts rotation only for a slot that holds a drawable; each tap launches a new task.
     */
    void doRotation(ImageView v){
        if(v.getDrawable()!=null){
            RotateTask rt = new RotateTask(v);
            rt.execute();
        }
    }

    /**
     * Pan and pinch-zoom handler for the image slots. It works on the shared matrix and mode
     * fields, so it handles one gesture at a time across all slots, and it returns true for every
     * event, including on empty slots, so the view keeps receiving the gesture.
     */
    OnTouchListener imagedrandzom = new OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            ImageView view = (ImageView) v;

            if(view.getDrawable()!=null){


                // Loads the touched view's current matrix; the changes are written back with
                // setImageMatrix below.
                matrix = view.getImageMatrix();
                // Masking drops the pointer index bits so second-finger down and up events match
                // their cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        doActionDown(event);
                        break;
                    // Any finger lifting ends the gesture: after a pinch, the remaining finger
                    // does nothing until it is put down again.
                    case MotionEvent.ACTION_UP:	case MotionEvent.ACTION_POINTER_UP:
                        doPointerUp();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(mode == DRAG)
                            doDrag(v,event);
                        else if(mode == ZOOM)
                            doZoom(v,event);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        doPointerDown(event);
                        break;
                }

                view.setImageMatrix(matrix);
                view.invalidate();

            }
            return true;
        }

        // Hides or shows the color bar and the corner buttons. In the one-image layout rotate2 and
        // close2 are never looked up, so their calls throw and the catch stops there; the first
        // three views come first so they are still updated.
        private void setElementVisible(int visibility) {

            try{

                colorbar.setVisibility(visibility);
                rotate1.setVisibility(visibility);
                close1.setVisibility(visibility);
                rotate2.setVisibility(visibility);
                close2.setVisibility(visibility);

            }catch(Exception e){
            }
        }

        // Raw screen coordinates feed the drag deltas, and the color bar and corner buttons stay
        // hidden until a finger lifts.
        private void doActionDown(MotionEvent event){

            lastX = (int) event.getRawX();
            lastY = (int) event.getRawY();
            setElementVisible(View.GONE);
            start.set(event.getX(), event.getY());
            mode = DRAG;
            lastEvent = null;

        }

        private void doPointerUp(){
            mode = NONE;
            lastEvent = null;
            setElementVisible(View.VISIBLE);

        }

        // Moves by the raw delta since the last event, then clamps to the view; a finger going
        // from x 500 to 520 moves the image 20 pixels right before adjustPan runs.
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

        // Switches to zoom only if the two fingers are more than 10 pixels apart, and fixes the
        // zoom centre at their midpoint for the rest of the pinch.
        private void doPointerDown(MotionEvent event){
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

        }

        private void doZoom(View v, MotionEvent event){

            float newDist = spacing(event);
            if (newDist > 10f) {
                // The pinch ratio is measured against the distance of the previous move event,
                // stored right after it, so each move scales only by the fingers' new spread.
                float scale = newDist / oldDist;
                oldDist = newDist;
                matrix.getValues(matrixValues);
                float scaleX = matrixValues[Matrix.MSCALE_X];
                // Clamping example: at scale 1.5 with a ratio of 1.5 and maxZoom 2, the product
                // 2.25 exceeds the cap, so the ratio becomes 2/1.5, about 1.33, landing exactly on
                // 2.
                if(scaleX * scale > maxZoom[v.getId()])
                    scale = maxZoom[v.getId()] / scaleX;
                else if(scaleX * scale < minZoom[v.getId()])
                    scale = minZoom[v.getId()] / scaleX;

                // Scales about the midpoint fixed when the second finger went down, then clamps
                // the pan so no gap opens.
                matrix.postScale(scale, scale, mid.x, mid.y);
                adjustPan(v);
            }

        }
    };

    /**
     * Handles drops of selected pictures onto an image slot. It returns true for every event,
     * which lets the view go on to receive ACTION_DROP; all other actions do nothing.
     */
    OnDragListener ondd = new OnDragListener() {
        @Override
        public boolean onDrag(View view, DragEvent event) {
            try{
                final int action = event.getAction();
                switch (action){
                    case DragEvent.ACTION_DROP:
                        // getLocalState returns the object supplied when the drag began; here it
                        // is taken to be the source view.
                        final View drag_view = (View) event.getLocalState();
                        // The dragged source view's tag must be an Integer index into
                        // savedselectedItems. Any other tag type throws, and the catch below
                        // ignores the drop.
                        // The decode is bounded to 1280x1280, and the bitmap is then read back
                        // from the memory cache so that the cached instance is the one displayed.
                        bmImg = ImageOrientator.getBitmap(Act_cover.savedselectedItems.get((Integer) drag_view.getTag()), 1280, 1280, 1);
                        ImageOrientator.addBitmapToMemoryCache(Act_cover.savedselectedItems.get((Integer) drag_view.getTag()), bmImg);
                        ( (ImageView) view ).setImageBitmap(ImageOrientator.getBitmapFromMemCache(Act_cover.savedselectedItems.get((Integer) drag_view.getTag())));
                        // The slot's tag becomes the chosen item, replacing the starting label,
                        // and the fit and zoom limits are recomputed.
                        view.setTag(Act_cover.savedselectedItems.get( ((Integer) drag_view.getTag()).intValue() ));
                        setViewImage(view, view.getId());
                        // Marks the source index as used in Act_cover.sba.
                        Act_cover.sba.put((Integer) drag_view.getTag(), true);
                        (( ImageView ) view) .setOnTouchListener(imagedrandzom);
                        ( (ImageView) view ).invalidate();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }
    };

    /**
     * start records the first touch point; mid is the zoom centre set when the second finger goes
     * down.
     */
    PointF start = new PointF();
    PointF mid = new PointF();

    /**
     * Midpoint of pointers 0 and 1; the event must carry at least two pointers.
     */
    void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Distance between pointers 0 and 1; fingers at (0,0) and (30,40) give 50.
     */
    float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }
}
