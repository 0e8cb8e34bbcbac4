/*
 * Draws one dot per page of the parent ViewPager's adapter in a horizontal row, painting the
 * current page's dot a second time in the focus colour. Once attached it must be a direct
 * ViewPager child; it hooks a page listener in by reflection, listens for adapter swaps, and
 * observes the adapter's data set. Page-count changes and layout go through calculateDotPosition,
 * which fits the row into the width and places it by gravity. Page callbacks go through
 * updateTextPositions, which stores the current page and asks for a redraw that onDraw then
 * performs.
 */
package app.renveza.kit.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.renveza.kit.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * ViewPager 的圆点指示条，当前页的圆点用焦点颜色绘制
 */

@ViewPager.DecorView
public class YHPLPagerDotStrip extends ViewGroup {


    /**
     * Reads colours, stroke mode, radius, margin ratio, minimum page count and gravity from the
     * YHPLPagerDotStrip attributes, falling back to the theme's style attribute and then to the
     * default style.
     */
    public YHPLPagerDotStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.YHPLPagerDotStrip,
                R.attr.YHPLPagerDotStripStyle, R.style.YHPLPagerDotSripDefault);

        // A colour of 0 is fully transparent, so a missing colour attribute gives invisible dots
        // of that kind.
        int colorNormal = attributeArray.getColor(R.styleable.YHPLPagerDotStrip_yhplColorNormal, 0);
        int colorFocus = attributeArray.getColor(R.styleable.YHPLPagerDotStrip_yhplColorFocus, 0);

        mPenNormal.setColor(colorNormal);
        mdPenFocus.setColor(colorFocus);


        /**
         * 空心/实心
         */
        boolean isStroke = attributeArray.getBoolean(R.styleable.YHPLPagerDotStrip_yhplStokeMode,false);
        // Only the normal paint changes style; the focus paint keeps Paint's default FILL, so in
        // stroke mode the current page shows a filled dot over an outline.
        if(isStroke){
            mPenNormal.setStyle(Paint.Style.STROKE);
        }else {
            mPenNormal.setStyle(Paint.Style.FILL);
        }
        mDefaultCircleRadius = attributeArray.getDimensionPixelSize(R.styleable.YHPLPagerDotStrip_yhplRadius,0);
        mDefaultMarginRatio = attributeArray.getFloat(R.styleable.YHPLPagerDotStrip_yhplMarginRatio,1f);
        mMinPageSize = attributeArray.getInt(R.styleable.YHPLPagerDotStrip_yhplMinPageSize,1);
        // Clamped to at least 1 so an adapter with zero pages never draws anything.
        if(mMinPageSize < 1){
            mMinPageSize = 1;
        }
        gravity = attributeArray.getInteger(R.styleable.YHPLPagerDotStrip_android_gravity,Gravity.CENTER);
        attributeArray.recycle();
        // A ViewGroup skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
    }

    public YHPLPagerDotStrip(Context context) {
        this(context,null);
    }


    /**
     * Dot radius in pixels; calculateDotPosition may shrink it for good when the dots do not fit.
     */
    private int mDefaultCircleRadius;
    /**
     * Gap between dots as a multiple of the dot diameter; calculateDotPosition sets it to 0 for
     * good once the row overflows.
     */
    private float mDefaultMarginRatio = 1f;
    private int circleMargin;
    private int pageSize = 0;
    public int gravity;
    /**
     * X where the first dot's edge starts, set by calculateDotPosition according to gravity.
     */
    private int mStripPaddingLeft;
    private int mStripPaddingRight;
    private int mStripCenterY;
    private int mMinPageSize = 1;

    private Paint mPenNormal = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mdPenFocus = new Paint(Paint.ANTI_ALIAS_FLAG);






    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(pageSize >= mMinPageSize){
            float totalSize = pageSize * mDefaultCircleRadius *2;

            for(int i = 0;i<pageSize;i++){
                // Each step moves one diameter plus one gap; with mStripPaddingLeft 75, radius 5
                // and margin 10, centres fall at 80, 100 and 120.
                int centerX = mStripPaddingLeft + (circleMargin + mDefaultCircleRadius*2 ) * i + mDefaultCircleRadius;
                canvas.drawCircle(centerX,mStripCenterY,mDefaultCircleRadius,mPenNormal);
                // The focus dot is drawn over the normal one, so only mLastKnownCurrentPage shows
                // the focus colour.
                if(i == mLastKnownCurrentPage){
                    canvas.drawCircle(centerX,mStripCenterY,mDefaultCircleRadius,mdPenFocus);
                }
            }

        }
    }



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final ViewParent parent = getParent();
        // Needs the pager parent to reach its adapter and current item.
        if (!(parent instanceof ViewPager)) {
            throw new IllegalStateException(
                    "PagerTitleStrip must be a direct child of a ViewPager.");
        }
        final ViewPager pager = (ViewPager) parent;
        final PagerAdapter adapter = pager.getAdapter();

        setInternalPageListener(pager,mPageListener);
        pager.addOnAdapterChangeListener(mPageListener);
        // mPager is assigned before updateAdapter so that its reset-and-relayout branch runs.
        mPager = pager;
        // Passing the previously watched adapter as the old one lets a re-attach unregister it
        // before registering the current adapter, so the observer is not added twice.
        updateAdapter(mWatchingAdapter != null ? mWatchingAdapter.get() : null, adapter);

    }

    /**
     * Calls ViewPager's non-public setInternalPageChangeListener through reflection; passing null
     * removes the listener.
     */
    private void setInternalPageListener(ViewPager pager,ViewPager.OnPageChangeListener listener){
        try {
            Method m = ViewPager.class.getDeclaredMethod("setInternalPageChangeListener", ViewPager.OnPageChangeListener.class);
            m.setAccessible(true);
            m.invoke(pager,listener);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    int getMinHeight() {
        final Drawable bg = getBackground();
        return bg != null ? bg.getIntrinsicHeight() : 0;
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final boolean wrapContent =
                MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY;
        // The dot layout depends on a known width, so only EXACTLY width specs are accepted.
        if (wrapContent) {
            throw new IllegalStateException("Must measure with an exact width");
        }


        final int vPadding = getPaddingTop() + getPaddingBottom();
        final int childHeightSpec = getChildMeasureSpec(
                heightMeasureSpec, vPadding, ViewGroup.LayoutParams.WRAP_CONTENT);


        final int hPadding = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.2f);
        final int childWidthSpec = getChildMeasureSpec(
                widthMeasureSpec, hPadding, ViewGroup.LayoutParams.WRAP_CONTENT);


        final boolean heightSpecified =
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
        // Without an exact height, the background's intrinsic height is used, or 0 when there is
        // no background.
        final int heightSize = heightSpecified ? MeasureSpec.getSize(heightMeasureSpec)
                : getMinHeight();

        int measuredHeight = heightSize;
        if (mDefaultCircleRadius < 0 ) {
            mDefaultCircleRadius =  measuredHeight  / 2 ;
        }

        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mPager != null) {
            // Positions are recomputed here because calculateDotPosition does nothing while the
            // width is still 0.
            calculateDotPosition();
            // -1 marks an unknown offset and is treated as 0.
            final float positionOffset = mLastKnownPositionOffset >= 0 ? mLastKnownPositionOffset : 0;
            updateTextPositions(mLastKnownCurrentPage, positionOffset, true);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPager != null) {
            // Unregisters from the pager's current adapter and resets the stored page before the
            // pager reference is dropped.
            updateAdapter(mPager.getAdapter(), null);
            setInternalPageListener(mPager,null);
            mPager.removeOnAdapterChangeListener(mPageListener);
            mPager = null;
        }
    }


    ViewPager mPager;

    private final PageListener mPageListener = new PageListener();
    private int mLastKnownCurrentPage = -1;
    /**
     * -1 until the first page callback or forced update.
     */
    float mLastKnownPositionOffset = -1;
    private WeakReference<PagerAdapter> mWatchingAdapter;



    private class PageListener extends DataSetObserver implements ViewPager.OnPageChangeListener,
            ViewPager.OnAdapterChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Rounds to the nearer page: position 2 with offset 0.7 treats page 3 as current.
            int currentPage = position;
            if (positionOffset > 0.5f) {
                currentPage++;
            }
            updateTextPositions(currentPage, positionOffset, false);
        }

        @Override
        public void onPageSelected(int position) {
            // Only acts while the pager is settling; the current item is then forced through with
            // offset 0 so the strip redraws.
            if (mScrollState == ViewPager.SCROLL_STATE_SETTLING) {
                updateTextPositions(mPager.getCurrentItem(),0,true);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }

        @Override
        public void onAdapterChanged(ViewPager viewPager,
                                     PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            updateAdapter(oldAdapter, newAdapter);
        }

        @Override
        public void onChanged() {
            // Re-reads the page count after a data-set change, re-lays out the dots and forces a
            // refresh for the pager's current item.
            final PagerAdapter adapter = mPager.getAdapter();
            if (adapter != null) {
                pageSize = adapter.getCount();
                calculateDotPosition();
            }
            final float offset = mLastKnownPositionOffset >= 0 ? mLastKnownPositionOffset : 0;
            updateTextPositions(mPager.getCurrentItem(), offset, true);
        }
    }


    /**
     * Moves the data-set observer from the old adapter to the new one, holding the new one only
     * weakly.
     */
    void updateAdapter(PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        if (oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(mPageListener);
            mWatchingAdapter = null;
        }
        if (newAdapter != null) {
            newAdapter.registerDataSetObserver(mPageListener);
            mWatchingAdapter = new WeakReference<>(newAdapter);
            // The page count is read at this point. onChanged later refreshes it when the adapter
            // reports a data-set change.
            pageSize = newAdapter.getCount();
            calculateDotPosition();
        }
        if (mPager != null) {
            // Resets the stored page and offset so the next layout pass starts from scratch.
            mLastKnownCurrentPage = -1;
            mLastKnownPositionOffset = -1;
            requestLayout();
        }
    }

    void calculateDotPosition(){
        if(pageSize > 0){
            int w = getWidth();
            int h = getHeight();
            // Width is 0 before the first layout; onLayout calls this again once it is known.
            if(w > 0){
                int circleSize = mDefaultCircleRadius*2;
                int paddingHorizontal = getPaddingLeft() + getPaddingRight();
                int hgrav = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                int vgrav = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                int circleTotalWith = circleSize*pageSize;
                // With radius 5, ratio 1 and 3 pages, dots take 30 px and gaps 20 px; with width
                // 200 and no padding, extraSpace is 150.
                int circleTotalMarginWith = (int)(circleSize * mDefaultMarginRatio *(pageSize -1));
                int extraSpace = w - paddingHorizontal - circleTotalWith - circleTotalMarginWith;
                // On overflow, gaps are first dropped and the method re-runs; if the dots still
                // overflow with no gaps, the radius becomes (w - padding) / pageSize / 2, e.g.
                // width 100 with 12 pages gives radius 4, and it re-runs again.
                if(extraSpace < 0){
                    if(mDefaultMarginRatio <= 0){
                        //空间不足，缩小半径使所有圆点放得下
                        mDefaultMarginRatio = 0;
                        mDefaultCircleRadius = (w - paddingHorizontal) / pageSize / 2;
                        calculateDotPosition();
                    }else {
                        mDefaultMarginRatio = 0;
                        calculateDotPosition();
                    }
                }else {


                    // Gravity.CENTER masks to CENTER_HORIZONTAL and takes the default branch,
                    // centring the row: in the example above, left becomes 0 + 150 / 2 = 75.
                    switch (hgrav){
                        case Gravity.LEFT:
                            mStripPaddingLeft = getPaddingLeft();
                            mStripPaddingRight = getPaddingRight();
                            break;
                        case Gravity.RIGHT:
                            mStripPaddingRight = getPaddingRight();
                            // Right-aligns the row: in the example above, left is 200 - 30 - 20 -
                            // 0 = 150.
                            mStripPaddingLeft = w - circleTotalWith - circleTotalMarginWith - getPaddingRight();
                            break;
                        default:
                            mStripPaddingLeft = getPaddingLeft() + (extraSpace/2);
                            mStripPaddingRight = getPaddingRight();
                    }



                    switch (vgrav){
                        case Gravity.TOP:
                            // TOP puts the centre one radius below the view's top edge, without
                            // top padding.
                            mStripCenterY = mDefaultCircleRadius;
                            break;
                        case Gravity.BOTTOM:
                            mStripCenterY =  h - getPaddingBottom() - mDefaultCircleRadius;
                            break;
                        default:
                            mStripCenterY = getHeight()/2;
                            break;
                    }

                    // Gap in pixels used by onDraw, e.g. diameter 10 times ratio 1 gives 10.
                    circleMargin = (int)(circleSize * mDefaultMarginRatio);
                }
            }

        }
    }



    /**
     * Stores the current page and offset that onDraw reads; force bypasses the duplicate check.
     */
    void updateTextPositions(int position, float positionOffset, boolean force) {

        // Repeated callbacks with the same page and offset are ignored unless forced.
        if (position == mLastKnownCurrentPage &&
                !force && positionOffset == mLastKnownPositionOffset) {
            return;
        }

        mLastKnownCurrentPage = position;
        mLastKnownPositionOffset = positionOffset;


        // Redraws only when the offset is exactly 0, so a stored page shows once a scroll settles
        // or a forced update passes 0; postInvalidate can be called from any thread.
        if(mLastKnownPositionOffset == 0){
            postInvalidate();
        }



    }


}
