/*
 * Shows contacts in a list grouped under sort-letter header rows, with optional single- or
 * multi-choice check marks and a filter by online state and keyword. Each User is wrapped in a
 * ContactEntity whose sortLetter comes from updateContact. mOriginalData holds every entity and
 * mFilteredData holds the ones on screen. Row positions are not stored: getCount and getItem walk
 * the sorted mFilteredData and insert a header string wherever the letter changes. The list must
 * therefore be sorted with ContactComparator first, which notifyDataSetChanged does; the filter,
 * addContact and deleteContact end by calling it.
 */
package jd.dd.seller.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.http.entities.IepContactList;
import jd.dd.seller.http.entities.IepContactList.User;
import jd.dd.seller.ui.util.Chinese2Pinyin;
import jd.dd.seller.util.ImageLoader;
import jd.dd.seller.util.StatusUtils;

public class ContactListAdapter extends VHAdapter implements SectionIndexer, Filterable {
    /**
     * Android runs performFiltering on a worker thread and then passes its result to
     * publishResults on the UI thread.
     */
    private Filter mContactFilter = new Filter() {
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A null constraint yields null results, so the rows on screen stay as they were.
            if (results == null || results.values == null) return;
            mFilteredData.clear();
            ArrayList<ContactEntity> result = (ArrayList<ContactEntity>) results.values;
            mFilteredData.addAll(result);
            // This calls the overridden notifyDataSetChanged, so the filtered result is sorted and
            // split into letter groups before it is drawn.
            notifyDataSetChanged();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = null;
            if (constraint != null) {
                // The constraint is "onlyOnline,key", e.g. "true,abc" keeps online contacts
                // matching "abc", and "false" alone keeps every contact; only the first two
                // comma-separated parts are read.
                String [] condition = constraint.toString().split(",");
                boolean onlyOnline = Boolean.parseBoolean(condition[0]);
                String key = (1 < condition.length) ? condition[1] : "";
                results = new FilterResults();
                ArrayList<ContactEntity> result = new ArrayList<ContactEntity>();
                results.values = result;
                ArrayList<ContactEntity> original = mOriginalData;
                for (ContactEntity entity : original) {
                    // Letters are recomputed from the current nickname before matching, so a
                    // renamed contact matches its new letter.
                    updateContact(entity);
                    int presence = entity.contact.presence;
                    // An empty key matches everyone; otherwise a contact matches on its letter
                    // (ignoring case), or if the key occurs in its nickname or pin
                    // (case-sensitive). With onlyOnline, presence 0 is dropped.
                    if ((0 == key.length()
                            || entity.sortLetter.equalsIgnoreCase(key)
                            || (entity.contact.nickname != null && entity.contact.nickname.contains(key))
                            || entity.contact.pin.contains(key))
                            && (!onlyOnline || 0 != presence)) {
                        result.add(entity);
                    }
                }
            }
            return results;
        }
    };

    /**
     * The rows on screen. getCount and getItem assume this list is sorted by ContactComparator.
     */
    private ArrayList<ContactEntity> mFilteredData;
    /**
     * Every contact, in the order they were loaded or added. Lookups, check state and the filter's
     * source all use this list.
     */
    private ArrayList<ContactEntity> mOriginalData;
    private ContactComparator mContactComparator = new ContactComparator();

    /**
     * mChoiceMode shows the check indicator on each row; mSingleChoice only swaps the indicator's
     * drawable.
     */
    private boolean mChoiceMode;
    private boolean mSingleChoice;

    private static final int TYPE_CONTACT = 0;
    private static final int TYPE_CATEGORY = 1;

    /**
     * Binds a contact row. The row is checked or unchecked from the entity's isChecked flag each
     * time it is filled.
     */
    class ContactViewHolder extends VHAdapter.VH {
        ImageView mAvatar;
        TextView mNickname;
        TextView mOnlineWeb;
        View mDivider;
        CheckBox mChoiceIndicator;
        Checkable mContainer;

        @Override
        public void setupViewItem(View v, int position) {
            mAvatar = (ImageView)v.findViewById(R.id.avatar);
            mNickname = (TextView)v.findViewById(R.id.nickname);
            mOnlineWeb = (TextView)v.findViewById(R.id.onlineWeb);
            mDivider = v.findViewById(R.id.divider);
            mChoiceIndicator = (CheckBox)v.findViewById(R.id.selectIndicator);
            // The row layout's root view must implement Checkable, or this cast throws.
            mContainer = (Checkable)v;
        }

        @Override
        public void fillViewItem(Object entity, int position) {

            mChoiceIndicator.setVisibility(mChoiceMode ? View.VISIBLE : View.GONE);
            mChoiceIndicator.setButtonDrawable(mSingleChoice ?
                    R.drawable.single_choice_indicator : R.drawable.multi_choice_indicator);

            ContactEntity contactEntity = (ContactEntity)entity;

            mContainer.setChecked(contactEntity.isChecked);

            // Tints the avatar by presence before the image is loaded; ic_default_avatar is shown
            // while it loads or if it fails.
            mAvatar.setColorFilter(StatusUtils.getStatusColorFitler(contactEntity.contact.presence));

            ImageLoader.getInstance().displayImage(mAvatar,
                    contactEntity.contact.avatar,
                    R.drawable.ic_default_avatar);

            mNickname.setText(contactEntity.contact.nickname);
            mOnlineWeb.setText(contactEntity.contact.status);

            mNickname.setCompoundDrawablesWithIntrinsicBounds(
                    StatusUtils.getStatusIcon(contactEntity.contact.presence), 0, 0, 0);

            //下一个item不是标题就显示分割线
            mDivider.setVisibility(
                    (TYPE_CATEGORY != getItemViewType(position + 1)) ?
                            View.VISIBLE : View.GONE);
        }
    }

    /**
     * Binds a header row. The entity here is the sort-letter string returned by getItem.
     */
    class ContactCategoryViewHolder extends VHAdapter.VH {

        TextView category;

        @Override
        public void setupViewItem(View v, int position) {
            category = (TextView)v;
        }

        @Override
        public void fillViewItem(Object entity, int position) {
            category.setText(String.valueOf(entity));
        }
    }

    /**
     * Once updateContact has run, sortLetter is always one uppercase letter A–Z or "#".
     */
    public class ContactEntity implements Checkable{
        public User contact;
        String sortLetter;
        boolean isChecked;


        @Override
        public void toggle() {
            setChecked(!isChecked);
        }

        @Override
        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        @Override
        public boolean isChecked() {
            return isChecked;
        }

    }

    public ContactListAdapter(Activity context,
            IepContactList contactList,
            boolean choiceMode, boolean singleChoice) {
        super(context);
        // Entries whose pin matches the one in AppConfig's mMy are left out; see
        // prepareContactList.
        mOriginalData = prepareContactList(contactList);

        mFilteredData = new ArrayList<ContactEntity>();
        mFilteredData.addAll(mOriginalData);

        mChoiceMode = choiceMode;
        mSingleChoice = singleChoice;

        // Only mFilteredData is sorted; mOriginalData keeps the input order.
        Collections.sort(mFilteredData, mContactComparator);
    }

    public ContactListAdapter(Activity context, IepContactList contactList) {
        this(context, contactList, false, false);
    }

    private class ContactComparator implements Comparator<ContactEntity> {
        @Override
        public int compare(ContactEntity object1, ContactEntity object2) {
            // A contact with no nickname is ordered by its pin in the last tie-break.
            String nickname1 = object1.contact.nickname !=null ? object1.contact.nickname : object1.contact.pin;
            String nickname2 = object2.contact.nickname !=null ? object2.contact.nickname : object2.contact.pin;
            int presence1 = object1.contact.presence;
            int presence2 = object2.contact.presence;

            int result = 0;
            //首先按照名称首字母排序
            result = object1.sortLetter.compareTo(object2.sortLetter);

            //名称首字母相同时，离线排在后面，其余按在线状态值、再按名称排序
            if (0 == result) {
                if (0 == presence1 && 0 != presence2) {
                    result = 1;
                } else if (0 != presence1 && 0 == presence2) {
                    result = -1;
                } else if (presence1 != presence2) {
                    // Between two online values the lower one comes first, e.g. presence 1 against
                    // 3 gives -2.
                    result = presence1 - presence2;
                } else {
                    result = nickname1.compareTo(nickname2);
                }
            } else if (object1.sortLetter.equals("#")) {
                result = 1;
            } else if(object2.sortLetter.equals("#")) {
                result =  -1;
            }

            return result;
        }
    }

    /**
     * Returns a sort-letter String for a header position, a ContactEntity for a contact position,
     * and null past the end. For letters A, A, B the positions are 0 "A", 1 first A, 2 second A, 3
     * "B", 4 the B contact. Each call walks the list from the start.
     */
    @Override
    public Object getItem(int position) {
        Object result = null;
        int i = 0;
        String lastSortLetter = "";

        ArrayList<ContactEntity> data = mFilteredData;
        int size = data.size();

        for (int j = 0;  j < size; ++j) {
            ContactEntity entity = (ContactEntity) data.get(j);
            String sortLetter = entity.sortLetter;
            // A letter change takes one position for the header before the contact's own position.
            if (!lastSortLetter.equalsIgnoreCase(sortLetter)) {
                if (i == position) {
                    result = sortLetter;
                    break;
                }
                ++i;
            }

            if (i == position) {
                result = entity;
                break;
            }
            lastSortLetter = sortLetter;
            ++i;
        }
        return result;
    }

    // number of contacts plus one header per sort letter
    @Override
    public int getCount() {
        int result = 0;
        String lastSortLetter = "";
        ArrayList<ContactEntity> data = mFilteredData;
        int size = data.size();
        for (int i = 0; i < size; ++i) {
            ContactEntity entity = (ContactEntity)data.get(i);
            String sortLetter = entity.sortLetter;
            // The change test must be the same as in getItem, or the count and the positions drift
            // apart.
            if (!lastSortLetter.equalsIgnoreCase(sortLetter)) {
                ++result;
            }
            lastSortLetter = sortLetter;
            ++result;
        }
        return result ;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A header, or a position past the end (getItem returns null), counts as TYPE_CATEGORY.
        // That is why the last contact row hides its divider.
        return getItem(position) instanceof ContactEntity ?
                TYPE_CONTACT : TYPE_CATEGORY;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected.
        return TYPE_CONTACT == getItemViewType(position);
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-sorts the shown rows and refreshes every contact's letter before the list redraws.
        Collections.sort(mFilteredData, mContactComparator);
        for (ContactEntity entity : mOriginalData) {
            updateContact(entity);
        }
        super.notifyDataSetChanged();
    }

    @Override
    protected View createItemView(int position, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);

        switch(getItemViewType(position)) {
            case TYPE_CONTACT:
                return inflater.inflate(R.layout.layout_contact_list_item, parent, false);
            case TYPE_CATEGORY:
                return inflater.inflate(R.layout.layout_contact_list_category_item, parent, false);
        }
        return null;
    }

    @Override
    protected VH createViewHolder(int position) {
        VH result = null;
        switch(getItemViewType(position)) {
            case TYPE_CONTACT:
                result = new ContactViewHolder();
                break;
            case TYPE_CATEGORY:
                result = new ContactCategoryViewHolder();
                break;
        }
        return result;
    }

    /**
     * Searches every contact, including those hidden by the filter, by exact pin.
     */
    public boolean hasContactWithUID(String uid) {
        boolean result = false;
        for (ContactEntity contact : mOriginalData) {
            if (contact.contact.pin.equals(uid)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Changes presence only in memory. Order, icons and the online filter catch up only after
     * notifyDataSetChanged.
     */
    public void updateContactStatus(String uid, int status) {
        for (ContactEntity contact : mOriginalData) {
            if (contact.contact.pin.equals(uid)) {
                contact.contact.presence = status;
                break;
            }
        }
    }

    /**
     * The new contact has only a pin, so it sorts by the pin's first character. It goes into the
     * full list and the filtered one.
     */
    public void addContact(String uid){
        User user = new User();
        user.pin = uid;
        ContactEntity contactEntity = new ContactEntity();
        contactEntity.contact = user;
        // There is no check for a pin that is already in the list, so a repeated uid is added
        // again.
        updateContact(contactEntity);
        mOriginalData.add(contactEntity);
        mFilteredData.add(contactEntity);
        notifyDataSetChanged();
    }

    /**
     * Only the shown rows are searched, so a contact hidden by the current filter is not removed.
     * Removal stops at the first match.
     */
    public void deleteContact(String uid) {
        for (ContactEntity contact : mFilteredData) {
            if (contact.contact.pin.equals(uid)) {
                mFilteredData.remove(contact);
                mOriginalData.remove(contact);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Returns the first header whose character code equals sectionIndex, e.g. 65 finds the "A"
     * header. Returns -1 when there is no such header.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        Object obj;
        for (int index = 0, size = getCount(); index < size; ++index) {
            obj = getItem(index);
            if (obj instanceof String) {
                if (((String) obj).charAt(0) == sectionIndex) {
                    return index;
                }
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    public Filter getFilter() {
        return mContactFilter;
    }

    /**
     * Redraws so every row picks up the new indicator visibility and drawable.
     */
    public void setChoiceMode(boolean choiceMode, boolean singleChoice) {
        mChoiceMode = choiceMode;
        mSingleChoice = singleChoice;
        notifyDataSetChanged();
    }

    /**
     * Clears check marks on every contact, including hidden ones, without redrawing.
     */
    public void uncheckAll() {
        for (ContactEntity entity : mOriginalData) {
            entity.setChecked(false);
        }
    }

    /**
     * Collects pins of checked contacts from the full list, so checked contacts hidden by the
     * filter are included. Returns an empty array when nothing is checked.
     */
    public String [] getCheckedContactIds() {
        String [] result = null;
        ArrayList<String> ids = new ArrayList<String>();
        for (ContactEntity entity : mOriginalData) {
            if (entity.isChecked()) {
                ids.add(entity.contact.pin);
            }
        }
        result = ids.toArray(new String[ids.size()]);
        return result;
    }

    /**
     * Without a nickname the letter is the pin's first character upper-cased, so the pin must not
     * be empty. Otherwise Chinese2Pinyin supplies the letter from the nickname. Any result that is
     * not one letter A–Z becomes "#", e.g. pin "9x" gives "#".
     */
    public void updateContact(ContactEntity contactEntity) {
        if(contactEntity != null) {
            User contact = contactEntity.contact;
            String uid = contactEntity.contact.pin;
            String nik = contactEntity.contact.nickname;
            String sortLetter;
            if (null == contact || TextUtils.isEmpty(nik)) {
                sortLetter = uid.substring(0, 1).toUpperCase(Locale.getDefault());
            } else {
                sortLetter = Chinese2Pinyin.getInstance().getFirstLetter(nik);
            }
            if (null != sortLetter && sortLetter.matches("[A-Z]")) {
                contactEntity.sortLetter = sortLetter;
            } else {
                contactEntity.sortLetter = "#";
            }
        }
    }

    /**
     * A null list or body gives an empty list.
     */
    public ArrayList<ContactEntity> prepareContactList(IepContactList contactList) {
        ArrayList<ContactEntity> result = new ArrayList<ContactEntity>();
        if (null != contactList && null != contactList.body) {
            for (User contact : contactList.body) {
                if (contact.pin.equals(AppConfig.getInst().mMy.pin)) continue;
                ContactEntity contactEntity = new ContactEntity();
                contactEntity.contact = contact;
                updateContact(contactEntity);
                result.add(contactEntity);
            }
        }
        return result;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes to it affect the adapter.
     */
    public ArrayList<ContactEntity> getContactList() {
        return mOriginalData;
    }
}
