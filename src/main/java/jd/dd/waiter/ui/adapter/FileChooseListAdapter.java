/*
 * Builds the rows of a file-choosing list from the item_file_choose layout. Each row's holder
 * finds the checkbox, icon, name and size views, gives the icon a fixed density-scaled size with
 * margins, and hides the bottom divider on the row at the last index of the item list.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jd.dd.waiter.App;
import jd.dd.waiter.R;

public class FileChooseListAdapter extends VHAdapter
{
    public FileChooseListAdapter(Activity context)
    {
        super(context);
    }

    @Override
    protected VH createViewHolder(int type)
    {
        return new VHMore();
    }

    @Override
    protected View createItemView(int viewType, final ViewGroup parent)
    {
        // Inflated with a null root, so the layout's own root layout parameters are not resolved
        // against the list view.
        return mInflater.inflate(R.layout.item_file_choose, null);
    }

    private class VHMore extends VH
    {
        CheckBox mCheckBox;
        ImageView mImage;
        TextView mFileName;
        TextView mFileSize;
        LinearLayout mDetailLayout;
        @Override
        public void setupViewItem(View view, int position)
        {
            mCheckBox = (CheckBox)view.findViewById(R.id.item_file_choose_checkbox);
            mImage = (ImageView)view.findViewById(R.id.item_file_choose_content_icon);
            mFileName = (TextView)view.findViewById(R.id.item_file_choose_content_detail_filename);
            mFileSize = (TextView)view.findViewById(R.id.item_file_choose_content_detail_filesize);
            // Both icon edges are 80 times the density factor, so a density of 2.0 gives a 160 by
            // 160 pixel box.
            int width = (int)(80 * App.getDensity());
            int heigth = (int)(80 * App.getDensity());
            LinearLayout.LayoutParams imageViewParams=new LinearLayout.LayoutParams(width, heigth);
            // Margins are 0 left and 5 top, right and bottom, scaled the same way, so each is 10
            // pixels at density 2.0.
            imageViewParams.setMargins(0, (int) (5 * App.getDensity()), (int) (5 * App.getDensity()), (int) (5 * App.getDensity()));
            mImage.setLayoutParams(imageViewParams);

            // Only the row whose position is the last index of mItems hides its divider. With 4
            // items that is position 3.
            if(position == mItems.size() - 1)
            {
                View bottomLine = view.findViewById(R.id.item_file_choose_content_detail_bottomline);
                bottomLine.setVisibility(View.GONE);
            }


        }

        @Override
        public void fillViewItem(final Object obj, int position)
        {
        }
    };

}
