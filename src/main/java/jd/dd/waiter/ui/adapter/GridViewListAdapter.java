/*
 * Shows pictures grouped by month. Items alternate between String month labels and lists of
 * ActivityImagePreview.ImageInfo. getItemViewType returns 0 for a String and 1 for anything else,
 * and createItemView gives a label layout or a three-column MyGridView to match. Each grid row
 * holds its own PicturePerViewGridViewAdapter. A tap in a grid passes the tapped image's message
 * id to the ImagePreViewListener.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.ActivityImagePreview;
import jd.dd.waiter.ui.util.MyGridView;

public class GridViewListAdapter extends VHAdapter
{
    public interface ImagePreViewListener
    {
        void onGridViewItemClick(String msgId);
    }

    private ImagePreViewListener mListener;

    public GridViewListAdapter(Activity context, ImagePreViewListener listener)
    {
        super(context);
        mListener = listener;
    }

    @Override
    protected View createItemView(int viewType, ViewGroup parent)
    {

        View ret = null;
        // A String item gets the label layout; any other item gets a grid.
        if (getItem(viewType) instanceof String)
        {
            ret = LayoutInflater.from(mContext).inflate(R.layout.item_search_imageview_preview_label, null);
        }
        else
        {
            GridView gridView = new MyGridView(mContext);
            gridView.setHorizontalSpacing(5);
            // Three picture cells per grid row, with 5 pixels between cells in both directions.
            gridView.setNumColumns(3);
            gridView.setVerticalSpacing(5);
            ret = gridView;
        }
        return ret;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Must agree with the String checks in createItemView and setupViewItem so each row is
        // cast to the view it really is.
        if (getItem(position) instanceof String)
        {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    protected VHAdapter.VH createViewHolder(int type)
    {
        return new VHGridViewInfo();
    }

    class VHGridViewInfo extends VHAdapter.VH implements AdapterView.OnItemClickListener
    {
        TextView title;
        GridView grid;
        PicturePerViewGridViewAdapter adapter;

        @Override
        public void setupViewItem(View view, int position)
        {
            // Label rows only cache the title. Grid rows cache the grid and register this holder
            // for item clicks.
            if (getItem(position) instanceof String)
            {
                title = (TextView)view.findViewById(R.id.name);
            }
            else
            {
                GridView gridView = (GridView)view;
                grid = gridView;
                // A nested adapter is created here and replaced each time the row is filled.
                if (adapter == null)
                {
                    adapter = new PicturePerViewGridViewAdapter(mContext);
                }

                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(this);
            }

        }

        @Override
        public void fillViewItem(final Object obj, int position)
        {
            if (obj instanceof String)
            {
                // Appends a month suffix to the label string.
                title.setText((String)obj + "月");
            }
            else
            {
                ArrayList<Object> infos = (ArrayList<Object>)obj;
                // The fresh adapter is attached before it is filled, so the grid holds the same
                // adapter the images are added to.
                adapter = new PicturePerViewGridViewAdapter(mContext);
                grid.setAdapter(adapter);
                for (Object object : infos)
                {
                    // Images are added to a fresh nested adapter for this row.
                    adapter.add(object);
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int pos, long id)
        {
            // this.adapter is the holder's nested adapter, which the parameter of the same name
            // hides. Nothing happens without a listener.
            if (mListener != null && this.adapter != null)
            {
                ActivityImagePreview.ImageInfo info = (ActivityImagePreview.ImageInfo)this.adapter.getItem(pos);
                // Only the image's message id is passed on, not the ImageInfo itself.
                mListener.onGridViewItemClick(info.getMsgId());
            }
        }
    }
}
