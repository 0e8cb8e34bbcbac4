/*
 * View holder for one snapshot cell that hands the bound data's progress items to a DDCircleView.
 */
package jd.dd.waiter.ui.popdata.holder;

import android.view.View;

import java.util.List;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.ddbase.recycler.DDBaseHolder;
import jd.dd.waiter.ui.popdata.entity.VHOPOPDataChildKeys;
import jd.dd.waiter.ui.popdata.widget.DDCircleView;
import jd.dd.waiter.ui.popdata.widget.DDCircleViewProgressItem;

public class DDHolderPOPDataSnapShotChild extends DDBaseHolder {

    private DDCircleView mCircleView;

    public DDHolderPOPDataSnapShotChild(View itemView) {
        super(itemView);
        // The circle view is looked up once here and reused on every bind.
        mCircleView = (DDCircleView) itemView.findViewById(R.id.icon);
    }

    @Override
    public void bindData(DDBaseData data) {
        super.bindData(data);
        // Data of another type leaves the circle view showing whatever items it last received.
        if (data instanceof VHOPOPDataChildKeys) {
            VHOPOPDataChildKeys wrapper = (VHOPOPDataChildKeys) data;
            List<DDCircleViewProgressItem> pList = wrapper.progressItemList;
            mCircleView.setProgressIttems(pList);
        }
    }
}
