/*
 * Shows the binding choice screen: a soft cover and a hard cover button, each a ViewFlipper
 * cycling through three images, with a price tag image beside each. All sizes come from the screen
 * size stored in the Setting preferences. A tap stores the chosen cover name under photobookCover,
 * calls the host Act_mode's ftForward(3) and vbtt(), and blocks repeat taps on that button for 1.2
 * seconds. The price tag images depend on Act_mode.pricetype and are held in the static softtag
 * and hardtag fields, which other code can reach once onCreateView has run.
 */
package net.bralerio.ksdphotobook.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.activity.Act_mode;
import net.bralerio.ksdphotobook.activity.Act_splashscreen;

import tools.ImageOrientator;

public class Frg_mode_binding extends Fragment {

    /**
     * Images for the two flippers, shown in this order; each array's length decides whether its
     * flipper starts cycling.
     */
    public static int[] softimages = {R.drawable.p4_btn1, R.drawable.p4_btn3, R.drawable.p4_btn5};
    public static int[] hardimages = {R.drawable.p4_btn2, R.drawable.p4_btn4, R.drawable.p4_btn6};
    public static ImageView softtag, hardtag;
    View fragmentView;
    LinearLayout contect;
    /**
     * Same Setting preferences the click handlers write to; deviceWidth and deviceHeight default
     * to 0, which gives zero-sized buttons and margins.
     */
    SharedPreferences sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        fragmentView = inflater.inflate(R.layout.frg_mode_binding, container, false);

        contect = ((LinearLayout) fragmentView.findViewById(R.id.contect));
        contect.setBackgroundDrawable(ImageOrientator.getDrawable(getActivity().getResources(), R.drawable.bg_paper_right));

        sp = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);

        TextView quote = (TextView) fragmentView.findViewById(R.id.textView1);
        quote.setText(getString(R.string.selectBing));
        quote.setTextSize(Act_splashscreen.setTextSize(getActivity(), 8));
        quote.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                "duprrg.ttf"));
        quote.setTextColor(Color.BLACK);

        final ViewFlipper btn1 = (ViewFlipper) fragmentView.findViewById(R.id.btn_1);
        // The button is 80% of the width wide and 73% of that tall, e.g. 800 by 584 for a width of
        // 1000, inset 5% (50) from the left.
        LinearLayout.LayoutParams btn1ll = new LinearLayout.LayoutParams((int) (sp.getInt("deviceWidth", 0) * 0.8), (int) (sp.getInt("deviceWidth", 0) * 0.8 * 0.73));
        btn1ll.setMargins((int) (sp.getInt("deviceWidth", 0) * 0.05), 0, 0, 0);
        btn1.setLayoutParams(btn1ll);
        btn1.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_smooth));
        btn1.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_smooth));
        btn1.setBackgroundColor(Color.TRANSPARENT);
        btn1.setOnClickListener(new View.OnClickListener() {

            // The fragment's context is cast to Act_mode, so this works only inside that activity;
            // the screen change is requested before the choice is committed.
            public void onClick(final View v) {

                ((Act_mode) fragmentView.getContext()).ftForward(3);

                SharedPreferences.Editor ed = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
                // commit writes synchronously, so the stored cover is in place before vbtt is
                // called.
                ed.putString("photobookCover", getString(R.string.softcover));
                ed.commit();

                ((Act_mode) fragmentView.getContext()).vbtt();

                // Disabling the button for 1200 ms keeps a double tap from storing the choice and
                // moving forward twice; the Handler posts back to the thread that created it.
                v.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 1200);

            }
        });
        // Each drawable becomes a centre-cropped child of the flipper; a failure is printed and
        // that image is skipped.
        for (int res : softimages) {
            try {
                ImageView iv = new ImageView(getActivity());
                iv.setImageResource(res);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                btn1.addView(iv);
                btn1.setBackgroundColor(Color.TRANSPARENT);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Flipping every 3000 ms starts only when there is more than one image.
        boolean mPlay = true;
        if (softimages.length > 1) {
            if (mPlay) {
                btn1.setFlipInterval(3000);
                btn1.startFlipping();
            } else if (!mPlay) {
                btn1.stopFlipping();
            }
        }

        final ViewFlipper btn2 = (ViewFlipper) fragmentView.findViewById(R.id.btn_2);
        LinearLayout.LayoutParams btn2ll = new LinearLayout.LayoutParams((int) (sp.getInt("deviceWidth", 0) * 0.8), (int) (sp.getInt("deviceWidth", 0) * 0.8 * 0.73));
        // A negative top margin of 2.5% of the height (40 on a 1600-pixel screen) pulls the hard
        // cover button up toward the first one.
        btn2ll.setMargins((int) (sp.getInt("deviceWidth", 0) * 0.05), -(int) (sp.getInt("deviceHeight", 0) * 0.025), 0, 0);
        btn2.setLayoutParams(btn2ll);
        btn2.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_smooth));
        btn2.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_smooth));
        btn2.setBackgroundColor(Color.TRANSPARENT);
        btn2.setOnClickListener(new View.OnClickListener() {

            // Same flow as the soft cover button, storing the hard cover string instead.
            public void onClick(final View v) {
                ((Act_mode) fragmentView.getContext()).ftForward(3);

                SharedPreferences.Editor ed = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
                ed.putString("photobookCover", getString(R.string.hardcover) + "");
                ed.commit();

                ((Act_mode) fragmentView.getContext()).vbtt();

                v.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 1200);

            }
        });
        for (int res : hardimages) {
            try {
                ImageView iv = new ImageView(getActivity());
                iv.setImageResource(res);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                btn2.addView(iv);
                btn2.setBackgroundColor(Color.TRANSPARENT);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean mPlay2 = true;
        if (hardimages.length > 1) {
            if (mPlay2) {
                btn2.setFlipInterval(3000);
                btn2.startFlipping();
            } else if (!mPlay2) {
                btn2.stopFlipping();
            }
        }

        softtag = (ImageView) fragmentView.findViewById(R.id.softtag);
        RelativeLayout.LayoutParams softtagRL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        softtagRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The soft cover tag is right-aligned with 5% side margins and a top margin of 5% of the
        // height, 80 on a 1600-pixel screen.
        softtagRL.setMargins((int) (sp.getInt("deviceWidth", 0) * 0.05), (int) (sp.getInt("deviceHeight", 0) * 0.05), (int) (sp.getInt("deviceWidth", 0) * 0.05), 0);
        softtag.setLayoutParams(softtagRL);

        hardtag = (ImageView) fragmentView.findViewById(R.id.hardtag);
        RelativeLayout.LayoutParams hardtagRL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        hardtagRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The hard cover tag matches except for a top margin of 35% of the height, 560 on the same
        // screen, which places it lower down.
        hardtagRL.setMargins((int) (sp.getInt("deviceWidth", 0) * 0.05), (int) (sp.getInt("deviceHeight", 0) * 0.35), (int) (sp.getInt("deviceWidth", 0) * 0.05), 0);
        hardtag.setLayoutParams(hardtagRL);

        // pricetype 1 picks the 130x160 price drawables and any other value the 185x240 ones; each
        // bitmap is put in ImageOrientator's memory cache under its own fixed key and read
        // straight back by that key.
        if (Act_mode.pricetype != 1) {

            ImageOrientator.addBitmapToMemoryCache("2130837597", ImageOrientator.getBitmap(getResources(), R.drawable.price_185x240_softcover));
            softtag.setImageBitmap(ImageOrientator.getBitmapFromMemCache("2130837597"));

            ImageOrientator.addBitmapToMemoryCache("2130837596", ImageOrientator.getBitmap(getResources(), R.drawable.price_185x240_hardcover));
            hardtag.setImageBitmap(ImageOrientator.getBitmapFromMemCache("2130837596"));

        } else {

            ImageOrientator.addBitmapToMemoryCache("2130837595", ImageOrientator.getBitmap(getResources(), R.drawable.price_130x160_softcover));
            softtag.setImageBitmap(ImageOrientator.getBitmapFromMemCache("2130837595"));

            ImageOrientator.addBitmapToMemoryCache("2130837594", ImageOrientator.getBitmap(getResources(), R.drawable.price_130x160_hardcover));
            hardtag.setImageBitmap(ImageOrientator.getBitmapFromMemCache("2130837594"));

        }

        return fragmentView;
    }

}
