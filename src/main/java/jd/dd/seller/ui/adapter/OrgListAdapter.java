/*
 * Backs a contact list that interleaves letter headers with contacts, can filter it, and can show
 * check boxes for picking contacts. Contacts built from TbContact rows, minus the signed-in user,
 * live in mOriginalData. mFilteredData holds the subset the filter last published, and only that
 * subset is drawn. Each notifyDataSetChanged re-sorts that subset by sort letter, presence and
 * name, and getCount and getItem then walk it, inserting a header string wherever the sort letter
 * changes. The comparator and the header walk both read sortLetter, so updateContact must have set
 * it first.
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
import java.util.concurrent.CopyOnWriteArrayList;

import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.db.dbtable.TbContact;
import jd.dd.seller.ui.util.Chinese2Pinyin;
import jd.dd.seller.util.ImageLoader;
import jd.dd.seller.util.StatusUtils;

public class OrgListAdapter extends VHAdapter implements SectionIndexer,
        Filterable {

    /**
     * Values returned by getItemViewType; getViewTypeCount returns 2 to match these two.
     */
    private static final int TYPE_CONTACT = 0;
    private static final int TYPE_CATEGORY = 1;

    /**
     * Every contact the adapter knows, including ones the filter hides; iterating it works on a
     * snapshot, so the background filter can loop while contacts are added or removed.
     */
    private CopyOnWriteArrayList<ContactEntity> mOriginalData;
    /**
     * Contacts currently shown, kept sorted by ContactComparator; row positions are computed from
     * this list with headers inserted.
     */
    private ArrayList<ContactEntity> mFilteredData;

    /**
     * Constraint text is an online-only boolean, a comma, then a keyword; for example "true,li"
     * keeps contacts that match "li" and are not offline, while "false" keeps every contact.
     */
    private Filter mContactFilter = new Filter() {

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // A null constraint yields null results, so the shown list is left as it was.
            if (results != null && results.values != null) {
                mFilteredData.clear();
                ArrayList<ContactEntity> result =
                        (ArrayList<ContactEntity>) results.values;
                if (result != null) {
                    mFilteredData.addAll(result);
                    // Goes through the override below, which sorts the new subset before
                    // redrawing.
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = null;
            if (constraint != null) {
                // Only the text before a second comma is used as keyword; split drops a trailing
                // empty part, so "true," gives one element and therefore an empty keyword.
                String[] conditions = constraint.toString().split(",");
                boolean isOnline = Boolean.parseBoolean(conditions[0]);
                String keyword = 1 >= conditions.length ? "" : conditions[1];
                results = new FilterResults();
                ArrayList<ContactEntity> result = new ArrayList<ContactEntity>();
                results.values = result;

                CopyOnWriteArrayList<ContactEntity> datas = mOriginalData;
                for (ContactEntity contactEntity : datas) {
                    // Recomputes the sort letter so matching and later sorting see the contact's
                    // current nickname.
                    updateContact(contactEntity);
                    int presence = contactEntity.contact.presence;
                    // A contact matches when the keyword is empty, equals its sort letter ignoring
                    // case, or occurs in its nickname or uid; the nickname and uid checks are
                    // case-sensitive.
                    if (keyword.length() == 0
                            || contactEntity.sortLetter
                            .equalsIgnoreCase(keyword)
                            || (null != contactEntity.contact.nickname && contactEntity.contact.nickname
                            .contains(keyword))
                            || contactEntity.contact.uid.contains(keyword)) {
                        // Online-only mode drops contacts whose presence is 0, the value this
                        // adapter treats as offline.
                        if (!(isOnline && presence == 0)) {
                            result.add(contactEntity);
                        }
                    }
                }
            }
            return results;
        }

    };
    private ContactComparator mContactComparator = new ContactComparator();
    private boolean mChoiceMode;
    private boolean mSingleChoice;

    @SuppressWarnings("unchecked")
    public OrgListAdapter(Activity activity, ArrayList<TbContact> body,
                          boolean choiceMode, boolean singleChoice) {
        super(activity);
        // The full list keeps the input order; only the shown list is sorted.
        mOriginalData = prepareContactList(body);
        mFilteredData = new ArrayList<ContactEntity>();
        mFilteredData.addAll(mOriginalData);
        mChoiceMode = choiceMode;
        mSingleChoice = singleChoice;
        Collections.sort(mFilteredData, mContactComparator);

    }

    public OrgListAdapter(Activity activity, ArrayList<TbContact> body) {
        this(activity, body, false, false);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Maps a row position to either a header string or a ContactEntity by walking the sorted list
     * and spending one index step on each header and each contact. With sort letters A, A, B: 0 is
     * "A", 1 and 2 are the A contacts, 3 is "B", 4 is the B contact. Returns null past the last
     * row.
     */
    public Object getItem(int index) {

        ArrayList<ContactEntity> items = mFilteredData;
        int count = items.size();
        String lastLetter = "";
        ContactEntity contactEntity;
        for (int i = 0; i < count; i++) {
            contactEntity = items.get(i);
            String letter = contactEntity.sortLetter;
            // A header row appears wherever the letter changes, ignoring case; the empty starting
            // value makes the first contact open a group.
            if (!lastLetter.equalsIgnoreCase(letter)) {
                if (0 == index--) {
                    return letter;
                }
            }

            if (0 == index--) {
                return contactEntity;
            }

            lastLetter = letter;
        }
        return null;
    }

    /**
     * Row count is contacts plus one header per run of equal letters, using the same grouping as
     * getItem; for letters A, A, B it gives 3 + 2 = 5.
     */
    public int getCount() {
        ArrayList<ContactEntity> items = mFilteredData;
        int count = items.size();
        String lastLetter = "";
        ContactEntity contactEntity;
        String letter;
        int categoryCount = 0;
        for (int i = 0; i < count; i++) {
            contactEntity = items.get(i);
            letter = contactEntity.sortLetter;
            if (!lastLetter.equalsIgnoreCase(letter)) {
                categoryCount++;
            }
            lastLetter = letter;
        }
        return count + categoryCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Past-the-end positions give null and so count as headers.
        Object item = getItem(position);
        return (item instanceof ContactEntity) ? TYPE_CONTACT : TYPE_CATEGORY;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are not selectable.
        return TYPE_CONTACT == getItemViewType(position);
    }

    /**
     * Sorts the shown subset first, with the sort letters as they stand, then refreshes the letter
     * of every contact from its current nickname or uid before the views redraw.
     */
    @Override
    public void notifyDataSetChanged() {
        Collections.sort(mFilteredData, mContactComparator);

        for (ContactEntity contact : mOriginalData) {
            updateContact(contact);
        }
        super.notifyDataSetChanged();

    }

    @Override
    protected View createItemView(int position, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = null;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_CONTACT:
                view = inflater.inflate(R.layout.layout_contact_list_item,
                        viewGroup, false);
                break;
            case TYPE_CATEGORY:
                view = inflater.inflate(
                        R.layout.layout_contact_list_category_item, viewGroup,
                        false);
                break;
        }
        return view;
    }

    @Override
    protected VH createViewHolder(int position) {
        VHAdapter.VH vh = null;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_CONTACT:
                vh = new ContactViewHolder();
                break;
            case TYPE_CATEGORY:
                vh = new ContactCategoryViewHolder();
                break;
        }
        return vh;
    }

    /**
     * Exact, case-sensitive match over all contacts, including those hidden by the filter.
     */
    public boolean hasContactWithUID(String uid) {
        for (ContactEntity contact : mOriginalData) {
            if (contact.contact.uid.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    public void updateContactStatus(String uid, int presence) {
        for (ContactEntity contact : mOriginalData) {

            // The given uid is lower-cased before comparing, so only contacts stored with a
            // lower-case uid match; just the first match is updated.
            if (contact.contact.uid.equals(uid.toLowerCase())) {
                contact.contact.presence = presence;

                // Redraws so the new presence also moves the contact within its letter group.
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void updateContactSn(String uid, int sn, int sn_count, int presence) {
        for (ContactEntity contact : mOriginalData) {
            if (contact.contact.uid.equals(uid)) {
                // Negative counts show as 0; for sn -2 and sn_count 5 the status becomes "[0/5]".
                if (sn < 0) {
                    sn = 0;
                }
                contact.contact.status = "[" + sn + "/" + sn_count + "]";
                // No redraw is triggered here; the new text and presence appear at the next
                // notifyDataSetChanged.
                contact.contact.presence = presence;
                break;
            }
        }
    }

    public void updateContactInfo(ContactEntity contactInfo) {
        for (ContactEntity contact : mOriginalData) {
            if (contact.contact.uid.equals(contactInfo.contact.uid)) {
                break;
            }
        }
    }

    /**
     * The new contact has only a uid, so its sort letter comes from the uid; it is added to the
     * shown list whatever the current filter is, and nothing stops the same uid being added twice.
     */
    public void addContact(String uid) {
        TbContact tbcontact = new TbContact();
        tbcontact.uid = uid;

        ContactEntity contact = new ContactEntity();
        contact.contact = tbcontact;

        updateContact(contact);

        mOriginalData.add(contact);
        mFilteredData.add(contact);
        notifyDataSetChanged();
    }

    /**
     * Looks only in the shown list, so a contact the filter hides is not removed.
     */
    public void deleteContact(String uid) {
        for (ContactEntity contact : mFilteredData) {
            if (contact.contact.uid.equals(uid)) {
                mFilteredData.remove(contact);
                mOriginalData.remove(contact);
                // Leaving the loop right after removing stops iteration over an ArrayList that has
                // just changed, which would otherwise throw ConcurrentModificationException.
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
     * Treats section as a character code and returns the first header row whose letter has that
     * code, so 'B' (66) finds the "B" header; -1 if no group uses it. Each getItem call walks the
     * list again.
     */
    @Override
    public int getPositionForSection(int section) {
        int count = getCount();
        Object object;
        for (int i = 0; i < count; i++) {
            object = getItem(i);
            if (object instanceof String) {
                if (((String) object).charAt(0) == section) {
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

    @Override
    public Filter getFilter() {
        return mContactFilter;
    }

    /**
     * Wraps one TbContact with its grouping letter and the selection state that the check-box rows
     * show.
     */
    public static class ContactEntity implements Checkable {
        public TbContact contact;
        /**
         * One upper-case letter A to Z, or "#"; set by updateContact.
         */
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

    /**
     * Orders by sort letter, with "#" after all letters; within a letter, contacts with nonzero
     * presence come first in ascending presence, offline ones after, and ties fall back to
     * comparing nickname, or uid when nickname is null.
     */
    private class ContactComparator implements Comparator<ContactEntity> {
        @Override
        public int compare(ContactEntity object1, ContactEntity object2) {

            String key1;
            String key2;
            if (object1.contact.nickname != null) {
                key1 = object1.contact.nickname;
            } else {
                key1 = object1.contact.uid;
            }

            if (object2.contact.nickname != null) {
                key2 = object2.contact.nickname;
            } else {
                key2 = object2.contact.uid;
            }

            int presence1 = object1.contact.presence;
            int presence2 = object2.contact.presence;

            // "#" sorts before "A" in plain string order, so the two branches below move it to the
            // end.
            int result = object1.sortLetter.compareTo(object2.sortLetter);
            if (result == 0) {

                // Presence 1 against 0 gives -1, putting the online contact first; presence 1
                // against 3 gives 1 - 3 = -2.
                if (presence1 == 0 && presence2 != 0) {
                    result = 1;
                } else if (presence1 != 0 && presence2 == 0) {
                    result = -1;
                } else if (presence1 != presence2) {
                    result = presence1 - presence2;
                } else {
                    result = key1.compareTo(key2);
                }
            } else if (object1.sortLetter.equals("#")) {
                result = 1;
            } else if (object2.sortLetter.equals("#")) {
                result = -1;
            }

            return result;
        }

    }

    class ContactViewHolder extends VH {
        ImageView mAvatar;
        TextView mNickname;
        TextView mOnlineWeb;
        View mDivider;
        CheckBox mChoiceIndicator;
        /**
         * The row's root view must implement Checkable, since it is cast here and shows the
         * selection.
         */
        Checkable mContainer;
        ImageView mStatus;

        @Override
        public void setupViewItem(View v, int position) {
            mAvatar = (ImageView) v.findViewById(R.id.avatar);
            mNickname = (TextView) v.findViewById(R.id.nickname);
            mOnlineWeb = (TextView) v.findViewById(R.id.onlineWeb);
            mDivider = v.findViewById(R.id.divider);
            mChoiceIndicator = (CheckBox) v.findViewById(R.id.selectIndicator);
            mContainer = (Checkable) v;
            mStatus = (ImageView) v.findViewById(R.id.status);
        }

        @Override
        public void fillViewItem(Object obj, int position) {
            // Check boxes appear only in choice mode, styled for single or multiple choice.
            mChoiceIndicator.setVisibility(mChoiceMode ? View.VISIBLE
                    : View.GONE);
            mChoiceIndicator
                    .setButtonDrawable(mSingleChoice ? R.drawable.single_choice_indicator
                            : R.drawable.multi_choice_indicator);

            ContactEntity item = (ContactEntity) obj;
            mContainer.setChecked(item.isChecked);
            mAvatar.setColorFilter(StatusUtils
                    .getStatusColorFitler(item.contact.presence));
            ImageLoader.getInstance().displayImage(mAvatar, item.contact.avatar,
                    R.drawable.ic_default_avatar);

            // Falls back to the uid when the nickname is null or empty.
            if (TextUtils.isEmpty(item.contact.nickname)) {
                mNickname.setText(item.contact.uid);
            } else {
                mNickname.setText(item.contact.nickname);
            }
            // Status text is shown only for contacts whose presence is not 0.
            if (item.contact.presence == 0) {
                mOnlineWeb.setVisibility(View.GONE);
            } else {
                mOnlineWeb.setVisibility(View.VISIBLE);
                mOnlineWeb.setText(item.contact.status);
            }

            mStatus.setImageResource(StatusUtils
                    .getStatusIcon(item.contact.presence));

            // Looks at the next row, or at this one when position + 1 reaches items().size(), and
            // hides the divider when that row is a letter header.
            int nextpos = position + 1 < items().size() ? position + 1
                    : position;
            mDivider.setVisibility(TYPE_CATEGORY != getItemViewType(nextpos) ? View.VISIBLE
                    : View.GONE);
        }

    }

    class ContactCategoryViewHolder extends VH {
        TextView category;

        @Override
        public void setupViewItem(View v, int position) {
            // The category layout's root is itself the TextView that holds the letter.
            category = (TextView) v;
        }

        @Override
        public void fillViewItem(Object obj, int position) {
            category.setText(String.valueOf(obj));
        }

    }

    /**
     * Redraws so every row picks up the new check-box visibility and style.
     */
    public void setChoiceMode(boolean choiceMode, boolean singleChoice) {
        this.mChoiceMode = choiceMode;
        this.mSingleChoice = singleChoice;
        notifyDataSetChanged();
    }

    /**
     * Clears the flag on every contact, hidden or not, without redrawing.
     */
    public void uncheckAll() {
        for (ContactEntity entity : mOriginalData) {
            entity.setChecked(false);
        }
    }

    /**
     * Returns uids in mOriginalData order, including checked contacts that the filter currently
     * hides; the array is empty when none are checked.
     */
    public String[] getCheckedContactIds() {
        ArrayList<String> ids = new ArrayList<String>();
        for (ContactEntity entity : mOriginalData) {
            if (entity.isChecked) {
                ids.add(entity.contact.uid);
            }
        }
        return ids.toArray(new String[ids.size()]);
    }

    /**
     * update sort element from contact entity
     *
     * @param contactEntity
     */
    public void updateContact(ContactEntity contactEntity) {
        if (contactEntity != null) {
            TbContact tbcontact = contactEntity.contact;
            String uid = contactEntity.contact.uid;
            String nickName = contactEntity.contact.nickname;
            String sortToken = null;
            // Uses the nickname when present, otherwise the uid, and takes its first letter
            // through Chinese2Pinyin.
            if (tbcontact != null && !TextUtils.isEmpty(nickName)) {
                sortToken = Chinese2Pinyin.getInstance().getFirstLetter(
                        nickName);
            } else {
                sortToken = Chinese2Pinyin.getInstance().getFirstLetter(uid);
            }
            // Anything other than one upper-case letter, for example null, "a" or "AB", is grouped
            // under "#".
            if (sortToken == null || !sortToken.matches("[A-Z]")) {
                sortToken = "#";
            }
            contactEntity.sortLetter = sortToken;
        }
    }

    /**
     * Returns an empty list for null input.
     */
    public CopyOnWriteArrayList<ContactEntity> prepareContactList(
            ArrayList<TbContact> body) {
        CopyOnWriteArrayList<ContactEntity> contactList = new CopyOnWriteArrayList<ContactEntity>();
        if (body != null) {
            ContactEntity contactEntity;
            TbContact tmpContact;
            for (TbContact contact : body) {
                // Skips the signed-in user's own entry, matched by pin.
                if (!contact.uid.equals(AppConfig.getInst().mMy.pin)) {
                    contactEntity = new ContactEntity();
                    // Where a cached contact exists for this uid, its presence, avatar, nickname
                    // and status overwrite those on the passed-in TbContact itself.
                    tmpContact = AppConfig.getInst().getMyContact(contact.uid);
                    if (tmpContact != null) {
                        contact.presence = tmpContact.presence;
                        contact.avatar = tmpContact.avatar;
                        contact.nickname = tmpContact.nickname;
                        contact.status = tmpContact.status;
                    }

                    contactEntity.contact = contact;
                    updateContact(contactEntity);
                    contactList.add(contactEntity);
                }
            }
        }
        return contactList;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it change what the
     * adapter holds.
     */
    public CopyOnWriteArrayList<ContactEntity> getContactList() {
        return mOriginalData;
    }

    /**
     * Returns null for null input or for the signed-in user; the entity's sortLetter is not set
     * here.
     */
    public ContactEntity TbContact2ContactEntity(TbContact tbContact) {
        ContactEntity contactEntity = null;
        if (tbContact != null) {
            if (!tbContact.uid.equals(AppConfig.getInst().mMy.pin)) {
                contactEntity = new ContactEntity();
                contactEntity.contact = tbContact;
            }
        }
        return contactEntity;
    }

}
