/*
 * Builds one back-cover page of a photo book editor. It sizes the page from a stored device width,
 * lays out one or two square photo slots with rotate and close buttons, and sets a frame bitmap
 * chosen by background color and book size as the page background. Each slot takes a photo by drag
 * and drop, fits it to cover the slot, then lets the user pan with one finger and pinch-zoom with
 * two. One shared Matrix and the mode, lastX/lastY, oldDist and mid fields carry gesture state
 * between touch events. Slot ids 0 and 1 double as indices into the density, minZoom and maxZoom
 * arrays, which setViewImage fills and doZoom reads.
 */
package net.bralerio.ksdphotobook.element;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.FloatMath;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.activity.Act_backcover;

import tools.ImageOrientator;

/**
 * A RelativeLayout that does all its setup in the constructor. Afterwards it only reacts to touch,
 * drag and click callbacks on its slots and buttons.
 */
public class Bookpage_backcover extends RelativeLayout {

    /**
     * Inner area centered in the page, 80% of device width wide. With deviceWidth 1000 it is 800 x
     * 985, because 800 * 1.23127 = 985.016 is truncated to 985.
     */
    RelativeLayout ground;

    RelativeLayout bar;

    /**
     * Declared but never assigned or read in the code shown.
     */
    EditText editText1;

    /**
     * Page container whose background gets the frame bitmap. setRoot publishes it to
     * Act_backcover.rootarray_left, keyed by page number.
     */
    RelativeLayout root;

    /**
     * Hidden at construction and hidden again by every touch-down on a slot. Nothing in this class
     * makes it visible.
     */
    LinearLayout colorbar;

    /**
     * Rotate and close buttons for slot 0. All four button fields stay null until the
     * constructor's layout branch assigns them.
     */
    ImageView rotate1;

    ImageView close1;

    /**
     * Assigned only in the two-slot layouts, so they stay null when layoutMode is 1. doActionDown
     * and doPointerUp rely on their try blocks in that case.
     */
    ImageView rotate2;

    ImageView close2;

    /**
     * Shared by both slots. onTouch replaces it with the touched view's own image matrix on every
     * event, edits it, then writes it back, so it never holds state for two views at once.
     */
    Matrix matrix = new Matrix();

    /**
     * Scratch buffer for Matrix.getValues. doZoom and adjustPan read MSCALE_X, MTRANS_X and
     * MTRANS_Y from it.
     */
    float[] matrixValues = new float[9];

    /**
     * Finger distance in pixels at the previous zoom step. doZoom divides by it, so the scale
     * applied on each move is relative to the last move, not to the gesture start.
     */
    float oldDist = 1f;

    /**
     * Holds the two pointer coordinates captured at pointer-down and is reset to null on down and
     * up. Nothing in this class reads its contents.
     */
    float[] lastEvent = null;

    /**
     * Per-slot arrays indexed by the slot's view id (0 or 1). Only the first two entries are ever
     * written. setViewImage must have run for a slot before doZoom uses its maxZoom and minZoom,
     * or both limits are still 0.
     */
    float[] density = new float[4];
    float[] maxZoom = new float[4];
    float[] minZoom = new float[4];

    /**
     * Gesture states. A first finger sets DRAG, a second finger more than 10 px away sets ZOOM,
     * and any finger lifting sets NONE.
     */
    int NONE = 0;

    int DRAG = 1;

    int ZOOM = 2;

    int mode = NONE;

    /**
     * Page number, set by setRoot and stored as the root's tag.
     */
    int number = 0;

    /**
     * Layout ids of up to four image slots. Only the first two are looked up.
     */
    int[] imageres = {
        R.id.editimage0, R.id.editimage1, R.id.editimage2, R.id.editimage3
    };

    /**
     * Slot views, filled at indices 0 and 1 only. Each slot's id is changed to its index after
     * lookup, so later code must reach slots through this array rather than findViewById.
     */
    ImageView[] editimage = new ImageView[4];

    SharedPreferences sp;

    /**
     * Temporary drawable that wraps bmImg while it is set as the root background. It is set back
     * to null right after.
     */
    BitmapDrawable bdb;

    /**
     * Last loaded bitmap. The constructor uses it for the frame background, and the drop listener
     * overwrites it with each dropped photo.
     */
    Bitmap bmImg = null;

    /**
     * Raw screen coordinates of the last drag position. Screen coordinates keep the delta
     * independent of how the view itself is placed.
     */
    int lastX;

    int lastY;

    /**
     * Touch handler shared by every slot. Events are ignored while the slot has no drawable but
     * are still consumed, because true is always returned.
     */
    OnTouchListener imagedrandzom = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            ImageView view = (ImageView) v;

            if (view.getDrawable() != null) {

                // Each event starts from the touched view's current image matrix, so drags and
                // zooms build on whatever setViewImage or earlier gestures left there.
                matrix = view.getImageMatrix();

                // The mask strips the pointer index bits, so a second finger arrives as
                // ACTION_POINTER_DOWN whichever index it has.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:

                        doActionDown(event);

                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:

                        doPointerDown(event);

                        break;

                    case MotionEvent.ACTION_MOVE:

                        // A move while mode is NONE, for example after one of two fingers was
                        // lifted, changes nothing until a new touch-down.
                        if (mode == DRAG) {

                            doDrag(view, event);

                        } else
                            if (mode == ZOOM) {

                                doZoom(view, event);

                            }

                        break;

                    // Lifting either the last finger or one of several fingers ends the gesture.
                    // Continuing with the remaining finger does not resume dragging.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:

                        doPointerUp();

                }

                // The edited matrix is written back on every handled event, even a down or up that
                // did not change it.
                view.setImageMatrix(matrix);

                view.invalidate();

            }

            return true;
        }

        // Pinch zoom about the midpoint saved at pointer-down. Steps whose fingers are 10 px apart
        // or less are skipped, which avoids huge ratios from a tiny divisor.
        private void doZoom(View v, MotionEvent event) {
            float newDist = spacing(event);
            if (newDist > 10f) {
                // Ratio of the new to the previous spacing. For example, 220 / 200 gives 1.1,
                // which enlarges the image by 10% for this step.
                float scale = newDist / oldDist;
                oldDist = newDist;
                matrix.getValues(matrixValues);
                float currentScale = matrixValues[Matrix.MSCALE_X];

                // Clamps the resulting total scale to this slot's range. With currentScale 1.5,
                // maxZoom 4 and step 3, the product 4.5 is too large, so the step becomes 4 / 1.5
                // = 2.667 and the total lands exactly on 4.
                if ((scale * currentScale) > maxZoom[v.getId()]) {
                    scale = maxZoom[v.getId()] / currentScale;
                } else
                    if ((scale * currentScale) < minZoom[v.getId()]) {
                        scale = minZoom[v.getId()] / currentScale;
                    }

                matrix.postScale(scale, scale, mid.x, mid.y);
                // After scaling about the finger midpoint, the image may leave gaps at the slot
                // edges. adjustPan shifts it back.
                adjustPan(v);
            }
        }

        // One-finger pan. The translation is the raw pointer delta since the last event: moving
        // from x 300 to 312 translates by 12 px. adjustPan then limits the result.
        private void doDrag(View v, MotionEvent event) {
            int nowX = (int) event.getRawX();
            int nowY = (int) event.getRawY();
            int moveX = nowX - lastX;
            int moveY = nowY - lastY;
            matrix.postTranslate(moveX, moveY);
            adjustPan(v);
            // Records the position for the next move, so each move applies only its own increment.
            lastX = (int) event.getRawX();
            lastY = (int) event.getRawY();
        }

        // Ends any gesture and shows the rotate and close buttons again; the color bar stays
        // hidden. With one slot, rotate2 is null, so the exception leaves close2 untouched after
        // rotate1 and close1 are shown.
        private void doPointerUp() {
            mode = NONE;
            lastEvent = null;

            try {
                rotate1.setVisibility(View.VISIBLE);
                close1.setVisibility(View.VISIBLE);
                rotate2.setVisibility(View.VISIBLE);
                close2.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }

        // Second finger down. Zoom mode starts only when the fingers are more than 10 px apart.
        // Otherwise mode stays DRAG from the first finger, and the drag continues.
        private void doPointerDown(MotionEvent event) {
            oldDist = spacing(event);
            if (oldDist > 10f) {
                // The pivot is fixed here for the whole pinch. doZoom does not move it as the
                // fingers move.
                midPoint(mid, event);
                mode = ZOOM;
            }

            // Index 1 is read directly, which is valid because a pointer-down event always carries
            // at least two pointers.
            lastEvent = new float[4];
            lastEvent[0] = event.getX(0);
            lastEvent[1] = event.getX(1);
            lastEvent[2] = event.getY(0);
            lastEvent[3] = event.getY(1);
        }

        // First finger down. Saves the raw position as the drag origin, hides the color bar and
        // button overlays during the gesture, and enters DRAG mode.
        private void doActionDown(MotionEvent event) {
            lastX = (int) event.getRawX();
            lastY = (int) event.getRawY();

            // The try ends the hiding at the first null field. In the single-slot layout, rotate2
            // and close2 were never assigned.
            try {
                colorbar.setVisibility(View.GONE);
                rotate1.setVisibility(View.GONE);
                close1.setVisibility(View.GONE);
                rotate2.setVisibility(View.GONE);
                close2.setVisibility(View.GONE);
            } catch (Exception e) {
            }

            start.set(event.getX(), event.getY());
            mode = DRAG;
            lastEvent = null;

        }
    };

    /**
     * pageNumber is the index under which the slots and root are published to Act_backcover. sp
     * must hold "deviceWidth", which defaults to 0 and then gives zero-sized views, and
     * "photobookSize". bgcolor picks the frame image, and layoutMode 1 means one slot.
     */
    public Bookpage_backcover(Context context, int pageNumber,
            SharedPreferences sp, int bgcolor, int layoutMode) {
        super(context);

        // Inflates the page layout into this view. Every findViewById below depends on the ids in
        // that layout.
        inflate(context, R.layout.bookpage, this);

        ground = (RelativeLayout) findViewById(R.id.ground);
        // 1.23127 is the height-to-width factor used throughout this constructor. Every page
        // measure is a fraction of deviceWidth or of deviceWidth * 1.23127.
        RelativeLayout.LayoutParams groundrl = new RelativeLayout.LayoutParams(
                (int) (sp.getInt("deviceWidth", 0) * 0.8),
                (int) ((sp.getInt("deviceWidth", 0) * 0.8) * 1.23127));
        groundrl.addRule(RelativeLayout.CENTER_IN_PARENT);
        ground.setLayoutParams(groundrl);

        colorbar = (LinearLayout) findViewById(R.id.colorbar);
        colorbar.setVisibility(View.GONE);
        RelativeLayout.LayoutParams colorbarRL = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        colorbarRL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        colorbarRL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Pins the color bar to the bottom-left corner, inset by the same left and bottom margins
        // the 130mm x 160mm slot layout uses.
        colorbarRL.setMargins((int) (sp.getInt("deviceWidth", 0) * 0.0455), 0, 0,
                (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.11));
        colorbar.setLayoutParams(colorbarRL);

        root = (RelativeLayout) findViewById(R.id.root);
        // The full page is deviceWidth wide. For 1000 px that gives 1000 x 1231 (1231.27
        // truncated).
        RelativeLayout.LayoutParams rootrl = new RelativeLayout.LayoutParams(sp.getInt("deviceWidth", 0),
                (int) (sp.getInt("deviceWidth", 0) * 1.23127));
        root.setLayoutParams(rootrl);

        // Four layouts come from two choices. The book size picks the margin set:
        // 0.0455/0.0245/0.11 for 130mm x 160mm, and 0.075/0.05/0.085 for any other size.
        // layoutMode == 1 picks a single photo slot; any other value picks two stacked slots.
        if (sp.getString("photobookSize", "").equals("130mm x 160mm")) {
            if (layoutMode == 1) {
                try {
                    // The slot box starts as deviceWidth square, and its margins shrink it within
                    // the page. For deviceWidth 1000 the margins are 45 left and right, 30 top
                    // (1231.27 * 0.0245 = 30.17) and 135 bottom (135.44).
                    RelativeLayout.LayoutParams editimage0lp = new RelativeLayout.LayoutParams(
                            sp.getInt("deviceWidth", 0), sp.getInt("deviceWidth", 0));
                    editimage0lp.setMargins((int) (sp.getInt("deviceWidth", 0) * 0.0455),
                            (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.0245),
                            (int) (sp.getInt("deviceWidth", 0) * 0.0455),
                            (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.11));

                    (findViewById(R.id.linearLayout0)).setLayoutParams(editimage0lp);

                    // Slot setup is the same in all four layouts: matrix scaling so the touch
                    // listener can move the image, gray until a photo arrives, the drop target and
                    // a tag of "image" plus the page number.
                    editimage[0] = (ImageView) findViewById(imageres[0]);
                    editimage[0].setClickable(true);
                    editimage[0].setScaleType(ScaleType.MATRIX);
                    editimage[0].setOnTouchListener(imagedrandzom);
                    editimage[0].setTag("image" + pageNumber);
                    editimage[0].setOnDragListener(ondd);
                    editimage[0].setBackgroundColor(Color.GRAY);

                    // Replaces the layout id with the slot index. doZoom and setViewImage use
                    // v.getId() to index density, maxZoom and minZoom, so this id must stay 0 or
                    // 1.
                    editimage[0].setId(0);
                    density[0] = editimage[0].getResources().getDisplayMetrics().density;

                    rotate1 = (ImageView) findViewById(R.id.rotate1);
                    rotate1.setImageResource(R.drawable.rotate);
                    // The buttons are 90 x 90 raw pixels, not density-scaled. They use the same
                    // right and bottom margins as the slot, which puts them at its lower-right
                    // corner.
                    RelativeLayout.LayoutParams rotate1RL = new RelativeLayout.LayoutParams(90, 90);
                    rotate1RL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rotate1RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rotate1RL.setMargins(0, 0, (int) (sp.getInt("deviceWidth", 0) * 0.0455),
                            (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.11));
                    rotate1.setLayoutParams(rotate1RL);
                    rotate1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            doRotation(editimage[0]);
                        }
                    });

                    close1 = (ImageView) findViewById(R.id.close1);
                    close1.setImageResource(R.drawable.close);
                    RelativeLayout.LayoutParams close1RL = new RelativeLayout.LayoutParams(90, 90);
                    close1RL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    close1RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    // The close button's top and right margins match the slot's, which puts it at
                    // the slot's upper-right corner.
                    close1RL.setMargins(
                            0,
                            (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.0245),
                            (int) (sp.getInt("deviceWidth", 0) * 0.0455),
                            0);
                    close1.setLayoutParams(close1RL);
                    close1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            cancelImageSelection(editimage[0]);
                        }
                    });

                    // The slot is inserted into the shared list at pageNumber and exposed as
                    // Act_backcover.editimage0 so code outside this class can reach it.
                    Act_backcover.imgVList.add(pageNumber, editimage[0]);

                    Act_backcover.editimage0 = editimage[0];

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    RelativeLayout.LayoutParams editimage0lp = new RelativeLayout.LayoutParams(
                            sp.getInt("deviceWidth", 0), sp.getInt("deviceWidth", 0));
                    // Upper of two stacked slots. Aligned to the parent bottom with a bottom
                    // margin of 0.455 of the page height, it ends above the lower half. For
                    // deviceWidth 1000 that margin is 560 px (560.23).
                    editimage0lp.setMargins(
                            (int) (sp.getInt("deviceWidth", 0) * 0.0455),
                            (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.0245),
                            (int) (sp.getInt("deviceWidth", 0) * 0.0455),
                            (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.455));
                    editimage0lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    (findViewById(R.id.linearLayout0)).setLayoutParams(editimage0lp);

                    editimage[0] = (ImageView) findViewById(imageres[0]);
                    editimage[0].setClickable(true);
                    editimage[0].setScaleType(ScaleType.MATRIX);
                    editimage[0].setOnTouchListener(imagedrandzom);
                    editimage[0].setTag("image" + pageNumber);
                    editimage[0].setOnDragListener(ondd);
                    editimage[0].setBackgroundColor(Color.GRAY);
                    editimage[0].setId(0);
                    density[0] = editimage[0].getResources().getDisplayMetrics().density;

                    rotate1 = (ImageView) findViewById(R.id.rotate1);
                    rotate1.setImageResource(R.drawable.rotate);
                    RelativeLayout.LayoutParams rotate1RL = new RelativeLayout.LayoutParams(90, 90);
                    rotate1RL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rotate1RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rotate1RL.setMargins(0, 0, (int) (sp.getInt("deviceWidth", 0) * 0.0455),
                            (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.455));

                    rotate1.setLayoutParams(rotate1RL);
                    rotate1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            doRotation(editimage[0]);
                        }
                    });

                    close1 = (ImageView) findViewById(R.id.close1);
                    close1.setImageResource(R.drawable.close);
                    RelativeLayout.LayoutParams close1RL = new RelativeLayout.LayoutParams(90, 90);
                    close1RL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    close1RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    close1RL.setMargins(
                            0,
                            (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.0245),
                            (int) (sp.getInt("deviceWidth", 0) * 0.0455),
                            0);
                    close1.setLayoutParams(close1RL);
                    close1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            cancelImageSelection(editimage[0]);
                        }
                    });

                    RelativeLayout.LayoutParams editimage1lp = new RelativeLayout.LayoutParams(
                            sp.getInt("deviceWidth", 0), sp.getInt("deviceWidth", 0));
                    // Lower slot. Aligned to the parent top with a top margin of 0.37 of the page
                    // height (455 px for deviceWidth 1000), it starts below the upper slot's
                    // bottom edge at about 1231 - 560 = 671 minus its own height.
                    editimage1lp.setMargins(
                            (int) (sp.getInt("deviceWidth", 0) * 0.0455),
                            (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.37),
                            (int) (sp.getInt("deviceWidth", 0) * 0.0455),
                            (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.11));
                    editimage1lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                    (findViewById(R.id.linearLayout1)).setLayoutParams(editimage1lp);

                    editimage[1] = (ImageView) findViewById(imageres[1]);
                    editimage[1].setClickable(true);
                    editimage[1].setScaleType(ScaleType.MATRIX);
                    editimage[1].setOnTouchListener(imagedrandzom);
                    // The second slot's tag uses pageNumber + 1, keeping both slots' tags distinct
                    // within the page.
                    editimage[1].setTag("image" + (pageNumber + 1));
                    editimage[1].setOnDragListener(ondd);
                    editimage[1].setBackgroundColor(Color.GRAY);
                    // Slot index 1 selects the second entry of density, maxZoom and minZoom.
                    editimage[1].setId(1);
                    density[1] = editimage[1].getResources().getDisplayMetrics().density;

                    rotate2 = (ImageView) findViewById(R.id.rotate2);
                    rotate2.setImageResource(R.drawable.rotate);
                    RelativeLayout.LayoutParams rotate2RL = new RelativeLayout.LayoutParams(90, 90);
                    rotate2RL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rotate2RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rotate2RL.setMargins(0, 0, (int) (sp.getInt("deviceWidth", 0) * 0.0455),
                            (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.11));
                    rotate2.setLayoutParams(rotate2RL);
                    rotate2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            doRotation(editimage[1]);
                        }
                    });

                    close2 = (ImageView) findViewById(R.id.close2);
                    close2.setImageResource(R.drawable.close);
                    RelativeLayout.LayoutParams close2RL = new RelativeLayout.LayoutParams(90, 90);
                    close2RL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    close2RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    // The close button's top margin equals the lower slot's top margin, putting it
                    // at that slot's upper-right corner.
                    close2RL.setMargins(
                            0,
                            (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.37),
                            (int) (sp.getInt("deviceWidth", 0) * 0.0455),
                            0);
                    close2.setLayoutParams(close2RL);
                    close2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            cancelImageSelection(editimage[1]);
                        }

                    });

                    // Both slots are inserted at the same index, second slot first. With the usual
                    // List insert-at-index behavior, slot 0 ends up at pageNumber and slot 1 right
                    // after it.
                    Act_backcover.imgVList.add(pageNumber, editimage[1]);
                    Act_backcover.imgVList.add(pageNumber, editimage[0]);

                    Act_backcover.editimage0 = editimage[0];

                    Act_backcover.editimage1 = editimage[1];

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (layoutMode == 1) {
                try {
                    RelativeLayout.LayoutParams editimage0lp = new RelativeLayout.LayoutParams(
                            sp.getInt("deviceWidth", 0), sp.getInt("deviceWidth", 0));
                    // Margin set for every size other than 130mm x 160mm: 0.075 of width at the
                    // sides, 0.05 of page height on top and 0.085 at the bottom. For deviceWidth
                    // 1000 that is 75, 61 and 104 px.
                    editimage0lp.setMargins(
                            (int) (sp.getInt("deviceWidth", 0) * 0.075),
                            (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.05),
                            (int) (sp.getInt("deviceWidth", 0) * 0.075),
                            (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.085));

                    (findViewById(R.id.linearLayout0)).setLayoutParams(editimage0lp);

                    editimage[0] = (ImageView) findViewById(imageres[0]);
                    editimage[0].setClickable(true);
                    editimage[0].setScaleType(ScaleType.MATRIX);
                    editimage[0].setOnTouchListener(imagedrandzom);
                    editimage[0].setTag("image" + pageNumber);
                    editimage[0].setOnDragListener(ondd);
                    editimage[0].setBackgroundColor(Color.GRAY);

                    editimage[0].setId(0);
                    density[0] = editimage[0].getResources().getDisplayMetrics().density;

                    rotate1 = (ImageView) findViewById(R.id.rotate1);
                    rotate1.setImageResource(R.drawable.rotate);
                    RelativeLayout.LayoutParams rotate1RL = new RelativeLayout.LayoutParams(90, 90);
                    rotate1RL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rotate1RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rotate1RL.setMargins(0, 0, (int) (sp.getInt("deviceWidth", 0) * 0.075),
                            (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.085));

                    rotate1.setLayoutParams(rotate1RL);
                    rotate1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            doRotation(editimage[0]);
                        }
                    });

                    close1 = (ImageView) findViewById(R.id.close1);
                    close1.setImageResource(R.drawable.close);
                    RelativeLayout.LayoutParams close1RL = new RelativeLayout.LayoutParams(90, 90);
                    close1RL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    close1RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    close1RL.setMargins(
                            0,
                            (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.05),
                            (int) (sp.getInt("deviceWidth", 0) * 0.075),
                            0);
                    close1.setLayoutParams(close1RL);
                    close1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            cancelImageSelection(editimage[0]);
                        }
                    });

                    Act_backcover.imgVList.add(pageNumber, editimage[0]);

                    Act_backcover.editimage0 = editimage[0];

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    RelativeLayout.LayoutParams editimage0lp = new RelativeLayout.LayoutParams(
                            sp.getInt("deviceWidth", 0), sp.getInt("deviceWidth", 0));
                    // The upper slot's bottom margin is 0.419 of the page height here (515 px for
                    // deviceWidth 1000), in place of 0.455 in the other size's layout.
                    editimage0lp.setMargins(
                            (int) (sp.getInt("deviceWidth", 0) * 0.075),
                            (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.05),
                            (int) (sp.getInt("deviceWidth", 0) * 0.075),
                            (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.419));
                    editimage0lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    (findViewById(R.id.linearLayout0)).setLayoutParams(editimage0lp);

                    editimage[0] = (ImageView) findViewById(imageres[0]);
                    editimage[0].setClickable(true);
                    editimage[0].setScaleType(ScaleType.MATRIX);
                    editimage[0].setOnTouchListener(imagedrandzom);
                    editimage[0].setTag("image" + pageNumber);
                    editimage[0].setOnDragListener(ondd);
                    editimage[0].setBackgroundColor(Color.GRAY);
                    editimage[0].setId(0);
                    density[0] = editimage[0].getResources().getDisplayMetrics().density;

                    rotate1 = (ImageView) findViewById(R.id.rotate1);
                    rotate1.setImageResource(R.drawable.rotate);
                    RelativeLayout.LayoutParams rotate1RL = new RelativeLayout.LayoutParams(90, 90);
                    rotate1RL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rotate1RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rotate1RL.setMargins(0, 0, (int) (sp.getInt("deviceWidth", 0) * 0.075),
                            (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.419));

                    rotate1.setLayoutParams(rotate1RL);
                    rotate1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            doRotation(editimage[0]);
                        }
                    });

                    close1 = (ImageView) findViewById(R.id.close1);
                    close1.setImageResource(R.drawable.close);
                    RelativeLayout.LayoutParams close1RL = new RelativeLayout.LayoutParams(90, 90);
                    close1RL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    close1RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    close1RL.setMargins(
                            0,
                            (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.05),
                            (int) (sp.getInt("deviceWidth", 0) * 0.075),
                            0);
                    close1.setLayoutParams(close1RL);
                    close1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            cancelImageSelection(editimage[0]);
                        }
                    });

                    RelativeLayout.LayoutParams editimage1lp = new RelativeLayout.LayoutParams(
                            sp.getInt("deviceWidth", 0), sp.getInt("deviceWidth", 0));
                    // The lower slot's top margin is 0.39 of the page height (480 px for
                    // deviceWidth 1000).
                    editimage1lp.setMargins(
                            (int) (sp.getInt("deviceWidth", 0) * 0.075),
                            (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.39),
                            (int) (sp.getInt("deviceWidth", 0) * 0.075),
                            (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.085));
                    editimage1lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                    (findViewById(R.id.linearLayout1)).setLayoutParams(editimage1lp);

                    editimage[1] = (ImageView) findViewById(imageres[1]);
                    editimage[1].setClickable(true);
                    editimage[1].setScaleType(ScaleType.MATRIX);
                    editimage[1].setOnTouchListener(imagedrandzom);
                    editimage[1].setTag("image" + (pageNumber + 1));
                    editimage[1].setOnDragListener(ondd);
                    editimage[1].setBackgroundColor(Color.GRAY);
                    editimage[1].setId(1);
                    density[1] = editimage[1].getResources().getDisplayMetrics().density;

                    rotate2 = (ImageView) findViewById(R.id.rotate2);
                    rotate2.setImageResource(R.drawable.rotate);
                    RelativeLayout.LayoutParams rotate2RL = new RelativeLayout.LayoutParams(90, 90);
                    rotate2RL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rotate2RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rotate2RL.setMargins(0, 0, (int) (sp.getInt("deviceWidth", 0) * 0.075),
                            (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.085));
                    rotate2.setLayoutParams(rotate2RL);
                    rotate2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            doRotation(editimage[1]);
                        }
                    });

                    close2 = (ImageView) findViewById(R.id.close2);
                    close2.setImageResource(R.drawable.close);
                    RelativeLayout.LayoutParams close2RL = new RelativeLayout.LayoutParams(90, 90);
                    close2RL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    close2RL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    close2RL.setMargins(
                            0,
                            (int) ((sp.getInt("deviceWidth", 0) * 1.23127) * 0.39),
                            (int) (sp.getInt("deviceWidth", 0) * 0.075),
                            0);
                    close2.setLayoutParams(close2RL);
                    close2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            cancelImageSelection(editimage[1]);
                        }
                    });

                    // Same ordering as the other two-slot layout: slot 0 ends at pageNumber and
                    // slot 1 after it.
                    Act_backcover.imgVList.add(pageNumber, editimage[1]);
                    Act_backcover.imgVList.add(pageNumber, editimage[0]);

                    Act_backcover.editimage0 = editimage[0];

                    Act_backcover.editimage1 = editimage[1];

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Picks the background frame by exact match of bgcolor against seven fixed colors. Any
        // other value, including a color not listed, falls through to the final "pupell" frame.
        if (bgcolor == Color.parseColor("#ffffff")) {
            // Frame files come from the stored "TARGET_BASE_PATH" directory. The 130mm x 160mm
            // size loads the plain-named file within 1248 x 1536 bounds, and other sizes load the
            // "b_"-prefixed file within 2185 x 2835.
            if (sp.getString("photobookSize", "").equals("130mm x 160mm")) {
                try {
                    bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH",
                            null) + "frame_end.jpg", THUMBNAIL_WIDTH_2, THUMBNAIL_HEIGHT_2, 0);

                    // The wrapped bitmap becomes the root background. Only the temporary drawable
                    // reference is cleared afterwards; bmImg keeps the bitmap until the next load.
                    bdb = new BitmapDrawable(bmImg);
                    root.setBackgroundDrawable(bdb);

                    bdb = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH",
                            null) + "b_frame_end.jpg", 2185, 2835, 0);

                    bdb = new BitmapDrawable(bmImg);
                    root.setBackgroundDrawable(bdb);

                    bdb = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else
            if (bgcolor == Color.parseColor("#fbd6e6")) {
                if (sp.getString("photobookSize", "").equals("130mm x 160mm")) {
                    try {
                        bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH",
                                null) + "frame_end_pink.jpg", THUMBNAIL_WIDTH_2, THUMBNAIL_HEIGHT_2, 0);

                        bdb = new BitmapDrawable(bmImg);
                        root.setBackgroundDrawable(bdb);

                        bdb = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH",
                                null) + "b_frame_end_pink.jpg", 2185, 2835, 0);

                        bdb = new BitmapDrawable(bmImg);
                        root.setBackgroundDrawable(bdb);

                        bdb = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else
                if (bgcolor == Color.parseColor("#ffedc8")) {
                    if (sp.getString("photobookSize", "").equals("130mm x 160mm")) {
                        try {
                            bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH",
                                    null) + "frame_end_yellow.jpg", THUMBNAIL_WIDTH_2, THUMBNAIL_HEIGHT_2, 0);

                            bdb = new BitmapDrawable(bmImg);
                            root.setBackgroundDrawable(bdb);

                            bdb = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH",
                                    null) + "b_frame_end_yellow.jpg", 2185, 2835, 0);

                            bdb = new BitmapDrawable(bmImg);
                            root.setBackgroundDrawable(bdb);

                            bdb = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else
                    if (bgcolor == Color.parseColor("#fbd6c9")) {
                        if (sp.getString("photobookSize", "").equals("130mm x 160mm")) {
                            try {
                                bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH",
                                        null) + "frame_end_red.jpg", THUMBNAIL_WIDTH_2, THUMBNAIL_HEIGHT_2, 0);

                                bdb = new BitmapDrawable(bmImg);
                                root.setBackgroundDrawable(bdb);

                                bdb = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            try {
                                bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH",
                                        null) + "b_frame_end_red.jpg", 2185, 2835, 0);

                                bdb = new BitmapDrawable(bmImg);
                                root.setBackgroundDrawable(bdb);

                                bdb = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else
                        if (bgcolor == Color.parseColor("#cffce8")) {
                            if (sp.getString("photobookSize", "").equals("130mm x 160mm")) {
                                try {
                                    bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH",
                                            null) + "frame_end_green.jpg", THUMBNAIL_WIDTH_2, THUMBNAIL_HEIGHT_2, 0);

                                    bdb = new BitmapDrawable(bmImg);
                                    root.setBackgroundDrawable(bdb);

                                    bdb = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                try {
                                    bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH",
                                            null) + "b_frame_end_green.jpg", 2185, 2835, 0);

                                    bdb = new BitmapDrawable(bmImg);
                                    root.setBackgroundDrawable(bdb);

                                    bdb = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } else
                            if (bgcolor == Color.parseColor("#c6eeb0")) {
                                if (sp.getString("photobookSize", "").equals("130mm x 160mm")) {
                                    try {
                                        bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH",
                                                null) + "frame_end_green2.jpg", THUMBNAIL_WIDTH_2, THUMBNAIL_HEIGHT_2, 0);

                                        bdb = new BitmapDrawable(bmImg);
                                        root.setBackgroundDrawable(bdb);

                                        bdb = null;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    try {
                                        bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH",
                                                null) + "b_frame_end_green2.jpg", 2185, 2835, 0);

                                        bdb = new BitmapDrawable(bmImg);
                                        root.setBackgroundDrawable(bdb);

                                        bdb = null;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } else
                                if (bgcolor == Color.parseColor("#baeffb")) {
                                    if (sp.getString("photobookSize", "").equals("130mm x 160mm")) {
                                        try {
                                            bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH",
                                                    null) + "frame_end_blue.jpg", THUMBNAIL_WIDTH_2, THUMBNAIL_HEIGHT_2, 0);

                                            bdb = new BitmapDrawable(bmImg);
                                            root.setBackgroundDrawable(bdb);

                                            bdb = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        try {
                                            bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH",
                                                    null) + "b_frame_end_blue.jpg", 2185, 2835, 0);

                                            bdb = new BitmapDrawable(bmImg);
                                            root.setBackgroundDrawable(bdb);

                                            bdb = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                } else {
                                    if (sp.getString("photobookSize", "").equals("130mm x 160mm")) {
                                        try {
                                            bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH",
                                                    null) + "frame_end_pupell.jpg", THUMBNAIL_WIDTH_2, THUMBNAIL_HEIGHT_2, 0);

                                            bdb = new BitmapDrawable(bmImg);
                                            root.setBackgroundDrawable(bdb);

                                            bdb = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        try {
                                            bmImg = ImageOrientator.getBitmap(sp.getString("TARGET_BASE_PATH",
                                                    null) + "b_frame_end_pupell.jpg", 2185, 2835, 0);

                                            bdb = new BitmapDrawable(bmImg);
                                            root.setBackgroundDrawable(bdb);

                                            bdb = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                }

        // Runs after all layout branches. The root is published even if slot setup threw.
        setRoot(pageNumber);

    }

    /**
     * Returns the page number last stored by setNumber or setRoot.
     */
    int getNumber() {
        return number;
    }

    void setNumber(int pageNumber) {
        number = pageNumber;
    }

    /**
     * Stores the page number on this object and as the root's tag, then puts root into
     * Act_backcover.rootarray_left at that index. pageNumber must be within that array's bounds or
     * this throws.
     */
    void setRoot(int pageNumber) {
        this.number = pageNumber;
        root.setTag(getNumber());
        Act_backcover.rootarray_left[pageNumber] = root;
    }

    /*
     * 写真を読み込んだ時に画面いっぱいに表示する
     */
    void setViewImage(View v, int i) {
        // Frame and drawable sizes must already be known. A view that has not been laid out
        // reports width 0, which makes the scale 0.
        float frameWidth = ((ImageView) v).getWidth();
        float frameHeight = ((ImageView) v).getHeight();
        float originalImageWidth = ((ImageView) v).getDrawable().getIntrinsicWidth();
        float originalImageHeight = ((ImageView) v).getDrawable().getIntrinsicHeight();
        float MARGIN = 0f;

        // The zoom ceiling is twice the screen density. On a density-2 screen the image can be
        // magnified at most 4 times its intrinsic pixel size.
        maxZoom[v.getId()] = 2 * density[i];
        float scale = 1.0f;
        // When neither side already matches the frame, the larger ratio is used so the image
        // covers the slot with no gaps. Example: an 800 x 800 frame and a 1280 x 960 image give
        // ratios 0.625 and 0.833, so the scale is 0.833 and the image becomes 1067 x 800.
        if ((originalImageWidth != frameWidth) && (originalImageHeight != frameHeight)) {
            minZoom[v.getId()] = Math.max(frameWidth / originalImageWidth, frameHeight / originalImageHeight)
                    - MARGIN;
            float xScale = frameWidth / originalImageWidth;
            float yScale = frameHeight / originalImageHeight;
            scale = Math.max(xScale, yScale);
        } else {
            // minZoom is set to the fitting scale, so pinch-zoom can never shrink the photo below
            // the size that fills the slot.
            minZoom[v.getId()] = (frameWidth / originalImageWidth) - MARGIN;
            scale = (frameWidth / originalImageWidth);
        }

        float scaledWidth = (originalImageWidth * scale);
        float scaledHeight = (originalImageHeight * scale);

        Matrix mat = ((ImageView) v).getImageMatrix();
        mat.setScale(scale, scale, 0, 0);
        // Centers horizontally and aligns the image's bottom with the frame's bottom. In the 1067
        // x 800 example, x shifts by -133 and y by 0.
        mat.postTranslate((frameWidth - scaledWidth) / 2, frameHeight - scaledHeight);

        ((ImageView) v).setImageMatrix(mat);
    }

    /**
     * Adjusts the shared matrix so the scaled image stays against the view bounds, comparing the
     * image rectangle in matrix coordinates with the view's top, bottom, left and right.
     */
    void adjustPan(View v) {
        matrix.getValues(matrixValues);
        float yTrans = matrixValues[Matrix.MTRANS_Y];
        float xTrans = matrixValues[Matrix.MTRANS_X];
        float scale = matrixValues[Matrix.MSCALE_X];
        float dx = 0;
        float dy = 0;
        float scaledImageHeight = (((ImageView) v).getDrawable().getIntrinsicHeight() * scale);
        float scaledImageWidth = (((ImageView) v).getDrawable().getIntrinsicWidth() * scale);

        RectF drawingRect = new RectF(xTrans, yTrans, xTrans + scaledImageWidth, yTrans + scaledImageHeight);

        // For each axis, the smaller edge difference shows a gap on the leading side and the
        // larger shows one on the trailing side. Example with top 0, bottom 500, image height 600
        // and yTrans 20: the differences are -120 and -20, so diffUp is -120 and diffDown is -20.
        float diffUp = Math.min(v.getBottom() - drawingRect.bottom, v.getTop() - drawingRect.top);
        float diffDown = Math.max(v.getBottom() - drawingRect.bottom, v.getTop() - drawingRect.top);
        float diffLeft = Math.min(v.getLeft() - drawingRect.left, v.getRight() - drawingRect.right);
        float diffRight = Math.max(v.getLeft() - drawingRect.left, v.getRight() - drawingRect.right);

        if (diffUp > 0) {
            dy += diffUp;
        }
        // Continuing the example, diffDown -20 is negative, so dy becomes -20 and moves the image
        // up until its top meets the view top.
        if (diffDown < 0) {
            dy += diffDown;
        }

        if (diffLeft > 0) {
            dx += diffLeft;
        }
        if (diffRight < 0) {
            dx += diffRight;
        }

        // When the image is smaller than the view on an axis, clamping is replaced by centering.
        // dx is set so the new translation equals half the leftover space.
        if (scaledImageWidth < v.getWidth()) {
            dx = -xTrans + (v.getWidth() - scaledImageWidth) / 2;
        }
        if (scaledImageHeight < v.getHeight()) {
            dy = -yTrans + (v.getHeight() - scaledImageHeight) / 2;
        }

        matrix.postTranslate(dx, dy);

    }

    /**
     * Clears the slot's image. The touch listener then ignores the slot, and doRotation does
     * nothing, until a new drop.
     */
    void cancelImageSelection(ImageView v) {
        v.setImageBitmap(null);
        v.setImageDrawable(null);
        v.invalidate();
    }

    /**
     * Rotation runs as an AsyncTask and only when the slot holds a drawable, so an empty slot's
     * rotate button does nothing.
     */
    void doRotation(ImageView v) {
        if (v.getDrawable() != null) {
            RotateTask rt = new RotateTask(v);
            rt.execute();
        }
    }

    /**
     * Decode bounds for 130mm x 160mm frame images. Other sizes use 2185 x 2835, written inline.
     */
    private static final int THUMBNAIL_WIDTH_2 = 1248;

    private static final int THUMBNAIL_HEIGHT_2 = 1536;

    /**
     * Position of the first finger at touch-down in view coordinates. It is stored, but panning
     * uses lastX/lastY instead.
     */
    PointF start = new PointF();

    /**
     * Pivot for pinch zoom, filled by midPoint at pointer-down.
     */
    PointF mid = new PointF();

    /**
     * Average of the first two pointers' positions. For example, fingers at (100, 200) and (300,
     * 400) give (200, 300). The event must carry at least two pointers.
     */
    void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Euclidean distance between the first two pointers. Fingers at (100, 200) and (400, 600) are
     * 500 px apart.
     */
    float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Rotates a slot's bitmap by 90 degrees off the UI thread, then refits the result into the
     * slot on the UI thread.
     */
    class RotateTask extends AsyncTask<Void, Void, Bitmap> {

        private Bitmap rotateBitmap;

        /**
         * Held weakly so a pending rotation does not keep a discarded slot view alive. If the view
         * is gone, both steps skip their work.
         */
        private WeakReference<ImageView> imgInputView;

        public RotateTask(ImageView view) {
            imgInputView = new WeakReference<ImageView>(view);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            ImageView img = imgInputView.get();

            if (img != null) {
                // Requires the drawable to be a BitmapDrawable; anything else throws a
                // ClassCastException here.
                Bitmap bmp = ((BitmapDrawable) img.getDrawable()).getBitmap();
                int intrinsicWidth = img.getDrawable().getIntrinsicWidth();
                int intrinsicHeight = img.getDrawable().getIntrinsicHeight();
                Matrix mat = new Matrix();
                // A positive angle in Android's y-down screen coordinates turns the image
                // clockwise. A 1280 x 960 bitmap becomes 960 x 1280.
                mat.postRotate(90);

                // Builds a new rotated and filtered bitmap from the whole source. The source
                // bitmap itself is not changed.
                rotateBitmap = Bitmap.createBitmap(bmp, 0, 0,
                        intrinsicWidth, intrinsicHeight, mat, true);
            }

            // Null when the view was collected before this ran. onPostExecute then does nothing,
            // because the view lookup also fails.
            return rotateBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            ImageView imageView = imgInputView.get();

            if (imageView != null) {
                // The new bitmap changes the intrinsic size, so setViewImage recomputes the cover
                // scale and zoom range. The slot id serves as the density index.
                imageView.setImageBitmap(result);
                setViewImage(imageView, imageView.getId());
            }
        }

    }

    /**
     * Handles a photo dropped onto a slot. The dragged view's tag must be an Integer key. That key
     * looks up the file path and, once the image is shown, marks the item as used in sba.
     */
    OnDragListener ondd = new OnDragListener() {

        // Only the drop action is handled. Returning true for every drag event keeps the view
        // registered for the rest of the drag, including the drop.
        @Override
        public boolean onDrag(View v, DragEvent event) {
            try {
                if (event.getAction() == DragEvent.ACTION_DROP) {
                    // The local state is the view the drag started from. Its tag is cast to
                    // Integer, so a drag whose source has another tag type fails here and is only
                    // printed.
                    View draggedView = (View) event.getLocalState();

                    String imgPath = Act_backcover.savedselectedItems.get((Integer) draggedView.getTag());
                    // Decodes the photo within 1280 x 1280 bounds and caches it under its path.
                    // The slot then shows the cached copy.
                    bmImg = ImageOrientator.getBitmap(imgPath, 1280.0, 1280.0, 1);

                    ImageOrientator.addBitmapToMemoryCache(imgPath, bmImg);

                    ((ImageView) v).setImageBitmap(ImageOrientator.getBitmapFromMemCache(imgPath));
                    ((ImageView) v).setTag(Act_backcover.savedselectedItems.get((Integer) (draggedView.getTag())));

                    // The tag now holds the file path in place of the "image" tag, and the slot is
                    // refit to cover its frame. Drops happen after layout, so the slot size is
                    // known.
                    setViewImage(v, v.getId());
                    // Recorded only after the image is shown. If decoding threw earlier, the item
                    // is not marked as used.
                    Act_backcover.sba.put((Integer) draggedView.getTag(), true);

                    ((ImageView) v).setOnTouchListener(imagedrandzom);

                    ((ImageView) v).invalidate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Also returned after an exception, so a failed drop still reports success to the drag
            // framework.
            return true;
        }
    };

}
