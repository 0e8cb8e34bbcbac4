/*
 * Supplies rows for a system-message list from the items stored in VHAdapter. Each row is inflated
 * from its own layout, and the holder finds its title, time and content text views once, so
 * recycled rows skip the lookups.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jd.dd.waiter.R;

public class SystemMessageListAdapter extends VHAdapter {

    public SystemMessageListAdapter(Activity context) {
        super(context);
    }

    @Override
    public int getCount() {
        // Row count follows mItems, so setItems and add change the row count.
        return mItems.size();
    }

    @Override
    protected View createItemView(int position, ViewGroup parent) {
        // Passing the parent with false sizes the row with the parent's layout params and leaves
        // it to the list to attach the row.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_system_message_list_item, parent, false);
    }

    @Override
    protected VH createViewHolder(int position) {
        return new SystemMessageListAdapter.ViewHolder();
    }

    private class ViewHolder extends VH {
        TextView title;
        TextView time;
        TextView content;

        @Override
        public void setupViewItem(View convertView, int position) {
            title = (TextView) convertView.findViewById(R.id.title);
            time = (TextView) convertView.findViewById(R.id.time);
            content = (TextView) convertView.findViewById(R.id.content);
        }

        @Override
        public void fillViewItem(Object obj, int position) {
        }
    }
}
