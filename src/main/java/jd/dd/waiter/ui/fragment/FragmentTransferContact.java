/*
 * Transfer contact screen body: it inflates its layout only on the first onCreateView and returns
 * that same cached root view on every later call.
 */
package jd.dd.waiter.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.base.BaseFragment;

public class FragmentTransferContact extends BaseFragment {

    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, ViewGroup root, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_transfer_contact, container, false);
        }
        return mRootView;
    }

}
