/*
 * Lists IepProduct rows for an order and has two modes selected by togglePickMode. Outside pick
 * mode, tapping a row opens the product's page in a web view. In pick mode, tapping flips a
 * per-position flag in mPickArray and getPickContent joins the picked products into one message.
 * setItems resets the flags and pre-picks the first row. Every mode or pick change calls
 * notifyDataSetChanged so fillViewItem redraws the pick icons.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jd.cdyjy.jimcore.http.entities.IepProduct;
import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.UIHelper;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.ImageLoader;
import jd.dd.waiter.util.UI;
import jd.dd.waiter.util.ViewUtils;
import jd.dd.waiter.util.jss.StringUtils;

public class GoodsDetailInOrderAdapter extends VHAdapter {
	private static final byte PICK_FLAG_CHECKED = 1;
	/**
	 * Keyed by list position. A missing entry or 0 means unpicked and PICK_FLAG_CHECKED means
	 * picked. Entries are not shifted when items change, which is why setItems clears them.
	 */
	private SparseArray<Byte> mPickArray = new SparseArray<Byte>();
	private boolean isPickMode = false;

	public GoodsDetailInOrderAdapter(Activity context) {
		super(context);
	}

	@Override
	public void setItems(ArrayList<Object> items) {
		// Old flags are cleared first so picks from a previous list do not carry over to the same
		// positions in the new one.
		mPickArray.clear();
		if(CollectionUtils.isListNotEmpty(items)){
			// Position 0 starts picked whenever the new list has items, so an empty list leaves
			// nothing picked.
			mPickArray.put(0, PICK_FLAG_CHECKED);
		}
		// update items
		super.setItems(items);
	}

	public void toggleItemPicked(int position) {
		// With pick mode off, a tap on a non-IepProduct item does nothing.
		if (!isPickMode) {
			Object object = getItem(position);
			if (object instanceof IepProduct) {
				IepProduct iepProduct = (IepProduct) getItem(position);
				String url = iepProduct.url;
				// When a product has no url, one is built from its pid.
				if (TextUtils.isEmpty(url)) {
					url = StringUtils.getJdItemUrl(iepProduct.pid);
				}
				UIHelper.openSafeWebViewActivity(mContext, iepProduct.name, url);
			}
		} else {
			// A position with no entry has never been toggled, so the first toggle marks it
			// picked.
			Byte pickBit = mPickArray.get(position);
			if (pickBit == null) {
				mPickArray.put(position, PICK_FLAG_CHECKED);
			} else {
				// Flips the lowest bit: for 1, ~1 is -2 and -2 & 1 gives 0; for 0, ~0 is -1 and -1
				// & 1 gives 1.
				byte newBit = (byte) ((~pickBit) & 0x1);
				mPickArray.put(position, newBit);
			}
			notifyDataSetChanged();
		}

	}

	public String getPickContent() {
		int count = getCount();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			Byte pickBit = mPickArray.get(i);
			// Positions with no entry or a 0 flag are skipped, so only picked rows are added.
			if (pickBit == null || pickBit == 0) {
				continue;
			}
			// The fixed header line is added once, just before the first picked item.
			if (sb.length() == 0) {
				sb.append("请确认您所购买的商品信息是否正确：").append("\n");
			}
			Object object = getItem(i);
			if (object instanceof IepProduct) {
				IepProduct iepProduct = (IepProduct) object;
				String itemInfo = App.stringWithFormat(R.string.fmt_goods_in_order, iepProduct.name, iepProduct.getDesc());
				// Each product entry ends with two newlines, which leaves a blank line between
				// entries.
				sb.append(itemInfo).append('\n').append('\n');
			}
		}
		// Removes the last two characters, which are the two newlines after the final product
		// entry.
		if (sb.length() > 1) {
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	@Override
	protected View createItemView(int viewType, ViewGroup parent) {
		return mInflater.inflate(R.layout.layout_product_list_item, parent, false);
	}

	@Override
	protected VH createViewHolder(int type) {
		return new CategoryViewHolder();
	}

	public void togglePickMode(boolean on) {
		isPickMode = on;
		notifyDataSetChanged();
	}

	class CategoryViewHolder extends VH {
		private ImageView icon;
		private ImageView pickFlag;
		private TextView mTitle;
		private TextView mPrice;
		private TextView mDesc;

		@Override
		public void setupViewItem(View view, int position) {
			icon = UI.findViewById(view, R.id.thumbnail);
			mTitle = UI.findViewById(view, R.id.name);
			mDesc = UI.findViewById(view, R.id.tv_right);
			mPrice = UI.findViewById(view, R.id.price);
			pickFlag = UI.findViewById(view, R.id.icon_setting);
		}

		@Override
		public void fillViewItem(final Object obj, int position) {
			// Reads the item again by position instead of using obj.
			Object object = getItem(position);
			if (object instanceof IepProduct) {
				IepProduct iepProduct = (IepProduct) getItem(position);
				// The pick icon shows only in pick mode. Outside it the icon is hidden and its
				// image is left unchanged.
				ViewUtils.setViewVisible(pickFlag,isPickMode);
				if(isPickMode){
					Byte pickBit = mPickArray.get(position);
					if(pickBit == null){
						pickBit = 0;
					}
					// An untoggled position counts as 0 and shows the unchecked icon.
					if (pickBit == PICK_FLAG_CHECKED) {
						pickFlag.setImageResource(R.drawable.icon_pick_checked);
					}else{
						pickFlag.setImageResource(R.drawable.icon_pick_uncheck);
					}
				}
				ImageLoader.getInstance().displayImage(icon, iepProduct.imgurl);
				mTitle.setText(iepProduct.name);
				mPrice.setText(App.stringWithFormat(R.string.label_price_with_prefix, String.valueOf(iepProduct.price)));
				mDesc.setText(iepProduct.getDesc());
			}

		}
	}
}
