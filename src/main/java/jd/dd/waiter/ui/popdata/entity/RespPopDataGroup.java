/*
 * Gson-mapped group of metric rows. initDataFromMap first lets every child take its values from
 * the map, then, when the first child is a total row, recomputes that row: for one fixed label its
 * first slot becomes an average of income per order taken from fullmap, otherwise each of its
 * slots becomes the sum of the same slot across the normal rows.
 */
package jd.dd.waiter.ui.popdata.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jd.dd.waiter.ui.popdata.annotation.POPdataChildType;
import jd.dd.waiter.util.jss.StringUtils;

public class RespPopDataGroup {

    /**
     * 额外显示的附加信息
     */
    @Expose
    @SerializedName("hint")
    public String hint;
    /**
     * 次序
     */
    @Expose
    @SerializedName("order")
    public int order;
    /**
     * 标签名
     */
    @Expose
    @SerializedName("label")
    public String label;
    /**
     * 是否显示该组数据
     */
    @Expose
    @SerializedName("visible")
    public boolean visible;
    /**
     * 子数据项
     */
    @Expose
    @SerializedName("children")
    public List<RespPopDataChild> children;

    public RespPopDataGroup(String label, int order, boolean visible) {
        this.label = label;
        this.order = order;
        this.visible = visible;
    }

    /**
     * Returns this so calls can be chained while building a group; the list is created on first
     * use.
     */
    public RespPopDataGroup appendChild(RespPopDataChild child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
        return this;
    }

    /**
     * 初始化本身的数据
     *
     * @param map      本次的数据映射
     * @param fullmap  所有的数据映射
     */
    public void initDataFromMap(Map<String, String> map, Map<String, String> fullmap) {
        if (children == null || children.isEmpty()) return;
        for (int i = 0; i < children.size(); i++) {
            RespPopDataChild child = children.get(i);
            // Children share one map and each removes the keys it reads, so when two children use
            // the same key the earlier child gets the value.
            child.initDataFromMap(map);
        }

        /**
         * 客单价情况特殊处理
         */
        RespPopDataChild parent = children.get(0);
        // Only a first child of total type triggers recomputation; a total row in any other
        // position keeps its map values.
        if (parent.type == POPdataChildType.TYPE_TOTAL) {
            // This one label switches from summing to an average built from fullmap rather than
            // from the per-group map.
            boolean isKdjGroup = StringUtils.isStringEquals(parent.label, "\u5ba2\u5355\u4ef7");
            if (isKdjGroup) {
                //pc昨日商品订单数
                long poCusyN1 = StringUtils.getLongFromMap(fullmap, "order_cus_num_pc_yesterday", 0);
                //移动端订单数
                long moCusyN1 = StringUtils.getLongFromMap(fullmap, "order_cus_num_mobile_yesterday", 0);
                long kpyN1Cnt = poCusyN1 + moCusyN1;

                //PC端单日销售额
                double poIncN1 = StringUtils.getDoubleFromMap(fullmap, "income_pc_yesterday", 0);
                //移动端单日销售额
                double moIncN1 = StringUtils.getDoubleFromMap(fullmap, "income_mobile_yesterday", 0);


                // With zero orders the division is skipped and the first slot keeps the value it
                // got from the map.
                if (kpyN1Cnt > 0) {
                    BigDecimal bigDecimal = new BigDecimal(poIncN1);
                    // The income sum is rounded to seven significant digits by DECIMAL32 before
                    // dividing.
                    bigDecimal = bigDecimal.add(new BigDecimal(moIncN1), MathContext.DECIMAL32);
                    // Example: incomes 100 and 50.5 with 2 and 1 orders sum to 150.5, divide by 3
                    // and round half up at two places to 50.17.
                    double kpyN1 = bigDecimal.divide(new BigDecimal(kpyN1Cnt), 2, BigDecimal.ROUND_HALF_UP).doubleValue();

                    List<RespPopDataChildKey> keys = parent.keys;
                    if (keys != null && keys.size() > 0) {
                        RespPopDataChildKey key = keys.get(0);
                        key.val = kpyN1;
                    }
                }
            } else {
                //累加求和
                List<RespPopDataChildKey> keys = parent.keys;
                if (keys != null && keys.size() > 0) {
                    for (int i = 0; i < keys.size(); i++) {
                        RespPopDataChildKey key = keys.get(i);
                        double sum = 0;
                        // Index 0 is the total row itself, so summing starts at 1.
                        for (int j = 1; j < children.size(); j++) {
                            RespPopDataChild child = children.get(j);
                            // Codes 10 to 19 include hidden rows, while total and other-info rows
                            // are left out; a row with fewer slots adds 0 for the missing index.
                            if (child.type >= POPdataChildType.TYPE_NORMAL && child.type <= POPdataChildType.TYPE_NORMAL_END) {
                                sum += child.getValAtIndex(i);
                            }
                        }
                        key.val = sum;
                    }
                }
            }
        }
    }
}
