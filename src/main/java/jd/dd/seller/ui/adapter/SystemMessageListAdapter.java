/*
 * Lists system messages held in VHAdapter's mItems. Each new row inflates its layout against the
 * list for correct layout params, and its holder looks up the title, time and content views once
 * per created row.
 */
package jd.dd.seller.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jd.dd.seller.R;

/**
 * fillViewItem writes nothing, so rows show only the layout's own content.
 */
public class SystemMessageListAdapter extends VHAdapter{

    public SystemMessageListAdapter(Activity c){
        super(c);
    }

    @Override
    public int getCount(){
        // Same as the inherited count, so rows follow the base class's add, remove and setItems
        // methods.
        return mItems.size();
    }

    @Override
    protected View createItemView(int position, ViewGroup viewGroup){
        // attachToRoot is false because the list attaches the returned row itself.
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_system_message_list_item, viewGroup, false);
    }

    @Override
    protected VH createViewHolder(int position){
        return new ViewHolder();
    }

    private class ViewHolder extends VH{
        TextView title;
        TextView time;
        TextView content;

        @Override
        public void setupViewItem(View v, int position){
            // Looked up once when the row is created; recycled rows reuse these references.
            title = (TextView)v.findViewById(R.id.title);
            time = (TextView)v.findViewById(R.id.time);
            content = (TextView)v.findViewById(R.id.content);
        }

        @Override
        public void fillViewItem(Object obj, int position){
        	
        }

    }

}
