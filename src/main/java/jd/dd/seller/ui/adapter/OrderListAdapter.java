/*
 * Backs a list view of shop orders held in memory, which callers replace with setOrders or extend
 * with addOrders; both refresh the view. Each row is inflated from the order list item layout. The
 * inner holder looks up the row's child views in setupViewItem, and fillViewItem writes one
 * order's number, time, amount, remark, status and product details into them.
 */
package jd.dd.seller.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jd.dd.seller.R;
import jd.dd.seller.http.entities.IepShopOrder;
import jd.dd.seller.util.ImageLoader;

public class OrderListAdapter extends VHAdapter {
    /**
     * Created once and never reassigned; setOrders and addOrders copy the caller's orders into it
     * rather than keeping the caller's list.
     */
    private ArrayList<IepShopOrder> mData = new ArrayList<IepShopOrder>();

    public OrderListAdapter(Activity context) {
        super(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    protected View createItemView(int position, ViewGroup container) {
        return LayoutInflater.from(container.getContext()).inflate(R.layout.layout_order_list_item, container, false);
    }


    @Override
    protected VH createViewHolder(int position) {
        return new ViewHolder();
    }

    private class ViewHolder extends VH {
        ImageView thumbnail;
        TextView orderNumber;
        TextView orderTime;
        TextView orderAmount;
        TextView orderRemark;
        TextView orderProductCount;
        TextView orderStatus;

        @Override
        public void setupViewItem(View convertView, int position) {
            thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            orderNumber = (TextView) convertView.findViewById(R.id.orderNumber);
            orderTime = (TextView) convertView.findViewById(R.id.orderTime);
            orderAmount = (TextView) convertView.findViewById(R.id.orderAmount);
            orderRemark = (TextView) convertView.findViewById(R.id.orderRemark);
            orderProductCount = (TextView) convertView.findViewById(R.id.orderProductCount);
            orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
        }

        @Override
        public void fillViewItem(Object item, int position) {
            IepShopOrder iepShopOrder = (IepShopOrder) item;
            // With null products neither the count nor the thumbnail is set, so a reused row keeps
            // what it last showed. An empty list sets the count to 0 but also leaves the thumbnail
            // untouched.
            if (iepShopOrder.products != null) {
                orderProductCount.setText(mContext.getString(R.string.label_order_product_count, iepShopOrder.products.size()));
                if (iepShopOrder.products.size() > 0) {
                    // Only the first product's image stands for the whole order.
                    ImageLoader.getInstance().displayImage(thumbnail, iepShopOrder.products.get(0).imgurl, R.drawable.default_product_thumbnail);
                }
            }
            orderNumber.setText(String.valueOf(iepShopOrder.orderId));
            orderTime.setText(iepShopOrder.time);
            orderAmount.setText(mContext.getString(R.string.label_price_with_postfix, iepShopOrder.orderPrice));
            orderRemark.setText(iepShopOrder.remark);
            orderStatus.setText(iepShopOrder.status);
        }
    }

    public ArrayList<IepShopOrder> getOrders() {
        // Returns the backing list itself, so changes a caller makes appear only after a later
        // call that notifies.
        return mData;
    }

    public void setOrders(ArrayList<IepShopOrder> data) {
        // Because clear runs first, passing in the list returned by getOrders empties it before
        // the copy, and nothing is shown.
        mData.clear();
        addOrders(data);
    }

    public void addOrders(ArrayList<IepShopOrder> data) {
        // A null list adds nothing, but the refresh still runs, so setOrders(null) shows an empty
        // list.
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }
}
