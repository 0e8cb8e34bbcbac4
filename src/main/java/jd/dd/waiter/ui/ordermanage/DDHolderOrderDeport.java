/*
 * Order row for the depot views, adding a checkbox, a bottom divider area and a scan icon to
 * DDHolderOrder. It keeps the operate button permanently hidden by leaving handleOrderOperate
 * empty.
 */
package jd.dd.waiter.ui.ordermanage;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import jd.cdyjy.jimcore.http.entities.IepCustomerOrder;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.ddbase.IContext;
import jd.dd.waiter.util.ViewUtils;

/**
 * <p>
 * POP的 包括了库存管理、订单聚合（ 待发货、已发货、已完成、其他状态）
 * </p>
 */
public class DDHolderOrderDeport extends DDHolderOrder {

  private TextView mTvDepot;
  private View mDepotDiv;
  private CheckBox mCBDepot;
  private ImageView mIvZxing;


  public DDHolderOrderDeport(View itemView) {
    super(itemView);
    mTvDepot = (TextView) itemView.findViewById(R.id.tv_b3);
    mDepotDiv = itemView.findViewById(R.id.div_bottom);
    mCBDepot = (CheckBox) itemView.findViewById(R.id.holder_checkbox);
    mIvZxing = (ImageView) itemView.findViewById(R.id.holder_transition);
    // Hidden here, and because handleOrderOperate is empty, binding never shows it again.
    ViewUtils.setViewVisible(mTvDepotOperate, false);
  }

  @Override
  public void handleOrderOperate(IepCustomerOrder orderDetail) {
  }
  
  @Override
  public void initListener(IContext context) {
    super.initListener(context);
    // Both views go to the base onClickListener with the context; the icon is tagged with the
    // order in bindData.
    onClickListener(mDepotDiv, context);
    onClickListener(mIvZxing, context);
    if (context != null) {
      mCBDepot.setOnCheckedChangeListener(context.getOnCheckChangedListener());
    }
  }

  @Override
  public void bindData(DDBaseData app) {
    super.bindData(app);
    if (app instanceof DDVHOOrder) {
      DDVHOOrder order = (DDVHOOrder) app;
      // Tagged with the DDVHOOrder itself rather than the IepCustomerOrder detail.
      mCBDepot.setTag(R.id.tag, order);
      // The tag is set before setChecked, so a change callback fired by setChecked sees the
      // current order.
      mCBDepot.setChecked(order.isChecked);
      mIvZxing.setTag(R.id.tag, order);
    }
  }
}
