/*
 * Shows products with a thumbnail, HTML-formatted name and price, and two buttons. Products live
 * in this adapter's own mData list; getCount and getItem read it, and VHAdapter.getView stores
 * getItem's result in the holder before calling fillViewItem. Tapping send hands the product id
 * back to the hosting activity as an OK result and finishes it. Tapping addToRecommend passes the
 * product to ActivityRecommend, so that button works only when the adapter was built with that
 * activity.
 */
package jd.dd.seller.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jd.dd.seller.R;
import jd.dd.seller.http.entities.Product;
import jd.dd.seller.ui.ActivityRecommend;
import jd.dd.seller.util.ImageLoader;

public class RecommendListAdapter extends VHAdapter{

    /**
     * Separate from VHAdapter's mItems, so the base class's add, remove and setItems methods
     * change a list this adapter never reads.
     */
    private ArrayList<Product> mData = new ArrayList<Product>();

    public RecommendListAdapter(Activity c){
        super(c);
    }

    @Override
    public int getCount(){
    	return mData.size();
    }

    @Override
    public Object getItem(int position){
    	return mData.get(position);
    }

    @Override
    protected View createItemView(int position, ViewGroup viewGroup){
        // Passing the parent with attachToRoot false applies the layout's params while leaving
        // attachment to the list.
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_recommend_list_item, viewGroup, false);
    }

    @Override
    protected VH createViewHolder(int position){
        return new ViewHolder();
    }

    class ViewHolder extends VH implements View.OnClickListener {
        ImageView thumbnail;
        TextView title;
        TextView price;
        Button send;
        Button addToRecommend;

        @Override
        public void setupViewItem(View v, int position){
            thumbnail = (ImageView)v.findViewById(R.id.thumbnail);
            title = (TextView)v.findViewById(R.id.title);
            price = (TextView)v.findViewById(R.id.price);
            send = (Button)v.findViewById(R.id.send);
            // The holder is the listener for both buttons, and since it travels with a recycled
            // view, it always acts on the product bound last.
            send.setOnClickListener(this);
            addToRecommend = (Button)v.findViewById(R.id.addToRecommend);
            addToRecommend.setOnClickListener(this);
        }

        @Override
        public void fillViewItem(Object obj, int position){
        	Product product = (Product)obj;
            // The default drawable shows while the image loads or if it cannot be loaded.
            ImageLoader.getInstance().displayImage(thumbnail, product.getThumbnail(), R.drawable.default_product_thumbnail, null);
            title.setText(Html.fromHtml(product.getName()));
            price.setText(Html.fromHtml(product.getPrice()));
            // Products already recommended hide the add button entirely instead of disabling it.
            addToRecommend.setVisibility(product.isRecommend()?View.GONE:View.VISIBLE);
        }

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.send:
				{
					Intent intent = new Intent();
					// item was set by VHAdapter.getView just before fillViewItem, so it is the
					// Product on this row.
					intent.putExtra("ProductId", ((Product)item).getId());
					mContext.setResult(Activity.RESULT_OK, intent);
					// The result must be set before finish so the calling activity receives the
					// product id.
					mContext.finish();
				}
				break;
			// Casting mContext to ActivityRecommend throws ClassCastException if any other
			// activity hosts this adapter.
			case R.id.addToRecommend:
				{
					((ActivityRecommend)mContext).addRecommendProduct((Product)item);
				}
				break;
			default:
				break;
			}
		}
    }

    public void addProducts(ArrayList<? extends Product> products){
        // A null list is ignored and no change is announced; otherwise the products are appended
        // after existing ones.
        if(products != null){
            mData.addAll(products);
            notifyDataSetChanged();
        }
    }

    /**
     * Clearing first and then adding means a null list leaves the adapter empty.
     */
    public void setProducts(ArrayList<? extends Product> products){
        mData.clear();
        addProducts(products);
        // addProducts skips notifying for null, so the now-empty list is announced here; non-null
        // input was already announced inside addProducts.
        if(products == null){
            notifyDataSetChanged();
        }
    }
}
