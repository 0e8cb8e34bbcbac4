/*
 * Loads a cached list of data groups from a JSON file, keeps it in memory as a process-wide
 * singleton, and turns it into view objects for the recycler screens. Each group holds children,
 * and each child holds keys whose values become progress-ring slices. Every public accessor loads
 * the cache lazily on first use; loading then runs initDataFromMap, resetGroupData and fillHolder
 * in that order to fill values, sort groups by order and build the view list. Reorder and
 * visibility edits change the group list and the view list in step and then notify listeners, and
 * asyncSave writes the groups back on a background executor.
 */
package jd.dd.waiter.ui.popdata;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.ddbase.DDBaseGroupData;
import jd.dd.waiter.ui.ddbase.DDVHOCheckData;
import jd.dd.waiter.ui.popdata.entity.RespPopDataChild;
import jd.dd.waiter.ui.popdata.entity.RespPopDataChildKey;
import jd.dd.waiter.ui.popdata.entity.RespPopDataGroup;
import jd.dd.waiter.ui.popdata.entity.VHOPOPDataChildKeys;
import jd.dd.waiter.ui.popdata.widget.DDCircleViewProgressItem;
import jd.dd.waiter.ui.task.CommonExecutor;
import jd.dd.waiter.ui.temp.RandomUtils;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.DataUtils;
import jd.dd.waiter.util.JSONUtils;
import jd.dd.waiter.util.jss.StringUtils;

/**
 * 自定义 cache 管理器
 * 1. 加载 cache
 * 2. 组织管理 group，child，key 三级嵌套关系
 * 3. 持久化数据
 */
public class DDPOPDataCacheManager {

    /**
     * The single shared instance, created by instance() and cleared by release().
     */
    private static DDPOPDataCacheManager ourInstance;
    /**
     * Set once initCacheData has run; every public read checks it and triggers the load on first
     * use.
     */
    private boolean isInit = false;
    private static String CACHE_FILE_NAME = "popdata.json";

    /**
     * Both version numbers are passed to the JSON loader, and VERSION also tags the file written
     * by asyncSave.
     */
    public static int OLD_VERSION = 3;
    public static int VERSION = 4;

    /**
     * Groups sorted by their order field. Indices here match indices in mVHOs, which moveItem and
     * setItemVisible rely on.
     */
    private List<RespPopDataGroup> mGroups;
    /**
     * Groups in load order. This list holds the same group objects as mGroups, so order and
     * visible changes made through mGroups are what asyncSave writes out.
     */
    private List<RespPopDataGroup> mTotal;

    /**
     * View objects built by fillHolder, one for each entry of mGroups and in the same order.
     */
    private List<DDVHOCheckData> mVHOs;

    private List<IDDPOPDataGroupChangeListener> mListeners = new ArrayList<>();

    private DDPOPDataCacheManager() {
    }

    /**
     * Loads the group list through JSONUtils using the cache file name and both versions. It fills
     * each group from empty maps so it starts without live values, sorts the list into mGroups and
     * builds mVHOs. isInit is set even when nothing loaded, and a change notification is queued.
     */
    private void initCacheData() {
        Type listType = new TypeToken<ArrayList<RespPopDataGroup>>() {
        }.getType();
        // mGroups and mTotal both point at the loaded list until resetGroupData replaces mGroups
        // with a sorted copy.
        List<RespPopDataGroup> group = (List) JSONUtils.getObjectFromFileAndAssertsFile(CACHE_FILE_NAME, OLD_VERSION, VERSION, listType);
        mGroups = group;
        mTotal = group;

        if(CollectionUtils.isListNotEmpty(group)) {
            for(RespPopDataGroup g: group) {
                g.initDataFromMap(Collections.EMPTY_MAP, Collections.EMPTY_MAP);
            }
            resetGroupData(group);
        }
        fillHolder();
        isInit = true;
        App.runDelay(new Runnable() {
            @Override
            public void run() {
                notifyDataChanged();
            }
        }, 0);
    }

    /**
     * Registration is queued through App.runDelay instead of being done inline, and a listener
     * already in the list is not added twice.
     */
    public void addListener(final IDDPOPDataGroupChangeListener l) {
        App.runDelay(new Runnable() {
            @Override
            public void run() {
                if(mListeners != null && !mListeners.contains(l)){
                    mListeners.add(l);
                }
            }
        }, 0);
    }

    public void removeListener(final IDDPOPDataGroupChangeListener l) {
        App.runDelay(new Runnable() {
            @Override
            public void run() {
                if(mListeners.contains(l)){
                    mListeners.remove(l);
                }
            }
        }, 0);
    }

    /**
     * The notification is queued through App.runDelay, so callers return before any listener runs.
     * Listeners are then called from the last added to the first.
     */
    private void notifyDataChanged() {
        App.runDelay(new Runnable() {
            @Override
            public void run() {
                int size = mListeners.size();
                for(int i = size - 1; i >= 0; i--) {
                    mListeners.get(i).onDataChanged();
                }
            }
        }, 0);
    }

    /**
     * Creates the instance under the class lock with a second null check. The instance loads no
     * data until an accessor is first called.
     */
    public static DDPOPDataCacheManager instance() {
        if(ourInstance == null) {
            synchronized (DDPOPDataCacheManager.class) {
                if(ourInstance == null) {
                    ourInstance =  new DDPOPDataCacheManager();
                }
            }
        }
        return ourInstance;
    }

    /**
     * Sorts a copy of raw by ascending order and makes that copy mGroups; raw itself keeps its
     * order. A null or empty list leaves mGroups as it was. Example: orders 2, 0, 1 put the group
     * with order 0 first.
     */
    public void resetGroupData(List<RespPopDataGroup> raw) {
        synchronized (ourInstance) {
            if(CollectionUtils.isListNotEmpty(raw)) {
                List<RespPopDataGroup> copy = new ArrayList<>();
                copy.addAll(raw);
                Collections.sort(copy, new Comparator<RespPopDataGroup>() {
                    @Override
                    public int compare(RespPopDataGroup left, RespPopDataGroup right) {
                        // Subtracting the two order values decides the sort.
                        return left.order - right.order;
                    }
                });
                mGroups = copy;
            }
        }
    }

    /**
     * Takes a snapshot of mTotal and writes it to the cache file on CommonExecutor, so the write
     * does not block the caller.
     */
    public void asyncSave() {
        CommonExecutor.instance().submit(new Runnable() {
            @Override
            public void run() {
                List<RespPopDataGroup> cache = cacheTotalGroupData();
                JSONUtils.saveJsonToFile(cache, CACHE_FILE_NAME, VERSION);
            }
        });
    }

    /**
     * Moves the entry at from to position to in both mGroups and mVHOs, and returns true if either
     * list moved. Indices are checked only against each list's size. Example: groups A, B, C with
     * from 0 and to 2 become B, C, A.
     */
    public boolean moveItem(int from, int to) {
        boolean ret = false;
        int size;
        synchronized (mGroups) {
            size = mGroups.size();
            if (from < size && to < size) {
                RespPopDataGroup detache = mGroups.remove(from);
                mGroups.add(to, detache);
                ret = true;
            }

            //更改顺序
            for (int i = 0; i < mGroups.size(); i++) {
                mGroups.get(i).order = i;
            }
        }

        synchronized (mVHOs) {
            size = mVHOs.size();
            if (from < size && to < size) {
                DDVHOCheckData detache = mVHOs.remove(from);
                mVHOs.add(to, detache);
                ret = true;
            }
        }

        // Listeners are notified even if nothing moved.
        notifyDataChanged();

        return ret;
    }

    /**
     * Sets the visibility flag on the group at position and on the view object at the same index,
     * relying on the two lists being parallel. Returns true if either index was in range, then
     * notifies listeners.
     */
    public boolean setItemVisible(int position, boolean isVisible) {
        boolean ret = false;
        int size;
        synchronized (mGroups) {
            size = mGroups.size();
            if (position < size) {
                RespPopDataGroup detach = mGroups.get(position);
                detach.visible = isVisible;
                ret = true;
            }
        }

        synchronized (mVHOs) {
            size = mVHOs.size();
            if (position < size) {
                DDBaseGroupData detach = mVHOs.get(position);
                detach.isVisible = isVisible;
                ret = true;
            }
        }

        notifyDataChanged();

        return ret;
    }

    /**
     * Returns a new list of all view objects, hidden ones included; the list is new, but the
     * objects in it are the ones the manager holds.
     */
    public List<DDBaseGroupData> cacheTotalGroupDataHolder() {
        if(!isInit) {
            initCacheData();
        }
        List<DDBaseGroupData> copy = new ArrayList<>();
        if(CollectionUtils.isListNotEmpty(mVHOs)) {
            copy.addAll(mVHOs);
        }
        return copy;
    }

    /**
     * Finds the first view group whose title equals target and gathers the progress-ring items of
     * each of its key children, in child order. If no title matches, the result is empty.
     */
    public List<DDCircleViewProgressItem> cacheGroupDataHolderAtGroupID(final String target) {
        if(!isInit) {
            initCacheData();
        }

        List<DDCircleViewProgressItem> ret = new ArrayList<>();
        List<DDBaseGroupData> copy = cacheTotalGroupDataHolder();
        int size = CollectionUtils.size(copy);
        for(int i = 0; i < size; i ++) {
            DDBaseGroupData group = copy.get(i);
            String title = group.title;
            boolean isTarget = StringUtils.isStringEquals(title, target);
            if(isTarget) {
                int childSize = CollectionUtils.size(group.children);
                for(int j = 0; j < childSize; j ++) {
                    DDBaseData data = group.children.get(j);
                    if(data instanceof VHOPOPDataChildKeys) {
                        VHOPOPDataChildKeys vho = (VHOPOPDataChildKeys) data;
                        List<DDCircleViewProgressItem> result = vho.progressItemList;
                        CollectionUtils.append(ret, result);
                    }
                }
                // Stops at the first matching title, so later groups with the same title are
                // ignored.
                break;
            }
        }
        return ret;
    }


    /**
     * Keeps only view objects whose isVisible flag is set, in their sorted order.
     */
    public List<DDBaseGroupData> cacheVisibleGroupDataHolder() {
        if(!isInit) {
            initCacheData();
        }
        List<DDBaseGroupData> copy = new ArrayList<>();
        int size = mTotal.size();
        for(int i = 0; i < size; i ++) {
            DDBaseGroupData vho = mVHOs.get(i);
            boolean visible = vho.isVisible;
            if(visible) {
                copy.add(vho);
            }
        }
        return copy;
    }

    /**
     * A copy of the groups in load order; asyncSave and refreshChildKeys both read through this.
     */
    public List<RespPopDataGroup> cacheTotalGroupData() {
        if(!isInit) {
            initCacheData();
        }
        List<RespPopDataGroup> copy = new ArrayList<>();
        if(CollectionUtils.isListNotEmpty(mTotal)) {
            copy.addAll(mTotal);
        }
        return copy;
    }

    /**
     * A copy of the sorted group list; groups are not filtered by their visible flag here.
     */
    public List<RespPopDataGroup> cacheVisibleGroupData() {
        if(!isInit) {
            initCacheData();
        }
        List<RespPopDataGroup> copy = new ArrayList<>();
        if(CollectionUtils.isListNotEmpty(mGroups)) {
            copy.addAll(mGroups);
        }
        return copy;
    }

    /**
     * Rebuilds mVHOs from mGroups. Each group becomes a view object with viewType 0, its label as
     * title and an icon chosen by title, and each child becomes a key view object with viewType 1.
     * The group labelled 单量 is marked disabled, and itemId is the group's index in the sorted
     * list.
     */
    private void fillHolder() {
        RespPopDataGroup respGroup;
        List<RespPopDataChild> respGroupChildren;
        List<DDBaseData> holderGroupChildren;
        int j;
        DDVHOCheckData holderGroup;
        RespPopDataChild respChild;
        VHOPOPDataChildKeys holderChild;

        int size = CollectionUtils.size(mGroups);
        List<DDVHOCheckData> ret = new ArrayList<>();
        for(int i = 0; i < size; i ++) {
            respGroup = mGroups.get(i);
            holderGroup = new DDVHOCheckData() ;
            holderGroup.viewType = 0 ;
            holderGroup.title = respGroup.label;
            holderGroup.isVisible = respGroup.visible;
            holderGroup.disable = StringUtils.isStringEquals(respGroup.label, "单量");
            fillHolderIcon(holderGroup);
            respGroupChildren = respGroup.children;

            holderGroupChildren = new ArrayList<>();
            int childSize = CollectionUtils.size(respGroupChildren);
            for(j = 0; j < childSize; j ++) {
                respChild = respGroupChildren.get(j);
                holderChild = computePOPDataGroupChildKeys(respChild);
                holderGroupChildren.add(holderChild);

                // When the first child has type 1, desc becomes the group hint followed by that
                // child's first value, and only the appended value is coloured. Example: a hint of
                // length 4 and a value text of length 5 colour characters 4 to 9.
                if(j == 0 && respChild.type == 1) {
                    String raw = respGroup.hint;
                    if(TextUtils.isEmpty(raw)) {
                        raw = "";
                    }
                    int left = raw.length();
                    raw += respChild.getValAtIndexAsDicimalFmt(0);
                    SpannableString spannableString = new SpannableString(raw);
                    int right = raw.length();
                    spannableString.setSpan(new ForegroundColorSpan(App.color(R.color.pattern_wrong)), left, right, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holderGroup.desc = spannableString;
                }
            }

            // A second pass over the children that reuses, by index, the key objects built above
            // and sets desc again by the same rule.
            for(j = 0; j < childSize; j ++) {
                respChild = respGroupChildren.get(j);
                holderChild = (VHOPOPDataChildKeys) CollectionUtils.objectAtIndex(holderGroupChildren, j);
                if(holderChild == null) {
                    computePOPDataGroupChildKeys(respChild);
                    holderGroupChildren.add(holderChild);
                }

                if(j == 0 && respChild.type == 1) {
                    String raw = respGroup.hint;
                    if(TextUtils.isEmpty(raw)) {
                        raw = "";
                    }
                    int left = raw.length();
                    raw += respChild.getValAtIndexAsDicimalFmt(0);
                    SpannableString spannableString = new SpannableString(raw);
                    int right = raw.length();
                    spannableString.setSpan(new ForegroundColorSpan(App.color(R.color.pattern_wrong)), left, right, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holderGroup.desc = spannableString;
                }
            }
            holderGroup.children = holderGroupChildren;
            holderGroup.itemId = i;
            ret.add(holderGroup);
        }
        mVHOs = ret;
    }


    private void computeCustomerAvg() {
    }

    /**
     * Fills every group from a new map of key values, then re-sorts the groups and rebuilds the
     * view objects; the work is queued through App.runDelay. Listeners are notified even when the
     * map is null or empty and nothing changed.
     */
    public void refreshChildKeys(final Map<String, String> dataMap) {
        if(!isInit) {
            initCacheData();
        }
        App.runDelay(new Runnable() {
            @Override
            public void run() {
                if(dataMap != null && !dataMap.isEmpty()) {
                    // initDataFromMap receives both the caller's map and a separate copy of it.
                    final Map<String, String> originallyMap = new HashMap<String, String>();
                    originallyMap.putAll(dataMap);
                    List<RespPopDataGroup> group = DDPOPDataCacheManager.instance().cacheTotalGroupData();
                    if(CollectionUtils.isListNotEmpty(group)) {
                        for(RespPopDataGroup g: group) {
                            g.initDataFromMap(dataMap, originallyMap);
                        }
                        resetGroupData(group);
                        fillHolder();
                    }
                }
                notifyDataChanged();
            }
        }, 0);
    }

    private void fakeData(RespPopDataChildKey key) {
        Random r = new Random();
        key.val = RandomUtils.getRaddomInRange(0, 1000) + r.nextDouble();
    }

    /**
     * 每组内部 关键指标数据
     */
    private VHOPOPDataChildKeys computePOPDataGroupChildKeys(RespPopDataChild respChild) {
        // Builds one key view object for a child. Only children whose type is above 0 get progress
        // items; for other children progressItemList is not set here.
        VHOPOPDataChildKeys holderChild = new VHOPOPDataChildKeys();
        holderChild.title = respChild.label;
        holderChild.viewType = 1;


        if (respChild.type > 0) {
            List<RespPopDataChildKey> keys = respChild.keys;

            DDCircleViewProgressItem holderChildKey;
            List<DDCircleViewProgressItem> childKeys = new ArrayList<>();
            DDCircleViewProgressItem.Builder builder;
            int size = CollectionUtils.size(keys);
            boolean isNeedComputeProgress;
            double total = 0;
            int k;
            for (k = 0; k < size; k++) {
                RespPopDataChildKey key = keys.get(k);
                // The sum of all key values, used to scale each slice to a share of 360 degrees.
                total += key.val;
            }

            // When all values are 0 or less, every slice falls back to an equal share of 360 /
            // size. With no keys, no slice is built.
            if (total > 0) {
                isNeedComputeProgress = true;
            } else {
                isNeedComputeProgress = false;
            }

            int color;
            int angleLast = 0;
            // Each slice sweeps its value times 360 over the total, truncated to an int, and
            // starts where the previous slice ended, measured from 12 o'clock. Example: values 30
            // and 90 give a total of 120, sweeps of 90 and 270, and starts at 0 and 90. Truncation
            // can leave the ring short: seven values of 1 give 51 each, 357 degrees in all.
            int progress = size > 0 ? 360 / size : 0;
            for (k = 0; k < size; k++) {
                RespPopDataChildKey key = keys.get(k);
                color = App.color(R.color.popdata_today);
                // Keys whose name is empty or ends with "today" get the today colour; any other
                // key gets the yesterday colour.
                if (!TextUtils.isEmpty(key.key) && !key.key.endsWith("today")) {
                    color = App.color(R.color.popdata_yesterday);
                }
                if (isNeedComputeProgress) {
                    progress = (int) (key.val * 360 / total);
                }
                builder = new DDCircleViewProgressItem.Builder();
                builder.color(color).initialAngleFrom12Clock(angleLast).sweepAngle(progress);
                angleLast += progress;

                // The last slice is built with buildAsEnd, and every other slice with build.
                if (k == size - 1) {
                    holderChildKey = builder.buildAsEnd();
                } else {
                    holderChildKey = builder.build();
                }
                // The label shows the raw value formatted by DataUtils, while desc uses the
                // child's own decimal format for the value at the same index.
                String optNumber = DataUtils.getFormatAtPopData(String.valueOf(key.val));

                holderChildKey.setLabel(optNumber);
                holderChildKey.setIndex(k, size);
                holderChildKey.setNeedAnimation(true);
                holderChildKey.title = key.label;  //关键指标名称
                holderChildKey.desc = respChild.getValAtIndexAsDicimalFmt(k);  //关键指标数据，格式控制
                childKeys.add(holderChildKey);
            }
            holderChild.progressItemList = childKeys;
        }

        return holderChild;
    }

    /**
     * 按分组标题设置图标
     */
    private void fillHolderIcon(DDBaseGroupData holderGroup) {
        // Picks an icon by exact group title. Any title not listed gets the same icon as 访客量.
        if("商品".equals(holderGroup.title)) {
            holderGroup.iconRes = R.drawable.icon_popdata_goods;
        } else if("金额".equals(holderGroup.title)) {
            holderGroup.iconRes = R.drawable.icon_popdata_sales;
        } else if("浏览量".equals(holderGroup.title)) {
            holderGroup.iconRes = R.drawable.icon_popdata_pv;
        } else if("访客量".equals(holderGroup.title)) {
            holderGroup.iconRes = R.drawable.icon_popdata_uv;
        } else if("单量".equals(holderGroup.title)) {
            holderGroup.iconRes = R.drawable.icon_popdata_order;
        } else if("客单价".equals(holderGroup.title)) {
            holderGroup.iconRes = R.drawable.icon_popdata__sales_average;
        } else {
            holderGroup.iconRes = R.drawable.icon_popdata_uv;
        }
    }

    /**
     * Clears only the shared reference. The next instance() call creates a new manager, which
     * reloads from the cache file on first access.
     */
    public void release() {
        ourInstance = null;
    }
}
