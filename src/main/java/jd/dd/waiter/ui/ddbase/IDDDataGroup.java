/*
 * Contract for a row that owns a list of child rows.
 */
package jd.dd.waiter.ui.ddbase;

import java.util.List;

/**
 * Data that holds the rows of an inner list.
 */
public interface IDDDataGroup {
    List<DDBaseData> getGroup();
}
