/*
 * Shows contacts grouped under letter headers, with optional check marks, and filters them by
 * online state and text. It keeps two lists: mOriginalData holds every contact built by
 * prepareContactList, and mFilteredData holds the ones currently shown. The filter copies the full
 * list, picks the matches and publishes them into the shown list. Header rows are not stored;
 * getCount and getItem walk the sorted shown list and insert a letter String wherever the sort
 * letter changes. getItemViewType tells the two row kinds apart by that type. Each contact's
 * letter comes from updateContact, and notifyDataSetChanged re-sorts the shown list with
 * ContactComparator before redrawing.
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
import jd.dd.seller.CommonUtil;
import jd.dd.seller.R;
import jd.dd.seller.db.dbtable.TbContact;
import jd.dd.seller.db.dbtable.TbCustomer;
import jd.dd.seller.ui.util.Chinese2Pinyin;
import jd.dd.seller.util.ImageLoader;
import jd.dd.seller.util.StatusUtils;

public class OrgBlackListAdapter extends VHAdapter implements SectionIndexer,
        Filterable {
    /**
     * getViewTypeCount reports both row types, so header rows and contact rows are recycled
     * separately.
     */
    private static final int TYPE_CONTACT = 0;
    private static final int TYPE_CATEGORY = 1;
    /**
     * Every contact except the signed-in user. Adds, removes and the filter's copy all lock on
     * this list.
     */
    private ArrayList<ContactEntity> mOriginalData;
    /**
     * The contacts currently shown, sorted by the comparator; header rows are derived from it on
     * each lookup.
     */
    private ArrayList<ContactEntity> mFilteredData;
    /**
     * mChoiceMode shows the check indicators, and mSingleChoice picks the single-choice indicator
     * drawable instead of the multi-choice one.
     */
    private boolean mChoiceMode;
    private boolean mSingleChoice;

    public OrgBlackListAdapter(Activity context,
                               ArrayList<TbContact> allcontacts) {
        this(context, allcontacts, false, false);
    }

    public OrgBlackListAdapter(Activity context,
                               ArrayList<TbContact> allcontacts, boolean choiceMode,
                               boolean singleChoice) {
        super(context);
        mOriginalData = prepareContactList(allcontacts);
        mFilteredData = new ArrayList<ContactEntity>();
        // Starts unfiltered, as a separate list holding the same entities. It is then sorted so
        // that each letter forms one run for the header walk.
        mFilteredData.addAll(mOriginalData);
        mChoiceMode = choiceMode;
        mSingleChoice = singleChoice;
        Collections.sort(mFilteredData, mContactComparator);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Counts one slot per header and one per contact. With letters A, A, B, position 0 is "A",
     * positions 1 and 2 are the two A contacts, 3 is "B" and 4 is the B contact. Past the end it
     * returns null. Each call is linear in the list size.
     */
    @Override
    public Object getItem(int position) {
        final ArrayList<ContactEntity> filteredData = mFilteredData;
        final int len = filteredData.size();
        String sortLetter = "";
        for (int i = 0; i < len; i++) {
            ContactEntity item = filteredData.get(i);
            String firstLetter = item.sortLetter;
            // A header slot comes before the first contact whose letter differs from the previous
            // one, compared ignoring case.
            if (!sortLetter.equalsIgnoreCase(firstLetter)) {
                if (position == 0) {
                    return firstLetter;
                }
                position -= 1;
            }
            sortLetter = firstLetter;
            if (position == 0) {
                return item;
            }
            position -= 1;
        }
        return null;
    }

    @Override
    public int getCount() {
        final ArrayList<ContactEntity> filteredData = mFilteredData;

        // Counts letter changes as headers and adds the contacts: letters A, A, B give 2 headers
        // plus 3 contacts, so 5 rows.
        int count = 0;
        String sortLetter = "";
        for (int i = 0, len = filteredData.size(); i < len; i++) {
            ContactEntity item = filteredData.get(i);
            String firstLetter = item.sortLetter;
            if (!sortLetter.equalsIgnoreCase(firstLetter)) {
                count += 1;
            }
            sortLetter = firstLetter;
        }

        return count + filteredData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A String from getItem is a header and a ContactEntity is a contact; each call rescans
        // the list.
        Object item = getItem(position);
        return item instanceof ContactEntity ? TYPE_CONTACT : TYPE_CATEGORY;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected.
        return getItemViewType(position) == TYPE_CONTACT;
    }

    @Override
    public void notifyDataSetChanged() {
        // The shown list is sorted first, and only then is the letter of every contact in the full
        // list recomputed. A letter changed here affects the order only at the next refresh.
        Collections.sort(mFilteredData, mContactComparator);

        // update contact sort letter
        for (ContactEntity contact : mOriginalData) {
            updateContact(contact);
        }

        super.notifyDataSetChanged();
    }

    @Override
    protected View createItemView(int position, ViewGroup aViewGroup) {
        View item = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The layout follows the type at this position, so it matches the holder that
        // createViewHolder builds for the same position.
        switch (getItemViewType(position)) {
            case TYPE_CONTACT:
                item = inflater.inflate(R.layout.layout_contact_list_item,
                        aViewGroup, false);
                break;
            case TYPE_CATEGORY:
                item = inflater.inflate(
                        R.layout.layout_contact_list_category_item, aViewGroup,
                        false);
                break;
        }

        return item;
    }

    @Override
    protected VH createViewHolder(int position) {
        VH holder = null;
        switch (getItemViewType(position)) {
            case TYPE_CONTACT:
                holder = new ContactViewHolder();
                break;
            case TYPE_CATEGORY:
                holder = new ContactCategoryViewHolder();
                break;
        }
        return holder;
    }

    /**
     * Searches the full list, so contacts hidden by the current filter are found too.
     */
    public boolean hasContactWithUID(String uid) {
        for (ContactEntity contact : mOriginalData) {
            if (contact.contact.uid.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    public void updateContactStatus(String uid, int newStatus) {
        for (ContactEntity contact : mOriginalData) {
            if (contact.contact.uid.equals(uid)) {
                // Only the first contact with this uid is updated. The refresh re-sorts, so a
                // change between online and offline moves the contact within its letter group.
                contact.contact.presence = newStatus;
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * The new contact has only a uid, so its letter comes from the uid. It goes into the full list
     * and the shown one.
     */
    public void addContact(String uid) {
        TbContact newContact = new TbContact();
        newContact.uid = uid;
        ContactEntity entity = new ContactEntity();
        entity.contact = newContact;
        updateContact(entity);
        // Locked because the filter copies this list under the same lock on its worker thread.
        synchronized (mOriginalData) {
            mOriginalData.add(entity);
        }
        // Added to the shown list even if it does not match the current filter, and it stays there
        // until the filter runs again.
        mFilteredData.add(entity);
        notifyDataSetChanged();
    }

    public void deleteContact(String uid) {
        // Searches only the shown list, so a contact hidden by the filter stays in the full list.
        // The break right after removal stops the for-each from going on over the changed list.
        for (ContactEntity contact : mFilteredData) {
            if (contact.contact.uid.equals(uid)) {
                mFilteredData.remove(contact);
                synchronized (mOriginalData) {
                    mOriginalData.remove(contact);
                }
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
     * section is compared with a header's first char, so callers pass a character code. For
     * example, 'B' returns the index of the B header, and -1 means no header matches.
     */
    @Override
    public int getPositionForSection(int section) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            Object item = getItem(i);
            if (!(item instanceof String)) {
                continue;
            }
            String sectionName = (String) item;
            char firstChar = sectionName.charAt(0);
            if (firstChar == section)
                return i;
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Filter getFilter() {
        return mContactFilter;
    }

    private Filter mContactFilter = new Filter() {
        // The constraint has the form "onlyOnline,mask". For example, "true,li" keeps online
        // contacts whose letter equals "li" ignoring case, or whose nickname or uid contains "li";
        // "false" alone keeps everyone. A null constraint returns null results, which
        // publishResults ignores.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = null;
            if (constraint != null) {
                String conditionString = constraint.toString();
                String[] conditions = conditionString.split(",");

                // Any first field other than "true", in any case, turns off the online-only rule.
                boolean onlyShowOnline = Boolean.parseBoolean(conditions[0]);
                String filterMask = 1 < conditions.length ? conditions[1] : "";

                filterResults = new FilterResults();
                ArrayList<ContactEntity> filterResultContacts = new ArrayList<OrgBlackListAdapter.ContactEntity>();
                filterResults.values = filterResultContacts;
                ArrayList<ContactEntity> originalData;
                synchronized (mOriginalData) {
                    // Works on a copy taken under the lock, because this runs on a worker thread
                    // while adds and deletes may change the list.
                    originalData = new ArrayList<ContactEntity>(mOriginalData);
                }
                for (ContactEntity contact : originalData) {
                    // ensure contact sort letter is correct
                    updateContact(contact);

                    int status = contact.contact.presence;
                    // Nickname and uid matches are case-sensitive; only the letter match ignores
                    // case.
                    if (filterMask.length() == 0
                            || contact.sortLetter.equalsIgnoreCase(filterMask)
                            || (contact.contact.nickname != null && contact.contact.nickname.contains(filterMask))
                            || contact.contact.uid.contains(filterMask)) {
                        // if we only show online customer and current contact is
                        // offline then filtered him.
                        if (onlyShowOnline && status == 0) {

                        } else {
                            filterResultContacts.add(contact);
                        }
                    }
                }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // The shown list is replaced only when results exist, and the refresh then sorts it
            // into header order.
            if (results != null && results.values != null) {
                mFilteredData.clear();
                @SuppressWarnings("unchecked")
                ArrayList<ContactEntity> filterredContacts = (ArrayList<ContactEntity>) results.values;
                mFilteredData.addAll(filterredContacts);
                notifyDataSetChanged();
            }
        }
    };

    public void setChoiceMode(boolean choiceMode, boolean singleChoice) {
        mChoiceMode = choiceMode;
        mSingleChoice = singleChoice;
        notifyDataSetChanged();
    }

    public void uncheckAll() {
        for (ContactEntity contact : mOriginalData) {
            // Clears checks on every contact, hidden ones included, but does not refresh; the rows
            // show the change after the next notifyDataSetChanged.
            contact.setChecked(false);
        }
    }

    /**
     * Collects the uids of checked contacts from the full list, including those hidden by the
     * filter, in the full list's order.
     */
    public String[] getCheckedContactIds() {
        ArrayList<String> contactIds = new ArrayList<String>();
        for (ContactEntity contact : mOriginalData) {
            if (contact.isChecked) {
                contactIds.add(contact.contact.uid);
            }
        }
        return contactIds.toArray(new String[contactIds.size()]);
    }

    private class ContactCategoryViewHolder extends VH {
        TextView category;

        @Override
        public void setupViewItem(View convertView, int position) {
            // The category layout's root must itself be a TextView, since the row view is cast to
            // one directly.
            category = (TextView) convertView;
        }

        @Override
        public void fillViewItem(Object item, int position) {
            category.setText(String.valueOf(item));
        }

    }

    class ContactViewHolder extends VH {
        ImageView mAvatar;
        TextView mNickname;
        TextView mOnlineWeb;
        View mDivider;
        CheckBox mChoiceIndicator;
        Checkable mContainer;

        @Override
        public void setupViewItem(View convertView, int position) {
            mAvatar = (ImageView) convertView.findViewById(R.id.avatar);
            mNickname = (TextView) convertView.findViewById(R.id.nickname);
            mOnlineWeb = (TextView) convertView.findViewById(R.id.onlineWeb);
            mDivider = convertView.findViewById(R.id.divider);
            mChoiceIndicator = (CheckBox) convertView
                    .findViewById(R.id.selectIndicator);
            // The contact layout's root must implement Checkable. The check state lives in
            // ContactEntity and is copied to the row on every bind.
            mContainer = (Checkable) convertView;
        }

        @Override
        public void fillViewItem(Object item, int position) {
            mChoiceIndicator.setVisibility(mChoiceMode ? View.VISIBLE
                    : View.GONE);
            mChoiceIndicator
                    .setButtonDrawable(mSingleChoice ? R.drawable.single_choice_indicator
                            : R.drawable.multi_choice_indicator);
            ContactEntity entity = (ContactEntity) item;
            mContainer.setChecked(entity.isChecked);
            // Both the avatar tint and the nickname's leading icon follow presence through
            // StatusUtils.
            mAvatar.setColorFilter(StatusUtils.getStatusColorFitler(entity.contact.presence));
            // Falls back to the uid when the nickname is null or empty.
            if (!TextUtils.isEmpty(entity.contact.nickname)) {
                mNickname.setText(entity.contact.nickname);
            } else {
                mNickname.setText(entity.contact.uid);
            }
            if (!TextUtils.isEmpty(entity.contact.avatar)) {
                ImageLoader.getInstance().displayImage(mAvatar, entity.contact.avatar,
                        R.drawable.ic_default_avatar);
            } else {
                mAvatar.setImageResource(R.drawable.ic_default_avatar);
            }

            mOnlineWeb.setText(entity.contact.status);
            mNickname
                    .setCompoundDrawablesWithIntrinsicBounds(
                            StatusUtils.getStatusIcon(entity.contact.presence),
                            0, 0, 0);
            // The divider hides when the next row is a header, which ends a letter group. For the
            // last row the index falls back to the row itself, a contact, so the divider stays
            // visible.
            int nextPosition = position + 1;
            if (nextPosition >= items().size()) {
                nextPosition = position;
            }

            mDivider.setVisibility((TYPE_CATEGORY == getItemViewType(nextPosition)) ? View.GONE
                    : View.VISIBLE);
        }
    }

    /**
     * Wraps a TbContact with a check flag and the sort letter that grouping, sorting and the
     * filter all read.
     */
    public class ContactEntity implements Checkable {
        public TbContact contact;
        boolean isChecked;
        String sortLetter;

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

    private class ContactComparator implements Comparator<ContactEntity> {
        /**
         * Orders by letter, with "#" after every other letter. "#" (35) would sort before "A"
         * (65), so the result is forced to 1. Within a letter, online (presence not 0) comes
         * before offline, and differing non-zero presences go in ascending order. Equal presence
         * falls back to nickname, or uid when the nickname is null.
         */
        @Override
        public int compare(ContactEntity object1, ContactEntity object2) {
            String nickName1 = object1.contact.nickname != null ? object1.contact.nickname
                    : object1.contact.uid;
            String nickName2 = object2.contact.nickname != null ? object2.contact.nickname
                    : object2.contact.uid;

            int status1 = object1.contact.presence;
            int status2 = object2.contact.presence;

            int compareResult = object1.sortLetter.compareTo(object2.sortLetter);
            if (compareResult == 0) {
                if (status1 == 0 && status2 != 0) {
                    compareResult = 1;
                } else if (status1 != 0 && status2 == 0) {
                    compareResult = -1;
                } else {
                    if (status1 != status2) {
                        compareResult = status1 - status2;
                    } else {
                        compareResult = nickName1.compareTo(nickName2);
                    }
                }
            } else {
                if (object1.sortLetter.equals("#")) {
                    compareResult = 1;
                } else if (object2.sortLetter.equals("#")) {
                    compareResult = -1;
                }
            }
            return compareResult;
        }
    }

    private ContactComparator mContactComparator = new ContactComparator();

    /**
     * The letter is the pinyin first letter of a non-empty nickname, otherwise the uppercased
     * first character of the uid. Any result that is not a single A to Z becomes "#"; for example,
     * uid "7abc" gives "#".
     */
    public void updateContact(ContactEntity contact) {
        if (contact == null) {
            return;
        }
        TbContact contactModel = contact.contact;

        String uid = contact.contact.uid;
        String nickname = contact.contact.nickname;
        String firstLetter = null;
        if (contactModel != null && !TextUtils.isEmpty(nickname)) {
            firstLetter = Chinese2Pinyin.getInstance().getFirstLetter(nickname);
        } else {
            firstLetter = uid.substring(0, 1).toUpperCase(Locale.getDefault());
        }

        if (firstLetter == null || !firstLetter.matches("[A-Z]")) {
            firstLetter = "#";
        }
        contact.sortLetter = firstLetter;
    }

    /**
     * 将接口获得的客服转换为listview使用的ContactEntity数据用于面板显示
     */
    public ArrayList<ContactEntity> prepareContactList(
            ArrayList<TbContact> allContacts) {
        // Builds entities for the constructor, and the entities share the passed TbContact objects
        // rather than copies.
        ArrayList<ContactEntity> contactList = new ArrayList<ContactEntity>();

        if (allContacts != null) {
            for (TbContact contact : allContacts) {
                // we never display self
                if (!contact.uid
                        .equals(AppConfig.getInst().mMy.pin)) {
                    ContactEntity contactEntity = new ContactEntity();
                    TbCustomer tmpCustomer = AppConfig.getInst()
                            .getMyCustomer(contact.uid);

                    // When customer info is known, presence becomes 1 if any of the PC, mobile or
                    // web statuses counts as online per CommonUtil, and 0 otherwise. The avatar
                    // and nickname are then copied into the TbContact itself.
                    if (tmpCustomer != null) {
                        if (CommonUtil.IsCustomerOnline(tmpCustomer.pcStatus)
                                || CommonUtil.IsCustomerOnline(tmpCustomer.mobileStatus)
                                || CommonUtil.IsCustomerOnline(tmpCustomer.webStatus)) {
                            contact.presence = 1;
                        } else {
                            contact.presence = 0;
                        }
                        contact.avatar = tmpCustomer.avatar;
                        contact.nickname = tmpCustomer.nickname;
                    }
                    contactEntity.contact = contact;

                    // The letter is set here so the constructor's sort can compare the entities.
                    updateContact(contactEntity);
                    contactList.add(contactEntity);
                }
            }
        }
        return contactList;
    }

    public ArrayList<ContactEntity> getContactList() {
        // Returns the full list itself, not the shown list or a copy.
        return mOriginalData;
    }

    /**
     * 将客服转换为ContactEntity
     *
     * @param aCustomer
     * @return 如果是用户自己，返回null
     */
    public ContactEntity TbContact2ContactEntity(TbContact aCustomer) {
        // Returns null for null input or for the signed-in user. No sort letter is set, so
        // updateContact must run before the entity is sorted or compared.
        ContactEntity customerEntry = null;

        if (aCustomer != null) {
            // make sure login user will not appear in his/her customers
            if (!aCustomer.uid.equals(AppConfig
                    .getInst().mMy.pin)) {
                customerEntry = new ContactEntity();
                customerEntry.contact = aCustomer;
            }
        }
        return customerEntry;
    }

    public void updateContactState(String pin, int waiterstatus,
                                   String customerstatus) {
        for (Object iterator : mOriginalData) {
            ContactEntity contactEntity = (ContactEntity) iterator;
            // Only the first match is updated; its presence comes from customerstatus through
            // CommonUtil, and the refresh re-sorts the shown list.
            if (contactEntity.contact.uid.equals(pin)) {
                // 更新状态
                contactEntity.contact.presence = CommonUtil
                        .formatCustomerStatus(customerstatus);
                notifyDataSetChanged();
                break;
            }
        }
    }
}
