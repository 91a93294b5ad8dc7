/*
 * Builds one photobook page for preview by inflating the page layout into itself and sizing a
 * backdrop and a white page from the device width stored in preferences. It then lays out up to
 * four gray image panes, whose count and arrangement depend on the page number and the photobook
 * size setting. Each pane gets matrix scaling, touch and drag listeners that accept every event,
 * and a numeric id equal to its slot. Pre-draw listeners write each pane's measured height and
 * width into the "Setting" preferences under keys that differ per layout. The constructor ends by
 * tagging the page root with the page number through setRoot, which shares the number field with
 * setNumber and getNumber.
 */
package net.bralerio.ksdphotobook.element;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.Toast;

import net.bralerio.ksdphotobook.R;

/**
 * A RelativeLayout that is itself the parent of the inflated page views, so every findViewById
 * call here searches its own subtree.
 */
public class Bookpage_preload extends RelativeLayout {
	int num;
	RelativeLayout root;
	RelativeLayout ground;
	/**
	 * Page number. The constructor, setNumber and setRoot write it, and setRoot also copies it
	 * onto the root view's tag.
	 */
	int number = 0;
	/**
	 * Maps slot index 0 to 3 to a layout id. Slot i's ImageView is looked up through imageres[i]
	 * and then given the id i, so the lookup has to happen before setId runs.
	 */
	int[] imageres = { R.id.editimage0, R.id.editimage1, R.id.editimage2,
			R.id.editimage3 };

	RelativeLayout bar;

	/**
	 * Caller-supplied preferences. It is the only source of deviceWidth, deviceHeight and
	 * photobookSize here. The measured pane sizes are written to the context's "Setting" file
	 * instead.
	 */
	SharedPreferences sp;
	/**
	 * One slot per pane, filled with the display density when that pane is set up. Slots for panes
	 * the chosen layout lacks keep their default 0.
	 */
	float[] density = new float[4];
	/**
	 * Nine floats, the length that android.graphics.Matrix.getValues fills.
	 */
	float[] matrixValues = new float[9];

	Bitmap bmImg = null;

	Toast toast;
	/**
	 * Pane views by slot. Entries past the pane count of the chosen layout stay null, as do all
	 * four entries when numpage is outside 0 to 4.
	 */
	ImageView[] editimage = new ImageView[4];
	Button submit;
	/**
	 * Starts false, becomes true on the first window focus change, and nothing shown resets it.
	 */
	boolean done = false;
	int bgcolor;

	/**
	 * numpage selects the layout: 0 and 1 give one pane, 2 gives two, 3 gives three, 4 gives four,
	 * and any other value gives none. bgcolor is only stored.
	 */
	@SuppressLint("NewApi")
	public Bookpage_preload(final Context context, int numpage,
			SharedPreferences sp, int bgcolor) {

		super(context);
		// Inflating with this as the root attaches the layout's views as children, which is what
		// lets the findViewById calls below find ground, root, the linearLayout containers and the
		// editimage views.
		View.inflate(context, R.layout.bookpage, this);

		this.sp = sp;
		number = numpage;
		this.bgcolor = bgcolor;

		// 바탕화면 설정

		ground = (RelativeLayout) this.findViewById(R.id.ground);
		// The backdrop is 90% of the device width, with height in the same 1.23127 ratio. For
		// deviceWidth 1080 that gives 972 wide and (int)(972 × 1.23127) = 1196 high. A missing
		// deviceWidth makes both 0.
		RelativeLayout.LayoutParams groundrl = new RelativeLayout.LayoutParams(
				(int) (sp.getInt("deviceWidth", 0) * 0.9), (int) (sp.getInt(
						"deviceWidth", 0) * 0.9 * 1.23127));
		groundrl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Only devices whose stored height is at least 1920 pin the backdrop to the bottom edge as
		// well. Any other height, including a missing key read as 0, leaves it aligned left only.
		if (sp.getInt("deviceHeight", 0) >= 1920)
			groundrl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ground.setLayoutParams(groundrl);

		// 화이트 배경 크기 가로1.0 세로 1.23127
		root = (RelativeLayout) this.findViewById(R.id.root);
		// The white page is the full device width. For deviceWidth 1080 it is 1080 wide and
		// (int)(1080 × 1.23127) = 1329 high. Let H stand for 1329.7716, the uncast height, in the
		// examples below.
		RelativeLayout.LayoutParams rootrl = new RelativeLayout.LayoutParams(
				sp.getInt("deviceWidth", 0), (int) (sp.getInt("deviceWidth", 0) * 1.23127));
		// Margins are fractions of the page size. For width 1080: top and bottom (int)(H × 0.022)
		// = 29, right (int)(1080 × 0.051) = 55, and left 0.
		rootrl.setMargins(0, (int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.022), (int) (sp
				.getInt("deviceWidth", 0) * 0.051), (int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.022));
		// parseColor on this string yields opaque white. It is set directly on the view,
		// independent of the bgcolor argument.
		root.setBackgroundColor(Color.parseColor("#ffffff"));
		root.setLayoutParams(rootrl);

		// Outer guard. Each case also has its own try, so this mainly catches a failure in the
		// size check. In both cases setRoot below still runs. photobookSize selects the branch,
		// and any other value, including a missing key, takes the else branch.
		try {

			// View 크기 조절 130X160
			if (sp.getString("photobookSize", "").equals("130mm x 160mm")) {
				// 이미지 view 크기

				switch (numpage) {
				// Cases 0 and 1 fall through to the same one-pane layout, and both store its
				// measurements under the view1 keys.
				case 0:
				case 1:
					try {
						// Each pane container asks for a square deviceWidth on a side and is
						// placed by its margins. For width 1080: left (int)(1080 × 0.022) = 23,
						// top (int)(H × 0.022) = 29, right (int)(1080 × 0.065) = 70, bottom
						// (int)(H × 0.065) = 86.
						RelativeLayout.LayoutParams editimage0lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0), sp.getInt(
										"deviceWidth", 0));
						editimage0lp.setMargins(
								(int) (sp.getInt("deviceWidth", 0) * 0.022),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.022),
								(int) (sp.getInt("deviceWidth", 0) * 0.065),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.065));
						// The layout params go on the container linearLayout0, not on the
						// ImageView, so the pane's final size comes from how that container lays
						// out its child. The pre-draw listener records that size after measuring.
						findViewById(R.id.linearLayout0).setLayoutParams(
								editimage0lp);

						editimage[0] = (ImageView) this
								.findViewById(imageres[0]);
						editimage[0].setClickable(true);
						// With MATRIX scaling, the drawn bitmap is positioned only by the view's
						// image matrix rather than fitted to the view's bounds.
						editimage[0].setScaleType(ScaleType.MATRIX);
						// Both listeners return true for every event. Touches are consumed before
						// the view's own touch handling, so the clickable flag above does not lead
						// to click callbacks.
						editimage[0].setOnTouchListener(imagedrandzom);
						editimage[0].setOnDragListener(ondd);
						// Gray marks the empty pane area until an image covers it.
						editimage[0].setBackgroundColor(Color.GRAY);
						// setId replaces the layout's resource id with the slot number. After
						// this, R.id.editimage0 no longer finds this view, and lookups must use 0.
						editimage[0].setId(0);

						// Every pane reads the same display density from shared Resources, so each
						// filled slot holds the same value.
						density[0] = editimage[0].getResources()
								.getDisplayMetrics().density;

						ViewTreeObserver vto = editimage[0]
								.getViewTreeObserver();
						// The listener is never removed and returns true, so it runs before every
						// draw. Each time, it commits the current measured size synchronously, and
						// the newest measure wins. Returning true lets the draw continue.
						vto.addOnPreDrawListener(new OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {

								int finalHeight, finalWidth;
								finalHeight = editimage[0].getMeasuredHeight();
								finalWidth = editimage[0].getMeasuredWidth();
								SharedPreferences.Editor edit = context
										.getSharedPreferences("Setting", Context.MODE_PRIVATE)
										.edit();
								// The key suffix h holds the height and w holds the width. Other
								// code must read this exact key pair to get the one-pane size.
								edit.putInt("view1h", finalHeight);
								edit.putInt("view1w", finalWidth);
								edit.commit();
								return true;
							}
						});
					} catch (Exception e) {
						// This case prints the failure. Later cases discard it silently.
						e.printStackTrace();
					}

					break;
				// Two panes stacked vertically. Pane 0 keeps the top margin of 29 but has a bottom
				// margin of (int)(H × 0.46) = 611, which confines it to the upper part of the
				// page.
				case 2:
					// In this case and the ones after it, the catch discards exceptions without
					// printing. If a step throws, the panes after it stay unset and their keys are
					// not written.
					try {
						RelativeLayout.LayoutParams editimage0lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0), sp.getInt(
										"deviceWidth", 0));
						editimage0lp.setMargins(
								(int) (sp.getInt("deviceWidth", 0) * 0.022),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.022),
								(int) (sp.getInt("deviceWidth", 0) * 0.065),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.46));
						findViewById(R.id.linearLayout0).setLayoutParams(
								editimage0lp);

						editimage[0] = (ImageView) this
								.findViewById(imageres[0]);
						editimage[0].setClickable(true);
						editimage[0].setScaleType(ScaleType.MATRIX);
						editimage[0].setOnTouchListener(imagedrandzom);
						editimage[0].setOnDragListener(ondd);
						editimage[0].setBackgroundColor(Color.GRAY);
						editimage[0].setId(0);

						density[0] = editimage[0].getResources()
								.getDisplayMetrics().density;

						ViewTreeObserver vto = editimage[0]
								.getViewTreeObserver();
						vto.addOnPreDrawListener(new OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {

								int finalHeight, finalWidth;
								finalHeight = editimage[0].getMeasuredHeight();
								finalWidth = editimage[0].getMeasuredWidth();
								SharedPreferences.Editor edit = context
										.getSharedPreferences("Setting", Context.MODE_PRIVATE)
										.edit();
								// The upper pane of the two-pane layout reports under view2. The
								// lower pane uses view3.
								edit.putInt("view2h", finalHeight);
								edit.putInt("view2w", finalWidth);
								edit.commit();
								return true;
							}
						});

						RelativeLayout.LayoutParams editimage1lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0), sp.getInt(
										"deviceWidth", 0));
						// The lower pane starts at top margin (int)(H × 0.415) = 551 and ends 86
						// from the bottom. Its side margins are the same as the upper pane's.
						editimage1lp.setMargins(
								(int) (sp.getInt("deviceWidth", 0) * 0.022),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.415),
								(int) (sp.getInt("deviceWidth", 0) * 0.065),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.065));
						findViewById(R.id.linearLayout1).setLayoutParams(
								editimage1lp);

						editimage[1] = (ImageView) this
								.findViewById(imageres[1]);
						editimage[1].setClickable(true);
						editimage[1].setScaleType(ScaleType.MATRIX);
						editimage[1].setOnTouchListener(imagedrandzom);
						editimage[1].setOnDragListener(ondd);
						editimage[1].setBackgroundColor(Color.GRAY);
						// The second pane becomes id 1, matching its slot in editimage and
						// density.
						editimage[1].setId(1);

						density[1] = editimage[1].getResources()
								.getDisplayMetrics().density;

						ViewTreeObserver vtoo = editimage[1]
								.getViewTreeObserver();
						vtoo.addOnPreDrawListener(new OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {

								int finalHeight, finalWidth;
								finalHeight = editimage[1].getMeasuredHeight();
								finalWidth = editimage[1].getMeasuredWidth();
								SharedPreferences.Editor edit = context
										.getSharedPreferences("Setting", Context.MODE_PRIVATE)
										.edit();
								// The lower pane of the two-pane layout reports under view3.
								edit.putInt("view3h", finalHeight);
								edit.putInt("view3w", finalWidth);
								edit.commit();
								return true;
							}
						});
					} catch (Exception e) {
					}
					break;
				// Three panes: a wide top pane with bottom margin 611, then two panes side by side
				// in the lower part starting at top margin 551.
				case 3:
					try {
						RelativeLayout.LayoutParams editimage0lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0), sp.getInt(
										"deviceWidth", 0));
						editimage0lp.setMargins(
								(int) (sp.getInt("deviceWidth", 0) * 0.022),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.022),
								(int) (sp.getInt("deviceWidth", 0) * 0.065),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.46));
						findViewById(R.id.linearLayout0).setLayoutParams(
								editimage0lp);

						editimage[0] = (ImageView) this
								.findViewById(imageres[0]);
						editimage[0].setClickable(true);
						editimage[0].setScaleType(ScaleType.MATRIX);
						editimage[0].setOnTouchListener(imagedrandzom);
						editimage[0].setOnDragListener(ondd);
						editimage[0].setBackgroundColor(Color.GRAY);
						editimage[0].setId(0);

						density[0] = editimage[0].getResources()
								.getDisplayMetrics().density;

						ViewTreeObserver vto = editimage[0]
								.getViewTreeObserver();
						vto.addOnPreDrawListener(new OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {

								int finalHeight, finalWidth;
								finalHeight = editimage[0].getMeasuredHeight();
								finalWidth = editimage[0].getMeasuredWidth();
								SharedPreferences.Editor edit = context
										.getSharedPreferences("Setting", Context.MODE_PRIVATE)
										.edit();
								// The top pane of the three-pane layout reports under view4.
								edit.putInt("view4h", finalHeight);
								edit.putInt("view4w", finalWidth);
								edit.commit();
								return true;
							}
						});

						RelativeLayout.LayoutParams editimage1lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0), sp.getInt(
										"deviceWidth", 0));
						// A left margin of (int)(1080 × 0.41) = 442 with a right margin of 70 puts
						// slot 1 in the right column of the lower part.
						editimage1lp.setMargins(
								(int) (sp.getInt("deviceWidth", 0) * 0.41),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.415),
								(int) (sp.getInt("deviceWidth", 0) * 0.065),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.065));
						findViewById(R.id.linearLayout1).setLayoutParams(
								editimage1lp);

						editimage[1] = (ImageView) this
								.findViewById(imageres[1]);
						editimage[1].setClickable(true);
						editimage[1].setScaleType(ScaleType.MATRIX);
						editimage[1].setOnTouchListener(imagedrandzom);
						editimage[1].setOnDragListener(ondd);
						editimage[1].setBackgroundColor(Color.GRAY);
						editimage[1].setId(1);

						density[1] = editimage[1].getResources()
								.getDisplayMetrics().density;

						ViewTreeObserver vtoo = editimage[1]
								.getViewTreeObserver();
						vtoo.addOnPreDrawListener(new OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {

								int finalHeight, finalWidth;
								finalHeight = editimage[1].getMeasuredHeight();
								finalWidth = editimage[1].getMeasuredWidth();
								SharedPreferences.Editor edit = context
										.getSharedPreferences("Setting", Context.MODE_PRIVATE)
										.edit();
								// The lower-right pane of the three-pane layout reports under
								// view5.
								edit.putInt("view5h", finalHeight);
								edit.putInt("view5w", finalWidth);
								edit.commit();
								return true;
							}
						});

						RelativeLayout.LayoutParams editimage2lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0), sp.getInt(
										"deviceWidth", 0));
						// A right margin of (int)(1080 × 0.455) = 491 with a left margin of 23
						// puts slot 2 in the left column of the lower part.
						editimage2lp.setMargins(
								(int) (sp.getInt("deviceWidth", 0) * 0.022),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.415),
								(int) (sp.getInt("deviceWidth", 0) * 0.455),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.065));
						findViewById(R.id.linearLayout2).setLayoutParams(
								editimage2lp);

						editimage[2] = (ImageView) this
								.findViewById(imageres[2]);
						editimage[2].setClickable(true);
						editimage[2].setScaleType(ScaleType.MATRIX);
						editimage[2].setOnTouchListener(imagedrandzom);
						editimage[2].setOnDragListener(ondd);
						editimage[2].setBackgroundColor(Color.GRAY);
						editimage[2].setId(2);

						density[2] = editimage[2].getResources()
								.getDisplayMetrics().density;

						ViewTreeObserver vtooo = editimage[2]
								.getViewTreeObserver();
						vtooo.addOnPreDrawListener(new OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {

								int finalHeight, finalWidth;
								finalHeight = editimage[2].getMeasuredHeight();
								finalWidth = editimage[2].getMeasuredWidth();
								SharedPreferences.Editor edit = context
										.getSharedPreferences("Setting", Context.MODE_PRIVATE)
										.edit();
								// The lower-left pane of the three-pane layout reports under
								// view6.
								edit.putInt("view6h", finalHeight);
								edit.putInt("view6w", finalWidth);
								edit.commit();
								return true;
							}
						});
					} catch (Exception e) {
					}
					break;
				// A 2×2 grid. In this branch slot 0 is the upper right, slot 1 the upper left,
				// slot 2 the lower right and slot 3 the lower left. The else branch orders its
				// slots differently.
				case 4:
					try {
						RelativeLayout.LayoutParams editimage0lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0), sp.getInt(
										"deviceWidth", 0));
						// Left 442 and bottom 611 put slot 0 in the upper right cell.
						editimage0lp.setMargins(
								(int) (sp.getInt("deviceWidth", 0) * 0.41),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.022),
								(int) (sp.getInt("deviceWidth", 0) * 0.065),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.46));
						findViewById(R.id.linearLayout0).setLayoutParams(
								editimage0lp);

						editimage[0] = (ImageView) this
								.findViewById(imageres[0]);
						editimage[0].setClickable(true);
						editimage[0].setScaleType(ScaleType.MATRIX);
						editimage[0].setOnTouchListener(imagedrandzom);
						editimage[0].setOnDragListener(ondd);
						editimage[0].setBackgroundColor(Color.GRAY);
						editimage[0].setId(0);

						density[0] = editimage[0].getResources()
								.getDisplayMetrics().density;

						ViewTreeObserver vtooo = editimage[0]
								.getViewTreeObserver();
						vtooo.addOnPreDrawListener(new OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {

								int finalHeight, finalWidth;
								finalHeight = editimage[0].getMeasuredHeight();
								finalWidth = editimage[0].getMeasuredWidth();
								SharedPreferences.Editor edit = context
										.getSharedPreferences("Setting", Context.MODE_PRIVATE)
										.edit();
								// The four-pane keys are view7, view8 and view9 for slots 0 to 2.
								// Slot 3 uses view0.
								edit.putInt("view7h", finalHeight);
								edit.putInt("view7w", finalWidth);
								edit.commit();
								return true;
							}
						});

						RelativeLayout.LayoutParams editimage1lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0), sp.getInt(
										"deviceWidth", 0));
						// Right 491 and bottom 611 put slot 1 in the upper left cell.
						editimage1lp.setMargins(
								(int) (sp.getInt("deviceWidth", 0) * 0.022),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.022),
								(int) (sp.getInt("deviceWidth", 0) * 0.455),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.46));
						findViewById(R.id.linearLayout1).setLayoutParams(
								editimage1lp);

						editimage[1] = (ImageView) this
								.findViewById(imageres[1]);
						editimage[1].setClickable(true);
						editimage[1].setScaleType(ScaleType.MATRIX);
						editimage[1].setOnTouchListener(imagedrandzom);
						editimage[1].setOnDragListener(ondd);
						editimage[1].setBackgroundColor(Color.GRAY);
						editimage[1].setId(1);

						density[1] = editimage[1].getResources()
								.getDisplayMetrics().density;

						ViewTreeObserver vtoo = editimage[1]
								.getViewTreeObserver();
						vtoo.addOnPreDrawListener(new OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {

								int finalHeight, finalWidth;
								finalHeight = editimage[1].getMeasuredHeight();
								finalWidth = editimage[1].getMeasuredWidth();
								SharedPreferences.Editor edit = context
										.getSharedPreferences("Setting", Context.MODE_PRIVATE)
										.edit();
								edit.putInt("view8h", finalHeight);
								edit.putInt("view8w", finalWidth);
								edit.commit();
								return true;
							}
						});

						RelativeLayout.LayoutParams editimage2lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0), sp.getInt(
										"deviceWidth", 0));
						// Left 442 and top 551 put slot 2 in the lower right cell.
						editimage2lp.setMargins(
								(int) (sp.getInt("deviceWidth", 0) * 0.41),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.415),
								(int) (sp.getInt("deviceWidth", 0) * 0.065),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.065));
						findViewById(R.id.linearLayout2).setLayoutParams(
								editimage2lp);

						editimage[2] = (ImageView) this
								.findViewById(imageres[2]);
						editimage[2].setClickable(true);
						editimage[2].setScaleType(ScaleType.MATRIX);
						editimage[2].setOnTouchListener(imagedrandzom);
						editimage[2].setOnDragListener(ondd);
						editimage[2].setBackgroundColor(Color.GRAY);
						editimage[2].setId(2);

						density[2] = editimage[2].getResources()
								.getDisplayMetrics().density;

						ViewTreeObserver vto = editimage[2]
								.getViewTreeObserver();
						vto.addOnPreDrawListener(new OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {

								int finalHeight, finalWidth;
								finalHeight = editimage[2].getMeasuredHeight();
								finalWidth = editimage[2].getMeasuredWidth();
								SharedPreferences.Editor edit = context
										.getSharedPreferences("Setting", Context.MODE_PRIVATE)
										.edit();
								edit.putInt("view9h", finalHeight);
								edit.putInt("view9w", finalWidth);
								edit.commit();
								return true;
							}
						});

						RelativeLayout.LayoutParams editimage3lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0), sp.getInt(
										"deviceWidth", 0));
						// Left 23, top 551 and right 491 put slot 3 in the lower left cell.
						editimage3lp.setMargins(
								(int) (sp.getInt("deviceWidth", 0) * 0.022),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.415),
								(int) (sp.getInt("deviceWidth", 0) * 0.455),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.065));
						findViewById(R.id.linearLayout3).setLayoutParams(
								editimage3lp);

						editimage[3] = (ImageView) this
								.findViewById(imageres[3]);
						editimage[3].setClickable(true);
						editimage[3].setScaleType(ScaleType.MATRIX);
						editimage[3].setOnTouchListener(imagedrandzom);
						editimage[3].setOnDragListener(ondd);
						editimage[3].setBackgroundColor(Color.GRAY);
						editimage[3].setId(3);

						density[3] = editimage[3].getResources()
								.getDisplayMetrics().density;

						ViewTreeObserver vtoooo = editimage[3]
								.getViewTreeObserver();
						vtoooo.addOnPreDrawListener(new OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {

								int finalHeight, finalWidth;
								finalHeight = editimage[3].getMeasuredHeight();
								finalWidth = editimage[3].getMeasuredWidth();
								SharedPreferences.Editor edit = context
										.getSharedPreferences("Setting", Context.MODE_PRIVATE)
										.edit();
								// The last pane of the four-pane layout reports under view0, not
								// under a tenth number.
								edit.putInt("view0h", finalHeight);
								edit.putInt("view0w", finalWidth);
								edit.commit();
								return true;
							}
						});
					} catch (Exception e) {
					}
					break;
				}
			} else {

				// This branch uses the same page numbers and preference keys but wider insets. For
				// width 1080: sides (int)(1080 × 0.08) = 86, top (int)(H × 0.047) = 62, bottom
				// (int)(H × 0.085) = 113.
				switch (numpage) {
				case 0:
				case 1:
					try {
						RelativeLayout.LayoutParams editimage0lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0), sp.getInt(
										"deviceWidth", 0));
						// The single pane sits 86 from each side, 62 from the top and 113 from the
						// bottom.
						editimage0lp.setMargins(
								(int) (sp.getInt("deviceWidth", 0) * 0.08),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.047),
								(int) (sp.getInt("deviceWidth", 0) * 0.08),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.085));
						findViewById(R.id.linearLayout0).setLayoutParams(
								editimage0lp);

						editimage[0] = (ImageView) this
								.findViewById(imageres[0]);
						editimage[0].setClickable(true);
						editimage[0].setScaleType(ScaleType.MATRIX);
						editimage[0].setOnTouchListener(imagedrandzom);
						editimage[0].setOnDragListener(ondd);
						editimage[0].setBackgroundColor(Color.GRAY);
						editimage[0].setId(0);

						density[0] = editimage[0].getResources()
								.getDisplayMetrics().density;

						ViewTreeObserver vto = editimage[0]
								.getViewTreeObserver();
						vto.addOnPreDrawListener(new OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {

								int finalHeight, finalWidth;
								finalHeight = editimage[0].getMeasuredHeight();
								finalWidth = editimage[0].getMeasuredWidth();
								SharedPreferences.Editor edit = context
										.getSharedPreferences("Setting", Context.MODE_PRIVATE)
										.edit();
								edit.putInt("view1h", finalHeight);
								edit.putInt("view1w", finalWidth);
								edit.commit();
								return true;
							}
						});
					} catch (Exception e) {
						// As in the other branch, only the one-pane case prints its failure.
						e.printStackTrace();
					}

					break;
				// Two stacked panes. The upper pane's bottom margin is (int)(H × 0.45) = 598, and
				// the lower pane starts at top margin 551.
				case 2:
					try {
						RelativeLayout.LayoutParams editimage0lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0), sp.getInt(
										"deviceWidth", 0));
						editimage0lp.setMargins(
								(int) (sp.getInt("deviceWidth", 0) * 0.08),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.047),
								(int) (sp.getInt("deviceWidth", 0) * 0.08),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.45));
						findViewById(R.id.linearLayout0).setLayoutParams(
								editimage0lp);

						editimage[0] = (ImageView) this
								.findViewById(imageres[0]);
						editimage[0].setClickable(true);
						editimage[0].setScaleType(ScaleType.MATRIX);
						editimage[0].setOnTouchListener(imagedrandzom);
						editimage[0].setOnDragListener(ondd);
						editimage[0].setBackgroundColor(Color.GRAY);
						editimage[0].setId(0);

						density[0] = editimage[0].getResources()
								.getDisplayMetrics().density;

						ViewTreeObserver vto = editimage[0]
								.getViewTreeObserver();
						vto.addOnPreDrawListener(new OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {

								int finalHeight, finalWidth;
								finalHeight = editimage[0].getMeasuredHeight();
								finalWidth = editimage[0].getMeasuredWidth();
								SharedPreferences.Editor edit = context
										.getSharedPreferences("Setting", Context.MODE_PRIVATE)
										.edit();
								// The same view2 and view3 keys as the other branch, so the stored
								// values follow whichever size setting built the page last.
								edit.putInt("view2h", finalHeight);
								edit.putInt("view2w", finalWidth);
								edit.commit();
								return true;
							}
						});

						RelativeLayout.LayoutParams editimage1lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0), sp.getInt(
										"deviceWidth", 0));
						// The lower pane keeps the 86 side insets and ends 113 from the bottom.
						editimage1lp.setMargins(
								(int) (sp.getInt("deviceWidth", 0) * 0.08),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.415),
								(int) (sp.getInt("deviceWidth", 0) * 0.08),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.085));
						findViewById(R.id.linearLayout1).setLayoutParams(
								editimage1lp);

						editimage[1] = (ImageView) this
								.findViewById(imageres[1]);
						editimage[1].setClickable(true);
						editimage[1].setScaleType(ScaleType.MATRIX);
						editimage[1].setOnTouchListener(imagedrandzom);
						editimage[1].setOnDragListener(ondd);
						editimage[1].setBackgroundColor(Color.GRAY);
						editimage[1].setId(1);

						density[1] = editimage[1].getResources()
								.getDisplayMetrics().density;

						ViewTreeObserver vtoo = editimage[1]
								.getViewTreeObserver();
						vtoo.addOnPreDrawListener(new OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {

								int finalHeight, finalWidth;
								finalHeight = editimage[1].getMeasuredHeight();
								finalWidth = editimage[1].getMeasuredWidth();
								SharedPreferences.Editor edit = context
										.getSharedPreferences("Setting", Context.MODE_PRIVATE)
										.edit();
								edit.putInt("view3h", finalHeight);
								edit.putInt("view3w", finalWidth);
								edit.commit();
								return true;
							}
						});
					} catch (Exception e) {
					}
					break;
				// A wide top pane plus two lower panes. The column split uses (int)(1080 × 0.43) =
				// 464 on the far side of each lower pane.
				case 3:
					try {
						RelativeLayout.LayoutParams editimage0lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0), sp.getInt(
										"deviceWidth", 0));
						editimage0lp.setMargins(
								(int) (sp.getInt("deviceWidth", 0) * 0.08),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.047),
								(int) (sp.getInt("deviceWidth", 0) * 0.08),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.45));
						findViewById(R.id.linearLayout0).setLayoutParams(
								editimage0lp);

						editimage[0] = (ImageView) this
								.findViewById(imageres[0]);
						editimage[0].setClickable(true);
						editimage[0].setScaleType(ScaleType.MATRIX);
						editimage[0].setOnTouchListener(imagedrandzom);
						editimage[0].setOnDragListener(ondd);
						editimage[0].setBackgroundColor(Color.GRAY);
						editimage[0].setId(0);

						density[0] = editimage[0].getResources()
								.getDisplayMetrics().density;

						ViewTreeObserver vto = editimage[0]
								.getViewTreeObserver();
						vto.addOnPreDrawListener(new OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {

								int finalHeight, finalWidth;
								finalHeight = editimage[0].getMeasuredHeight();
								finalWidth = editimage[0].getMeasuredWidth();
								SharedPreferences.Editor edit = context
										.getSharedPreferences("Setting", Context.MODE_PRIVATE)
										.edit();
								edit.putInt("view4h", finalHeight);
								edit.putInt("view4w", finalWidth);
								edit.commit();
								return true;
							}
						});

						RelativeLayout.LayoutParams editimage1lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0), sp.getInt(
										"deviceWidth", 0));
						// Right 464 puts slot 1 in the lower left. This is the reverse of the
						// other branch, where slot 1 is lower right.
						editimage1lp.setMargins(
								(int) (sp.getInt("deviceWidth", 0) * 0.08),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.415),
								(int) (sp.getInt("deviceWidth", 0) * 0.43),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.085));
						findViewById(R.id.linearLayout1).setLayoutParams(
								editimage1lp);

						editimage[1] = (ImageView) this
								.findViewById(imageres[1]);
						editimage[1].setClickable(true);
						editimage[1].setScaleType(ScaleType.MATRIX);
						editimage[1].setOnTouchListener(imagedrandzom);
						editimage[1].setOnDragListener(ondd);
						editimage[1].setBackgroundColor(Color.GRAY);
						editimage[1].setId(1);

						density[1] = editimage[1].getResources()
								.getDisplayMetrics().density;

						ViewTreeObserver vtoo = editimage[1]
								.getViewTreeObserver();
						vtoo.addOnPreDrawListener(new OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {

								int finalHeight, finalWidth;
								finalHeight = editimage[1].getMeasuredHeight();
								finalWidth = editimage[1].getMeasuredWidth();
								SharedPreferences.Editor edit = context
										.getSharedPreferences("Setting", Context.MODE_PRIVATE)
										.edit();
								edit.putInt("view5h", finalHeight);
								edit.putInt("view5w", finalWidth);
								edit.commit();
								return true;
							}
						});

						RelativeLayout.LayoutParams editimage2lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0), sp.getInt(
										"deviceWidth", 0));
						// Left 464 puts slot 2 in the lower right.
						editimage2lp.setMargins(
								(int) (sp.getInt("deviceWidth", 0) * 0.43),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.415),
								(int) (sp.getInt("deviceWidth", 0) * 0.08),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.085));
						findViewById(R.id.linearLayout2).setLayoutParams(
								editimage2lp);

						editimage[2] = (ImageView) this
								.findViewById(imageres[2]);
						editimage[2].setClickable(true);
						editimage[2].setScaleType(ScaleType.MATRIX);
						editimage[2].setOnTouchListener(imagedrandzom);
						editimage[2].setOnDragListener(ondd);
						editimage[2].setBackgroundColor(Color.GRAY);
						editimage[2].setId(2);

						density[2] = editimage[2].getResources()
								.getDisplayMetrics().density;

						ViewTreeObserver vtooo = editimage[2]
								.getViewTreeObserver();
						vtooo.addOnPreDrawListener(new OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {

								int finalHeight, finalWidth;
								finalHeight = editimage[2].getMeasuredHeight();
								finalWidth = editimage[2].getMeasuredWidth();
								SharedPreferences.Editor edit = context
										.getSharedPreferences("Setting", Context.MODE_PRIVATE)
										.edit();
								edit.putInt("view6h", finalHeight);
								edit.putInt("view6w", finalWidth);
								edit.commit();
								return true;
							}
						});
					} catch (Exception e) {
					}
					break;
				// A 2×2 grid in row-major order: slot 0 upper left, 1 upper right, 2 lower left, 3
				// lower right. The keys view7, view8, view9 and view0 follow these slots.
				case 4:
					try {
						RelativeLayout.LayoutParams editimage0lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0), sp.getInt(
										"deviceWidth", 0));
						// Right 464 and bottom 598 put slot 0 in the upper left cell.
						editimage0lp.setMargins(
								(int) (sp.getInt("deviceWidth", 0) * 0.08),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.047),
								(int) (sp.getInt("deviceWidth", 0) * 0.43),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.45));
						findViewById(R.id.linearLayout0).setLayoutParams(
								editimage0lp);

						editimage[0] = (ImageView) this
								.findViewById(imageres[0]);
						editimage[0].setClickable(true);
						editimage[0].setScaleType(ScaleType.MATRIX);
						editimage[0].setOnTouchListener(imagedrandzom);
						editimage[0].setOnDragListener(ondd);
						editimage[0].setBackgroundColor(Color.GRAY);
						editimage[0].setId(0);

						density[0] = editimage[0].getResources()
								.getDisplayMetrics().density;

						ViewTreeObserver vtooo = editimage[0]
								.getViewTreeObserver();
						vtooo.addOnPreDrawListener(new OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {

								int finalHeight, finalWidth;
								finalHeight = editimage[0].getMeasuredHeight();
								finalWidth = editimage[0].getMeasuredWidth();
								SharedPreferences.Editor edit = context
										.getSharedPreferences("Setting", Context.MODE_PRIVATE)
										.edit();
								edit.putInt("view7h", finalHeight);
								edit.putInt("view7w", finalWidth);
								edit.commit();
								return true;
							}
						});

						RelativeLayout.LayoutParams editimage1lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0), sp.getInt(
										"deviceWidth", 0));
						// Left 464 and bottom 598 put slot 1 in the upper right cell.
						editimage1lp.setMargins(
								(int) (sp.getInt("deviceWidth", 0) * 0.43),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.047),
								(int) (sp.getInt("deviceWidth", 0) * 0.08),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.45));
						findViewById(R.id.linearLayout1).setLayoutParams(
								editimage1lp);

						editimage[1] = (ImageView) this
								.findViewById(imageres[1]);
						editimage[1].setClickable(true);
						editimage[1].setScaleType(ScaleType.MATRIX);
						editimage[1].setOnTouchListener(imagedrandzom);
						editimage[1].setOnDragListener(ondd);
						editimage[1].setBackgroundColor(Color.GRAY);
						editimage[1].setId(1);

						density[1] = editimage[1].getResources()
								.getDisplayMetrics().density;

						ViewTreeObserver vtoo = editimage[1]
								.getViewTreeObserver();
						vtoo.addOnPreDrawListener(new OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {

								int finalHeight, finalWidth;
								finalHeight = editimage[1].getMeasuredHeight();
								finalWidth = editimage[1].getMeasuredWidth();
								SharedPreferences.Editor edit = context
										.getSharedPreferences("Setting", Context.MODE_PRIVATE)
										.edit();
								edit.putInt("view8h", finalHeight);
								edit.putInt("view8w", finalWidth);
								edit.commit();
								return true;
							}
						});

						RelativeLayout.LayoutParams editimage2lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0), sp.getInt(
										"deviceWidth", 0));
						// Top 551 and right 464 put slot 2 in the lower left cell.
						editimage2lp.setMargins(
								(int) (sp.getInt("deviceWidth", 0) * 0.08),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.415),
								(int) (sp.getInt("deviceWidth", 0) * 0.43),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.085));
						findViewById(R.id.linearLayout2).setLayoutParams(
								editimage2lp);

						editimage[2] = (ImageView) this
								.findViewById(imageres[2]);
						editimage[2].setClickable(true);
						editimage[2].setScaleType(ScaleType.MATRIX);
						editimage[2].setOnTouchListener(imagedrandzom);
						editimage[2].setOnDragListener(ondd);
						editimage[2].setBackgroundColor(Color.GRAY);
						editimage[2].setId(2);

						density[2] = editimage[2].getResources()
								.getDisplayMetrics().density;

						ViewTreeObserver vto = editimage[2]
								.getViewTreeObserver();
						vto.addOnPreDrawListener(new OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {

								int finalHeight, finalWidth;
								finalHeight = editimage[2].getMeasuredHeight();
								finalWidth = editimage[2].getMeasuredWidth();
								SharedPreferences.Editor edit = context
										.getSharedPreferences("Setting", Context.MODE_PRIVATE)
										.edit();
								edit.putInt("view9h", finalHeight);
								edit.putInt("view9w", finalWidth);
								edit.commit();
								return true;
							}
						});

						RelativeLayout.LayoutParams editimage3lp = new RelativeLayout.LayoutParams(
								sp.getInt("deviceWidth", 0), sp.getInt(
										"deviceWidth", 0));
						// Left 464 and top 551 put slot 3 in the lower right cell.
						editimage3lp.setMargins(
								(int) (sp.getInt("deviceWidth", 0) * 0.43),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.415),
								(int) (sp.getInt("deviceWidth", 0) * 0.08),
								(int) (sp.getInt("deviceWidth", 0) * 1.23127 * 0.085));
						findViewById(R.id.linearLayout3).setLayoutParams(
								editimage3lp);

						editimage[3] = (ImageView) this
								.findViewById(imageres[3]);
						editimage[3].setClickable(true);
						editimage[3].setScaleType(ScaleType.MATRIX);
						editimage[3].setOnTouchListener(imagedrandzom);
						editimage[3].setOnDragListener(ondd);
						editimage[3].setBackgroundColor(Color.GRAY);
						editimage[3].setId(3);

						density[3] = editimage[3].getResources()
								.getDisplayMetrics().density;

						ViewTreeObserver vtoooo = editimage[3]
								.getViewTreeObserver();
						vtoooo.addOnPreDrawListener(new OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {

								int finalHeight, finalWidth;
								finalHeight = editimage[3].getMeasuredHeight();
								finalWidth = editimage[3].getMeasuredWidth();
								SharedPreferences.Editor edit = context
										.getSharedPreferences("Setting", Context.MODE_PRIVATE)
										.edit();
								edit.putInt("view0h", finalHeight);
								edit.putInt("view0w", finalWidth);
								edit.commit();
								return true;
							}
						});
					} catch (Exception e) {
					}
					break;

				}
			}
		} catch (Exception e) {
			// Reached only by failures outside the per-case guards. The stack trace is printed and
			// construction goes on.
			e.printStackTrace();
		}
		// This runs after any layout failure too, so the root always carries the page number tag
		// once the constructor returns.
		setRoot(numpage);
	}

	/**
	 * Passes focus changes to the superclass, then only records that one has happened.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (!done) // 화면이 변경될 때 아래 code를 실행되도 한번만 실행토록 하는 코드
		{
			// Set on the first call. Later calls find it true and do nothing further here.
			done = true;
		}
	}

	/**
	 * Opens EXIF metadata for the given path. Any exception from the constructor is printed and
	 * null is returned, so callers must check for null before reading tags.
	 */
	ExifInterface ReadExif(String fname) {
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(fname);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exif;
	}

	/**
	 * The drag listener shared by every pane.
	 */
	View.OnDragListener ondd = new View.OnDragListener() {

		@Override
		public boolean onDrag(View v, DragEvent event) {
			// Returning true for every event, including the drag start, keeps the pane receiving
			// the rest of that drag. No event changes any state.
			return true;
		}
	};

	/**
	 * Updates only the field. The root's tag keeps the earlier number until setRoot runs again.
	 */
	public void setNumber(int number) {

		this.number = number;
	}

	/**
	 * Stores the number and tags the root with it, keeping the field and the tag in step.
	 */
	public void setRoot(int number) {
		this.number = number;
		// The int goes through getNumber and is autoboxed, so readers of the tag get an Integer.
		root.setTag(getNumber());
	}

	public int getNumber() {
		return number;
	}

	/**
	 * The touch listener shared by every pane. It returns true without acting, so each gesture is
	 * consumed and the pane's own touch handling never sees it.
	 */
	public View.OnTouchListener imagedrandzom = new View.OnTouchListener() {

		@Override
		public boolean onTouch(final View v, MotionEvent event) {
			return true;

		}
	};

	/**
	 * Only defers to the superclass. This class adds no steps after inflation here.
	 */
	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();

	}
}
