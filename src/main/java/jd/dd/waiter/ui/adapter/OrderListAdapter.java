/*
 * Shows shop orders as list rows and lets callers replace or append to them. Each row shows the
 * order number, time, price and pay type, plus a status colored by StatusUtils. When the order has
 * products, the row also shows their count and the first product's thumbnail. setOrders empties
 * the list and hands off to addOrders, which appends and refreshes the view. getOrders hands out
 * the adapter's own list.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jd.cdyjy.jimcore.http.entities.IepShopOrder;
import jd.dd.waiter.R;
import jd.dd.waiter.util.DateUtils;
import jd.dd.waiter.util.ImageLoader;
import jd.dd.waiter.util.StatusUtils;

public class OrderListAdapter extends VHAdapter {

    public OrderListAdapter(Activity context) {
        super(context);
        // Created here so getCount, getOrders and the add methods never see a null list.
        mData = new ArrayList<>();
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
    protected View createItemView(int position, ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_order_list_item, viewGroup, false);
    }

    @Override
    protected VH createViewHolder(int position) {
        return new ViewHolder();
    }

    private class ViewHolder extends VH {
        ImageView thumbnail;
        TextView  orderNumber;
        TextView  orderTime;
        TextView  orderAmount;
        TextView  orderRemark;
        TextView  orderProductCount;
        TextView  orderStatus;
        TextView  orderPay;
        View      mDivRemark;

        @Override
        public void setupViewItem(View v, int position) {
            // Runs when a row view is set up; fillViewItem writes into these fields, so this
            // lookup must come first.
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            orderNumber = (TextView) v.findViewById(R.id.orderNumber);
            orderTime = (TextView) v.findViewById(R.id.orderTime);
            orderAmount = (TextView) v.findViewById(R.id.orderAmount);
            orderRemark = (TextView) v.findViewById(R.id.orderRemark);
            orderProductCount = (TextView) v.findViewById(R.id.orderProductCount);
            orderStatus = (TextView) v.findViewById(R.id.orderStatus);
            orderPay = (TextView) v.findViewById(R.id.orderPay);
            mDivRemark = v.findViewById(R.id.div_compact);
        }

        @Override
        public void fillViewItem(Object obj, int position) {
            IepShopOrder order = (IepShopOrder) obj;
            if (order.products != null) {
                // The label's placeholder is filled with the product list size, so three products
                // give a count of 3.
                orderProductCount.setText(mContext.getString(R.string.label_order_product_count, order.products.size()));
                // An empty product list still sets a count of zero, but no thumbnail is loaded for
                // it.
                if (order.products.size() > 0) {
                    // 只显示第一个商品的缩略图
                    ImageLoader.getInstance().displayImage(thumbnail, order.products.get(0).imageUrl, R.drawable.default_product_thumbnail);
                }
            }

            orderNumber.setText(String.valueOf(order.orderId));
            orderTime.setText(DateUtils.formatLongTime2String(order.time));
            // The order price is formatted into the price label that has a postfix.
            orderAmount.setText(mContext.getString(R.string.label_price_with_postfix, order.orderPrice));
            String remark = order.remark;
            // Only a null remark hides the remark block; an empty string still shows it, with
            // blank text.
            if (remark == null) {
                mDivRemark.setVisibility(View.GONE);
            } else {
                orderRemark.setText(order.remark);
                mDivRemark.setVisibility(View.VISIBLE);
            }
            StatusUtils.setOrderStatusColor(orderStatus, order);
            orderPay.setText(order.payType);
        }

    }

    private ArrayList<IepShopOrder> mData;

    /**
     * Returns the backing list itself, so a caller's changes alter what the adapter shows but
     * don't refresh the view.
     */
    public ArrayList<IepShopOrder> getOrders() {
        return mData;
    }

    /**
     * Passing null leaves the list empty and still refreshes the view through addOrders.
     */
    public void setOrders(ArrayList<IepShopOrder> orders) {
        this.mData.clear();
        addOrders(orders);
    }

    public void addOrders(ArrayList<IepShopOrder> orders) {
        if (orders != null) {
            this.mData.addAll(orders);
        }
        // Refreshes even when orders is null and nothing was added.
        notifyDataSetChanged();
    }
}
