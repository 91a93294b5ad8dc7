/*
 * Feeds a grid of page thumbnails, one cell per entry in a caller-supplied array of image paths.
 * getView inflates or reuses a cell and sizes it from the stored screen size. It then loads the
 * thumbnail, records the cell's ImageView in the caller's array at the same position, and labels
 * the cell with its page number or a cover name.
 */
package net.bralerio.ksdphotobook.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bralerio.ksdphotobook.R;
import net.bralerio.ksdphotobook.activity.Act_preview;

import tools.ImageOrientator;

public class ProductGridAdapter extends BaseAdapter {
    /**
     * The constructor replaces both arrays with the caller's own, so the caller sees each
     * ImageView that getView writes.
     */
    private String[] images = new String[100];
    private ImageView[] imageView = new ImageView[100];
    private TextView imageDescrip = null;
    private Context context;

    // 建構子
    public ProductGridAdapter(Context c,
                              String[] images,
                              ImageView[] iv) {
        this.context = c;
        this.images = images;
        this.imageView = iv;
    }

    // 官方文件說明： How many items are in the data set represented by this Adapter.
    public int getCount() {
        // One cell per path, empty paths included.
        return images.length;
    }

    // 官方文件說明： Get the data item associated with the specified position in the data set.
    public Object getItem(int position) {
        // Items are identified by position alone.
        return position;
    }

    // 官方文件說明： Get the row id associated with the specified position in the list.
    public long getItemId(int position) {
        return position;
    }

    // 官方文件說明： Get a View that displays the data at the specified position in the data set.
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
            // A new cell is 23% of the width by 19.5% of the height, e.g. 230 by 312 on a 1000 by
            // 1600 screen; reused cells keep the size they already have.
            view.setLayoutParams(new AbsListView.LayoutParams((int) (Act_preview.sp.getInt("deviceWidth", 0) * 0.23), (int) (Act_preview.sp.getInt("deviceHeight", 0) * 0.195)));
        }

        try {

            Bitmap bmp = ImageOrientator.getBitmap(images[position], 100, 100, 0);


            imageView[position] = ((ImageView) view.findViewById(R.id.gridimage));
            // The picture takes 23% by 15.5%, 230 by 248 on the same screen, leaving the rest of
            // the cell for the title.
            imageView[position].setLayoutParams(new LinearLayout.LayoutParams((int) (Act_preview.sp.getInt("deviceWidth", 0) * 0.23), (int) (Act_preview.sp.getInt("deviceHeight", 0) * 0.155)));

            imageView[position].setImageBitmap(bmp);
            imageView[position].setAdjustViewBounds(true);


            // Pages are numbered position − 2, so position 5 reads 3; the later checks overwrite
            // this for the two cover cells at the start and the two at the end, which are counted
            // from the length of imageView.
            if (!images[position].equals("")) {


                imageDescrip = (TextView) view.findViewById(R.id.gridtitle);

                imageDescrip.setText(position - 2 + "");
                imageDescrip.setTextSize(12);
                imageDescrip.setBackgroundColor(Color.parseColor("#DD000000"));

                if (position == 1) {
                    imageDescrip.setText("Cover");
                    imageDescrip.setTextSize(8);
                }
                if (position == 2) {
                    imageDescrip.setText("Inside Cover");
                    imageDescrip.setTextSize(8);
                }
                if (position == imageView.length - 3) {
                    imageDescrip.setText("Inside Back");
                    imageDescrip.setTextSize(8);
                }
                if (position == imageView.length - 2) {
                    imageDescrip.setText("Backcover");
                    imageDescrip.setTextSize(8);
                }


            } else {
                // An empty path gets a blank, transparent label so a recycled cell shows no old
                // title.
                imageDescrip = (TextView) view.findViewById(R.id.gridtitle);
                imageDescrip.setText("");
                imageDescrip.setBackgroundColor(Color.parseColor("#00000000"));
            }

        } catch (Exception e) {

        }

        // Cells are disabled; any exception above is swallowed and the cell is returned as far as
        // it got.
        view.setEnabled(false);
        return view;
    }

}
