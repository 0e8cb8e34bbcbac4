/*
 * Holder for a call row: hands three text views to the base text-array binding. It tags the call
 * icon with the bound item's target so the context's click listener can read it.
 */
package jd.dd.waiter.ui.ordermanage;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.ddbase.IContext;
import jd.dd.waiter.ui.ddbase.recycler.DDHolderTextViewArray;
import jd.dd.waiter.util.ViewUtils;

/**
 * <p>
 * 打电话专用holder
 * </p>
 */
public class DDHolderCallTel extends DDHolderTextViewArray {

  private View mCall;
  private List<TextView> mTvList;

  @Override
  public List<TextView> getTextView() {
    return mTvList;
  }

  @Override
  public void initListener(IContext context) {
    super.initListener(context);
    onClickListener(mCall, context);
  }

  public DDHolderCallTel(View itemView) {
    super(itemView);
    mTvList = ViewUtils.findViewsById(itemView, R.id.tv_t1, R.id.tv_t2, R.id.tv_t3);
    mCall = itemView.findViewById(R.id.holder_icon);
  }
  
  @Override
  public void bindData(DDBaseData app) {
    super.bindData(app);
    // The click handler set up in initListener receives app.target through this R.id.tag tag.
    mCall.setTag(R.id.tag, app.target);
  }

}
