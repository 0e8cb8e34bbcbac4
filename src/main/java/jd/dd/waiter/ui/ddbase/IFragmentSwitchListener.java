/*
 * Callback a fragment uses to ask its host to show another fragment instead.
 */
package jd.dd.waiter.ui.ddbase;

import android.os.Bundle;

/**
 * A host that can swap the fragment it shows for another, named by its class.
 */
public interface IFragmentSwitchListener {
    void replaceToFragment(int mode, String fragmentClassName, Bundle args);
}
