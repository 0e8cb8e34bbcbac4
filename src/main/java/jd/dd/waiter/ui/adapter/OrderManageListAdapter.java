/*
 * Lists customer orders and opens a chat from each row. Each row shows a thumbnail, the order id,
 * a colored status, a customer name that falls back to the nickname, the price and the time.
 * setOrders clears the list, then addOrders appends and refreshes the view. The chat button on
 * each row calls UIHelper.showChatActivity for the customer of that row's item.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.http.entities.IepCustomerOrder;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.UIHelper;
import jd.dd.waiter.util.ImageLoader;
import jd.dd.waiter.util.StatusUtils;

public class OrderManageListAdapter extends VHAdapter {

    private List<IepCustomerOrder> mData;

    public OrderManageListAdapter(Activity context) {
        super(context);
        // Created here so getCount, getItem and addOrders never see a null list.
        mData = new ArrayList<>();
    }

    @Override
    protected View createItemView(int position, ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_order_manage_list_item, viewGroup, false);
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

    public void setOrders(List<IepCustomerOrder> data) {
        mData.clear();
        // Passing null leaves the list empty and still refreshes the view.
        addOrders(data);
    }

    public void addOrders(List<IepCustomerOrder> data) {
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one row and also acts as the listener for that row's chat button.
     */
    class ViewHolder extends VH implements View.OnClickListener{
        ImageView thumbnail;
        TextView   orderNumber;
        TextView   orderStatus;
        TextView   username;
        ImageButton dongdong;
        TextView   amount;
        TextView   orderTime;

        IepCustomerOrder order;

        @Override
        public void setupViewItem(View v, int position) {
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            orderNumber = (TextView) v.findViewById(R.id.orderNumber);
            orderStatus = (TextView) v.findViewById(R.id.orderStatus);
            username = (TextView) v.findViewById(R.id.username);
            dongdong = (ImageButton) v.findViewById(R.id.dongdong);
            amount = (TextView) v.findViewById(R.id.orderAmount);
            orderTime = (TextView) v.findViewById(R.id.orderTime);

            // The listener is set once, when the row view is set up, so a reused row keeps a
            // single listener and reads its data only at click time.
            dongdong.setOnClickListener(this);
        }

        @Override
        public void fillViewItem(Object obj, int position) {
            IepCustomerOrder order = (IepCustomerOrder) obj;
            this.order = order;

            ImageLoader.getInstance().displayImage(thumbnail, order.getOrderThumb(), R.drawable.default_product_thumbnail);
            orderNumber.setText(order.id);
            StatusUtils.setOrderStatusColor(orderStatus,order);
            // A null or empty customer name falls back to the nickname.
            if (!TextUtils.isEmpty(order.customer)) {
                username.setText(order.customer);
            } else {
                username.setText(order.nickname);
            }
            amount.setText(mContext.getString(R.string.label_price_with_postfix, order.price));
            // The time is shown as given, with no date formatting.
            orderTime.setText(order.time);
        }

        @Override
        public void onClick(View v) {
            // Opens a chat with the customer of this row's item, passing an empty string and false
            // as the other arguments.
            UIHelper.showChatActivity(mContext, ((IepCustomerOrder) item).customer, "",false);
        }
    }

}
