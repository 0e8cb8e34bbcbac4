/*
 * Status header placed behind the list during a pull: a spinner, an arrow and a label laid out in
 * a horizontal row and centred. The list view sends status codes 0 to 3 to updateRefreshStatus,
 * which sets the matching label. It compares the new code with the stored previous one to decide
 * whether to flip the arrow up or down, start the spinner, or hide the whole header.
 * updateRefreshView switches between the spinner-only layout for the automatic pull (code 4) and
 * the arrow-and-text layout for manual pulls.
 */
package jd.dd.waiter.ui.chatUtils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jd.dd.waiter.R;
import jd.dd.waiter.util.DensityUtil;

/**
 * 下拉加载更多的头部 UI
 */
public class PullToTopLoadViewHeader extends LinearLayout {

    private static final int ROTATE_ANIM_DURATION = 200;
    /**
     * 50 dp in pixels; the list view reads it as both its pull threshold and the header's height.
     */
    private float mHeaderHeight = 0;
    private ImageView mStatusImageView;
    private TextView mStatusTextView;
    private ImageView mProgressView;
    private Animation mRotateUpAnim;
    private Animation mRotateDownAnim;
    private Animation mRotateLoadingAnim;
    /**
     * Indexed by status 0 to 3; a code of 4 passed to updateRefreshStatus would throw, so the list
     * view sends 4 only to updateRefreshView.
     */
    private String[] mTxtStatus = {"查看更早会话...", "松开加载加载...","正在加载...","加载完成"};
    /**
     * The previous status, which lets updateRefreshStatus act only on transitions.
     */
    private int mStatus = PullToTopLoadListView.REFRESH_STATUS_NORMAL;

    public PullToTopLoadViewHeader(Context context) {
        this(context, null);
    }

    public PullToTopLoadViewHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToTopLoadViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public float getHeaderHeight() {
        return mHeaderHeight;
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mHeaderHeight = DensityUtil.dip2px(context, 50);

        //设置包裹内容布局的属性
        LinearLayout.LayoutParams lpRoot = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setLayoutParams(lpRoot);
        setBackgroundColor(Color.TRANSPARENT);

        mProgressView = new ImageView(context);
        mProgressView.setImageResource(R.drawable.ddtl_spinner_48_inner_holo);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 25), DensityUtil.dip2px(context, 25));
        lp2.gravity = Gravity.CENTER;
        addView(mProgressView, lp2);
        int durationM = 1000;

        // One full turn per second, repeated until cleared.
        mRotateLoadingAnim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateLoadingAnim.setRepeatCount(Animation.INFINITE);
        mRotateLoadingAnim.setDuration(durationM);

        mStatusImageView = new ImageView(context);
        mStatusImageView.setImageResource(R.drawable.ddtl_icon_pull_refresh_arrow_down);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 25), DensityUtil.dip2px(context, 25));
        lp.gravity = Gravity.CENTER;
        addView(mStatusImageView, lp);

        mStatusTextView = new TextView(context);
        mStatusTextView.setText(mTxtStatus[0]);
        mStatusTextView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.CENTER;
        lp1.leftMargin = DensityUtil.dip2px(context, 10);
        mStatusTextView.setGravity(Gravity.CENTER);
        mStatusTextView.setTextColor(Color.parseColor("#b8b8b8"));
        mStatusTextView.setTextSize(15);
        addView(mStatusTextView, lp1);

        // Flips the arrow to point up; fillAfter keeps it rotated after the animation ends.
        mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateUpAnim.setFillAfter(true);

        // Turns the arrow back down from the flipped position.
        mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);
    }

    /**
     * 更新刷新状态
     */
    public void updateRefreshStatus(int status) {
        mStatusTextView.setText(mTxtStatus[status]);
        // For codes 0 to 3 this always takes the manual branch: it stops the spinner and shows the
        // arrow and text, which the status-2 block below then overrides.
        updateRefreshView(status);
        // Reacting only to the 0-to-1 change keeps repeated move events from restarting the flip.
        // Starting from GONE, the header first becomes visible here.
        if (status == 1 && mStatus == 0) {//释放刷新
            setVisibility(VISIBLE);
            mStatusImageView.clearAnimation();
            mStatusImageView.startAnimation(mRotateUpAnim);
        }

        if (status == 0 && mStatus == 1) {//下拉刷新
            setVisibility(VISIBLE);
            mStatusImageView.clearAnimation();
            mStatusImageView.startAnimation(mRotateDownAnim);
        }

        if (status == 2) {//刷新中
            setVisibility(VISIBLE);
            mStatusImageView.clearAnimation();
            // While loading, the spinner replaces the arrow; the text stays visible.
            mStatusImageView.setVisibility(GONE);
            mProgressView.setVisibility(VISIBLE);
            mProgressView.startAnimation(mRotateLoadingAnim);
        }

        if (status == 3) {
            setVisibility(GONE);
        }

        // After a finish, a new pull reporting 0 shows the header again and makes the arrow
        // visible again.
        if (status == 0 && mStatus == 3) {//初始状态
            setVisibility(VISIBLE);
            mStatusImageView.setVisibility(VISIBLE);
            mStatusImageView.startAnimation(mRotateDownAnim);
        }

        // Stored last, so every check above compares against the previous call's status.
        mStatus = status;
    }


    public void updateRefreshView(int status) {
        // Spinner only, with no text or arrow, for the automatic pull.
        if (PullToTopLoadListView.REFRESH_STATUS_AUTO_REFRESH == status) {//自动刷新的控件
            setVisibility(VISIBLE);
            mProgressView.setVisibility(VISIBLE);
            mProgressView.startAnimation(mRotateLoadingAnim);
            mStatusTextView.setVisibility(GONE);
            mStatusImageView.clearAnimation();
            mStatusImageView.setVisibility(GONE);
        } else {//手动刷新的控件
            // The spinner must be stopped before hiding it, since its rotation repeats
            // indefinitely.
            mProgressView.clearAnimation();
            mProgressView.setVisibility(GONE);
            mStatusTextView.setVisibility(VISIBLE);
            mStatusImageView.setVisibility(VISIBLE);
        }
    }
}
