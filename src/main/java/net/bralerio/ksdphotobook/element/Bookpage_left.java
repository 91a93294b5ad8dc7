/*
 * Builds one editable left-hand photo-book page as a RelativeLayout. The constructor inflates the
 * page and sizes the page, captions and photo frames as fractions of the stored screen width. It
 * then picks a frame arrangement from selectedItemsType (types 0 and 1 give one frame, types 2, 3
 * and 4 give that many) for either of two book sizes, and gives every frame rotate, remove and
 * locate icons, a pinch-and-drag touch listener and a drop listener. Photos arrive by
 * drag-and-drop, by autofillin or by rotation, and each of those paths ends in setViewImage, which
 * sets the cover scale and the zoom limits. The page publishes its views to static lists and
 * arrays in Act_edit and to the caller's caption arrays. Gesture state (matrix, mode, last
 * position, pinch distance) lives in single fields shared by all frames on the page.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.activity.Act_edit;

import tools.GeoDegree;
import tools.ImageOrientator;

public class Bookpage_left extends RelativeLayout {
	/**
	 * Fills the page's frames from the saved selection, one frame per pagemode step: pagemode 1
	 * fills frame 0, pagemode 2 fills frames 0 and 1, and so on up to 4. Frame k uses list index
	 * number + k + numberlin, so number 2, numberlin 10 and pagemode 3 load indices 12, 13 and 14.
	 * The bitmap for each index is decoded off the main thread by an editimageTask. Every
	 * exception is caught around the whole body, so a slot that throws also skips the slots after
	 * it.
	 */
	public void autofillin() {
		try {
			if (sp.getInt("pagemode", 0) >= 1) {
				int num = number + numberlin;
				editimage[0].setImageMatrix(null);
				// The path is copied into picviewarray first because editimageTask later tags the
				// view with picviewarray.get(num), so the task's path and the view's tag agree.
				Act_edit.picviewarray.set(num,
						Act_edit.savedselectedItems.get(num));
				String imgPath = Act_edit.picviewarray.get(num);

				editimageTask task = new editimageTask(num, editimage[0]);
				task.execute(imgPath);

			}
			if (sp.getInt("pagemode", 0) >= 2) {
				int num = number + 1 + numberlin;
				editimage[1].setImageMatrix(null);
				Act_edit.picviewarray.set(num,
						Act_edit.savedselectedItems.get(num));
				String imgPath = Act_edit.picviewarray.get(num);
				editimageTask task = new editimageTask(num, editimage[1]);
				task.execute(imgPath);

			}
			if (sp.getInt("pagemode", 0) >= 3) {
				int num = number + 2 + numberlin;
				editimage[2].setImageMatrix(null);
				Act_edit.picviewarray.set(num,
						Act_edit.savedselectedItems.get(num));
				String imgPath = Act_edit.picviewarray.get(num);
				editimageTask task = new editimageTask(num, editimage[2]);
				task.execute(imgPath);

			}
			if (sp.getInt("pagemode", 0) >= 4) {
				int num = number + 3 + numberlin;
				editimage[3].setImageMatrix(null);
				Act_edit.picviewarray.set(num,
						Act_edit.savedselectedItems.get(num));
				String imgPath = Act_edit.picviewarray.get(num);
				editimageTask task = new editimageTask(num, editimage[3]);
				task.execute(imgPath);

			}

		} catch (Exception ex) {

		}
	}

	/**
	 * Last bitmap decoded by the drop listener; it is written only there and handed straight to
	 * the memory cache.
	 */
	Bitmap bmImg = null;
	RelativeLayout bar;
	/**
	 * Empties one frame by clearing its bitmap, drawable and tag. The tag holds the photo's path,
	 * set by editimageTask and by the drop listener, and setGPS reads it, so clearing it stops a
	 * later locate tap from reading the removed photo's path. Errors are printed and otherwise
	 * ignored.
	 */
	private void cancelImageSelection(ImageView v) {
		try{
			
		
		v.setImageBitmap(null);
		v.setImageDrawable(null);
		v.setTag(null);

		// 更新 ImageView 畫面
		v.invalidate();
//		图片池
		Act_edit.updatePhotopool();
		}catch(Exception ex){ex.printStackTrace();}
	}
	/**
	 * Stores in point the midpoint of the first two pointers, the pivot used for pinch zoom;
	 * pointers at (100, 200) and (300, 400) give (200, 300). The event must carry at least two
	 * pointers.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Distance in pixels between the first two pointers; for pointers at (100, 200) and (300, 400)
	 * it is the square root of 200² + 200², about 282.8.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Builds the whole page. number indexes this page in selectedItemsType, pagetext and
	 * pagetext2; where is the position in Act_edit.imgVList at which this page's photo views are
	 * inserted; bgcolor picks the page colour; isfill 1 runs autofillin once the frames exist.
	 * Every size is derived from the stored deviceWidth, with 1.23127 as the page height per unit
	 * of width.
	 */
	public Bookpage_left(final Context context, int number,
			MyViewPager flipView, SharedPreferences sp,
			TextView[] pagetext, TextView[] pagetext2,
			ArrayList<Integer> selectedItemsType, int numberlin, int bgcolor,
			int isfill, int where) {
		super(context);
		// Inflation has to come first: every findViewById call below searches the inflated
		// bookpage layout.
		inflate(context, R.layout.bookpage, this);
		this.flipView = flipView;

		this.sp = sp;
		this.numberlin = numberlin;
		this.number = number;
		this.bgcolor = bgcolor;

		this.selectedItemsType = selectedItemsType;
		this.pagetext2 = pagetext2;
		root = (RelativeLayout) findViewById(R.id.root);

		ground = (RelativeLayout) findViewById(R.id.ground);
		// The page area is 90% of the stored width wide and 1.23127 times that tall, so a width of
		// 1080 gives 972 by 1196 pixels after the int casts. A missing deviceWidth reads as 0 and
		// collapses every size in this constructor to zero.
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				 (int) (sp.getInt("deviceWidth", 0) * 0.9), (int) (sp.getInt("deviceWidth", 0) * 0.9 * 1.23127));
		rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Screens at least 1920 pixels tall also pin the area to the parent's bottom edge.
		if(sp.getInt("deviceHeight", 0)>=1920){
			rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		ground.setLayoutParams(rl);

		colorbar = (LinearLayout) findViewById(R.id.colorbar);
		colorbar.setVisibility(View.GONE);

		// text1 is the left-aligned bottom caption; tapping it opens the edit box.
		text1 = (AutoResizeTextView) findViewById(R.id.textView1);
		text1.setTextColor(Color.parseColor("#565759"));
		text1.setGravity(Gravity.LEFT);

		{if(sp.getString("photobookSize","").equals("130mm x 160mm")){
			RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(
					(int) (sp.getInt("deviceWidth", 0) * 0.4), (int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.035));
			rl1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rl1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rl1.setMargins((int) (sp.getInt("deviceWidth", 0) * 0.065), 0,
					(int) (sp.getInt("deviceWidth", 0) * 0.022), (int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.03));
			text1.setLayoutParams(rl1);
		
	}else{
		
			{
			
		
			RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(
					(int) (sp.getInt("deviceWidth", 0) * 0.35), (int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.035));
			rl1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rl1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rl1.setMargins((int) (sp.getInt("deviceWidth", 0) * 0.08), 0,
					(int) (sp.getInt("deviceWidth", 0) * 0.08),(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.04));
			text1.setLayoutParams(rl1);
			}}}
		text1.setTypeface(text1.getTypeface(), Typeface.BOLD);
		text1.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		// A tap swaps the hint for the edit box and its submit button. The focus request sits in
		// finally, so it runs even if a visibility change throws.
		text1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					submit.setVisibility(View.VISIBLE);
					editText1.setVisibility(View.VISIBLE);
					textViewHint.setVisibility(View.GONE);
				} catch (Exception ex) {
				} finally {
					editText1.requestFocus();

				}
			}
		});
		// A lone carriage return is the empty-caption value: setGPS tests text2 for exactly this
		// string, and text1 keeps it unless a saved caption replaces it below.
		text1.setText("\r");

		// text2 is the right-aligned location caption that setGPS fills.
		text2 = (AutoResizeTextView) findViewById(R.id.textView2);
		text2.setTextColor(Color.parseColor("#565759"));
		text2.setGravity(Gravity.RIGHT);

		{if(sp.getString("photobookSize","").equals("130mm x 160mm")){
			RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(
					(int) (sp.getInt("deviceWidth", 0) * 0.35), (int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.035));
			rl2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rl2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rl2.setMargins((int) (sp.getInt("deviceWidth", 0) * 0.065), 0,
					(int) (sp.getInt("deviceWidth", 0) * 0.022), (int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.03));
			text2.setLayoutParams(rl2);
		}else{
			RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(
					(int) (sp.getInt("deviceWidth", 0) * 0.3), (int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.035));
			rl2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rl2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rl2.setMargins((int) (sp.getInt("deviceWidth", 0) * 0.08), 0,
					(int) (sp.getInt("deviceWidth", 0) * 0.08), (int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.04));
			text2.setLayoutParams(rl2);
		}}
		text2.setTypeface(text2.getTypeface(), Typeface.BOLD);
		text2.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		// Starting from "\r" makes the first locate tap look up an address rather than clear the
		// caption.
		text2.setText("\r");

		textViewHint = (AutoResizeTextView) findViewById(R.id.textViewHint);
		textViewHint.setTextColor(Color.parseColor("#565759"));
		textViewHint.setGravity(Gravity.LEFT);

		// The hint spans the parent's width. Its left margin is the caption margin plus 0.051 of
		// the width, so a width of 1080 on the small size gives (int)(70.2 + 55.08) = 125, and the
		// bottom margin is 73 on both sizes.
		RelativeLayout.LayoutParams rl1_1 = new RelativeLayout.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT, (int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.035));
		rl1_1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl1_1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		if(sp.getString("photobookSize","").equals("130mm x 160mm")){
		rl1_1.setMargins((int) (sp.getInt("deviceWidth", 0) * 0.065 + sp.getInt("deviceWidth", 0) * 0.051), 0,
				(int) (sp.getInt("deviceWidth", 0) * 0.022), (int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.055));
		}else{
			rl1_1.setMargins((int) (sp.getInt("deviceWidth", 0) * 0.08 + sp.getInt("deviceWidth", 0) * 0.051), 0,
					(int) (sp.getInt("deviceWidth", 0) * 0.08), (int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.055));
		}
		textViewHint.setLayoutParams(rl1_1);
		textViewHint.setTypeface(textViewHint.getTypeface(), Typeface.BOLD);
		textViewHint.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		// A saved caption that differs from the clickheretext prompt is real text and goes into
		// text1; otherwise the prompt is shown in the hint and text1 stays "\r".
		if (!pagetext[number].getText().toString()
				.equals(Act_edit.getActivity.getString(R.string.clickheretext))) {
			text1.setText(pagetext[number].getText().toString());

		} else {

			textViewHint.setText(pagetext[number].getText().toString());
		}
		// Same behaviour as the caption's tap listener, so either view opens the edit box.
		textViewHint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					submit.setVisibility(View.VISIBLE);
					editText1.setVisibility(View.VISIBLE);
					textViewHint.setVisibility(View.GONE);
				} catch (Exception ex) {
				} finally {
					editText1.requestFocus();

				}
			}
		});
		editText1 = (EditText) findViewById(R.id.editText1);
		// Single-line input keeps the caption on one row, matching the one-line caption view it
		// feeds.
		editText1.setSingleLine(true);
		editText1.setTextColor(Color.parseColor("#565759"));

		// Keeps the caption at 20 characters or fewer and copies every change into text1 and into
		// the caller's pagetext array.
		editText1.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			private int selectionStart;

			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// temp is the full current text; afterTextChanged reads its length to apply the
				// limit.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = editText1.getSelectionStart();
				selectionEnd = editText1.getSelectionEnd();

				// Over the limit, the character before the cursor is removed: typing a 21st
				// character at the end gives selectionStart 21, delete(20, 21) brings the text
				// back to 20 characters, and the cursor is placed at min(21, 20) = 20. Calling
				// setText here runs this watcher again on the shortened text.
				if (temp.length() > 20) {
					Toast.makeText(
							context,
							Act_edit.getActivity
									.getString(R.string.toast_wordlimit),
							Toast.LENGTH_SHORT).show();
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					String text = s.toString();
					editText1.setText(text);
					editText1.setSelection(Math.min(tempSelection, text.length()));
				}
				// Runs on every change, so text1 always shows the edit box's text and
				// pagetext[number] refers to this page's caption view.
				text1.setText(temp.toString());
				pagetext[number] = text1;

			}
		});
		submit = (Button) findViewById(R.id.submit);
		// The watcher has already copied the text into text1, so submit only hides the editor; the
		// hint stays hidden.
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				editText1.setVisibility(View.GONE);
				submit.setVisibility(View.GONE);
			}
		});
		// Hands the caller's pagetext2 array this page's location caption view so the caller can
		// read it later.
		pagetext2[number] = text2;

		// The root is the full stored width wide and 1.23127 times that tall, with margins of
		// 0.051 of the width on the left and 0.022 of the page height at top and bottom: a width
		// of 1080 gives 1080 by 1329 with margins of 55 and 29.
		RelativeLayout.LayoutParams rll2 = new RelativeLayout.LayoutParams(
				sp.getInt("deviceWidth", 0),
				(int)(sp.getInt("deviceWidth", 0)*1.23127));
		rll2.setMargins((int)(sp.getInt("deviceWidth", 0)*0.051),
				(int)(sp.getInt("deviceWidth", 0)*1.23127*0.022),
				0,
				(int)(sp.getInt("deviceWidth", 0)*1.23127*0.022));
		
		 
		root.setBackgroundColor(Color.parseColor("#ffffff"));
		root.setLayoutParams(rll2);
		// Screens at least 1920 pixels tall keep all three captions between the sizes 29 and 31.
		if(sp.getInt("deviceHeight", 0)>=1920){
			text1.setMinTextSize(29f);
			text2.setMinTextSize(29f);
			textViewHint.setMinTextSize(29f);
			text1.setMaxTextSize(31f);
			text2.setMaxTextSize(31f);
			textViewHint.setMaxTextSize(31f);
		}

		// The icon views for all four frames are looked up even when the layout uses fewer frames,
		// because setElementVisible toggles all of them.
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
		// The whole layout choice sits in one try, so an exception that escapes a case's own
		// catch, such as from an imgVList insert, ends the switch but still lets the colour,
		// setRoot and fill steps run.
		try {
			// Two tables of fractions follow, one for the 130mm x 160mm size and one for every
			// other size. In both, selectedItemsType.get(number) picks how many frames are set up,
			// and the editimage entries of frames that are not set up stay null.
			if(sp.getString("photobookSize","").equals("130mm x 160mm")){
			RelativeLayout.LayoutParams rlp;
			switch (selectedItemsType.get(number)) {
			case 0:
			// Types 0 and 1 share one full-size frame: a square as wide as the stored width, with
			// margins taken from the width at the sides and from the page height at top and
			// bottom.
			case 1: {
				try {
					rlp=new RelativeLayout.LayoutParams(
							sp.getInt("deviceWidth", 0),
							sp.getInt("deviceWidth", 0));
					// For a width of 1080 these come to 70 left, 29 top, 23 right and 86 bottom.
					rlp.setMargins( 
									(int)(sp.getInt("deviceWidth", 0)*0.065),
									(int)(sp.getInt("deviceWidth", 0)*1.23127*0.022),
									(int)(sp.getInt("deviceWidth", 0)*0.022),
									(int)(sp.getInt("deviceWidth", 0)*1.23127*0.065));
					findViewById(R.id.linearLayout0).setLayoutParams(rlp);
					// Every frame is wired the same way: matrix scaling so setViewImage and the
					// gestures control placement, the shared touch and drop listeners, a grey fill
					// while empty, and the view id set to the slot index. That id later serves as
					// the slot in setViewImage and as the index into minZoom and maxZoom, so it
					// has to stay between 0 and 3.
					editimage[0] = (ImageView) findViewById(imageres[0]);
					editimage[0].setClickable(true);
					editimage[0].setScaleType(ScaleType.MATRIX);
					editimage[0]
							.setOnTouchListener(imagedrandzom);
					editimage[0].setOnDragListener(ondd);
					editimage[0].setBackgroundColor(Color.GRAY);
					editimage[0].setId(0);
					// Display density per slot; setViewImage sets the largest zoom to twice this
					// value, for example 2 × 2.625 = 5.25.
					density[0] = editimage[0].getResources()
							.getDisplayMetrics().density;

					// The locate icon is placed ABOVE the view with this id. In every case the
					// rotate ids (1 here, 2 and 3, 4 to 6, 7 to 10) differ from the photo ids 0 to
					// n-1 used in the same layout, so the rule finds the rotate icon and not a
					// photo.
					rotate1.setId(1);
					rotate1.setImageResource(R.drawable.rotate);
					// Icons are a fixed 90 by 90 pixels and do not scale with the width; the
					// rotate icon is aligned to the parent's right and bottom with a bottom margin
					// of 0.09 of the page height.
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.022), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.09));
					rotate1.setLayoutParams(rlp);
					// doRotation skips frames without a drawable, so a tap on an empty frame's
					// icon does nothing.
					rotate1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							doRotation(editimage[0]);
						}
					});
					close1.setImageResource(R.drawable.close);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					// The close icon's top margin is twice the 0.022 fraction, 58 pixels for a
					// width of 1080.
					rlp.setMargins(0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.022)*2, (int)(sp.getInt("deviceWidth", 0)*0.022), 0);					close1.setLayoutParams(rlp);
					close1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							cancelImageSelection(editimage[0]);
						}
					});
					locat1.setImageResource(R.drawable.locate);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					// ABOVE takes the rotate icon's id set just before, so this rule depends on
					// rotate1.setId(1) running first.
					rlp.addRule(RelativeLayout.ABOVE, 1);
					rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.022), 0);					locat1.setLayoutParams(rlp);
					locat1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// setGPS takes a 1-based frame number and reads editimage[num - 1].
							setGPS(1);
						}
					});

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Registers this page's single photo view in Act_edit.imgVList at index where.
				Act_edit.imgVList.add(where, editimage[0]);

				break;
			}
			// Two frames stacked: frame 0 ends 0.46 of the page height above the bottom and frame
			// 1 starts 0.415 of the page height from the top, so a width of 1080 gives frame 0 a
			// bottom margin of 611 and frame 1 a top margin of 551.
			case 2: {
				try {
					rlp=new RelativeLayout.LayoutParams(
							sp.getInt("deviceWidth", 0),
							sp.getInt("deviceWidth", 0));
					rlp.setMargins( 
									(int)(sp.getInt("deviceWidth", 0)*0.065),
									(int)(sp.getInt("deviceWidth", 0)*1.23127*0.022),
									(int)(sp.getInt("deviceWidth", 0)*0.022),
									(int)(sp.getInt("deviceWidth", 0)*1.23127*0.46));
					findViewById(R.id.linearLayout0).setLayoutParams(rlp);
					editimage[0] = (ImageView) findViewById(imageres[0]);
					editimage[0].setClickable(true);
					editimage[0].setScaleType(ImageView.ScaleType.MATRIX);

					editimage[0]
							.setOnTouchListener(imagedrandzom);
					editimage[0].setOnDragListener(ondd);
					editimage[0].setBackgroundColor(Color.GRAY);
					editimage[0].setId(0);
					density[0] = editimage[0].getResources()
							.getDisplayMetrics().density;

					rotate1.setId(2);
					rotate1.setImageResource(R.drawable.rotate);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					// The first frame's rotate icon is raised to 0.485 of the page height from the
					// bottom, 644 pixels for a width of 1080, so it follows the upper frame.
					rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.022), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.485));
					rotate1.setLayoutParams(rlp);
					rotate1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							doRotation(editimage[0]);
						}
					});
					close1.setImageResource(R.drawable.close);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					rlp.setMargins(0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.022)*2, (int)(sp.getInt("deviceWidth", 0)*0.022), 0);					close1.setLayoutParams(rlp);
					close1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							cancelImageSelection(editimage[0]);
						}
					});
					locat1.setImageResource(R.drawable.locate);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ABOVE, 2);
					rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.022), 0);					locat1.setLayoutParams(rlp);
					locat1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							setGPS(1);
						}
					});
					rlp=new RelativeLayout.LayoutParams(
							sp.getInt("deviceWidth", 0),
							sp.getInt("deviceWidth", 0));
					rlp.setMargins( 
									(int)(sp.getInt("deviceWidth", 0)*0.065),
									(int)(sp.getInt("deviceWidth", 0)*1.23127*0.415),
									(int)(sp.getInt("deviceWidth", 0)*0.022),
									(int)(sp.getInt("deviceWidth", 0)*1.23127*0.065));
					
					findViewById(R.id.linearLayout1).setLayoutParams(rlp);
					editimage[1] = (ImageView) findViewById(imageres[1]);
					editimage[1].setClickable(true);
					editimage[1].setScaleType(ImageView.ScaleType.MATRIX);
					editimage[1]
							.setOnTouchListener(imagedrandzom);
					editimage[1].setOnDragListener(ondd);
					editimage[1].setBackgroundColor(Color.GRAY);
					editimage[1].setId(1);
					density[1] = editimage[1].getResources()
							.getDisplayMetrics().density;

					rotate2.setId(3);
					rotate2.setImageResource(R.drawable.rotate);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.022), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.09));

					rotate2.setLayoutParams(rlp);
					rotate2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							doRotation(editimage[1]);
						}
					});
					close2.setImageResource(R.drawable.close);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					// The second frame's close icon starts 0.435 of the page height from the top,
					// 578 pixels for a width of 1080.
					rlp.setMargins(0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.435), (int)(sp.getInt("deviceWidth", 0)*0.022), 0);

					close2.setLayoutParams(rlp);
					close2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							cancelImageSelection(editimage[1]);
						}
					});					locat2.setImageResource(R.drawable.locate);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ABOVE, 3);
					rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.022), 0);					locat2.setLayoutParams(rlp);
					locat2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							setGPS(2);
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Inserting at the same index in reverse order leaves the views in slot order:
				// adding editimage[1] and then editimage[0] at where puts [0] at where and [1] at
				// where + 1.
				Act_edit.imgVList.add(where, editimage[1]);
				Act_edit.imgVList.add(where, editimage[0]);

				break;
			}
			// Three frames: one across the top, two side by side below. The lower-left frame has a
			// right margin of 0.41 of the width and the lower-right frame a left margin of 0.455,
			// 442 and 491 pixels for a width of 1080.
			case 3: {
				try {
					rlp=new RelativeLayout.LayoutParams(
							sp.getInt("deviceWidth", 0),
							sp.getInt("deviceWidth", 0));
					rlp.setMargins( 
									(int)(sp.getInt("deviceWidth", 0)*0.065),
									(int)(sp.getInt("deviceWidth", 0)*1.23127*0.022),
									(int)(sp.getInt("deviceWidth", 0)*0.022),
									(int)(sp.getInt("deviceWidth", 0)*1.23127*0.46));
					findViewById(R.id.linearLayout0).setLayoutParams(rlp);
					editimage[0] = (ImageView) findViewById(imageres[0]);
					editimage[0].setClickable(true);
					editimage[0].setScaleType(ImageView.ScaleType.MATRIX);

					editimage[0]
							.setOnTouchListener(imagedrandzom);
					editimage[0].setOnDragListener(ondd);
					editimage[0].setBackgroundColor(Color.GRAY);
					editimage[0].setId(0);
					density[0] = editimage[0].getResources()
							.getDisplayMetrics().density;

					rotate1.setImageResource(R.drawable.rotate);
					rotate1.setId(4);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.022), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.485));

					rotate1.setLayoutParams(rlp);
					rotate1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							doRotation(editimage[0]);
						}
					});
					close1.setImageResource(R.drawable.close);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					rlp.setMargins(0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.022)*2, (int)(sp.getInt("deviceWidth", 0)*0.022), 0);
					close1.setLayoutParams(rlp);
					close1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							cancelImageSelection(editimage[0]);
						}
					});
					locat1.setImageResource(R.drawable.locate);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ABOVE, 4);
					rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.022), 0);					locat1.setLayoutParams(rlp);
					locat1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							setGPS(1);
						}
					});
					rlp=new RelativeLayout.LayoutParams(
							sp.getInt("deviceWidth", 0),
							sp.getInt("deviceWidth", 0));
					rlp.setMargins( 
									(int)(sp.getInt("deviceWidth", 0)*0.065),
									(int)(sp.getInt("deviceWidth", 0)*1.23127*0.415),
									(int)(sp.getInt("deviceWidth", 0)*0.41),
									(int)(sp.getInt("deviceWidth", 0)*1.23127*0.065));
					
					findViewById(R.id.linearLayout1).setLayoutParams(rlp);
					editimage[1] = (ImageView) findViewById(imageres[1]);
					editimage[1].setClickable(true);
					editimage[1].setScaleType(ImageView.ScaleType.MATRIX);
					editimage[1]
							.setOnTouchListener(imagedrandzom);
					editimage[1].setOnDragListener(ondd);
					editimage[1].setBackgroundColor(Color.GRAY);
					editimage[1].setId(1);
					density[1] = editimage[1].getResources()
							.getDisplayMetrics().density;

					rotate2.setImageResource(R.drawable.rotate);
					rotate2.setId(5);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					// The lower-left frame's icons reuse its 0.41 right margin, so they line up
					// with that frame rather than with the parent's right side.
					rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.41), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.09));
					rotate2.setLayoutParams(rlp);
					rotate2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							doRotation(editimage[1]);
						}
					});
					close2.setImageResource(R.drawable.close);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					rlp.setMargins(0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.435), (int)(sp.getInt("deviceWidth", 0)*0.41), 0);
					close2.setLayoutParams(rlp);
					close2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							cancelImageSelection(editimage[1]);
						}
					});					locat2.setImageResource(R.drawable.locate);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ABOVE, 5);
					rlp.setMargins(0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.435), (int)(sp.getInt("deviceWidth", 0)*0.41), 0);					locat2.setLayoutParams(rlp);
					locat2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							setGPS(2);
						}
					});
					rlp=new RelativeLayout.LayoutParams(
							sp.getInt("deviceWidth", 0),
							sp.getInt("deviceWidth", 0));
					rlp.setMargins( 
									(int)(sp.getInt("deviceWidth", 0)*0.455),
									(int)(sp.getInt("deviceWidth", 0)*1.23127*0.415),
									(int)(sp.getInt("deviceWidth", 0)*0.022),
									(int)(sp.getInt("deviceWidth", 0)*1.23127*0.065));
					
					findViewById(R.id.linearLayout2).setLayoutParams(rlp);
					editimage[2] = (ImageView) findViewById(imageres[2]);
					editimage[2].setClickable(true);
					editimage[2].setScaleType(ImageView.ScaleType.MATRIX);
					editimage[2]
							.setOnTouchListener(imagedrandzom);
					editimage[2].setOnDragListener(ondd);
					editimage[2].setBackgroundColor(Color.GRAY);
					editimage[2].setId(2);
					density[2] = editimage[2].getResources()
							.getDisplayMetrics().density;

					rotate3.setImageResource(R.drawable.rotate);
					rotate3.setId(6);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.022), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.09));

					rotate3.setLayoutParams(rlp);
					rotate3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							doRotation(editimage[2]);
						}
					});
					close3.setImageResource(R.drawable.close);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					rlp.setMargins(0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.435), (int)(sp.getInt("deviceWidth", 0)*0.022), 0);					close3.setLayoutParams(rlp);
					close3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							cancelImageSelection(editimage[2]);
						}
					});
					locat3.setImageResource(R.drawable.locate);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ABOVE, 6);
					rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.022), 0);					locat3.setLayoutParams(rlp);
					locat3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							setGPS(3);
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Three inserts at where leave editimage[0], [1] and [2] in that order starting at
				// where.
				Act_edit.imgVList.add(where, editimage[2]);
				Act_edit.imgVList.add(where, editimage[1]);
				Act_edit.imgVList.add(where, editimage[0]);

				break;
			}
			// Four frames in a two-by-two grid: left frames use a 0.41 right margin, right frames
			// a 0.455 left margin, top frames a 0.46 bottom margin and bottom frames a 0.415 top
			// margin.
			case 4: {
				try {
					rlp=new RelativeLayout.LayoutParams(
							sp.getInt("deviceWidth", 0),
							sp.getInt("deviceWidth", 0));
					rlp.setMargins( 
									(int)(sp.getInt("deviceWidth", 0)*0.065),
									(int)(sp.getInt("deviceWidth", 0)*1.23127*0.022),
									(int)(sp.getInt("deviceWidth", 0)*0.41),
									(int)(sp.getInt("deviceWidth", 0)*1.23127*0.46));
					findViewById(R.id.linearLayout0).setLayoutParams(rlp);
					editimage[0] = (ImageView) findViewById(imageres[0]);
					editimage[0].setClickable(true);
					editimage[0].setScaleType(ImageView.ScaleType.MATRIX);

					editimage[0]
							.setOnTouchListener(imagedrandzom);
					editimage[0].setOnDragListener(ondd);
					editimage[0].setBackgroundColor(Color.GRAY);
					editimage[0].setId(0);
					density[0] = editimage[0].getResources()
							.getDisplayMetrics().density;

					rotate1.setImageResource(R.drawable.rotate);
					rotate1.setId(7);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.41), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.48));
					rotate1.setLayoutParams(rlp);
					rotate1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							doRotation(editimage[0]);
						}
					});
					close1.setImageResource(R.drawable.close);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					rlp.setMargins(0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.022)*2, (int)(sp.getInt("deviceWidth", 0)*0.41), 0);					close1.setLayoutParams(rlp);
					close1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							cancelImageSelection(editimage[0]);
						}
					});
					locat1.setImageResource(R.drawable.locate);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ABOVE, 7);
					rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.41), 0);					locat1.setLayoutParams(rlp);
					locat1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							setGPS(1);
						}
					});
					rlp=new RelativeLayout.LayoutParams(
							sp.getInt("deviceWidth", 0),
							sp.getInt("deviceWidth", 0));
					rlp.setMargins( 
									(int)(sp.getInt("deviceWidth", 0)*0.455),
									(int)(sp.getInt("deviceWidth", 0)*1.23127*0.022),
									(int)(sp.getInt("deviceWidth", 0)*0.022),
									(int)(sp.getInt("deviceWidth", 0)*1.23127*0.46));
					
					findViewById(R.id.linearLayout1).setLayoutParams(rlp);
					editimage[1] = (ImageView) findViewById(imageres[1]);
					editimage[1].setClickable(true);
					editimage[1].setScaleType(ImageView.ScaleType.MATRIX);

					editimage[1]
							.setOnTouchListener(imagedrandzom);
					editimage[1].setOnDragListener(ondd);
					editimage[1].setBackgroundColor(Color.GRAY);
					editimage[1].setId(1);
					density[1] = editimage[1].getResources()
							.getDisplayMetrics().density;

					rotate2.setImageResource(R.drawable.rotate);
					rotate2.setId(8);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.022), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.485));
					rotate2.setLayoutParams(rlp);
					rotate2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							doRotation(editimage[1]);
						}
					});
					close2.setImageResource(R.drawable.close);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					rlp.setMargins(0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.022)*2, (int)(sp.getInt("deviceWidth", 0)*0.022), 0);					close2.setLayoutParams(rlp);
					close2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							cancelImageSelection(editimage[1]);
						}
					});					locat2.setImageResource(R.drawable.locate);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ABOVE, 8);
					rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.022), 0);					locat2.setLayoutParams(rlp);
					locat2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							setGPS(2);
						}
					});
					rlp=new RelativeLayout.LayoutParams(
							sp.getInt("deviceWidth", 0),
							sp.getInt("deviceWidth", 0));
					rlp.setMargins( 
									(int)(sp.getInt("deviceWidth", 0)*0.065),
									(int)(sp.getInt("deviceWidth", 0)*1.23127*0.415),
									(int)(sp.getInt("deviceWidth", 0)*0.41),
									(int)(sp.getInt("deviceWidth", 0)*1.23127*0.065));
					
					findViewById(R.id.linearLayout2).setLayoutParams(rlp);
					editimage[2] = (ImageView) findViewById(imageres[2]);
					editimage[2].setClickable(true);
					editimage[2].setScaleType(ImageView.ScaleType.MATRIX);

					editimage[2]
							.setOnTouchListener(imagedrandzom);
					editimage[2].setOnDragListener(ondd);
					editimage[2].setBackgroundColor(Color.GRAY);
					editimage[2].setId(2);
					density[2] = editimage[2].getResources()
							.getDisplayMetrics().density;

					rotate3.setImageResource(R.drawable.rotate);
					rotate3.setId(9);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.41), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.09));
					rotate3.setLayoutParams(rlp);
					rotate3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							doRotation(editimage[2]);
						}
					});
					close3.setImageResource(R.drawable.close);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					rlp.setMargins(0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.435), (int)(sp.getInt("deviceWidth", 0)*0.41), 0);					close3.setLayoutParams(rlp);
					close3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							cancelImageSelection(editimage[2]);
						}
					});
					locat3.setImageResource(R.drawable.locate);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ABOVE, 9);
					rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.41), 0);					locat3.setLayoutParams(rlp);
					locat3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							setGPS(3);
						}
					});
					rlp=new RelativeLayout.LayoutParams(
							sp.getInt("deviceWidth", 0),
							sp.getInt("deviceWidth", 0));
					rlp.setMargins( 
									(int)(sp.getInt("deviceWidth", 0)*0.455),
									(int)(sp.getInt("deviceWidth", 0)*1.23127*0.415),
									(int)(sp.getInt("deviceWidth", 0)*0.022),
									(int)(sp.getInt("deviceWidth", 0)*1.23127*0.065));
					
					findViewById(R.id.linearLayout3).setLayoutParams(rlp);
					editimage[3] = (ImageView) findViewById(imageres[3]);
					editimage[3].setClickable(true);
					editimage[3].setScaleType(ImageView.ScaleType.MATRIX);
					editimage[3]
							.setOnTouchListener(imagedrandzom);
					editimage[3].setOnDragListener(ondd);
					editimage[3].setBackgroundColor(Color.GRAY);
					editimage[3].setId(3);
					density[3] = editimage[3].getResources()
							.getDisplayMetrics().density;

					rotate4.setId(10);
					rotate4.setImageResource(R.drawable.rotate);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.022), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.09));
					rotate4.setLayoutParams(rlp);
					rotate4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							doRotation(editimage[3]);
						}
					});
					close4.setImageResource(R.drawable.close);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					rlp.setMargins(0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.435), (int)(sp.getInt("deviceWidth", 0)*0.022), 0);					close4.setLayoutParams(rlp);
					close4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							cancelImageSelection(editimage[3]);
						}
					});
					locat4.setImageResource(R.drawable.locate);
					rlp=new RelativeLayout.LayoutParams(
							90, 90);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp.addRule(RelativeLayout.ABOVE, 10);
					rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.022), 0);					locat4.setLayoutParams(rlp);
					locat4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							setGPS(4);
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Four inserts at where leave the views in slot order 0 to 3 starting at where.
				Act_edit.imgVList.add(where, editimage[3]);
				Act_edit.imgVList.add(where, editimage[2]);
				Act_edit.imgVList.add(where, editimage[1]);
				Act_edit.imgVList.add(where, editimage[0]);
			}
				// This break follows the block's closing brace but still ends case 4.
				break;
			}
			}else{
				// The same arrangements for every other book size, using 0.08 of the width as the
				// outer side margin, 0.047 of the page height at the top and 0.085 at the bottom;
				// a width of 1080 gives 86, 62 and 113 pixels.
				RelativeLayout.LayoutParams rlp;
				switch (selectedItemsType.get(number)) {
				case 0:
				case 1: {
					try {
						rlp=new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0),
								sp.getInt("deviceWidth", 0));
						rlp.setMargins( 
										(int)(sp.getInt("deviceWidth", 0)*0.08),
										(int)(sp.getInt("deviceWidth", 0)*1.23127*0.047),
										(int)(sp.getInt("deviceWidth", 0)*0.08),
										(int)(sp.getInt("deviceWidth", 0)*1.23127*0.085));
						findViewById(R.id.linearLayout0).setLayoutParams(rlp);
						editimage[0] = (ImageView) findViewById(imageres[0]);
						editimage[0].setClickable(true);
						editimage[0].setScaleType(ScaleType.MATRIX);

						editimage[0]
								.setOnTouchListener(imagedrandzom);
						editimage[0].setOnDragListener(ondd);
						editimage[0].setBackgroundColor(Color.GRAY);
						editimage[0].setId(0);
						density[0] = editimage[0].getResources()
								.getDisplayMetrics().density;

						rotate1.setId(1);
						rotate1.setImageResource(R.drawable.rotate);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						// The rotate icon's bottom margin is 0.105 of the page height, 139 pixels
						// for a width of 1080.
						rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.08), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.105));
						rotate1.setLayoutParams(rlp);
						rotate1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								doRotation(editimage[0]);
							}
						});
						close1.setImageResource(R.drawable.close);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						// The close icon's top margin is 0.066 of the page height, 87 pixels for a
						// width of 1080.
						rlp.setMargins(0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.066), (int)(sp.getInt("deviceWidth", 0)*0.08), 0);
						close1.setLayoutParams(rlp);
						close1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								cancelImageSelection(editimage[0]);
							}
						});
						locat1.setImageResource(R.drawable.locate);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ABOVE, 1);
						rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.08), 0);
						locat1.setLayoutParams(rlp);
						locat1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								setGPS(1);
							}
						});

					} catch (Exception ex) {
						ex.printStackTrace();
					}

					Act_edit.imgVList.add(where, editimage[0]);

					break;
				}
				// Two frames stacked: frame 0 has a bottom margin of 0.45 of the page height and
				// frame 1 a top margin of 0.415, giving 598 and 551 pixels for a width of 1080.
				case 2: {
					try {
						rlp=new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0),
								sp.getInt("deviceWidth", 0));
						rlp.setMargins( 
										(int)(sp.getInt("deviceWidth", 0)*0.08),
										(int)(sp.getInt("deviceWidth", 0)*1.23127*0.047),
										(int)(sp.getInt("deviceWidth", 0)*0.08),
										(int)(sp.getInt("deviceWidth", 0)*1.23127*0.45));
						findViewById(R.id.linearLayout0).setLayoutParams(rlp);
						editimage[0] = (ImageView) findViewById(imageres[0]);
						editimage[0].setClickable(true);
						editimage[0].setScaleType(ImageView.ScaleType.MATRIX);

						editimage[0]
								.setOnTouchListener(imagedrandzom);
						editimage[0].setOnDragListener(ondd);
						editimage[0].setBackgroundColor(Color.GRAY);
						editimage[0].setId(0);
						density[0] = editimage[0].getResources()
								.getDisplayMetrics().density;

						rotate1.setId(2);
						rotate1.setImageResource(R.drawable.rotate);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						// 0.475 of the page height, 631 pixels for a width of 1080, raises this
						// icon to the upper frame.
						rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.08), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.475));
						rotate1.setLayoutParams(rlp);
						rotate1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								doRotation(editimage[0]);
							}
						});
						close1.setImageResource(R.drawable.close);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						rlp.setMargins(0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.066), (int)(sp.getInt("deviceWidth", 0)*0.08), 0);
						close1.setLayoutParams(rlp);
						close1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								cancelImageSelection(editimage[0]);
							}
						});
						locat1.setImageResource(R.drawable.locate);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ABOVE, 2);
						rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.08), 0);
						locat1.setLayoutParams(rlp);
						locat1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								setGPS(1);
							}
						});
						rlp=new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0),
								sp.getInt("deviceWidth", 0));
						rlp.setMargins( 
										(int)(sp.getInt("deviceWidth", 0)*0.08),
										(int)(sp.getInt("deviceWidth", 0)*1.23127*0.415),
										(int)(sp.getInt("deviceWidth", 0)*0.08),
										(int)(sp.getInt("deviceWidth", 0)*1.23127*0.085));
						
						findViewById(R.id.linearLayout1).setLayoutParams(rlp);
						editimage[1] = (ImageView) findViewById(imageres[1]);
						editimage[1].setClickable(true);
						editimage[1].setScaleType(ImageView.ScaleType.MATRIX);
						editimage[1]
								.setOnTouchListener(imagedrandzom);
						editimage[1].setOnDragListener(ondd);
						editimage[1].setBackgroundColor(Color.GRAY);
						editimage[1].setId(1);
						density[1] = editimage[1].getResources()
								.getDisplayMetrics().density;

						rotate2.setId(3);
						rotate2.setImageResource(R.drawable.rotate);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.08), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.105));

						rotate2.setLayoutParams(rlp);
						rotate2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								doRotation(editimage[1]);
							}
						});
						close2.setImageResource(R.drawable.close);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						rlp.setMargins(0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.435), (int)(sp.getInt("deviceWidth", 0)*0.08), 0);
						close2.setLayoutParams(rlp);
						close2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								cancelImageSelection(editimage[1]);
							}
						});					locat2.setImageResource(R.drawable.locate);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ABOVE, 3);
						rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.08), 0);
						locat2.setLayoutParams(rlp);
						locat2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								setGPS(2);
							}
						});
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Reverse-order inserts at where leave editimage[0] before editimage[1].
					Act_edit.imgVList.add(where, editimage[1]);
					Act_edit.imgVList.add(where, editimage[0]);

					break;
				}
				// Three frames, with the lower pair split at 0.43 of the width: the lower-left
				// frame's right margin and the lower-right frame's left margin are both 464 pixels
				// for a width of 1080.
				case 3: {
					try {
						rlp=new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0),
								sp.getInt("deviceWidth", 0));
						rlp.setMargins( 
										(int)(sp.getInt("deviceWidth", 0)*0.08),
										(int)(sp.getInt("deviceWidth", 0)*1.23127*0.047),
										(int)(sp.getInt("deviceWidth", 0)*0.08),
										(int)(sp.getInt("deviceWidth", 0)*1.23127*0.45));
						findViewById(R.id.linearLayout0).setLayoutParams(rlp);
						editimage[0] = (ImageView) findViewById(imageres[0]);
						editimage[0].setClickable(true);
						editimage[0].setScaleType(ImageView.ScaleType.MATRIX);

						editimage[0]
								.setOnTouchListener(imagedrandzom);
						editimage[0].setOnDragListener(ondd);
						editimage[0].setBackgroundColor(Color.GRAY);
						editimage[0].setId(0);
						density[0] = editimage[0].getResources()
								.getDisplayMetrics().density;

						rotate1.setImageResource(R.drawable.rotate);
						rotate1.setId(4);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.08), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.475));
						rotate1.setLayoutParams(rlp);
						rotate1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								doRotation(editimage[0]);
							}
						});
						close1.setImageResource(R.drawable.close);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						rlp.setMargins(0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.066), (int)(sp.getInt("deviceWidth", 0)*0.08), 0);
						close1.setLayoutParams(rlp);
						close1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								cancelImageSelection(editimage[0]);
							}
						});
						locat1.setImageResource(R.drawable.locate);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ABOVE, 4);
						rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.08), 0);
						locat1.setLayoutParams(rlp);
						locat1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								setGPS(1);
							}
						});
						rlp=new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0),
								sp.getInt("deviceWidth", 0));
						rlp.setMargins( 
										(int)(sp.getInt("deviceWidth", 0)*0.08),
										(int)(sp.getInt("deviceWidth", 0)*1.23127*0.415),
										(int)(sp.getInt("deviceWidth", 0)*0.43),
										(int)(sp.getInt("deviceWidth", 0)*1.23127*0.085));
						
						findViewById(R.id.linearLayout1).setLayoutParams(rlp);
						editimage[1] = (ImageView) findViewById(imageres[1]);
						editimage[1].setClickable(true);
						editimage[1].setScaleType(ImageView.ScaleType.MATRIX);

						editimage[1]
								.setOnTouchListener(imagedrandzom);
						editimage[1].setOnDragListener(ondd);
						editimage[1].setBackgroundColor(Color.GRAY);
						editimage[1].setId(1);
						density[1] = editimage[1].getResources()
								.getDisplayMetrics().density;

						rotate2.setImageResource(R.drawable.rotate);
						rotate2.setId(5);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.43), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.105));
						rotate2.setLayoutParams(rlp);
						rotate2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								doRotation(editimage[1]);
							}
						});
						close2.setImageResource(R.drawable.close);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						rlp.setMargins(0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.435), (int)(sp.getInt("deviceWidth", 0)*0.43), 0);
						close2.setLayoutParams(rlp);
						close2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								cancelImageSelection(editimage[1]);
							}
						});					locat2.setImageResource(R.drawable.locate);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ABOVE, 5);
						rlp.setMargins(0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.435), (int)(sp.getInt("deviceWidth", 0)*0.43), 0);
						locat2.setLayoutParams(rlp);
						locat2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								setGPS(2);
							}
						});
						rlp=new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0),
								sp.getInt("deviceWidth", 0));
						rlp.setMargins( 
										(int)(sp.getInt("deviceWidth", 0)*0.43),
										(int)(sp.getInt("deviceWidth", 0)*1.23127*0.415),
										(int)(sp.getInt("deviceWidth", 0)*0.08),
										(int)(sp.getInt("deviceWidth", 0)*1.23127*0.085));
						
						findViewById(R.id.linearLayout2).setLayoutParams(rlp);
						editimage[2] = (ImageView) findViewById(imageres[2]);
						editimage[2].setClickable(true);
						editimage[2].setScaleType(ImageView.ScaleType.MATRIX);
						editimage[2]
								.setOnTouchListener(imagedrandzom);
						editimage[2].setOnDragListener(ondd);
						editimage[2].setBackgroundColor(Color.GRAY);
						editimage[2].setId(2);
						density[2] = editimage[2].getResources()
								.getDisplayMetrics().density;

						rotate3.setImageResource(R.drawable.rotate);
						rotate3.setId(6);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.08), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.105));

						rotate3.setLayoutParams(rlp);
						rotate3.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								doRotation(editimage[2]);
							}
						});
						close3.setImageResource(R.drawable.close);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						rlp.setMargins(0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.435), (int)(sp.getInt("deviceWidth", 0)*0.08), 0);
						close3.setLayoutParams(rlp);
						close3.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								cancelImageSelection(editimage[2]);
							}
						});
						locat3.setImageResource(R.drawable.locate);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ABOVE, 6);
						rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.08), 0);
						locat3.setLayoutParams(rlp);
						locat3.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								setGPS(3);
							}
						});
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					Act_edit.imgVList.add(where, editimage[2]);
					Act_edit.imgVList.add(where, editimage[1]);
					Act_edit.imgVList.add(where, editimage[0]);

					break;
				}
				// Four frames in a two-by-two grid split at 0.43 of the width; top frames have a
				// bottom margin of 0.45 of the page height and bottom frames a top margin of
				// 0.415.
				case 4: {
					try {
						rlp=new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0),
								sp.getInt("deviceWidth", 0));
						rlp.setMargins( 
										(int)(sp.getInt("deviceWidth", 0)*0.08),
										(int)(sp.getInt("deviceWidth", 0)*1.23127*0.047),
										(int)(sp.getInt("deviceWidth", 0)*0.43),
										(int)(sp.getInt("deviceWidth", 0)*1.23127*0.45));
						findViewById(R.id.linearLayout0).setLayoutParams(rlp);
						editimage[0] = (ImageView) findViewById(imageres[0]);
						editimage[0].setClickable(true);
						editimage[0].setScaleType(ImageView.ScaleType.MATRIX);

						editimage[0]
								.setOnTouchListener(imagedrandzom);
						editimage[0].setOnDragListener(ondd);
						editimage[0].setBackgroundColor(Color.GRAY);
						editimage[0].setId(0);
						density[0] = editimage[0].getResources()
								.getDisplayMetrics().density;

						rotate1.setImageResource(R.drawable.rotate);
						rotate1.setId(7);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.43), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.475));

						rotate1.setLayoutParams(rlp);
						rotate1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								doRotation(editimage[0]);
							}
						});
						close1.setImageResource(R.drawable.close);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						rlp.setMargins(0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.066), (int)(sp.getInt("deviceWidth", 0)*0.43), 0);
						close1.setLayoutParams(rlp);
						close1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								cancelImageSelection(editimage[0]);
							}
						});
						locat1.setImageResource(R.drawable.locate);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ABOVE, 7);
						rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.43), 0);
						locat1.setLayoutParams(rlp);
						locat1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								setGPS(1);
							}
						});
						rlp=new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0),
								sp.getInt("deviceWidth", 0));
						rlp.setMargins( 
										(int)(sp.getInt("deviceWidth", 0)*0.43),
										(int)(sp.getInt("deviceWidth", 0)*1.23127*0.047),
										(int)(sp.getInt("deviceWidth", 0)*0.08),
										(int)(sp.getInt("deviceWidth", 0)*1.23127*0.45));
						
						findViewById(R.id.linearLayout1).setLayoutParams(rlp);
						editimage[1] = (ImageView) findViewById(imageres[1]);
						editimage[1].setClickable(true);
						editimage[1].setScaleType(ImageView.ScaleType.MATRIX);
						editimage[1]
								.setOnTouchListener(imagedrandzom);
						editimage[1].setOnDragListener(ondd);
						editimage[1].setBackgroundColor(Color.GRAY);
						editimage[1].setId(1);
						density[1] = editimage[1].getResources()
								.getDisplayMetrics().density;

						rotate2.setImageResource(R.drawable.rotate);
						rotate2.setId(8);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.08), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.475));
						rotate2.setLayoutParams(rlp);
						rotate2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								doRotation(editimage[1]);
							}
						});
						close2.setImageResource(R.drawable.close);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						rlp.setMargins(0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.066), (int)(sp.getInt("deviceWidth", 0)*0.08), 0);
						close2.setLayoutParams(rlp);
						close2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								cancelImageSelection(editimage[1]);
							}
						});					locat2.setImageResource(R.drawable.locate);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ABOVE, 8);
						rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.08), 0);
						locat2.setLayoutParams(rlp);
						locat2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								setGPS(2);
							}
						});
						rlp=new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0),
								sp.getInt("deviceWidth", 0));
						rlp.setMargins( 
										(int)(sp.getInt("deviceWidth", 0)*0.08),
										(int)(sp.getInt("deviceWidth", 0)*1.23127*0.415),
										(int)(sp.getInt("deviceWidth", 0)*0.43),
										(int)(sp.getInt("deviceWidth", 0)*1.23127*0.085));
						
						findViewById(R.id.linearLayout2).setLayoutParams(rlp);
						editimage[2] = (ImageView) findViewById(imageres[2]);
						editimage[2].setClickable(true);
						editimage[2].setScaleType(ImageView.ScaleType.MATRIX);

						editimage[2]
								.setOnTouchListener(imagedrandzom);
						editimage[2].setOnDragListener(ondd);
						editimage[2].setBackgroundColor(Color.GRAY);
						editimage[2].setId(2);
						density[2] = editimage[2].getResources()
								.getDisplayMetrics().density;

						rotate3.setImageResource(R.drawable.rotate);
						rotate3.setId(9);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.43), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.105));
						rotate3.setLayoutParams(rlp);
						rotate3.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								doRotation(editimage[2]);
							}
						});
						close3.setImageResource(R.drawable.close);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						rlp.setMargins(0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.435), (int)(sp.getInt("deviceWidth", 0)*0.43), 0);
						close3.setLayoutParams(rlp);
						close3.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								cancelImageSelection(editimage[2]);
							}
						});
						locat3.setImageResource(R.drawable.locate);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ABOVE, 9);
						rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.43), 0);
						locat3.setLayoutParams(rlp);
						locat3.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								setGPS(3);
							}
						});
						rlp=new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0),
								sp.getInt("deviceWidth", 0));
						rlp.setMargins( 
										(int)(sp.getInt("deviceWidth", 0)*0.43),
										(int)(sp.getInt("deviceWidth", 0)*1.23127*0.415),
										(int)(sp.getInt("deviceWidth", 0)*0.08),
										(int)(sp.getInt("deviceWidth", 0)*1.23127*0.085));
						
						findViewById(R.id.linearLayout3).setLayoutParams(rlp);
						editimage[3] = (ImageView) findViewById(imageres[3]);
						editimage[3].setClickable(true);
						editimage[3].setScaleType(ImageView.ScaleType.MATRIX);

						editimage[3]
								.setOnTouchListener(imagedrandzom);
						editimage[3].setOnDragListener(ondd);
						editimage[3].setBackgroundColor(Color.GRAY);
						editimage[3].setId(3);
						density[3] = editimage[3].getResources()
								.getDisplayMetrics().density;

						rotate4.setId(10);
						rotate4.setImageResource(R.drawable.rotate);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.08), (int)(sp.getInt("deviceWidth", 0)*1.23127*0.105));
						rotate4.setLayoutParams(rlp);
						rotate4.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								doRotation(editimage[3]);
							}
						});
						close4.setImageResource(R.drawable.close);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						rlp.setMargins(0, (int)(sp.getInt("deviceWidth", 0)*1.23127*0.435), (int)(sp.getInt("deviceWidth", 0)*0.08), 0);
						close4.setLayoutParams(rlp);
						close4.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								cancelImageSelection(editimage[3]);
							}
						});
						locat4.setImageResource(R.drawable.locate);
						rlp=new RelativeLayout.LayoutParams(
								90, 90);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlp.addRule(RelativeLayout.ABOVE, 10);
						rlp.setMargins(0, 0, (int)(sp.getInt("deviceWidth", 0)*0.08), 0);
						locat4.setLayoutParams(rlp);
						locat4.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								setGPS(4);
							}
						});
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Four inserts at where leave the views in slot order 0 to 3 starting at
					// where.
					Act_edit.imgVList.add(where, editimage[3]);
					Act_edit.imgVList.add(where, editimage[2]);
					Act_edit.imgVList.add(where, editimage[1]);
					Act_edit.imgVList.add(where, editimage[0]);
				}
					break;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Seven listed colours are applied as given; any other bgcolor value falls back to
		// #e2d4f7. For example, #ffedc8 stays #ffedc8, while black becomes #e2d4f7.
		if (bgcolor == Color.parseColor("#ffffff")) {
			try {
				root.setBackgroundColor(Color.parseColor("#ffffff"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (bgcolor == Color.parseColor("#fbd6e6")) {
			try {
				root.setBackgroundColor(Color.parseColor("#fbd6e6"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (bgcolor == Color.parseColor("#ffedc8")) {

			try {
				root.setBackgroundColor(Color.parseColor("#ffedc8"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (bgcolor == Color.parseColor("#fbd6c9")) {

			try {
				root.setBackgroundColor(Color.parseColor("#fbd6c9"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (bgcolor == Color.parseColor("#cffce8")) {

			try {
				root.setBackgroundColor(Color.parseColor("#cffce8"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (bgcolor == Color.parseColor("#c6eeb0")) {

			try {
				root.setBackgroundColor(Color.parseColor("#c6eeb0"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (bgcolor == Color.parseColor("#baeffb")) {

			try {
				root.setBackgroundColor(Color.parseColor("#baeffb"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {

			try {
				root.setBackgroundColor(Color.parseColor("#e2d4f7"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// setRoot registers the root in Act_edit. autofillin comes after the switch because it
		// reads the editimage entries the switch creates.
		setRoot(number);
		if (isfill == 1) {
			autofillin();
		}
		// 图片池
		Act_edit.updatePhotopool();
	}

	/**
	 * Only frames holding a drawable are rotated; the rotation itself runs in a RotateTask.
	 */
	private void doRotation(ImageView v) {
		if (v.getDrawable() != null) {
			RotateTask rt = new RotateTask(v);
			rt.execute();
		}
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * Updates number, tags the root with it and stores the root at
	 * Act_edit.rootarray_left[number], so number has to be a valid index into that array.
	 */
	public void setRoot(int number) {
		this.number = number;

		root.setTag(getNumber());
		Act_edit.rootarray_left[number] = root;

	}

	/**
	 * Rotates the bitmap shown in one frame by 90 degrees on a background thread and shows the
	 * result. The view is held through a WeakReference, so a task that outlives the page does not
	 * keep the view alive.
	 */
	public class RotateTask extends AsyncTask<Void, Void, Bitmap> {
		private final WeakReference<ImageView> imgInputView;
		private Bitmap rotateBitmap;

		public RotateTask(ImageView imgInputView) {
			this.imgInputView = new WeakReference<ImageView>(imgInputView);
		}
		

		@Override
		protected Bitmap doInBackground(Void... params) {
			ImageView imageView = imgInputView.get();
			if (imageView != null) {
				// The drawable is cast to BitmapDrawable; setImageBitmap, which every path here
				// uses to fill a frame, installs one.
				Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable())
						.getBitmap();
				int originalImageWidth = imageView.getDrawable()
						.getIntrinsicWidth(), originalImageHeight = imageView
						.getDrawable().getIntrinsicHeight();
				Matrix matrix1 = new Matrix();
				// A positive 90 degree rotation turns the image clockwise on screen and swaps its
				// sides, so a 1024 by 768 bitmap becomes 768 by 1024; the final true turns on
				// filtering for the resample.
				matrix1.postRotate(90);
				rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, originalImageWidth,
								originalImageHeight,
								matrix1, true);
			}

			// If the view has already been collected, rotateBitmap was never assigned and null is
			// returned. Without a view there is nothing to update anyway.
			return rotateBitmap;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Back on the main thread the rotated bitmap replaces the old one, and setViewImage
			// recomputes the cover scale and zoom limits for the swapped sides, using the view id
			// as the slot.
			ImageView imageView = imgInputView.get();
			if (imageView != null) {
				imageView.setImageBitmap(result);
				setViewImage(imageView, imageView.getId());
			}
		}
	}

	/**
	 * Keeps the image covering the view after a drag or zoom. It reads translation and scale from
	 * the shared matrix, builds the image's rectangle, and shifts it back when an edge has come
	 * inside the view. On an axis where the scaled image is smaller than the view it is centred
	 * instead: view width 824, image width 600 and x 50 give deltaX = -50 + 112 = 62, moving x to
	 * 112.
	 */
	private void adjustPan(View v) {
		matrix.getValues(matrixValues);
		float y = matrixValues[Matrix.MTRANS_Y];
		float x = matrixValues[Matrix.MTRANS_X];
		float scale = matrixValues[Matrix.MSCALE_X];
		float w = ((ImageView) v).getDrawable().getIntrinsicWidth();
		float h = ((ImageView) v).getDrawable().getIntrinsicHeight();
		float rh = h * scale, rw = w * scale;
		RectF rect = new RectF(x, y, x + rw, y + rh);
		float deltaX = 0, deltaY = 0;

		// A positive diffBottom means both vertical gaps are positive, so the image has moved up
		// and is shifted down by the smaller gap; a negative diffTop is the opposite case.
		// diffRight and diffLeft do the same horizontally.
		float diffBottom = Math.min(v.getBottom() - rect.bottom,
				v.getTop() - rect.top);

		float diffTop = Math.max(v.getBottom() - rect.bottom,
				v.getTop() - rect.top);

		float diffRight = Math.min(v.getLeft() - rect.left, v.getRight()
				- rect.right);
		float diffLeft = Math.max(v.getLeft() - rect.left, v.getRight()
				- rect.right);
		if (diffBottom > 0) {
			deltaY += diffBottom;
		}
		if (diffTop < 0) {
			deltaY += diffTop;
		}
		if (diffRight > 0) {
			deltaX += diffRight;
		}
		if (diffLeft < 0) {
			deltaX += diffLeft;
		}
		// Centring replaces any edge correction computed above for that axis.
		if (rw < v.getWidth()) {
			deltaX = -x + (v.getWidth() - rw) / 2f;
		}
		if (rh < v.getHeight()) {
			deltaY = -y + (v.getHeight() - rh) / 2f;
		}
		// The correction is added after the caller's own move, so the setImageMatrix that follows
		// in the touch listener shows the clamped position.
		matrix.postTranslate(deltaX, deltaY);
		
	}

	/**
	 * Scales the photo so it fully covers its frame, keeping the aspect ratio. It is horizontally
	 * centred and lines up with the frame's bottom edge, and the result also becomes the lowest
	 * zoom allowed. Example with the default frame 824x1023 and a 1024x768 photo:
	 * widthScale=0.805, heightScale=1.332, scale=1.332, giving a 1364x1023 image moved by
	 * x=(824-1364)/2=-270 and y=0.
	 */
	private void setViewImage(View v, int slot) {
		// 824 by 1023 is used for type 0; the other types read their frame size from preferences,
		// where a missing key gives 0.
		float w = 824f, h = 1023f;

		if (selectedItemsType.get(number) == 1) {
			w = sp.getInt("view1w", 0);
			h = sp.getInt("view1h", 0);
		} else if (selectedItemsType.get(number) == 2) {

			w = sp.getInt("view3w", 0);
			h = sp.getInt("view3h", 0);
		} else if (selectedItemsType.get(number) == 3) {
			// For type 3 the top frame uses the view3 size and the two lower frames use the view6
			// size.
			if (slot == 0) {
				w = sp.getInt("view3w", 0);
				h = sp.getInt("view3h", 0);
			} else {
				w = sp.getInt("view6w", 0);
				h = sp.getInt("view6h", 0);
			}
		} else if (selectedItemsType.get(number) == 4) {
			w = sp.getInt("view7w", 0);
			h = sp.getInt("view7h", 0);
		}
		float width = ((ImageView) v).getDrawable().getIntrinsicWidth();
		float height = ((ImageView) v).getDrawable().getIntrinsicHeight();
		// Zoom limits are stored per slot: the largest is twice the display density and the
		// smallest is the cover scale, so doZoom cannot shrink the image below the size that fills
		// the frame.
		maxZoom[v.getId()] = 2 * density[slot];
		minZoom[v.getId()] = Math.max(w / width, h / height);
		float widthScale = w / width;
		float heightScale = h / height;
		float scale = Math.max(widthScale, heightScale);
		float scaledWidth = width * scale;
		float scaledHeight = height * scale;
		// The view's current matrix is reused, and setScale replaces whatever scale and
		// translation it held before.
		Matrix matrix = ((ImageView) v).getImageMatrix();
		matrix.setScale(scale, scale, 0, 0);
		// The vertical offset is h - scaledHeight and not half of it, so any extra height is cut
		// from the top and the bottom edges line up.
		matrix.postTranslate((w - scaledWidth) / 2, h - scaledHeight);
		((ImageView) v).setImageMatrix(matrix);

	}

	/**
	 * Decodes one photo by path off the main thread and shows it in a frame; numb is the
	 * picviewarray index whose path becomes the view's tag.
	 */
	class editimageTask extends AsyncTask<String, Integer, Bitmap> {
		ImageView imageview;
		int numb = 0;
		String imgPath;

		public editimageTask(int num, ImageView imageview) {

			numb = num;
			this.imageview = imageview;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bm = null;
			imgPath = params[0];
			try {
				// ImageOrientator limits the bitmap to 1024 by 1024; a failed decode returns null,
				// and onPostExecute then leaves the frame unchanged.
				bm = ImageOrientator.getBitmap(params[0], 1024, 1024, 1);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return bm;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				// The bitmap is cached under its path and read back from the cache for display.
				ImageOrientator.addBitmapToMemoryCache(imgPath, result);
				imageview.setImageBitmap(ImageOrientator
						.getBitmapFromMemCache(imgPath));
				// The tag carries the photo path that setGPS later reads for the location lookup.
				imageview.setTag(Act_edit.picviewarray.get(numb));
				setViewImage(imageview, imageview.getId());

				// The touch listener is attached again so the newly loaded photo can be dragged
				// and zoomed.
				imageview
						.setOnTouchListener(imagedrandzom);

				imageview.invalidate();
				Act_edit.updatePhotopool();
			}
		}

		@Override
		protected void onCancelled() {
		}

	}

	/**
	 * Handles one-finger drag and two-finger pinch on every frame of the page. While a finger is
	 * down, the pager's scrolling is switched off so page swipes do not take over the gesture.
	 * Every event is reported as handled, whether or not the frame holds a drawable.
	 */
	public View.OnTouchListener imagedrandzom = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView view = (ImageView) v;
			if (view.getDrawable() != null) {
				// The shared matrix field is pointed at this frame's image matrix so adjustPan and
				// the zoom code work on the same object.
				matrix = view.getImageMatrix();

				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					flipView.setEnableScrolling(false);
					doActionDown(event);
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					doPointerDown(event);

					break;

				// ACTION_UP has no break: after scrolling is switched back on it runs into the
				// ACTION_POINTER_UP code and ends the gesture the same way.
				case MotionEvent.ACTION_UP: {

				}
					flipView.setEnableScrolling(true);
				case MotionEvent.ACTION_POINTER_UP:
					doPointerUp();

					break;

				case MotionEvent.ACTION_MOVE:
					// Lifting a second finger sets mode to NONE, so a finger still down moves
					// nothing until it is lifted and pressed again.
					if (mode == DRAG) {

						doDrag(v, event);

					} else if (mode == ZOOM) {
						doZoom(v, event);

					}
					break;
				}

				view.setImageMatrix(matrix);
				view.invalidate();
			}

			return true;
		}

		// Starts a drag from raw screen coordinates and hides every icon plus Act_edit's top bar
		// until the gesture ends.
		private void doActionDown(MotionEvent event) {
			lastX = (int) event.getRawX();

			lastY = (int) event.getRawY();

			setElementVisible(View.GONE);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			lastEvent = null;
		}

		// Moves the image by the change in the finger's raw position since the last move, so going
		// from (500, 800) to (520, 790) moves it 20 right and 10 up. It then clamps with adjustPan
		// and stores the new position as the base for the next move.
		private void doDrag(View v, MotionEvent event) {
			int nowX = (int) event.getRawX();
			int nowY = (int) event.getRawY();
			int movedX = nowX - lastX;
			int movedY = nowY - lastY;
			matrix.postTranslate(movedX, movedY);
			adjustPan(v);
			lastX = (int) event.getRawX();

			lastY = (int) event.getRawY();
		}

		// Scales by the change in finger distance, around the midpoint captured when the second
		// finger went down. With oldDist 200 and newDist 220 the factor is 1.1. The result is kept
		// between minZoom and maxZoom: scale 1.4 with factor 0.9 would give 1.26, below a minimum
		// of 1.332, so the factor becomes 1.332 / 1.4, about 0.951. Distances of 10 pixels or less
		// are skipped, and exceptions are swallowed.
		private void doZoom(View v, MotionEvent event) {
			try {
				float newDist = spacing(event);
				if (newDist > 10f) {
					float tScale = newDist / oldDist;
					// oldDist is updated on every step, so each move applies only its own change
					// in distance.
					oldDist = newDist;

					matrix.getValues(matrixValues);
					float currentScale = matrixValues[Matrix.MSCALE_X];

					if (tScale * currentScale > maxZoom[v.getId()]) {
						tScale = maxZoom[v.getId()] / currentScale;
					} else if (tScale * currentScale < minZoom[v.getId()]) {
						tScale = minZoom[v.getId()] / currentScale;
					}

					matrix.postScale(tScale, tScale, mid.x, mid.y);
					adjustPan(v);
				}
			} catch (Exception ex) {
			}
		}

		// Switches to zoom only when the two fingers are more than 10 pixels apart; closer fingers
		// leave the mode unchanged.
		private void doPointerDown(MotionEvent event) {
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
			} catch (Exception ex) {

			}
		}

		// Ends any gesture and shows the icons and top bar again.
		private void doPointerUp() {
			mode = NONE;
			lastEvent = null;
			setElementVisible(View.VISIBLE);
		}
	};
	private float[] lastEvent = null;
	/**
	 * Accepts a photo dropped onto a frame. The drag's local state is a view whose tag is an
	 * Integer index into Act_edit's lists: that index is marked in sba, its saved path is copied
	 * into picviewarray, and the photo is decoded inside this callback, cached, shown and fitted
	 * with setViewImage. Other drag actions do nothing, and every call returns true, so the frame
	 * keeps receiving the drag's later events.
	 */
	OnDragListener ondd = new OnDragListener() {

		@Override
		public boolean onDrag(View v, DragEvent event) {
			try {

				if (event.getAction() == DragEvent.ACTION_DROP) {
					View dv = (View) event.getLocalState();
					Act_edit.sba.put((Integer) dv.getTag(), true);

					Act_edit.picviewarray
							.set((Integer) dv.getTag(),
									Act_edit.savedselectedItems.get((Integer) dv
											.getTag()));
					final String imgPath = Act_edit.savedselectedItems
							.get((Integer) dv.getTag());
					// Decoding happens on the thread that delivers the drag event, capped at 1024
					// by 1024 like editimageTask.
					bmImg = ImageOrientator.getBitmap(imgPath,
							1024.0,
							1024.0, 1);
					ImageOrientator.addBitmapToMemoryCache(imgPath, bmImg);
					((ImageView) v).setImageBitmap(ImageOrientator
							.getBitmapFromMemCache(imgPath));
					((ImageView) v).setTag(Act_edit.savedselectedItems
							.get(((Integer) dv.getTag()).intValue()));

					setViewImage(v, v.getId());

					((ImageView) v).setOnTouchListener(imagedrandzom);

					((ImageView) v).invalidate();

					Act_edit.updatePhotopool();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return true;
		}
	};

	/**
	 * Toggles the location caption for frame num, which is 1-based. When text2 holds only "\r", it
	 * reads the EXIF data of the path stored as that frame's tag, formats it with GeoDegree,
	 * splits the text at the comma into latitude and longitude, and asks the Geocoder for one
	 * address. When text2 already holds text, the tap just clears it back to "\r".
	 */
	public void setGPS(int num) {
		if (text2.getText().toString().equals("\r")) {
			String filename = "" + editimage[num - 1].getTag();
			String description = "" + new GeoDegree(ReadExif(filename));
			Geocoder geocoder = new Geocoder(getContext());
			try {
				java.util.List<Address> addr = geocoder
						.getFromLocation(
								Double.parseDouble(description.split(",")[0]),
								Double.parseDouble(description.split(",")[1]), 1);
				// Shows the address's second line; an empty result list makes get(0) throw, and
				// the catch turns that into the toast_location message.
				text2.setText(addr.get(0).getAddressLine(1));
				pagetext2[number] = text2;
			} catch (Exception e) {
				Toast toast = Toast.makeText(getContext(),
						Act_edit.getActivity.getString(R.string.toast_location),
						Toast.LENGTH_SHORT);
				toast.show();
				// Any failed parse or lookup resets text2 to "\r", so the next tap tries the
				// lookup again.
				text2.setText("\r");
			}
		} else {
			text2.setText("\r");
		}
	}

	/**
	 * Opens the EXIF data of a file path; on failure it prints the stack trace and returns null.
	 */
	ExifInterface ReadExif(String sFileName) {
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(sFileName);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return exif;
	}

	/**
	 * Shows or hides every rotate, remove and locate icon on the page plus Act_edit.tophsvll; the
	 * touch listener calls it with GONE when a gesture starts and with VISIBLE when it ends.
	 */
	private void setElementVisible(int visibility) {
		rotate1.setVisibility(visibility);
		close1.setVisibility(visibility);
		rotate1.setVisibility(visibility);
		rotate2.setVisibility(visibility);
		rotate3.setVisibility(visibility);
		rotate4.setVisibility(visibility);
		close1.setVisibility(visibility);
		close2.setVisibility(visibility);
		close3.setVisibility(visibility);
		close4.setVisibility(visibility);
		locat1.setVisibility(visibility);
		locat2.setVisibility(visibility);
		locat3.setVisibility(visibility);
		locat4.setVisibility(visibility);

		Act_edit.tophsvll.setVisibility( visibility);
	}

	@Override
	protected void onFinishInflate () {
		super.onFinishInflate();
	}
	/**
	 * Preferences read throughout the page: page mode, stored screen width and height, book size
	 * and the per-type frame sizes.
	 */
	SharedPreferences sp;

	/**
	 * Requested page colour, matched against the listed colours at the end of the constructor.
	 */
	int bgcolor;
	/**
	 * Frame arrangement per page, indexed by number: 0 and 1 give one frame, 2 to 4 give that
	 * many.
	 */
	ArrayList<Integer> selectedItemsType;
	TextView[] pagetext2;
	/**
	 * number is this page's index into the shared arrays; numberlin is an extra offset that
	 * autofillin adds when picking photo indices.
	 */
	private int number = 0, numberlin = 0;
	RectF drawableRect;
	/**
	 * Raw screen position of the previous drag event, updated after each move.
	 */
	int lastX;
	int lastY;
	Button submit;
	EditText editText1;
	Toast toast;
	ImageView rotate1, rotate2, rotate3, rotate4;
	ImageView locat1, locat2, locat3, locat4;
	/**
	 * Display density per slot, filled during frame setup and doubled into maxZoom.
	 */
	private final float[] density = new float[4];
	/**
	 * Pager whose scrolling is paused while a finger is on a frame.
	 */
	MyViewPager flipView;
	ImageView close3;
	ImageView close2;
	ImageView close4;
	ImageView close1;
	/**
	 * Photo views by slot; entries beyond the page's frame count stay null.
	 */
	ImageView editimage[] = new ImageView[4];
	/**
	 * Layout ids of the four photo views, looked up by slot index.
	 */
	int imageres[] = { R.id.editimage0, R.id.editimage1, R.id.editimage2,
			R.id.editimage3 };
	LinearLayout colorbar;
	RelativeLayout ground, root;
	boolean isus = false;
	/**
	 * Gesture modes: NONE between gestures, DRAG with one finger down, ZOOM after a second finger
	 * lands more than 10 pixels away.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Scratch array for reading scale and translation out of a matrix.
	 */
	float[] matrixValues = new float[9];
	/**
	 * Replaced with the touched frame's image matrix on each touch event; adjustPan and the zoom
	 * code change it in place.
	 */
	private Matrix matrix = new Matrix();

	private int mode = NONE;
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	/**
	 * Finger distance at the previous pinch step, the divisor for the next scale factor.
	 */
	private float oldDist = 1f;
	/**
	 * Per-slot zoom bounds written by setViewImage; they stay 0 until a photo has been fitted in
	 * that slot.
	 */
	private final float[] minZoom = new float[4];
	private final float[] maxZoom = new float[4];
	/**
	 * Bottom caption, location caption and prompt hint, all assigned once in the constructor.
	 */
	private final AutoResizeTextView text1,text2,textViewHint;

}
