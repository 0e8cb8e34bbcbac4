/*
 * Shows transfer groups as list rows that all carry the same red group icon. The label depends on
 * which of two protocol types the item is: a chat transfer group Body gives its name, and an
 * over-shop Mall gives its venderName.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jd.cdyjy.jimcore.tcp.protocol.down.down_chat_get_transfer_group;
import jd.cdyjy.jimcore.tcp.protocol.down.down_get_over_shop_transfer_group;
import jd.dd.waiter.R;

public class TransferGroupAdapter extends VHAdapter {

    public TransferGroupAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected View createItemView(int position, ViewGroup parent) {
        // Inflated against the parent without attaching, so the list view adds the row itself.
        return LayoutInflater.from(mContext).inflate(R.layout.layout_contact_group_item, parent, false);
    }

    @Override
    protected VH createViewHolder(int position) {
        return new GroupVH();
    }


    public class GroupVH extends VH {

        private TextView mGroupName;
        private ImageView mIcon;

        @Override
        public void setupViewItem(View convertView, int position) {
            mGroupName = (TextView) convertView.findViewById(R.id.name);
            mIcon = (ImageView) convertView.findViewById(R.id.icon);
        }

        @Override
        public void fillViewItem(Object obj, int position) {
            setNames(obj);
        }

        /**
         * The icon is reset on every bind. An item of any other type leaves the name view
         * untouched, so a recycled row keeps the name it showed before.
         */
        private void setNames(Object obj) {
            mIcon.setImageResource(R.drawable.ic_group_red);
            if (obj instanceof down_chat_get_transfer_group.Body) {
                down_chat_get_transfer_group.Body group = (down_chat_get_transfer_group.Body) obj;
                mGroupName.setText(group.name);
            } else if (obj instanceof down_get_over_shop_transfer_group.Mall) {
                down_get_over_shop_transfer_group.Mall group = (down_get_over_shop_transfer_group.Mall) obj;
                mGroupName.setText(group.venderName);
            }
        }
    }
}
