/*
 * Shows plugins as rows sorted by localSort, each with its name and a WiperSwitch. Flipping a
 * switch writes isLoad as 1 or 0 on the plugin in items() and sets isNeedChangeIsLoad on it. The
 * changes stay in the plugin objects themselves, and a row keeps pointing at the right plugin
 * because fillViewItem updates the stored position each time the row is bound.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jd.cdyjy.jimcore.http.entities.IepPlugin;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.util.WiperSwitch;

public class WorkDataSettingAdapter extends VHAdapter {

    public WorkDataSettingAdapter(Activity context) {
        super(context);
    }

    @Override
    public void setItems(ArrayList<Object> items) {
        // Sorts the caller's list in place by ascending localSort before the base class stores it.
        Collections.sort(items, new SortComparator());       //先排序
        super.setItems(items);
    }

    @Override
    protected View createItemView(int position, ViewGroup viewGroup) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the base class places the returned view.
        return mInflater.inflate(R.layout.layout_work_data_setting_item, null);
    }

    @Override
    protected VH createViewHolder(int position) {
        return new VHMore();
    }

    private class VHMore extends VH {
        private TextView keyTv;
        private WiperSwitch valueWs;
        /**
         * Position of the plugin this row was last filled with; fillViewItem refreshes it.
         */
        private int mPosition;

        @Override
        public void setupViewItem(View v, final int position) {
            if (v != null) {
                keyTv = (TextView) v.findViewById(R.id.work_data_item_tv);
                valueWs = (WiperSwitch) v.findViewById(R.id.work_data_item_ws);
                mPosition = position;
                // The listener reads the position last filled into this row, so a recycled row
                // writes to the plugin it shows now.
                valueWs.setOnChangedListener(new WiperSwitch.OnChangedListener() {
                    @Override
                    public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {
                        IepPlugin ieqPlugin = (IepPlugin) items().get(mPosition);
                        ieqPlugin.isLoad = checkState ? 1 : 0;
                        // Marks the plugin so that only plugins whose switch was flipped are
                        // flagged as changed.
                        ieqPlugin.isNeedChangeIsLoad = true;
                    }
                });
            }
        }

        @Override
        public void fillViewItem(Object obj, int position) {
            // Updated before the switch state is set, so the listener targets this row's plugin.
            mPosition = position;
            if (obj != null) {
                IepPlugin item = (IepPlugin) obj;
                if (item != null) {
                    keyTv.setText(item.name);
                    // Only isLoad equal to 1 shows as checked; any other value shows as unchecked.
                    valueWs.setChecked(item.isLoad == 1 ? true : false);
                }
            }
        }
    }

    public static class SortComparator implements Comparator<Object> {
        @Override
        public int compare(Object object, Object object1) {

            // Ascending by localSort. For example, values 5 and 2 give 3, so the plugin with 2
            // sorts first; a null first argument compares as equal.
            return object == null ? 0 : ((IepPlugin) object).localSort - ((IepPlugin) object1).localSort;
        }
    }
}
