/*
 * Static helpers for Android views that look a view up, apply one change to it and report whether
 * they could. Most setters take a view, an Activity or a root plus an id, and return false when
 * the target or its container is null or absent. Search helpers walk the hierarchy in both
 * directions: up through parents, or down through children collecting matches. Group helpers put
 * one view of a list in a given state and the rest in the opposite one. Other helpers drive
 * drawables, the soft keyboard, runnables posted to the decor view and a ListView sized to fit its
 * rows. The only class state is constants.
 */
package jd.dd.waiter.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jd.dd.waiter.App;

public class ViewUtils {
    
    private static final int IMAGE_CACHE_MAX = 10;
    
    /**
     * Shared zero-length state array, so clearState can reset a drawable without allocating a new
     * array on each call.
     */
    private static final int[] EMPTY_STATE = new int[0];

    /**
     * Starts the drawable's animation when forceStart is true and stops it otherwise. Returns true
     * only if the drawable is Animatable; a null drawable fails the instanceof test and gives
     * false.
     */
    public static boolean toggleViewDrawableAnimated(Drawable drawable, boolean forceStart) {
        boolean success = false;
        if (drawable instanceof Animatable) {
            Animatable animatable = (Animatable) drawable;
            if (forceStart) {
                animatable.start();
            } else {
                animatable.stop();
            }
            success = true;
        }
        return success;
    }
    
    /**
     * Acts only on the view's background drawable, never on image content such as an ImageView
     * source. A null view or a non-animatable background returns false.
     */
    public static boolean toggleViewDrawableAnimated(View v, boolean forceStart) {
        boolean success = false;
        if (v == null) {
            success = false;
        } else {
            Drawable drawable = v.getBackground();
            success = toggleViewDrawableAnimated(drawable, forceStart);
        }
        return success;
    }

    /**
     * 设置视图可见
     *
     * @param view 基本视图
     *
     * @param visible 是否可见
     *
     * @return 设置成功与否
     */
    public static boolean setViewVisible(View view, int visible) {
        boolean success = false;
        if (view == null) {
            success = false;
        } else {
            // The value goes to setVisibility unchanged, so callers must pass View.VISIBLE,
            // View.INVISIBLE or View.GONE.
            view.setVisibility(visible);
            success = true;
        }
        return success;
    }

    // 以下是组件相关的快捷操作函数
    public static <T> T findViewById(View parent, int id) {
        // Unchecked cast: a wrong T fails with ClassCastException at the caller's assignment, not
        // here. The parent must not be null.
        return (T) parent.findViewById(id);
    }

    /**
     * Results keep the order of ids. A null or empty ids array returns an empty, non-null list,
     * and CollectionUtils.append decides what happens to ids that are not found.
     */
    public static <T> List<T> findViewsById(View parent, int... ids) {
        List<T> result = new ArrayList<T>();
        if (ids != null && ids.length > 0) {
            for (int id : ids) {
                T t = findViewById(parent, id);
                CollectionUtils.append(result, t);
            }
        }
        return result;
    }

    public static <T> T findViewById(Activity parent, int id) {
        // Same unchecked cast as the View overload; the activity must not be null.
        return (T) parent.findViewById(id);
    }

    public static <T extends CompoundButton> void addComponentButtonCheckListener(List<T> list,
            final CompoundButton.OnCheckedChangeListener listener) {
        // Every item handed to the callback by CollectionUtils.apply gets the same listener
        // instance.
        CollectionUtils.apply(list, new CommonCallBack<T>() {
            @Override
            public void apply(T item, int index) {
                item.setOnCheckedChangeListener(listener);
            }
        });
    }

    public static <T extends CompoundButton> void addComponentButtonCheckListener(T t,
            CompoundButton.OnCheckedChangeListener listener) {
        // Null-tolerant single-button form; a null button is silently ignored.
        if (t != null) {
            t.setOnCheckedChangeListener(listener);
        }
    }

    public static <T extends View> void addViewClickListener(List<T> list,
            final View.OnClickListener listener) {
        CollectionUtils.apply(list, new CommonCallBack<T>() {
            @Override
            public void apply(T item, int index) {
                item.setOnClickListener(listener);
            }
        });
    }

    /**
     * 只会将一个 View 设置成传入的状态
     */
    public static<T extends View> void toggleViewSelected(List<T> list, final T target,
            final boolean select) {
        // The match uses reference identity. For list [a, b, c] with target b and select true, b
        // becomes selected and a and c deselected; with select false, b is deselected and a and c
        // become selected. A target not in the list leaves every item set to !select.
        CollectionUtils.apply(list, new CommonCallBack<T>() {
            @Override
            public void apply(T item, int index) {
                if (item == target) {
                    target.setSelected(select);
                } else {
                    item.setSelected(!select);
                }
            }
        });
    }

    public static <T extends CompoundButton> void toggleViewChecked(List<T> list, final T target,
            final boolean check) {
        // Same identity rule as toggleViewSelected, but with the checked state. setChecked fires
        // each button's OnCheckedChangeListener when its state actually changes, so listeners
        // attached earlier run for the other buttons too.
        CollectionUtils.apply(list, new CommonCallBack<T>() {
            @Override
            public void apply(T item, int index) {
                if (item == target) {
                    target.setChecked(check);
                } else {
                    item.setChecked(!check);
                }
            }
        });
    }

    public static<T extends CompoundButton> void toggleViewChecked(T target, boolean check) {
        if (target != null) {
            target.setChecked(check);
        }
    }

    public static boolean setDecorViewWithColor(Window window, @ColorInt int color) {
        boolean success = false;
        if (window != null) {
            View decor = window.getDecorView();
            if (decor != null) {
                // A color of 0, which is fully transparent, removes the background drawable
                // instead of painting a transparent color.
                if (color == 0) {
                    decor.setBackgroundDrawable(null);
                } else {
                    decor.setBackgroundColor(color);
                }
                success = true;
            }
        }
        return success;
    }

    /**
     * Checks the target itself first, then walks up at most level ancestors. With level 2 it tests
     * the parent and then the grandparent; level 0 or below checks only the target. Returns null
     * when there is no match within range or the target is null.
     */
    public static View getParentViewAtId(View target, int id, int level) {
        View result = null;
        if (target == null) {
            result = null;
        } else if (target.getId() == id) {
            result = target;
        } else {
            // 逐级向上查找父视图
            for (int index = 0; index < level; index++) {
                ViewParent parent = target.getParent();
                if (parent instanceof View) {
                    View parentView = (View) parent;
                    target = parentView;
                    if (parentView.getId() == id) {
                        result = parentView;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 设置视图可见
     *
     * @param panrent 父亲节点
     *
     * @param viewID 设置的节点 id
     *
     * @param visible 是否可见
     *
     * @return 设置成功与否
     */
    public static boolean setViewVisible(View panrent, int viewID, int visible) {
        boolean success = false;
        if (panrent == null) {
            success = false;
        } else {
            // view is null when the id is absent, and the single-view overload ignores a null
            // view.
            View view = panrent.findViewById(viewID);
            setViewVisible(view, visible);
            success = true;
        }
        return success;
    }

    /**
     * 设置视图可见
     *
     * @param activity 所在的 Activity
     *
     * @param visible 是否可见
     *
     * @param id 视图 id
     *
     * @return 设置成功与否
     */
    public static boolean setViewVisible(Activity activity, int visible, int id) {
        // The argument order here is (visible, id), the reverse of the View overload. Both are
        // int, so swapping them still compiles.
        View view = UI.findViewById(activity, id);
        return setViewVisible(view, visible);
    }

    /**
     * 设置视图可见
     *
     * @param view 基本视图
     *
     * @param isSHow 是否可见
     *
     * @return 设置成功与否
     */
    public static boolean setViewVisible(View view, boolean isSHow) {
        boolean success = false;
        if (view != null) {
            // false maps to GONE, which frees the view's layout space. setViewInVisible uses
            // INVISIBLE, which keeps the space.
            int visibility = isSHow ? View.VISIBLE : View.GONE;
            view.setVisibility(visibility);
            success = true;
        }
        return success;
    }

    /**
     * 设置视图隐藏
     *
     * @param view 基本视图
     *
     * @param isInVisible 是否隐藏
     *
     * @return 设置成功与否
     */
    public static boolean setViewInVisible(View view, boolean isInVisible) {
        boolean success = false;
        if (view != null) {
            int visibility = isInVisible ? View.INVISIBLE : View.VISIBLE;
            view.setVisibility(visibility);
            success = true;
        }
        return success;
    }

    public static boolean setViewClickListener(Activity activity, int id, View.OnClickListener listener) {
        boolean success = false;
        if (activity != null) {
            // Activity.findViewById searches the activity's window content; a missing id returns
            // false and sets nothing.
            View view = activity.findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
                success = true;
            }
        }
        return success;
    }

    public static boolean setViewsClickListener(Activity activity, View.OnClickListener listener, int... ids) {
        boolean success = false;
        if (activity != null) {
            // Each id is resolved on its own, and the single-id overload skips ids that are not
            // found.
            for (int id : ids) {
                setViewClickListener(activity, id, listener);
            }
            success = true;
        }
        return success;
    }

    public static boolean setViewClickListener(View root, int id, View.OnClickListener listener) {
        boolean success = false;
        if (root != null) {
            // View.findViewById also matches root itself when root carries the id.
            View view = root.findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
                success = true;
            }
        }
        return success;
    }

    public static boolean setViewsClickListener(View root, View.OnClickListener listener, int... ids) {
        boolean success = false;
        if (root != null) {
            for (int id : ids) {
                setViewClickListener(root, id, listener);
            }
            success = true;
        }
        return success;
    }

    public static boolean setViewEnable(View root, int id, boolean enable) {
        boolean success = false;
        if (root != null) {
            View view = root.findViewById(id);
            if (view != null) {
                view.setEnabled(enable);
                success = true;
            }
        }
        return success;
    }

    public static boolean setViewEnable(View target, boolean enable) {
        boolean success = false;
        if (target == null) {
            success = false;
        } else {
            target.setEnabled(enable);
            success = true;
        }
        return success;
    }

    public static boolean setViewBackgroundColor(View target, @ColorInt int color) {
        boolean success = false;
        if (target == null) {
            success = false;
        } else {
            target.setBackgroundColor(color);
            success = true;
        }
        return success;
    }

    public static boolean setViewBackgroundDrawableRes(View target, @DrawableRes int drawRes) {
        boolean success = false;
        if (target == null) {
            success = false;
        } else {
            target.setBackgroundResource(drawRes);
            success = true;
        }
        return success;
    }

    public static boolean setViewBackgroundDrawableRes(Activity activity, int targetID, @DrawableRes int drawRes) {
        boolean success = false;
        View target = UI.findViewById(activity, targetID);
        if (target == null) {
            success = false;
        } else {
            target.setBackgroundResource(drawRes);
            success = true;
        }
        return success;
    }

    public static boolean setViewBackgroundDrawableRes(View parent, int targetID, @DrawableRes int drawRes) {
        boolean success = false;
        if (parent != null) {
            View target = parent.findViewById(targetID);
            if (target != null) {
                target.setBackgroundResource(drawRes);
                success = true;
            }
        }
        return success;
    }

    public static boolean setViewBackgroundColor(View root, int id, @ColorInt int color) {
        boolean success = false;
        if (root != null) {
            View view = root.findViewById(id);
            if (view != null) {
                view.setBackgroundColor(color);
                success = true;
            }
        }
        return success;
    }

    public static boolean setViewsClickListener(View.OnClickListener listener, View... views) {
        // Wraps the varargs array as a fixed-size list to reuse the list overload, so a call with
        // no views returns false.
        List<View> list = Arrays.asList(views);
        return setViewsClickListener(listener, list);
    }

    public static boolean setViewsClickListener(View.OnClickListener listener, List<? extends View> views) {
        boolean success = false;
        // An empty list returns false; otherwise null entries are skipped, and the other views
        // receive the listener.
        if (CollectionUtils.isListEmpty(views)) {
            success = false;
        } else {
            for (View view : views) {
                if (view != null) {
                    view.setOnClickListener(listener);
                }
            }
            success = true;
        }
        return success;
    }

    /**
     * The parameter order is (root, ids, listener), unlike the varargs overload (root, listener,
     * ids). An empty ids array returns false.
     */
    public static boolean setViewsClickListener(View root, int[] views, View.OnClickListener listener) {
        boolean success = false;
        if (views == null || views.length == 0) {
            success = false;
        } else {
            for (int viewId : views) {
                View target = UI.findViewById(root, viewId);
                if (target != null) {
                    target.setOnClickListener(listener);
                }
            }
            success = true;
        }
        return success;
    }

    public static boolean setViewsVisibility(int visibility, View... views) {
        boolean success = false;
        // A call with no views returns false; null entries are skipped, and every other view gets
        // the same visibility value.
        if (views == null || views.length == 0) {
            success = false;
        } else {
            for (View view : views) {
                if (view != null) {
                    view.setVisibility(visibility);
                }
            }
            success = true;
        }
        return success;
    }

    public static void postInvalidate(View target) {
        if (target != null) {
            // postInvalidateOnAnimation exists from API 16 (Jelly Bean) and defers the redraw to
            // the next animation frame. Older devices fall back to a plain postInvalidate.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                target.postInvalidate();
            } else {
                target.postInvalidateOnAnimation();
            }
        }
    }

    /**
     * close true hides the keyboard and false shows it. Either way the activity must have a
     * focused view, or the call returns false and does nothing. The input service is fetched from
     * the application context.
     */
    public static boolean toggleInput(boolean close, Activity activity) {
        boolean success = false;
        if (activity != null) {
            if (close) {
                View focusView = activity.getCurrentFocus();
                if (focusView != null) {
                    InputMethodManager inputManager = (InputMethodManager) App.getAppContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hiding needs only the focused view's window token; flags 0 apply no extra
                    // hide conditions.
                    inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                    success = true;
                }
            } else {
                View focusView = activity.getCurrentFocus();
                if (focusView != null) {
                    InputMethodManager inputManager = (InputMethodManager) App.getAppContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Showing requires the focused view itself, because the keyboard attaches to
                    // that view's input connection.
                    inputManager.showSoftInput(focusView, InputMethodManager.SHOW_FORCED);
                    inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                            InputMethodManager.HIDE_IMPLICIT_ONLY);
                    success = true;
                }
            }
        }
        return success;
    }

    public static Handler getActivityDecorHander(Activity activity) {
        Handler handler = null;
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                View decor = window.getDecorView();
                if (decor != null) {
                    // View.getHandler returns null until the decor view is attached to a window,
                    // so early callers can get null even with a valid activity.
                    handler = decor.getHandler();
                }
            }
        }
        return handler;
    }

    public static boolean dispatchRunnableToDecorView(Activity activity, Runnable runnable, long delay) {
        boolean success = false;
        // A null activity or runnable, or a negative delay, is rejected before anything is posted.
        if (activity == null || runnable == null || delay < 0) {
            success = false;
        } else {
            Window window = activity.getWindow();
            if (window != null) {
                View decor = window.getDecorView();
                if (decor != null) {
                    // The delay is in milliseconds, and the runnable runs on the thread that owns
                    // the decor view's handler.
                    decor.postDelayed(runnable, delay);
                    success = true;
                }
            }
        }
        return success;
    }

    /**
     * Searches below root only; root's own id is never tested. A matching child is added without
     * searching its subtree, so for root → A(id X) → B(id X) the result is [A]. A root that is not
     * a ViewGroup returns an empty list.
     */
    public static <T> List<T> getChildrenAtId(View root, int id) {
        List<T> result = new ArrayList<T>();
        if (root instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) root;
            int childrenCount = parent.getChildCount();
            for (int index = 0; index < childrenCount; index++) {
                View child = parent.getChildAt(index);
                if (child.getId() == id) {
                    T viewT = (T) child;
                    result.add(viewT);
                } else {
                    result.addAll(ViewUtils.<T>getChildrenAtId(child, id));
                }
            }
        }
        return result;
    }

    public static void setViewWithIndexTag(List<? extends View> viewList) {
        if (CollectionUtils.isListNotEmpty(viewList)) {
            for (int index = 0; index < viewList.size(); index++) {
                View view = viewList.get(index);
                // The tag becomes the Integer position, 0 to n-1, and replaces any tag already on
                // the view.
                view.setTag(index);
            }
        }
    }

    /**
     * Unlike getChildrenAtId, this tests the root itself and returns only it on a match. The root
     * must be a ViewGroup: a plain View root returns an empty list even if its id matches.
     */
    public static<T> List<T> getViewGoupAtId(View root, int id) {
        List<T> result = new ArrayList<T>();
        if (root instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) root;
            if (parent.getId() == id) {
                T viewT = (T) parent;
                result.add(viewT);
            } else {
                int childrenCount = parent.getChildCount();
                for (int i = 0; i < childrenCount; i++) {
                    View child = parent.getChildAt(i);
                    if (child.getId() == id) {
                        T viewT = (T) child;
                        result.add(viewT);
                    } else {
                        result.addAll(ViewUtils.<T>getViewGoupAtId(child, id));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Delegates to TextViewUtils with View.VISIBLE as the fallback visibility.
     */
    public static boolean setTitleAtId(View parent, int id, int resId, CharSequence holderTxt) {
        boolean success = false;
        if (parent != null) {
            // A null view, when the id is missing, goes to TextViewUtils unchanged, which decides
            // the result.
            View view = parent.findViewById(id);
            success = TextViewUtils.setTextViewVisibleIfPossiable(view, View.VISIBLE, resId, holderTxt);
        }
        return success;
    }

    public static boolean setIconAtId(View parent, int id, int res) {
        boolean success = false;
        if (parent != null) {
            View view = parent.findViewById(id);
            // The icon is set only when the id resolves to an ImageView; any other view type
            // returns false.
            if (view instanceof ImageView) {
                ImageView iconView = (ImageView) view;
                iconView.setImageResource(res);
                success = true;
            }
        }
        return success;
    }

    /**
     * Sizes the ListView to show all its rows at once. The ListView must already have layout
     * params, and every adapter row is inflated fresh with a null convertView.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int index = 0; index < len; index++) {
                View listItem = listAdapter.getView(index, null, listView);
                // measure(0, 0) passes MeasureSpec.UNSPECIFIED with size 0 for both axes, so each
                // row reports the height it wants.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Adds one divider between each pair of rows. For 3 rows of 40 px and a 2 px divider:
            // 120 + 2 × 2 = 124.
            params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
            listView.setLayoutParams(params);
        }
    }

    public static void clearState(Drawable drawable) {
        if (drawable != null) {
            // An empty state set returns state-list drawables to their default look, with no
            // pressed, focused or checked states.
            drawable.setState(EMPTY_STATE);
        }
    }
}
