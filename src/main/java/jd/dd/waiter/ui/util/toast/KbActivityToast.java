/*
 * Inflates a toast layout once. On show it adds the layout to the activity's content frame at the
 * bottom center, fades it in if asked, and posts mHideRunnable to call dismiss after mDuration.
 * Whether the toast shows is read from the view's parent, so show, dismiss and a swipe all agree
 * by adding or removing that one view. dismiss cancels the pending hide, then either fades out and
 * removes the view afterwards or removes it at once. setDuration and setSwipeToDismiss take effect
 * at the next show; text, icon and background apply at once.
 */
package jd.dd.waiter.ui.util.toast;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jd.dd.waiter.R;

/**
 * Description: 显示在Activity内容区底部的Toast, 到时自动消失
 *
 */
public class KbActivityToast {

    private static final int FADE_MILLIS = 250;

    private final Activity mActivity;
    private final KbWinowToast.Type mType;
    private final View mToastView;
    private final TextView mMessage;
    private final ImageView mIcon;

    /**
     * FADE is the default; any other value shows and hides the toast without animation.
     */
    private KbWinowToast.Animations mAnimations = KbWinowToast.Animations.FADE;
    /**
     * Milliseconds the toast stays before mHideRunnable runs; 2000 unless set.
     */
    private int mDuration = 2000;
    private boolean mSwipeToDismiss;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public KbActivityToast(Activity activity, KbWinowToast.Type type) {
        mActivity = activity;
        mType = type;
        mToastView = LayoutInflater.from(activity).inflate(R.layout.kb_layout_toast, null);
        mMessage = (TextView) mToastView.findViewById(R.id.toast_prompt);
        mIcon = (ImageView) mToastView.findViewById(R.id.toast_icon);
        // Every toast starts gray; a later setBackground replaces the drawable.
        setBackground(KbWinowToast.Background.GRAY);
    }

    public void setAnimations(KbWinowToast.Animations animations) {
        mAnimations = animations;
    }

    /**
     * @param duration how long the toast stays, in milliseconds
     */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setBackground(KbWinowToast.Background background) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(background.color);
        // Corners of 4 dp, converted to pixels for this screen.
        shape.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                mActivity.getResources().getDisplayMetrics()));
        mToastView.setBackgroundDrawable(shape);
    }

    /**
     * @param textSize in sp
     */
    public void setTextSize(int textSize) {
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * A horizontal swipe of a third of the toast's width closes it at once.
     */
    public void setSwipeToDismiss(boolean swipeToDismiss) {
        mSwipeToDismiss = swipeToDismiss;
    }

    public void setText(CharSequence text) {
        mMessage.setText(text);
    }

    public void setIcon(int iconResource) {
        mIcon.setImageResource(iconResource);
        // The icon view is made visible only once an icon is set.
        mIcon.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        return mToastView.getParent() != null;
    }

    public void show() {
        // A second show while the toast is attached, or a show on a finishing activity, does
        // nothing.
        if (isShowing() || mActivity.isFinishing()) {
            return;
        }
        // android.R.id.content is the frame holding the activity's layout, so the toast floats
        // over that layout and not over other windows.
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        int margin = mActivity.getResources().getDimensionPixelSize(R.dimen.cardtoast_margin);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.setMargins(margin, margin, margin, margin);
        // A BUTTON toast closes when tapped; setting the click listener also makes the view
        // clickable, which the swipe listener depends on.
        if (mType == KbWinowToast.Type.BUTTON) {
            mToastView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        if (mSwipeToDismiss) {
            mToastView.setOnTouchListener(new SwipeListener());
        }
        content.addView(mToastView, params);
        if (mAnimations == KbWinowToast.Animations.FADE) {
            mToastView.startAnimation(fade(0f, 1f));
        }
        // The hide is posted on the toast view, so removeCallbacks on the same view can cancel it.
        mToastView.postDelayed(mHideRunnable, mDuration);
    }

    public void dismiss() {
        // Cancelling first keeps a pending timed hide from running after an early dismiss.
        mToastView.removeCallbacks(mHideRunnable);
        final ViewGroup parent = (ViewGroup) mToastView.getParent();
        // Already removed, e.g. by a swipe, so there is nothing to do.
        if (parent == null) {
            return;
        }
        if (mAnimations == KbWinowToast.Animations.FADE) {
            Animation out = fade(1f, 0f);
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal is posted instead of done in the callback, because the callback runs
                    // while the parent is drawing the child.
                    parent.post(new Runnable() {
                        @Override
                        public void run() {
                            parent.removeView(mToastView);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mToastView.startAnimation(out);
        } else {
            parent.removeView(mToastView);
        }
    }

    private static Animation fade(float from, float to) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(FADE_MILLIS);
        // Fill-after keeps the final alpha, so a faded-out view stays invisible until it is
        // removed.
        animation.setFillAfter(true);
        return animation;
    }

    private class SwipeListener implements View.OnTouchListener {
        private float mDownX;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getRawX();
                    // A clickable view consumes the press in its own onTouchEvent; a plain view
                    // needs true here, or the moves that follow would not arrive.
                    return !v.isClickable();
                case MotionEvent.ACTION_MOVE:
                    // The toast follows the finger sideways, measured in screen coordinates.
                    v.setTranslationX(event.getRawX() - mDownX);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A move of more than a third of the width, e.g. over 100 px for a 300 px
                    // toast, removes the toast without the fade; shorter swipes snap back.
                    if (Math.abs(event.getRawX() - mDownX) > v.getWidth() / 3f) {
                        mToastView.removeCallbacks(mHideRunnable);
                        ((ViewGroup) v.getParent()).removeView(v);
                    } else {
                        v.setTranslationX(0);
                    }
                    break;
                default:
                    break;
            }
            // False leaves the event to the view's own handling, so a clickable toast still gets
            // its tap.
            return false;
        }
    }
}
