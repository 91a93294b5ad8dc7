/*
 * Builds one preview spread of a photobook and fills its three image slots from files in the
 * current project folder. The constructor sizes the page box, the left and right halves and a thin
 * middle strip from the stored device width, then calls setNumber, which picks images by spread
 * index: 0 is the cover, 1 and 2 open the book, pagesize+2 and pagesize+4 close it, and any other
 * index shows two consecutive page files. Sizes and paths come from Act_preview's static
 * preferences and fields, so those must be set before a page is built.
 */
package net.bralerio.ksdphotobook.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.activity.Act_preview;

import tools.ImageOrientator;

public class Bookpage_preview extends RelativeLayout {

    /**
     * Spread index last passed to setNumber, read back through getNumber.
     */
    private int number = 0;

    /**
     * Scratch bitmap shared by every load in setNumber; each branch assigns it and then hands it
     * to a slot.
     */
    Bitmap bmImg = null;
    RelativeLayout ground, root;
    /**
     * Slots 0 and 1 are the left and right halves; slot 2 is the narrow strip over the middle,
     * which gets a bitmap only on the cover spread.
     */
    ImageView[] editimage = new ImageView[3];
    int[] imageres = {R.id.editimage0, R.id.editimage1, R.id.editimage2};

    public Bookpage_preview(Context context, int n) {
        super(context);
        int resourceLayoutId = R.layout.bookpage_preview;
// 依據設定inflate出UI，參數this的意思是，將此UI直接加入此custom view裡
        View.inflate(context, resourceLayoutId, this);
        ground = (RelativeLayout) findViewById(R.id.ground);
        // With a stored deviceWidth of 1000 the box is 1163 by 700 pixels (700 × 1.662 truncated);
        // a missing width defaults to 0 and gives a zero-sized page.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams((int) (Act_preview.sp.getInt("deviceWidth", 0) * 0.7 * 1.662), (int) (Act_preview.sp.getInt("deviceWidth", 0) * 0.7));
        rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ground.setLayoutParams(rl);

        root = (RelativeLayout) findViewById(R.id.root);
        RelativeLayout.LayoutParams rootrl = new RelativeLayout.LayoutParams((int) (Act_preview.sp.getInt("deviceWidth", 0) * 0.7 * 1.662), (int) (Act_preview.sp.getInt("deviceWidth", 0) * 0.7));
        // Margins for a width of 1000: 53 left and right (700 × 0.0761), then 17 on top and 40 at
        // the bottom, both taken from the 1163.4 box width.
        rootrl.setMargins((int) (Act_preview.sp.getInt("deviceWidth", 0) * 0.7 * 0.0761), (int) (Act_preview.sp.getInt("deviceWidth", 0) * 0.7 * 1.662 * 0.015), (int) (Act_preview.sp.getInt("deviceWidth", 0) * 0.7 * 0.0761), (int) (Act_preview.sp.getInt("deviceWidth", 0) * 0.7 * 1.662 * 0.035));
        root.setLayoutParams(rootrl);

        try {
            // Each half is 65% of the width tall and half of 1.662 times that wide; the cast comes
            // before the division, so 1000 gives (int)1080.3 / 2 = 540 by 650.
            RelativeLayout.LayoutParams editimage0lp = new RelativeLayout.LayoutParams((int) (Act_preview.sp.getInt("deviceWidth", 0) * 0.65 * 1.662) / 2, (int) (Act_preview.sp.getInt("deviceWidth", 0) * 0.65));
            editimage0lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            findViewById(R.id.linearLayout0).setLayoutParams(editimage0lp);
            editimage[0] = (ImageView) findViewById(imageres[0]);
            editimage[0].setTag("image" + n);
            editimage[0].setScaleType(ImageView.ScaleType.FIT_XY);

            RelativeLayout.LayoutParams editimage1lp = new RelativeLayout.LayoutParams((int) (Act_preview.sp.getInt("deviceWidth", 0) * 0.65 * 1.662) / 2, (int) (Act_preview.sp.getInt("deviceWidth", 0) * 0.65));
            editimage1lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            findViewById(R.id.linearLayout1).setLayoutParams(editimage1lp);
            editimage[1] = (ImageView) findViewById(imageres[1]);
            editimage[1].setTag("image" + n);
            editimage[1].setScaleType(ImageView.ScaleType.FIT_XY);

            RelativeLayout.LayoutParams editimage2lp = null;
            // The strip is 6% of the 1080.3 spread width for the 130mm x 160mm size (64 px) and 4%
            // for any other size (43 px).
            if (Act_preview.sp.getString("photobookSize", "").equals("130mm x 160mm"))
                editimage2lp = new RelativeLayout.LayoutParams((int) (Act_preview.sp.getInt("deviceWidth", 0) * 0.65 * 1.662 * 0.06), (int) (Act_preview.sp.getInt("deviceWidth", 0) * 0.65));
            else
                editimage2lp = new RelativeLayout.LayoutParams((int) (Act_preview.sp.getInt("deviceWidth", 0) * 0.65 * 1.662 * 0.04), (int) (Act_preview.sp.getInt("deviceWidth", 0) * 0.65));

            editimage2lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // The left margin is always half the spread minus 4%, (int)(540.15 − 43.21) = 496, so
            // a 4% strip ends exactly at the centre line and a 6% strip reaches 2% past it.
            editimage2lp.setMargins((int) (Act_preview.sp.getInt("deviceWidth", 0) * 0.65 * 1.662 / 2 - Act_preview.sp.getInt("deviceWidth", 0) * 0.65 * 1.662 * 0.04), 0, 0, 0);
            findViewById(R.id.linearLayout2).setLayoutParams(editimage2lp);
            editimage[2] = (ImageView) findViewById(imageres[2]);
            editimage[2].setTag("image" + n);
            editimage[2].setScaleType(ImageView.ScaleType.FIT_XY);
        } catch (Exception e) {
        }

        // setNumber reads the editimage slots, so it has to run after they are looked up above.
        setNumber(n);
    }

    public int getNumber() {
        return this.number;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * The pagesize+4 test runs before pagesize+2, and both come after the 0, 1 and 2 tests, so
     * with a very small pagesize the earlier branches win.
     */
    public void setNumber(int n) {
        this.number = n;

        if (n == 0) {

            editimage[0].setImageBitmap(null);

            try {
                // Cover spread: left half cleared, front cover on the right; a load that throws is
                // ignored.
                bmImg = ImageOrientator.getBitmap(Act_preview.currentFolderPath + "/" + "bookcover",
                        512, 512, 0);
            } catch (Exception e) {
            }

            editimage[1].setImageBitmap(bmImg);

            // The spine strip is loaded only when sofOrhard is 2.
            if (Act_preview.sofOrhard == 2) {
                try {
                    bmImg = ImageOrientator.getBitmap(Act_preview.currentFolderPath + "/" + "bookbar",
                            512, 512, 0);
                } catch (Exception e) {
                }


                editimage[2].setImageBitmap(bmImg);
            }

            // Fully transparent background, so only the cover images show.
            root.setBackgroundColor(Color.parseColor("#00ffffff"));


        } else if (n == 2 || n == 1) {

            try {
                // The stored base path is joined to the file name with no separator, so it must
                // end with one; this image is requested at 100, 100 instead of 512, 512.
                bmImg = ImageOrientator.getBitmap(Act_preview.sp.getString("TARGET_BASE_PATH", null) + "ic.jpg",
                        100, 100, 0);
            } catch (Exception e) {
            }

            editimage[0].setImageBitmap(bmImg);

            try {
                // The right half of the opening spread is the first page file, named 0.
                bmImg = ImageOrientator.getBitmap(Act_preview.currentFolderPath + "/" + "0",
                        512, 512, 0);
            } catch (Exception e) {
            }

            editimage[1].setImageBitmap(bmImg);
            editimage[2].setImageBitmap(null);

            root.setBackgroundColor(Color.parseColor("#ffffff"));


        } else if (n == Act_preview.pagesize + 4) {


            try {
                // Last spread: the back cover alone in the left half.
                bmImg = ImageOrientator.getBitmap(Act_preview.currentFolderPath + "/" + "backcover",
                        512, 512, 0);
            } catch (Exception e) {
            }

            editimage[0].setImageBitmap(bmImg);
            editimage[1].setImageBitmap(null);
            editimage[2].setImageBitmap(null);

            root.setBackgroundColor(Color.parseColor("#00ffffff"));


        } else if (n == Act_preview.pagesize + 2) {

            try {
                // Closing spread: the left half is page n − 3, e.g. pagesize 20 gives n 22 and
                // file 19, with ib.jpg from the base path on the right.
                bmImg = ImageOrientator.getBitmap(Act_preview.currentFolderPath + "/" + (n - 3),
                        512, 512, 0);
            } catch (Exception e) {
            }

            editimage[0].setImageBitmap(bmImg);

            try {
                bmImg = ImageOrientator.getBitmap(Act_preview.sp.getString("TARGET_BASE_PATH", null) + "ib.jpg",
                        100, 100, 0);
            } catch (Exception e) {
            }

            editimage[1].setImageBitmap(bmImg);
            editimage[2].setImageBitmap(null);

            root.setBackgroundColor(Color.parseColor("#ffffff"));


        } else {
            try {
                // A regular spread n shows files n − 3 and n − 2 side by side, so n 5 shows pages
                // 2 and 3.
                bmImg = ImageOrientator.getBitmap(Act_preview.currentFolderPath + "/" + (n - 3),
                        512, 512, 0);
            } catch (Exception e) {
            }

            editimage[0].setImageBitmap(bmImg);

            try {
                bmImg = ImageOrientator.getBitmap(Act_preview.currentFolderPath + "/" + (n - 2),
                        512, 512, 0);
            } catch (Exception e) {
            }

            editimage[1].setImageBitmap(bmImg);
            editimage[2].setImageBitmap(null);

            root.setBackgroundColor(Color.parseColor("#ffffff"));


        }
        // Redraw all three slots now that their bitmaps have changed.
        editimage[0].invalidate();
        editimage[1].invalidate();
        editimage[2].invalidate();
    }
}
