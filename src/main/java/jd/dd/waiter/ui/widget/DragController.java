/*
 * Contract for starting a drag of a view with a payload and a move or copy action, plus a listener
 * told when it starts and ends.
 */
package jd.dd.waiter.ui.widget;

import android.view.View;

/**
 * 拖动监听类
 *
 */
public interface DragController {
    int DRAG_ACTION_MOVE = 0;
    int DRAG_ACTION_COPY = 1;

    void startDrag(View view, DragSource dragSource, Object dragInfo, int dragAction);

    /**
     * 拖拽监听器
     *
     */
    interface DragListener {

        void onDragStart(View source, DragSource dragSource, Object info, int dragAction);

        void onDragEnd();
    }
}
