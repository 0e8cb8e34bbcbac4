/*
 * Routes a click on a plugin view by the plugin's category. Local plugins are matched by key in
 * onProcessLocalPlugin, and keys it does not know fall through to onProcessUnknownLocalPlugin,
 * which subclasses override. The web categories open UIHelper's web screen with the plugin name
 * and URL. The setters hold the chat data for subclasses, and mContext can come from the
 * constructor, from setContext, or from the clicked view.
 */
package jd.dd.waiter.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jd.cdyjy.jimcore.db.dbtable.TbPlugin;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.goods.ActivityRecommend2;
import jd.dd.waiter.ui.ordermanage.DDOrdermanageActivity;
import jd.dd.waiter.ui.popdata.DDShopTokenManager;

/**
 * Opens the plugin held in a view's R.id.pluginData tag: a local plugin by its key (kept in
 * startArgs), an H5, link or web plugin in the web page screen. In a chat it also carries the
 * customer, order and product the plugin works on.
 */
public class OnPluginClickListener implements View.OnClickListener {

    private Context mContext;
    private boolean mInChatting;
    private String mCustomerPin;
    private String mCustomerApp;
    private String mOrderId;
    private String mSKUId;

    public OnPluginClickListener(Context context) {
        this(context, false);
    }

    /**
     * In the shown code inChatting only changes the recommend-product branch.
     */
    public OnPluginClickListener(Context context, boolean inChatting) {
        mContext = context;
        mInChatting = inChatting;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.pluginData);
        // With no context given, the first clicked view's context is taken and kept for later
        // clicks.
        if (mContext == null) {
            mContext = v.getContext();
        }
        // Views without a TbPlugin tag are ignored.
        if (!(tag instanceof TbPlugin) || mContext == null) {
            return;
        }
        TbPlugin plugin = (TbPlugin) tag;
        switch (plugin.categoryId) {
            case TbPlugin.CATEGORY_LOCAL_PLUGIN:
                onProcessLocalPlugin(plugin.startArgs);
                break;
            case TbPlugin.CATEGORY_H5_PLUGIN:
            case TbPlugin.CATEGORY_LINK_PLUGIN:
            case TbPlugin.CATEGORY_WEB_PLUGIN:
                // A plugin with no URL does nothing on click.
                if (!TextUtils.isEmpty(plugin.requestUrl)) {
                    UIHelper.openWebViewActivity(mContext, plugin.name, plugin.requestUrl);
                }
                break;
            // Other categories are ignored.
            default:
                break;
        }
    }

    /**
     * Local plugins the launcher itself knows; any other key goes to onProcessUnknownLocalPlugin.
     */
    protected void onProcessLocalPlugin(String pluginType) {
        if (TbPlugin.LOCAL_PLUGIN_ORDER_MANAGE.equals(pluginType)) {
            mContext.startActivity(DDOrdermanageActivity.getIntent(mContext));
        } else if (TbPlugin.LOCAL_PLUGIN_RECOMMEND_PRODUCT.equals(pluginType)) {
            // Only a chat opened from an Activity gets the picker form; everywhere else the plain
            // recommend screen opens.
            if (mInChatting && mContext instanceof Activity) {
                // the picked products come back to the chat (FragmentChatting.onActivityResult)
                UIHelper.showRecommend((Activity) mContext);
            } else {
                mContext.startActivity(ActivityRecommend2.getIntent(mContext));
            }
        } else if (TbPlugin.LOCAL_PLUGIN_CUSTOMER_MANAGE.equals(pluginType)) {
            mContext.startActivity(ActivityCustomerManage.getIntent(mContext));
        } else if (TbPlugin.LOCAL_PLUGIN_WAITER_MANAGE.equals(pluginType)) {
            mContext.startActivity(ActivityWaiterManage.getIntent(mContext));
        } else if (TbPlugin.LOCAL_PLUGIN_WAITER_OVERVIEW.equals(pluginType)) {
            mContext.startActivity(ActivityWaiterOverview.getIntent(mContext));
        } else if (TbPlugin.LOCAL_PLUGIN_SURVEY_OVERVIEW.equals(pluginType)) {
            mContext.startActivity(ActivitySurveyOverview.getIntent(mContext));
        } else if (TbPlugin.LOCAL_PLUGIN_JINGMAI.equals(pluginType)) {
            // The fallback runs only when UIHelper.openJMApp returns false.
            if (!UIHelper.openJMApp(mContext)) {
                // no JM app: the workspace opens the back office with a token (type -1)
                DDShopTokenManager.instance().dispatchTokenURL(-1, null);
            }
        } else {
            onProcessUnknownLocalPlugin(pluginType);
        }
    }

    /**
     * A local plugin whose key only the host screen knows (in a chat: customerOrder,
     * customerRemark, customerVisit).
     */
    public void onProcessUnknownLocalPlugin(String pluginType) {
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setCustomerPin(String customerPin) {
        mCustomerPin = customerPin;
    }

    public void setCustomerApp(String customerApp) {
        mCustomerApp = customerApp;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public void setSKUId(String skuId) {
        mSKUId = skuId;
    }

    public String getSKUId() {
        return mSKUId;
    }

    /**
     * The current time in the form the plugin pages take, yyyy-MM-dd HH:mm:ss.
     */
    public String getDateTime() {
        // A fixed locale keeps the digits and format the same whatever the device language; a new
        // formatter is made on each call.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
