package jd.dd.waiter.ui.flash;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter whose pages come from a CommonPagerAdapterDelegate: each page is inflated from the
 * delegate's layout and filled by it.
 */
public class FlashPagerAdapter extends PagerAdapter {

    private Context mContext;
    private CommonPagerAdapterDelegate mDelegate;

    public FlashPagerAdapter(Context context) {
        mContext = context;
    }

    public void setItems(CommonPagerAdapterDelegate delegate) {
        mDelegate = delegate;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDelegate == null ? 0 : mDelegate.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View root = LayoutInflater.from(mContext).inflate(mDelegate.getLayoutItAtPostion(position), container, false);
        mDelegate.initViewAtPosition(root, position);
        container.addView(root);
        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
