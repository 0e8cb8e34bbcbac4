/*
 * Holds the panels shown below the chat input, stacked in one FrameLayout and all hidden at first:
 * audio recording, a paged set of local plugins, a smiley view and a quick reply view. Only the
 * two-argument constructor builds these panels. initData then fills the plugin pager with five
 * fixed entries and makes this view their click listener. A plugin tap reads the plugin stored in
 * the clicked view's tag and passes its id to the registered DDChatLocalPluginClickListener. The
 * IContext getters return this view as the click, check-change and long-click listener.
 */
package jd.dd.waiter.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.adapter.DDLocalPluginsPageAdapter;
import jd.dd.waiter.ui.chatUtils.DDVHOLocalPlugin;
import jd.dd.waiter.ui.ddbase.IContext;

public class ChattingBottomExtView extends FrameLayout implements IContext, View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnLongClickListener {

    private Context mContext;
    private LayoutInflater inflater;//inflate from xml
    private View fileExtensionPanalView;//attach files
    private View audioRecordPanalview;//audio record
    private View quickReplyView;
    private View addIconView;
    private View smileyView;
    private ViewPager mPager;
    private DDLocalPluginsPageAdapter mPluginsAdapter;

    /**
     * Receives plugin ids 1 to 5 from onClick; while it is null, plugin taps are ignored.
     */
    private DDChatLocalPluginClickListener mPluginClickLisntener;

    public void setChatLocalPluginClickListener(DDChatLocalPluginClickListener v) {
        this.mPluginClickLisntener = v;
    }

    public ChattingBottomExtView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The constructor used for XML inflation, and the only one that calls initView.
     */
    public ChattingBottomExtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);

        //audio record panel
        audioRecordPanalview = inflater.inflate(R.layout.chatting_bottom_ext_audio_record, null);
        // Each panel starts GONE, so nothing shows below the input until one is made visible.
        audioRecordPanalview.setVisibility(GONE);
        addView(audioRecordPanalview);

        //plugins panel
        fileExtensionPanalView = inflater.inflate(R.layout.chatting_bottom_ext_plugins, null);
        fileExtensionPanalView.setVisibility(GONE);
        // The pager stays empty until initData sets its adapter.
        mPager = (ViewPager) fileExtensionPanalView.findViewById(R.id.viewpager);
        addView(fileExtensionPanalView);
        //emoji panel
        smileyView = new SmilyView(mContext);
        smileyView.setVisibility(GONE);
        addView(smileyView);
        //quick reply panel
        quickReplyView = new QuickReplayView(mContext);
        quickReplyView
                .setVisibility(GONE);
        addView(quickReplyView);
    }

    /**
     * Must run after initView, because mPager is set only there. It builds ids 1 image, 2 camera,
     * 3 invite, 4 transfer and 5 telephone, matching the icon names. Calling it again replaces the
     * adapter with a fresh list.
     */
    public void initData() {
        List<DDVHOLocalPlugin> pluginList = new ArrayList<DDVHOLocalPlugin>();
        DDVHOLocalPlugin plugin = new DDVHOLocalPlugin();
        plugin.title = App.string(R.string.chat_plugins_pic);
        plugin.iconRes = R.drawable.icon_chatting_ext_image;
        plugin.id = 1;
        pluginList.add(plugin);

        plugin = new DDVHOLocalPlugin();
        plugin.title = App.string(R.string.chat_plugins_camera);
        plugin.iconRes = R.drawable.icon_chatting_ext_camera;
        plugin.id = 2;
        pluginList.add(plugin);

        plugin = new DDVHOLocalPlugin();
        plugin.title = App.string(R.string.chat_plugins_invite);
        plugin.iconRes = R.drawable.icon_chatting_ext_invite;
        plugin.id = 3;
        pluginList.add(plugin);

        plugin = new DDVHOLocalPlugin();
        plugin.title = App.string(R.string.chat_plugins_transfer);
        plugin.iconRes = R.drawable.icon_chatting_ext_transfer;
        plugin.id = 4;
        pluginList.add(plugin);

        plugin = new DDVHOLocalPlugin();
        // This title is a literal string; the other titles come from string resources.
        plugin.title = "\u549a\u549a\u7535\u8bdd";
        plugin.iconRes = R.drawable.icon_chatting_ext_tel;
        plugin.id = 5;
        pluginList.add(plugin);
        mPluginsAdapter = new DDLocalPluginsPageAdapter(getContext(), pluginList);
        // Clicks on each plugin view come back to onClick in this class.
        mPluginsAdapter.setPluginViewClickListener(this);
        mPager.setAdapter(mPluginsAdapter);

    }

    public ChattingBottomExtView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Chat partner id stored by setUid; it is package-private.
     */
    String currentChattingUID;

    public void setUid(String mUid) {
        currentChattingUID = mUid;
    }

    public void cancelTasker() {
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        return this;
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getOnCheckChangedListener() {
        return this;
    }

    @Override
    public View.OnLongClickListener getOnLongClickListener() {
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            // Plugin views carry their DDVHOLocalPlugin under R.id.tag; clicks on views without
            // one do nothing.
            Object tag = v.getTag(R.id.tag);
            if (tag instanceof DDVHOLocalPlugin) {
                DDVHOLocalPlugin p = (DDVHOLocalPlugin) tag;
                int clickedId = p.id;
                if (mPluginClickLisntener != null) {
                    mPluginClickLisntener.onLocalPluginClicked(clickedId);
                }
            }
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
    }

    /**
     * Returning false leaves the long press unconsumed, so default handling goes on.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * Callback for plugin taps, receiving the id assigned in initData.
     */
    public interface DDChatLocalPluginClickListener {
        public void onLocalPluginClicked(int clickedId);
    }

}
