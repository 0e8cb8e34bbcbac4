/*
 * Static helpers that null-check Android views, activities and windows before changing click and
 * check listeners, visibility, enabled state, backgrounds, selection, check state, drawable
 * animation and the soft keyboard, plus searches of a view tree by id. Lookups by id go through
 * UI's generic findViewById, so the caller's assignment decides the returned type. The boolean
 * setters report through their result whether a target was found and changed, but what counts as
 * success differs between overloads, as noted on each. List toggles hand a CommonCallBack to
 * CollectionUtils.apply that sets state on the element it receives.
 */
package app.renveza.kit.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.ListAdapter;
import android.widget.ListView;

import app.renveza.kit.collections.CollectionUtils;
import app.renveza.kit.collections.CommonCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViewUtils {

    /**
     * Delegates to UI.findViewById; because the cast is unchecked, a wrong target type fails with
     * ClassCastException where the caller assigns the result.
     */
    public static <T> T findViewById(Activity activity, int id) {
        return UI.findViewById(activity, id);
    }

    public static <T> T findViewById(View parent, int id) {
        return UI.findViewById(parent, id);
    }

    /**
     * Unlike UI.findViewByIds, this returns a list even when ids is null or empty; each lookup
     * result, including null for a missing view, is passed to CollectionUtils.append.
     */
    public static <T> List<T> findViewsById(View parent, int... ids) {
        List<T> result = new ArrayList<>();
        if (ids != null && ids.length > 0) {
            for (int id : ids) {
                T t = findViewById(parent, id);
                CollectionUtils.append(result, t);
            }
        }
        return result;
    }


    /**
     * True only when the activity is non-null and a view with this id exists, after the listener
     * is attached to it.
     */
    public static boolean setViewClickListener(Activity activity, View.OnClickListener l, int id) {
        boolean result = false;
        if (activity != null) {
            View target = ViewUtils.findViewById(activity, id);
            if (target != null) {
                target.setOnClickListener(l);
                result = true;
            }
        }
        return result;
    }

    /**
     * Every id is tried even after a miss, so one missing view doesn't stop the rest from getting
     * the listener. True only if all were found: ids {a, b} with b absent sets a's listener and
     * returns false. An empty ids array returns true.
     */
    public static boolean setViewsClickListener(Activity activity, View.OnClickListener l, int... ids) {
        boolean ret = false;
        boolean retValue;
        if (activity == null)
            retValue = ret;
        else {
            boolean allSet = true;
            for (int id : ids) {
                boolean flag = setViewClickListener(activity, l, id);
                if (!flag) {
                    allSet = false;
                }
            }
            retValue = allSet;
        }
        return retValue;
    }

    /**
     * Searches under root with View.findViewById directly; false when root is null or the id isn't
     * found.
     */
    public static boolean setViewClickListener(View root, View.OnClickListener l, int id) {
        boolean result = false;
        if (root != null) {
            View target = root.findViewById(id);
            if (target != null) {
                target.setOnClickListener(l);
                result = true;
            }
        }
        return result;
    }

    /**
     * Per-id results are discarded, so this returns true whenever root is non-null, even if some
     * or all ids were not found.
     */
    public static boolean setViewsClickListener(View root, View.OnClickListener l, int... ids) {
        boolean ret = false;
        if (root != null) {
            for (int id : ids) {
                setViewClickListener(root, l, id);
            }
            ret = true;
        }
        return ret;
    }


    /**
     * Arrays.asList wraps the varargs array as a fixed-size list backed by it, then the List
     * overload does the work.
     */
    public static boolean setViewsClickListener(View.OnClickListener l, View... views) {
        List<View> list = Arrays.asList(views);
        return setViewsClickListener(l, list);
    }

    /**
     * False for an empty list and also when any element is null, yet every non-null element still
     * gets the listener. Example: [a, null, c] gives a and c the listener and returns false.
     */
    public static boolean setViewsClickListener(View.OnClickListener l, List<? extends View> views) {
        boolean ret;
        if (CollectionUtils.isListEmpty(views))
            ret = false;
        else {
            ret = true;
            for (View tmp : views) {
                if (tmp != null)
                    tmp.setOnClickListener(l);
                else
                    ret = false;
            }
        }
        return ret;
    }

    /**
     * Only Animatable drawables are started or stopped; forceStart false actively stops the
     * animation. False for null or non-animatable drawables, since instanceof is false for null.
     */
    public static boolean toggleViewDrawableAnimated(Drawable d, boolean forceStart) {
        boolean result;
        if (d instanceof android.graphics.drawable.Animatable) {
            Animatable ad = (Animatable) d;

            if (forceStart) {
                ad.start();
            } else {
                ad.stop();
            }
            result = true;
        } else {
            result = false;
        }

        return result;
    }


    /**
     * Acts on the view's background only, not on image content or compound drawables.
     */
    public static boolean toggleViewDrawableAnimated(View v, boolean forceStart) {

        return (v == null) ? false : toggleViewDrawableAnimated(v.getBackground(), forceStart);
    }

    /**
     * visible goes straight to setVisibility, so it should be View.VISIBLE, INVISIBLE or GONE.
     */
    public static boolean setViewVisible(View view, int visible) {
        boolean result;
        if (view == null) {
            result = false;
        } else {
            view.setVisibility(visible);
            result = true;
        }
        return result;
    }

    /**
     * Every element gets the same listener instance; passing null for l clears their listeners.
     */
    public static <T extends android.widget.CompoundButton> void addComponentButtonCheckListener(List<T> list, final CompoundButton.OnCheckedChangeListener l) {
        CollectionUtils.apply(list, new CommonCallBack<T>() {
            @Override
            public void apply(T t, int position) {
                t.setOnCheckedChangeListener(l);
            }
        });
    }

    public static <T extends CompoundButton> void addComponentButtonCheckListener(T t, CompoundButton.OnCheckedChangeListener l) {
        if (t != null)
            t.setOnCheckedChangeListener(l);
    }

    /**
     * Selection is exclusive and compared by identity: the target gets isSelected and every other
     * element the opposite. Example: [a, b, c] with target b and true selects b and deselects a
     * and c; a target not in the list leaves every element at !isSelected.
     */
    public static <T extends View> void toggleViewSelected(List<T> list, T target, boolean isSelected) {
        CollectionUtils.apply(list, new CommonCallBack<T>() {
            @Override
            public void apply(T t, int position) {
                if (t == target)
                    target.setSelected(isSelected);
                else
                    t.setSelected(!isSelected);
            }
        });
    }


    /**
     * Same exclusive pattern for checked state; setChecked calls each button's
     * OnCheckedChangeListener whenever its state actually changes, including the non-target ones.
     */
    public static <T extends CompoundButton> void toggleViewChecked(List<T> list, T target, boolean checked) {
        CollectionUtils.apply(list, new CommonCallBack<T>() {
            @Override
            public void apply(T t, int position) {
                if (t == target)
                    target.setChecked(checked);
                else
                    t.setChecked(!checked);
            }
        });
    }

    public static <T extends CompoundButton> void toggleViewChecked(T target, boolean checked) {
        if (target != null)
            target.setChecked(checked);
    }

    /**
     * Only the exact value Color.TRANSPARENT removes the decor's background drawable; any other
     * color, even a partly transparent one, goes through setBackgroundColor. False when the window
     * or its decor view is null.
     */
    public static boolean setDecorViewWithColor(Window window, @ColorInt int color) {
        boolean result = false;
        if (window != null) {
            View decor = window.getDecorView();
            if (decor != null) {
                if (color == Color.TRANSPARENT)
                    decor.setBackgroundDrawable(null);
                else {
                    decor.setBackgroundColor(color);
                }

                result = true;
            }
        }
        return result;
    }

    /**
     * Returns target itself when it already has the id, otherwise walks up at most depth ancestors
     * and returns the first match, or null. Example: depth 2 checks parent and grandparent only;
     * depth 0 or less checks target alone.
     */
    public static View getParentViewAtId(View target, int id, int depth) {

        View tmpView;

        if (target == null)
            tmpView = null;
        else if (target.getId() == id)
            tmpView = target;
        else {
            View v = null;
            for (int i = 0; i < depth; ++i) {
                ViewParent parent = target.getParent();
                // A parent that isn't a View leaves target unchanged, so the remaining iterations
                // look at the same parent again without climbing further.
                if (parent instanceof android.view.View) {
                    target = (View) parent;
                    if (target.getId() == id) {
                        v = target;
                        break;
                    }
                }
            }

            tmpView = v;
        }

        return tmpView;
    }

    /**
     * The result reflects only whether panrent is non-null; an id not found still returns true
     * because the inner setViewVisible result is dropped.
     */
    public static boolean setViewVisible(View panrent, int id, int visible) {
        boolean result;
        if (panrent == null) {
            result = false;
        } else {
            View v = findViewById(panrent, id);
            ViewUtils.setViewVisible(v, visible);
            result = true;
        }
        return result;
    }

    /**
     * The argument order is visible before id, the reverse of the View-parent overload; false when
     * no view with that id is found.
     */
    public static boolean setViewVisible(android.app.Activity activity, int visible, int id) {
        View view = (View) ViewUtils.findViewById(activity, id);
        return setViewVisible(view, visible);
    }


    public static boolean setViewVisible(View view, boolean isSHow) {
        boolean ret;
        if (view == null) {
            ret = false;
        } else {
            // Hiding uses View.GONE, which also removes the view from layout.
            int visibility = (isSHow) ? View.VISIBLE : View.GONE;
            view.setVisibility(visibility);
            ret = true;
        }
        return ret;
    }

    public static boolean setViewInVisible(View view, boolean isInVisible) {
        boolean ret;
        if (view == null) {
            ret = false;
        } else {
            // View.INVISIBLE hides the view but keeps its space in layout.
            int visibility = (isInVisible) ? View.INVISIBLE : View.VISIBLE;
            view.setVisibility(visibility);
            ret = true;
        }
        return ret;
    }

    /**
     * Unlike setViewVisible with a parent, this passes on the inner result, so an id that isn't
     * found yields false.
     */
    public static boolean setViewEnable(View parent, int id, boolean enable) {
        boolean result;
        if (parent == null) {
            result = false;
        } else {
            View v = findViewById(parent, id);
            result = setViewEnable(v, enable);
        }
        return result;
    }

    public static boolean setViewEnable(View target, boolean enable) {
        boolean result;
        if (target == null) {

            result = false;
        } else {
            target.setEnabled(enable);
            result = true;
        }
        return result;
    }

    public static boolean setViewBackgroundColor(View target, @ColorInt int color) {
        boolean result;
        if (target == null) {
            result = false;
        } else {
            target.setBackgroundColor(color);
            result = true;
        }
        return result;
    }

    public static boolean setViewBackgroundDrawableRes(View target, @DrawableRes int drawRes) {
        boolean result;
        if (target == null) {
            result = false;
        } else {
            target.setBackgroundResource(drawRes);
            result = true;
        }
        return result;
    }

    /**
     * Looks the id up in the activity's content; false when no view with targetID exists.
     */
    public static boolean setViewBackgroundDrawableRes(android.app.Activity activity, int targetID, @DrawableRes int drawRes) {
        View target = (View) UI.findViewById(activity, targetID);
        boolean result;
        if (target == null) {
            result = false;
        } else {
            target.setBackgroundResource(drawRes);
            result = true;
        }
        return result;
    }

    /**
     * Uses View.findViewById directly; false for a null parent or an id not found under it.
     */
    public static boolean setViewBackgroundDrawableRes(View parent, int targetID, @DrawableRes int drawRes) {
        boolean result = false;
        if (parent != null) {
            View target = parent.findViewById(targetID);
            if (target != null) {
                target.setBackgroundResource(drawRes);
                result = true;
            }
        }
        return result;
    }

    /**
     * Same lookup pattern as the drawable overload; false for a null root or a missing id.
     */
    public static boolean setViewBackgroundColor(View root, int id, @ColorInt int color) {
        boolean result = false;
        if (root != null) {
            View target = root.findViewById(id);
            if (target != null) {
                target.setBackgroundColor(color);

                result = true;
            }
        }
        return result;
    }

    /**
     * Null elements are skipped and don't affect the result; false only for a null or empty array.
     */
    public static boolean setViewsVisibility(int visibility, View... views) {

        boolean ret;
        if (views == null || views.length == 0) {
            ret = false;
        } else {
            for (View tmp : views) {
                if (tmp != null) {
                    tmp.setVisibility(visibility);
                }
            }
            ret = true;
        }
        return ret;
    }


    /**
     * postInvalidateOnAnimation exists from API 16, so older versions fall back to postInvalidate;
     * that runtime check is why the NewApi lint warning is suppressed. The newer call defers the
     * redraw to the next animation frame.
     */
    @SuppressLint("NewApi")
    public static void postInvalidate(View target) {
        if (target != null) {
            int version = Build.VERSION.SDK_INT;
            if (version < 16)
                target.postInvalidate();
            else
                target.postInvalidateOnAnimation();
        }
    }


    /**
     * close true hides the soft keyboard and false shows it. Both branches need the focused view,
     * for its window token or as the input target, so with no focus the result is false. The
     * InputMethodManager comes from the application context.
     */
    public static boolean toggleInput(boolean close, Activity activity) {
        boolean result = false;

        if (activity != null) {
            Context context = activity.getApplication().getApplicationContext();
            if (close) {
                View focusView = activity.getCurrentFocus();
                if (focusView != null) {
                    InputMethodManager input = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    input.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                    result = true;
                }
            } else {
                View focusView = activity.getCurrentFocus();
                if (focusView != null) {
                    InputMethodManager input = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    input.showSoftInput(focusView, 2);
                    input.toggleSoftInput(2, 1);
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Null when the activity, window or decor view is missing; View.getHandler can also return
     * null while the decor isn't attached to a window.
     */
    public static Handler getActivityDecorHander(Activity activity) {

        Handler mHandler = null;
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                View decor = window.getDecorView();
                if (decor != null) {

                    mHandler = decor.getHandler();
                }
            }
        }

        return mHandler;
    }

    /**
     * Posts runnable on the decor view after delay milliseconds; a null activity, null runnable or
     * negative delay returns false without posting.
     */
    public static boolean dispatchRunnableToDecorView(Activity activity,
                                                      Runnable runnable, long delay) {

        boolean result = false;
        if (activity != null && runnable != null && delay >= 0L) {
            Window window = activity.getWindow();
            if (window != null) {
                View decor = window.getDecorView();
                if (decor != null) {
                    decor.postDelayed(runnable, delay);
                    result = true;

                }
            }
        }
        return result;
    }

    /**
     * Searches root's descendants depth-first in child order, never root itself. A matching child
     * is added and its subtree is not searched, so views below a match with the same id are left
     * out. A root that isn't a ViewGroup yields an empty list.
     */
    public static <T> List<T> getChildrenAtId(View root, int id) {
        List<T> result = new ArrayList<>();

        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup parent = (ViewGroup) root;
            int childrenCount = parent.getChildCount();
            for (int i = 0; i < childrenCount; ++i) {
                View child = parent.getChildAt(i);
                if (child.getId() == id) {
                    result.add((T) child);
                } else {

                    // Leaf children return empty lists here because they fail the ViewGroup check.
                    result.addAll(getChildrenAtId(child, id));

                }
            }
        }

        return result;
    }

    /**
     * Tags each view with its boxed Integer position, replacing any earlier tag, so the index can
     * be read back through getTag().
     */
    public static void setViewWithIndexTag(List<? extends View> views) {
        if (CollectionUtils.isListNotEmpty(views)) {
            for (int i = 0; i < views.size(); ++i) {
                views.get(i).setTag(i);
            }
        }
    }

    /**
     * Like getChildrenAtId, but a matching root is returned alone. Root must be a ViewGroup, so a
     * plain View root yields nothing even if its id matches, while matching children are added
     * whether or not they are ViewGroups.
     */
    public static <T> List<T> getViewGoupAtId(View root, int id) {
        List<T> result = new ArrayList<>();

        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup parent = (ViewGroup) root;
            if (parent.getId() == id) {
                result.add((T) parent);
            } else {
                int childrenCount = parent.getChildCount();
                for (int i = 0; i < childrenCount; i++) {
                    View child = parent.getChildAt(i);

                    if (child.getId() == id) {
                        result.add((T) child);
                    } else {
                        result.addAll(getViewGoupAtId(child, id));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sizes the ListView to show every row without scrolling: each row from the adapter is
     * measured and the heights are summed, plus one divider between each pair. Example: three 40px
     * rows and a 2px divider give 120 + 2 * 2 = 124. The list must already have layout params.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) {
                // A null convertView asks the adapter for a new row on every call instead of
                // reusing one, so the cost grows with the item count.
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + listView.getDividerHeight()
                    * (listAdapter.getCount() - 1);
            listView.setLayoutParams(params);
        }
    }

    /**
     * One shared zero-length array; it is never written, so one instance serves every call.
     */
    private static final int[] EMPTY_STATE = new int[0];

    /**
     * Setting an empty state array drops pressed, focused, checked and similar states, so a
     * state-list drawable shows its default appearance.
     */
    public static void clearState(Drawable drawable) {
        if (drawable != null) {
            drawable.setState(EMPTY_STATE);
        }
    }
}
