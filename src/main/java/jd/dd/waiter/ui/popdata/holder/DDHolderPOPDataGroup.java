/*
 * List row holder whose checkbox toggles a group's visibility. Binding copies the data's visible
 * and disabled flags onto the checkbox and tags it with the data and the adapter position. A user
 * toggle writes the new state back into the tagged data and forwards the event to the context's
 * check listener.
 */
package jd.dd.waiter.ui.popdata.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.ddbase.DDBaseGroupData;
import jd.dd.waiter.ui.ddbase.DDVHOCheckData;
import jd.dd.waiter.ui.ddbase.IContext;
import jd.dd.waiter.ui.ddbase.recycler.drag.DDDragHolder;

public class DDHolderPOPDataGroup extends DDDragHolder implements CompoundButton.OnCheckedChangeListener {


    private CheckBox mCheckBox;

    public DDHolderPOPDataGroup(View itemView) {
        super(itemView);
        mCheckBox = (CheckBox) itemView.findViewById(R.id.holder_checkbox);
        mCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void bindData(DDBaseData app) {
        super.bindData(app);
        if (app instanceof DDVHOCheckData) {
            DDVHOCheckData data = (DDVHOCheckData) app;
            // The listener is detached while the bound state is applied, so binding does not
            // fire onCheckedChanged.
            mCheckBox.setOnCheckedChangeListener(null);
            mCheckBox.setChecked(data.isVisible);
            mCheckBox.setOnCheckedChangeListener(this);
            mCheckBox.setTag(R.id.holder_checkbox, data);
            // The tags let the context listener, which only receives the button, find the row's
            // data and position.
            mCheckBox.setTag(R.id.holder_index, getAdapterPosition());
            mCheckBox.setEnabled(!data.disable);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Without a context the toggle changes only the checkbox, leaving the data and the
        // listener untouched.
        final IContext context = getContext();
        if (context != null) {
            Object data = buttonView.getTag(R.id.holder_checkbox);
            // Visibility is written back only for group data, but the context listener is notified
            // either way.
            if (data instanceof DDBaseGroupData) {
                DDBaseGroupData d = (DDBaseGroupData) data;
                d.isVisible = isChecked;
            }
            CompoundButton.OnCheckedChangeListener l = context.getOnCheckChangedListener();
            if (l != null) {
                l.onCheckedChanged(buttonView, isChecked);
            }
        }
    }
}
