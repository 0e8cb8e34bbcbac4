/*
 * Holds one arc segment and its label for DDCircleView: the Builder fixes the start angle and full
 * sweep, the view's animation scales the drawn sweep through updateByAnimationRatio, and onDraw
 * and onDrawLabel paint with pens the view shares among all items. Angles are degrees as
 * Canvas.drawArc takes them, with 0 at three o'clock and clockwise positive. index and total, set
 * through setIndex, decide whether the label sits alone at the center or above or below it.
 */
package jd.dd.waiter.ui.popdata.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import jd.dd.waiter.ui.ddbase.DDBaseData;

public class DDCircleViewProgressItem extends DDBaseData {
    private int sweepAngle;
    /**
     * Drawn sweep, 0 after build until a ratio is applied; sweepAngle is the full target.
     */
    private int crtSweepAngle;
    private int offsetAngle;
    private int color;
    private int initialAngle;
    private boolean isNeedAnimation;
    private String label;
    private int index;
    private int total;

    public void setLabel(String s) {
        this.label = s;
    }


    public void setIndex(int i, int total) {
        this.index = i;
        this.total = total;
    }


    public void setNeedAnimation(boolean needAnimation) {
        isNeedAnimation = needAnimation;
    }

    public boolean isNeedAnimation() {
        return isNeedAnimation;
    }

    public void updateByAnimationRatio(float ratio) {
        // Example: a sweep of 270 at ratio 0.5 gives 135; fractions are truncated by the int cast.
        crtSweepAngle = (int) (this.sweepAngle * ratio);
    }

    private boolean isFirst() {
        return this.index == 0;
    }

    private boolean isLast() {
        // If setIndex is never called, index and total are both 0, so isFirst is true and isLast
        // is false, and the label goes above the center.
        return this.index == total - 1;
    }

    public boolean isProgressNone() {
        return "0".equals(this.desc);
    }

    public void onDraw(Canvas canvas, RectF rect, RectF rectBig, Paint pen) {
        if (canvas != null) {
            boolean resetPen = false;
            // The pen is shared with later items, so its color and width are saved here and put
            // back below.
            int oldColor = pen.getColor();
            float originWidth = pen.getStrokeWidth();
            // A zero color keeps the pen's current color; the view sets that pen to its stroke
            // color.
            if (color != 0) {
                resetPen = true;
                pen.setColor(color);
            }
            // Only sweeps strictly between 180 and 360 use rectBig with a doubled stroke. For
            // example 270 is drawn thick, while 180 and 360 use the normal width.
            if (sweepAngle > 180 && sweepAngle < 360) {
                resetPen = true;
                pen.setStrokeWidth(originWidth * 2);
                canvas.drawArc(rectBig, initialAngle, crtSweepAngle, false, pen);
            } else {
                canvas.drawArc(rect, initialAngle, crtSweepAngle, false, pen);
            }
            if (resetPen) {
                pen.setColor(oldColor);
                pen.setStrokeWidth(originWidth);
            }
        }
    }


    public void onDrawLabel(Canvas canvas, RectF rect, DDCircleView circleView, Paint mLabelPen, int labelMultiplyOffset) {
        boolean isFirst = isFirst();
        boolean isLast = isLast();
        // A zero color leaves the label pen's current color, which can be one set by an earlier
        // item in the same pass.
        if (color != 0) {
            mLabelPen.setColor(color);
        }
        // top is negative and bottom positive, so for top -30 and bottom 8 this gives 22. It is
        // used to shift the baseline so the text looks vertically centered.
        int height = (int) Math.abs(mLabelPen.getFontMetrics().top + mLabelPen.getFontMetrics().bottom);
        if (isFirst && isLast) {
            canvas.drawText(label, rect.centerX(), rect.centerY() + height / 2, mLabelPen);
        } else {
            // Example: with centerY 100, offset 5 and height 22, the first label's baseline is at
            // 95 and every other item's at 127, so all non-first labels share one line.
            float y = rect.centerY();
            if (isFirst) {
                y = y - labelMultiplyOffset;
            } else {
                y = y + height + labelMultiplyOffset;
            }
            if (isFirst) {
                canvas.drawText(label, rect.centerX(), y, mLabelPen);
            } else {
                canvas.drawText(label, rect.centerX(), y, mLabelPen);
            }
        }
    }

    public static class Builder {
        private int sweepAngle;
        private int offsetAngle;
        private DDCircleViewProgressItem item;
        private int initalAngle;

        public Builder() {
            item = new DDCircleViewProgressItem();
        }

        public Builder color(int color) {
            item.color = color;
            return this;
        }

        public Builder initialAngle(int initalAngle) {
            this.initalAngle = initalAngle;
            return this;
        }

        /**
         * The -90 offset moves 0 to twelve o'clock: initialAngleFrom12Clock(0) gives a drawArc
         * start of -90, the top of the circle.
         */
        public Builder initialAngleFrom12Clock(int initalAngle) {
            this.initalAngle = initalAngle;
            this.offsetAngle = -90;
            return this;
        }

        public Builder sweepAngle(int sweepAngle) {
            this.sweepAngle = sweepAngle;
            return this;
        }


        public DDCircleViewProgressItem buildAsEnd() {
            // The sweep runs to 360 measured in the same frame as initalAngle, before the offset,
            // so the arc closes the circle: a start of 270 gives a sweep of 90.
            int sweep = 360 - this.initalAngle;
            sweepAngle(sweep);
            return this.build();
        }

        public DDCircleViewProgressItem build() {
            // Every call writes into the same item instance, so building twice returns one object
            // holding the latest values.
            item.initialAngle = initalAngle + offsetAngle;
            item.crtSweepAngle = 0;
            item.offsetAngle = this.offsetAngle;
            item.sweepAngle = this.sweepAngle;
            return item;
        }
    }
}
