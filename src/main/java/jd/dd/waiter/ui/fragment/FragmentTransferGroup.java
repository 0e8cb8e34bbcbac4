/*
 * Lists transfer targets in one of three modes and acts on the chosen row. When a mall is set
 * through setGroups, it shows that mall's groups under a titled navigation bar. Otherwise it hides
 * the bar and fills the list from the host ActivityTransfer: all malls when mGroupIndex is -1, or
 * the groups at that index. Tapping a group broadcasts the transfer choice and closes the flow,
 * and tapping a mall opens another group screen for that mall.
 */
package jd.dd.waiter.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.tcp.protocol.down.down_chat_get_transfer_group;
import jd.cdyjy.jimcore.tcp.protocol.down.down_get_over_shop_transfer_group;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.ui.ActivityTransfer;
import jd.dd.waiter.ui.UIHelper;
import jd.dd.waiter.ui.adapter.TransferGroupAdapter;
import jd.dd.waiter.ui.base.BaseFragment;
import jd.dd.waiter.util.CollectionUtils;

import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

/**
 * 展示可转接的组
 */
public class FragmentTransferGroup extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * In onViewCreated, -1 selects the all-malls list when no mall is set; any other value selects
     * a group index on the host.
     */
    private int mGroupIndex = -1;
    /**
     * Same list object as mall.groupInfo, assigned in setGroups.
     */
    private List<down_chat_get_transfer_group.Body> mGroups;
    private ListView mListView;
    private TransferGroupAdapter mAdapter;
    private down_get_over_shop_transfer_group.Mall mall;
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, ViewGroup root, Bundle savedInstanceState) {
        // The root view is inflated once and reused, so a recreated view keeps the list already
        // filled.
        if (mRootView == null) {
            mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_transfer_group, container, false);
        }
        return mRootView;
    }

    @Override
    public void onNavigationItemClick(NavigationBarItem item) {
        super.onNavigationItemClick(item);
        // The back item exists only when initNav added it, which happens only with a mall set.
        switch (item.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
        }
    }

    /**
     * 集团
     */
    public void setGroups(down_get_over_shop_transfer_group.Mall mall) {
        // Must be called before the view is created, since initNav and onViewCreated read mall to
        // choose the mode.
        this.mall = mall;
        mGroups = mall.groupInfo;
    }

    private void initNav() {
        NavigationBar npb = getNavigationBar();
        if (mall != null) {
            npb.getPrimaryNavigationBarItemGroup().addNavigationBarItem(npb.newNavigationBarItem(R.id.back, null, R.drawable.ic_back, 3));
            npb.setDisplayOptions(4);
            npb.setTitle(mall.venderName);
        } else {
            //隐藏头部导航条
            npb.hide();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initNav();
        // Filling runs only while mListView is null; with the cached root the adapter keeps its
        // items, so they are not added twice.
        if (mListView == null) {
            mListView = (ListView) view.findViewById(R.id.transfer_group_list);
            mAdapter = new TransferGroupAdapter(getActivity());
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);

            // Holds a mix of Body and Mall rows; onItemClick tells them apart by type.
            ArrayList<Object> list = new ArrayList<>();

            //判断从哪进，有mall集团从集团进（覆盖全部集团客户组）
            //-1全部从mall列表进，其余按组分开
            if (mall != null) {
                // A null or empty group list leaves the adapter empty.
                if (CollectionUtils.isListNotEmpty(mGroups)) {
                    list.addAll(mGroups);
                }
            } else if (mGroupIndex == -1) {
                //全部数据
                list.addAll(((ActivityTransfer) getActivity()).getMalls());
            } else {
                //分组数据
                list.addAll(((ActivityTransfer) getActivity()).getGroupInfoAtGroupIndex(mGroupIndex));
            }
            mAdapter.addList(list);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = mAdapter.items().get(position);
        if (object instanceof down_chat_get_transfer_group.Body) {
            down_chat_get_transfer_group.Body body = (down_chat_get_transfer_group.Body) mAdapter.items().get(position);
            // "0" is sent as the vender id when no mall is set.
            String venderId = "0";
            if (mall != null) {
                venderId = mall.venderId;
            }

            BCLocaLightweight.notifyTransferGroup(getActivity(), venderId, body.id, body.name, body.appId);
            // Runs after the broadcast, closing the transfer screens while keeping the main and
            // chat activities.
            AppConfig.getInst().finishActivitysExceptMainAndChat();
        } else if (object instanceof down_get_over_shop_transfer_group.Mall) {
            // This local shadows the mall field; the new screen receives the tapped mall.
            down_get_over_shop_transfer_group.Mall mall = (down_get_over_shop_transfer_group.Mall) mAdapter.items().get(position);
            UIHelper.showTransferGroupActivity(getActivity(), mall);
        }
    }
}
