/*
 * Maps a layout resource ID to the view holder class that binds it, for recycler adapters. It
 * inflates the layout against the parent first, then picks the holder class in a switch on the
 * same ID. Several layouts share one holder class, and an ID that is not listed yields null, so
 * callers must handle a null holder.
 */
package jd.dd.waiter.ui.popdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.diagnose.DDHolderDiagnoseWarning;
import jd.dd.waiter.ui.ddbase.recycler.DDBaseHolder;
import jd.dd.waiter.ui.ddbase.recycler.DDHolderGoods;
import jd.dd.waiter.ui.ddbase.recycler.DDHolderTitle;
import jd.dd.waiter.ui.ddbase.recycler.holder.DDHolderFooter;
import jd.dd.waiter.ui.ordermanage.DDHolderCallTel;
import jd.dd.waiter.ui.ordermanage.DDHolderGoodsSingle;
import jd.dd.waiter.ui.ordermanage.DDHolderOrder;
import jd.dd.waiter.ui.ordermanage.DDHolderOrderDeport;
import jd.dd.waiter.ui.popdata.holder.DDHolderPOPDataGroup;
import jd.dd.waiter.ui.popdata.holder.DDHolderPOPDataSnapShotChild;
import jd.dd.waiter.ui.popdata.holder.DDHolderPOPDataSnapShotGroup;

/**
 * 根据布局创建 view holder，未知布局返回 null
 */
public class DDHolderFactory {

    /**
     * Takes the parent the holder's view will live in and a layout resource ID; layourId is both
     * the layout that gets inflated and the key that selects the holder class.
     */
    public static DDBaseHolder getHolderForWidget(ViewGroup parent, int layourId) {
        // The inflater comes from the application context, not from the parent's context.
        LayoutInflater inflater = (LayoutInflater) App.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DDBaseHolder ret = null;
        // attachToRoot is false, so the parent only supplies layout params and the recycler view
        // attaches the item view later. Inflation runs before the switch, so an unknown ID is
        // still inflated before null is returned.
        View result = inflater.inflate(layourId, parent, false);
        switch (layourId) {
            case R.layout.holder_simple_title:
                ret = new DDHolderTitle(result);
                break;
            case R.layout.holder_footer:
                ret = new DDHolderFooter(result);
                break;
            case R.layout.holder_diagnose_warning:
                ret = new DDHolderDiagnoseWarning(result);
                break;
            case R.layout.holder_ordermanage_goods_mulitiply:
                ret = new DDHolderGoods(result) ;
                break;
            // Both goods-single layouts, the normal one and the small one, bind through the same
            // holder class.
            case R.layout.holder_ordermanage_goods_single:
            case R.layout.holder_ordermanage_goods_single_small:
                ret = new DDHolderGoodsSingle(result);
                break;
            case R.layout.holder_call_tel_order:
            case R.layout.holder_call_tel_pin:
                ret = new DDHolderCallTel(result);
                break;
            case R.layout.holder_ordermanage_order:
                ret = new DDHolderOrder(result);
                break;
            // This layout and the group-child layout near the end get a plain DDBaseHolder rather
            // than a subclass.
            case R.layout.holder_chat_ext_plugins:
                ret = new DDBaseHolder(result);
                break;
            case R.layout.holder_order_depot_goods_multiply:
            case R.layout.holder_order_depot_goods_single:
                ret = new DDHolderOrderDeport(result);
                break;
            case R.layout.holder_popdata_group_manager:
                ret = new DDHolderPOPDataGroup(result);
                break;
            case R.layout.holder_popdata_snapshot_group:
                ret = new DDHolderPOPDataSnapShotGroup(result);
                break;
            case R.layout.holder_popdata_snapshot_child:
                ret = new DDHolderPOPDataSnapShotChild(result);
                break;
            case R.layout.holder_popdata_group_child:
                ret = new DDBaseHolder(result);
                break;
            // Layouts not listed fall through here and leave ret null.
            default:
                break;
        }
        return ret;
    }
}
