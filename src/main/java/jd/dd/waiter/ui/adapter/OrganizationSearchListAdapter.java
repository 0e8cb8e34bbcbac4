/*
 * Shows organization search results as a list of people grouped under letter headers, built on
 * VHAdapter's view-holder scheme. setData turns server search entities into EntitySearch entries,
 * gives each a sort letter and keeps them in mData. notifyDataSetChanged then sorts mData with
 * UserComparator and runs the contact filter, whose published result fills mFilterdData. getCount
 * and getItem read only mFilterdData and treat it as a flat sequence in which a header string
 * comes before every run of entries with the same sort letter, so the list must already be sorted
 * for each letter to appear once. Row types, layouts and holders are all chosen from what getItem
 * returns at a position.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.tcp.protocol.down.down_search;
import jd.cdyjy.jimcore.tools.CoreStatusUtils;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.CommonUtil;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.util.Chinese2Pinyin;
import jd.dd.waiter.util.ImageLoader;
import jd.dd.waiter.util.StatusUtils;

public class OrganizationSearchListAdapter extends VHAdapter implements SectionIndexer {
    private static final int TYPE_USER = 0;
    private static final int TYPE_CATEGORY = 1;
    private boolean mIsOnline;

    /**
     * Row model for one person; sortLetter is set by prepareUser, and status is read by the
     * comparator and the online filter.
     */
    public class EntitySearch {
        public String pin;
        public String pinyin;
        public String avatar;
        public String nickname;
        public int status;
        public String sortLetter;
    }

    /**
     * Orders entries by sort letter with "#" last. Within a letter, nonzero statuses come first in
     * ascending order and status 0 comes last, then empty names, then names in string order. Every
     * entry needs a non-null sortLetter, which prepareUser sets.
     */
    private class UserComparator implements Comparator<EntitySearch> {
        @Override
        public int compare(EntitySearch object1, EntitySearch object2) {
            final String object1Name = !TextUtils.isEmpty(object1.nickname) ? object1.nickname : object1.pin;
            final String object2Name = !TextUtils.isEmpty(object2.nickname) ? object2.nickname : object2.pin;
            int status1 = object1.status;
            int status2 = object2.status;
            //将空字符串即无名称字段排在最后
            if (TextUtils.isEmpty(object1Name) && TextUtils.isEmpty(object2Name)) {
                //均为空名称
                return 0;
            } else {
                // Letters are compared as strings, and '#' sorts before 'A' in plain string order,
                // so the two "#" branches below override ret; for example "#" against "A" yields 1
                // instead of a negative value.
                int ret = object1.sortLetter.compareTo(object2.sortLetter);
                if (ret == 0) {
                    // Within one letter, status 0 goes after any nonzero status; statuses 0 and 2
                    // return 1, putting the 0 entry second.
                    if (status1 == 0 && status2 != 0) {
                        return 1;
                    } else if (status1 != 0 && status2 == 0) {
                        return -1;
                    } else {
                        if (status1 != status2) {
                            // Two different nonzero statuses are ordered ascending, so 1 comes
                            // before 6.
                            return status1 - status2;
                        } else {
                            // Reached only for equal statuses; an entry with neither nickname nor
                            // pin then sorts after a named one.
                            if (TextUtils.isEmpty(object1Name)) {
                                return 1;
                            } else if (TextUtils.isEmpty(object2Name)) {
                                return -1;
                            } else {
                                return object1Name.compareTo(object2Name);
                            }
                        }
                    }
                } else if (object1.sortLetter.equals("#")) {
                    //object1靠后，object2靠前
                    return 1;
                } else if (object2.sortLetter.equals("#")) {
                    //object1靠前，object2靠后
                    return -1;
                }
                return ret;
            }
        }
    }

    public OrganizationSearchListAdapter(Activity context) {
        super(context);
    }

    @Override
    public Object[] getSections() {
        // No section labels are offered; only getPositionForSection does real work.
        return new Object[0];
    }

    /**
     * Treats sectionIndex as a character code and returns the first header row starting with that
     * character, so 66 finds the "B" header. Returns -1 when there is no such header.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        final int count = getCount();
        for (int i = 0; i < count; i++) {
            Object item = getItem(i);
            if (item instanceof String) {
                if (((String) item).charAt(0) == sectionIndex) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * Counts one header each time the sort letter changes between neighbouring filtered entries,
     * compared ignoring case. The first entry always opens a header because lastCatgory starts
     * empty and sort letters are never empty. With letters A, A, B, # there are 4 entries plus 3
     * headers, so 7 rows.
     */
    @Override
    public int getCount() {
        ArrayList<EntitySearch> items = mFilterdData;
        final int userCount = items.size();
        String lastCatgory = "";
        int addionalCount = 0;
        for (int i = 0; i < userCount; ++i) {
            EntitySearch item = items.get(i);
            String catgory = item.sortLetter;
            if (!lastCatgory.equalsIgnoreCase(catgory)) {
                addionalCount++;
            }
            lastCatgory = catgory;
        }
        return userCount + addionalCount;
    }

    @Override
    public void removeAll() {
        mData.clear();
        super.removeAll();
    }

    /**
     * Walks the same header-plus-entry sequence as getCount, decrementing position once for each
     * header and once for each entry until it hits zero. With letters A, A, B, position 0 is "A",
     * 1 and 2 are the two A entries, 3 is "B" and 4 is the B entry. A header comes back as its
     * letter String, an empty list gives "", and a position past the end gives the last entry's
     * letter.
     */
    @Override
    public Object getItem(int position) {
        ArrayList<EntitySearch> items = mFilterdData;
        String lastCatgory = "";
        final int userCount = items.size();
        Object ret = lastCatgory;
        for (int i = 0; i < userCount; ++i) {
            EntitySearch item = items.get(i);
            String catgory = item.sortLetter;
            // Set before the header check so that breaking there returns the header string.
            ret = catgory;
            if (!lastCatgory.equalsIgnoreCase(catgory)) {
                if (position-- == 0) {
                    break;
                }
            }
            // Reached only after any header for this letter has used up its position, so the entry
            // follows its header.
            if (position-- == 0) {
                ret = item;
                break;
            }
            lastCatgory = catgory;
        }
        return ret;
    }

    /**
     * The view type follows the object getItem returns: an EntitySearch is a person row, and
     * anything else is a header.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof EntitySearch) {
            return TYPE_USER;
        } else {
            return TYPE_CATEGORY;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * The layout is picked by row type; the category layout's root must be a TextView because
     * CategoryViewHolder casts the whole view.
     */
    @Override
    protected View createItemView(int position, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View ret = null;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_USER:
                ret = inflater.inflate(R.layout.layout_contact_list_item, viewGroup, false);
                break;
            case TYPE_CATEGORY:
                ret = inflater.inflate(R.layout.layout_contact_list_category_item, viewGroup, false);
                break;
        }
        return ret;
    }

    /**
     * The holder class must match the layout that createItemView picks for the same position, so
     * both switches have to stay in step.
     */
    @Override
    protected VH createViewHolder(int position) {
        VH holder = null;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_USER:
                holder = new UserViewHolder();
                break;
            case TYPE_CATEGORY:
                holder = new CategoryViewHolder();
                break;
        }
        return holder;
    }

    class CategoryViewHolder extends VH {
        TextView category;

        @Override
        public void setupViewItem(View v, int position) {
            category = (TextView) v;
        }

        @Override
        public void fillViewItem(Object data, int position) {
            // data is the header String from getItem.
            category.setText(String.valueOf(data));
        }
    }

    class UserViewHolder extends VH {
        ImageView mAvatar;
        TextView mNickname;
        Checkable mContainer;

        @Override
        public void setupViewItem(View v, int position) {
            mAvatar = (ImageView) v.findViewById(R.id.avatar);
            mNickname = (TextView) v.findViewById(R.id.nickname);
            // The root of the person-row layout must implement Checkable.
            mContainer = (Checkable) v;
        }

        @Override
        public void fillViewItem(Object data, int position) {
            EntitySearch item = (EntitySearch) data;
            // Presence comes from AppConfig, looked up by the pin formatted for the current client
            // app, not from item.status. With no presence record the colour filter uses status 0.
            CoreStatusUtils.LocalStatus status = AppConfig.getInst().getPresenceInfo(
                    CommonUtil.formatAppPin(item.pin,
                            TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]));
            int status_use = 0;
            if (status != null) {
                status_use = status.status;
            }
            if (item != null) {
                mAvatar.setColorFilter(StatusUtils.getStatusColorFitler(status_use));
                ImageLoader.getInstance().displayCircleImage(mAvatar, item.avatar, R.drawable.ic_default_avatar);
                // The nickname is preferred and the pin is shown when it is empty, which matches
                // the name choice in UserComparator.
                if (TextUtils.isEmpty(item.nickname)) {
                    mNickname.setText(item.pin);
                } else {
                    mNickname.setText(item.nickname);
                }
            }
        }
    }

    /**
     * Replaces all entries, and null input leaves the list empty. notifyDataSetChanged then sorts
     * and refilters, so the visible rows change only once the filter publishes.
     */
    public void setData(ArrayList<down_search.Entity> data, boolean is_show_online_state) {
        ArrayList<EntitySearch> appData = prepareData(data, is_show_online_state);
        mData.clear();
        if (null != appData) {
            mData.addAll(appData);
        }
        notifyDataSetChanged();
    }

    /**
     * Sorting and refiltering run on every notify. The filter's own result goes through
     * superNotifyDataSetChanged, so it refreshes the views without starting another
     * sort-and-filter round.
     */
    @Override
    public void notifyDataSetChanged() {
        Collections.sort(mData, mUserComparator);
        performFilter();
        super.notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, so any change a caller makes changes what the next
     * notifyDataSetChanged sorts.
     */
    public ArrayList<EntitySearch> getData() {
        return mData;
    }

    /**
     * Turns server entities into entries and skips the signed-in user. When is_show_online_state
     * is true it also skips anyone whose presence record has a status other than 1, 2 or 6, while
     * people with no record are kept. Null input gives null.
     */
    private ArrayList<EntitySearch> prepareData(ArrayList<down_search.Entity> data, boolean is_show_online_state) {
        ArrayList<EntitySearch> ret = null;
        if (data == null) {
            ret = null;
        } else {
            ret = new ArrayList<EntitySearch>();
            EntitySearch contact = null;
            String self = App.getPin();
            for (down_search.Entity body : data) {
                String selfOptimized = self;
                String username = body.username;
                // The username is lowercased only for the comparison with App.getPin();
                // contact.pin keeps the original case.
                if (!TextUtils.isEmpty(username)) {
                    username = username.toLowerCase();
                }
                if (!TextUtils.isEmpty(username) && username.equals(selfOptimized))
                    continue;

                contact = new EntitySearch();
                contact.pin = body.username;
                contact.pinyin = body.pinyin;
                contact.nickname = body.realname;
                prepareUser(contact);
                //如果是在线模式的话，隐藏离开的用户
                if (is_show_online_state) {
                    CoreStatusUtils.LocalStatus status = AppConfig.getInst().getPresenceInfo(
                            CommonUtil.formatAppPin(contact.pin,
                                    TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]));
                    // A record with status 3 drops the contact, while a missing record keeps it.
                    if (status != null && (1 == status.status || 2 == status.status || 6 == status.status)) {
                        ret.add(contact);
                    } else if (status == null) {
                        ret.add(contact);
                    }
                } else {
                    ret.add(contact);
                }
            }
        }
        return ret;
    }

    private ArrayList<EntitySearch> mData = new ArrayList<EntitySearch>();
    private ArrayList<EntitySearch> mFilterdData = new ArrayList<EntitySearch>();
    /**
     * Uses Android's Filter: performFiltering runs on a worker thread and publishResults on the UI
     * thread, with the constraint carrying "true" or "false".
     */
    private Filter mContactFilter = new Filter() {
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Null results come from a null constraint, and the previous filtered list is then
            // left unchanged.
            if (results == null || results.values == null) {
                return;
            }
            mFilterdData.clear();
            ArrayList<EntitySearch> result = (ArrayList<EntitySearch>) results.values;
            if (result != null) {
                mFilterdData.addAll(result);
                // Calls the base notify directly, because the overridden notifyDataSetChanged
                // would sort and filter again and loop.
                superNotifyDataSetChanged();
            }
        }

        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = null;
            if (constraint != null) {
                // Any string other than "true" (ignoring case) parses to false, which keeps every
                // entry.
                final boolean isOnline = Boolean.parseBoolean((String) constraint);
                filterResults = new FilterResults();
                ArrayList<EntitySearch> result = new ArrayList<EntitySearch>();
                filterResults.values = result;
                filterUserData(isOnline, mData, result);
            }
            return filterResults;
        }

        private void filterUserData(boolean isOnline, ArrayList<EntitySearch> originalData,
                                    ArrayList<EntitySearch> filteredData) {
            for (EntitySearch entityContact : originalData) {
                int presence = entityContact.status;
                // With isOnline true only entries with a nonzero status pass; with false every
                // entry passes.
                if (!isOnline || presence != 0) {
                    filteredData.add(entityContact);
                }
            }
        }
    };

    protected void superNotifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Takes the header letter from the nickname, or from the pin when the nickname is empty,
     * through Chinese2Pinyin.
     */
    public void prepareUser(EntitySearch entityContact) {
        if (entityContact == null)
            return;
        String category = "";
        String uid = entityContact.pin;

        String nickName = entityContact.nickname;
        if (!TextUtils.isEmpty(nickName)) {
            category = Chinese2Pinyin.getInstance().getFirstLetter(nickName);
        } else {
            category = Chinese2Pinyin.getInstance().getFirstLetter(uid);
        }
        // Anything that is not exactly one uppercase letter from A to Z becomes "#", which the
        // comparator sorts last. This covers null, multi-character results and lowercase letters.
        if (category == null || !category.matches("[A-Z]")) {
            category = "#";
        }

        entityContact.sortLetter = category;
    }

    private UserComparator mUserComparator = new UserComparator();

    /**
     * Sends mIsOnline as "true" or "false". The filter runs asynchronously, so mFilterdData is not
     * yet updated when this returns.
     */
    public void performFilter() {
        mContactFilter.filter(String.format("%s", mIsOnline));
    }

    /**
     * Removes the first entry with this pin when its new status is not 1, 2 or 6, the same set
     * prepareData keeps. Only mData changes; the visible rows follow after the next
     * notifyDataSetChanged.
     */
    public void processStatusResult(CoreStatusUtils.LocalStatus u_status) {
        for (EntitySearch model : mData) {
            if (u_status.pin.equals(model.pin)) {
                if (6 != u_status.status && 1 != u_status.status && 2 != u_status.status) {
                    mData.remove(model);
                    // Stopping right after remove keeps the for-each loop from using its iterator
                    // again, which would throw ConcurrentModificationException.
                    break;
                }
            }
        }
    }
}
