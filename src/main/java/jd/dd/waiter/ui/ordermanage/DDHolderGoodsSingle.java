/*
 * Holder for a product row: passes three text views to the base binding and mirrors
 * DDVHOGoods.isChecked on a checkbox. A tap on the main view opens the tagged product's link.
 */
package jd.dd.waiter.ui.ordermanage;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.http.entities.IepProduct;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.UIHelper;
import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.ddbase.IContext;
import jd.dd.waiter.ui.ddbase.recycler.DDHolderTextViewArray;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.DDVHOFactory;
import jd.dd.waiter.util.ViewUtils;

/**
 * <p>
 * 聊天的多个商品的 RecyclerView holder
 * </p>
 */
public class DDHolderGoodsSingle extends DDHolderTextViewArray implements View.OnClickListener {

  private CheckBox mCBDepot;
  private List<TextView> mExtras;

  @Override
  public int getDefaultIcon() {
    return R.drawable.default_product_thumbnail;
  }

  public DDHolderGoodsSingle(View itemView) {
    super(itemView);
    mCBDepot = (CheckBox) itemView.findViewById(R.id.holder_checkbox);
    mExtras = new ArrayList<>();
    // The list order here is the order in which getTextView returns the views to the base class.
    CollectionUtils.append(mExtras, (TextView) itemView.findViewById(R.id.tv_c1));
    CollectionUtils.append(mExtras, (TextView) itemView.findViewById(R.id.tv_b1));
    CollectionUtils.append(mExtras, (TextView) itemView.findViewById(R.id.tv_b2));
  }

  @Override
  public List<TextView> getTextView() {
    return mExtras;
  }

  @Override
  public void initListener(IContext context) {
    super.initListener(context);
    // With a null context the checkbox gets no change listener.
    if (context != null) {
      mCBDepot.setOnCheckedChangeListener(context.getOnCheckChangedListener());
    }
    // mMainView comes from the base class; its clicks are handled by onClick below.
    if (mMainView != null) {
      mMainView.setOnClickListener(this);
    }
  }

  @Override
  public void bindData(DDBaseData app) {
    super.bindData(app);
    // Only DDVHOGoods data updates the checkbox; other data types leave it as it was.
    if (app instanceof DDVHOGoods) {
      DDVHOGoods svo = (DDVHOGoods) app;
      ViewUtils.toggleViewChecked(mCBDepot, svo.isChecked);
    }
  }

  @Override
  public void onClick(View v) {
    // Converts the object tagged under R.id.tag on the clicked view into a product through
    // DDVHOFactory, then opens that product's link.
    IepProduct product = DDVHOFactory.getGoodsFromVHO(v.getTag(R.id.tag));
    UIHelper.openProductLink(v.getContext(), product);
  }
}
