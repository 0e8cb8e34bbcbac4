/*
 * Lists products on a recommendation screen and supports a pick mode in which rows show checkboxes
 * for multi-selection. Selection lives in mSelectedArray keyed by row position, where a present
 * key means selected; checkbox changes, toggleSelectedAll, togglePickMode and setProducts all
 * update it, and the pick listener hears about each single pick and when the selection becomes or
 * stops being complete. Outside pick mode each row shows a send button that returns the product id
 * and link as the activity result, and a heart icon that hands the product to ActivityRecommend2.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jd.cdyjy.jimcore.http.entities.Product;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.goods.ActivityRecommend2;
import jd.dd.waiter.ui.goods.IGoodsPickListener;
import jd.dd.waiter.ui.util.CollectionItemUtils;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.ImageLoader;
import jd.dd.waiter.util.TextViewUtils;
import jd.dd.waiter.util.ViewUtils;

public class RecommendListAdapter extends VHAdapter implements CompoundButton.OnCheckedChangeListener {
    /**
     * Keys are row positions and only their presence counts: true is the only value ever put, and
     * deselecting removes the key.
     */
    private SparseArray<Boolean> mSelectedArray = new SparseArray<Boolean>();
    private boolean isPickMode = false;
    private IGoodsPickListener mGoodsPickListener;

    private ArrayList<Product> mData = new ArrayList<Product>();

    public boolean showRmd = true;//是否显示荐赏或添加商品按钮

    public RecommendListAdapter(Activity context) {
        super(context);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The position comes from the tag fillViewItem sets just before setChecked, so a listener
        // call fired by setChecked already sees the row's current position.
        Object tagRaw = buttonView.getTag(R.id.tag);
        if ((tagRaw instanceof Integer)) {
            int postion = (Integer) tagRaw;
            if (!isChecked) {
                mSelectedArray.remove(postion);
            } else {
                mSelectedArray.put(postion, true);
            }

            if (mGoodsPickListener != null) {
                Object obj = getItem(postion);
                if ((obj instanceof Product)) {
                    Product p = (Product) obj;
                    mGoodsPickListener.onGoodsPicked(p, postion, isChecked);
                }
                // Example with 5 products: checking the fifth brings size to 5, equal to getCount,
                // so all-picked is reported true; unchecking one leaves 4, equal to 5 - 1, so it
                // is reported false. Other sizes report nothing.
                int size = mSelectedArray.size();
                if (size == getCount() && isChecked) {
                    mGoodsPickListener.onGoodsPickedAll(true);
                } else if (!isChecked && (size == getCount() - 1)) {
                    mGoodsPickListener.onGoodsPickedAll(false);
                }
            }
        }

    }

    public void setGoodsPickListener(IGoodsPickListener l) {
        mGoodsPickListener = l;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    public Product getProductAtId(String productId) {
        return CollectionItemUtils.getProductAtId(productId, mData);
    }

    public Product getProductAtPosition(int pos) {
        return CollectionUtils.objectAtIndex(mData, pos);
    }

    public void toggleSelectedAll(boolean isSelected) {
        if (!isSelected) {
            // 选中状态只以键是否存在来判断，取消全选时清空
            mSelectedArray.clear();
        } else {
            // Marks every current position from 0 to getCount - 1.
            int size = getCount();
            for (int i = 0; i < size; i++) {
                mSelectedArray.put(i, isSelected);
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Leaving pick mode drops the selection, so entering it again starts with nothing picked.
     */
    public void togglePickMode(boolean isPickMode) {
        this.isPickMode = isPickMode;
        if (!isPickMode) {
            mSelectedArray.clear();
        }
        notifyDataSetChanged();

    }


    /**
     * @param position 位置
     */
    public void onItemClickAtPosition(AdapterView<?> parent, View view, int position, long id) {
        // In pick mode a row tap becomes a click on that row's checkbox, which toggles it and runs
        // onCheckedChanged; rows whose tag is not this adapter's ViewHolder are ignored.
        if (isPickMode) {
            Object tag = view.getTag();
            if (tag instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) tag;
                CheckBox cb = holder.mCheckBox;
                if (cb != null) {
                    cb.performClick();
                }
            }
        }
    }

    @Override
    protected View createItemView(int position, ViewGroup viewGroup) {
        // Inflated against the parent without attaching, so the parent's layout params apply and
        // the adapter still returns the view.
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_recommend_list_item, viewGroup, false);
    }

    /**
     * SparseArray keeps its keys in ascending order, so links come out in row order; positions for
     * which no product is returned are skipped.
     */
    public ArrayList<String> getSelectedLink() {
        ArrayList<String> ret = new ArrayList<String>();
        int size = mSelectedArray.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                int key = mSelectedArray.keyAt(i);
                Product p = getProductAtPosition(key);
                if (p != null) {
                    ret.add(p.getLink());
                }
            }
        }
        return ret;
    }

    @Override
    protected VH createViewHolder(int position) {
        return new ViewHolder();
    }

    class ViewHolder extends VH implements View.OnClickListener{

        ImageView thumbnail;
        TextView title;
        TextView price;
        Button send;
        ImageView addToRecommend;

        /**
         * 多选时候使用
         */
        private CheckBox mCheckBox;

        @Override
        public void setupViewItem(View v, int position) {
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            title = (TextView) v.findViewById(R.id.title);
            price = (TextView) v.findViewById(R.id.price);
            send = (Button) v.findViewById(R.id.send);
            mCheckBox = (CheckBox) v.findViewById(R.id.holder_checkbox);
            send.setOnClickListener(this);
            addToRecommend = (ImageView) v.findViewById(R.id.icon_setting);
            addToRecommend.setOnClickListener(this);
            mCheckBox.setOnCheckedChangeListener(RecommendListAdapter.this);
        }

        @Override
        public void fillViewItem(Object obj, int position) {
            Product product = (Product) obj;
            ImageLoader.getInstance().displayImage(thumbnail, product.getThumbnail(), R.drawable.default_product_thumbnail, null);
            TextViewUtils.setHtmlText(title, product.getName());
            TextViewUtils.setHtmlText(price, product.getPrice());

            // Positions with no key read as unselected.
            boolean isSelcted = mSelectedArray.get(position, false);
            ViewUtils.setViewVisible(mCheckBox, isPickMode);
            ViewUtils.setViewVisible(addToRecommend, !isPickMode);
            ViewUtils.setViewVisible(send, !isPickMode);
            // The tag must be set before setChecked, since setChecked runs onCheckedChanged when
            // the state changes and that method reads this tag.
            if (isPickMode) {
                mCheckBox.setTag(R.id.tag, position);
                mCheckBox.setChecked(isSelcted);
            }
            // When showRmd is false the heart stays hidden even outside pick mode, overriding the
            // visibility set just above.
            if(showRmd){//显示爱心
                if(product.isRecommend()){
                    addToRecommend.setImageResource(R.drawable.icon_heart_fill);

                }else {
                    addToRecommend.setImageResource(R.drawable.icon_heart_stroke);
                }
            }else {
                addToRecommend.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.icon_setting://点爱心推荐此商品给用户
                    ((ActivityRecommend2)mContext).addRecommendProduct((Product) item);
                    break;
                case R.id.send://选择后返回结果并关闭界面
                    Intent intent = new Intent();
                    String pid = ((Product) item).getId();
                    String link = ((Product) item).getLink();

                    // An id that does not parse as a number is returned as 0.
                    long pidLong = 0;
                    try {
                        pidLong = Long.parseLong(pid);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("ProductId", pidLong);
                    intent.putExtra("Link", link);
                    // The hosting activity returns RESULT_OK with the ProductId and Link extras
                    // and then closes.
                    mContext.setResult(Activity.RESULT_OK,intent);
                    mContext.finish();
                    break;
            }
        }
    }

    /**
     * 添加商品到列表末尾
     */
    public void addProducts(ArrayList<? extends Product> products) {
        if (products != null) {
            mData.addAll(products);
            notifyDataSetChanged();
        }
    }

    public void addProducts(Product product) {
        if (product != null) {
            mData.add(product);
            notifyDataSetChanged();
        }
    }
    /**
     * 删除某条数据
     */
    public void removeProduct(Product product){
        if(product !=null && mData !=null){
            // Repeats removal until no equal element remains, since ArrayList.remove(Object) drops
            // only the first match.
            while (mData.contains(product)){
                mData.remove(product);
            }
            notifyDataSetChanged();
        }
    }
    /**
     * 设置数据源
     */
    public void setProducts(ArrayList<? extends Product> products){
        // The selection is cleared with the data because its keys are positions in the old list,
        // and the listener is told that not everything is picked.
        mData.clear();
        mSelectedArray.clear();
        if(mGoodsPickListener !=null){
            mGoodsPickListener.onGoodsPickedAll(false);
        }
        // addProducts notifies on its own; a null list still needs a redraw to show the now empty
        // list.
        if(products !=null)
            addProducts(products);
        else
            notifyDataSetChanged();
    }
}
