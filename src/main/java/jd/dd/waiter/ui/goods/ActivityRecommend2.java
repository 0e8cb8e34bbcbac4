/*
 * Hosts three goods list pages in a ViewPager kept in step with a three-button RadioGroup, and
 * owns one shared request that adds a product to, or removes it from, the recommended set. List
 * fragments register through addEditGoodsListener. addRecommendProduct starts the request.
 * onFinished then sets the product's recommend flag from the request's action, hands it to every
 * registered listener through dispatchEditGoodsResult, and briefly shows a "+1" or "-1" popup
 * above the left button. Tab clicks move the pager and page changes check the matching button, so
 * each side keeps the other in step.
 */
package jd.dd.waiter.ui.goods;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.http.entities.Product;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.http.protocol.TEditRecommendProducts;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.temp.OverflowPopWindow;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.CollectionUtils;

import me.evvedor.navigationbar.NavigationBarItem;

/**
 * 新推荐商品列表( 全部的popup  常卖的 popup和 jd商品 )
 */
public class ActivityRecommend2 extends BaseActivity implements ViewPager.OnPageChangeListener,
        RadioGroup.OnCheckedChangeListener,
        HttpTaskRunner.IEventListener {

    /**
     * Builds a plain Intent for this activity with no extras; callers add whatever they need.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, ActivityRecommend2.class);
    }

    public static final String EXTRA_LINK = "Link";
    /**
     * Key under which BaseGoodsFragment.sendGoods returns the ArrayList of selected links to the
     * caller, together with RESULT_OK.
     */
    public static final String EXTRA_LINKS = "Links";
    public static final String EXTRA_PRODUCT_ID = "ProductId";
    private BaseViewPagerFragmentAdapter mAdapter;
    private ViewPager mPager;
    private RadioButton mRbLeft;
    private RadioButton mRbCenter;
    private RadioButton mRbRight;

    private WindowManager mWdm;
    private TextView mEditHintView;
    private View toastView;
    private TextView mHint;
    private OverflowPopWindow mOverflowDecrease;
    private OverflowPopWindow mOverflowIncrease;
    /**
     * One request object, created with the activity and reused for every add or remove; onFinished
     * reads its pending product and action, so only the latest edit's outcome is handled.
     */
    private TEditRecommendProducts mEditReq = new TEditRecommendProducts();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend2);
        mPager = (ViewPager) findViewById(R.id.pager);

        // The order of this list fixes the page indexes 0, 1 and 2, which onCheckedChanged and
        // onPageSelected map to rb_left, rb_middle and rb_right.
        final ArrayList<String> mtabs = new ArrayList();

        mtabs.add(GoodsPOPRmdFragment.class.getName());
        mtabs.add(GoodsPOPFragment.class.getName());
        mtabs.add(GoodsJDFragment.class.getName());
        mAdapter = new BaseViewPagerFragmentAdapter(this, this.getSupportFragmentManager(), mtabs);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(this);
        // Account ids are copied into the edit request once, at creation, and reused for every
        // later edit.
        mEditReq.aid = AppConfig.getInst().getAid();
        mEditReq.uid = AppConfig.getInst().getUid();
        mEditReq.setOnEventListener(this);
        addAutoFinishTasker(mEditReq);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNavigationItemClick(NavigationBarItem item) {
        switch (item.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Created lazily on first registration; addEditGoodsListener rejects duplicates, so each
     * fragment is notified once per edit.
     */
    private List<IGoodsEditListener> mEditListeners;

    public void addEditGoodsListener(IGoodsEditListener l) {
        if (mEditListeners == null) {
            mEditListeners = new ArrayList<IGoodsEditListener>();
        }
        if (!mEditListeners.contains(l)) {
            mEditListeners.add(l);
        }
    }

    /**
     * Listeners are called from a task posted through App.runDelay with zero delay, not inline,
     * and the task is skipped when the activity is no longer valid by then.
     */
    public void dispatchEditGoodsResult(final Product product) {
        App.runDelay(new Runnable() {
            @Override
            public void run() {
                if (!AsyncUtils.checkInValid(ActivityRecommend2.this)) {
                    if (CollectionUtils.isListNotEmpty(mEditListeners)) {
                        for (int i = 0; i < mEditListeners.size(); i++) {
                            mEditListeners.get(i).onGoodsEdit(product);
                        }
                    }
                }
            }
        }, 0);
    }

    @Override
    public void onContentChanged() {
        // setContentView calls onContentChanged, so the three radio buttons are bound inside
        // onCreate, before onPageSelected or showToast can use them.
        View segments = findViewById(R.id.segment);
        mRbLeft = (RadioButton) segments.findViewById(R.id.rb_left);
        mRbCenter = (RadioButton) segments.findViewById(R.id.rb_middle);
        mRbRight = (RadioButton) segments.findViewById(R.id.rb_right);
        ((RadioGroup) segments.findViewById(R.id.div_title)).setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked id to a page, e.g. rb_right gives 2; any other id, including rb_left,
        // falls back to page 0.
        int index = 0;
        if (checkedId == R.id.rb_middle) {
            index = 1;
        } else if (checkedId == R.id.rb_right) {
            index = 2;
        }
        // This fires onPageSelected, which checks the same button again; a button that is already
        // checked does not change state, so the two listeners do not loop.
        mPager.setCurrentItem(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 checks the left button, 1 the centre one, and any other position the right
        // one.
        if (position == 0) {
            mRbLeft.setChecked(true);
        } else if (position == 1) {
            mRbCenter.setChecked(true);
        } else {
            mRbRight.setChecked(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Cancels any edit still in flight before the shared request is reused, so a quick second tap
     * replaces the first product rather than racing with it.
     */
    public void addRecommendProduct(Product product) {
        if (mEditReq != null) {
            mEditReq.cancel();
        }
        showRequestDialog();
        mEditReq.setEditProduct(product);
        mEditReq.execute();
    }

    /**
     * Both popups are dismissed first so only one shows at a time; each is inflated once on first
     * use, then reused, and a task posted through App.runDelay dismisses both after 200 ms.
     */
    private void showToast(boolean isIncrease) {
        if (mOverflowDecrease != null) {
            mOverflowDecrease.dismiss();
        }
        if (mOverflowIncrease != null) {
            mOverflowIncrease.dismiss();
        }
        if (isIncrease) {
            if (mOverflowIncrease == null) {
                TextView mHint = (TextView) LayoutInflater.from(this).inflate(R.layout.widget_goods_edit, null, false);
                mHint.setText("+1");
                mHint.setTextColor(App.color(R.color.pattern_wrong));
                mOverflowIncrease = new OverflowPopWindow(this, mHint, R.style.Scorpio_Animation_Number_Increase);
                mOverflowIncrease.setWidth(App.px(R.dimen.width_widget_goods_edit));
            }
            // x centres the popup over the left button, e.g. button width 200 and popup width 80
            // give 60; y lifts it 1.5 button heights, e.g. height 40 gives (int)(-40 - 20.0) =
            // -60.
            mOverflowIncrease.showPopupWindow(mRbLeft, (mRbLeft.getWidth() - App.px(R.dimen.width_widget_goods_edit)) / 2, (int) (-mRbLeft.getHeight() - mRbLeft.getHeight() * 0.5));
        } else {
            if (mOverflowDecrease == null) {
                TextView mHint = (TextView) LayoutInflater.from(this).inflate(R.layout.widget_goods_edit, null, false);
                mHint.setText("-1");
                mHint.setTextColor(App.color(R.color.pattern_wrong));
                mOverflowDecrease = new OverflowPopWindow(this, mHint, R.style.Scorpio_Animation_Number_Decrease);
                mOverflowDecrease.setWidth(App.px(R.dimen.width_widget_goods_edit));
            }
            // The decrease popup is lifted by half its own height, using integer division, e.g. a
            // height of 31 gives -15.
            mOverflowDecrease.showPopupWindow(mRbLeft, (mRbLeft.getWidth() - App.px(R.dimen.width_widget_goods_edit)) / 2, -App.px(R.dimen.height_widget_goods_edit) / 2);
        }
        App.runDelay(new Runnable() {
            @Override
            public void run() {
                if (mOverflowDecrease != null) {
                    mOverflowDecrease.dismiss();
                }
                if (mOverflowIncrease != null) {
                    mOverflowIncrease.dismiss();
                }
            }
        }, 200);
    }

    public void onPOPRmdLoadFinished() {
        if (AsyncUtils.checkInValid(this)) {
            return;
        }

    }

    @Override
    public void onFinished(Message msg) {
        // Skips the result when the activity is already invalid, leaving the dialog and listeners
        // untouched.
        if (AsyncUtils.checkInValid(this)) {
            return;
        }
        dismissRequestDialog();
        // On success the flag follows the action (add sets recommended, anything else clears it)
        // before it is dispatched. Otherwise the over-limit case gets its own message, and any
        // other failure shows the request's op code.
        if (mEditReq.responseSuccess()) {
            Product p = mEditReq.getPenddingProduct();
            if (mEditReq.isAddAction()) {
                p.setRecommend(true);
            } else {
                p.setRecommend(false);
            }
            dispatchEditGoodsResult(p);
            showToast(mEditReq.isAddAction());
        } else if (mEditReq.isOverMaxLimit()) {
            showMsg(App.string(R.string.toast_over_max_limit));
        } else {
            showMsg(App.stringWithFormat(R.string.fmt_http_error_code, mEditReq.getOpCode()));
        }
    }
}
