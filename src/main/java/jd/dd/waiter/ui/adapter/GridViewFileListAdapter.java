/*
 * Shows a file list grouped by month. Items alternate between String month labels and lists of
 * File objects. getItemViewType returns 0 for a String and 1 for anything else, and createItemView
 * gives a label layout or a four-column MyGridView to match. Each grid row holds its own
 * FilePerViewGridViewAdapter. A tap in a grid passes the tapped File to the FilePreViewListener
 * given to the constructor.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.util.MyGridView;

public class GridViewFileListAdapter extends VHAdapter
{
    /**
     * Receives the File tapped in any month's grid.
     */
    public interface FilePreViewListener
    {
        void onGridViewItemClick(File msgId);
    }

    private FilePreViewListener mListener;

    public GridViewFileListAdapter(Activity context, FilePreViewListener listener)
    {
        super(context);
        mListener = listener;
    }

    @Override
    protected View createItemView(int viewType, ViewGroup parent)
    {

        View ret = null;
        // Chooses the label layout when the item is a String and a new grid otherwise.
        if (getItem(viewType) instanceof String)
        {
            ret = LayoutInflater.from(mContext).inflate(R.layout.item_search_imageview_preview_label, null);
        }
        else
        {
            GridView gridView = new MyGridView(mContext);
            gridView.setHorizontalSpacing(5);
            // Four file cells per grid row, with 5 pixels between cells in both directions.
            gridView.setNumColumns(4);
            gridView.setVerticalSpacing(5);
            ret = gridView;
        }
        return ret;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Must agree with the String check in createItemView and setupViewItem so each row gets
        // the view it casts to.
        if (getItem(position) instanceof String)
        {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount()
    {
        // Two view types: month labels and file grids.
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
        FilePerViewGridViewAdapter adapter;
        GridView grid;

        @Override
        public void setupViewItem(View view, int position)
        {
            // Label rows only cache the title view. Grid rows also attach this holder as the
            // grid's click listener.
            if (getItem(position) instanceof String)
            {
                title = (TextView)view.findViewById(R.id.name);
            }
            else
            {
                GridView gridView = (GridView)view;
                grid = gridView;
                // The nested adapter is created here and replaced each time the row is filled.
                if (adapter == null)
                {
                    adapter = new FilePerViewGridViewAdapter(mContext);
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
                // The label is the item's string followed by a month suffix.
                title.setText((String)obj + "月");
            }
            else
            {
                // A non-String item is expected to be an ArrayList of File objects.
                ArrayList<Object> infos = (ArrayList<Object>)obj;
                adapter = new FilePerViewGridViewAdapter(mContext);
                for (Object object : infos)
                {
                    // Files are added to a fresh nested adapter, so refilling the same holder
                    // shows only this month's files.
                    adapter.add(object);
                }
                grid.setAdapter(adapter);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int pos, long id)
        {
            // The parameter named adapter hides the field, so this.adapter is needed to reach the
            // nested adapter holding the files. Nothing happens when no listener was given.
            if (mListener != null && this.adapter != null)
            {
                File info = (File)this.adapter.getItem(pos);
                mListener.onGridViewItemClick(info);
            }
        }
    }
}
