/*
 * Parses two orders from JSON, one with a single product and one with two, and turns them into
 * order rows with nested goods rows through DDVHOFactory. It then checks the lookups from a row
 * back to its order or goods. It also checks selection across a mixed list of order and goods rows
 * and the split of orders into two lists. The callback runs once per order with its position.
 */
package jd.dd.waiter.util;

import android.util.Pair;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.http.entities.IepCustomerOrder;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.ordermanage.DDVHOOrder;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = jd.cdyjy.jimcore.App.class)
public class DDVHOFactoryTest {

    @Test
    public void ordersBecomeRowsThatSelectSplitAndGiveTheirOrdersBack() {
        // Keys are unquoted and strings single-quoted; the second order omits otime and the
        // prices.
        List<IepCustomerOrder> raw = BaseGson.instance().gson().fromJson("["
                + "{orderId:11,otime:'t1',customer:'c1',payType:'在线支付',oprice:9.5,"
                + "osku:[{pid:1,goodsName:'g1',imgUrl:'u1',singlePrice:9.5}]},"
                + "{orderId:12,customer:'c2',payType:'货到付款',osku:[{pid:2,goodsName:'g2'},{pid:3,goodsName:'g3'}]}]",
                new TypeToken<ArrayList<IepCustomerOrder>>() {}.getType());
        final List<Integer> seen = new ArrayList<>();
        List<DDVHOOrder> vhos = DDVHOFactory.getVHOFromIepCustomerOrder(raw, new CommonCallBack<IepCustomerOrder>() {
            @Override
            public void apply(IepCustomerOrder order, int position) {
                seen.add(position);
            }
        });
        assertEquals(2, vhos.size());
        assertEquals("[0, 1]", seen.toString());
        DDVHOOrder first = vhos.get(0);
        assertEquals(0, first.viewType);
        assertEquals("c1", first.mExtra.get(R.id.tv_c3));
        // Compared through toString because the stored value is not necessarily a String.
        assertEquals("共 1 件商品", first.mExtra.get(R.id.tv_c4).toString());
        // one product: a single goods row; several: multiply rows
        assertEquals(0, first.getGroup().get(0).viewType);
        assertEquals("u1", ((jd.dd.waiter.ui.ddbase.DDVHOMap) first.getGroup().get(0)).mExtra.get(R.id.holder_icon));
        // viewType 1 marks a goods row of a multi-product order; g3 is its second product.
        assertEquals(1, vhos.get(1).getGroup().get(1).viewType);
        assertEquals("g3", DDVHOFactory.getGoodsFromVHO(vhos.get(1).getGroup().get(1)).name);
        // a row's tag and the order itself both give the order
        assertSame(raw.get(1), DDVHOFactory.getOrderFromVHO(vhos.get(1)));
        assertSame(raw.get(1), DDVHOFactory.getOrderFromVHO(raw.get(1)));
        // A goods row gives null rather than its parent order.
        assertNull(DDVHOFactory.getOrderFromVHO(first.getGroup().get(0)));

        List<DDBaseData> rows = new ArrayList<DDBaseData>(vhos);
        // The appended goods row shows that selection and the selected lists count only order
        // rows.
        rows.add(first.getGroup().get(0));
        assertTrue(DDVHOFactory.setOrderSelected(rows, true));
        // Selecting again with the same value returns false.
        assertFalse(DDVHOFactory.setOrderSelected(rows, true));
        vhos.get(0).isChecked = false;
        assertEquals(1, DDVHOFactory.getSelectedVHOFromVHO(rows).size());
        assertSame(raw.get(1), DDVHOFactory.getSelectedOrderFromVHO(rows).get(0));

        // The split returns the same row instances: the single-product order goes in first, the
        // two-product order in second.
        Pair<List<DDVHOOrder>, List<DDVHOOrder>> pair = DDVHOFactory.departVHOOrders(vhos);
        assertSame(first, pair.first.get(0));
        assertEquals(1, pair.first.size());
        assertSame(vhos.get(1), pair.second.get(0));
    }
}
