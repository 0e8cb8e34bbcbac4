/*
 * Builds rows for a file choice list from the item_file_choose layout with one VHMore holder per
 * row. The holder gives each row's icon a fixed size and margins that scale with screen density,
 * and hides the bottom line on the last row.
 */
package jd.dd.seller.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jd.dd.seller.App;
import jd.dd.seller.R;

public class FileChooseListAdapter extends VHAdapter {

    public FileChooseListAdapter(Activity context) {
        super(context);
    }

    @Override
    protected View createItemView(int position, ViewGroup parent) {
        // Inflates with no parent, so the layout's root layout parameters are not applied.
        View v = mInflater.inflate(R.layout.item_file_choose, null);
        return v;
    }

    @Override
    protected VH createViewHolder(int position) {
        VH ret = null;
        ret = new VHMore();
        return ret;
    }

    private class VHMore extends VHAdapter.VH {

        CheckBox mCheckBox;
        ImageView mImage;
        TextView mFileName;
        TextView mFileSize;
        LinearLayout mDetailLayout;

        @Override
        public void setupViewItem(View v, int position) {
            mCheckBox = (CheckBox) v.findViewById(R.id.item_file_choose_checkbox);
            mImage = (ImageView) v.findViewById(R.id.item_file_choose_content_icon);
            mFileName = (TextView) v.findViewById(R.id.item_file_choose_content_detail_filename);
            mFileSize = (TextView) v.findViewById(R.id.item_file_choose_content_detail_filesize);

            // These two values are the icon's width and height, 80 density units each; with
            // density 2.0 that is 160 pixels square.
            int imgLeftMarginLPX = (int) (App.getInst().getDensity()*80);
            int imgTopMarginLPX = (int) (App.getInst().getDensity()*80);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgLeftMarginLPX, imgTopMarginLPX);
            // Margins are 0 on the left and 5 density units on top, right and bottom, e.g. 10
            // pixels at density 2.0.
            params.setMargins(0, (int) (App.getInst().getDensity()*5), (int) (App.getInst().getDensity()*5), (int) (App.getInst().getDensity()*5));
            mImage.setLayoutParams(params);

            // The bottom line is hidden only when the position this holder is set up for is the
            // last index of mItems.
            if(position == FileChooseListAdapter.this.mItems.size() -1){
                v.findViewById(R.id.item_file_choose_content_detail_bottomline).setVisibility(View.GONE);
            }
        }

        @Override
        public void fillViewItem(Object entity, int position) {
        }
    }
}
