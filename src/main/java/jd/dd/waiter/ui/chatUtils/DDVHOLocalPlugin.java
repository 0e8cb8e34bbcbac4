/*
 * Data item that adds an integer id and a getter returning the inherited iconRes value.
 */
package jd.dd.waiter.ui.chatUtils;

import jd.dd.waiter.ui.ddbase.DDBaseData;

public class DDVHOLocalPlugin extends DDBaseData {
    public int id;//区分不同的按钮

    public int getIconLocalRes() {
        return iconRes;
    }
}
