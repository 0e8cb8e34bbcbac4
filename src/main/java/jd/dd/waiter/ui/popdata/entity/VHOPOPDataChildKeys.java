/*
 * Row data for one snapshot cell: the progress items that DDHolderPOPDataSnapShotChild passes to
 * its circle view.
 */
package jd.dd.waiter.ui.popdata.entity;

import java.util.List;

import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.popdata.widget.DDCircleViewProgressItem;

public class VHOPOPDataChildKeys extends DDBaseData {
    public List<DDCircleViewProgressItem> progressItemList;
}
