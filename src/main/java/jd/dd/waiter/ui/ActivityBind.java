/*
 * Declares an activity with no members of its own, so all of its behaviour comes from
 * BaseActivity.
 */
package jd.dd.waiter.ui;

import jd.dd.waiter.ui.base.BaseActivity;

public class ActivityBind extends BaseActivity {

}
