package jd.dd.waiter.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A dialog fragment whose layout and title come from its arguments (see DialogBuilder).
 * Subclasses read their arguments in initArguments and bind their views in initViews.
 */
public class BaseDialogFragment extends DialogFragment {

    private int mLayoutId;
    private int mMsgId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments(getArguments());
    }

    public void initArguments(Bundle bundle) {
        if (bundle != null) {
            mLayoutId = bundle.getInt(DialogBuilder.KEY_LAYOUT);
            mMsgId = bundle.getInt(DialogBuilder.KEY_MSG);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mLayoutId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        if (mMsgId != 0 && getDialog() != null) {
            getDialog().setTitle(mMsgId);
        }
        View root = inflater.inflate(mLayoutId, container, false);
        initViews(root);
        return root;
    }

    public void initViews(View root) {
    }
}
