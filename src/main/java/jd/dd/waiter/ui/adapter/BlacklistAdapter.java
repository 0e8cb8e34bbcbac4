/*
 * Shows a blacklist of contacts as an alphabetic list in which a header row carrying a group
 * letter comes before each run of entries that share that letter. setData wraps the TbBlackList
 * records in EntityBlacklist holders. notifyDataSetChanged then gives each holder a group letter,
 * sorts mOriginalData with UserComparator and starts the filter. The filter copies mOriginalData,
 * drops entries by keyword and online state, and publishes the remaining entries into
 * mFilteredData, from which getCount and getItem derive header and entry positions. mOriginalData
 * is locked when it is written and when it is copied, because filtering runs off the UI thread.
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
import android.widget.RadioGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jd.cdyjy.jimcore.db.dbtable.TbBlackList;
import jd.cdyjy.jimcore.tools.CoreStatusUtils;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.util.Chinese2Pinyin;
import jd.dd.waiter.util.ImageLoader;
import jd.dd.waiter.util.StatusUtils;

public class BlacklistAdapter extends VHAdapter implements SectionIndexer
{
    /**
     * These are the values getItemViewType returns: entry rows are TYPE_USER, and header rows,
     * which are the bare letter String, are TYPE_CATEGORY.
     */
    private static final int TYPE_USER = 0;
    private static final int TYPE_CATEGORY = 1;

    /**
     * Holds all entries in sorted order. It is guarded by its own monitor because the filter
     * worker thread copies it while setData may clear and refill it.
     */
    private ArrayList<EntityBlacklist> mOriginalData = new ArrayList<>();
    /**
     * Holds the entries that passed the last filter, in the same order. Only publishResults
     * rewrites it, and getCount and getItem compute the rows from it.
     */
    private ArrayList<EntityBlacklist> mFilteredData = new ArrayList<>();

    /**
     * The substring the shown name must contain; empty means no keyword filtering.
     * performFiltering reads it directly rather than parsing it from the constraint.
     */
    private String mKeywords = "";

    /**
     * When true, entries whose presence field is 0 are filtered out; FilterViewHolder toggles it.
     */
    private boolean mIsOnline;

    private UserComparator mUserComparator = new UserComparator();

    private Filter mContactFilter = new Filter()
    {
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // A null result comes from performFiltering on a null constraint, and in that case the
            // current list is left as it is.
            if (results == null || results.values == null)
                return;

            mFilteredData.clear();

            ArrayList<EntityBlacklist> result = (ArrayList<EntityBlacklist>) results.values;

            if (result != null)
            {
                mFilteredData.addAll(result);
                // Calls the base notify rather than the overridden one, because the override would
                // re-sort and start another filter pass, which would loop.
                superNotifyDataSetChanged();
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            if (constraint == null)
                return null;

            FilterResults results;

            ArrayList<EntityBlacklist> result = new ArrayList<>();

            results = new FilterResults();
            results.values = result;

            ArrayList<EntityBlacklist> originalData;
            // Takes a snapshot under the lock so the loop below never iterates mOriginalData while
            // setData is clearing and refilling it on another thread.
            synchronized (mOriginalData)
            {
                originalData = new ArrayList<>(mOriginalData);
            }
            // Reads the fields rather than the constraint; the constraint only has to be non-null.
            filterUserData(mIsOnline, mKeywords, originalData, result);

            return results;
        }

        // Appends to filteredData each entry that passes both rules; the return value is always
        // null. Keyword matching uses case-sensitive String.contains on the nickname, or on the
        // pin when the nickname is empty. For example, keyword "li" keeps "Alice" but not "LI".
        private Object filterUserData(boolean isOnline, String keywords, ArrayList<EntityBlacklist> originalData, ArrayList<EntityBlacklist> filteredData)
        {
            String nickNameWithSource;
            for (EntityBlacklist entityContact : originalData)
            {
                int presence = entityContact.data.presence;
                nickNameWithSource = TextUtils.isEmpty(entityContact.data.nickname) ? entityContact.data.pin : entityContact.data.nickname;
                // Skips the entry when online-only is set and presence is 0, or when a keyword is
                // set and the name is empty or does not contain it.
                if ((isOnline && presence == 0)
                        || (!TextUtils.isEmpty(keywords) && (TextUtils.isEmpty(nickNameWithSource)
                                || !nickNameWithSource.contains(keywords))))
                {
                    continue;
                }
                filteredData.add(entityContact);
            }
            return null;
        }
    };

    public BlacklistAdapter(Activity activity)
    {
        super(activity);
    }

    /**
     * Sorting and the row's tint and icon take the status from AppConfig by app_pin, falling back
     * to 0 when none is stored. The filter instead reads the record's own presence field.
     */
    private int getStatusAtPin(TbBlackList request)
    {
        CoreStatusUtils.LocalStatus status = AppConfig.getInst().getPresenceInfo(request.app_pin);
        return status != null ? status.status : 0;
    }

    @Override
    public int getViewTypeCount()
    {
        return 3;
    }

    @Override
    public int getItemViewType(int position)
    {
        Object item = getItem(position);
        // Anything getItem returns that is not an entry is a header letter String, so it counts as
        // a category row.
        return item instanceof EntityBlacklist ? TYPE_USER : TYPE_CATEGORY;
    }

    /**
     * Walks mFilteredData, counting a header before each change of letter and decrementing
     * newIndex for every header and entry until it reaches 0. For example, Ann(A), Al(A), Bob(B)
     * give 0:"A", 1:Ann, 2:Al, 3:"B", 4:Bob. For position 3, newIndex passes "A", Ann and Al, then
     * reaches 0 at the change to B and returns "B". Past the end it returns the last letter, or ""
     * when the list is empty.
     */
    @Override
    public Object getItem(int position)
    {
        ArrayList<EntityBlacklist> data = mFilteredData;
        int size = data.size();
        int newIndex = position;
        int count = 0;
        String preSortLetter = "";
        for (int i = 0; i < size; i++)
        {
            EntityBlacklist user = data.get(i);
            String sortLetter = user.sortLetter;
            if (!preSortLetter.equalsIgnoreCase(sortLetter))
            {
                if (count == newIndex)
                    return sortLetter;
                newIndex--;
            }
            if (count == newIndex)
                return user;
            preSortLetter = sortLetter;
            newIndex--;
        }
        return preSortLetter;
    }

    @Override
    public int getCount()
    {
        // Returns the entry count plus one header per change of letter, so A, A, B gives 3 + 2 =
        // 5. It uses the same case-insensitive comparison as getItem, so both agree on the number
        // of rows.
        ArrayList<EntityBlacklist> data = mFilteredData;
        int size = data.size();
        int count = 0;
        String preSortLetter = "";
        for (int i = 0; i < size; i++)
        {
            EntityBlacklist user = data.get(i);
            String sortLetter = user.sortLetter;
            if (!preSortLetter.equalsIgnoreCase(sortLetter))
            {
                count++;
            }
            preSortLetter = sortLetter;
        }
        return size + count;
    }

    @Override
    protected View createItemView(int position, ViewGroup parent)
    {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Header rows use the category layout and entry rows the contact layout; createViewHolder
        // picks the matching holder with the same switch.
        switch (getItemViewType(position))
        {
        case TYPE_USER:
            view = inflater.inflate(R.layout.layout_contact_list_item, parent, false);
            break;

        case TYPE_CATEGORY:
            view = inflater.inflate(R.layout.layout_contact_list_category_item, parent, false);
            break;

        default:
            break;
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Group letters are recomputed before sorting because UserComparator reads sortLetter.
        for (EntityBlacklist user : mOriginalData)
            prepareUser(user);
        synchronized (mOriginalData)
        {
            Collections.sort(mOriginalData, mUserComparator);
        }

        // Filtering is asynchronous: the rows change when publishResults runs, while the base
        // notify below redraws the filtered list as it currently stands.
        performFilter();

        super.notifyDataSetChanged();
    }

    /**
     * Replaces the whole list, and null leaves it empty. The new entries already carry letters,
     * but notifyDataSetChanged recomputes them, then sorts and filters.
     */
    public void setData(ArrayList<TbBlackList> data)
    {
        synchronized (mOriginalData)
        {
            mOriginalData.clear();
            if (data != null)
                mOriginalData.addAll(prepareUsers(data));
        }
        notifyDataSetChanged();
    }

    protected void superNotifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    @Override
    protected VH createViewHolder(int position)
    {
        VH vh = null;
        int itemViewType = getItemViewType(position);
        switch (itemViewType)
        {
        case TYPE_USER:
            vh = new UserViewHolder();
            break;

        case TYPE_CATEGORY:
            vh = new CategoryViewHolder();
            break;

        default:
            break;
        }
        return vh;
    }

    public void performFilter()
    {
        // The constraint text is never parsed; a non-null string only makes performFiltering run
        // with the current mKeywords and mIsOnline.
        mContactFilter.filter(String.format("%s,%s", mKeywords, mIsOnline));
    }

    /**
     * Wraps each record in a new EntityBlacklist that carries its group letter.
     */
    private ArrayList<EntityBlacklist> prepareUsers(ArrayList<TbBlackList> data)
    {
        ArrayList<EntityBlacklist> preparedData = new ArrayList<>();
        EntityBlacklist user;
        for (TbBlackList userData : data)
        {
            user = new EntityBlacklist();
            user.data = userData;
            prepareUser(user);
            preparedData.add(user);
        }
        return preparedData;
    }

    /**
     * 计算联系人排序用的分组字母
     */
    private void prepareUser(EntityBlacklist user)
    {
        if (user == null)
            return;

        TbBlackList contact = user.data;
        String nickName = contact.pin;
        String nickNameWithSource = contact.nickname;
        String sortLetter;
        // Uses the nickname, or the pin when the nickname is empty, which is the same name the row
        // displays.
        if (contact == null || TextUtils.isEmpty(nickNameWithSource))
            sortLetter = Chinese2Pinyin.getInstance().getFirstLetter(nickName);
        else
            sortLetter = Chinese2Pinyin.getInstance().getFirstLetter(nickNameWithSource);
        // Anything other than a single uppercase A to Z letter, such as a digit or a null result,
        // is grouped under "#", which UserComparator places last.
        if (sortLetter == null || !sortLetter.matches("[A-Z]"))
            sortLetter = "#";
        user.sortLetter = sortLetter;
    }

    @Override
    public Object[] getSections()
    {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex)
    {
        // sectionIndex is compared as a character code with each header's first char, so 66 finds
        // the "B" header. The method scans every position through getItem and stays -1 when no
        // header matches.
        int position = -1;

        int n = getCount();
        for (int i = 0; i < n; i++)
        {
            Object object = getItem(i);
            if (object instanceof String && ((String) object).charAt(0) == sectionIndex)
            {
                position = i;
                break;
            }
        }

        return position;
    }

    @Override
    public int getSectionForPosition(int position)
    {
        return 0;
    }

    public void setKeywords(String keywords)
    {
        // Only refilters; the order from the last sort is kept.
        mKeywords = keywords;
        performFilter();
    }

    class UserViewHolder extends VH
    {
        ImageView mAvatar;
        TextView mNickname;
        Checkable mContainer;
        ImageView mStatus;

        @Override
        public void setupViewItem(View v, int position)
        {
            mAvatar = (ImageView) v.findViewById(R.id.avatar);
            mNickname = (TextView) v.findViewById(R.id.nickname);
            mContainer = (Checkable) v;
            mStatus = (ImageView) v.findViewById(R.id.status);
        }

        @Override
        public void fillViewItem(Object obj, int position)
        {
            final EntityBlacklist item = (EntityBlacklist) obj;

            // Both the avatar tint and the status icon come from the live presence lookup.
            int status = getStatusAtPin(item.data);
            mAvatar.setColorFilter(StatusUtils.getStatusColorFitler(status));
            ImageLoader.getInstance().displayCircleImage(mAvatar, item.data.avatar, R.drawable.ic_default_avatar);

            String nickill = item.data.pin;
            String nickname = item.data.nickname;
            // Uses the same fallback as the filter and the grouping: the pin when the nickname is
            // empty.
            nickname = TextUtils.isEmpty(nickname) ? nickill : nickname;
            mNickname.setText(nickname);
            mStatus.setImageResource(StatusUtils.getStatusIcon(status));
        }
    }

    class CategoryViewHolder extends VH
    {
        TextView category;

        @Override
        public void setupViewItem(View v, int position)
        {
            category = (TextView) v;
        }

        @Override
        public void fillViewItem(Object obj, int position)
        {
            // obj is the letter String that getItem returns for header rows.
            category.setText(String.valueOf(obj));
        }
    }

    class FilterViewHolder extends VH implements RadioGroup.OnCheckedChangeListener
    {
        private RadioGroup mGroup;

        @Override
        public void setupViewItem(View v, int position)
        {
            mGroup = (RadioGroup) v.findViewById(R.id.segment);
            mGroup.setOnCheckedChangeListener(this);
        }

        @Override
        public void fillViewItem(Object obj, int position)
        {

        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // Picking a segment sets online-only mode. Any other id leaves the mode unchanged, but
            // the list is still refiltered.
            switch (checkedId)
            {
            case R.id.segmentAllContacts:
                mIsOnline = false;
                break;

            case R.id.segmentOnlineContacts:
                mIsOnline = true;
                break;

            default:
                break;
            }

            performFilter();
        }
    }

    /**
     * 用户排序规则
     */
    private class UserComparator implements Comparator<EntityBlacklist>
    {

        @Override
        public int compare(EntityBlacklist object1, EntityBlacklist object2)
        {
            // The name for the final tie-break uses the nickname unless it is null, so an empty
            // nickname compares as empty rather than falling back to the pin.
            final String text1 = object1.data.nickname != null ? object1.data.nickname : object1.data.pin;
            final String text2 = object2.data.nickname != null ? object2.data.nickname : object2.data.pin;

            final int status1 = getStatusAtPin(object1.data);
            final int status2 = getStatusAtPin(object2.data);

            // The group letter decides first. Within one letter, non-zero status sorts before 0,
            // then status ascends, then the name decides. For example, status 0 against 3 returns
            // 1, so the status-0 entry goes later, and status 1 against 3 returns -2.
            int result = object1.sortLetter.compareTo(object2.sortLetter);

            if (result == 0)
            {
                if (status1 == 0 && status2 != 0)
                    result = 1;
                else if (status1 != 0 && status2 == 0)
                    result = -1;
                else if (status1 != status2)
                    result = status1 - status2;
                else
                    result = text1.compareTo(text2);
            }
            else if (object1.sortLetter.equals("#"))
            {
                // compareTo would place "#" (code 35) before the letters, so it is forced after
                // them here.
                result = 1;
            }
            else if (object2.sortLetter.equals("#"))
            {
                result = -1;
            }
            return result;
        }
    }

    /**
     * 联系人数据类型
     */
    public class EntityBlacklist
    {
        public TbBlackList data; // 联系人数据
        /**
         * Set by prepareUser to a single uppercase letter or "#". It drives sorting, the header
         * rows and getPositionForSection.
         */
        private String sortLetter; // 名字的拼音分组首字母

    }
}
