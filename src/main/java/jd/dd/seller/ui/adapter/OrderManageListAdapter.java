/*
 * Backs the order management list from orders held in memory: setOrders replaces them and
 * addOrders appends them, and both refresh the view. Each row comes from the order manage item
 * layout. Its holder caches the child views and registers itself on the chat button in
 * setupViewItem. In fillViewItem it keeps the bound order and shows its thumbnail, id, status
 * text, customer, price and time. A tap on the chat button opens a chat with a customer through
 * UIHelper.
 */
package jd.dd.seller.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jd.dd.seller.R;
import jd.dd.seller.http.entities.IepOrderList;
import jd.dd.seller.ui.UIHelper;
import jd.dd.seller.util.ImageLoader;

public class OrderManageListAdapter extends VHAdapter {
    /**
     * Never reassigned; callers' lists are copied in with addAll, so later changes to a caller's
     * list do not reach the adapter.
     */
    private List<IepOrderList.Order> mData = new ArrayList<IepOrderList.Order>();

    public OrderManageListAdapter(Activity context) {
        super(context);
    }

    @Override
    protected View createItemView(int position, ViewGroup container) {
        return LayoutInflater.from(container.getContext()).inflate(R.layout.layout_order_manage_list_item, container, false);
    }

    @Override
    protected VH createViewHolder(int position) {
        return new ViewHolder();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    public void setOrders(List<IepOrderList.Order> data) {
        mData.clear();
        addOrders(data);
    }

    public void addOrders(List<IepOrderList.Order> data) {
        // A null list adds nothing, but the refresh still runs, so setOrders(null) leaves the list
        // empty.
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    class ViewHolder extends VH implements View.OnClickListener {
        ImageView thumbnail;
        TextView orderNumber;
        TextView orderTime;
        TextView orderStatus;
        TextView amount;
        TextView username;
        ImageButton dongdong;
        /**
         * Set again on every fillViewItem, so it refers to the order last bound into this reused
         * row.
         */
        IepOrderList.Order order;

        @Override
        public void setupViewItem(View convertView, int position) {
            thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            orderNumber = (TextView) convertView.findViewById(R.id.orderNumber);
            orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
            username = (TextView) convertView.findViewById(R.id.username);
            dongdong = (ImageButton) convertView.findViewById(R.id.dongdong);
            amount = (TextView) convertView.findViewById(R.id.orderAmount);
            orderTime = (TextView) convertView.findViewById(R.id.orderTime);
            // The holder itself is the listener and is registered once per row view, so rebinding
            // a reused row needs no new listener.
            dongdong.setOnClickListener(this);
        }

        @Override
        public void fillViewItem(Object item, int position) {
            order = (IepOrderList.Order) item;
            ImageLoader.getInstance().displayImage(thumbnail, order.thumbnail, R.drawable.default_product_thumbnail);
            orderNumber.setText(order.id);
            // Shows the readable statusDescription; the raw status code is not displayed.
            orderStatus.setText(order.statusDescription);
            String status = order.status;
            username.setText(order.customer);
            amount.setText(mContext.getString(R.string.label_price_with_postfix, order.price));
            // The time goes through a format resource with one argument instead of being set as it
            // is.
            orderTime.setText(mContext.getString(R.string.label_order_time_full, order.time));
        }

        @Override
        public void onClick(View v) {
            UIHelper.showChatActivity(mContext, ((IepOrderList.Order) item).customer, false);
        }
    }
}
