/*
 * Wraps a ListView in a FrameLayout with a status header behind it, so that pulling down while the
 * list is at its top loads older rows. Interception hands a downward drag to this view only when
 * the list cannot scroll further up. onTouchEvent then shifts the list down by a damped offset,
 * sizes the header to match and pushes status codes into it. Releasing at or past the header
 * height starts a load: the list eases back to rest at the header height, then the listener is
 * called, and the caller must later call onRefreshComplete. mLastCount holds the adapter size from
 * before loading, so completion can keep the old top row in view.
 */
package jd.dd.waiter.ui.chatUtils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import jd.dd.waiter.R;
import jd.dd.waiter.util.DensityUtil;

/**
 * 实现下拉加载更多
 */

public class PullToTopLoadListView extends FrameLayout {

    public static final String TAG = PullToTopLoadListView.class.getSimpleName();

    public interface OnRefreshListener {
        public void onPullDownLoadMore();
    }

    /**
     * Damping curve that turns the drag distance into the list's offset; factor 5 makes it rise
     * fast and then flatten.
     */
    private DecelerateInterpolator mInterpolator = new DecelerateInterpolator(5);

    private OnRefreshListener mOnRefreshListener;

    private ListView mListView;

    private PullToTopLoadViewHeader mPullToTopLoadViewHeader;

    /**
     * Pull threshold: an offset at or beyond it means a release will start loading.
     */
    private int mHeaderHeight;

    /**
     * True from a release past the threshold, or from autoPullDownAnim, until onRefreshComplete;
     * while true, pull handling is skipped.
     */
    private boolean mIsRefreshing = false;

    /**
     * False by default, so pulls only move the list after setCanPullToRefresh(true).
     */
    private boolean mIsCanDoRefresh = false;

    /**
     * Set to true on each intercepted event; nothing in this class sets it back to false.
     */
    public boolean mOnTouchToNextLoad = false;

    /**
     * Adapter row count taken just before loading, so completion can tell how many rows were added
     * above.
     */
    private int mLastCount = 0;
    /**
     * List offset at the moment loading completes, reused as the top offset when restoring the old
     * first row.
     */
    private float mLastTranslationY = 0;

    /**
     * Kept as a field so a later return animation can cancel this one before it starts its own.
     */
    ValueAnimator backToTopAnim;

    /**
     * Finger y at ACTION_DOWN, the baseline for every drag distance.
     */
    private float mStartY;
    private float mCurY;
    /**
     * First non-zero measured height, used as the denominator of the drag ratio.
     */
    private int mHeight;

    public PullToTopLoadListView(Context context) {
        this(context, null);
    }

    public PullToTopLoadListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToTopLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Codes 0 to 3 also index the header's label array; code 4 is used only for the automatic
     * pull.
     */
    public static final int REFRESH_STATUS_NORMAL = 0;          //默认状态
    public static final int REFRESH_STATUS_RELEASE_REFRESH = 1; //释放刷新
    public static final int REFRESH_STATUS_REFRESHING = 2;      //刷新
    public static final int REFRESH_STATUS_REFRESH_FINISH = 3;  //刷新完成
    public static final int REFRESH_STATUS_AUTO_REFRESH = 4;    //自动下拉刷新
    private int mRefreshStatus = REFRESH_STATUS_NORMAL;

    public ListView getListView() {
        return mListView;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Provisional value; addHeaderView replaces it with the header's own height.
        mHeaderHeight = DensityUtil.dip2px(getContext(), 50);

        // The header is added before the list, so the list is drawn over it, and moving the list
        // down uncovers the header.
        addHeaderView(context);
        addListView(context, attrs);
    }

    /**
     * 在listview顶部加入headerView
     */
    private void addHeaderView(Context context) {
        mPullToTopLoadViewHeader = new PullToTopLoadViewHeader(context);
        mHeaderHeight = (int) mPullToTopLoadViewHeader.getHeaderHeight();
        addView(mPullToTopLoadViewHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        mPullToTopLoadViewHeader.setVisibility(GONE);
    }

    private void addListView(Context context, AttributeSet attrs) {
        // Passing attrs lets XML attributes set on this view apply to the inner list.
        mListView = new ListView(context, attrs);
        mListView.setBackgroundResource(R.color.white);
        mListView.setCacheColorHint(Color.parseColor("#00000000"));
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setSelector(android.R.color.transparent);
        mListView.setId(android.R.id.list);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean getIsRefreshing() {
        return mIsRefreshing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the first positive measurement is stored, so later size changes leave mHeight as it
        // was.
        if (mHeight <= 0) {//如果第一次高度为0 赋值
            mHeight = getMeasuredHeight();
        }
    }

    /**
     * listview是否可以继续向上滚动
     *
     * @return true：可向上滚动
     * false：不可向上滚动
     */
    private boolean canChildScrollUp() {
        // Direction -1 asks whether the list has content above, meaning it is not yet at its top.
        return mListView != null && ViewCompat.canScrollVertically(mListView, -1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        mOnTouchToNextLoad = true;
        // Defaults to intercepting; while mIsRefreshing the switch is skipped and true is
        // returned.
        boolean b = true;
        System.out.println("onScroll->onInterceptTouchEvent.mIsRefreshing=" + mIsRefreshing);
        if (!mIsRefreshing) {//正在刷新过程中不拦截
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The start is recorded here because onTouchEvent only receives MOVE events
                    // after interception has begun.
                    mStartY = ev.getY();
                    mCurY = mStartY;
                    b = super.onInterceptTouchEvent(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float curY = ev.getY();
                    // Interception is kept only for a downward move while the list sits at its
                    // top; for example, start 100 and now 130 with nothing above is taken.
                    if (!(curY - mStartY > 0) || canChildScrollUp()) {
                        b = super.onInterceptTouchEvent(ev);
                    }
                    break;
                default:
                    b = super.onInterceptTouchEvent(ev);
                    break;
            }
        }
        return b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b = true;
        System.out.println("onScroll->onTouchEvent.mIsRefreshing=" + mIsRefreshing);
        if (mIsRefreshing) {
            b = super.onTouchEvent(event);
        } else {
            float dy;
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    mCurY = event.getY();
                    dy = mCurY - mStartY;
                    // An upward drag is consumed without moving anything.
                    if (dy < 0) {
                        break;
                    }
                    dy = Math.max(0, dy);
                    if (mIsCanDoRefresh && mListView != null) {
                        // The damped offset is at most dy/3. For example, mHeight 1000 and dy 300
                        // give a ratio of 0.3 and an interpolation of 1-(0.7)^10 ≈ 0.972, so the
                        // offset is about 0.972*300/3 ≈ 97 px.
                        float offsetY = mInterpolator.getInterpolation(dy / mHeight) * dy / 3;
                        mListView.setTranslationY(offsetY);
                        // The header height follows the offset, rounded to the nearest pixel, so
                        // it exactly fills the uncovered gap.
                        mPullToTopLoadViewHeader.getLayoutParams().height = (int) (offsetY + 0.5f);
                        mPullToTopLoadViewHeader.requestLayout();
                        // Status 0 or 1 is sent on every move; the header itself animates the
                        // arrow only when the value changes.
                        if (mListView.getTranslationY() >= mHeaderHeight) {
                            mRefreshStatus = REFRESH_STATUS_RELEASE_REFRESH;
                            mPullToTopLoadViewHeader.updateRefreshStatus(mRefreshStatus);
                        } else {
                            mRefreshStatus = REFRESH_STATUS_NORMAL;
                            mPullToTopLoadViewHeader.updateRefreshStatus(mRefreshStatus);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mIsCanDoRefresh && mListView != null) {
                        // A release below the threshold just snaps back, and no load starts.
                        if (mListView.getTranslationY() >= mHeaderHeight) {
                            //滑动到最上层
                            mRefreshStatus = REFRESH_STATUS_REFRESHING;
                            mPullToTopLoadViewHeader.updateRefreshStatus(mRefreshStatus);
                            // Set before the animation, so touches during it are not handled as
                            // new pulls.
                            mIsRefreshing = true;
                            System.out.println("onScroll->upToMiddleAnim.mIsRefreshing=" + mIsRefreshing);
                            // upToMiddleAnim leaves the list resting at the header height while
                            // loading.
                            upToMiddleAnim();
                        } else {
                            System.out.println("onScroll->upToTopAnim.mIsRefreshing=" + mIsRefreshing);
                            upToTopAnim();
                        }
                    }
                    break;
                default:
                    b = super.onTouchEvent(event);
                    break;
            }
        }
        return b;
    }

    /**
     * 滑动到头部位置
     */
    private void upToMiddleAnim() {
        if (backToTopAnim != null) {
            // Stops any running snap-back so two animators do not both drive the list's offset.
            backToTopAnim.cancel();
        }
        final float offsetY = mListView.getTranslationY();

        //ListView回到顶部的动画
        final ValueAnimator backToMiddleAnim = ValueAnimator.ofFloat(offsetY, 0);

        final float pullHeight = offsetY;
        backToMiddleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float) animation.getAnimatedValue();
                if (mListView != null) {
                    mListView.setTranslationY(val);
                }
                mPullToTopLoadViewHeader.getLayoutParams().height = (int) (val + 0.5f);
                mPullToTopLoadViewHeader.requestLayout();
                // Cancelling a ValueAnimator also fires onAnimationEnd, which is where loading is
                // triggered.
                if (mListView.getTranslationY() <= mHeaderHeight) {
                    backToMiddleAnim.cancel();
                }
            }
        });
        backToMiddleAnim.addListener(new Animator.AnimatorListener() {//动画监听

            @Override
            public void onAnimationStart(Animator animation) {
            }

            /**
             * 回到指定位置，执行具体操作
             */
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mOnRefreshListener != null) {
                    ListAdapter adapter = mListView.getAdapter();
                    if (adapter != null) {
                        // The size before loading; onRefreshComplete compares it with the new
                        // size.
                        mLastCount = adapter.getCount();
                    } else {
                        mLastCount = 0;
                    }
                    System.out.println("onScroll->onAnimationEnd.mIsRefreshing=" + mIsRefreshing);
                    mOnRefreshListener.onPullDownLoadMore();
                } else {
                    // With no listener there is nothing to load, so the state is finished at once.
                    onRefreshComplete();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // pullHeight equals offsetY, so the ratio is 1 and the duration is always 500 ms.
        backToMiddleAnim.setDuration((long) (500.0f * offsetY / pullHeight));
        backToMiddleAnim.start();
    }

    /**
     * 滑动到顶部位置
     */
    private void upToTopAnim() {
        final float offsetY = mListView.getTranslationY();
        if (backToTopAnim != null) {
            backToTopAnim.cancel();
        }
        // Returns the list fully to 0 and closes the header along with it.
        backToTopAnim = ValueAnimator.ofFloat(offsetY, 0);
        final float pullHeight = offsetY;
        backToTopAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float) animation.getAnimatedValue();
                if (mListView != null) {
                    mListView.setTranslationY(val);
                }
                mPullToTopLoadViewHeader.getLayoutParams().height = (int) (val + 0.5f);
                mPullToTopLoadViewHeader.requestLayout();
            }
        });

        backToTopAnim.addListener(new Animator.AnimatorListener() {//动画监听
            @Override
            public void onAnimationStart(Animator animation) {
            }

            /**
             * 回到顶部，恢复到默认状态
             */
            @Override
            public void onAnimationEnd(Animator animation) {
                System.out.println("onScroll-2->结束恢复动画");
                // If loading started while this animation ran, the refreshing status is left as it
                // is.
                if (mRefreshStatus != REFRESH_STATUS_REFRESHING) {
                    mRefreshStatus = REFRESH_STATUS_NORMAL;
                    mPullToTopLoadViewHeader.updateRefreshStatus(mRefreshStatus);
                } else {
                    System.out.println("onScroll->正在刷新中，不改变刷新状态");
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        backToTopAnim.setDuration((long) (500.0f * offsetY / pullHeight));
        backToTopAnim.start();
    }

    /**
     * 完成刷新，准备恢复状态
     */
    public void onRefreshComplete() {
        // Must be called after the listener's load has updated the adapter, because the row count
        // read below decides the scroll position.
        mIsRefreshing = false;

        mRefreshStatus = REFRESH_STATUS_REFRESH_FINISH;
        // Status 3 hides the header entirely.
        mPullToTopLoadViewHeader.updateRefreshStatus(mRefreshStatus);
        mLastTranslationY = mListView.getTranslationY();
        // The offset drops to 0 at once, without animation.
        mListView.setTranslationY(0);

        if (mListView.getAdapter() != null) {
            int num = mListView.getAdapter().getCount();
            // For example, 20 rows before and 35 after give selectIndex 15, the old first row.
            // Placing it at the old offset (such as 150 px) keeps the content visually still.
            // Nothing is moved if no rows were added.
            int selectIndex = num - mLastCount;
            if (selectIndex > 0) {
                mListView.setSelectionFromTop(selectIndex, (int) mLastTranslationY);
            }
        }
    }

    /**
     * Called when a manual pull's return animation ends, after mLastCount has been recorded.
     */
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    public void setCanPullToRefresh(boolean canDoRefresh) {
        mIsCanDoRefresh = canDoRefresh;
    }

    /**
     * Starts a load from code: it slides the list down to the header height and then runs the
     * runnable in place of the listener. The runnable's work must end with onRefreshComplete.
     */
    public void autoPullDownAnim(final Runnable runnable) {
        // updateRefreshView does not change the header's stored status, so later status
        // transitions still compare against the earlier value.
        mPullToTopLoadViewHeader.updateRefreshView(REFRESH_STATUS_AUTO_REFRESH);

        //ListView向下滑动到底部的动画
        ValueAnimator translationAnim = ValueAnimator.ofInt(0, mHeaderHeight);
        translationAnim.setDuration(500);
        translationAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int translateX = (Integer) animation.getAnimatedValue();
                mListView.setTranslationY(translateX);
                mPullToTopLoadViewHeader.getLayoutParams().height = translateX;
                mPullToTopLoadViewHeader.requestLayout();
            }
        });
        translationAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // With no adapter, the runnable is skipped and the load is finished at once.
                if (mListView.getAdapter() != null) {
                    mLastCount = mListView.getAdapter().getCount();
                    runnable.run();
                } else {
                    onRefreshComplete();
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }
        });
        // Set before starting, so touches during the slide are not handled as pulls.
        mIsRefreshing = true;
        translationAnim.start();
    }
}
