/*
 * A floating button the user drags around the screen. A tap opens a popup list of plugins loaded
 * from the database for the logged-in user, and picking one forwards it to a click listener. The
 * position lives in mRect: onLayout records the laid-out bounds, touch moves shift them, and
 * layout() substitutes them once dragging is enabled and a move has happened. On release, a drag
 * snaps to the nearer left or right screen edge, while a tap opens the popup above or below the
 * button, whichever side has more room. A local notification resets the position.
 */
package jd.dd.waiter.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbPlugin;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.OnPluginClickListener;
import jd.dd.waiter.ui.adapter.VHAdapter;
import jd.dd.waiter.ui.base.BaseHelpInterface;
import jd.dd.waiter.ui.base.BaseHelper;
import jd.dd.waiter.ui.temp.OverflowPopWindow;

/**
 * 可拖动的view
 *
 */
public class DragView extends ImageView implements AdapterView.OnItemClickListener, BaseHelpInterface {
    private Context mContext;
    private int mLastX;
    private int mLastY;
    private int mDeltaX;
    private int mDeltaY;
    private int mScrrenWith;
    private int mScrrenHight;
    private Rect mRect;
    private OverflowPopWindow mOverflowPopWindow;
    private PluginsAdapter mAdapter;
    private ListView mListView;
    /**
     * While false, moves still shift mRect, but requestLayout is not called and layout() keeps the
     * parent's bounds.
     */
    private boolean mDragEnable = false;
    private View.OnClickListener mListener;
    private BaseHelper mBaseHelper;
    private float mAlphaNor = 0.7f;
    private float mAlphaPress = 1f;
    private int mStartX;
    private int mStartY;
    /**
     * Set by the first move; a chat_ui_change notification clears it so the parent's bounds apply
     * again.
     */
    private boolean mShouldReLayout = false;

    public DragView(Context context) {
        super(context);
        init();
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mContext = getContext();
        // The context must be an Activity; the helper, the adapter and the popup all cast it.
        mBaseHelper = new BaseHelper((Activity) mContext, this);
        mRect = new Rect();

        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);
        // Full display size in pixels; used as the drag limits, for edge snapping and to measure
        // the room below the button.
        mScrrenWith = metric.widthPixels;
        mScrrenHight = metric.heightPixels;
        mListener = new OnPluginClickListener(mContext);
        setAlpha(mAlphaNor);
        initPopWindow();
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // Once dragged, the parent's proposed bounds are replaced by mRect, so the dragged
        // position survives later layout passes.
        if (mDragEnable && mShouldReLayout) {
            l = mRect.left;
            t = mRect.top;
            r = mRect.right;
            b = mRect.bottom;
        }
        super.layout(l, t, r, b);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Records the bounds actually applied, keeping mRect in the parent's coordinates as of the
        // last pass.
        mRect.set(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are screen-relative, so deltas stay correct even though the view moves
        // under the finger.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(mAlphaPress);
                mLastX = x;
                mLastY = y;
                mStartX = x;
                mStartY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Keeps the parent from intercepting the rest of the gesture once the finger
                // moves.
                getParent().requestDisallowInterceptTouchEvent(true);
                mShouldReLayout = true;
                mDeltaX = x - mLastX;
                mDeltaY = y - mLastY;
                // A step applies only if the whole rect stays strictly inside the screen, with
                // 120px kept free at the bottom. Otherwise the step is dropped, and because
                // mLastX/mLastY still advance below, that motion is lost rather than saved up.
                if (mRect.left + mDeltaX > 0 && mRect.right + mDeltaX < mScrrenWith && mRect.top + mDeltaY > 0 && mRect.bottom + mDeltaY < mScrrenHight - 120) {
                    mRect.left += mDeltaX;
                    mRect.top += mDeltaY;
                    mRect.right += mDeltaX;
                    mRect.bottom += mDeltaY;
                    if (mDragEnable) {
                        requestLayout();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                setAlpha(mAlphaNor);
                // A tap means total movement from ACTION_DOWN stays under touch slop on both axes;
                // it passes the space above the button (its screen y) and the space below (screen
                // height minus its bottom's screen y).
                if (Math.abs(x - mStartX) < ViewConfiguration.get(mContext).getScaledTouchSlop() && Math.abs(y - mStartY) < ViewConfiguration.get(mContext).getScaledTouchSlop()) {
                    int[] location = new int[2];
                    this.getLocationOnScreen(location);
                    onClick(Math.abs(location[1]), mScrrenHight - Math.abs((location[1] + mRect.bottom - mRect.top)));
                } else if (mRect.left > 0 && mRect.left < mScrrenWith / 2) {
                    if (mDragEnable) {
                        mRect.right -= mRect.left;
                        mRect.left = 0;
                        requestLayout();
                    }
                } else if (mRect.left >= mScrrenWith / 2) {
                    if (mDragEnable) {
                        mRect.left += (mScrrenWith - mRect.right);
                        mRect.right = mScrrenWith;
                        requestLayout();
                    }
                }
                break;
        }
        // Updated for every action so the next ACTION_MOVE measures its delta from this event.
        mLastX = x;
        mLastY = y;
        // Consuming every event keeps the remaining events of the gesture coming to this view.
        return true;
    }

    /**
     * 初始化弹出框
     */
    public void initPopWindow() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_plugins_window, null, false);
        mListView = (ListView) view.findViewById(R.id.layout_plugins_window_list);
        mListView.setOnItemClickListener(this);

        // 获取数据
        List<TbPlugin> list = null;
        String loginId = App.getPin();
        // Without a login id no query is made; a null result becomes an empty list, so the popup
        // shows no rows.
        if (!TextUtils.isEmpty(loginId)) {
            list = DbHelper.queryLoadedPluginsByPosition(loginId, 2);
        }
        if (null == list) {
            list = new ArrayList<TbPlugin>();
        }

        // 设置数据
        mAdapter = new PluginsAdapter((Activity) mContext);
        mAdapter.setItems(new ArrayList<>(list));
        mListView.setAdapter(mAdapter);

        mOverflowPopWindow = new OverflowPopWindow((Activity) mContext, view, R.style.Scorpio_Animation_Bottom);
    }

    /**
     * The popup opens on the roomier side. Above, it is anchored by BOTTOM with a y offset from
     * the screen bottom, so its bottom sits 10px over the button. Below, it is anchored by TOP
     * 10px under the button's bottom. If the list's natural height exceeds the room minus 10, the
     * list is set to half of the room.
     */
    public void onClick(int topDis, int downDis) {
        int distance = 10;
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        if (topDis > downDis) {
            int leftTopHight = Math.abs(location[1]);
            if (getListViewHight() > leftTopHight - distance) {
                setListViewHight(leftTopHight / 2);
            }
            mOverflowPopWindow.showAtLocation(this, Gravity.BOTTOM | Gravity.LEFT, Math.abs(location[0]), mScrrenHight - Math.abs(location[1]) + distance);
        } else {
            int leftBotoomHight = mScrrenHight - Math.abs((location[1] + mRect.bottom - mRect.top));
            if (getListViewHight() > leftBotoomHight - distance) {
                setListViewHight(leftBotoomHight / 2);
            }
            mOverflowPopWindow.showAtLocation(this, Gravity.TOP | Gravity.LEFT, Math.abs(location[0]), Math.abs(location[1]) + mRect.bottom - mRect.top + distance);
        }
    }

    public void setOnPluginClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TbPlugin plugin = (TbPlugin) mAdapter.items().get(position);
        // The plugin is attached under R.id.pluginData so the listener, an OnPluginClickListener
        // unless replaced, can read it from the clicked view; the popup closes afterwards.
        view.setTag(R.id.pluginData, plugin);
        if (mListener != null) {
            mListener.onClick(view);
        }
        if (mOverflowPopWindow != null) {
            mOverflowPopWindow.dismiss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the helper created in init when the view leaves the window.
        mBaseHelper.destroy();
    }

    @Override
    public void onRequestDialogCancel() {

    }

    @Override
    public void onLocalLightweightNotify(Intent intent) {
        String id = intent.getStringExtra("key");
        // Clearing mShouldReLayout lets layout() accept the parent's bounds again; the zeroed
        // mRect is then overwritten by the next onLayout.
        if (id.equals("chat_ui_change")) {
            mShouldReLayout = false;
            mRect.set(0, 0, 0, 0);
            requestLayout();
        }

    }

    @Override
    public void onServiceReceivedPacket(BaseMessage message) {

    }

    @Override
    public void onServiceSentPacket(BaseMessage message) {

    }

    @Override
    public void onServiceCommand(int command, Object param, Object param1) {

    }

    /**
     * Inflates and measures every row with a 0 spec, which is UNSPECIFIED, and sums their natural
     * heights; divider heights are not included.
     */
    private int getListViewHight() {
        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View listItem = mAdapter.getView(i, null, mListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        return totalHeight;
    }

    private void setListViewHight(int hight) {
        android.view.ViewGroup.LayoutParams params = mListView.getLayoutParams();
        // Adds the dividers on top of the requested height: for example, hight 200 with 4 rows and
        // a 2px divider gives 206.
        params.height = hight + (mListView.getDividerHeight() * (mListView.getCount() - 1));
        mListView.setLayoutParams(params);
    }

    /**
     * 插件列表的适配类
     *
     */
    private static class PluginsAdapter extends VHAdapter {

        public PluginsAdapter(Activity context) {
            super(context);
        }

        @Override
        protected VH createViewHolder(int position) {
            return new Holder();
        }

        @Override
        protected View createItemView(int position, ViewGroup parent) {
            return LayoutInflater.from(mContext).inflate(R.layout.layout_plugins_window_item, parent, false);
        }

        protected class Holder extends VH {

            public TextView mPluginTv;

            @Override
            public void setupViewItem(View view, int position) {
                mPluginTv = (TextView) view.findViewById(R.id.layout_plugins_window_text);
            }

            @Override
            public void fillViewItem(Object item, int position) {
                // Reads the row through getItem(position) rather than the item argument, and shows
                // the plugin's name.
                TbPlugin plugin = (TbPlugin) getItem(position);
                mPluginTv.setText(plugin.name);
            }
        }
    }
}
