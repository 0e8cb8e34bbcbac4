/*
 * Fills the three text views of a shipment sender block with the from name, phone and address held
 * in AppConfig. initFrom binds the views under the given root view, and refreshLogistics copies
 * the current values into them, leaving the old text when the logistics data reports itself
 * invalid; the root view is kept in div.
 */
package jd.dd.waiter.ui.ordermanage;

import android.view.View;
import android.widget.TextView;

import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.util.TextViewUtils;

/**
 * 订单运单信息公共组件
 */

public class DDUIOrderLogisticsFromController {
    //左部分
    private TextView mTvFrom;
    private TextView mTvPhone;
    private TextView mTvAddr;

    //其它
    private View div;


    public static DDUIOrderLogisticsFromController initFrom(View target) {
        DDUIOrderLogisticsFromController _instance = new DDUIOrderLogisticsFromController();
        _instance.div = target;
        _instance.mTvFrom = (TextView) target.findViewById(R.id.tv_t1);
        _instance.mTvPhone = (TextView) target.findViewById(R.id.tv_t2);
        _instance.mTvAddr = (TextView) target.findViewById(R.id.tv_t3);
        return _instance;
    }
    
    public void refreshLogistics() {
        DDWaiterLogistics ret = AppConfig.getInst().getLogistics();
        if (!ret.checkInvalidate()) {
            TextViewUtils.setText(mTvFrom, ret.getFrom());
            TextViewUtils.setText(mTvPhone, ret.getPhone());
            TextViewUtils.setText(mTvAddr, ret.getAddr());
        }
    }
   
    
}
