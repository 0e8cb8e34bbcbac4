/*
 * Tile with an icon, a name and a close button that acts as a drag source inside a layout. The
 * constructor inflates its content into itself and reads the name, icon and editable flag from
 * PluginView attributes. In edit mode the close button is shown and every touch is consumed, with
 * ACTION_DOWN reported to the listener as a drag start. Clicking close notifies the listener and
 * removes the tile from its parent.
 */
package jd.dd.waiter.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import jd.dd.waiter.R;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.ImageLoader;

public class PluginView extends FrameLayout implements DragSource, View.OnClickListener {

    /**
     * True while in edit mode; onTouchEvent consumes all events in that mode.
     */
    private boolean mIsEditMode;

    private PluginView.OnPluginEventListener mListener;

    private ImageButton mClose;

    private ImageView mIcon;

    private TextView mName;

    /**
     * Decides whether PluginLayout.setEditMode may toggle this tile; the attribute default is
     * true.
     */
    private boolean mIsEditable;

    public PluginView(Context context) {
        this(context, null);
    }

    public PluginView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PluginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_plugin_view, this);

        mClose = (ImageButton) findViewById(R.id.close);
        mClose.setOnClickListener(this);

        mIcon = (ImageView) findViewById(R.id.icon);
        mName = (TextView) findViewById(R.id.name);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PluginView);
        setName(typedArray.getText(0));
        // getResourceId returns 0 when the attribute is unset, and setIcon(int) ignores that
        // value.
        setIcon(typedArray.getResourceId(1, 0));
        setEditable(typedArray.getBoolean(2, true));

        typedArray.recycle();
    }

    @Override
    public void onDropCompleted(View target, boolean success) {
    }

    public void setEditMode(boolean isEdit) {
        mIsEditMode  = isEdit;
        mClose.setVisibility(isEdit? View.VISIBLE : View.GONE);
    }

    public void setIcon(int resId) {
        if (resId > 0) {
            setIcon(getResources().getDrawable(resId));
        }
    }

    public void setIcon(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
    }

    public void setImageUrl(String url) {
        // The drawable resource passed alongside the URL depends on the
        // SellerConstant.IS_SELLER_VERSION flag.
        ImageLoader.getInstance().displayImage(mIcon, url, SellerConstant.IS_SELLER_VERSION ? R.drawable.ic_default_plugin_seller : R.drawable.ic_default_plugin);
    }

    public void setName(CharSequence name) {
        mName.setText(name);
    }

    @Override
    public void onClick(View v) {
        // Only the close button registers this listener here. The listener is told before removal,
        // while the tile still has its parent; a tile without a ViewManager parent is neither
        // reported nor removed.
        ViewParent parent = getParent();
        if (parent != null && parent instanceof ViewManager) {
            if (mListener != null) mListener.onDelete(this);
            ((ViewManager) parent).removeView(this);
        }
    }

    public boolean isEditable() {
        return mIsEditable;
    }

    public void setEditable(boolean isEditable) {
        mIsEditable = isEditable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsEditMode) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN && mListener != null) {
                mListener.onStartDrag(this);
            }
            // Returning true claims the whole gesture, so the frame's default touch handling does
            // not run in edit mode.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public ImageView getIconView() {
        return mIcon;
    }

    public void setOnPluginEventListener(OnPluginEventListener listener) {
        mListener = listener;
    }

    public static interface OnPluginEventListener {
        void onDelete(PluginView plugin);

        void onStartDrag(PluginView plugin);
    }
}
