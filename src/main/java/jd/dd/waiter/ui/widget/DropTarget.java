package jd.dd.waiter.ui.widget;

import android.graphics.Bitmap;

/**
 * 拖放完成监听
 *
 */
public interface DropTarget {
    /**
     * All callbacks share the same drag coordinates, offsets, payload and drag bitmap.
     */
    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo, Bitmap bitmap);

    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo, Bitmap bitmap);

    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo, Bitmap bitmap);

    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo, Bitmap bitmap);

    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo, Bitmap bitmap);
}
