/*
 * Group row that keeps its child rows and a shown flag.
 */
package jd.dd.waiter.ui.ddbase;

import java.util.List;

/**
 * A row that heads a group of child rows and can be shown or hidden.
 */
public class DDBaseGroupData extends DDBaseData implements IDDDataGroup {
    public List<DDBaseData> children;
    public boolean isVisible = true;

    @Override
    public List<DDBaseData> getGroup() {
        // Returns the live list, which may be null.
        return children;
    }
}
