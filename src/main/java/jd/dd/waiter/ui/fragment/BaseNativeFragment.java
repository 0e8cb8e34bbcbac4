package jd.dd.waiter.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jd.dd.waiter.ui.base.BaseFragment;
import me.evvedor.navigationbar.NavigationBar;

/**
 * A fragment built in steps: {@link #initArgs(Bundle)} with its arguments, its layout
 * {@link #layoutID()}, {@link #initViews(View)}, then {@link #initNav(NavigationBar)} (the bar is
 * hidden unless it returns true) and {@link #initData()}.
 */
public abstract class BaseNativeFragment extends BaseFragment {

    protected abstract int layoutID();

    protected void initArgs(Bundle bundle) {
    }

    protected void initViews(View root) {
    }

    protected boolean initNav(NavigationBar navigationBar) {
        return false;
    }

    protected void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, ViewGroup navigationBar,
            Bundle savedInstanceState) {
        initArgs(getArguments());
        View root = inflater.inflate(layoutID(), container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NavigationBar bar = getNavigationBar();
        if (!initNav(bar)) {
            bar.hide();
        }
        initData();
    }
}
