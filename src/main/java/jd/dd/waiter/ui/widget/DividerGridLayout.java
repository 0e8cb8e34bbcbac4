/*
 * A GridLayout that paints one drawable as lines between its cells, and optionally around its
 * edge, on top of its children. The drawable and a border bitmask come from styled attributes.
 * draw calls super first, so the lines overlay the children. Vertical lines assume equal column
 * widths, while horizontal lines follow the real top of each row's first child. If no drawable is
 * set, nothing extra is painted.
 */
package jd.dd.waiter.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.View;

import jd.dd.waiter.R;

/**
 * 带分割线的 GridLayout
 */
public class DividerGridLayout extends GridLayout {
    /**
     * 左部带边框
     */
    public static final int BORDER_LEFT = 0x1;
    /**
     * 顶部带边框
     */
    public static final int BORDER_TOP = 0x2;
    /**
     * 右部带边框
     */
    public static final int BORDER_RIGHT = 0x4;
    /**
     * 底部带边框
     */
    public static final int BORDER_BOTTOM = 0x8;

    protected Drawable mDivider;
    /**
     * Bitmask of the BORDER_* flags; 0 means no border. For example, 0x5 draws the left and right
     * edges, and 0xF draws all four.
     */
    protected int mShowBorder;

    public DividerGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // ViewGroups skip their own drawing by default; clearing the flag makes the framework call
        // this draw override so the lines get painted.
        setWillNotDraw(false);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DividerGridLayout);
        // Indexes 0 and 1 follow the attribute order in R.styleable.DividerGridLayout; a missing
        // drawable leaves mDivider null, which disables every line and border.
        mDivider = a.getDrawable(0);
        mShowBorder = a.getInteger(1, 0);
        a.recycle();
    }

    public DividerGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DividerGridLayout(Context context) {
        this(context, null);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // 绘制分割线
        if (mDivider != null) {
            int childCount = getChildCount();
            int column = getColumnCount();

            Drawable divider = mDivider;
            int dividerW = divider.getIntrinsicWidth();
            int dividerH = divider.getIntrinsicHeight();

            int w = getWidth();
            int h = getHeight();
            // Example: width 300 and 3 columns give cellW 100, so vertical lines fill x
            // 100-dividerW..100 and 200-dividerW..200, just left of each boundary; 7 children give
            // ceil(7/3.0) = 3 rows.
            int cellW = w / column;
            int rows = (int) Math.ceil(childCount * 1.0f / column);
            for (int i = 0; i < rows; ++i) {
                for (int j = 0; j < column; ++j) {
                    // draw the vertical divider
                    if (j > 0) {
                        divider.setBounds(j * cellW - dividerW, 0, j * cellW, h);
                        divider.draw(canvas);
                    }
                }
                // draw the horizontal divider
                if (i > 0) {
                    // The child at i*column always exists because rows is derived from childCount;
                    // the line sits directly above that child, so uneven row heights are handled.
                    View childView = getChildAt(i * column);
                    divider.setBounds(0, childView.getTop() - dividerH, w, childView.getTop());
                    divider.draw(canvas);
                }
            }

            // With no border flags set, drawing ends after the inner lines.
            if (mShowBorder == 0) {
                return;
            }
            // draw the left border
            if ((mShowBorder & BORDER_LEFT) == BORDER_LEFT) {
                divider.setBounds(0, 0, dividerW, h);
                divider.draw(canvas);
            }
            // draw the top border
            if ((mShowBorder & BORDER_TOP) == BORDER_TOP) {
                divider.setBounds(0, 0, w, dividerH);
                divider.draw(canvas);
            }
            // draw the right border
            if ((mShowBorder & BORDER_RIGHT) == BORDER_RIGHT) {
                divider.setBounds(w - dividerW, 0, w, h);
                divider.draw(canvas);
            }
            // draw the bottom border
            if ((mShowBorder & BORDER_BOTTOM) == BORDER_BOTTOM) {
                divider.setBounds(0, h - dividerH, w, h);
                divider.draw(canvas);
            }
        }
    }
}
