/*
 * Drives an order screen's single ListView, which shows either the order's goods or its logistics
 * tracking records, plus a header whose three buttons switch a goods pick mode on and off.
 * geteControllerAtView finds the views and calls initViewStaus. After that, onReceivedGoods and
 * onReceivedTracks fill the two adapters and call toggleAdapter, which attaches the current tab's
 * adapter and sizes the list to fit every row. togglePickStatus keeps the pick-mode flag, the
 * header buttons, the goods adapter and the listener in step. Scroll callbacks pin the header to
 * the top of the visible area once the page scrolls past it.
 */
package jd.dd.waiter.ui.controller;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.http.entities.IepOrderTrack;
import jd.cdyjy.jimcore.http.entities.IepProduct;
import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.adapter.GoodsDetailInOrderAdapter;
import jd.dd.waiter.ui.adapter.GoodsTrackInOrderAdapter;
import jd.dd.waiter.ui.widget.ObservableScrollView;
import jd.dd.waiter.ui.widget.ObservableScrollViewCallbacks;
import jd.dd.waiter.ui.widget.ScrollState;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.DDVHOFactory;
import jd.dd.waiter.util.DialogUtil;
import jd.dd.waiter.util.UI;
import jd.dd.waiter.util.ViewUtils;

public class OrderPickController
        implements
            View.OnClickListener,
            AdapterView.OnItemClickListener ,
            ObservableScrollViewCallbacks,
            AdapterView.OnItemLongClickListener
{

    /**
     * 选择Tab
     */
    private boolean mTabLeftSelected = true;

    /**
     * 是否进入拾取模式
     */
    private boolean isPickMode;              // 是否为标记拣货模式

    /**
     * 商品列表
     */
    private GoodsDetailInOrderAdapter mGoodsAdatper;
    /**
     * The one ListView both adapters take turns on. mTabLeftSelected records which adapter is
     * attached, and item positions mean different things depending on it.
     */
    private ListView mListViewGoods;        // 包含head的列表



    /**
     * 物流跟踪
     */
    private GoodsTrackInOrderAdapter mTrackAadapter;

    /**
     * Stays null when the factory gets no listener. Each callback checks both the reference and
     * its referent, so a listener that has been collected is skipped silently.
     */
    private WeakReference<IOrderPickListener> mListenerRef;

    private ObservableScrollView mScrollView;

    /**
     * The header's position in scroll-view coordinates. It is measured once, on the first scroll
     * event, and cached after that, so later layout changes to the header's position are not
     * picked up.
     */
    private Rect mHeaderRectInScrollView;

    private View mHeader;

    /**
     * 跟踪头部 +单拾取头部(唯1)
     */
    private View btLeft;
    private View btBottom;
    private View btRight;


    /**
     * mListViewGoods has to be assigned before initViewStaus, because that method attaches the
     * adapter and click listeners to it.
     */
    public static OrderPickController geteControllerAtView(Activity activity , IOrderPickListener l) {
        OrderPickController controller = new OrderPickController();
        controller.mListViewGoods = UI.findViewById(activity, R.id.list);

        if(l != null) {
            controller.mListenerRef = new WeakReference<>(l);
        }
        controller.initViewStaus(activity);

        return controller;
    }

    public void initViewStaus(Activity activity) {
        isPickMode = false;

        mScrollView = UI.findViewById(activity, R.id.scrollview);
        mScrollView.addScrollViewCallbacks(this);

        mHeader = UI.findViewById(activity, R.id.header);

        // The header starts hidden. It appears only when toggleAdapter(true) runs after data
        // arrives.
        ViewUtils.setViewVisible(mHeader , false);
        btLeft = UI.findViewById(mHeader, R.id.bt_left);
        btBottom = UI.findViewById(mHeader, R.id.bt_bottom);
        btRight = UI.findViewById(mHeader, R.id.bt_right);

        btLeft.setOnClickListener(this);
        btRight.setOnClickListener(this);
        btBottom.setOnClickListener(this);

        mGoodsAdatper = new GoodsDetailInOrderAdapter(activity);
        mListViewGoods.setAdapter(mGoodsAdatper);
        mListViewGoods.setOnItemClickListener(this);
        mListViewGoods.setOnItemLongClickListener(this);

        // The track adapter is created here but is attached only when toggleAdapter(false) selects
        // the tracking tab.
        mTrackAadapter = new GoodsTrackInOrderAdapter(activity);

        // Applies the starting non-pick state: the bottom button is visible, the left and right
        // buttons are hidden, and the listener hears onEnterPickMode(false).
        togglePickStatus(isPickMode);
    }

    public void showContent(boolean isShow) {
        ViewUtils.setViewVisible(mListViewGoods, isShow);
    }

    public void onReceivedGoods(List<?> productList) {
        // A null or empty list is ignored, so the previously shown goods stay in place.
        if(!CollectionUtils.isListEmpty(productList)) {
            // The order's goods, in the form the goods adapter shows.
            ArrayList<Object> list = new ArrayList<>();
            for (Object product : productList) {
                list.add(DDVHOFactory.getGoodsFromVHO(product));
            }

            mListViewGoods.setFocusableInTouchMode(false);
            mListViewGoods.setFocusable(false);

            mGoodsAdatper.setItems(list);

            // Re-applies the current tab so the list height is recomputed for the new item count.
            toggleAdapter(mTabLeftSelected);
        }
    }


    public void onReceivedTracks(List<IepOrderTrack> tracks){
        if(!CollectionUtils.isListEmpty(tracks)) {
            // Tracks are stored as they are, without conversion. onItemLongClick relies on this
            // when it casts items back to IepOrderTrack.
            ArrayList<Object> list = new ArrayList<>(tracks);
            mTrackAadapter.setItems(list);

            toggleAdapter(mTabLeftSelected);
        }
    }

    @Override
    public void onClick(View v) {
        // The bottom button enters pick mode and the left button leaves it. The right button only
        // reports onFinishPick and leaves the mode as it is.
        switch (v.getId()) {
            case R.id.bt_bottom:
                togglePickStatus(true);
                break;
            case R.id.bt_left:
                togglePickStatus(false);
                break;
            case R.id.bt_right:
                if(mListenerRef != null && mListenerRef.get() != null) {
                    mListenerRef.get().onFinishPick();
                }
                break;
            default:
                break;
        }
    }

    private void togglePickStatus(boolean isPickMode) {
        // The parameter shadows the field, so the field is assigned explicitly before the views
        // and adapter read the new mode.
        this.isPickMode = isPickMode;
        ViewUtils.setViewVisible(btBottom, !isPickMode);
        ViewUtils.setViewVisible(btLeft, isPickMode);
        ViewUtils.setViewVisible(btRight, isPickMode);

        if(mListenerRef != null && mListenerRef.get() != null) {
            mListenerRef.get().onEnterPickMode(isPickMode);
        }

        mGoodsAdatper.togglePickMode(isPickMode);
    }

    /**
     * 切换ListViewAdapter ， 两个列表之间切换，调整ListView高度，Header可见性。
     */
    public void toggleAdapter(boolean isLeft) {
        // The list height is the row count times a fixed row height, so the list never scrolls by
        // itself inside the scroll view. For example, 3 goods at a row height of 80px give 240px.
        // Only the goods tab gets a top margin, which leaves room for the header shown on that
        // tab; the tracking tab keeps top at 0 and hides the header.
        int height = 0;
        int top = 0;
        if (isLeft) {
            height = mGoodsAdatper.getCount() * App.px(R.dimen.height_goods_in_order);
            mListViewGoods.setAdapter(mGoodsAdatper);
            top = App.px(R.dimen.height_title_goods_in_order);
        } else {
            height = mTrackAadapter.getCount() * App.px(R.dimen.height_track_in_order);
            mListViewGoods.setAdapter(mTrackAadapter);
        }

        // True means the goods tab is showing, false means the tracking tab. The click and
        // long-click handlers read this flag to choose which adapter's items a position refers to.
        mTabLeftSelected = isLeft;

        // The cast assumes the ListView's parent supplies margin layout params.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mListViewGoods.getLayoutParams();
        params.height = height;
        params.topMargin = top;
        ViewUtils.setViewVisible(mHeader, isLeft);
        mListViewGoods.setLayoutParams(params);
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (mHeader != null)
        {
            if(mHeaderRectInScrollView == null) {
                mHeaderRectInScrollView = new Rect();
                mScrollView.offsetDescendantRectToMyCoords(mHeader, mHeaderRectInScrollView);
            }

            // Moves the header down by the amount scrolled past its original top, so it sticks to
            // the top of the view. For example, with the header top at 200 and scrollY at 350 the
            // offset is 150; at scrollY 100 the value would be -100 and is clamped to 0, leaving
            // the header in place.
            int offset = scrollY - mHeaderRectInScrollView.top ;
            if(offset < 0){
                offset = 0;
            }
            ViewCompat.setTranslationY(mHeader, offset);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if(parent instanceof ListView) {
            // 跟踪列表长按逻辑
            if(!mTabLeftSelected) {
                ListView listView = (ListView) parent;
                // Positions count any header views, so those are subtracted. For example, with one
                // header view, position 3 is adapter item 2.
                int pos = position - listView.getHeaderViewsCount();
                IepOrderTrack track = (IepOrderTrack) mTrackAadapter.getItem(pos);

                if(track != null)
                {
                    String content = track.time + " " + track.content;
                    DialogUtil.showCopyDialog(parent.getContext(), App.string(R.string.tab_order_trace), content, null);
                }
            }
        }

        // Always returns true, which consumes every long press on either tab so no item click
        // follows it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(parent instanceof ListView) {
            // 商品列表点击逻辑
            if(mTabLeftSelected) {
                ListView listView = (ListView) parent;
                int pos = position - listView.getHeaderViewsCount();
                mGoodsAdatper.toggleItemPicked(pos);
            }
        }
    }

    public String getPickGoodsContent(){
        return mGoodsAdatper.getPickContent();
    }
}
