/*
 * Tells a drag's source where its drop landed and whether it succeeded.
 */
package jd.dd.waiter.ui.widget;

import android.view.View;

/**
 * 反向拖动监听类
 *
 */
public interface DragSource {
    void onDropCompleted(View target, boolean success);
}
